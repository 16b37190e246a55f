/*
 * Stacks a four-way mode selector above two labeled, empty panel slots, and keeps a trace
 * reference that only setTrace sets. Callers read the selected mode through isFirstMode and
 * isSecondMode, which test the selector's index. Index 0, and any index past 2, makes both of them
 * false. The labels and the mode names come from a string table filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingPanelWidget extends LinearLayoutWidget {
    public boolean isFirstMode()
    {
        // Index 1 is the second name given to the selector, since index 0 is the first.
        return settingsWidget.getSelectedIndex() == 1;
    }
    public boolean isSecondMode()
    {
        return settingsWidget.getSelectedIndex() == 2;
    }

    /**
     * Kept in fields so that other code can fill the slots after construction. Each slot gets
     * weight 10, and the labels get 0.
     */
    protected PanelSlot leftPanel = new PanelSlot();
    protected PanelSlot rightPanel = new PanelSlot();
    protected ModeSelectorWidget settingsWidget;
    protected EnsembleTrace trace;

    public void setTrace(EnsembleTrace trace)
    {
        try {
            this.trace = trace;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PickingPanelWidget()
    {
        super(Direction.Vertical, 0, null);

        try {
            // Four names are passed, so the selector's indices run from 0 to 3, and only 1 and 2
            // have a test.
            settingsWidget = new ModeSelectorWidget(Direction.Vertical, strings[1], strings[5], strings[3], strings[4]);
            addComponent(settingsWidget, 0);

            JLabel label = new JLabel(strings[2]);
            // Both labels are built the same way: three steps bigger and blue. The label variable
            // is reused for the second one.
            Tools_FontChanger.changeSizeOfFont(label, 3);
            label.setForeground(Color.blue);
            addComponent(label, 0);
            addComponent(leftPanel, 10);

            label = new JLabel(strings[0]);
            Tools_FontChanger.changeSizeOfFont(label, 3);
            label.setForeground(Color.blue);
            addComponent(label, 0);
            addComponent(rightPanel, 10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * An empty JPanel subclass whose only use is as the type of the two slots.
     */
    protected class PanelSlot extends JPanel {
    }
    private static final String[] strings;
    static {
        // Six entries, one for each label and mode name used above.
        String[] result = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 32;
        int index = -1;
        boolean secondPart = false;
        while (true) {
            if (dataLength == 0) break;
            index++;
            // Reads a chunk of chunkLength characters. The first chunk's length is fixed here, and
            // later lengths are read from the data.
            char[] buffer = data.substring(index, index + chunkLength).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                int magic;
                switch (i % 7) {
                    case 0:
                        magic = 108;
                        break;

                    case 1:
                        magic = 12;
                        break;

                    case 2:
                        magic = 29;
                        break;

                    case 3:
                        magic = 104;
                        break;

                    case 4:
                        magic = 113;
                        break;
                    case 5:
                        magic = 98;
                        break;
                    default:
                        magic = 112;
                        break;
                }
                // The key repeats every seven characters and is XORed with 123 before being
                // applied.
                buffer[i] = (char) (buffer[i] ^ (123 ^ magic));
            }

            result[count++] = new String(buffer).intern();

            index += chunkLength;
            if (index < dataLength) {
                // the next chunk's length is stored in front of it
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondPart) break;

            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = 33;
            index = -1;
        }

        strings = result;
    }
}
