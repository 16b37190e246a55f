/*
 * Builds a grid-based editor for a point style: enable and show checkboxes, a color button, a
 * point symbol editor and a text field for an integer, laid out as label/control rows. Every user
 * action on these controls ends in a broadcast through the GenericObjectListener, with this widget
 * as the source and null as the data, so a caller attaches to getListener and then reads the state
 * back through the getters. The color has no field of its own; it is stored only as the color
 * button's background. Label texts come from the STRINGS table, which the static initializer fills
 * before any instance exists.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Java2D.PointSymbolEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

//#################################################

/**
 * Point style component for pickers.
 */
public class PointStyleWidget extends GridLayoutWidget implements ActionListener, ItemListener {
    //=================================================
    // CLASS DATA
    //=================================================
    private static final String[] STRINGS;

    // Decodes the string table used by this class, stored in two parts.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0010';
        int index = -1;
        int key = 78;
        boolean secondPart = false;
        // Each pass reads chunkLength characters starting after index; the character right after a
        // chunk gives the next chunk's length, and index++ at the top skips it. For example, with
        // length 16 from index -1, a pass reads 0..15, then reads the next length at 16 and
        // resumes at 17.
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                // The mask repeats every seven positions within a chunk, so position 7 is XORed
                // with the same key^mask value as position 0.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else if (!secondPart) {
                encoded = "";
                length = "".length();
                chunkLength = '\u0012';
                index = -1;
                key = 10;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    //=================================================
    // INSTANCE DATA
    //=================================================
    protected JCheckBox         enableCheckBox, 
                                showCheckBox;
    protected JButton           colorButton;
    protected JTextField        textField;
    protected PointSymbolEditor symbolEditor;
    protected GenericObjectListener listener;

    //=================================================
    // CLASS METHODS
    //=================================================

    //=================================================
    // METHODS
    //=================================================
    /**
     * Get listener
     * @return
     */
    public GenericObjectListener getListener() {
        // Return listener. Caller has to attach to it for messages.
        return listener;
    }

    public PointStyleWidget(String categoryTitle) {
        super(0, categoryTitle + STRINGS[0]);

        // Local data
        enableCheckBox = null;
        // These controls are created outside the try, so their fields are set even if the layout
        // below throws.
        textField = new JTextField("");
        symbolEditor = new PointSymbolEditor();
        showCheckBox = new JCheckBox(STRINGS[4]);
        colorButton = new JButton(STRINGS[5]);
        listener = new GenericObjectListener();

        try {
            // Layout
            int i = 0;
            enableCheckBox = new JCheckBox(STRINGS[1]);
            addComponent(enableCheckBox, i, 0, 1.0, 1);
            addComponent(showCheckBox, i, 1, 1.0, 10);
            i++;
            addComponent(new JLabel(STRINGS[3]), i, 0, 1.0, 1);
            addComponent(colorButton, i, 1, 1.0, 10);
            i++;
            addComponent(new JLabel(STRINGS[6]), i, 0, 1.0, 1);
            addComponent(symbolEditor, i, 1, 1.0, 10);
            i++;
            addComponent(new JLabel(STRINGS[2]), i, 0, 1.0, 1);
            addComponent(textField, i, 1, 1.0, 10);
            i++;

            // Connections
            colorButton.addActionListener(this);
            enableCheckBox.addActionListener(this);
            showCheckBox.addActionListener(this);
            textField.addActionListener(this);
            symbolEditor.addItemListener(this);

            // Default settings
            enableCheckBox.setSelected(true);
            showCheckBox.setSelected(true);
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Transmit message that something has happened
            listener.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    /**
     * A programmatic color change does not broadcast; only a choice made in the chooser does.
     */
    public void setColor(Color color) {
        colorButton.setBackground(color);
    }

    public Color getColor() {
        return colorButton.getBackground();
    }

    public int getIntegerValue(int levelMin, int levelMax) {
        return Tools_Widget.extractInteger(textField,7, levelMin, levelMax);
    }

    public boolean isShowChecked() {
        return showCheckBox.isSelected();
    }

    /**
     * Like the constructor defaults, this changes the checkbox silently, without an ActionEvent or
     * a broadcast.
     */
    public void setEnableChecked(boolean state) {
        enableCheckBox.setSelected(state);
    }

    public boolean isEnableChecked() {
        return enableCheckBox.isSelected();
    }

    public void setSymbol(Java2D_PointSymbol symbol) {
        try {
            symbolEditor.setSymbol(symbol);
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    public Java2D_PointSymbol getSymbol() {
        try {
            return symbolEditor.getSymbol();
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
        // Reached only when the editor threw; the exception is logged and X is returned instead of
        // being propagated.
        return Java2D_PointSymbol.X;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Handle color button
            if (e.getSource() == colorButton) {
                // showDialog blocks until the chooser closes and returns null on cancel, so a
                // cancel leaves the color unchanged and skips the broadcast.
                Color color = JColorChooser.showDialog(null, "", colorButton.getBackground());
                if (color == null)
                    return;
                // Storing the choice in the button background is what getColor later reads back.
                colorButton.setBackground(color);
            }

            // Transmit message that something has happened
            listener.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
}

//#################################################
