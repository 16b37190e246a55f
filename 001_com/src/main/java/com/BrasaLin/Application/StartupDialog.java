/*
 * Builds a modal start window and shows it from inside its constructor. Each button's action
 * command is the name of its Choice. actionPerformed turns the pressed button's command back into
 * a Choice, stores it in selection, sets the current plugin for ImportPlugin and disposes the
 * window. Disposing the window lets the blocked setVisible call return.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The first window: asks what to start with, one button for each choice.
 * The plugin import is offered with the list of plugins found; the one shown becomes the current plugin.
 * The constructor returns when a choice is made; it is in selection (Cancel when the window is closed).
 */
public class StartupDialog extends JDialog implements ActionListener
{
    public enum Choice
    {
        Cancel, OpenProject, ImportMultiple, Synthetic2D, Merge, ImportMarine2D, ImportSegyExp, ImportECHOS,
        ImportGLI, ImportBinaryPickFiles, ImportSei2D, ImportPlugin
    }

    /**
     * This stays Cancel unless a button is pressed, because closing the window only disposes it
     * and never writes this field.
     */
    public Choice selection = Choice.Cancel;

    protected JComboBox<Object> pluginBox = new JComboBox<Object>();

    public StartupDialog(String title)
    {
        try
        {
            setTitle(title);
            getContentPane().setLayout(new BorderLayout());

            JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
            buttons.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            // Every Choice except Cancel gets a button here, in declaration order; Cancel's button
            // is added after the loop so it comes last.
            for (Choice choice : Choice.values())
            {
                if (choice == Choice.Cancel)
                    continue;
                JButton button = new JButton(choice.name());
                button.setActionCommand(choice.name());
                button.addActionListener(this);
                if (choice == Choice.ImportPlugin)
                {
                    for (Object plugin : PluginManager.singleton().getPluginList())
                        pluginBox.addItem(plugin);
                    // With no plugins found, the button cannot be pressed, so actionPerformed
                    // never reads the selection of an empty box.
                    button.setEnabled(pluginBox.getItemCount() > 0);
                    JPanel row = new JPanel(new GridLayout(1, 2, 4, 4));
                    row.add(button);
                    row.add(pluginBox);
                    buttons.add(row);
                }
                else
                {
                    buttons.add(button);
                }
            }
            JButton cancelButton = new JButton(Choice.Cancel.name());
            cancelButton.setActionCommand(Choice.Cancel.name());
            cancelButton.addActionListener(this);
            buttons.add(cancelButton);

            getContentPane().add(buttons, BorderLayout.CENTER);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Because the window is application-modal, the setVisible call below blocks until
            // dispose, so all layout must be done before it.
            setModalityType(ModalityType.APPLICATION_MODAL);
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // valueOf works only because each action command was set to a Choice name; any other
            // command throws, is reported, and leaves the window open.
            selection = Choice.valueOf(event.getActionCommand());
            if (selection == Choice.ImportPlugin)
                PluginManager.singleton().setCurrentPlugin((String) pluginBox.getSelectedItem());
            dispose();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
