package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Modal dialog asking for a name, an offset and a scale value. */
public class ProjectNameDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener {

    protected RefractionSession2 refraction;

    protected JButton cancelButton, okButton;

    protected JTextField nameField;
    protected JLabel statusLabel;

    protected JTextField offsetField;
    protected JTextField scaleField;

    protected String configPath;
    protected ParameterTree settings;

    public boolean confirmed;

    public double getOffsetValue() {
        return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0);
    }

    public double getScaleValue() {
        return Tools_Widget.extractDouble(scaleField, 1000.0, 100.0, 20000.0);
    }

    public String getPrefixedName() {
        try {
            return STRINGS[3] + nameField.getText();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return "";
    }

    public ProjectNameDialog() {
        cancelButton = new JButton(STRINGS[17]);
        okButton = new JButton(STRINGS[13]);

        nameField = new JTextField(STRINGS[2]);
        statusLabel = new JLabel(" ");

        offsetField = new JTextField(STRINGS[18]);
        scaleField = new JTextField(STRINGS[4]);

        settings = new ParameterTree();

        confirmed = false;

        try {
            refraction = RefractionSession2.getInstance();
            configPath = refraction.getWorkingDirectory() + "" + STRINGS[11];
            settings.read(configPath);

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid;
            int gridX = 0;
            grid = layout.createGridLayoutWidget(3, 0);
            grid.addSimple(gridX++, new JLabel(STRINGS[5]), nameField);
            grid.addSimple(gridX++, new JLabel(STRINGS[0]), statusLabel);
            grid.addSimple(gridX++, new JLabel(STRINGS[19]), offsetField);
            grid.addSimple(gridX++, new JLabel(STRINGS[6]), scaleField);

            nameField.setText(settings.string_get(STRINGS[15], STRINGS[14]));
            offsetField.setText(Double.toString(settings.double_get(STRINGS[8], 1000.0)));
            scaleField.setText(Double.toString(settings.double_get(STRINGS[9], 1000.0)));

            nameField.getDocument().addDocumentListener(this);

            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addStretch(10);
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            buttons.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(layout, STRINGS[20]);
            getContentPane().add(buttons, STRINGS[16]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            pack();

            setSize(getSize().width + 200, getSize().height);

            setTitle(STRINGS[7]);

            setLocationRelativeTo(null); // Center
            validateName();
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void validateName() {
        try {
            okButton.setEnabled(false);

            String name = nameField.getText();

            statusLabel.setText("");

            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[12]);
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[21]);
                return;
            }

            if (Tools_Strings.startsWithNumber(name)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[1]);
                return;
            }

            String message = STRINGS[10] + name;

            okButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(message);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* interface DocumentListener */
    @Override
    public void insertUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* interface DocumentListener */
    @Override
    public void removeUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* interface DocumentListener */
    @Override
    public void changedUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getConnection() {
        try {
            return RefractionSession2.getInstance().getDatabaseConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    public void handleGenericObjectListener(Object sender, Object data) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == okButton) {
                confirmed = true;
                dispose();
                return;
            }

            if (event.getSource() == cancelButton) {
                dispose();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] strings = new String[22];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int position = -1;
        decode:
        while (true) {
            if (dataLength == 0) { STRINGS = strings; break decode; }
            int seed = 118;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int currentSeed = seed;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(buffer).intern();
                        switch (currentStage) {
                            case 0:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                STRINGS = strings;
                                break decode;
                            default:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue decode;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        seed = 93;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    char original = buffer[index];
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 122;
                            break;
                        case 1:
                            key = 98;
                            break;
                        case 2:
                            key = 23;
                            break;
                        case 3:
                            key = 20;
                            break;
                        case 4:
                            key = 119;
                            break;
                        case 5:
                            key = 119;
                            break;
                        default:
                            key = 23;
                            break;
                    }
                    buffer[index] = (char) (original ^ (currentSeed ^ key));
                    index++;
                }
            }
        }
    }
}
