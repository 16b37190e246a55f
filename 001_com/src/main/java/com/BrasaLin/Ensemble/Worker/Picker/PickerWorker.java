/*
 * Builds a tabbed Swing editor for a pick-generating ensemble worker, stores its widget values
 * into the shared parameters table, and runs pick generation on an input ensemble. Widgets are
 * created lazily by editorWidget. Until then, the methods that read widgets return early because
 * tabs is null. Widget events go through storeParameters, which copies values into parameters and
 * can broadcast a change, while the run button broadcasts a separate request. work reads
 * parameters, creates picks through PickTools, can limit them, registers them for plotting, and
 * keeps the ensemble that output later returns. Labels and parameter keys come from the strings
 * table filled by the static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Ensemble.PickTools;
import com.BrasaLin.Refraction.License;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Implements all three listener interfaces so that the worker can register itself directly on its
 * own slider, buttons, text fields and check boxes.
 */
public class PickerWorker extends EnsembleWorker_Base 
implements IParameterWidgetListener, ActionListener, ItemListener
{
	//
	//	INPUT
	//
	protected Ensemble ensemble = null;
	protected float[] pickValues = null;
	
	//
	//	WIDGETS
	//
	protected JTabbedPane	tabs;
	protected SliderWidget slider;
	protected JTextField 	nameField;
	/**
	 * Compared by identity in actionPerformed to tell a run request apart from an ordinary edit.
	 */
	protected JButton		runButton;
	/**
	 * This field and the repeat, spacing and secondary widgets are only created when the license
	 * is valid, so storeParameters checks each of them for null before use.
	 */
	protected JCheckBox		flagBox;
	protected JCheckBox     repeatBox;
	protected JTextField    spacingField;
	protected JCheckBox		secondaryBox;
	protected JTextField    secondaryField;
	/**
	 * The range widgets are built whenever tabs is built, regardless of license, so
	 * storeParameters reads them without null checks.
	 */
	protected JCheckBox     rangeBox;
	protected JTextField    minField;
	protected JTextField    maxField;
	
	//
	//	PARAMETERS
	//
	public boolean rangeEnabled = false;
	/**
	 * Refreshed from parameters at the end of each successful storeParameters call, with defaults
	 * 0.0 and 1,000,000.0.
	 */
	public double minValue = 0.0;
	public double maxValue = 0.0;

	/**
	 * Reads the table at instance creation; class initialization has already run the static block
	 * that assigns strings.
	 */
	protected String title = strings[50];
	
	/**
	 * Fills the descriptive fields from the strings table; any failure is reported to
	 * ExceptionMonitor instead of being thrown, so construction still completes.
	 */
	public PickerWorker()
	{
		try
		{
			enabled  = true;
			displayName = strings[41];
			baseName  = strings[24];
			description  = strings[15];
			enabled  = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * The unique identification string for us.
	 * 
	 * @return Unique name
	 */
	@Override
	public String uniqueID()
	{
		return strings[18];
	}

	/**
	 * Called when a parameter has been changed
	 */
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			// Stores every widget value and broadcasts the change, not just the widget that fired.
			storeParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Copies the widget values into the parameters without broadcasting.
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget has run, every widget field is null and there is nothing to
			// copy.
			if (tabs==null)
				return;
			storeParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	

	/**
	 * This worker always provides an editor widget.
	 * 
	 * @return true
	 */
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		// Read outside the try, so a failure here propagates without being reported to
		// ExceptionMonitor; a null result selects the fallback run-button label below.
		License[] licenses = LicenseRegistry.installed();
		
		try
		{
			// The editor is built only once; later calls return the same tabs instance with its
			// current widget state.
			if (tabs==null)
			{
	        	License license = License.current();
	        	boolean licenseValid = license.isValid();
	        		        	
	        	//
	        	//	MAIN WINDOW / TABS
	        	//
		        tabs = new JTabbedPane();

	        	LinearLayoutWidget vp = LinearLayoutWidget.vert(3,null);

	        	tabs.addTab(strings[54], vp);
	        	JLabel label = new JLabel(strings[31]);
	        	label.setBorder(BorderFactory.createRaisedBevelBorder());
	        	vp.addComponent(label, 0);
		        {

		    		// Starts the slider at the stored value, defaulting to 20, with the slider's
		    		// bounds set to 0.1 and 100.0 and locked.
		    		double sliderValue = parameters.double_get(strings[34],20);
		    		slider = new SliderWidget(this,null,strings[45],0,sliderValue, 0.1, 100.0);
		    		slider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
					vp.addComponent(slider, 0);
		        }
		
		        LinearLayoutWidget vd, vd2;
		        
				//
				//	NAME IS NOT USED
				//
	          	 vd = vp.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[0], 0);
		          {
		        	  nameField = new JTextField(strings[19]);
					  nameField.addActionListener(this);
					  nameField.setEnabled(false);
		              vd2 = vd.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		              vd2.addComponent(new JLabel(strings[32]), 0);
			          vd2.addComponent(nameField, 10);
		          }

		        //
		        //	GENERATE PICKS BUTTON
		        //
		        String label2 = "";
		        // Label choice: a valid license with a non-null registry gives strings[1]; a valid
		        // license with a null registry, or any invalid license, gives strings[16].
		        if (licenseValid)
		        {
		        	label2 = strings[1];
		        	if (licenses==null) label2 = strings[16];
		        }
		        else label2 = strings[16];
		        
		        // Registers this worker as the listener, so clicks reach actionPerformed.
		        runButton = vp.createButton(label2, this, 0);
		        
		        
		        //
		        //	******LICENSED SETTINGS START HERE
		        //

				if (licenseValid)
				{
					//
					//	MARK OVERLAY TAB
					//

					vp = LinearLayoutWidget.vert(3,null);
					// This whole tab exists only under a valid license; without it, the worker
					// gets only the main and range tabs.
					tabs.addTab(strings[35], vp);
					
					repeatBox = new JCheckBox(strings[38]);
					boolean repeat = parameters.bool_get(strings[37], false);
					repeatBox.setSelected(repeat);
					repeatBox.addActionListener(this);
					
					double x = parameters.double_get(strings[6],200.0);
					spacingField = new JTextField(strings[7]);
						spacingField.addActionListener(this);
					{
			          	 vd = vp.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[42], 0);
			        	vd.addComponent(new JLabel(strings[49]), 0);
				        vd.addComponent(spacingField, 10);
						vd.addComponent(repeatBox, 0);
					}

					//
					//	SECONDARY PICK
					//
					secondaryBox = new JCheckBox(strings[25]);
					secondaryBox.addActionListener(this);
					boolean use = parameters.bool_get(strings[12],false);
					secondaryBox.setSelected(use);
					String t = "";
					secondaryField = new JTextField();
					secondaryField.addActionListener(this);
					secondaryField.setText(strings[21]);
					// The field keeps its fixed text unless the parameter exists, in which case
					// the stored number is shown through Double.toString, for example 150.0.
					if (parameters.double_exists(strings[5]))
					{
						x = parameters.double_get(strings[5],100.0);
				         t = Double.toString(x);
				         secondaryField.setText(t);
					}
					{
				    	LinearLayoutWidget hl = vp.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[3], 0);
				    	hl.addComponent(secondaryBox, 0);
				    	hl.addComponent(secondaryField, 10);
				    	// Makes the value field usable only while its check box is selected;
				    	// storeParameters re-applies the same rule on every change.
				    	secondaryField.setEditable(secondaryBox.isSelected());
				    	secondaryField.setEnabled(secondaryBox.isSelected());
					}
					
					//
					//	MARK FLAG
					//
					{
						LinearLayoutWidget hl = vp.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[48], 0);
						flagBox = new JCheckBox(strings[27]);
						boolean b = parameters.bool_get(strings[4], false);
						flagBox.setSelected(b);
						flagBox.addActionListener(this);
						hl.addComponent(flagBox,0);
						hl.addComponent(new JLabel(strings[30]), 0);
					}
				}
				
		        //****BEGIN RANGE
				vp = LinearLayoutWidget.vert(3,null);
				tabs.addTab(strings[28], vp);
				{
						{
							// The check box goes in row 0, and the minimum and maximum fields take
							// rows 1 and 2 through the post-incremented r.
							GridLayoutWidget gr = vp.createGridLayoutWidget(0, strings[40], 0);
							int r=0;
							rangeBox = new JCheckBox(strings[13]);
							rangeBox.setSelected(parameters.bool_get(strings[9], false));
							gr.addComponent(rangeBox, r, 1, 1.0, 10.0);
							r++;

							minField = new JTextField(parameters.string_get(strings[53],""));
							maxField = new JTextField(parameters.string_get(strings[39],strings[26]));
							gr.addSimple(r++, new JLabel(strings[47]), minField);
							gr.addSimple(r++, new JLabel(strings[11]), maxField);
						}
						vp.addStretch(10);
					}
				
					// Applied after every child has been added, so the smaller font reaches the
					// whole widget tree under tabs.
					Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
	 		}	
			return tabs;
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
		
	}
	
	
	public void reloadEditorWidgetFromParams()
	{
	}

	/**
	 * Marks the parameters as edited.
	 */
	public void markChanged()
	{
		try
		{
			// Only sets the flag to true; no method shown here clears it.
			parameters.bool_put(strings[17],true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Copy the state from the widgets into the parameters, optionally
	 * broadcasting the change.
	 */
	protected void storeParameters(boolean sendParameterChangedBroadcast)
	{
		try
		{
			// Guards every widget access below, since widgets exist only after editorWidget has
			// built tabs.
			if (tabs==null)	return;
	
				try
				{
			    	// The slider needs no null check because it is always created together with
			    	// tabs.
			    	parameters.double_put(strings[22], slider.getDoubleValue());
		    		if (flagBox!=null)
		    		{
		    			parameters.bool_put(strings[14], flagBox.isSelected());    			
		    		}
				}
				catch (Exception e) { throw e; }
		
				try
				{
			    	if (repeatBox!=null) parameters.bool_put(strings[20], repeatBox.isSelected());
				}
				catch (Exception e) { throw e; }
	
	
				try
				{
					if (spacingField!=null)
					{
				     	// Passes a default of 200.0 and bounds of 1.0 and 1000.0 to
				     	// Tools_Widget.extractDouble for the spacing text.
				     	double max = Tools_Widget.extractDouble(spacingField, 200.0, 1.0,1000.0);
				     	parameters.double_put(strings[46],max);
					}
			     }
				catch (Exception e) { throw e; }
	    
		    	try
		    	{
			    	if (secondaryBox!=null)
			    	{
			    		parameters.bool_put(strings[36], secondaryBox.isSelected());
			    		// secondaryField exists whenever secondaryBox does, because both are
			    		// created in the same licensed branch.
			    		double max = Tools_Widget.extractDouble(secondaryField, 100.0, 0.0, 200000.0);
			    		parameters.double_put(strings[29], max);
		
			    		secondaryField.setEditable(secondaryBox.isSelected());
			    		secondaryField.setEnabled(secondaryBox.isSelected());
			    	}
		    	}
		    	catch (Exception e) { throw e; }
			
			try
			{
		    	parameters.bool_put(strings[43], rangeBox.isSelected());
		    	
		    	// The minimum and maximum texts are each read with a default of 0.0 and bounds of
		    	// 0.0 and 1,000,000.0.
		    	double t = Tools_Widget.extractDouble(minField,0.0,0.0,1000000.0);
		    	
		    	parameters.double_put(strings[23], t);
		    	t = Tools_Widget.extractDouble(maxField,0.0,0.0,1000000.0);
		    	parameters.double_put(strings[44], t);
			
		    	// The public fields are re-read from parameters after the writes above, so they
		    	// hold the stored parameter values rather than the raw widget text.
		    	rangeEnabled = parameters.bool_get(strings[9], false);
		    	minValue = parameters.double_get(strings[53], 0.0);
		    	maxValue = parameters.double_get(strings[39], 1000000.0);
	
		    	// The broadcast comes last, so listeners see the whole set of values already
		    	// stored; an exception earlier in the method skips it.
		    	if (sendParameterChangedBroadcast)
		    		broadcast(this, strings[51]);
			}
			catch (Exception e) { throw e; }
		}
		catch(Exception e) { ExceptionMonitor.add(e); } 
	}


	
	/**
	 * The name we want to supply our output.
	 * 
	 * @return	the column name
	 */
	@Override
	public String getColumnName()
	{
		try
		{
			// Always the same table entry; the empty-string fallback is reached only if that
			// lookup throws.
			return strings[19];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
	

	/**
	 * ITEM LISTENER -- CHECK BOX CHANGED STATE.
	 * 
	 * Notify the system that something has changed.
	 * 
	 * @param arg0
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0)
	{
		try
		{
			// Any item event triggers a full store and broadcast; the source is not examined.
			storeParameters(true);
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * ACTION LISTENER
	 * 
	 * The run button requests pick generation; any other source
	 * notifies the system that something has changed.
	 * 
	 * @param event
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// A run click only broadcasts the request and does not store the widgets; enter in a
			// text field or a check-box click stores everything and broadcasts a change instead.
			if (runButton==event.getSource())
				broadcast(this, strings[2]);
			else
				storeParameters(true);
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Generate the picks on the given ensemble and register them for plotting.
	 * 
	 * @param input
	 */
	protected void work(Ensemble input) throws Exception
	{
		try
		{
	    	// Read before the picking steps; it only decides the extra plot registration further
	    	// down.
	    	License license = License.current();
	    	boolean validLicense = license.isValid();
	    	boolean markTrace = false;
	    	
	    	this.ensemble = input;
			markTrace = parameters.bool_get(strings[4], false);
		    double radius  =      parameters.double_get(strings[34], 20.0);
		    // Clamps the radius to the range 0.1 to 100, so a stored 250 becomes 100 and a stored
		    // 0 becomes 0.1.
		    radius = Math.max(radius, 0.1);
		    radius = Math.min(radius, 100.0);

		    String name = strings[33];
		    	parameters.bool_get(strings[8], false);
		    	boolean autopickWithTrace = parameters.bool_get(strings[37], false);
		    	double spacing = parameters.double_get(strings[6], 200.0);
		    	// Scales the radius by 0.01, so the default of 20 becomes 0.2 and the maximum of
		    	// 100 becomes 1.0 before the float cast.
		    	radius *= 0.01f;
		    
		    try 
		    {
				// Picks are created first, and the repeat step runs only when the repeat parameter
				// is set, using the same name and spacing.
				PickTools.pick(input, name, (float)radius, autopickWithTrace, 0.0f, (float)spacing);
		    	if (autopickWithTrace)
		    		PickTools.repeat(input, name, (float)spacing);
		    } catch (Exception e) { throw e; }


		    {
		    	boolean limit     = parameters.bool_get(strings[12],false);
		    	// When enabled, picks under the same name are limited between 0 and the stored
		    	// maximum, which defaults to 100.
		    	if (limit)
		    	{
		    		double maxPick   =  parameters.double_get(strings[5], 100.0);
		    		EnsembleEventWriter.limitPicks(input, name, 0.0f, (float)maxPick);
		    	}
		    }
		    	
		    	
		    try
		    {
			    // Registers the pick name as required for plotting; with an invalid license it is
			    // also added with a red filled oval of size 9.
			    input.pickPlotData().addRequiredPick(name);
			    if (validLicense==false)
		    	{
		    		input.pickPlotData().add(name, Color.red, 9, Java2D_PointSymbol.FilledOval);
		    	}
		    }
		    catch (Exception e) { throw e; }
		    	
		    
			// Reached only if every step succeeded; the catch below instead records the failure
			// and its message without rethrowing.
			hasResult = true;
			resultName = name;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}
	
	
	/**
	 * Return the number of outputs we provide.
	 */
	public int outputCount()
	{
		// Matches the single index that outputValid, output and outputName treat as valid.
		return 1;
	}

	/**
	 * Determine if the indexed output is valid right now.
	 * The output is valid once an ensemble has been processed.
	 */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			boolean check = false;
			// True only for index 0 once work has stored an ensemble; every other index is false.
			if (index==0) check = ensemble != null;
			return check;
		}
		catch (Exception e) { throw e; }
	}

	/**
	 * Return the indexed output object.
	 */
	@Override
	public Ensemble output(int index) throws Exception
	{
		try 
		{
			Ensemble picked = null;
			// Returns the ensemble last passed to work for index 0, and null for any other index
			// or before any work.
			if (index==0) picked = ensemble;
			return picked;
		}
		catch (Exception e) { throw e; }
	}

	/**
	 * Return the name of the indexed output object.
	 */
	public String outputName(int index) throws Exception
	{
		try 
		{
			// Index 0 gets its own name; every other index falls through to the shared
			// strings[52].
			if (index==0) return strings[10];
		}
		catch (Exception e) { throw e; }
		
		return strings[52];
	}


/**
 * Shared table of 55 entries holding the labels, parameter keys and broadcast messages used above;
 * the static block below replaces it with the filled array.
 */
private static String[] strings = new String[55];
    static {
        String[] result = new String[55];
        int index = 0;

        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk has a fixed length of 16; each later length is taken from the char value
        // that comes just before its chunk.
        char chunkLength = 16;
        int pos = -1;

        outer:
        while (!encoded.isEmpty()) {
            int mode = 23;
            pos += 1;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int caseMode = -1;

            while (true) {
                // Decode the current chunk.
                char[] chars = chunk.toCharArray();
                int bound = chars.length;

                for (int i = 0; i < bound; ++i) {
                    char c = chars[i];
                    // The key value cycles every 7 characters, so for example positions 1 and 8
                    // both use the case 1 value.
                    int moder = (i % 7);
                    char t;

                    switch (moder) {
                        case 0:
                            t = 94;
                            break;
                        case 1:
                            t = 75;
                            break;
                        case 2:
                            t = 4;
                            break;
                        case 3:
                            t = 48;
                            break;
                        case 4:
                            t = 73;
                            break;
                        case 5:
                            t = 1;
                            break;
                        default:
                            t = 33;
                            break;
                    }

                    // Each char is XORed with the current mode combined by XOR with the positional
                    // value; mode starts at 23 and becomes 20 for chunks read in the inner loop.
                    chars[i] = (char) (c ^ (mode ^ t));
                }

                // Interned so equal entries share one String instance.
                String resultStr = new String(chars).intern();
                result[index++] = resultStr;
                pos += chunkLength;

                // With caseMode 0, the next chunk is read from the same text, and once the text
                // runs out the filled array is assigned to strings and decoding stops.
                if (caseMode == 0) {
                    if (pos < encodedLength) {
                        chunkLength = encoded.charAt(pos);
                    } else {
                        strings = result;
                        break outer;
                    }
                } else {
                    if (pos < encodedLength) {
                        chunkLength = encoded.charAt(pos);
                        continue outer;
                    }

                    // Switches to a second encoded text with a first chunk length of 14, and
                    // resets pos so the next increment starts at index 0.
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = 14;
                    pos = -1;
                }

                mode = 20;
                pos += 1;
                chunk = encoded.substring(pos, pos + chunkLength);
                caseMode = 0;
            }
        }
    }

}
