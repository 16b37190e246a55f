/*
 * Passes each incoming ensemble through unchanged while merging one header's values into the trace
 * table of the shared refraction session model. work stores the input as the single output, reads
 * the header key from the worker's parameters and, when the session reports ready, hands both to
 * the trace table's mergeHeaderValue. Failures are logged to ExceptionMonitor and reported through
 * workSucceeded and errorMessage rather than thrown. The output methods expose that stored
 * ensemble at index 0 only.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

/**
 *
 * Merge header values of the current ensemble into the model's trace table
 *
 */

public class HeaderMergeOutput extends EnsembleWorker_Base {
    /*
    Required Methods
     */
    @Override
	public String uniqueID() {return strings[7];}
    /*
    Custom Methods
     */
    public HeaderMergeOutput() {
        super();
        // Display fields come from the static string table; any exception is logged and the worker
        // is still constructed.
        try {
            displayName 			= strings[3];
            baseName 				= strings[0];
            description 			= strings[1];
            enabled        			= true;
            autoLoad        		= false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setHeaderKey(String key) {
        try {
            // Stored in the worker's parameter map, which work reads with a default when the entry
            // is absent.
            parameters.string_put(strings[4], key);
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

    @Override
	protected void work(Ensemble inputEnsemble) throws Exception {
        try {
            // A null input returns before outputEnsemble is touched, so the ensemble from the
            // previous call stays as the output.
            if(inputEnsemble == null) return;

            // Set before the readiness check, so the input is still passed downstream when the
            // model is not ready and nothing is merged.
            outputEnsemble = inputEnsemble;

            String headerKey = parameters.string_get(strings[6],"");

            RefractionSession2 model = RefractionSession2.getInstance();
            if(!model.isReady()) return;

            ITraceTable tt = model.getModel().traceTable();

            tt.mergeHeaderValue(outputEnsemble,headerKey);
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
            // Only index 0 exists, matching outputCount of 1, and it is valid once work has stored
            // a non-null ensemble.
            if(i != 0) return false;
            return outputEnsemble != null;
        }

        catch (Exception e){throw passThrough(e);}
    }
    public String outputName(int i) throws Exception {
        try {
            if (i == 0)
				return strings[2];
        }

        catch (Exception e){throw passThrough(e);}

        // Any index other than 0 gets this fallback name.
        return strings[5];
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
     * Returns the same exception object, so each catch block rethrows it unchanged.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
    
    private static final String[] strings;
    // Decodes the encoded string constants, in two parts with their own keys
    static {
    	String[] decoded = new String[8];
    	int count = 0;
    	String data = "";
    	int dataLength = data.length();
    	int chunkLength = 34;
    	int position = -1;
    	int key = 79;
    	boolean secondPart = false;
    	while (!data.isEmpty()) {
    		position++;
    		char[] chars = data.substring(position, position + chunkLength).toCharArray();
    		for (int j = 0; j < chars.length; j++) {
    			int mask;
    			switch (j % 7) {
    				case 0:
    					mask = 8;
    					break;
    				case 1:
    					mask = 51;
    					break;
    				case 2:
    					mask = 44;
    					break;
    				case 3:
    					mask = 75;
    					break;
    				case 4:
    					mask = 44;
    					break;
    				case 5:
    					mask = 126;
    					break;
    				default:
    					mask = 93;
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
    		chunkLength = 10;
    		position = -1;
    		key = 117;
    		secondPart = true;
    	}
    	strings = decoded;
    }

    @Override
	public void reloadEditorWidgetFromParams() {}
}
