package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NameEntryDialog extends JDialog implements ActionListener {

    public NameEntryDialog(JFrame mainWindow) {
        super(mainWindow, strings[2], true);

        try {

            getContentPane().setLayout(new BorderLayout());

            RefractionSession2.getInstance();

            LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);

            layout.addComponent(new JLabel(strings[1]), 0);

            layout.addHorzPair(new JLabel(strings[0]), 0, nameField, 10);

            getContentPane().add(layout, strings[5]);

            confirmButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonLayout.addComponent(confirmButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);
            getContentPane().add(buttonLayout, strings[6]);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            pack();
            setLocationRelativeTo(null);

            setVisible(true);
            requestFocus();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            if (e.getSource() == confirmButton) {
                RefractionSession2 session = RefractionSession2.getInstance();
                String name = nameField.getText();
                if (name.length() > 0) {
                    new File(session.getDatabaseFolder(), name).mkdirs();
                    session.setSubdirectory(name);
                }
                session.createDatabase();
                dispose();
                return;
            }

            if (e.getSource() == cancelButton) {
                dispose();
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    } // END function actionPerformed

    protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton confirmButton = new JButton(strings[3]);
    protected JButton cancelButton = new JButton(strings[4]);
    protected JTextField nameField = new JTextField("");
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table.
        String[] decoded = new String[7];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u000f';
        int offset = -1;
        outer: while (true) { if (sourceLength == 0) { strings = decoded; break; }
            int key = 107;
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
                                sourceLength = "".length();
                                chunkLength = '\u0006';
                                offset = -1;
                                break;
                        }
                        key = 39;
                        offset++;
                        chunk = source.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 72;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 5;
                            break;
                        case 4:
                            mask = 77;
                            break;
                        case 5:
                            mask = 58;
                            break;
                        default:
                            mask = 24;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

}
