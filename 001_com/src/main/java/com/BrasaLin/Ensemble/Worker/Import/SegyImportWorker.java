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

/**
 * Reads traces from a list of SEG-Y files and hands them out as ensembles of up to 1000 traces, one file after the
 * other.
 */
public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

	protected Ensemble currentEnsemble = null;

	protected float floatBuffer[] = null;

	protected ArrayList<String> segyFileNames;

	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

	protected long totalTraceCount = 0;

	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	protected int fileTraceIndex = 0; // Trace number of the current file to be read.

	protected int fileIndex = 0; // Index of the current file to be read.

	protected long tracesDone = 0;

	protected long traceNumbers[] = new long[1000]; // Buffer of traces to load from file when populating this
													// ensemble

	protected Ensemble ensembleBuffer = new Ensemble();

	public boolean verbose = false;

	// Parameterization controls start here.

	protected LinearLayoutWidget editorLayout;

	protected FileChooserWidget fileChooser;

	protected StringListPanel fileListWidget;

	private static String[] STRINGS = new String[13];

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (!encoded.isEmpty()) {
			int key = 77;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = currentKey;
					charCount = remaining;
					if (remaining <= index) {
						String value = new String(buffer).intern();
						int lengthCopy = charCount;
						switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\f';
								position = -1;
								break;
						}
						key = 5;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = currentKey;
					int charIndex = index;
					char current = target[charIndex];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 115;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 1;
							break;
						case 4:
							mask = 41;
							break;
						case 5:
							mask = 47;
							break;
						default:
							mask = 99;
							break;
					}
					target[charIndex] = (char) (current ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	}

	public SegyImportWorker() {
		try {
			displayName = STRINGS[10];
			description = STRINGS[11];
			baseName = STRINGS[7];
			acceptsInput = false;
			isSink = false;
			isSource = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[8];
	}

	/**
	 * Append to the file name string list.
	 */
	public void appendFileName(String value) {
		try {
			ArrayList<String> names = parameters.stringList_get(STRINGS[4]);
			names.add(value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void putString(String value) {
		try {
			parameters.string_put(STRINGS[0], value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean prepareSource() {
		boolean fastSum = AgcWorker.getDelayTime();
		try {
			// Use the stored dictionary file when it exists.
			if (parameters.string_exists(STRINGS[5])) {
				String fileName = parameters.string_get(STRINGS[5], "");
				try {
					if (Tools_FileSystem.exists_file(fileName)) {
						segyDictionary.setOpenFileName(fileName);
					}
				} catch (Exception err) {
					throw err;
				}
			}

			segyFileNames = parameters.stringList_get(STRINGS[9]);
			segyFiles.clear();
			totalTraceCount = 0;

			for (String path : segyFileNames) {
				Segy segyReader = new Segy();
				boolean isValid = false;
				try {
					segyReader.setFileName(path);
					isValid = segyReader.isFileOK();
					if (fastSum) {
						return isValid;
					}
					if (isValid == true && segyReader.traceCount() > 0) {
						totalTraceCount += segyReader.traceCount();
						segyFiles.add(segyReader);
						segyReader.setSegyDictionary(segyDictionary);
					} else {
						// This will leave any invalid segy files in the persistent parameter storage, but
						// just exclude them from the current seismic slice.
					}

				} catch (Exception err) {
					throw err;
				}
			} // Next path.

			fileIndex = 0; // Set the index of the next file to be loaded to the first file.
			fileTraceIndex = 0; // Set the trace index of the next trace to be read to the first trace in the first
								// file.
			tracesDone = 0; // No traces are done yet.

			return totalTraceCount > 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public boolean hasMoreEnsembles() {
		boolean fastSum = AgcWorker.getInlineAngle();
		try {
			ensembleBuffer.clearTraces(false);
			if (totalTraceCount < 1) {
				return false;
			}

			if (fileIndex >= segyFiles.size()) {
				return false;
			}

			Segy segyReader = segyFiles.get(fileIndex);
			int firstTraceIndex;

			while (true) {
				if (fileTraceIndex >= segyReader.traceCount()) {
					try {
						fileIndex++;
						firstTraceIndex = fileIndex;
						if (!fastSum) {
							break;
						}
						if (fileIndex >= segyFiles.size()) {
							return false;
						}
					} catch (Exception e) {
						throw e;
					}
					segyReader = segyFiles.get(fileIndex);
					fileTraceIndex = 0; // Set the index of the first trace to read from the new file.
					continue;
				}

				sharedData.properties.clear(); // Remove any previous metadata from the buffer.
				sharedData.properties.put(STRINGS[2], segyReader.fileName());
				firstTraceIndex = 0;
				break;
			}

			// Load the ensemble buffer with the specified number of traces.
			for (int traceIndex = firstTraceIndex; traceIndex < traceNumbers.length; traceIndex++) {
				try {
					traceNumbers[traceIndex] = traceIndex + fileTraceIndex;
					if (!fastSum) {
						return true;
					}
				} catch (Exception e) {
					throw e;
				}
			}

			segyReader.populateEnsemble(ensembleBuffer, traceNumbers, traceNumbers.length, true, true);

			tracesDone += ensembleBuffer.traceCount();

			fileTraceIndex += traceNumbers.length;

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public double percentDone() {
		if (totalTraceCount > 0) {
			return 100.0 * tracesDone / totalTraceCount;
		}
		return 0.0;
	}

	@Override
	public Ensemble nextEnsemble() {
		return ensembleBuffer;
	}

	public void handleParameterWidgetChanged(Object source) {
	}

	public void handleGenericObjectListener(Object source, Object value) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) {
				return;
			}
			parameters.stringList_put(STRINGS[9], fileListWidget.getItems());
			parameters.string_put(STRINGS[5], fileChooser.getFileName());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds the editor panel on first use.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = LinearLayoutWidget.vert(3, null);
				// File picker for the dictionary file name.
				fileChooser = new FileChooserWidget(false, 3, STRINGS[1], this);
				editorLayout.addComponent(fileChooser, 0);


				fileListWidget = new StringListPanel(STRINGS[3]);
				editorLayout.addComponent(fileListWidget, 10);
				ArrayList<String> fileNames = parameters.stringList_get(STRINGS[9]);
				fileListWidget.setItems(fileNames, false);

				String fileNameRoot = parameters.string_get(STRINGS[5], "");
				fileChooser.setPath(fileNameRoot);
			}
			return editorLayout;
		} catch (Exception err) {
			ExceptionMonitor.add(err);
			throw err;
		}
	}

	/**
	 * Copy parameters from the editor panel into the parameter tree when a combo box changes state.
	 */
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			getParametersFromWidget();
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Copy parameters from the editor panel into the parameter tree when a button widget is pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			getParametersFromWidget();
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}


	/**
	 * Keeps the ensemble passed in as the current output.
	 */
	protected void work(Ensemble currentEnsemble) throws Exception {
		try {
			this.currentEnsemble = currentEnsemble;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.workSucceeded = false;
			this.errorMessage = e.getMessage();
		}
	}

	/**
	 * This data worker has 1 output.
	 */
	public int outputCount() {
		return 1;
	}

	/**
	 * Output 0 is valid once an ensemble has been received.
	 * @throws Exception 
	 */
	public boolean outputValid(int outputIndex) throws Exception {
		try {

			switch (outputIndex) {
			case 0:
				return this.currentEnsemble != null;

			default:
				return false;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the name of the given output.
	 * @throws Exception 
	 */
	public String outputName(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
			case 0:
				return STRINGS[12];

			default:
				return STRINGS[6];
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns the ensemble for the given output, or null for an unknown output.
	 * @throws Exception 
	 */
	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
			case 0:
				return currentEnsemble;
			default:
				return null;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reload the parameter keys and values for this panel.
	 */
	public void reloadEditorWidgetFromParams() {
	}
}
