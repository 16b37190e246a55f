package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {



    protected Ensemble ensemble = null;
    protected float[] timeShifts = null;

    private static final String[] lookupStrings;

    // the strings are stored in two packed blocks; each entry is preceded by its length
    // and every character is XOR-masked with the block seed and a 7-entry key table
    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u000b';
        int offset = -1;
        int seed = 22;
        boolean secondBlock = false;
        while (!packed.isEmpty()) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 38;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u001a';
            offset = -1;
            seed = 52;
            secondBlock = true;
        }
        lookupStrings = decoded;
    }

    public ModelTimeShiftsWorker() {

        try {

            displayName = lookupStrings[5];
            baseName = lookupStrings[6];
            description = lookupStrings[19];
            enabled = true;
            enabled = true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public String uniqueID() {
        return lookupStrings[8];
    }

    public String outputName(int idx) throws Exception {

        try {

            if (idx == 0) return lookupStrings[11];

        } catch (Exception ex) {
            throw passException(ex);
        }

        return lookupStrings[10];

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int idx) throws Exception {

        try {

            if (idx == 0) return ensemble != null;

        } catch (Exception ex) {
            throw passException(ex);
        }

        return false;
    }

    public Ensemble output(int idx) throws Exception {

        try {

            if (idx == 0) return ensemble;

        } catch (Exception ex) {
            throw passException(ex);
        }

        return null;
    }

    private static Exception passException(Exception ex) {
        return ex;
    }

    // region implement IParameterWidgetListener

    public void handleParameterWidgetChanged(Object source) {
    }
    // endregion

    // region ActionListener

    public void actionPerformed(ActionEvent e) {
        try {
            getParametersFromWidget();
            broadcast(this, lookupStrings[14]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    // endregion

    // region // editor

    protected LinearLayoutWidget editorPanel;
    protected JCheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox;

    public boolean hasEditorWidget() {
        return true;
    }

    public void reloadEditorWidgetFromParams() {
    }

    public void getParametersFromWidget() {

        try {

            if (editorPanel == null) return;

            parameters.bool_put(lookupStrings[13], firstCheckBox.isSelected());
            parameters.bool_put(lookupStrings[15], thirdCheckBox.isSelected());
            parameters.bool_put(lookupStrings[17], secondCheckBox.isSelected());
            parameters.bool_put(lookupStrings[0], fourthCheckBox.isSelected());


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public JComponent editorWidget() throws Exception {
        try {

            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String titleStr = lookupStrings[4];

                JLabel titleLabel = new JLabel(titleStr);
                editorPanel.addComponent(titleLabel, 0);

                editorPanel.createGapLabel(15);

                String descStr = lookupStrings[12];

                JLabel description = new JLabel(descStr);
                editorPanel.addComponent(description, 0);

                editorPanel.createGapLabel(15);

                boolean fatt = parameters.bool_get(lookupStrings[2], true);
                boolean refraction = parameters.bool_get(lookupStrings[1], true);
                boolean tti = parameters.bool_get(lookupStrings[16], true);
                boolean reflection = parameters.bool_get(lookupStrings[3], true);

                firstCheckBox    = new JCheckBox(lookupStrings[18]);
                secondCheckBox = new JCheckBox(lookupStrings[9]);
                thirdCheckBox = new JCheckBox(lookupStrings[20]);
                fourthCheckBox = new JCheckBox(lookupStrings[7]);

                firstCheckBox.setSelected(tti);
                secondCheckBox.setSelected(fatt);
                fourthCheckBox.setSelected(reflection);

                thirdCheckBox.setSelected(refraction);

                editorPanel.addComponent(firstCheckBox, 0);
                editorPanel.addComponent(secondCheckBox, 0);
                editorPanel.addComponent(thirdCheckBox, 0);
                editorPanel.addComponent(fourthCheckBox, 0);

                firstCheckBox.addActionListener(this);
                secondCheckBox.addActionListener(this);
                fourthCheckBox.addActionListener(this);
                thirdCheckBox.addActionListener(this);

                editorPanel.addStretch(10);

            }
            return editorPanel;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    // endregion

    //region job
    @Override
    protected void work(Ensemble input) throws Exception {

        try {

            ensemble = input;

            if (!RefractionSession2.getInstance().isReady()) {
                return;
            }
            boolean inverseDistanceMoveoutCorrections = parameters.bool_get(lookupStrings[17], true);
            boolean theillUngerMoveoutCorrections = parameters.bool_get(lookupStrings[13], true);
            boolean inversedistancemoveoutCorrectionsSecond = parameters.bool_get(lookupStrings[0], true);
            boolean theillUngerMoveoutCorrectionSecond = parameters.bool_get(lookupStrings[15], true);


            HybridGliGather hybridGliGather = RefractionSession2.getInstance().getHybridGliGather();
            hybridGliGather.applyTimeShifts(input, inverseDistanceMoveoutCorrections, theillUngerMoveoutCorrections,  inversedistancemoveoutCorrectionsSecond,theillUngerMoveoutCorrectionSecond);


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }
    // endregion

}
