package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnsemblePickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
	{
	@Override
	public String uniqueID()
		{
		return STRINGS[7];
		}
		
	protected Ensemble ensemble = null;
	protected float[] pickValues = null;
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox firstOptionBox, secondOptionBox, thirdOptionBox, fourthOptionBox, fifthOptionBox;
	public static String[] STRINGS = new String[27];

	// decodes the string table
	static
		{
		String[] table = new String[27];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = 'K';
		int offset = -1;
		outer: while (!encoded.isEmpty())
			{
			int key = 15;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int mode = -1;
			while (true)
				{
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int keyCopy = key;
				int position = 0;
				while (true)
					{
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keySnapshot = keyCopy;
					charCount = remaining;
					if (remaining <= position)
						{
						String decoded = new String(buffer).intern();
						int countSnapshot = charCount;
						switch (currentMode)
							{
							case 0:
								table[count++] = decoded;
								if ((offset += chunkLength) < encodedLength)
									{
									chunkLength = encoded.charAt(offset);
									break;
									}
								STRINGS = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((offset += chunkLength) < encodedLength)
									{
									chunkLength = encoded.charAt(offset);
									continue outer;
									}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0005';
								offset = -1;
								break;
							}
						key = 14;
						offset++;
						chunk = encoded.substring(offset, offset + chunkLength);
						mode = 0;
						break;
						}
					char[] work = buffer;
					int xorKey = keyCopy;
					int charIndex = position;
					char original = work[charIndex];
					int mask;
					switch (position % 7)
						{
						case 0:
							mask = 98;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 75;
							break;
						case 3:
							mask = 5;
							break;
						case 4:
							mask = 96;
							break;
						case 5:
							mask = 31;
							break;
						default:
							mask = 48;
							break;
						}
					work[charIndex] = (char) (original ^ (xorKey ^ mask));
					position++;
					}
				}
			}
		}
	
	//======================================================================
	// Construction
	//======================================================================		
	public EnsemblePickerWorker() 
		{
		try
		    {
		    String[] strings = STRINGS;
		    displayName = strings[16];
		    description = strings[3];
		    baseName = strings[9];
		    enabled = true;
			enabled = true;
            }
		catch(Exception e)
		    {
            ExceptionMonitor.add(e);
		    }
		}
		
	//======================================================================
	// Worker Parameters
	//======================================================================			
	@Override
	public void actionPerformed(ActionEvent ev) 
		{
		try
			{
			getParametersFromWidget();
			broadcast(this, STRINGS[13]);
			}
		catch(Exception e)
			{
            ExceptionMonitor.add(e);
			}
		}

	public void handleParameterWidgetChanged(Object sender)
		{
		
		}
		
	public void reloadEditorWidgetFromParams() {}
    @Override public void getParametersFromWidget() 
	    {
	    try
	        {
	        if(editorLayout == null)
                {
                return;
                }

			ParameterTree tree = parameters;
			String[] strings = STRINGS;
			tree.bool_put(strings[10], firstOptionBox.isSelected());
			parameters.bool_put(strings[5], thirdOptionBox.isSelected());
			parameters.bool_put(strings[23], secondOptionBox.isSelected());
			parameters.bool_put(strings[1], fourthOptionBox.isSelected());
			parameters.bool_put(strings[6], fifthOptionBox.isSelected());
	        }
	    catch (Exception e)
	        {
            ExceptionMonitor.add(e);
	        }
	    }
    @Override public boolean hasEditorWidget()
	    {
	    return true;
	    }

    @Override public JComponent editorWidget() throws Exception
	    {
	    try
	        {
	        if(editorLayout == null)
                {
			    editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			    String[] strings = STRINGS;
		        String title = strings[0];
                JLabel layoutTitle = new JLabel(title);
                editorLayout.addComponent(layoutTitle, 0);
				editorLayout.createGapLabel(15);
                
                //Options
                String info = strings[18];
                JLabel infoLabel = new JLabel(info);   
                editorLayout.addComponent(infoLabel, 0);

				editorLayout.createGapLabel(15);

				boolean useCondition2 = parameters.bool_get(strings[23], true);
				boolean useCondition3 = parameters.bool_get(strings[5], true);
				boolean useCondition1 = parameters.bool_get(strings[10], true);
				boolean useCondition4 = parameters.bool_get(strings[1], true);
				boolean useCondition5 = parameters.bool_get(strings[6], true);
				
				//Create, name, and set check boxes
				firstOptionBox = new JCheckBox(strings[19]); 
				secondOptionBox = new JCheckBox(strings[20]);
				thirdOptionBox = new JCheckBox(strings[24]);
				fourthOptionBox = new JCheckBox(strings[17]);
				fifthOptionBox = new JCheckBox(strings[12]);

				firstOptionBox.setSelected(useCondition1);
				secondOptionBox.setSelected(useCondition2);
				fourthOptionBox.setSelected(useCondition4);
				thirdOptionBox.setSelected(useCondition3);
				fifthOptionBox.setSelected(useCondition5);

				editorLayout.addComponent(firstOptionBox, 0);
				editorLayout.addComponent(secondOptionBox, 0);
				editorLayout.addComponent(thirdOptionBox, 0);
				editorLayout.addComponent(fourthOptionBox, 0);
				editorLayout.addComponent(fifthOptionBox, 0);
				
				//add listeners
				firstOptionBox.addActionListener(this);
				secondOptionBox.addActionListener(this);
				fourthOptionBox.addActionListener(this);
				thirdOptionBox.addActionListener(this);
				fifthOptionBox.addActionListener(this);

				//stretch
				editorLayout.addStretch(10);
	            }
	        return editorLayout;
	        }
	    catch (Exception e)
	        {
            ExceptionMonitor.add(e);
            throw e;
	        }
	    }
	    
	//======================================================================
	// Synchronization
	//======================================================================		
	@Override
	protected void work(Ensemble ens) throws Exception
		{
		try
			{			
			//save input
			ensemble = ens;

			//skip if model not valid yet
			if(!RefractionSession2.current().isModelValid())
				{
				return;
				}

			//get model			
			DelayTimeModel2 model = RefractionSession2.getDelayTimeModel();			
			if(model.data().count()<1)
				{
				workSucceeded = false;
				errorMessage = STRINGS[4];
				return;
				}
			
			//extract parameters
			ParameterTree tree = parameters;
			String[] strings = STRINGS;
			boolean sourceDelay = tree.bool_get(strings[8], true);
			boolean receiverDelay = parameters.bool_get(strings[26], true);
			boolean spdDelay = parameters.bool_get(strings[21], true);
			boolean gapDelay = parameters.bool_get(strings[11], true);
			boolean residualFilter = parameters.bool_get(strings[2], true);
			
			//do picking, if possible
			model.pick(ens, sourceDelay, receiverDelay, spdDelay, gapDelay, residualFilter);
	
			//send notice of additional pick type
			ens.pickPlotData().addRequiredPick(strings[22]);
			
			//add secondary pick type color information
			ens.pickPlotData().add(strings[15], Color.blue, 9, Java2D_PointSymbol.X);
			}
		catch(Exception e)
			{
            ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage(); 			
			}
		}
		
	@Override public int outputCount()
		{
		return 1;
		}
		
	@Override public boolean outputValid(int i) throws Exception
		{
		try
			{
			if(i==0) return ensemble != null ;
			else return false;
			}
		catch (Exception e)
			{
		    throw passThrough(e);
			}
		}

	@Override public String outputName(int i)  throws Exception
		{
		try
			{
			if(i==0) return STRINGS[14];
			}
		catch (Exception e)
			{
		    throw passThrough(e);
			}
		return STRINGS[25];
		}
	
	@Override 
	public Ensemble output(int i)  throws Exception
		{
		try
			{
			if(i == 0) return ensemble;
			else return null;
			}
		catch (Exception e)
			{
		    throw passThrough(e);
			}
		}

	private static Exception passThrough(Exception e) {
		return e;
	}
	}
