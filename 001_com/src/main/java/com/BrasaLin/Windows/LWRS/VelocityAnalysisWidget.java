/*
 * A vertical Swing widget that runs a semblance-based velocity analysis on the current ensemble
 * and plots the results. Pressing the run button calls runAnalysis. That method reads one header
 * value per trace into headerValues, plots it in pane 0, asks for parameters, then configures and
 * submits hvaResult. When the Messenger later reports HvaComputed from that same action object,
 * handleMessenger plots its value grid in pane 2. setSeismicData must be called before a run,
 * since updateHeaderPlot returns early while seismicData is null.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.SemblanceQcAction;
import com.BrasaLin.Math.SampleGrid;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Tools.SegmentIntersection;
import com.BrasaLin.Windows.Java2D.Java2DGraphPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Listens both to its own run button and to application-wide Messenger messages, so results arrive
 * asynchronously rather than as a return value of runAnalysis.
 */
public class VelocityAnalysisWidget extends LinearLayoutWidget implements ActionListener, Messenger.Listener
    {
    protected VelocityAnalysisPanel.AnalysisState ensembleHolder;       // share state objects with VelocityAnalysisPanel
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("");

    protected SeismicProfile seismicData;

    /**
     * Passed to each submitted action and asked to refresh its parameters from its widgets just
     * before submission.
     */
    protected EnsembleWorker_Sequence worker;

    protected Java2DGraphPanel plotPanel;
    /**
     * Created once and reused for every run; handleMessenger matches incoming messages against
     * this exact instance.
     */
    protected SemblanceQcAction  hvaResult = new SemblanceQcAction();

    /**
     * Set only when header values were read and passed clipRange; runAnalysis stops when it is
     * false.
     */
    protected boolean dataLoaded = false;    
    /**
     * One value per trace of the current ensemble, refilled by updateHeaderPlot and handed to
     * hvaResult as its offsets.
     */
    protected double headerValues[];
    protected boolean valid = false;
    protected double scratch[];
    protected AnalysisDialog parameterDialog;    
    
    public VelocityAnalysisWidget(VelocityAnalysisPanel.AnalysisState ensembleHolder,
                                  GenericObjectListener.Listener listener,
                                  EnsembleWorker_Sequence worker)
        {
        // Vertical layout: a horizontal toolbar on top, then the three-pane plot panel.
        super(Direction.Vertical, 3, null);

        try
            {
            this.ensembleHolder = ensembleHolder;
            this.worker = worker;

            LinearLayoutWidget toolbar = createHorizontal(3, null, 0);
            runButton = toolbar.createButton(labels[2], this, 0);
            toolbar.addComponent(progressBar, 10);
            toolbar.addComponent(statusLabel, 10);

            plotPanel = new Java2DGraphPanel(3);        
            // Panes 0 and 1 start hidden and pane 2 gets double weight, so the result plot takes
            // the space by default.
            plotPanel.setPaneVisible(0, false);
            plotPanel.setPaneVisible(1, false);
            plotPanel.setPaneWeight(2, 2.0);

            addComponent(plotPanel, 10);
    
            // Registers for all messages; handleMessenger filters by message type and source.
            Messenger.singleton().addListener(this);
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }                
        
       // interface messenger listener 
    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object object)
        {
        try
            {
            // The source check ignores HvaComputed messages sent by any other action instance.
            if (message == Messenger.Message.HvaComputed && source == hvaResult)
                {
                //update the plot here
                float values[][] = hvaResult.getHvaValues();
                double startOffset = hvaResult.semblanceCalc.getRangeStart();
                double endOffset = hvaResult.semblanceCalc.getRangeEnd();
                int nVelocities = hvaResult.semblanceCalc.getRangeCount();
                // Step between grid rows, spreading the range evenly over its count; start 1000,
                // end 1990 and count 100 give 10 per step.
                double velocityDelta = (endOffset - startOffset) / (nVelocities - 1);
                int numberOfRecs = values.length;

                SampleGrid grid = new SampleGrid(values);
                // Columns map one to one onto records starting at 0, and rows map onto the
                // computed range, so the plot axes match the analysis parameters.
                grid.setOrigin(0.0, startOffset);                        
                grid.setStep(1.0, velocityDelta);                                         

                plotPanel.getPlotCanvas(2).addPaintable(grid, 1000);                        
                plotPanel.repaintAll();                
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    public void setSeismicData(SeismicProfile seismicData)
        {
        try
            {
            this.seismicData = seismicData;            
            // Clears old plots so nothing from the previous profile stays visible.
            plotPanel.clearPanes();          
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    protected void updateHeaderPlot()
        {   
        try
            {
            // Both flags are reset first, so every early return leaves the widget marked as not
            // loaded.
            dataLoaded = false;
            valid = false;

            if (seismicData == null)
                return;

            Ensemble ensemble = ensembleHolder.ensemble;
            if (ensemble == null)
                return;

            int minHeader = Integer.MAX_VALUE;   
            int maxHeader = Integer.MIN_VALUE;
            headerValues = new double[ensemble.traceCount()];
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();                    
            // Looks up the header's position in the ensemble's dictionary once, then reads it from
            // every trace.
            int headerNumber = dictionary.getEntryIndex(labels[11],labels[1]);  //gets the number of the key in the dictionary

            for (int t = 0 ; t < ensemble.traceCount(); t++)
                {
                headerValues[t] = ensemble.trace(t).header().getFloat(headerNumber) ;                   
                }

            // The values must pass clipRange against 0 to 200000 before they are used; a false
            // result leaves dataLoaded false and stops the plot.
            if (SegmentIntersection.getInstance().clipRange(headerValues, 0.0, 200000.0) == false)
                return; // if there's an error, don't continue

            dataLoaded = true;
            
            GatherPaintable scratch = new GatherPaintable(); // constructs the paintable
            scratch.allocate(headerValues.length);                            

            for (int t = 0 ; t < ensemble.traceCount(); t++)
                {
                // Plots header value against trace index, so pane 0 shows how the value changes
                // along the ensemble.
                scratch.setX(t, (double)t);  //x is the trace index
                scratch.setY(t, headerValues[t]);  
                }

            scratch.defaultStyle = false;

            plotPanel.getPlotCanvas(0).addPaintable(scratch, 1000);
            plotPanel.repaintAll();
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    public void runAnalysis()
        {
        try
            {
            // Clears every pane before refreshing the header plot, so a run never mixes old and
            // new results.
            plotPanel.clearPanes();
            updateHeaderPlot();                
            
            if (dataLoaded == false)
                return;

            // Built lazily on the first run and reused afterwards.
            if (parameterDialog == null)
                { // set up the parameter dialog once
                parameterDialog = new AnalysisDialog(null,  labels[9], labels[0], labels[12], labels[10], labels[6], labels[3]);
                parameterDialog.setFieldLabel(0, labels[7]);
                parameterDialog.setFieldLabel(1, labels[5]);
                parameterDialog.setFieldLabel(2, "");
                parameterDialog.setFieldLabel(3, labels[8]);                        
                parameterDialog.setFieldLabel(4, labels[4]);
                }

            parameterDialog.showDialog();
            // Cancelling the dialog stops the run after the header plot is drawn but before
            // anything is submitted.
            if (!parameterDialog.accepted)
                {
                return;
                }    
            double lowVelocity = parameterDialog.getValue(0, 3000.0, 500.0, 15000.0);
            // The three numbers passed are derived from lowVelocity; with lowVelocity 3000 they
            // are 4000, 3010 and 23000. The same pattern applies to highOffset below.
            double highVelocity = parameterDialog.getValue(1, lowVelocity + 1000.0, lowVelocity + 10.0, lowVelocity + 20000.0);
            double lowOffset = parameterDialog.getValue(2, 0.0, 0.0, 15000.0);
            double highOffset = parameterDialog.getValue(3, lowOffset + 1000.0, lowOffset + 10.0, lowOffset + 20000.0);
            double interval = parameterDialog.getValue(4, 25.0, 5.0, 50.0);

            // Turns off automatic ranging so the ranges set below are used, and asks for HVA
            // computation without stored results.
            hvaResult.semblanceCalc.autoRange = false;
            hvaResult.computeHva = true;
            hvaResult.storeResults = false;
            hvaResult.profile = this.seismicData;
            // The offsets are the header values read in updateHeaderPlot, so that method must have
            // succeeded for this run.
            hvaResult.offsets = this.headerValues;

            //offsets
            hvaResult.semblanceCalc.setOffsetRange(lowOffset, highOffset);
            //velocities
            hvaResult.semblanceCalc.setVelocityRange(lowVelocity, highVelocity);
            // Fixed at 100, which sets the row count that handleMessenger later uses to work out
            // the step between rows.
            hvaResult.semblanceCalc.setVelocityCount(100);
            //times
            hvaResult.semblanceCalc.setTimeRange(0.0, 3000.0);
            // Time window 0 to 3000 in steps of 8, neither taken from the dialog.
            hvaResult.semblanceCalc.setTimeStep(8.0); 
            hvaResult.semblanceCalc.setInterval(interval);
            worker.getParametersFromWidgets();
            hvaResult.worker = worker;
            // Submission returns at once; results come back through the HvaComputed message
            // handled above.
            RefractionSession2.getInstance().submit(hvaResult);


            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }
    
    
    @Override
    public void actionPerformed(ActionEvent event)
        {
        try
            {
            if (event.getSource() == runButton)
                {
                runAnalysis();
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    /**
     * Filled once by the static block below and indexed by fixed positions for button text and
     * dialog labels.
     */
    private static final String[] labels;

    static
        {
        // Thirteen slots, written in order by decodeIndex across both blocks.
        String[] temp = new String[13];
        int decodeIndex = 0;

        // two encoded blocks of length-prefixed chunks, each block with its own key and first chunk length
        String[] blocks = { "", "" };
        // Length of the first chunk in each block; later chunk lengths are read from the block
        // itself.
        int[] firstLengths = { 12, 5 };
        int[] blockKeys = { 95, 107 };

        for (int block = 0; block < blocks.length; block++)
            {
            String toDecode = blocks[block];
            int totalLength = toDecode.length();
            int keyLength = firstLengths[block];
            int blockKey = blockKeys[block];

            for (int pos = 0; ; )
                {
                // An empty block adds no entries and leaves decodeIndex unchanged.
                if (totalLength == 0) break;
                final char chunk[] = toDecode.substring(pos, pos + keyLength).toCharArray();

                for (int idx = 0; idx < chunk.length; idx++)
                    {
                    int mask;
                    // The mask cycles with period 7 over each chunk's character positions,
                    // starting again for every chunk.
                    switch (idx % 7)
                        {
                        case 0: mask = 6;break;
                        case 1: mask = 73;break;
                        case 2: mask = 15;break;
                        case 3: mask = 60;break;
                        case 4: mask = 55;break;
                        case 5: mask = 71;break;
                        default: mask = 74;break;
                        }
                    // Each character is XORed with the block key combined with the position mask.
                    chunk[idx] = (char) (chunk[idx] ^ (blockKey ^ mask));
                    }

                // Stores each chunk as an interned string in the next free slot.
                temp[decodeIndex++] = new String(chunk).intern();
                pos += keyLength;

                if (pos >= totalLength)
                    break;

                // The character right after each chunk gives the next chunk's length, and pos then
                // moves past it.
                keyLength = toDecode.charAt(pos);
                pos++;
                }
            }

        labels = temp;
        }
    }
