package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickRefractionController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

//#################################################

/**
 * Dialog box that asks users to choose an item from a list.
 */
public class ChoiceDialog extends JDialog implements ActionListener {
    //=================================================
    // CLASS DATA
    //=================================================
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0006';
        int index = -1;
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 64;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (8 ^ mask));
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

    public static class ChoiceItem {
        //=================================================
        // CLASS DATA
        //=================================================

        //=================================================
        // INSTANCE DATA
        //=================================================
        public String groupTitle=  "";
        public String buttonText = "";
        public String caption= "";

        //=================================================
        // CLASS METHODS
        //=================================================

        //=================================================
        // METHODS
        //=================================================
    }

    //=================================================
    // CLASS DATA
    //=================================================
    public static class ChoiceList {
        //=================================================
        // CLASS DATA
        //=================================================

        //=================================================
        // INSTANCE DATA
        //=================================================
        public ArrayList<ChoiceItem> items = new ArrayList<>();

        //=================================================
        // CLASS METHODS
        //=================================================

        //=================================================
        // METHODS
        //=================================================
        public void addItem(String groupTitle, String caption, String buttonText) {
            try  {
                ChoiceItem ci = new ChoiceItem();
                ci.groupTitle = groupTitle;
                ci.buttonText = buttonText;
                ci.caption = caption;
                items.add(ci);
            } catch (Exception ex) {
                ExceptionMonitor.add( ex);
            }
        }
    }
    protected class ItemRow {
        //=================================================
        // CLASS DATA
        //=================================================

        //=================================================
        // INSTANCE DATA
        //=================================================
        public ChoiceItem       item;
        public LinearLayoutWidget     widget;
        public JButton          button;
        public JLabel           label;
        //=================================================
        // CLASS METHODS
        //=================================================

        //=================================================
        // METHODS
        //=================================================
    }

    //=================================================
    // INSTANCE DATA
    //=================================================
    protected ArrayList<ItemRow> rows = new ArrayList<>();
    protected JCheckBox              suppressCheckBox = new JCheckBox(STRINGS[1]);
    public String selectedChoice = "";

    //=================================================
    // CLASS METHODS
    //=================================================

    //=================================================
    // METHODS
    //=================================================
    /**
     * CONSTRUCTOR
     *
     * @param heading
     * @param parent
     * @param title
     * @param items
     */
    public ChoiceDialog(String heading, Frame parent, String title, ChoiceList items) {
        super(parent, title, true);
        try {
            // Form
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget lw = LinearLayoutWidget.vert(5, null);

            // Heading
            if (heading != null) {
                JLabel label = lw.createLabel(heading, 0, 0);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
            }

            // List of items
            Color bgColor = new Color(255, 255, 255);
            Color selColor = new Color(255, 255, 255);
            int offset = 0;
            for (ChoiceItem ci : items.items) {
                ItemRow row = new ItemRow();
                row.item = ci;
                // Row containing label and button
                row.widget = lw.createVertical(3, ci.groupTitle, 0);

                // Label
                if (ci.caption != null)
                    row.label = row.widget.createLabel(ci.caption, 0, 0);

                // Button
                row.button = row.widget.createButton(ci.buttonText, this,0);
                rows.add(row);
                offset++;
            }

            // Suppress checkbox
            lw.addComponent(suppressCheckBox, 0);

            // Add the form to the dialog
            getContentPane().add(lw, STRINGS[0]);

            // Initialize the Frame
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width + 50, getSize().height);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    /**
     * Button pushed
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Check if the suppression checkbox is set.
            if(suppressCheckBox.isSelected()) {
                SharedApplicationData.singleton().getParameterTree().bool_put(STRINGS[2], false);
                SharedApplicationData.singleton().saveParameterTree();

                PickRefractionController.reset();
                PickRefractionController.enabled = false;
            }

            // Set the SelectedChoice member to the user selected
            // option.
            for (ItemRow row : rows) {
                if (e.getSource() == row.button) {
                    selectedChoice = row.button.getText();
                }
            }

            // Close the dialog.
            dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
}

//#################################################
