package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {

    protected JMenu
        menu;

    protected JMenuItem
            loadItem,
            velocityItem,
            modelItem,
            dialogItem,
            solverItem;

    private static final String[] labels;

    // Decodes the packed label strings.
    static {
        final String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0006';
        int pos = -1;
        int seed = 57;
        boolean lastPart = false;
        while (packedLength > 0) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 27;
                        break;
                    case 4:
                        key = 49;
                        break;
                    case 5:
                        key = 98;
                        break;
                    default:
                        key = 77;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\b';
            pos = -1;
            seed = 125;
            lastPart = true;
        }
        labels = decoded;
    }

    public TomographyMenu(final JMenuBar menubar) {
        menu = new JMenu(labels[9]);
        try {
            menubar.add(menu);
            velocityItem = createMenuItem(menu, labels[1]);
            solverItem = createMenuItem(menu, labels[3]);

            menu.addSeparator();
            dialogItem = createMenuItem(menu, labels[5]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JMenuItem createMenuItem(final JMenu menu, final String text) {
        try {
            final JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    public void actionPerformed(final ActionEvent ae) {

        try {
            final IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            if (ae.getSource() == dialogItem) {
                manager.showComponent(InteractiveTomographyPanel.class.getName(), labels[8], labels[7], true);
            } else if (ae.getSource() == velocityItem) {
                manager.showComponent(TomographySettings.class.getName(), labels[6], labels[0], true);
            } else if (ae.getSource() == solverItem)  {
                manager.showComponent(TomographyDelayTimeTask.class.getName(), labels[2], labels[4], true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
