/*
 * A pipeline worker that offers an event type (Peak, Trough or NoEvent) and a threshold in an
 * editor panel, and writes events of that type into each input ensemble through
 * EnsembleEventWriter. The panel is built once on the first editorWidget call. Its slider, combo
 * box and button all route into storeParameters or a broadcast. work reads the choices back from
 * parameters, and the same ensemble is then offered as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Refraction.EventType;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class EventPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	/**
	 * Set by work before any validation, so outputValid and output report it even when work then
	 * fails.
	 */
	protected Ensemble	sourceEnsemble = null;
	protected float[]	values = null;

	protected LinearLayoutWidget layout;
	protected SliderWidget thresholdSlider; 
	protected JComboBox<String> eventCombo;
	protected JButton runButton;

 	protected String title;

	public EventPickerWorker() {

		super();
		// Read outside the try, so a failure here leaves the constructor without being logged.
		title = strings[18]; 
		
		try {

			enabled = true;
			displayName = strings[5];
			baseName = strings[4];
			description = strings[11];
			enabled = true;
		}
		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() { return strings[21]; }

	public void handleParameterWidgetChanged(Object sender)
	{	
		try {	
			
			storeParameters(true);
		}
		catch (Exception ex) {
				ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() 
	{
		try {

			// Without a built panel the slider and combo are null, so there is nothing to read.
			if (layout == null)
				return;
			
			// Stores without broadcasting, since the host is pulling values rather than reacting
			// to a user edit.
			storeParameters(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean hasEditorWidget() { 

		return(true); 
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		// Fetched before the try, so an exception here reaches the caller without being passed to
		// ExceptionMonitor.
		RefractionSession2[] arrSession = PickingWorker.getSharedHandles();

		try 
		{
			// The panel is built only once; later calls return the cached layout with its current
			// widget state.
			if (layout == null)
			{
				
				RefractionSession2 session = RefractionSession2.getInstance();
				boolean valid = session.isValid();
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				JLabel lbl = new JLabel(strings[10]);
				lbl.setBorder(BorderFactory.createRaisedBevelBorder());
				layout.addComponent(lbl, 0);
						
				String str = parameters.string_get(strings[16], EventType.Peak.name());
				double ptt = parameters.double_get(strings[14], 0.0);
						
				// The slider starts at the stored threshold, with bounds of -200 to 200.
				thresholdSlider = new SliderWidget(this, null, strings[17], 0, 
						ptt, -200.0, 200.0);

				// The range is left unlocked, which presumably lets values outside the initial
				// bounds be entered.
				thresholdSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
				layout.addComponent(thresholdSlider, 0);

				eventCombo = new JComboBox<String>();
				eventCombo.addItem(EventType.Peak.name());
				eventCombo.addItem(EventType.Trough.name());
				eventCombo.addItem(EventType.NoEvent.name());
				
				// without shared handles the selection always ends on the last entry
				if (str.equalsIgnoreCase(EventType.Peak.name()))
				{
					eventCombo.setSelectedIndex(0);

					if (arrSession == null)
						eventCombo.setSelectedIndex(2);
				}
				else if (str.equalsIgnoreCase(EventType.Trough.name()))
				{
					eventCombo.setSelectedIndex(1);

					if (arrSession == null)
						eventCombo.setSelectedIndex(2);
				}
				else
				{
					eventCombo.setSelectedIndex(2);
				}

				// The listener is attached only after the initial selection, so setting up the
				// panel triggers no store or broadcast.
				eventCombo.addItemListener(this);
				
				GridLayoutWidget glw = layout.createGridLayoutWidget(3, 0);
				int col = 0;
				glw.addSimple(col++, new JLabel(strings[16]), eventCombo);

				layout.createGapLabel(20);
				
				String label = "";

				// strings[15] is used only when the session is valid and shared handles exist;
				// every other case falls back to strings[1].
				if (valid)
				{
					label = strings[15];

					if (arrSession == null)
						label = strings[1];
				}	
				else
					label = strings[1];

				runButton = layout.createButton(label, this, 0);
				layout.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
			}

			return(layout);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw(ex);
		}
	}

	public void reloadEditorWidgetFromParams() 
	{

	}

	public void clearEditor() 
	{

	}
	
	/**
	 * Writes the widget values under keys strings[12] and strings[13]. editorWidget and work read
	 * from keys strings[14] and strings[16]. Failures are logged and not rethrown.
	 */
	protected void storeParameters(boolean broadcastUpdate)
	{
		try {
			
			parameters.double_put(strings[12], thresholdSlider.getDoubleValue());
			parameters.string_put(strings[13], (String) eventCombo.getSelectedItem());
			if (broadcastUpdate == true)
				broadcast(this, strings[3]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String getColumnName()  
	{ 
		try {
			
			// If the parameter lookup throws, the method falls through to return an empty name.
			return(strings[6] + parameters.string_get(strings[20], "")); 
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return("");
	}

	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{	
			storeParameters(true);
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try {
					
			// Only the run button broadcasts strings[19]. Any other action source stores the
			// parameters and broadcasts strings[3].
			if (runButton == e.getSource())
			{
				this.broadcast(this, strings[19]);
			}
			else
				storeParameters(true);
		}
		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}	
	}

	protected void work(Ensemble input) throws Exception
	{
		PickingWorker.getSharedHandles();

		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			session.isValid();
			sourceEnsemble = input;

			String str = null;

			double defaultVal = parameters.double_get(strings[14], 0.0); 
			str = parameters.string_get(strings[16], EventType.Peak.name());
			
			// The ensemble must carry this dictionary entry. Otherwise work stops with
			// workSucceeded false, and sourceEnsemble stays set to the input.
			if (!sourceEnsemble.dictionary().containsEntry(strings[9], strings[2]))
			{
				workSucceeded = false;
				errorMessage = strings[7];
				return;
			}
			
			// Peak is the default, so any stored string other than Trough or NoEvent
			// (case-insensitive) writes peaks.
			EventType eventType = EventType.Peak;

			if (str.equalsIgnoreCase(EventType.Trough.name()))
			{
				eventType = EventType.Trough;
			}
			else if (str.equalsIgnoreCase(EventType.NoEvent.name()))
			{
				eventType = EventType.NoEvent;
			}
		
			// The threshold is narrowed from double to float before being written along with the
			// events.
			EnsembleEventWriter.writeEvents(input, eventType, (float) defaultVal);
		}
		catch (Exception ex)
		{
			// Any failure is logged and recorded as the error message, and is not rethrown.
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}	
	
	public int outputCount() { return(1); }
	
	public boolean outputValid(int which) throws Exception {
		
		if (which != 0)
			return(false);
		
		// Index 0 is valid once work has stored an input, whether or not that run succeeded.
		return(sourceEnsemble != null);	
	}

	public String outputName(int which) throws Exception {
		
		if (which == 0)
			return(strings[8]);

		// Indices other than 0 get a fallback name, while output returns null for them.
		return(strings[0]);
	}
	
	@Override
	public Ensemble output(int which) throws Exception {
		
		if (which == 0)
			return(sourceEnsemble);
	
		return(null);
	}

	private static final String strings[];

	// decodes the string table: two length-prefixed blocks, each chunk XORed with a block key and a position mask
	static
	{
		String decodedStrings[] = new String[22];
		int nCurrent = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 5;
		int pos = -1;
		int key = 92;
		boolean secondBlock = false;

		while (!data.isEmpty())
		{
			pos++;
			// pos starts at -1 so that the first increment lands on index 0. Later, pos is
			// advanced past the chunk and the next length character by the += and ++ steps.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			for (int j = 0; j < chars.length; j++)
			{
				int mask;

				switch (j % 7)
				{
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 43;
						break;
				}

				// The two XORs fold into one value per position; for example, at j = 0 in the
				// first block it is 92 ^ 90 = 6.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}

			decodedStrings[nCurrent++] = new String(chars).intern();
			pos += chunkLength;

			if (pos < dataLength)
			{
				// The character right after a chunk holds the next chunk's length.
				chunkLength = data.charAt(pos);
				continue;
			}

			// Reaching the end of the second block finishes decoding. Reaching the end of the
			// first switches to the second block, with key 34 and an initial chunk length of 4.
			if (secondBlock)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = 4;
			pos = -1;
			key = 34;
			secondBlock = true;
		}

		strings = decodedStrings;
	}
}
