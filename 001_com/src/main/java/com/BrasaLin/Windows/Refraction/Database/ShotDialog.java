package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ShotDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    protected RecordDetailPanel detailPanel;
    protected JButton closeButton = new JButton(strings[4]);
    protected JButton applyButton = new JButton(strings[6]);
    protected JLabel messageLabel = new JLabel(strings[1]);
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table.
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true) { if (sourceLength == 0) { strings = decoded; break; }
            int key = 22;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(offset);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(offset);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = ""
                                        .length();
                                chunkLength = '\u0017';
                                offset = -1;
                                break;
                        }
                        key = 88;
                        offset++;
                        chunk = source.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 88;
                            break;
                        case 3:
                            mask = 91;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public ShotDialog() {

        try {

            getContentPane().setLayout(new BorderLayout());

            detailPanel = new RecordDetailPanel();

            LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonBar.addStretch(10);
            buttonBar.addComponent(applyButton, 0);
            buttonBar.addComponent(closeButton, 0);
            buttonBar.addStretch(10);

            applyButton.addActionListener(this);
            closeButton.addActionListener(this);

            getContentPane().add(detailPanel, strings[0]);
            getContentPane().add(buttonBar, strings[2]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            setSize(1050, 850);
            setTitle(strings[7]);
            setLocationRelativeTo(null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void openShot(Ensemble ensemble, int i) {
        try {

            RefractionSession2.getInstance().shotTable();
            HashMap_Integer shots = RefractionSession2.getInstance().shotIndex();

            if (!shots.containsKey(i)) {
                JOptionPane.showMessageDialog(null, strings[3], strings[8], JOptionPane.ERROR_MESSAGE);
                return;
            }

            detailPanel.showShot(ensemble, i);
            setVisible(true);
            requestFocus();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void openReceiver(Ensemble ensemble, int i) {
        try {

            RefractionSession2.getInstance().receiverTable();
            HashMap_Integer receivers = RefractionSession2.getInstance().receiverIndex();

            if (!receivers.containsKey(i)) {
                JOptionPane.showMessageDialog(null, strings[9], strings[5], JOptionPane.ERROR_MESSAGE);
                return;
            }

            detailPanel.showReceiver(ensemble, i);
            setVisible(true);
            requestFocus();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            return RefractionSession2.getInstance().getDatabase();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object value, Object sender) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            if (e.getSource() == applyButton) {

                detailPanel.applyChanges();
                setVisible(false);
                return;
            }

            if (e.getSource() == closeButton) {

                setVisible(false);
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

} // END class ShotDialog
