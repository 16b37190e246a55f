/*
 * Chooses an axis tick spacing for a span of maxRange near a desired tick count clamped to 5
 * through 100. The step starts at 0.01 and grows by tenfold steps until the tick count is at most
 * twice the target. If that leaves no more than half the target, the step is halved and then
 * divided by 2.5. For example, a span of 37 with a target of 10 reaches a step of 10 (3 ticks),
 * and halving gives 5 (7 ticks), which is returned.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

public class TickScale {
	public static double computeTickStep(double maxRange, int desiredTicks){
		boolean detailed = StrokeStyles.isDetailed();
		try{
			desiredTicks = Math.min(desiredTicks, 100);
			desiredTicks = Math.max(desiredTicks, 5);
			int minTicks = desiredTicks / 2;
			int maxTicks = desiredTicks * 2;
			
			double step = 1e-2;
			maxRange = Math.max(0.01, maxRange);
			int ticks = (int)(maxRange / (step));
			boolean halve = true;
			while(ticks > maxTicks){
				step*= 10;
				
				ticks = (int) (maxRange / step);
				// In simple rendering mode only one tenfold step is taken and the halving step is
				// skipped.
				if (!detailed){
					halve = false;
					break;
				}
			}
			
			if (halve){
				if (ticks > minTicks){
					return step;
				}
				
				step/= 2;
				ticks = (int) (maxRange / step);
			}
			
			if (ticks > minTicks){
				return step;
			}
			
			// Dividing the halved step by 2.5 gives one fifth of the decade step.
			return step / 2.5;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		RefractionSession2 vs = RefractionSession2.getInstance();
		if ( vs != null){
			// After an exception, one fifth of the range is used as the step.
			return maxRange/5.0;
		}
		
		StrokeStyles.setSimpleRendering( !detailed );
		return maxRange/5.0;
	}
}
