package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * JTable Cell renderer for tables that display java.awt.Color objects.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

    // ==================================================
    // CLASS DATA
    // ==================================================
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int index = -1;
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (52 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    // ==================================================
    // INSTANCE DATA
    // ==================================================
    Border normalBorder = null;
    Border selectedBorder = null;
    boolean useBorders = true;

    // ==================================================
    // CLASS METHODS
    // ==================================================

    // ==================================================
    // METHODS
    // ==================================================
    public ColorCellRenderer(boolean useBorders) {
        this.useBorders = useBorders;
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        try {
            // Return if the value to display is null
            if (value == null)
                return this;

            // Color check
            if (!(value instanceof java.awt.Color))
                return this;

            // Display color
            java.awt.Color displayColor = (java.awt.Color) value;
            setBackground(displayColor);

            // Border
            if (useBorders) {
                if (isSelected) {
                    if (selectedBorder == null) {
                        selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
                    }
                    setBorder(selectedBorder);
                } else {
                    if (normalBorder == null) {
                        normalBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
                    }
                    setBorder(normalBorder);
                }
            }

            // Tooltip
            setToolTipText(STRINGS[2] + displayColor.getRed() + STRINGS[1] + displayColor.getGreen() + STRINGS[0] + displayColor.getBlue());
        }
        // Exceptions
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

}

//#################################################
