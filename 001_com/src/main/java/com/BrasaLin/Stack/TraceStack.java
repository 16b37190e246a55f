/*
 * Keeps one Trace per position of a seismic profile, each tagged with that position's profile key
 * and value, and stores the set in a binary file as an int count followed by each trace's own
 * record in order. The constructor builds the traces, then either writes a new file or loads the
 * existing one if its count matches. configure passes offset, scale and sample count to every
 * trace and records the first and last non-empty indices, which interpolate needs to fill empty
 * traces from their neighbours. As a Painter, only draw does work: it plots every sample as a
 * small black square.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.RingBuffer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TraceStack implements Painter
{	
	/**
	 * Position in this list is the trace index, used as the x coordinate in draw and as the
	 * distance in interpolate.
	 */
	protected ArrayList<Trace> traces;
	protected String filePath;
	
	/**
	 * Scratch array returned by interpolate, so each call overwrites the result of the previous
	 * one; configure resizes it to sampleCount.
	 */
	protected float[] buffer;
	protected boolean ready;
	protected int sampleCount;
	protected float scale;
	protected float offset;
	

	/**
	 * Set only by configure, so interpolate gives meaningful results only after configure has run.
	 */
	protected int firstValid;
	protected int lastValid;
	
	public int getTraceCount() { return this.traces.size(); }
		
	public TraceStack(final String filePath,final int traceCount,final SeismicProfile profile) 
	{
		super(); 
		
		traces = new ArrayList<Trace>();
		buffer = new float[10];
		
		ready = true;
		sampleCount = 10;
		scale = 4.0f;
		offset = 0.0f;
		
		try
		{				
			this.filePath = filePath;
		
			for(int trace = 0;trace < traceCount;++trace) 
			{
				Trace t = new Trace(); 
				
				t.profileKey = profile.getKey(trace);
				t.profileValue = profile.getValue(trace); 			
		
				traces.add(t);
			}
			
			// A missing file is created at once from the freshly built traces.
			if(!Tools_FileSystem.exists_file(this.filePath)) save();

			else
			{
				RandomAccessFile access = new RandomAccessFile(this.filePath,fileModes[0]);
				
				int size = access.readInt();
				
				// On a count mismatch the traces keep their profile key and value but load no
				// stored data.
				if(size != traceCount) {access.close(); return;}
				
				// Each Trace reads its own record, so this order must match the order save writes.
				for(int trace = 0;trace < size;++trace) traces.get(trace).read(access);
			}
		}
		
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	public Trace getTrace(int trace) 
	{
		try {return traces.get(trace);}
		catch(Exception e) {ExceptionMonitor.add(e); return null;}
	}

	public int countNonEmptyTraces()
	{
		try 
		{
			int count = 0;
			
			for(Trace trace : traces) if(trace.size() > 0) ++count;
			
			return count;
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); return 0;}
	}
		
	public void configure(float offset,float scale,int sampleCount)
	{	
		try
		{	
			// Values are clamped to at least 10 samples and a scale of at least 2.
			this.sampleCount = Math.max(sampleCount,10);
			buffer = new float[this.sampleCount];
		
			this.scale = Math.max(scale,2.0f);
		
			this.offset = offset;
		
			// Sentinels let min and max find the range; with non-empty traces 3 and 7, firstValid
			// becomes 3 and lastValid 7.
			firstValid = 1000000; lastValid = 0;
		
			for(int trace = 0;trace < traces.size();++trace) 
			{
				traces.get(trace).configure(this.offset,this.scale,this.sampleCount);
				
				if(traces.get(trace).size() > 0) {firstValid = Math.min(firstValid,trace); lastValid = Math.max(lastValid,trace);}
			}
		}
				
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	// Linearly interpolates an empty trace from its nearest non-empty neighbours.
	public float[] interpolate(int trace) throws Exception
	{			
		try
		{			
			// Indices at or beyond either end return the edge trace's own array, not the shared
			// buffer.
			if(trace <= firstValid) {return traces.get(firstValid).getValues();}
			
			if(trace >= lastValid) {return traces.get(lastValid).getValues();}
			
			Trace current = traces.get(trace);
								
			if(current.size() > 0) return current.getValues();
			
			// Both walks stop because firstValid < trace < lastValid guarantees a non-empty trace
			// on each side.
			int before = trace - 1;
			Trace interpolate1 = traces.get(before);

			while(interpolate1.size() < 1) interpolate1 = traces.get(--before);
		
			int after = trace + 1;
			Trace interpolate2 = traces.get(after);
		
			while(interpolate2.size() < 1) interpolate2 = traces.get(++after);
			
			// Example: before 2, trace 3, after 6 gives delta 4, w1 0.25, w2 0.75, so the nearer
			// neighbour data1 gets the larger weight.
			float delta = after - before;
			float w1 = (trace - before) / delta;
			float w2 = (after - trace) / delta;
					
			float[] data1 = interpolate1.getValues();
			float[] data2 = interpolate2.getValues();
			
			for(int n = 0;n < sampleCount;++n) 
			{
				// Each neighbour's values array needs at least sampleCount entries, or this throws
				// and the exception is logged and rethrown.
				buffer[n] = w2 * data1[n] + w1 * data2[n];
			}
					
			return buffer;
		}
		
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}
	
	public void save()
	{
		try
		{
			RandomAccessFile access = new RandomAccessFile(this.filePath,fileModes[1]);
						
			// The leading count is what the constructor compares against traceCount before
			// reading.
			access.writeInt(traces.size());
			
			for(int trace = 0;trace < traces.size();++trace)	traces.get(trace).write(access);
		}
		
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Apart from draw, the Painter methods do nothing or return fixed values.
	 */
	@Override
	public void prepare(final DataSeries data) {} 		
			
	@Override
	public boolean isVisible(final int layer) {return false;}
	
	@Override
	public int getLayer(final int layer) {return 0;}
	
	@Override
	public void applyRanges(final Range_Double xRange,final Range_Double yRange,final int layer) {}
	
	@Override
	public void applyRange(final Range_Double range,final int axis) {}

	@Override
	public void draw(final DataSeries data,final int layer) 
	{
		try
		{
			final RingBuffer series = data.buffer;
			final AxisOrientation orientation = data.orientation;
			final Graphics2D g = data.graphics;
		
			g.setColor(Color.black);
			
			double xs = orientation.scaleX();
			double xo = orientation.offsetX();
			
			double ys = orientation.scaleY();
			double yo = orientation.offsetY();
			
			for(int trace = 0;trace < traces.size();++trace)
			{
				Trace t = traces.get(trace);
				
				t.screenX = -999999;
				
				// The column comes from the trace index mapped through the orientation's x scale
				// and offset and is kept on the trace.
				t.screenX = (int)((trace * xs) + xo);
			
				for(int s = 0;s < t.size();++s)
				{
					Trace.Sample sample = t.getSample(s);
				
					int y = (int)((sample.value * ys) + yo);								
				
					// A 5 by 5 square centred on the point, spanning two pixels each side.
					g.fillRect(t.screenX - 2,y - 2,5,5);	
				}
			}
		}
		
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	/**
	 * Entry 0 is the mode for opening an existing file to read, entry 1 the mode used by save.
	 */
	private static final String[] fileModes;
	
	// Decodes the obfuscated string table.
	static 
	{
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 2;
		int pos = -1;
		
		while(true)
		{
			if (dataLength == 0) break;
			pos++;
			char[] c = data.substring(pos,pos + chunkLength).toCharArray();
		
			for(int n = 0;n < c.length;++n)
			{
				int key;
				
				switch(n % 7)
				{
					case 0: key = 30; break;
					case 1: key = 100; break;
					case 2: key = 28; break;
					case 3: key = 100; break;
					case 4: key = 30; break;
					case 5: key = 44; break;
					default: key = 56; break;
				}
				
				c[n] = (char)(c[n] ^ (18 ^ key));
			}
			
			decoded[count++] = new String(c).intern();
			
			if((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			
			break;
		}
		
		fileModes = decoded;
	}
}
