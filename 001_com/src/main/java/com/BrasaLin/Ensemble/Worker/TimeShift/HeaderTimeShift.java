package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

//===========================================================================================
public class HeaderTimeShift extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
//===========================================================================================
{
	//-------------------------------------------------------------------------------------------
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layoutWidget;
	//-------------------------------------------------------------------------------------------

	//===============================================================================================
	// : . c o n s t r u c t o r
	//===============================================================================================	
	public HeaderTimeShift()
	{
		try
		{
			displayName = lookupStrings[10];
			baseName = lookupStrings[11];
			description = lookupStrings[9];
			hasEditor = true;
		}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	// : . u n i q u e I D
	//===============================================================================================	
	@Override
	public String uniqueID()
	{
		return lookupStrings[8];
	}
	//===============================================================================================
	@Override
	public void handleParameterWidgetChanged(Object parameterWidget)
	//===============================================================================================
	{
		try {getParametersFromWidget(); broadcast(this, lookupStrings[6]);}
		catch (Exception err) {ExceptionMonitor.add(err);} 
	}	
	//===============================================================================================
	@Override
	public void handleMessenger(Messenger.Message message, Object caller, Object messageObject) 
	//===============================================================================================
	{
	}
	//===============================================================================================
	@Override
	public void handleGenericObjectListener(Object caller, Object obj)
	//===============================================================================================
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, lookupStrings[3]);
		}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	@Override
	public void actionPerformed(ActionEvent e)
	//===============================================================================================
	{
		try {broadcast(this, lookupStrings[3]);}
		catch (Exception err) {ExceptionMonitor.add(err);}
	}
	//===============================================================================================
	// : . g e t P a r a m e t e r s F r o m W i d g e t
	//===============================================================================================
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layoutWidget == null)
			{
				return;
			} else
			{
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
		try
		{
			if (layoutWidget == null)
			{
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				layoutWidget.addStretch(10);
			}
			return layoutWidget;
		}
		catch (Exception err) 
		{
			ExceptionMonitor.add(err);
			throw err;
		}
	}
	//===============================================================================================
	public void reloadEditorWidgetFromParams()
	//===============================================================================================
	{
	}
	//===============================================================================================
	public boolean requiresTraceTableColumns()
	//===============================================================================================
	{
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
		if (!ensemble.dictionary().containsEntry(lookupStrings[2], lookupStrings[1])) return;
		if (!ensemble.dictionary().containsEntry(lookupStrings[5], lookupStrings[0])) return;
		int primaryHeaderIndex = ensemble.dictionary().getEntryIndex(lookupStrings[12], lookupStrings[0]);
		int referenceHeaderIndex = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[0]);
		for (int tr = 0; tr < ensemble.traceCount(); tr++)
		{
			EnsembleTrace trace = ensemble.trace(tr);
			float primaryValue = trace.header().getFloat(primaryHeaderIndex);
			float referenceValue = trace.header().getFloat(referenceHeaderIndex);
			float shiftValue = 0;
			if (array != null) 
				return;
			if (Math.abs(referenceValue) < 2000)      // skip out-of-range header values
				shiftValue -= referenceValue;
			if (Math.abs(primaryValue) < 2000)
				shiftValue -= primaryValue;
			if (trace.hasData())
			{
				FloatArrayWrapper data = trace.data();
				data.addShiftToFirstSampleCoord(shiftValue);
			}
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
			if (index == 0) return lookupStrings[4];
		}
		catch (Exception err) {throw err;}		
		return lookupStrings[7];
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
	//===============================================================================================
   private static String[] lookupStrings = new String[14];
   // decodes the lookup string table
   static 
   {
      String[] decoded = new String[14];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u000e';
      int position = -1;
      outer: while (!encoded.isEmpty())
      {
         int key = 18;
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
                     mask = 119;
                     break;
                  case 1: 
                     mask = 71;
                     break;
                  case 2: 
                     mask = 18;
                     break;
                  case 3: 
                     mask = 18;
                     break;
                  case 4: 
                     mask = 89;
                     break;
                  case 5: 
                     mask = 64;
                     break;
                  default: 
                     mask = 22;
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
                  chunkLength = '\u0004';
                  position = -1;
                  break;
            }
            key = 26;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
   }
}
//===========================================================================================
