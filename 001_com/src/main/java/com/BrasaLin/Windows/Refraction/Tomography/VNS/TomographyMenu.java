/*
 * Builds a top-level menu with three items on a given menu bar and opens a matching component when
 * one is chosen. The menu object listens to all of its own items, and actionPerformed tells them
 * apart by object identity. Each choice passes a component class name and two labels to the
 * application's component manager. Every label comes from a string table that the static
 * initializer fills once, before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener
{
    protected JMenu menu;
    /**
     * The item references are kept so actionPerformed can match an event source by reference
     * against each one.
     */
    protected JMenuItem delayItem;
    protected JMenuItem tomographyItem;
    protected JMenuItem receiverItem;

    /**
     * Indexed by the constructor and by actionPerformed; it is assigned only once, at the end of
     * the static initializer.
     */
    private static final String[] strings;

    public TomographyMenu(JMenuBar menuBar)
    {
        // The menu is created outside the try, so the field is set even if adding it to the bar or
        // creating an item fails.
        menu = new JMenu(strings[1]);
        try
        {
            menuBar.add(menu);
            // The call order fixes the display order: delay item, receiver item, a separator, then
            // the tomography item.
            delayItem = createItem(menu, strings[0]);
            receiverItem = createItem(menu, strings[3]);
            menu.addSeparator();
            tomographyItem = createItem(menu, strings[8]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * On failure this returns null, so the matching field stays null and that item's branch in
     * actionPerformed can never match.
     */
    protected JMenuItem createItem(JMenu menu, String item)
    {
        try
        {
            JMenuItem menuItem = new JMenuItem(item);
            menu.add(menuItem);
            // Registering this menu object sends all three items' events into the same
            // actionPerformed.
            menuItem.addActionListener(this);
            return menuItem;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // The component manager is fetched from the application singleton on every event
            // rather than cached.
            IComponentManager frame = SharedApplicationData.singleton().getComponentManager();
            // The delay item opens RayTracer and the receiver item opens TraceDelayApplier. A
            // source that matches none of the three items does nothing.
            if (e.getSource() == delayItem)
                frame.showComponent(RayTracer.class.getName(), strings[7], strings[7], true);
            else if (e.getSource() == tomographyItem)
                frame.showComponent(InteractiveTomographyPanel.class.getName(), strings[2], strings[5], true);
            else if (e.getSource() == receiverItem)
                frame.showComponent(TraceDelayApplier.class.getName(), strings[6], strings[4], true);
        }
        catch (Exception ex)
        {
            // The exception is recorded rather than rethrown, so it does not escape into the Swing
            // event dispatch.
            ExceptionMonitor.add(ex);
        }
    }

    // decodes the string table: two encoded sources, each a sequence of length-prefixed parts
    static
    {
        // Nine slots, filled in order through end across both sources.
        String[] tempStorage = new String[9];
        int end = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '&';
        int i = -1;
        int key = 43;
        boolean secondPart = false;
        while(encodedLength > 0)
        {
            i++;
            // Because i starts at -1 and is incremented first, each part begins just after the
            // previous part's length character.
            char[] charArray = encoded.substring(i, i + partLength).toCharArray();
            int keyBase = key;
            for(int iTemp = 0, arrayLength = charArray.length; iTemp < arrayLength; iTemp++)
            {
                int keyConstant;
                switch (iTemp % 7)
                {
                    case 0: keyConstant = 0x01; break;
                    case 1: keyConstant = 0x6f; break;
                    case 2: keyConstant = 0x79; break;
                    case 3: keyConstant = 0x4c; break;
                    case 4: keyConstant = 0x4e; break;
                    case 5: keyConstant = 0x3c; break;
                    default: keyConstant = 0x10; break;
                }
                // Each character is XORed with the source key combined with a constant chosen by
                // its position modulo 7.
                charArray[iTemp] = (char)(charArray[iTemp] ^ (keyBase ^ keyConstant));
            }
            String string = new String(charArray);
            string = string.intern();
            tempStorage[end++] = string;

            i += partLength;
            // When the current source has more data, the next character gives the next part's
            // length. Otherwise the loop switches once to the second source, with its own key and
            // first length, and then stops.
            if(i < encodedLength)
            {
                partLength = encoded.charAt(i);
                continue;
            }
            if(secondPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            partLength = 7;
            i = -1;
            key = 47;
            secondPart = true;
        }
        strings = tempStorage;
    }
}
