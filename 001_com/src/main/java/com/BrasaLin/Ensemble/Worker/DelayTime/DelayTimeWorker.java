/*
 * Passes an input ensemble through as this worker's only output, after applying the session's
 * delay-time model to it with five boolean options read from the parameters, each defaulting to
 * true. work stores the input in inputEnsemble, and outputValid and output read it back for query
 * 0. editorWidget builds a cached vertical panel of labels and five checkboxes, and toggling any
 * box runs actionPerformed, which writes the box states into the parameters and broadcasts. The
 * enabled flag and stringTable are static, so every instance shares them, and the static block
 * fills both before any constructor runs.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Assigned on every work call, even when the environment is not ready. It stays null before
	 * the first call, so outputValid reports false until then.
	 */
	protected Ensemble inputEnsemble = null;
	protected float[] floatValues = null;
	/**
	 * Created lazily by editorWidget, and getParametersFromWidget uses its null check to know
	 * whether the checkboxes exist yet.
	 */
	protected LinearLayoutWidget editorLayout;

	/**
	 * The five checkbox fields are assigned only when editorWidget first builds the layout and are
	 * null before that.
	 */
	protected JCheckBox firstOptionBox;
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	protected JCheckBox fourthOptionBox;
	protected JCheckBox fifthOptionBox;
	
	public DelayTimeWorker()
	{
		try
		{
            // If looking up a table entry throws, the exception is logged and construction
            // continues with the remaining fields unset.
            displayName = stringTable[23]; //$NON-NLS-1$
            baseName = stringTable[17]; //$NON-NLS-1$
			description = stringTable[4]; //$NON-NLS-1$
			enabled = true;
			enabled = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String  uniqueID()
	{
		return stringTable[13]; //$NON-NLS-1$
	}
	
	/* Returns the number of ensemble outputs this worker provides. */
	public int outputCount()
	{
		return 1;
	}
	
	/* Determines whether the specified ensemble output query is valid. */
	public boolean outputValid(int query) throws Exception
	{
		try
		{
			// Query 0 is the only output, matching outputCount of 1; it becomes valid once work
			// has stored an ensemble.
			if (query != 0) return false;
			return inputEnsemble != null;
		}
		catch(Exception e)
		{
			throw passThrough(e);
		}
	}
	
	/* Returns the names of each ENSEMBLE output this worker is capable of outputting. */
	public String outputName(int query) throws Exception
	{
		try
		{
			switch(query)
			{
				case 0: return stringTable[10]; //$NON-NLS-1$
				// Any query other than 0 gets one shared fallback name instead of an exception.
				default: return stringTable[16]; //$NON-NLS-1$
			}
		}
		catch(Exception e)
		{
			throw passThrough(e);
		}
	}
	
	/* Returns the ENSEMBLE specified by the query string. */
	public Ensemble output(int query) throws Exception
	{
		try
		{
			// Returns the stored input object itself, the same one passed to model.apply in work.
			return query==0 ? inputEnsemble: null;
		}
		catch(Exception e)
		{
			throw passThrough(e);
		}
	}
	
	/* Called when one of the option checkboxes is toggled. */
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// The states are copied into the parameters before broadcasting, so anything notified
			// by broadcast reads the updated values.
			getParametersFromWidget();
			broadcast(this, stringTable[7]); //$NON-NLS-1$
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Checkbox changes arrive through actionPerformed instead, so this callback does nothing.
	 */
	public void handleParameterWidgetChanged(Object o) {}
	
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has run there are no checkboxes to read, and the parameters are
			// left as they are.
			if (editorLayout == null) return;
            parameters.bool_put(stringTable[19], firstOptionBox.isSelected()); //$NON-NLS-1$
            parameters.bool_put(stringTable[2], thirdOptionBox.isSelected()); //$NON-NLS-1$
            parameters.bool_put(stringTable[11], secondOptionBox.isSelected()); //$NON-NLS-1$
            parameters.bool_put(stringTable[15], fourthOptionBox.isSelected()); //$NON-NLS-1$
            parameters.bool_put(stringTable[0], fifthOptionBox.isSelected()); //$NON-NLS-1$
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/* This method returns true for this worker because it has a specialized editor widget. */
	public boolean hasEditorWidget()
	{
		return true;
	}

	/* This method creates the editor widget used to edit this worker's parameters. */
	public JComponent editorWidget() throws Exception
	{
		// Read before building so the flag can be flipped after the panel exists when no active
		// session context is present.
		boolean wasEnabled = isEnabled();
		try
		{
			// The layout is built once and cached; later calls return the same panel without
			// re-reading the parameters.
			if (editorLayout == null)
			{
				 editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,
                                                       0, null);
				
				String str = stringTable[8];
				JLabel label = new JLabel(str);
				 
				editorLayout.addComponent(
                                          label, 0);
				
				editorLayout.createGapLabel(15);
				
				str = stringTable[22]; //$NON-NLS-1$
				
				label = new JLabel(str);
				editorLayout.addComponent(label,
                                          0);
				
				editorLayout.createGapLabel(15);
				
				// Each option falls back to true when its key is absent from the parameters.
				boolean bParam2 =  parameters.bool_get(
                                            stringTable[24], 
                                            true);
				boolean bParam5 =  parameters.bool_get(
                                            stringTable[21], 
                                            true);
				boolean bParam1 =  parameters.bool_get(
													stringTable[18], 
													true);
				boolean bParam4 =  parameters.bool_get(
                                            stringTable[6], 
                                            true);
				boolean bParam3 =  parameters.bool_get(
                                            stringTable[1], 
                                            true);
				
				//VERTICAL CHECKBOXES
				
				firstOptionBox = new JCheckBox(
                                               stringTable[5]);  //$NON-NLS-1$
				secondOptionBox = new JCheckBox(
                                               stringTable[14]); //$NON-NLS-1$.
				thirdOptionBox = new JCheckBox(
                                               stringTable[3]);
				fourthOptionBox = new JCheckBox(
                                                stringTable[9]);
				fifthOptionBox = new JCheckBox(
                                               stringTable[12]);
				
				//Set selected option checkboxes
				firstOptionBox.setSelected(bParam1);
				secondOptionBox.setSelected(bParam2);
				fourthOptionBox.setSelected(bParam4);
				thirdOptionBox.setSelected(bParam5);
				fifthOptionBox.setSelected(bParam3);
				
				editorLayout.addComponent(firstOptionBox,
                                          0);
				editorLayout.addComponent(secondOptionBox,
                                          0);
				editorLayout.addComponent(thirdOptionBox,
                                          0);
				editorLayout.addComponent(fourthOptionBox,
                                          0);
				editorLayout.addComponent(fifthOptionBox,
                                          0);
				
				// Every box reports to actionPerformed, which stores all five states at once
				// rather than just the toggled one.
				firstOptionBox.addActionListener(this);
				secondOptionBox.addActionListener(this);
				fourthOptionBox.addActionListener(this);
				thirdOptionBox.addActionListener(this);
				fifthOptionBox.addActionListener(this);
				
				editorLayout.addStretch(10);
			}
		}
		catch(Exception e)
		{
            // Logged and then rethrown, so the caller sees the failure; editorLayout was assigned
            // first and may remain non-null and partly filled.
            ExceptionMonitor.add(e);
			
			throw e;
		}
		
		if(RefractionSession2.getActiveContext()==null)
		{
			setEnabled(!wasEnabled);
		}
		
		return editorLayout;
	}

	protected void work(Ensemble input)
		throws Exception
	{
		// Captured on entry, so the check after the main step depends on the flag as it was before
		// this call.
		boolean wasEnabled = isEnabled();
		
		try
		{
			// Stored before the readiness checks, so output 0 becomes valid even when the model is
			// never applied.
			inputEnsemble = input;
			
			/* Make sure the environment is ready. */
			if (!RefractionSession2.getEnvironment().isReady())
			{				
				// Returns without setting workSucceeded or statusMessage, so this exit is not
				// marked as a failure here.
				return;
			}
			
			/* Fail when the delay-time model holds no entries. */
			DelayTimeModel2 model = RefractionSession2.getDelayTimeModel();
			// A model holding 0 entries marks the work failed with a status message and leaves the
			// input unchanged.
			if (model.getData().getCount() < 1)
			{
				workSucceeded = false;
                statusMessage = stringTable[20]; //$NON-NLS-1$
				return;
			}
			
			// The same five keys and defaults that editorWidget reads, passed to apply in the
			// order bParam2, bParam1, bParam4, bParam5, bParam3.
			boolean bParam2 =  parameters.bool_get(
                                        stringTable[24], 
                                        true);
			boolean bParam1 =  parameters.bool_get(
                                        stringTable[18], 
                                        true);
			boolean bParam4 =  parameters.bool_get(
                                        stringTable[6], 
                                        true);
			boolean bParam5 =  parameters.bool_get(
                                        stringTable[21], 
                                        true);
			boolean bParam3 =  parameters.bool_get(
                                        stringTable[1], 
                                        true);
			
			model.apply(input, bParam2, bParam1, bParam4, bParam5, bParam3);
			
		}
		catch(Exception e)
		{
			// Failures from the model or parameters are logged and turned into a failed status
			// carrying the exception's message instead of propagating, and the check below still
			// runs.
			ExceptionMonitor.add(e);
			
			workSucceeded = false;
			statusMessage = e.getMessage();
		}
		
		try
		{			
			// Reached after both the success path and the failure path above.
			if (!wasEnabled)
			{
				RefractionSession2.check(new int[2]);
			}
		}
		catch(Exception e)
		{
			// passThrough returns its argument unchanged, so the original exception is rethrown.
			throw passThrough(e);
		}
	}
	
	public void reloadEditorWidgetFromParams()
	{
	}
	
	/**
	 * One static flag shared by all instances; the static block sets it true before any
	 * constructor runs.
	 */
	public static void setEnabled(boolean bValue){enabled=bValue;}
	public static boolean isEnabled(){return enabled;}
	public static boolean isDisabled(){return !isEnabled();}
	private static boolean enabled;
	
	private static Exception passThrough(Exception e){return e;}
	

	/**
	 * 25 slots, filled once by the static block and indexed 0 to 24 throughout the class.
	 */
	private static final String[] stringTable;

	static
	{
		setEnabled(true);
		String[] table = new String[25];
		// Each call returns the next free index, so the second call appends its strings after
		// those of the first.
		int count = decodeStrings(table, 0, "", 16, 14); //$NON-NLS-1$
		decodeStrings(table, count, "", 2, 103); //$NON-NLS-1$
		stringTable = table;
	}

	/* Decodes XOR-encoded chunks; each chunk is followed by the length of the next one. */
	private static int decodeStrings(String[] table, int index, String data, int length, int key)
	{
		int[] mask = { 1, 127, 38, 51, 68, 50, 33 };
		int pos = 0;
		// With empty data the method stores nothing and returns index as given.
		if (data.isEmpty()) return index;
		while (true)
		{
			// The first chunk's length comes from the parameter; with length 2 and 2 characters of
			// data, one string is stored and the returned index is one higher.
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				// Each character is XORed with key combined with a mask entry chosen by position
				// modulo 7, so the mask pattern repeats every seven characters.
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			table[index++] = new String(chars).intern();
			pos += length;
			// Stops once the position reaches or passes the end; a length character that points
			// past the end makes substring throw, which fails the static initializer.
			if (pos >= data.length()) return index;
			// The numeric code of this character becomes the next chunk's length, and the
			// character itself is skipped.
			length = data.charAt(pos);
			pos++;
		}
	}
}
