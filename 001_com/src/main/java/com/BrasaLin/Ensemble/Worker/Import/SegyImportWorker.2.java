package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.StringListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected Ensemble outputEnsemble = null;
	protected float[] floatBuffer = null;

	protected ArrayList<String> fileNames;

	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

	protected long totalTraceCount = 0;

	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	protected int traceIndex = 0;

	protected int fileIndex = 0;

	protected long tracesDone = 0;

	protected long[] traceNumbers = new long[1_000];

	protected Ensemble ensemble = new Ensemble();

	public boolean ready = false;


	// editor widget
	protected LinearLayoutWidget editorPanel;
	protected FileChooserWidget fileWidget;
	protected StringListPanel listWidget;

	// identifying names, decoded from the encoded text at class load
	private static final String[] settingNames;

	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		outer:
		while(true)
		{
			int key = 34;
			if(++position >= encodedLength) { settingNames = decoded; break; }
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int k = 0; k < chars.length; k++)
				{
					int mask;
					switch(k % 7)
					{
					case 0:
						mask = 5;
						break;
					case 1:
						mask = 7;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 71;
						break;
					}
					chars[k] = (char)(chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(pass)
				{
				case 0:
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						break;
					}
					settingNames = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if((position += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					// switch over to the second encoded block
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\u000e';
					position = -1;
					break;
				}
				key = 27;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}

	public SegyImportWorker()
	{
		try
		{
			workerName = settingNames[0];
			workerGroup = settingNames[3];
			workerDescription = settingNames[6];
			acceptsInput = false;
			isSink = false;
			isSource = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// unique ID
	@Override
	public String uniqueID()
	{
		return settingNames[12];
	}


	public void addFileName(String f)
	{
		try
		{
			ArrayList<String> files = parameters.stringList_get(settingNames[5]);
			files.add(f);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setStoredValue(String s)
	{
		try
		{
			parameters.string_put(settingNames[7], s);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// opens the listed files and resets the read position
	@Override
	public boolean prepareSource()
	{
		long total;

		// attempt to initialize
		try
		{
			// use the chosen file for the dictionary when it exists
			if(parameters.string_exists(settingNames[11]))
			{
				String name = parameters.string_get(settingNames[11], "");
				try{if(Tools_FileSystem.exists_file(name)) segyDictionary.setOpenFileName(name);}
				catch(Exception ex) 
				{throw wrapException(ex);}
			}


			// loop through input files
			fileNames = parameters.stringList_get(settingNames[5]);
			for(String fileName : fileNames)
			{
				Segy segy = new Segy();
				try
				{
					// open the file
					segy.setFileName(fileName);

					// check to see if file is okay
					boolean ok = segy.isFileOK();
					if(ok)
					{
						if(segy.traceCount() > 0)
						{
							totalTraceCount += segy.traceCount();
							segyFiles.add(segy);
							segy.setSegyDictionary(segyDictionary);
						}
					}
				}
				catch(Exception ex)
				{throw wrapException(ex);}
			}

			fileIndex = 0;
			traceIndex = 0;

			tracesDone = 0;

			total = totalTraceCount;
			return (total > 0);


		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}

	}

	// Three methods to follow to do the reading
	@Override
	public boolean hasMoreEnsembles()
	{

		// attempt read
		try
		{


			// clear the trace ensemble of old stuff
			ensemble.clearTraces(false);

			// if there are no traces to read we return
			if(totalTraceCount < 1) return false;

			// check to see if there is a current segy file
			if(fileIndex >= segyFiles.size()) return false;
			Segy currentSegyFile = segyFiles.get(fileIndex);

			// skip past files whose traces are all read
			while(true)
			{
				// check to see if we need to advance to a new file if so advance
				if(traceIndex >= currentSegyFile.traceCount())
				{
					fileIndex++;

					// check if we have all of the files exhausted and return false at that point
					if(fileIndex >= segyFiles.size()) return false;

					// get the new segy tape and reset the in file index to zero
					currentSegyFile = segyFiles.get(fileIndex);
					traceIndex = 0;
				}
				else
				{
					break;
				}
			}

			// store the current file name to be displayed
			progressInfo.properties.clear();
			progressInfo.properties.put(settingNames[10], currentSegyFile.fileName());

			// populate the trace numbers array with the next contiguous traces
			for(int index = 0; index<traceNumbers.length; index++)
			{
				traceNumbers[index] = index+traceIndex;
			}

			// populate the ensemble with the samples
			currentSegyFile.populateEnsemble(ensemble, traceNumbers, traceNumbers.length, true, true);
			tracesDone += ensemble.traceCount();

			// advance down the trace list
			traceIndex += traceNumbers.length;

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public double percentDone()
	{
		if(totalTraceCount > 0)
		{
			return (100.0*tracesDone) / totalTraceCount;
		}
		return 0;
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return ensemble;
	}


	public void handleParameterWidgetChanged(Object who) {;}
	public void handleGenericObjectListener(Object o1, Object o2) {;}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(editorPanel == null)
			{
				return;
			}

			parameters.stringList_put(settingNames[5], listWidget.strings());

			parameters.string_put(settingNames[11], fileWidget.fileName());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget()throws Exception
	{
		try
		{
			if(editorPanel == null)
			{
				editorPanel = LinearLayoutWidget.vert(3, null);

				fileWidget = new FileChooserWidget(false, 3, settingNames[9], this);
				editorPanel.addComponent(fileWidget, 0);


				listWidget = new StringListPanel(settingNames[8]);
				editorPanel.addComponent(listWidget, 10);



				ArrayList<String> files = parameters.stringList_get(settingNames[2]);
				listWidget.setStrings(files, false);

				String fileName = parameters.string_get(settingNames[11], "");
				fileWidget.setFileName(fileName);
			}

			return editorPanel;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try{getParametersFromWidget();}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try{getParametersFromWidget();}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}


	protected void work(Ensemble ensemble) throws Exception
	{

		try
		{
			//
			// output will be the same as the input
			//
			outputEnsemble = ensemble;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}

	}





	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index)throws Exception
	{
		try
		{

			switch(index)
			{
			case 0:
				if(outputEnsemble == null)
				{
					return false;
				}
				return true;
			default:
				return false;
			}
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}
	}

	public String outputName(int index)throws Exception
	{
		try
		{
			if(index == 0)
			{
				return settingNames[1];
			}
		}
		catch(Exception e)
		{
			throw wrapException(e);
		}

		return settingNames[4];
	}

	@Override
	public Ensemble output(int index)throws Exception
	{
		try
		{
			if(index == 0)
			{
				return outputEnsemble;
			}
			return null;
		}
		catch(Exception ex)
		{
			throw wrapException(ex);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}


	private static Exception wrapException(Exception e)
	{
		// passes the exception through unchanged
		return e;
	}
}
