/*
 * Shows two check boxes and a color button, and applies their state to an ensemble for display.
 * load reads the form values and color from a sub-tree of a ParameterTree, and save writes them
 * back to that same sub-tree, so load has to run before save has anywhere to write. applyTo copies
 * the trace box onto every trace and sets the ensemble's color, display flag and type label. Each
 * click or color change is sent out through the listener so that an owner can call applyTo again.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FormBuilder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

/**
 * Catches and logs every failure through ExceptionMonitor rather than throwing, so a bad tree or
 * ensemble leaves the widget's state as it was.
 */
public class PickSettingsWidget extends LinearLayoutWidget implements ActionListener {
    protected JCheckBox traceCheckBox = new JCheckBox(strings[0]);
    protected JCheckBox ensembleCheckBox = new JCheckBox(strings[9]);
    protected JButton colorButton;
    /**
     * Used as the chooser's start value and the button's background until load or a dialog
     * replaces it.
     */
    protected Color color = new Color(255, 255, 210);
    /**
     * Binds each check box to a key so that load and store move their selected state to and from
     * the parameter tree, with false as the default.
     */
    protected FormBuilder settings = new FormBuilder();
    /**
     * Carries change notices to whoever registered; it sends this widget as sender with a null
     * argument.
     */
    protected GenericObjectListener listener = new GenericObjectListener();

    public PickSettingsWidget(String title)
    {
        super(Direction.Horizontal, 0, title);

        try {
            addComponent(traceCheckBox, 1);
            traceCheckBox.addActionListener(this);

            addComponent(ensembleCheckBox, 1);
            ensembleCheckBox.addActionListener(this);

            // The button is kept in a field so that actionPerformed can tell its events apart from
            // the check boxes' events.
            colorButton = createButton(strings[7], this, 10);
            colorButton.setBackground(color);
            colorButton.setBorderPainted(false);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            settings.register(strings[6], ensembleCheckBox, false);
            settings.register(strings[3], traceCheckBox, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void load(ParameterTree tree)
    {
        try {
            // A null tree throws a NullPointerException here, which is caught, and then the color
            // keeps its old value.
            settings.load(tree.ParameterTree_get(strings[1]));
            color = this.settings.getTree().color_get(strings[2], new Color(255, 255, 200));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void save()
    {
        try {
            // Writes the check box states into the tree that load gave; the null test after it
            // stops the color write when no tree was ever loaded.
            settings.store();

            if (settings.getTree() == null) return;

            settings.getTree().color_put(strings[10], color);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applyTo(Ensemble ensemble)
    {
        PickControl.getStrings();

        try {
            if (ensemble == null) return;
            // Every trace gets the same flag, so one click turns marking on or off for the whole
            // ensemble.
            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                trace.h.i = traceCheckBox.isSelected();
            }

            boolean isShot;
            // The Tools_Ensemble tests return an int, and any value of zero or more counts as a
            // match.
            isShot = Tools_Ensemble.isShotEnsemble(ensemble) >= 0;

            boolean isReceiver;
            isReceiver = Tools_Ensemble.isReceiverEnsemble(ensemble) >= 0;

            ensemble.displayColor = color;
            // Only shot or receiver ensembles can be shown. Any other kind is forced off, whatever
            // the box says.
            ensemble.displayEnabled = isShot || isReceiver ? ensembleCheckBox.isSelected() : false;
            if (isReceiver) ensemble.typeLabel = strings[4];
            // If both tests match, the shot label wins because it is set last. For example, isShot
            // at 0 and isReceiver at 0 leave strings[5].
            if (isShot) ensemble.typeLabel = strings[5];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public GenericObjectListener getListener()
    {
        return listener;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == colorButton) {
                // The chooser returns null on cancel, so the null test below keeps the old color.
                // The local variable hides the field, which is why the field is written through
                // this.
                Color color = JColorChooser.showDialog(this, strings[8], this.color);
                if (color != null) {
                    this.color = color;
                    colorButton.setBackground(this.color);
                    listener.broadcast(this, null);
                }
            }

            if (event.getSource() == ensembleCheckBox) {
                listener.broadcast(this, null);
            }

            if (event.getSource() == traceCheckBox) {
                listener.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    private static final String[] strings;
    static {
        // Holds eleven entries. The fields above read the table at construction, so it must be
        // filled first, and a static initializer runs before any instance is made.
        String[] result = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 13;
        int index = -1;
        boolean secondPart = false;
        // Reads chunks from the first data string, then from the second. secondPart makes sure
        // that at most two strings are read.
        while (true) {
            if (dataLength == 0) break;
            // index starts at -1 and is bumped before each read. The first chunk starts at 0, and
            // each later read skips the length character that comes before it.
            index++;
            char[] buffer = data.substring(index, index + chunkLength).toCharArray();
            for (int i = 0; i < buffer.length; i++) {
                int magic;
                switch (i % 7) {
                    case 0:
                        magic = 55;
                        break;

                    case 1:
                        magic = 5;
                        break;

                    case 2:
                        magic = 55;
                        break;

                    case 3:
                        magic = 25;
                        break;

                    case 4:
                        magic = 70;
                        break;
                    case 5:
                        magic = 42;
                        break;
                    default:
                        magic = 38;
                        break;
                }
                // Each character is XORed with 124 combined with a key that repeats every seven
                // characters, chosen by i % 7.
                buffer[i] = (char) (buffer[i] ^ (124 ^ magic));
            }

            result[count++] = new String(buffer).intern();

            // Moves past the chunk to its length character. For example, a first chunk of 13 ends
            // at 13, the character at 13 gives the next length, and the next read starts at 14.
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
            chunkLength = 16;
            index = -1;
        }

        strings = result;
    }
}
