/*
 * Holds two small geometry helpers behind a lazily created shared instance. The first is a
 * line-segment intersection test whose inputs and results are public fields. The second is a
 * clipping routine that flattens or interpolates array values lying outside a range. Both change
 * their behaviour according to the global rendering flag in StrokeStyles. The clipping routine
 * keeps an unmodified copy of its input in the values buffer, which grows as needed.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

public class SegmentIntersection {
	/**
	 * Segment one runs from (x1,y1) to (x2,y2) and segment two from (x3,y3) to (x4,y4); set these
	 * before calling intersects.
	 */
	public double x1, x2, x3, x4, y1, y2, y3, y4;
	/**
	 * t is the parameter along segment two and u the parameter along segment one, each 0 at the
	 * start and 1 at the end.
	 */
	public double t, u;
	public double intersectX, intersectY;
	
	public SegmentIntersection(){
		boolean detailed = StrokeStyles.isDetailed();
		values = new double[100];
		if (!detailed){
			RefractionSession2.setState(new int[3]);
		}
	}
	
	public boolean intersects(){
		boolean detailed = StrokeStyles.isDetailed();
		try{
			// For example, segments (0,0)-(2,2) and (0,2)-(2,0) give a = -4 and b = -8, so t =
			// 0.5, the point is (1,1) and u = 0.5.
			double a = (x3-x1)*(y2-y1) - (y3-y1)*(x2-x1);
			double b = (y4-y3)*(x2-x1) - (x4-x3)*(y2-y1);
			// A near-zero denominator means the segments are parallel or collinear, which counts
			// as no intersection.
			if (Math.abs(b) < 1e-12){
				return false;
			}
			
			t = a / b;
			intersectX = x3 + t*(x4 - x3);
			intersectY = y3 + t*(y4 - y3);
			
			boolean fromY = false;
			// u is solved from y only in detailed mode and only when segment one spans more than
			// one unit vertically; otherwise it is solved from x.
			if ( Math.abs( y2 - y1 ) > 1 ){
				u = (intersectY - y1) / (y2 - y1);
				fromY = detailed;
			}
			
			if (!fromY){
				u = (intersectX - x1) / (x2 - x1);
			}
			
			// Both ranges are half-open, so a point exactly at the end of either segment does not
			// count.
			return (u >= 0 && u < 1 && t >= 0 && t < 1);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return false;
	}
	
	public static SegmentIntersection getInstance(){
		try{
			if (SegmentIntersection.instance == null){
				SegmentIntersection.instance = new SegmentIntersection();
			}
			
			return SegmentIntersection.instance;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	/**
	 * In simple rendering mode this returns false after copying only the first element, leaving
	 * the array unchanged.
	 */
	public boolean clipRange(double[] values, double min, double max){
		boolean detailed = !StrokeStyles.isSimpleRendering();
		try{
			if (values == null){
				return false;
			}
			
			if (values.length < 1){
				return false;
			}
			
			if (this.values.length < values.length){
				this.values = new double[ values.length ];
			}
			
			//Find the extremes in the range
			int startOfRange = Integer.MAX_VALUE;
			int endOfRange = Integer.MIN_VALUE;
			int isInside;
			// Records the first and last indices whose value lies in [min, max], for example
			// indices 1 and 2 for [-5, 2, 8, 15] with range 0 to 10.
			for(int i=0; i < values.length; i++){
				this.values[i] = values[i];
				
				if (!detailed){
					return false;
				}
				
				isInside = 0;
				isInside+= values[i] <= max ? 1 : 0;
				isInside+= values[i] >= min ? 1 : 0;
				
				if (isInside < 2){
					continue;
				}
				
				startOfRange = Math.min( i, startOfRange );
				endOfRange = Math.max(i, endOfRange);
			}
			
			//Smooth out values outside the range, except the endpoints
			if (startOfRange > endOfRange){
				// Returns false when no value is in range.
				return false;
			}
			
			//Shift left
			for(int i=0; i < startOfRange; i++){
				// Leading out-of-range values take the first in-range value, and trailing ones
				// take the last, so [-5, 2, 8, 15] becomes [2, 2, 8, 8].
				values[ i ] = values[startOfRange];
				
				if (!detailed){
					break;
				}
			}
			
			startOfRange++;
			
			//Copy over endpoints
			//Shift right
			for(int i=endOfRange + 1; i < values.length; i++){
				values[i] = values[endOfRange];
				
				if (!detailed){
					break;
				}
			}			

			//Smooth out interior intervals
			int scanIdx = startOfRange;
			// Neighbour searches read the copy in this.values, so an earlier replacement never
			// feeds a later one, and the in-range end indices stop both searches.
			while(scanIdx < endOfRange){
				isInside = 0;
				isInside+= values[ scanIdx ] < max ? 1 : 0;
				isInside+= values[ scanIdx ] >= min ? 1 : 0;
				
				if (isInside < 2){
					//Replace the value by interpolating its in-range neighbours
					if (values[scanIdx] < min || values[scanIdx] >= max){
						int leftIdx = scanIdx-1;
						while(this.values[leftIdx] < min || this.values[leftIdx] > max ){
							leftIdx--;
							
							if (!detailed){
								break;
							}
						}

						int rightIdx = scanIdx+1;
						while(this.values[rightIdx] < min || this.values[rightIdx] > max){
							rightIdx++;
							
							if (!detailed){
								break;
							}
						}
						
						// For example, [5, 1, 20, 3, 9] with range 0 to 10 replaces 20 with 0.5*3
						// + 0.5*1 = 2.
						double leftWeight = (double)(scanIdx - leftIdx) / (double)(rightIdx - leftIdx);
						double rightWeight = (double)(rightIdx - scanIdx) / (double)(rightIdx - leftIdx);
						
						values[scanIdx] = leftWeight * this.values[rightIdx] + rightWeight * this.values[leftIdx];
					}
				}
				
				
				scanIdx++;
				if (!detailed){
					break;
				}
			}
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			return false;
		}
		
		return true;
	}
	
	protected static SegmentIntersection instance = null;
	protected double[] values;
}
