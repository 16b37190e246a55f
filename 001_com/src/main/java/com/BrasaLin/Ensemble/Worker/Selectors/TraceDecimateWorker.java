/*
 * Thins an ensemble by keeping only the traces whose index is a multiple of an interval. The
 * interval is typed into a text field, and saveSettings turns it into an integer parameter,
 * broadcasting the change on interactive edits. work reads the interval, with a default of 10, and
 * removes the other traces from the last one down. It then writes its flag back to
 * TraceRangeFilterWorker when the session has no current state. The thinned ensemble is kept in a
 * field and exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceDecimateWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
    

    /**
     * Set at the start of work and returned by output(0); outputValid stays false until work has
     * run.
     */
    protected Ensemble ensemble = null;

    protected LinearLayoutWidget layoutWidget;
    /**
     * Created lazily in editorWidget, so saving is guarded on the layout existing.
     */
    protected JTextField intervalField;

    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        // The returned count is where the second pool's strings begin in the shared ten-slot
        // array.
        int count = decodeStrings("", 5, 88, decoded, 0);
        decodeStrings("", 10, 24, decoded, count);
        strings = decoded;
    }

    // Decodes one pool of XOR-encoded strings; every chunk after the first is prefixed by its length.
    private static int decodeStrings(String pool, int firstLength, int key, String[] out, int count) {
        int pos = 0;
        int chunkLength = firstLength;
        if (pool.isEmpty()) return count;
        while (true) {
            char[] chars = pool.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 72;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                // The position inside the chunk picks one of seven masks, which is combined with
                // this pool's key; the cycle repeats every seven characters.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= pool.length()) {
                return count;
            }
            // The next chunk's length comes from the single character that follows the previous
            // chunk.
            chunkLength = pool.charAt(pos);
            pos++;
        }
    }

    public TraceDecimateWorker() {

        try {


            displayName = strings[1]; 
            description = strings[9];
            experimental = false;

            description = strings[7];

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[6];
    }

    public void handleParameterWidgetChanged(Object o) {
        try {
            saveSettings(true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }     

    
    protected void saveSettings(boolean is_interactive) {
        try{

            // The interval text is parsed into an integer and stored, and work later reads that
            // integer.
            parameters.int_put(
                strings[3],
                Tools_Widget.extractInteger(intervalField, 1, 1, 100));


            // Only interactive saves notify listeners; the save from getParametersFromWidget stays
            // silent.
            if (is_interactive) {
                String changed_params = strings[4];
                this.broadcast(this, changed_params);
            }


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object listener, Object value) {
        
    }

    /**
     * Both item and action events save and broadcast, so either kind of edit is stored at once.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        
        try {            
            saveSettings(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        try {

            saveSettings(true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }



    @Override
    public void getParametersFromWidget() {

        try {

            // The text field does not exist before the widget is built, so there is nothing to
            // read yet.
            if (layoutWidget == null) {
                return;
            }

            saveSettings(false);                   

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }





    @Override
    public boolean hasEditorWidget() {
        return true;
    }


    @Override
    public JComponent editorWidget() throws Exception {

        try {

            if (layoutWidget == null) {

                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // The field starts with the stored text, or with the default string when none has
                // been saved.
                String decimation = parameters.string_get(strings[8], strings[2]);        
                intervalField = new JTextField(decimation);
                intervalField.addActionListener(this);

                GridLayoutWidget grid = layoutWidget.createGridLayoutWidget(3, 0);
                grid.addSimple(0, new JLabel(strings[3]), intervalField);

                // Push all my components up against the top of my layout.
                layoutWidget.addStretch(10);

                // Adjust font size of all components in my layout widget.
                Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
                
            }

            return layoutWidget;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }




    protected void work(Ensemble e1) throws Exception {
        
        // This flag is read before the loop, stops the loop when true, and is written back to
        // TraceRangeFilterWorker at the end.
        boolean work_aborted = TraceRangeFilterWorker.isWorkDisabled();

        try{

            this.ensemble = e1;            
            // When no interval has been saved, the default of 10 is used.
            int decimation = parameters.int_get(strings[3], 10);                
            // Going from the top index down means removing trace n leaves every lower index
            // unchanged, so the modulo test still uses each trace's original position.
            for (int n = ensemble.traceCount() -1; n >= 0 && (!work_aborted); n--) {
                // For example, with 25 traces and an interval of 10, only indices 0, 10 and 20
                // stay, and the other 22 traces are removed.
                boolean keep = ((n % decimation) == 0);
                if (!keep) {
                    ensemble.removeTrace(n);
                }                
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }

        // This check sits outside the try block, so it runs even after a failure. While the
        // session has a current state, the flag is left untouched.
        if (RefractionSession2.currentState() != null) {
            return;
        }
        TraceRangeFilterWorker.setWorkDisabled(work_aborted);
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only output 0 is valid, and only once work has stored an ensemble.
     */
    public boolean outputValid(int output_n) throws Exception {  
        if (output_n != 0) {
            return false;
        }
        return (this.ensemble != null);
    }

    public String outputName(int output_n) throws Exception {  
        if (output_n == 0) {
            return strings[5];            
        }
        // Every index other than 0 gets this fallback name.
        return strings[0];            
    }

    public Ensemble output(int output_n) throws Exception {  
        if (output_n == 0) {
            return this.ensemble;
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {
        
    }

}
