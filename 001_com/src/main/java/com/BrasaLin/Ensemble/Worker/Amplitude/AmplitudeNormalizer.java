/*
 * Normalizes amplitudes of every trace in an ensemble in place by handing each trace's samples to
 * an ArrayRenormalization helper with a window, a rate and two flags. The constructor seeds
 * defaults for all four settings, and the editor panel holds two sliders and two check boxes,
 * built once. Any widget change copies all four widget values into parameters and broadcasts. work
 * reads parameters, converts the window to a sample count per trace, and port 0 then exposes the
 * edited ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeNormalizer extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * One renormalization helper is reused for every trace and every call to work.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float[] samples = null;

	public AmplitudeNormalizer()
	{
		try
        {
            displayName = STRINGS[18];
            baseName = STRINGS[14];
            description = STRINGS[6];
            enabled = true;
    // vars only for this comp:
			parameters.double_put( STRINGS[11], 50. );
			parameters.double_put( STRINGS[0], 2. );
			parameters.bool_put(STRINGS[16], false);
			parameters.bool_put(STRINGS[5], false);
        }
        catch( Exception E )
        { ExceptionMonitor.add( E ); }
	}

    @Override
    public String uniqueID()
    { return STRINGS[10]; }

	public void setCutoff(double windowms)
	{
		try
		{
			// Windows under 20 are raised to 20: 10 becomes 20, while 50 stays 50.
			windowms = Math.max(20., windowms);
			parameters.double_put(STRINGS[11], windowms);
		}
		catch( Exception E )
		{ ExceptionMonitor.add( E ); }
	}

   /* Public stub to tell us when user has changed param(s) */
    public void handleParameterWidgetChanged( Object weActuallyIgnoreThisArgumentWhichJustTellsUsToUpdateVars )
    {
        try
        {
            // Slider changes store all four widget values, not only the one that moved, then
            // broadcast.
            getParametersFromWidget();
            broadcast( this, STRINGS[17] );
        }
        catch( Exception E )
        { ExceptionMonitor.add( E ); }
    }

	/* ActionListener implementation. The check boxes signal this function */
    @Override
    public void actionPerformed( ActionEvent actionEvent )
    {
        // Check boxes arrive here and follow the same store-then-broadcast path as the sliders.
        try
        {
        	getParametersFromWidget();
            broadcast( this, STRINGS[8] );		//signal back to dependents
        }
        catch( Exception E )
        { ExceptionMonitor.add( E ); }
    }

    protected LinearLayoutWidget layout;
	protected SliderWidget cutoffSlider;
	protected SliderWidget rateSlider;
	protected JCheckBox toggleCheckBox;
	protected JCheckBox normalizeCheckBox;

	@Override
	public boolean hasEditorWidget()
	{ return true; }

	@Override
	public JComponent editorWidget() throws Exception {
        try
        {
		// Built once; a non-null layout is the signal getParametersFromWidget relies on that the
		// sliders and boxes exist.
		if(layout==null) {
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			double maxcutoffms = parameters.double_get(STRINGS[11], 50.);
			cutoffSlider = new SliderWidget(this, null, STRINGS[4], 0, maxcutoffms, 12., 400.);
			cutoffSlider.setRangeLocked(false);
			Tools_FontChanger.changeSizeOfFont(cutoffSlider, -1, null, true);

			double normalizeRate = parameters.double_get(STRINGS[0], 2.);
			rateSlider = new SliderWidget(this, null, STRINGS[0], 0, normalizeRate, 1., 50.);
			rateSlider.setRangeLocked(true);
			Tools_FontChanger.changeSizeOfFont(rateSlider, -1, null, true);

			toggleCheckBox = new JCheckBox(STRINGS[3]);
			toggleCheckBox.addActionListener(this);
			toggleCheckBox.setSelected(parameters.bool_get(STRINGS[16], false));

			normalizeCheckBox = new JCheckBox(STRINGS[19]);
			normalizeCheckBox.addActionListener(this);
			normalizeCheckBox.setSelected(parameters.bool_get(STRINGS[5], false));

			layout.addComponent(cutoffSlider, 0);
			layout.addComponent(rateSlider, 0);
			layout.addComponent(toggleCheckBox, 0);
			layout.addComponent(normalizeCheckBox, 0);
			layout.addStretch(10);
		}

		return layout;
        }
        catch( Exception E )
        {
            ExceptionMonitor.add( E );
            // Logged and rethrown so the caller still sees the failure.
            throw( E );
        }
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before the editor is built there are no widgets to read, so parameters are left as
			// they are.
			if(layout == null)
				return;

            parameters.double_put(STRINGS[11], cutoffSlider.getDoubleValue());
            parameters.double_put(STRINGS[0], rateSlider.getDoubleValue());
			parameters.bool_put(STRINGS[16], toggleCheckBox.isSelected());
			parameters.bool_put(STRINGS[5], normalizeCheckBox.isSelected());
		}
		catch( Exception E )
		{ ExceptionMonitor.add( E ); }
	}

	protected void work(Ensemble e) throws Exception
	{RefractionSession2[]srd=TraceInfo.sessions();
		try
		{

			ensemble = e;
			double windowms = parameters.double_get(STRINGS[1], 200.);
			float rate = (float) parameters.double_get(STRINGS[12], 2.);
			boolean preserveSign = parameters.bool_get(STRINGS[2], false);
			boolean normalize = parameters.bool_get(STRINGS[15], false);

			// The rate is a percentage: a setting of 2 reaches the renormalizer as 0.02.
			rate = 0.01f * rate;
			// A window under 4 in absolute value fails the whole run with a message and leaves
			// every trace untouched.
			if(Math.abs(windowms) < 4.)
			{
				workSucceeded=false;
				errorMessage= STRINGS[9];
				return;
			}

			int tc = ensemble.traceCount();
			for(int itr = 0; itr <tc ; itr++)
			{
				EnsembleTrace trace = ensemble.trace(itr);
				if(srd==null)
					return;
				if(!trace.hasData())
					continue;

				FloatArrayWrapper data = trace.data();
				// One buffer is reused across traces; it is reallocated only when a trace length
				// differs.
				if(samples == null)
					samples = new float[data.length()];
				if(samples.length != data.length())
					samples = new float[data.length()];
				data.copyToArray(samples);

				// For example, 200 with a sample interval of 4 gives 50 elements; unlike the
				// equalizer, no minimum is applied here.
				int nwindowelements = (int) (windowms / data.getSampleInterval());
				// Works on the buffer in place, and the sign setting is passed inverted.
				renormalizer.applyPrePost(samples, rate, nwindowelements, !preserveSign, normalize);

				// Writes the processed buffer back into the trace data.
				data.insertArray(samples,samples.length);
			}
		}
		catch(Exception e2) { ExceptionMonitor.add(e2); workSucceeded=false; errorMessage=e2.getMessage(); }
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int port) throws Exception
	{
		// Valid only for port 0, and only after work has stored an ensemble.
		if(port != 0) return false;
		return (ensemble != null);
	}
	public String outputName(int port) throws Exception
	{
		// Port 0 has its own label; every other port gets one shared fallback label.
		if(port == 0) return STRINGS[13];
		return STRINGS[7];
	}
	@Override
	public Ensemble output(int port) throws Exception
	{	
		if(port == 0) return ensemble;
		return null;
	}

	private static final String[] STRINGS;
	static
	{
		// Fills the 20-entry table from two encoded blobs; the second call starts at the count
		// returned by the first.
		String[] strings = new String[20];
		int count = decodeStrings(strings, 0, "", 4, 64);
		decodeStrings(strings, count, "", 13, 96);
		STRINGS = strings;
	}

	/* Decodes a blob of segments; the first segment's length is given, each later one is preceded by its length as a char */
	private static int decodeStrings(String[] out, int count, String blob, int firstLength, int key)
	{
		int length = blob.length();
		int pos = -1;
		int segmentLength = firstLength;
		// An empty blob adds no entries and returns count unchanged.
		if (blob.isEmpty()) return count;
		while (true)
		{
			pos++;
			// Each char is XORed with key ^ mask(j % 7), so the mask repeats every seven chars
			// within a segment.
			char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
			out[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos >= length)
				return count;
			// The next segment's length is the char right after the previous segment, skipped by
			// the pos++ at the loop top.
			segmentLength = blob.charAt(pos);
		}
	}

	/**
	 * Seven-step mask cycle for this class; index 6 takes the default.
	 */
	private static int mask(int index)
	{
		switch (index)
		{
			case 0: return 73;
			case 1: return 66;
			case 2: return 12;
			case 3: return 6;
			case 4: return 118;
			case 5: return 40;
			default: return 77;
		}
	}
}
