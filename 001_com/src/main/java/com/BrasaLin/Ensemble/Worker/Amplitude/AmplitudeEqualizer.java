/*
 * Amplitude-equalizes every trace of an ensemble in place by scaling each sample with a gain
 * derived from a sliding envelope window. The editor panel is a window slider plus a filter-order
 * text field, built once and cached. Widget changes are stored into parameters and broadcast, and
 * work later reads the settings from parameters. After work runs, the edited ensemble is exposed
 * as the single output on port 0.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AmplitudeEqualizer extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Holds the ensemble last passed to work; its traces are edited in place and the same object
	 * is returned from output port 0.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Scratch buffers reused across traces and calls, reallocated only when a trace length differs
	 * from the current buffer.
	 */
	protected float[] samples = null;
	protected float[] envelope = null;

	public AmplitudeEqualizer()
	{
		try
        {
            displayName = STRINGS[4];
            baseName = STRINGS[8];
            description = STRINGS[0];
            enabled = true;
		}
		catch(Exception ex) {ExceptionMonitor.add( ex );}
	}

	@Override
	public String uniqueID() {return STRINGS[3];}

	/* Public stub to tell us when user has changed param(s) */
    public void handleParameterWidgetChanged( Object weActuallyIgnoreThisArgumentWhichJustTellsUsToUpdateVars )
    {
        try{storeParameters(true);}
        catch( Exception E )
        {ExceptionMonitor.add( E ); }
    }

    @Override
    public void actionPerformed( ActionEvent actionEvent )
    {
       try
        {if(actionEvent.getSource() == orderField) storeParameters(true);}
        catch( Exception E )
        { ExceptionMonitor.add( E ); }
    }

    protected LinearLayoutWidget layout;
	protected SliderWidget windowSlider;
	protected JTextField orderField;

	protected void storeParameters(boolean alert ) 
	{
		try{
			// Widgets exist only after editorWidget has built them; without this guard the widget
			// reads below would hit null.
			if(layout == null)
				return;
			int filterorder = Tools_Widget.extractInteger(orderField, 2, 1, 20);
			parameters.int_put(STRINGS[2], filterorder);
            parameters.double_put(STRINGS[11], windowSlider.getDoubleValue());
            if(alert) broadcast( this, STRINGS[5] );
		}catch( Exception E ){ExceptionMonitor.add( E );}
	}

	/**
	 * Copies widget values into parameters without broadcasting a change, unlike the two listener
	 * callbacks.
	 */
	@Override
	public void getParametersFromWidget()
	{try{if(layout == null) return; storeParameters( false );}catch( Exception E ){ExceptionMonitor.add( E );}}
	@Override
	public boolean hasEditorWidget() {	return true; }
	@Override
	public JComponent editorWidget() throws Exception {
        try
        {	if(layout==null) {
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			double windowms = parameters.double_get(STRINGS[11], 50.);
			windowSlider = new SliderWidget(this, null, STRINGS[6], 0, windowms, 1., 500.);
			windowSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
			layout.addComponent(windowSlider, 0);

			int gridwidgetnrows = 3;
			GridLayoutWidget gridlayout = layout.createGridLayoutWidget(gridwidgetnrows, 0);
			int filterorder = parameters.int_get(STRINGS[2], 2);
			orderField = new JTextField(Integer.toString(filterorder));
			orderField.addActionListener(this);
			gridlayout.addSimple(1, new JLabel(STRINGS[12]), orderField);
			layout.addStretch(10);
		}
		return layout;
        }
        catch( Exception E )
        {
           ExceptionMonitor.add( E );
            // Logged and then rethrown so the caller still sees the failure.
            throw( E );
        }
	}

	public void reloadEditorWidgetFromParams() { }

	protected void work(Ensemble e) throws Exception
	{RefractionSession2[]srd=TraceInfo.sessions();
		try
		{
			ensemble = e;
			int filterorder = parameters.int_get(STRINGS[1], 2);
			double envwindowms = parameters.double_get(STRINGS[7], 50.);

			int tc = ensemble.traceCount();
			for(int itr = 0; itr <tc ; itr++)
			{
				EnsembleTrace trace = ensemble.trace(itr);
				if(srd==null) return;
				if(!trace.hasData()) continue;

				FloatArrayWrapper data = trace.data();
				if(samples == null) samples = new float[data.length()];
				if(samples.length != data.length()) samples = new float[data.length()];
				if(envelope==null) envelope = new float[data.length()];
				if(envelope.length != data.length()) envelope = new float[data.length()];
				data.copyToArray(samples);

				// For example, a window of 50 with a sample interval of 2 gives 25 elements, while
				// an interval of 40 gives 1, which the next line raises to the minimum of 2.
				int nwindowelements = (int) (envwindowms / data.getSampleInterval());
				nwindowelements = Math.max(2, nwindowelements);
				int i;

				// The envelope is zero over the first 2*n samples and the absolute sample value
				// after that.
				for(i=0; i<2*nwindowelements &&srd!=null;i++) envelope[i] = 0f;
				for(i=2*nwindowelements; i<samples.length;i++) envelope[i] = Math.abs(samples[i]);

				// sum is a running total of the last n envelope values; avgdiv accumulates every
				// envelope value seen so far, and its 1e-40 start keeps the division finite while
				// all values are zero.
				double sum = 0.;
				double avgdiv = 1e-40;
				// Seeds the window; because the first 2*n envelope entries are zero, sum starts at
				// 0.
				for(int e2=0; e2<nwindowelements &&srd!=null;e2++)
				{
					sum += envelope[e2];
					avgdiv += envelope[e2];
				}
				for(int s=nwindowelements; s<samples.length;s++)
				{
					sum -= envelope[s-nwindowelements];
					sum += envelope[s];
					avgdiv += envelope[s];
					// With sum 0 the ratio is 0 and the floor makes the gain 0.2; with ratio 0.5
					// and order 2 the gain is 0.25, and with ratio 0.3 it is 0.09, raised to 0.2.
					// Samples before index n are never scaled.
					double avgval = sum/avgdiv;
					double gain = Math.pow(avgval, filterorder);
					gain = Math.max(gain, 0.2);
					samples[s] *= (float) gain;
				}
				// Writes the scaled buffer back into the trace data.
				data.insertArray(samples,samples.length);
			}
		}
		catch(Exception e2) { ExceptionMonitor.add(e2); workSucceeded=false; errorMessage=e2.getMessage(); }
	}

	public int outputCount() { return 1; }
	/**
	 * Valid only for port 0, and only once work has stored an ensemble.
	 */
	public boolean outputValid(int port) throws Exception
	{
		if(port != 0) return false;
		return (ensemble != null);
	}
	public String outputName(int port) throws Exception
	{
		if(port == 0) return STRINGS[9];
		return STRINGS[10];
	}
	@Override
	public Ensemble output(int port) throws Exception
	{	
		if(port == 0) return ensemble;
		return null;
	}

	private static final String[] STRINGS;
	/**
	 * Fills the 13-entry table from two encoded blobs; the count returned by the first call is the
	 * start index for the second.
	 */
	static
	{
		String[] strings = new String[13];
		int count = decodeStrings(strings, 0, "", 9, 33);
		decodeStrings(strings, count, "", 6, 95);
		STRINGS = strings;
	}

	/* Decodes a blob of segments; the first segment's length is given, each later one is preceded by its length as a char */
	private static int decodeStrings(String[] out, int count, String blob, int firstLength, int key)
	{
		int length = blob.length();
		int pos = -1;
		int segmentLength = firstLength;
		// An empty blob adds no entries, and count is returned unchanged.
		if (blob.isEmpty()) return count;
		while (true)
		{
			pos++;
			// Each char is XORed with key ^ mask(j % 7), so the mask cycles every seven chars
			// within a segment; results are interned.
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
			out[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= length)
				return count;
			// The next segment's length is the char just after the previous segment, which the
			// pos++ at the loop top then skips.
			segmentLength = blob.charAt(pos);
		}
	}

	/**
	 * Supplies the seven-step mask cycle; index 6 takes the default.
	 */
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 110;
			case 1: return 36;
			case 2: return 105;
			case 3: return 103;
			case 4: return 56;
			case 5: return 99;
			default: return 32;
		}
	}

}
