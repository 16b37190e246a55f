package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderValueFileOutput;
import com.BrasaLin.Ensemble.Worker.Picker.PickingWorker;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Shared.SettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SegyEnsemblePane extends JSplitPane implements ItemListener, ChangeListener, ActionListener, GenericObjectListener.Listener {
    
    protected SettingsPanel options = new SettingsPanel();
    protected EnsembleView ensembleView = new EnsembleView(1);
    protected SequenceWidget sequencePanel;
    
    protected TextFieldInt traceStartField = new TextFieldInt();
    protected TextFieldInt traceCountField = new TextFieldInt();
    protected JSlider traceSlider = new JSlider();
    protected boolean suppressEvents = true;
    protected JButton reloadButton;
    
    protected Segy segyFile;
    protected Segy_Dictionary dictionary;
    protected long[] traceNumbers = new long[400];
    
    protected Ensemble inputEnsemble = new Ensemble();
    protected Ensemble outputEnsemble = new Ensemble();

    public SegyEnsemblePane(final Segy segy, final Segy_Dictionary dict) {
        
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        try {
            
            dictionary = dict;
            dictionary.getListenerController().addListener(this);

            segyFile = segy;
            segyFile.getListenerController().addListener(this);
            
            setLeftComponent(createLeftPanel());
            setRightComponent(createSequencePanel());
            setResizeWeight(1);
            
            ensembleView.setSpacingMode(SpacingMode.UniformSpacing);
            ensembleView.setTraceSpacing(1);
            
            ensembleView.initialize();
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected JComponent createLeftPanel() {
        
        try {                

            final JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(ensembleView, strings[5]);
            panel.add(createControlPanel(), strings[0]);
            
            return panel;

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    protected JComponent createControlPanel() {
        
        try {
            
            final LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            panel.createLabel(strings[3], 0, 0);
            traceCountField.setPreferredSize(new Dimension(75, 15));
            panel.addComponent(traceCountField, 0);
            
            panel.createLabel(strings[7], 0, 0);
            traceStartField.setPreferredSize(new Dimension(75, 15));
            panel.addComponent(traceStartField, 0);

            traceStartField.addActionListener(this);
            traceCountField.addActionListener(this);
            
            panel.addComponent(traceSlider, 10);
            traceSlider.addChangeListener(this);
        
            reloadButton = panel.createButton(strings[6], this, 0);
          
            return panel;

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createSequencePanel() {
        
        try {
            
            sequencePanel = new SequenceWidget(strings[4], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequencePanel.getWorker().addListener(this);

            return sequencePanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    public void setSegy(final Segy segy) {
        try {
            
            if (segy == null) {
                return;
            }
            
            segyFile = segy;
            segyFile.getListenerController().addListener(this);

            updateFromSegy();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void runWorkers() {
        try {
            
            outputEnsemble.clearTraces(true);
            inputEnsemble.copyToOtherEnsemble(outputEnsemble);            
            outputEnsemble = sequencePanel.getWorker().work(outputEnsemble);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void refreshTraces() {
        try {
            
            if (!segyFile.isFileOK()) {
                
                updateFromSegy();
                
                return;
            }
            
            final int traceIndex = traceStartField.getInt(1);            
            final int traceCount = traceCountField.getInt(100);
            
            onBeforeRefresh();
            
            for (int i = 0; i < traceCount; i++) {
                traceNumbers[i] = traceIndex + i - 1;
            }

            inputEnsemble.clearDictionary();
            inputEnsemble.clearTraces(false);

            segyFile.setSegyDictionary(dictionary);
            segyFile.populateEnsemble(inputEnsemble, traceNumbers, traceCount, true, true);
            
            final float gain = (float) (0.000001 * segyFile.sampleInterval);

            Tools_Ensemble.computeAverageAmplitude(inputEnsemble, strings[10]);
            
            Tools_Ensemble.computeMaximumAmplitude(inputEnsemble, strings[1]);
            
            runWorkers();
            
            ensembleView.setEnsemble(0, outputEnsemble);
            ensembleView.resetView();
            ensembleView.updateView();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }      
    }
    
    @Override public void stateChanged(final ChangeEvent event) {

        try {
            
            if (event.getSource() != traceSlider) {
                return;
            }
            
            if (suppressEvents) {
                return;
            }
            
            final int value = traceSlider.getValue();
            traceStartField.setText(Integer.toString(value));
            refreshTraces();
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override public void actionPerformed(final ActionEvent event) {

        try {
            
            if (event.getSource() == traceStartField) {

                final int traceIndex = Tools_Widget.extractInteger(traceStartField, 1, 1, (int) segyFile.traceCount() - 2);
                traceSlider.setValue(traceIndex);
                refreshTraces();

                return;
            }

            if (event.getSource() == traceStartField) {

                refreshTraces();

                return;
            }

            if (event.getSource() == traceCountField) {

                refreshTraces();

                return;
            }

            if (event.getSource() == reloadButton) {
                
                refreshTraces();

                return;           
            }

            if (event.getSource() == traceCountField) {

                refreshTraces();

                return;
            }
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
        
    @Override public void itemStateChanged(final ItemEvent event) {
        
    }    
    
    protected void onBeforeRefresh() {
        
    }
    
    public void updateFromSegy() {
        
        try {
            
            suppressEvents = true;

            onBeforeRefresh();

            traceCountField.setEnabled(segyFile.isFileOK());
            traceStartField.setEnabled(segyFile.isFileOK());
            traceSlider.setEnabled(segyFile.isFileOK());
            reloadButton.setEnabled(segyFile.isFileOK());
            
            if (!segyFile.isFileOK()) {
                return;
            }

            
            final int traceCount = (int) segyFile.traceCount();
            traceStartField.setRange(1, traceCount);
            traceCountField.setRange(10, 400);
            
            traceStartField.setText("");
            traceSlider.setValue(1);
            traceSlider.setMaximum(traceCount);
            
            suppressEvents = false;
            
            refreshTraces();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void buildProcessingSequence(final Object updatedWorker) {
        try {
            
            final EnsembleWorker_Sequence worker = sequencePanel.getWorker();
            final Object toChange = worker.state.changedWorker;

            if (toChange == null) {
                return;
            }

            if (!(toChange instanceof PickingWorker)) {
                return;
            }

            final EnsembleWorker_Base changedWorker = (EnsembleWorker_Base) toChange;
            
            System.out.println(strings[12]);

            // segy import, then the enabled workers up to and including the changed one, then header output
            final EnsembleWorker_Sequence processingSequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            
            final SegyImportWorker importWorker = new SegyImportWorker();
            importWorker.appendFileName(segyFile.fileName());
            importWorker.putString(dictionary.getFileName());
            processingSequence.add(importWorker);

            for (int i = 0; i < worker.size(); i++) {

                final EnsembleWorker_Base thisWorker = worker.worker(i);
                
                if (thisWorker.enabled) {
                    processingSequence.add(thisWorker);
                }
                
                if (thisWorker == changedWorker) {
                    break;
                }
            }


            final HeaderValueFileOutput hvfo = new HeaderValueFileOutput();
            
            String path = "";
                    
            if (toChange instanceof PickingWorker) {
                final PickingWorker pickingWorker = (PickingWorker) toChange;
                path = pickingWorker.getColumnName();
            }
            
            hvfo.setOutputPath(path);
            processingSequence.add(hvfo);

            final SequenceAction action = new SequenceAction();
            action.sequence = processingSequence;
            action.parameters.string_put(strings[9], strings[8]);
            action.parameters.bool_put(strings[11], false);
            action.parameters.bool_put(strings[2], false);
            com.BrasaLin.Refraction.RefractionSession2.getInstance().issue(action);
        
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }    
    }

    public void handleGenericObjectListener(final Object source, final Object value) {
        try {

            if (source == segyFile || source == dictionary) {
                updateFromSegy();
                return;
            }
            
            if (source != sequencePanel.getWorker()) {
                return;
            }

            if (sequencePanel.getWorker().state.rerunRequested) {
                
                runWorkers();
                ensembleView.refreshView();
            }

            if (sequencePanel.getWorker().state.rebuildRequested) {

                buildProcessingSequence(value);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // string table decoded at class load
    static {
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true) {
            if (packedLength == 0) { strings = decoded; break outer; }
            int seed = 108;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0015';
                                position = -1;
                                break;
                        }
                        seed = 74;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 38;
                            break;
                        case 4:
                            mask = 59;
                            break;
                        case 5:
                            mask = 54;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (seed ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
