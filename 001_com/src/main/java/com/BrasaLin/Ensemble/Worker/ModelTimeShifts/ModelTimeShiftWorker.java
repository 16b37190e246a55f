package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DSolver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A time shifter based on a time model.
 */
public class ModelTimeShiftWorker
        extends EnsembleWorker_Base
        implements
            IParameterWidgetListener, ActionListener,
            GenericObjectListener.Listener, Messenger.Listener
{
    //  Outputs.
    protected Ensemble           currentEnsemble = null;
    protected float[]            samples         = null;
    //  GUI
    protected LinearLayoutWidget layout;
    protected ComboStringListWrapper directoryCombo;
    protected JButton            runButton;
    //  Eikonal.
    protected Eikonal2DSolver    eikonal;
    protected boolean            refreshing = true;
    protected int shotIndex = -9999;
    //  Encoded text table.
    private static final String[] stringTable;

    static
    {
        String[] table = new String[27];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 119;
        boolean secondPart = false;
        while (!encoded.isEmpty())
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            //  Switch to the second encoded block.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 9;
            secondPart = true;
        }
        stringTable = table;
    }

    public ModelTimeShiftWorker()
    {
        super();
        try
        {
            this.enabled = true;
            this.displayName = stringTable[6];
            this.baseName = stringTable[19];
            this.description = stringTable[16];
                
                
            this.enabled = true;
            this.interactive = true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleMessenger(Messenger.Message msg,Object data,Object caller) {}

    public void 	handleGenericObjectListener(Object data, Object caller)
    {
        try
        {
            //  Bail.
            if (data != this.directoryCombo)
                return;
            
            //  Ignore when refreshing.
            if (this.refreshing)
                return;
            
            //  Record the selection.
            String selected = this.directoryCombo.getSelectedString();
            
            //  Dump it.
            this.parameters.string_put(stringTable[25], selected);
            
            //  Try and load the Eikonal.
            this.loadEikonal();
            
            //  Notify that the world has changed.
            this.broadcast(this, stringTable[7]);
            
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public String uniqueID()
        {return stringTable[24];}

    @Override public void actionPerformed(ActionEvent e)
    {
        try
        {
            this.refreshDirectories();
            
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    public void handleParameterWidgetChanged(Object data){}
    @Override public void getParametersFromWidget()
    {
        try
        {
            //  Bail if no gui.
            if (this.layout == null)
                return;
            
            //  Make sure there's a selection.
            if (this.directoryCombo.getItemCount() < 1)
                return;
            
            //  Grab the selection.
            String selected = this.directoryCombo.getSelectedString();
            
            //  Push it.
            this.parameters.string_put(stringTable[25], selected);
            
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }

    @Override
    public boolean hasEditorWidget()
        {return true;}

    @Override
    public javax.swing.JComponent editorWidget() throws Exception
    {
        try 
        {
            //  Create once.
            if (this.layout == null)
            {            
                //  Create the layout.
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
                
                //  Directory list.
                this.directoryCombo = new ComboStringListWrapper();
                this.directoryCombo.listener().addListener(this);
                JLabel modelLabel = new JLabel(stringTable[10]);
                this.layout.addComponent(modelLabel,0);
                this.layout.createGapLabel(15);
                this.layout.addComponent(this.directoryCombo,0);
                
                //  Button that refreshes the directory list.
                this.runButton = this.layout.createButton(stringTable[2],this,0);
                this.layout.addStretch(10);
                
                //  Populate.
                this.refreshDirectories();
                
                //  Eikonal.
                this.loadEikonal();
                
                //  Listen.
                Messenger.singleton().addListener(this);
            }
            
            return this.layout;
        
        } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
    }

    protected void work(Ensemble ens)
            throws Exception 
    {
    	int [] EnterLock = IndexPool.take();
        try
        {
            this.currentEnsemble = ens;
             
            //  Make sure there are traces.
            if (this.currentEnsemble.traceCount() < 1)
                return;
            
            //  Make sure session is ready.
            RefractionSession2 session = RefractionSession2.current();
            if (!session.isReady())
                return;
            
            //  Re-create the Eikonal if needed.
            if (this.eikonal == null)
                this.loadEikonal();
            
            //  Eikonal?
            if (this.eikonal == null)
            {
                this.errorMessage = stringTable[11];
                this.workSucceeded = false;
                return;
            }

            //  Is this a shot gather?
            int shotIndex = Tools_Ensemble.isShotEnsemble(ens);
            if (shotIndex < 0)
            {
                this.errorMessage = stringTable[9];
                this.workSucceeded = false;
                return;
            }
                        
            //  Convenience.
            int sourceEasting = this.currentEnsemble.dictionary().getEntryIndex(stringTable[8],stringTable[26]);
            int sourceNorthing = this.currentEnsemble.dictionary().getEntryIndex(stringTable[20],stringTable[13]);
            int sourceHeight = this.currentEnsemble.dictionary().getEntryIndex(stringTable[20],stringTable[21]);
            int sourceDepth = -9999;
            if (this.currentEnsemble.dictionary().containsEntry(stringTable[20],stringTable[15]))
                sourceDepth = this.currentEnsemble.dictionary().getEntryIndex(stringTable[20],stringTable[18]);
            int receiverEasting = this.currentEnsemble.dictionary().getEntryIndex(stringTable[5],stringTable[14]);
            int receiverNorthing = this.currentEnsemble.dictionary().getEntryIndex(stringTable[3],stringTable[23]);
            int receiverHeight = this.currentEnsemble.dictionary().getEntryIndex(stringTable[3],stringTable[22]);
            
            //  Get the shot coordinates.
	        double sx = this.currentEnsemble.trace(0).header().getDouble(sourceEasting);
            double sy = this.currentEnsemble.trace(0).header().getDouble(sourceNorthing);
            double sz = this.currentEnsemble.trace(0).header().getDouble(sourceHeight);
            double sd = 0.0;
            if (sourceDepth >= 0)
                sd = this.currentEnsemble.trace(0).header().getDouble(sourceDepth);
            
            //  Set up the Eikonal.
            double maxRange = Tools_Ensemble.maximumOffset(this.currentEnsemble);
            try
            {this.eikonal.setup(-9999, sx, sy, sz, sd, maxRange);}catch(Exception lException){throw lException;}
            if (shotIndex != this.shotIndex)
                this.shotIndex = shotIndex;
            
            //  Apply the time shifts.
            for (int iTrace = 0; iTrace < this.currentEnsemble.traceCount(); iTrace++)
            {
                EnsembleTrace trace = this.currentEnsemble.trace(iTrace);
                double rx = trace.header().getDouble(receiverEasting);
                double ry = trace.header().getDouble(receiverNorthing);
                double rz = trace.header().getDouble(receiverHeight);
                float timeShift = this.eikonal.travelTime(-9999, rx, ry, rz);
                
                //  Bail without an index block.
                if (EnterLock == null)
                    return;
                
                try 
                {
	                //  Real value.
	                if (timeShift < 20000)
	                    trace.data().addShiftToFirstSampleCoord(-timeShift);
                }catch(Exception lException){throw lException;}
                
                //  Next trace.
            }
            
        }
        catch(Exception E)
        {
            ExceptionMonitor.add(E);
            this.workSucceeded = false;
            this.errorMessage = E.getMessage();
        }
    }

    public int outputCount()
        {return 1;}

    public boolean outputValid(int t) throws Exception
    {
    	try {

	        //  An invalid index is invalid.
	        if (t != 0)
	            return false;
	        
	        //  Make sure result is valid.
	        if (this.currentEnsemble != null)
	            return true;
	        
	        return false;

    	}catch(Exception lException){throw lException;}
    }

    public String outputName(int t)
            throws Exception {
    	try 
        {
	        //  Trace.
	        if (t == 0)
	            return stringTable[0];
    	}catch(Exception lException){throw lException;}
        //  Default.
        return stringTable[12];
    }
    
    @Override
    public Ensemble output(int t)
            throws Exception 
    {
        if (t == 0)
            
            return this.currentEnsemble;
        
        return null;
    }

    public void reloadEditorWidgetFromParams(){}
    
    //  Re-populate the model directory list.
    protected void refreshDirectories()
    {
        try
        {
            //  Block.
            this.refreshing = true;
            
            
            //  Re-populate.
            RefractionSession2 session = RefractionSession2.current();
            String modelDirectory = session.directory(stringTable[17]);
            ArrayList<String> directories = Tools_FileSystem.subdirectories(modelDirectory,false);
            this.directoryCombo.setStringArray(directories);
            
            //  Prefer the last selection.
            String modelName = this.parameters.string_get(stringTable[4], "");
            try {
	            if (modelName.length() > 1)
	                this.directoryCombo.setPreferredSelected(modelName);
            }catch(Exception lException){throw lException;}
            
            //  If there's a selection but no eikonal, create the Eikonal.
            try 
            {
	            if (this.directoryCombo.getItemCount() >= 1 && this.eikonal == null)
	            {
	                //  Dump this to the parameters.
	                String selected = this.directoryCombo.getSelectedString();
	                this.parameters.string_put(stringTable[25], selected);
	                
	                //  Try and load the Eikonal.
	                this.loadEikonal();
	                
	                //  Notify that the world has changed.
	                this.broadcast(this, stringTable[1]);
	            }
            }catch(Exception lException){throw lException;}
            
            //  Unblock.
            this.refreshing = false;
            
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
    //  Try and create the Eikonal.
    protected void loadEikonal()
    {
        try
        {
            //  Drop an existing Eikonal.
            this.eikonal = null;
            this.shotIndex = -9999;
            
            //  Make sure a model directory is set.
            String dir = this.parameters.string_get(stringTable[25], "");
            if (dir.length() < 1)
                return;

            //  Create a new Eikonal.
            this.eikonal = new Eikonal2DSolver(dir);
            if (!this.eikonal.isReady())
                this.eikonal = null;
            
        } catch (Exception ex) {ExceptionMonitor.add(ex);}
    }
    
}
