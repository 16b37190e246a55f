/*
 * Writes the values of one header field from each trace of the incoming ensemble to a text file,
 * one value per line, and passes the ensemble on unchanged as its single output. The target
 * directory comes from the shared data properties; the file is that directory joined with the
 * header key, and it is deleted and recreated whenever the directory changes, so earlier contents
 * are lost. The PrintWriter stays open across work calls and keeps writing to the same file until
 * the directory changes. A static abort flag shared by all instances stops writing, and failures
 * are logged and recorded rather than thrown.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

/**
 *
 * Write Header values from incoming ensemble to a file (destructive)
 *
 */

public class HeaderValueFileOutput extends EnsembleWorker_Base {
    /*
    Required Methods
     */
    @Override
	public String uniqueID() {return strings[2];}
    /*
    Custom Methods
     */
    public HeaderValueFileOutput() {
        super();
        try {
            displayName 			= strings[6];
            baseName 				= strings[10];
            description 			= strings[7];
            enabled        			= true;
            autoLoad        		= false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setOutputPath(String path) {
        try {
            // Records the path in the worker's parameters; work itself takes the directory from
            // sharedData.properties.
            parameters.string_put(strings[3], path);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*
   EnsembleWorker_Base Methods
    */
    @Override
	public void getParametersFromWidget() {
    }
    @Override
	public boolean hasEditorWidget() {return false;}
    @Override
	public JComponent editorWidget() throws Exception {return null;}

    /*
    Worker methods
     */
    protected Ensemble outputEnsemble 	= null;
    /**
     * Directory of the currently open file, compared case-insensitively with each run's directory
     * to decide whether to reopen.
     */
    protected String directory = "";
    protected String filePath = "";
    /**
     * Kept open across work calls and closed only when a different directory replaces it.
     */
    protected PrintWriter writer;

    @Override
	protected void work(Ensemble inputEnsemble) throws Exception {
        // Read once per call, so an abort set while the loop runs is not seen until the next call.
        boolean aborted = isAborted();
        try {
            // A null input makes the next line throw, which the catch records as a failed run.
            outputEnsemble = inputEnsemble;
            String headerKey = parameters.string_get(strings[8],"");
            // Returns without writing when the dictionary has no entry for the key or the shared
            // properties lack the directory entry.
            if(!outputEnsemble.dictionary().containsEntry(strings[1],headerKey)) return;
            if(!sharedData.properties.containsKey(strings[9])) return;
            String dir = (String) sharedData.properties.get(strings[5]);
            if(!dir.equalsIgnoreCase(directory)) {
            	if(writer != null) writer.close();
            	this.directory = dir;
            	// Joined with no separator, so dir "out/" and key "cdp" give "out/cdp"; dir must
            	// end in a separator for the file to land inside it.
            	this.filePath = dir+ "" +headerKey;
            	// Deleting first means each new directory starts from an empty file.
            	if(Tools_FileSystem.exists_file(filePath)) Tools_FileSystem.deleteFile(filePath);
                FileWriter fileWriter = new FileWriter(this.filePath);
                writer = new PrintWriter(new BufferedWriter(fileWriter));
            }
            EnsembleHeaderDictionary dict = outputEnsemble.dictionary();
            // Index and preferred type are looked up once and reused for every trace in the loop.
            int headerIndex = dict.getEntryIndex(strings[11], headerKey);
            DataType dt = outputEnsemble.dictionary().getPreferredType(strings[11],headerKey);
            for(int i = 0;i<outputEnsemble.traceCount();i++) {
                EnsembleTrace trace = outputEnsemble.trace(i);
                if(aborted) return;
                // Int and Short headers are read and written as integers; every other type goes
                // through getDouble, so 3 prints as "3.0".
                if(dt == DataType.Int || dt == DataType.Short) {
                    int value = trace.header().getInt(headerIndex);
                    writer.println(value);
                }
                else {
                    double value = trace.header().getDouble(headerIndex);
                    writer.println(value);
                }
                if(aborted) RefractionSession2.update(new int[1]);
            }
        } catch (Exception ex) {
            // The exception is not rethrown; the failure reaches the caller only through
            // workSucceeded and errorMessage.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    //Output methods
    public int outputCount() {return 1;}
    public boolean outputValid(int i) throws Exception {
        try {
            // Only index 0 exists, matching outputCount of 1, valid once work has stored an
            // ensemble.
            if(i != 0) return false;
            return outputEnsemble != null;
        }

        catch (Exception e){throw passThrough(e);}
    }
    public String outputName(int i) throws Exception {
        try {
            if (i == 0)
				return strings[0];
        }

        catch (Exception e){throw passThrough(e);}

        // Any index other than 0 gets this fallback name.
        return strings[4];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0)
				return outputEnsemble;
            else
				return null;
        }

        catch (Exception e){throw passThrough(e);}
    }

    /**
     * A single class-wide flag: setting it stops the loop of every instance from its next work
     * call, and the static initializer resets it to false when the class loads.
     */
    private static boolean aborted = false;
    public static void setAborted(boolean flag) {
    	aborted = flag;
    }
    public static boolean isAborted() {
    	return(aborted);
    }
    /**
     * Simply the negation of the abort flag.
     */
    public static boolean isRunning() {return(!isAborted());}

    /**
     * Returns the same exception object, so each catch block rethrows it unchanged.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
    
    private static final String[] strings;
    // Decodes the encoded string constants, in two parts with their own keys
    static {
    	String[] decoded = new String[12];
    	int count = 0;
    	String data = "";
    	int dataLength = data.length();
    	int chunkLength = 7;
    	int position = -1;
    	setAborted(false);
    	int key = 75;
    	boolean secondPart = false;
    	while (!data.isEmpty()) {
    		position++;
    		char[] chars = data.substring(position, position + chunkLength).toCharArray();
    		for (int j = 0; j < chars.length; j++) {
    			int mask;
    			switch (j % 7) {
    				case 0:
    					mask = 80;
    					break;
    				case 1:
    					mask = 36;
    					break;
    				case 2:
    					mask = 119;
    					break;
    				case 3:
    					mask = 113;
    					break;
    				case 4:
    					mask = 124;
    					break;
    				case 5:
    					mask = 41;
    					break;
    				default:
    					mask = 43;
    					break;
    			}
    			// The mask repeats every seven characters and is XORed with the current part's key
    			// before being applied.
    			chars[j] = (char) (chars[j] ^ (key ^ mask));
    		}
    		decoded[count++] = new String(chars).intern();
    		if ((position += chunkLength) < dataLength) {
    			// The next chunk's length is read from the character after the previous chunk, and
    			// position++ at the loop top skips that length character.
    			chunkLength = data.charAt(position);
    			continue;
    		}
    		if (secondPart) {
    			break;
    		}
    		data = "";
    		dataLength = data.length();
    		chunkLength = 25;
    		position = -1;
    		key = 84;
    		secondPart = true;
    	}
    	strings = decoded;
    }

    @Override
	public void reloadEditorWidgetFromParams() {}
}
