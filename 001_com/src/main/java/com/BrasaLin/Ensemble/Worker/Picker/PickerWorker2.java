/*
 * A pipeline worker that stores a lower bound, an upper bound and a name in its parameters and
 * uses them to write an event into its output ensemble through EnsembleEventWriter. editorWidget
 * builds a small Swing form once and reuses it. Enter in a bound field, an item change or a
 * parameter-widget change copies the form into the parameters and broadcasts a change message. The
 * button only broadcasts a separate message. work reads the stored values back, checks the name
 * and then writes the event, and the single output port exposes the ensemble that work last
 * received.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{	
	/**
	 * Set by work and read by output and outputValid; it stays null until work runs, so port 0
	 * reports invalid before that.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] floatValues = null;
	/**
	 * Built once by editorWidget; while it is null, getParametersFromWidget and applyWidgetValues
	 * return without touching the parameters.
	 */
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	
		// Editor widget components 
	protected JTextField lowerField; 
	protected JTextField upperField; 
	protected JTextField nameField; 
	/**
	 * Compared by identity in actionPerformed to tell a button click apart from Enter pressed in a
	 * bound field.
	 */
	protected JButton actionButton;
	
	protected String title;
	
	public PickerWorker2() 
	{
		super();		
		title = strings[13];  
		try
		{	
			baseName = strings[22];
			description = strings[3];	
			iconPath = strings[23];
			
			hasEditor = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}

	@Override
	public String uniqueID() 
	{
		return strings[10];
	}

	public void handleParameterWidgetChanged(Object param) 
	{
		try 
		{
			applyWidgetValues(true);
		} catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}	
	}

	@Override
	public void getParametersFromWidget() 
	{
		try 
		{
			if (layout == null) return;
			applyWidgetValues(false);
		} catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}	
	}

	@Override
	public boolean hasEditorWidget() 
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception 
	{
		try 
		{
			// The form is built only on the first call, and later calls return the same instance,
			// so field references stay valid for applyWidgetValues.
			if (layout == null) 
			{
    			RefractionSession2 session = RefractionSession2.getInstance();
    			session.initialize();
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				GridLayoutWidget valuesRow = layout.createGridLayoutWidget(3, 0);		
				lowerField = new JTextField("");
				upperField = new JTextField(strings[12]);
				nameField = new JTextField(strings[11]);
				
				// The counter gives the three label/field pairs grid rows 0, 1 and 2 in the order
				// they are added.
				int i = 0;				
				valuesRow.addSimple(i++, new JLabel(strings[4]), lowerField);
				valuesRow.addSimple(i++, new JLabel(strings[17]), upperField);
				valuesRow.addSimple(i++, new JLabel(strings[9]), nameField);
				
				lowerField.setText(parameters.string_get(strings[20], ""));  // Start empty here
				upperField.setText(parameters.string_get(strings[6], strings[5]));
				nameField.setText(parameters.string_get(strings[9], strings[11]));
				
				// Only the two bound fields get this listener, so name edits reach the parameters
				// only when another event calls applyWidgetValues or getParametersFromWidget runs.
				lowerField.addActionListener(this);
				upperField.addActionListener(this);

				layout.createGapLabel(20);	
				actionButton = layout.createButton(strings[14], this, 0);
				layout.addStretch(10);					

				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true); 
				
			}

			return layout;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() 
	{
	}

	/**
	 * doNotify is true for user events and false when the host pulls values through
	 * getParametersFromWidget, so a pull never broadcasts.
	 */
	protected void applyWidgetValues(boolean doNotify)
	{
		try
		{
			if (layout == null) return;
			
			parameters.double_put(strings[21], Tools_Widget.extractDouble(lowerField, 0.0, 0.0, 5000.0));
			parameters.double_put(strings[7], Tools_Widget.extractDouble(upperField, 0.0, 0.0, 5000.0));
			parameters.string_put(strings[9], nameField.getText());
			
			if (doNotify == true) broadcast(this, strings[16]);				
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}	
	}

    @Override
    public String getColumnName() 
    {
    	try
    	{
    		return parameters.string_get(strings[0], strings[18]);
    	}
    	catch (Exception e) 
    	{
    		ExceptionMonitor.add(e);
    	}
    	// Reached only after the lookup above throws; this is the same fallback work uses for the
    	// name.
    	return strings[11];
	}	
	
	protected void work(Ensemble output) throws Exception
	{
		try
		{
    		RefractionSession2 session = RefractionSession2.getInstance();
    		session.initialize();
			
			// Stored before validation, so outputValid returns true even when the name check below
			// rejects the run.
			outputEnsemble = output;
			
			// Missing keys fall back to 0.0 and 50.0; both are narrowed to float when passed to
			// the writer.
			double lower = parameters.double_get(strings[21], 0.0);
			double upper = parameters.double_get(strings[7], 50.0);
			String name = parameters.string_get(strings[9], strings[11]);
			
			// A one-character name such as "A" fails here, and the method returns before anything
			// is written.
			if (name.length() < 2)				{workSucceeded = false; errorMessage = strings[2]; return;}
			if (Tools_Strings.isAlphaNumeric(name, true, false) == false)	{workSucceeded = false; errorMessage = strings[15]; return;}
			
			EnsembleEventWriter.write(output, name, (float) lower, (float) upper);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			// Any failure from the session or the writer is recorded, and its message becomes the
			// worker's error text.
			workSucceeded = false; 
			errorMessage = e.getMessage();
		}
	}

	// ----------------------------------------------------------------------------------
	//
	// Public Methods
	// 
	// ----------------------------------------------------------------------------------
	
	public int outputCount() 
	{
		return 1;
	}

	public boolean outputValid(int port) throws Exception 
	{
		// Only port 0 exists, and it is valid once work has stored an ensemble.
		if (port != 0) return false;
		return (outputEnsemble != null);
	}

	public String outputName(int port) throws Exception 
	{
		// Any port other than 0 gets the second name rather than an error.
		if (port == 0) return strings[1];
		return strings[8];
	}

	@Override
	public Ensemble output(int port) throws Exception 
	{
		if (port == 0) return outputEnsemble;
		return null;
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			applyWidgetValues(true);
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// A button click sends its own message and returns early, so it does not copy the
			// field values into the parameters.
			if (actionButton == e.getSource())
			{
				broadcast(this, strings[19]);				
				return;
			}
			
			applyWidgetValues(true);
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

    private static final String[] strings; 
    
    // Decodes the string table: length-prefixed chunks, each XOR-ed with a rotating key
    static 
    { 
    	String[] decoded = new String[24];
    	int count = 0;
    	String data = "";
    	int dataLength = "".length();
    	int chunkLength = 4;
    	int pos = -1;
    	int key = 98;
    	boolean lastBlock = false;
    	
    	while (!data.isEmpty())
    	{
    		pos++;
    		char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
    		for (int j = 0; j < chars.length; j++)
    		{
    			int mask;
    			switch (j % 7)
    			{
    				case 0: mask = 12; break;
    				case 1: mask = 113; break;
    				case 2: mask = 60; break;
    				case 3: mask = 116; break;
    				case 4: mask = 27; break;
    				case 5: mask = 46; break;
    				default: mask = 50; break;
    			}
    			// Each character is XOR-ed with the block key combined with a mask that repeats
    			// every seven characters of the chunk.
    			chars[j] = (char) (chars[j] ^ (key ^ mask));
    		}
    		decoded[count++] = new String(chars).intern();
    		
    		// The character right after a chunk holds the next chunk's length; the pos++ at the
    		// top of the loop skips past it.
    		if ((pos += chunkLength) < dataLength)
    		{
    			chunkLength = data.charAt(pos);
    			continue;
    		}
    		// The flag ends the loop after the second block instead of restarting it.
    		if (lastBlock) break;
    		
    		// Switch to the second block of encoded strings
    		data = "";
    		dataLength = "".length();
    		chunkLength = 14;
    		pos = -1;
    		key = 103;
    		lastBlock = true;
    	}
    	strings = decoded;
    }
}
