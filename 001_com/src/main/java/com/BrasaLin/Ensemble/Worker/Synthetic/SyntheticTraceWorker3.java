/*
 * Fills the traces of an ensemble with a synthetic waveform: a damped cosine pulse placed at a
 * computed delay, plus uniform random noise. The editor widget, built once in editorWidget, holds
 * a mode selector, timing values, two name combos and two offset limits. Widget actions and mode
 * or combo changes all pass through saveParameters into the shared parameters tree, and
 * refreshChoices repopulates the combos when the messenger reports column or project changes. work
 * reads the parameters, writes two midpoint headers per trace, then chooses a per-trace base delay
 * by mode and writes the samples. The processed ensemble is kept and returned as the single
 * output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Interpolator;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker3 extends EnsembleWorker_Base
implements GenericObjectListener.Listener, ActionListener, Messenger.Listener 
{
	/**
	 * Set by work and handed out by output(0); it stays null until work has run, which is what
	 * outputValid checks.
	 */
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout = null;
	protected ModeSelectorWidget modeSelector;
	protected JTextField mode1LowField, mode1HighField, mode2LowField, mode2HighField,
		angleField, nominalField, mode0Field;
	protected ComboStringListWrapper primaryCombo, secondaryCombo;
	protected JTextField maxField, minField;
	/**
	 * Value ranges looked up lazily on the first work call and reused on every later call, so they
	 * are not re-read if the underlying names change.
	 */
	protected Range_Double rangeA = null, rangeB = null;
	protected Interpolator interpolator = new Interpolator();
	
	public SyntheticTraceWorker3() 
	{
		// Any failure while reading the text table is only logged, so the worker is still
		// constructed.
		try
		{
			displayName = strings[48];
			baseName = strings[1];
			description = strings[50];
			enabled = true;
			experimental = false;
			experimental = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public String uniqueID()
	{
		return strings[21];
	}
	public void handleMessenger(Messenger.Message message, Object sender, Object o)
	{
		try
		{
			// Only these two messages matter, because both can change the names offered by the
			// combos; the listener is registered at the end of editorWidget, so nothing is
			// refreshed before the editor exists.
			if (message == Messenger.Message.ColumnsModified ||
				message == Messenger.Message.ProjectVersionChanged)
			{
				refreshChoices();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//handle notifications that the user changed the mode or a combo choice
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// Saving first stores the new selection and broadcasts strings[26]; the combo values
			// are then written a second time under other keys before strings[40] is broadcast, so
			// listeners get two notifications per change.
			saveParameters(true);
			String primary = primaryCombo.getSelectedString();
			String secondary = secondaryCombo.getSelectedString();
			
			int mode = modeSelector.selectedIndex();
			mode1LowField.setEnabled(mode == 1);
			mode1HighField.setEnabled(mode == 1);
			mode2HighField.setEnabled(mode == 2);
			mode2LowField.setEnabled(mode == 2);
			// Mode 1 enables its two fields, mode 2 its two, both share the angle field, and mode
			// 0 uses its own field; mode 3 leaves all of these disabled.
			angleField.setEnabled(mode == 1 || mode == 2);
			mode0Field.setEnabled(mode == 0);
			
			parameters.string_put(strings[32], primary);
			parameters.string_put(strings[11], secondary);
			
			broadcast(this, strings[40]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//Reloads the choices offered by both combos.
	protected void refreshChoices()
	{
		try
		{
			// The session refresh runs even when no editor exists yet, the combos are only touched
			// after the layout guard.
			RefractionSession2.refresh();
			if(layout == null) return;
			
			ArrayList<String> choices = new ArrayList<String>();
			// Outside the refraction app the primary combo gets an empty list; only the primary
			// list is sorted, the secondary keeps the order allNames returns.
			if(AppType.isRefraction())
				choices = FileNameChecker.matchingNames(strings[23]);
			Collections.sort(choices);
			primaryCombo.setStringArray(choices);
			
			choices = FileNameChecker.allNames();
			secondaryCombo.setStringArray(choices);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//parameters changed in widget
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			saveParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void getParametersFromWidget()
	{
		try
		{
			saveParameters(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void saveParameters(boolean sendEditWidgetVisibilityChanged)
	{
		try
		{
			// Before editorWidget has built the fields there is nothing to read, so nothing is
			// stored and no broadcast is sent.
			if(layout == null) return;

			String primary = primaryCombo.getSelectedString();
			String secondary = secondaryCombo.getSelectedString();
			parameters.int_put(strings[35], modeSelector.selectedIndex());
			parameters.string_put(strings[36], primary);
			parameters.string_put(strings[39], secondary);
			// Each text field is parsed by Tools_Widget.extractDouble together with the three
			// numbers passed beside it, for example 50, 5 and 90 for the angle field.
			parameters.double_put(strings[9], Tools_Widget.extractDouble(mode2LowField, 500., 200., 1000.));
			parameters.double_put(strings[42], Tools_Widget.extractDouble(mode2HighField, 500., 200., 3000.));
			parameters.double_put(strings[6], Tools_Widget.extractDouble(mode1LowField, 500., 200., 1000.));
			parameters.double_put(strings[2], Tools_Widget.extractDouble(mode1HighField, 500., 200., 3000.));
			parameters.double_put(strings[14], Tools_Widget.extractDouble(angleField, 50., 5., 90.));
			parameters.double_put(strings[60], Tools_Widget.extractDouble(mode0Field, 500., 200., 1000.));

			parameters.double_put(strings[62], Tools_Widget.extractDouble(nominalField, 1000., 1000., 3000.));
			
			parameters.double_put(strings[17], Tools_Widget.extractDouble(maxField, 5000., 1000., 30000.));
			parameters.double_put(strings[18], Tools_Widget.extractDouble(minField, 10., 0., 100.));
			// Widget and listener callbacks pass true to notify others; getParametersFromWidget
			// and work pass false and save silently.
			if(sendEditWidgetVisibilityChanged)
				broadcast(this, strings[26]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//editor widget
	public boolean hasEditorWidget()
	{
		return true;
	}
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// The widget is built only on the first call; later calls return the same layout and
			// never reread the parameters.
			if(layout == null)
			{
				layout = LinearLayoutWidget.vert(3, null);
				
				double nominalV = parameters.double_get(strings[0], 1000.);
				nominalField = new JTextField(Double.toString(nominalV));
				nominalField.addActionListener(this);
				layout.addHorzPair(new JLabel(strings[33]),
					0, nominalField, 10);
				
				// The stored mode picks which value fields start enabled, matching the rules in
				// handleGenericObjectListener.
				int mode = parameters.int_get(strings[19], 0);
				modeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal,
					strings[51], strings[58], strings[49],
					strings[47]);
				modeSelector.setSelectedIndex(mode);
				layout.addComponent(modeSelector, 0);
				modeSelector.getChangeListener().addListener(this);
				
				mode = modeSelector.selectedIndex(); // the selection as the widget applied it
				GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, 0);
				int row = 0;
				double mode1LowV = parameters.double_get(
					strings[24], 500.);
				mode1LowField = new JTextField(Double.toString(mode1LowV));
				mode1LowField.addActionListener(this);
				mode1LowField.setEnabled(mode == 1);
				
				double mode1HighV = parameters.double_get(
					strings[46], 500.);
				mode1HighField = new JTextField(Double.toString(mode1HighV));
				mode1HighField.addActionListener(this);
				mode1HighField.setEnabled(mode == 1);
				
				double mode2HighV = parameters.double_get(
					strings[5], 500.);
				mode2HighField = new JTextField(Double.toString(mode2HighV));
				mode2HighField.addActionListener(this);
				mode2HighField.setEnabled(mode == 2);
				
				double mode2LowV = parameters.double_get(
					strings[28], 500.);
				mode2LowField = new JTextField(Double.toString(mode2LowV));
				mode2LowField.addActionListener(this);
				mode2LowField.setEnabled(mode == 2);
				
				double angleV = parameters.double_get(
					strings[4], 50.);
				angleField = new JTextField(Double.toString(angleV));
				angleField.addActionListener(this);
				angleField.setEnabled(mode == 1 || mode ==2);
				
				gridLayout.addSimple(row++, new JLabel(strings[52]),
					mode1LowField);
				gridLayout.addSimple(row++, new JLabel(strings[29]), mode1HighField);
				gridLayout.addSimple(row++, new JLabel(strings[55]), mode2HighField);
				gridLayout.addSimple(row++, new JLabel(strings[8]), mode2LowField);
				gridLayout.addSimple(row++, new JLabel(strings[61]), angleField);

				double mode0V = parameters.double_get(
					strings[38], 500.);
				mode0Field = new JTextField(Double.toString(mode0V));
				mode0Field.addActionListener(this);
				mode0Field.setEnabled(mode == 0);
				
				gridLayout.addSimple(row++, new JLabel(strings[27]), mode0Field);

				String prefChoice1 = parameters.string_get(
					strings[36], strings[12]);
				String prefChoice2 = parameters.string_get(
					strings[39],  strings[12]);

				// Listeners are attached before the preferred selection is set, so a selection
				// change during setup reaches handleGenericObjectListener.
				primaryCombo = new ComboStringListWrapper();
				primaryCombo.listener().addListener(this);
				primaryCombo.setPreferredSelected(prefChoice1);
				secondaryCombo = new ComboStringListWrapper();
				secondaryCombo.listener().addListener(this);
				secondaryCombo.setPreferredSelected(prefChoice2);
				
				gridLayout.addSimple(row++, new JLabel(strings[30]), primaryCombo);
				gridLayout.addSimple(row++, new JLabel(strings[15]), secondaryCombo);
				
				double maxP = parameters.double_get(
					strings[53], 5000.);
				double minP = parameters.double_get(
					strings[41], 0.);
				maxField = new JTextField(Double.toString(maxP));
				minField = new JTextField(Double.toString(minP));
				maxField.addActionListener(this);
				minField.addActionListener(this);
				
				gridLayout.addSimple(row++, new JLabel(strings[16]), maxField);
				gridLayout.addSimple(row++, new JLabel(strings[20]), minField);

				// Runs after both combos exist, since refreshChoices fills them and layout is
				// already non-null here.
				refreshChoices();
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				Messenger.singleton().addListener(this);
				// Stores the initial widget values without a broadcast so work sees them even if
				// the user edits nothing.
				getParametersFromWidget();
			}
			return layout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	protected void work(Ensemble ensemble)
		throws Exception
	{
		// Read once before the loops, so a non-null value stops either loop at its first trace
		// rather than partway through.
		String cancelInfo = CancelFlag.value();
		try
		{
			this.ensemble = ensemble;
			// An empty ensemble still becomes the output, so outputValid(0) is true afterwards.
			if(ensemble.traceCount() < 1) return;
			
			saveParameters(false);
			if(rangeA == null)
			{
				rangeA = FileNameChecker.valueRange(
					strings[57], true, true);
			}
			if(rangeB == null)
			{
				rangeB = FileNameChecker.valueRange(
					strings[13], true, true);
			}
			int mode = parameters.int_get(strings[19], 0);
			double topLatV = parameters.double_get(strings[28], 500.);
			double botLatV = parameters.double_get(strings[5], 500.);
			double topTopV = parameters.double_get(strings[24], 500.);
			double botTopV = parameters.double_get(strings[46], 500.);

			double angle = parameters.double_get(strings[4], 50.);
			// The angle is read as a percentage and clamped to 0.1 to 0.9; for example 50 gives
			// 0.5, 5 gives 0.1 and 120 gives 0.9.
			double relLen = Math.max(0.1, angle * 0.01);
			relLen = Math.min(relLen, 0.9);

			// the ramp covers the central fraction relLen of the range
			double totalLen = rangeA.range();
			double usedLen = relLen * totalLen;
			double perEnd = (totalLen - usedLen) / 2.;
			double startA = rangeA.rangeMin() + perEnd;
			double endA = rangeA.rangeMax() - perEnd;
			// Example: range 0 to 1000 with relLen 0.5 gives perEnd 250, startA 250 and endA 750;
			// with topTopV 500 and botTopV 1500 the slope is 2 and the intercept 0, so lat 500
			// maps to 1000.
			double slope = (botTopV - topTopV) / (endA - startA);
			double intercept = topTopV - (slope * startA);
			double startB = 0., endB = 0.;
			
			// In mode 2 the mode-1 line is replaced by one over rangeB that runs from botLatV at
			// startB to topLatV at endB; only one line is kept, so each mode must use its own
			// start and end values below.
			if(mode == 2)
			{
				totalLen = rangeB.range();
				usedLen = relLen * totalLen;
				perEnd = (totalLen - usedLen) / 2.;
				startB = rangeB.rangeMin() + perEnd;
				endB = rangeB.rangeMax() - perEnd;
				slope = (topLatV - botLatV) / (endB - startB);
				intercept = botLatV - (slope * startB);
			}
			//header entries
			EnsembleHeaderDictionary headers = ensemble.dictionary();
			
			// Each header index is found by a pair of names; these indexes are used for every
			// trace in both loops.
			int targetHkey = headers.getEntryIndex(
				strings[7],
				strings[45]);
			int midHKey = ensemble.dictionary().getEntryIndex(
				strings[59],
				strings[54]);
			int endHkeyA = ensemble.dictionary().getEntryIndex(
				strings[25],
				strings[10]);
			int startHkeyA = ensemble.dictionary().getEntryIndex(
				strings[43],
				strings[44]);
			int endHkeyB = ensemble.dictionary().getEntryIndex(
				strings[37],
				strings[10]);
			int startHkeyB = ensemble.dictionary().getEntryIndex(
				strings[3],
				strings[44]);
			// Writes midHKey as the mean of the two start headers and targetHkey as the mean of
			// the two end headers; mode 1 later reads midHKey and mode 2 reads targetHkey, so this
			// pass must come first.
			for(int e = 0; e < ensemble.traceCount(); e++)
			{
				EnsembleTrace trace = ensemble.trace(e);
				//midpoint of the start values
				double sA = trace.header().getDouble(startHkeyA);
				double sB = trace.header().getDouble(startHkeyB);
				double newValue = 0.5 * (sA + sB);
				trace.header().putDouble(midHKey, newValue);
				//midpoint of the end values
				sA = trace.header().getDouble(endHkeyA);
				sB = trace.header().getDouble(endHkeyB);
				newValue = 0.5 * (sA + sB);
				try
				{
					trace.header().putDouble(targetHkey, newValue);
					if(cancelInfo != null)
						return;
				}
				catch(Exception f)
				{
					throw f;
				}
			}
			
			//Waveform section
			double recLength = parameters.double_get(strings[0], 1000.);
			double constV = parameters.double_get(strings[38], 500.);

			double msPerSamp = 4.0;
			// Sample count rounds the record length over 4 ms samples, for example 1000 ms gives
			// 250 samples and 1002 ms gives 251.
			int nSamp = 
				(int)(0.5 + recLength / msPerSamp);
			double maxOffset = parameters.double_get(strings[53], 5000.);
			double minOffset = parameters.double_get(strings[41], 0.);
			// Chosen so that the depth delay equals minOffset when depth equals maxOffset; for
			// example min 10 and max 5000 give 10 at depth 5000 and 2.5 at depth 2500.
			double gravK = minOffset / (maxOffset * maxOffset);
			String primaryName = parameters.string_get(strings[36], "");
			String secondaryName = parameters.string_get(strings[39], strings[31]);
		
			// One buffer serves all traces; every sample is reset to zero before it is filled, so
			// no values carry over from the previous trace.
			float[] data = new float[nSamp];
			int sxKey = ensemble.dictionary().getEntryIndex(strings[3],
				primaryName);
			int sxKey2 = ensemble.dictionary().getEntryIndex(strings[43],
				primaryName);
			int rxKey = ensemble.dictionary().getEntryIndex(strings[3],
				secondaryName);
			int rxKey2 = ensemble.dictionary().getEntryIndex(strings[43],
				secondaryName);
			int depthKey = ensemble.dictionary().getEntryIndex(
				strings[59],
				strings[34]);
			for(int e = 0; e < ensemble.traceCount(); e++)
			{
				EnsembleTrace trace = ensemble.trace(e);
				double sx = trace.header().getDouble(sxKey);
				double sx2 = trace.header().getDouble(sxKey2);
				double rx2 = trace.header().getDouble(rxKey2);
				double rx = trace.header().getDouble(rxKey);
				double depth = trace.header().getDouble(depthKey);
				double vertTime = gravK * depth * depth;
				try
				{
					if(cancelInfo != null)
						return;
					
					if(mode == 2)
					{
						double lat = trace.header().getDouble(targetHkey);
						// Below startB the delay clamps to botLatV, above endB to topLatV, and in
						// between it follows the ramp; constV keeps its value from the previous
						// trace if none of the tests holds.
						if(lat <= startB) constV = botLatV;
						if(lat >= endB) constV = topLatV;
						if(lat >= startB && lat <= endB)
						{
							constV = (slope * lat) + intercept;
						}
					}

					if(mode == 1)
					{
						double lat = trace.header().getDouble(midHKey);
						// Same clamping as mode 2, but on the midpoint header and the rangeA line;
						// modes 0 and 3 keep the constant from strings[38].
						if(lat <= startA) constV = topTopV;
						if(lat >= endA) constV = botTopV;
						if(lat >= startA && lat <= endA)
						{
							constV = (slope * lat) + intercept;
						}
					}

					for(int t = 0; t < nSamp; t++)
					{
						data[t] = 0.f;
						// Delay in milliseconds from the mode value, the two primary headers and
						// the depth term; the same for every sample of a trace.
						double travelTime = constV + sx + sx2 + vertTime;
						// Distance in seconds between the pulse time and this sample time; for a
						// 600 ms delay it is zero at t = 150, where the pulse peaks at 1.
						float pDT = (float)Math.abs(0.001 * travelTime - t * 0.001 * msPerSamp);
						float pWidth = 0.007f;
						// Cosine with a 7 ms period scale times an exponential decay over 12 ms,
						// symmetric about the pulse time because pDT is an absolute value.
						float pTime2 = (float)(Math.cos(pDT / pWidth) *
							Math.exp(0. - pDT / 0.012f));
						float sWidth = (float)(rx2 + rx);
						sWidth = sWidth * 2f;
						// Uniform noise in the range plus or minus (rx + rx2), so traces whose
						// secondary headers are zero get a noise-free pulse.
						float noise2 = (sWidth * (0.5f-(float)Math.random()));
						data[t] += 100.f * (pTime2 + noise2);
					}
					// Samples start at time 0 with a 4 ms interval, matching the spacing used to
					// compute pDT.
					trace.data().insertArray(data, nSamp);
					trace.data().setFirstSampleCoord(0.f);
					trace.data().setSampleInterval((float)msPerSamp);
				}
				catch(Exception f)
				{
					throw f;
				}
			}
			
			return;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// Failures are logged and reported through workSucceeded and errorMessage instead of
			// being thrown to the caller.
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}
	
	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if(index != 0) return false;
			// Only index 0 exists, and it is valid once work has stored an ensemble.
			return ensemble != null;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	public String outputName(int index) throws Exception
	{
		try
		{
			// Any index other than 0 gets a separate name from the table.
			if(index != 0) return strings[56];
		}
		catch(Exception e)
		{
			throw e;
		}
		return strings[22];
	}
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0) return ensemble;
			return null;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	public void reloadEditorWidgetFromParams() { }
	/**
	 * Holds every parameter key, header name and label used above, each picked by its fixed index.
	 */
	private static final String[] strings;
	static {
		// Sized 63 so that the highest index used, 62, fits.
		String[] decoded = new String[63];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		outer: while (!packed.isEmpty()) {
			int xorKey = 27;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] cs = chunk.toCharArray();
				int index = 0;
				while (index < cs.length) {
					int key;
					switch (index % 7) {
					case 0:
						key = 55;
						break;
					case 1:
						key = 95;
						break;
					case 2:
						key = 62;
						break;
					case 3:
						key = 105;
						break;
					case 4:
						key = 108;
						break;
					case 5:
						key = 105;
						break;
					default:
						key = 52;
						break;
					}
					cs[index] = (char) (cs[index] ^ (xorKey ^ key));
					index++;
				}
				String value = new String(cs).intern();
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0017';
					pos = -1;
					break;
				}
				xorKey = 4;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
