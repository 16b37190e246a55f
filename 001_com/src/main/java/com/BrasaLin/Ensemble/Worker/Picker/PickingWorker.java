package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Refraction.EventType;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.Picking.ModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Computes a pick for the input ensemble and outputs an ensemble with that
 * pick.
 *
 */
public class PickingWorker extends EnsembleWorker_Base implements
        IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

    protected Ensemble outputEnsemble = null;
    protected float[] values = null;
    protected JTabbedPane tabPane;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected ModeComboBox picker;
    protected JButton runButton;
    protected JCheckBox flagCheckBox;
    protected JCheckBox enableCheckBox;
    protected JTextField windowField;
    protected JCheckBox secondaryCheckBox;
    protected JTextField secondaryField;
    protected JCheckBox rangeCheckBox;
    protected JTextField minField;
    protected JTextField maxField;
    public boolean restartRequested = false;
    protected String displayName;


    /**
     * Construct an ensemble worker that computes a pick for the input
     * ensemble and outputs an ensemble with that pick.
     */
    public PickingWorker() {
        displayName = d_Strings[8];
        try {
            acceptsInput = true;
            hasResult = true;
            baseName = d_Strings[40];
            displayName = d_Strings[52];
            description = d_Strings[37];
            hasEditor = true;
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }


    @Override
    public String uniqueID() {
        return d_Strings[11];
    }


    public void handleParameterWidgetChanged(Object source) {
        try {
            saveParameters(true);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }


    @Override
    public void getParametersFromWidget() {
        try {
            if(tabPane == null) return;
            saveParameters(false);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }


    @Override
    public boolean hasEditorWidget() {
        return true;
    }


    @Override
    public javax.swing.JComponent editorWidget() throws Exception {
        RefractionSession2[] handles = getSharedHandles();
        try {
            if(tabPane == null) {
                RefractionSession2 session = RefractionSession2.getInstance();
                boolean isStandalone = session.isStandalone();

                tabPane = new JTabbedPane();

                LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(d_Strings[30], panel);

                double d = parameters.double_get(d_Strings[28], 0.8);
                thresholdSlider = new SliderWidget(this, null,
                                                   d_Strings[43], 0,
                                                   d, 0.01, 1.0);
                thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
                panel.addComponent(thresholdSlider, 0);

                pickNameField = new JTextField(d_Strings[55]);
                pickNameField.addActionListener(this);
                pickNameField.setEnabled(false);

                picker = new ModeComboBox();
                picker.getBroadcaster().addListener(this);

                LinearLayoutWidget hz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, d_Strings[35], 0);
                LinearLayoutWidget horiz = hz.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                horiz.addComponent(new JLabel(d_Strings[21]), 0);
                horiz.addComponent(pickNameField, 10);
                horiz.addComponent(new JLabel(d_Strings[39]), 0);
                horiz.addComponent(picker, 0);

                String text = "";
                if(isStandalone) {
                    text = d_Strings[47];
                    if(handles == null) text = d_Strings[18];
                } else text = d_Strings[18];
                runButton = panel.createButton(text, this, 0);
                panel.addStretch(10);

                if(isStandalone) {
                    panel = LinearLayoutWidget.vert(3, null);
                    tabPane.addTab(d_Strings[6], panel);
                    
                    enableCheckBox = new JCheckBox(d_Strings[22]);
                    boolean b = parameters.bool_get(d_Strings[34], false);
                    enableCheckBox.setSelected(b);
                    enableCheckBox.addActionListener(this);

                    double window = parameters.double_get(d_Strings[12], 200.0);
                    windowField = new JTextField(String.valueOf(window));
                    windowField.addActionListener(this);

                    hz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, d_Strings[44], 0);
                    hz.addComponent(new JLabel(d_Strings[51]), 0);
                    hz.addComponent(windowField, 10);
                    hz.addComponent(enableCheckBox, 0);

                    secondaryCheckBox = new JCheckBox(d_Strings[26]);
                    secondaryCheckBox.addActionListener(this);
                    b = parameters.bool_get(d_Strings[4], false);
                    secondaryCheckBox.setSelected(b);

                    secondaryField = new JTextField();
                    secondaryField.addActionListener(this);
                    secondaryField.setText(d_Strings[20]);
                    if(parameters.double_exists(d_Strings[31])) {
                        double d3 = parameters.double_get(d_Strings[32], 100.0);
                        secondaryField.setText(String.valueOf(d3));
                    }

                    hz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, d_Strings[13], 0);
                    hz.addComponent(secondaryCheckBox, 0);
                    hz.addComponent(secondaryField, 10);
                    secondaryField.setEditable(secondaryCheckBox.isSelected());
                    secondaryField.setEnabled(secondaryCheckBox.isSelected());

                    hz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, d_Strings[36], 0);

                    flagCheckBox = new JCheckBox(d_Strings[9]);
                    b = parameters.bool_get(d_Strings[57], false);
                    flagCheckBox.setSelected(b);
                    flagCheckBox.addActionListener(this);
                    hz.addComponent(flagCheckBox, 0);
                    
                    hz.addComponent(new JLabel(d_Strings[2]), 0);
                    panel.addStretch(10);
                }

                panel = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(d_Strings[56], panel);

                GridLayoutWidget gz = panel.createGridLayoutWidget(0, d_Strings[58], 0);
                int row = 0;

                rangeCheckBox = new JCheckBox(d_Strings[33]);
                rangeCheckBox.setSelected(parameters.bool_get(d_Strings[53], false));
                gz.addComponent(rangeCheckBox, row++, 1, 1.0, 10.0);

                minField = new JTextField(parameters.string_get(d_Strings[14], ""));
                maxField = new JTextField(parameters.string_get(d_Strings[41], d_Strings[23]));
                gz.addSimple(row++, new JLabel(d_Strings[46]), minField);
                gz.addSimple(row++, new JLabel(d_Strings[19]), maxField);
                panel.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);
            }

            return tabPane;
        } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
    }


    /**
     * Sets a flag in the parameter tree.
     */
    public void requestRepick() {
        try {
            parameters.bool_put(d_Strings[54], true);
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }


    public void handleGenericObjectListener(Object source, Object param) {
        try {
            if(source == picker) {
                RefractionController ctrl = RefractionController.getInstance();
                if(ctrl.autoRepick) broadcast(this, d_Strings[5]);
            }
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }


    /**
     * Save the widget parameters into the parametertree from the dialog box.
     *
     * @param bFromEvent When true, the call is the result of an event such as a
     * text field committal in the dialog panel, and a change is broadcast.
     */
    protected void saveParameters(boolean bFromEvent) {
        try {
            try {
                parameters.double_put(d_Strings[43], thresholdSlider.getDoubleValue());
                parameters.string_put(d_Strings[49], pickNameField.getText());
                parameters.bool_put(d_Strings[50], rangeCheckBox.isSelected());
                parameters.double_put(d_Strings[0], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0));
                parameters.double_put(d_Strings[15], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0));
                if(flagCheckBox != null) parameters.bool_put(d_Strings[45], flagCheckBox.isSelected());
            } catch(Exception e) { throw wrapException(e); }

            try {
                if(enableCheckBox != null) parameters.bool_put(d_Strings[38], enableCheckBox.isSelected());
            } catch(Exception e) { throw wrapException(e); }

            try {
                if(windowField != null) parameters.double_put(d_Strings[7], Tools_Widget.extractDouble(windowField, 200.0, 1.0, 1000.0));
            } catch(Exception e) { throw wrapException(e); }

            try {
                if(secondaryCheckBox != null) {
                    parameters.bool_put(d_Strings[29], secondaryCheckBox.isSelected());
                    parameters.double_put(d_Strings[32], Tools_Widget.extractDouble(secondaryField, 100.0, 0.0, 200000.0));
                    secondaryField.setEditable(secondaryCheckBox.isSelected());
                    secondaryField.setEnabled(secondaryCheckBox.isSelected());
                }
            } catch(Exception e) { throw wrapException(e); }

            try {
                if(bFromEvent) broadcast(this, d_Strings[24]);
            } catch(Exception e) { throw wrapException(e); }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }


    @Override
    public String getColumnName() {
        try {
            return d_Strings[27];
        } catch(Exception e) { ExceptionMonitor.add(e); }
        return "";
    }


    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            saveParameters(true);
        } catch(Exception e) {ExceptionMonitor.add(e);}
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if(runButton == actionEvent.getSource()) {
                restartRequested = false;
                saveParameters(false);
                broadcast(this, d_Strings[1]);
                return;
            }
            saveParameters(true);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }


    protected void work(Ensemble inputEnsemble) throws Exception {
        try {
            boolean applyStatics = false;
            double minT = 0.0;
            double maxT = 100000.0;
            boolean isGeoSpark = this.getIsRunningInGeoSpark();

            try {
                if(sharedData != null && sharedData.filterEnabled) {
                    applyStatics = parameters.bool_get(d_Strings[50], false);
                    minT = parameters.double_get(d_Strings[0], 0.0);
                    maxT = parameters.double_get(d_Strings[15], 0.0);
                    try { if(applyStatics) inputEnsemble.filter(d_Strings[42], d_Strings[16], minT, maxT);
                    } catch(Exception e) { throw wrapException(e); }
                }
            } catch(Exception e) { throw wrapException(e); }

            boolean isStandalone = false;
            if(!isGeoSpark) {
                RefractionSession2 session = RefractionSession2.getInstance();
                isStandalone = session.isStandalone();
            }

            this.outputEnsemble = inputEnsemble;
            boolean flagBadPicks = parameters.bool_get(d_Strings[45], false);

            double threshold = parameters.double_get(d_Strings[43], 0.8);
            threshold = Math.max(threshold, 0.01);
            threshold = Math.min(threshold, 0.99);
            String inputName = d_Strings[27];
            parameters.string_get(d_Strings[25], EventType.Peak.name());
            parameters.bool_get(d_Strings[3], false);
            boolean useWindow = parameters.bool_get(d_Strings[38], false);
            double window = parameters.double_get(d_Strings[7], 200.0);
            EventType detector = RefractionController.getInstance().getEventType();
            try {
                EnsembleEventWriter.writePicks(inputEnsemble, inputName, detector, (float)threshold, useWindow, 0.0f, (float)window, applyStatics, minT, maxT);
                if(flagBadPicks) EnsembleEventWriter.markBadPicks(inputEnsemble, inputName, detector);
            } catch(Exception e) { throw wrapException(e); }

            boolean addSecondary = parameters.bool_get(d_Strings[29], false);
            if(addSecondary) {
                double allowedMax = parameters.double_get(d_Strings[32], 100.0);
                EnsembleEventWriter.limitPicks(inputEnsemble, inputName, 0.0f, (float)allowedMax);
            }

            // Update plot data
            try {
                inputEnsemble.pickPlotData().addRequiredPick(inputName);
                if(!isStandalone) inputEnsemble.pickPlotData().add(inputName, Color.red, 9, Java2D_PointSymbol.FilledOval);
            } catch(Exception e) { throw wrapException(e); }
            
            hasResult = true;
            resultName = inputName;
        } catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
    }


    public int outputCount() {
        return 1;
    }


    public boolean outputValid(int outputFrom) throws Exception {
        try {
            if(outputFrom != 0) return false;
            return outputEnsemble != null;
        } catch (Exception e) { try { throw wrapException(e); } catch(Exception ei) { throw wrapException(ei); } }
    }


    public String outputName(int outputFrom) throws Exception {
        try {
            if(outputFrom == 0) return d_Strings[17];
        } catch(Exception e) { throw wrapException(e); }
        return d_Strings[48];
    }


    @Override
    public Ensemble output(int outputFrom) throws Exception {
        try {
            if(outputFrom == 0) return outputEnsemble;
            return null;
        } catch(Exception e) { throw wrapException(e); }
    }


    public void reloadEditorWidgetFromParams() {}


    private static RefractionSession2[] sharedHandles;
    private static String[] d_Strings = new String[59];

    // Decodes the string table used by this worker.
    static {
        String[] strings = new String[59];
        RefractionSession2[] handles = new RefractionSession2[3];
        int index = 0;
        setSharedHandles(handles);
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000e';
        int position = -1;
        decode: while (!data.isEmpty()) {
            int key = 48;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int keyValue = key;
                int charIndex = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = keyValue;
                    charCount = remaining;
                    if (remaining <= charIndex) {
                        String decoded = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (currentPass) {
                            case 0:
                                strings[index++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                d_Strings = strings;
                                break decode;
                            default:
                                strings[index++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue decode;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        key = 82;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int keyCurrent = keyValue;
                    int targetIndex = charIndex;
                    char original = target[targetIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 123;
                            break;
                        case 1:
                            mask = 14;
                            break;
                        case 2:
                            mask = 56;
                            break;
                        case 3:
                            mask = 93;
                            break;
                        case 4:
                            mask = 114;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    target[targetIndex] = (char) (original ^ (keyCurrent ^ mask));
                    charIndex++;
                }
            }
        }
    }


    public static void setSharedHandles(RefractionSession2[] _handles) {
        PickingWorker.sharedHandles = _handles;
    }


    public static RefractionSession2[] getSharedHandles() {
        return PickingWorker.sharedHandles;
    }


    private static Exception wrapException(Exception _e) {
        return _e;
    }


}
