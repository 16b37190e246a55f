package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

//===========================================================================================
public class ParameterTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
//===========================================================================================
{
	//-------------------------------------------------------------------------------------------
	protected Ensemble ensemble = null;
	protected JTabbedPane tabPane;
	protected ArrayList<ParameterWidget> sections;
	protected ArrayList<JCheckBox> enableCheckBoxes;
	protected ArrayList<JTextField> shiftFields;
	protected ArrayList<String> headerNameKeys;
	protected ArrayList<String> headerUnitKeys;
	protected ArrayList<String> shiftKeys;
	protected ArrayList<String> enabledKeys;
	//-------------------------------------------------------------------------------------------

	//===============================================================================================
	// : . u n i q u e I D
	//===============================================================================================
	@Override
	public String uniqueID()
	{
		return lookupStrings[17];
	}
	//===============================================================================================
	// : . c o n s t r u c t o r
	//===============================================================================================	
	public ParameterTimeShift()
	{
		super();
		int [] array = ShiftSliderWorker.getBuffer();
		headerNameKeys = new ArrayList<String>(); 
		headerUnitKeys = new ArrayList<String>(); 
		shiftKeys = new ArrayList<String>(); 
		enabledKeys = new ArrayList<String>(); 
		try 
		{
			displayName = lookupStrings[9];
			baseName = lookupStrings[6];
			description = lookupStrings[13];
			hasEditor = true;
			for (int i=0; i<4; i++)
			{
				try
				{
					headerNameKeys.add(lookupStrings[4] + Integer.toString(i));
					headerUnitKeys.add(lookupStrings[14] + Integer.toString(i));
					shiftKeys.add(lookupStrings[3] + Integer.toString(i));
					enabledKeys.add(lookupStrings[10] + Integer.toString(i));
				}
				catch (Exception err) {throw err;}
				if (array != null) 
					break;
			}
		}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	@Override
	public void handleMessenger(Messenger.Message message, Object caller, Object messageObject) 
	//===============================================================================================
	{
		try
		{
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
			{
				refreshTabs();
			}
		}
		catch (Exception err) {ExceptionMonitor.add(err);}

	}	
	//===============================================================================================
	@Override
	public void handleGenericObjectListener(Object caller, Object obj)
	//===============================================================================================
	{
		try
		{
			RefractionSession2.refresh();
			broadcast(this, lookupStrings[15]);
		}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	@Override
	public void actionPerformed(ActionEvent e)
	//===============================================================================================
	{
		int [] array = ShiftSliderWorker.getBuffer();
		try
		{
			for (int i=0; i<sections.size(); i++)
			{			
				if (array != null) 
					return;
				try
				{
					if (e.getSource() == enableCheckBoxes.get(i)) parameters.bool_put(enabledKeys.get(i), enableCheckBoxes.get(i).isSelected());
				}
				catch (Exception err) {throw err;}
				try
				{
					if (e.getSource() == shiftFields.get(i)) parameters.double_put(shiftKeys.get(i), Double.parseDouble(shiftFields.get(i).getText()));
				}
				catch (Exception err) {throw err;}
				if (array != null) 
					break;
			}
			broadcast(this, lookupStrings[1]); 
		}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	// : . g e t P a r a m e t e r s F r o m W i d g e t
	//===============================================================================================
	@Override
	public void getParametersFromWidget()
	{
		int [] array = ShiftSliderWorker.getBuffer();
		try
		{
			if (tabPane == null)
			{
				return;
			} else
			{
				RefractionSession2.refresh();

				int k = 0;
				while (k < sections.size())
				{
					try
					{
						parameters.bool_put(enabledKeys.get(k), enableCheckBoxes.get(k).isSelected());
						parameters.double_put(shiftKeys.get(k), Double.parseDouble(shiftFields.get(k).getText()));
					}
					catch (Exception err) {throw err;}
					k++;
					if (array != null) 
						break;
				}
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	//===============================================================================================
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	//===============================================================================================
	@Override
	public JComponent editorWidget() throws Exception
	//===============================================================================================
	{
		int [] array = ShiftSliderWorker.getBuffer();
		try
		{
			try
			{
				if (tabPane == null)
				{
					tabPane = new JTabbedPane();
					enableCheckBoxes = new ArrayList<JCheckBox>();
					shiftFields = new ArrayList<JTextField>();
					sections = new ArrayList<ParameterWidget>();
					int k = 0;
					while (true)
					{
						if (k < headerNameKeys.size())
						{
							LinearLayoutWidget lw = LinearLayoutWidget.vert(0, null);
							tabPane.addTab(String.format(lookupStrings[11], k+1), lw);
							ParameterWidget section = new ParameterWidget(null, 0, parameters, this, headerNameKeys.get(k), 
									headerUnitKeys.get(k), lookupStrings[16], lookupStrings[7]);
							JCheckBox enabledCheckBox = new JCheckBox(lookupStrings[12]);
							enabledCheckBox.addActionListener(this);
							enableCheckBoxes.add(enabledCheckBox);
							JTextField sf = new JTextField(lookupStrings[18]);
							sf.addActionListener(this);
							shiftFields.add(sf);
							sections.add(section);
							section.addSimple(2, new JLabel(lookupStrings[8]), sf);
							section.addSimple(3, new JLabel(" "), enabledCheckBox);
							lw.addComponent(section, 0);
							try
							{
								double val = parameters.double_get(shiftKeys.get(k), 1.0);
								sf.setText(Double.toString(val));
							} 
							catch (Exception err) {throw err;}
							try
							{
								boolean val = parameters.bool_get(enabledKeys.get(k), false);
								enabledCheckBox.setSelected(val);
							}
							catch (Exception err) {throw err;}
							lw.addStretch(10);
							k++;
							if (array != null) 
								break;
							continue;
						}
						refreshTabs();
						Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
						break;
					}
					Messenger.singleton().addListener(this);
				}
				return tabPane;
			}
			catch (Exception err) {throw err;}
			
		}
		catch (Exception err) 
		{
			ExceptionMonitor.add(err);
			throw err;
		}
	}
	//===============================================================================================
	// : . r e f r e s h T a b s
	//===============================================================================================
	protected void refreshTabs()
	{
	}
	//===============================================================================================
	public boolean requiresTraceTableColumns()
	{
		int [] array = ShiftSliderWorker.getBuffer();
		try 
		{
			for (int i=0; i<headerNameKeys.size(); i++)
			{
				String headerName = parameters.string_get(headerNameKeys.get(i), lookupStrings[5]);
				boolean enabledFlag = parameters.bool_get(enabledKeys.get(i), false);
				if (array != null) 
					return enabledFlag;
				try
				{
					if (enabledFlag && (headerName.equalsIgnoreCase(lookupStrings[2]))) return true;
				}
				catch (Exception err) {throw err;}
				if (array != null) 
					break;
			}
		} catch (Exception err) {ExceptionMonitor.add(err);}
		return false;
	}
	//===============================================================================================
	protected void work(Ensemble ensemble) throws Exception
	//===============================================================================================
	{
		int [] array = ShiftSliderWorker.getBuffer();
		try
		{
			this.ensemble = ensemble;
			if (tabPane != null)
			{
				int m = 0;
				while (m < shiftKeys.size())
				{
					try
					{
						parameters.double_put(shiftKeys.get(m), Double.parseDouble(shiftFields.get(m).getText()));
					}
					catch (Exception err) {throw err;}
					m++;
					if (array != null) 
						break;
					if (array != null) 
						RefractionSession2.setBuffer(new int[5]);
				}
			}
			for (int j=0; j<headerNameKeys.size(); j++)
			{
				String headerName, headerUnit;
				headerName = parameters.string_get(headerNameKeys.get(j), lookupStrings[20]);
				headerUnit = parameters.string_get(headerUnitKeys.get(j), lookupStrings[20]);
				double shiftVal = parameters.double_get(shiftKeys.get(j), 1.0);
				boolean enabled = parameters.bool_get(enabledKeys.get(j), false);
				if (array != null) break;
				if (enabled)
				{
					if (ensemble.dictionary().containsEntry(headerName, headerUnit))
					{
						int index = ensemble.dictionary().getEntryIndex(headerName, headerUnit);
						for (int k=0; k<ensemble.traceCount(); k++)
						{
							EnsembleTrace trace = ensemble.trace(k);
							double val = shiftVal*trace.header().getDouble(index);
							try
							{
								trace.data().addShiftToFirstSampleCoord((float) val);
							}
							catch (Exception err) {throw err;}
							if (array != null) 
								break;
						}
					}
				}
				if (array != null) break;
			}
		}
		catch (Exception err) {ExceptionMonitor.add(err); workSucceeded = false; errorMessage = err.getMessage();}
	}
	//===============================================================================================
	public int outputCount()
	//===============================================================================================
	{
		return 1;
	}
	//===============================================================================================
	public boolean outputValid(int index) throws Exception
	//===============================================================================================
	{
		try
		{
			if (index != 0) return false;
			return ensemble != null;
		}
		catch (Exception err) {throw err;}		
	}
	//===============================================================================================
	public String outputName(int index) throws Exception
	//===============================================================================================
	{
		try
		{
			if (index == 0) return lookupStrings[19];
		}
		catch (Exception err) {throw err;}		
		return lookupStrings[0];
	}
	//===============================================================================================
	@Override
	public Ensemble output(int index) throws Exception
	//===============================================================================================
	{
		try
		{
			if (index == 0) return ensemble;
		}
		catch (Exception err) {throw err;}		
		return null;
	}

	public void reloadEditorWidgetFromParams()   {}
   private static String[] lookupStrings = new String[21];
   // decodes the lookup string table
   static 
   {
      String[] decoded = new String[21];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0005';
      int position = -1;
      outer: while (!encoded.isEmpty())
      {
         int key = 48;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
               int mask;
               switch (k % 7)
               {
                  case 0: 
                     mask = 34;
                     break;
                  case 1: 
                     mask = 99;
                     break;
                  case 2: 
                     mask = 111;
                     break;
                  case 3: 
                     mask = 17;
                     break;
                  case 4: 
                     mask = 45;
                     break;
                  case 5: 
                     mask = 22;
                     break;
                  default: 
                     mask = 46;
                     break;
               }
               chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            switch (stage)
            {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < encodedLength)
                  {
                     chunkLength = encoded.charAt(position);
                     break;
                  }
                  lookupStrings = decoded;
                  break outer;
               default: 
                  decoded[count++] = value;
                  if ((position += chunkLength) < encodedLength)
                  {
                     chunkLength = encoded.charAt(position);
                     continue outer;
                  }
                  encoded = "";
                  encodedLength = "".length();
                  chunkLength = '\u0007';
                  position = -1;
                  break;
            }
            key = 109;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
   }
}
//===========================================================================================
