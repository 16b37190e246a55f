package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*** This is the wizard page for the Delay Time analysis ***/

public class DelayTimePage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
    //Members
    protected DelayTimeSettings settings;
    protected JList<String> pageList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected LinearLayoutWidget firstColumn;
    protected JTextField valueField = new JTextField(strings[20]);
    protected JComboBox<String> valueModeCombo = new JComboBox<String>();
    protected LinearLayoutWidget secondColumn;
    protected JTextField lowField = new JTextField(strings[4]);
    protected JTextField highField = new JTextField(strings[4]);
    protected JComboBox<String> highUsageCombo = new JComboBox<String>();

    protected LinearLayoutWidget sixthColumn;
    protected JTextField startFrequencyField = new JTextField(strings[4]);
    protected JTextField endFrequencyField = new JTextField(strings[21]);

    protected LinearLayoutWidget thirdColumn;
    protected JTextField frequencyField = new JTextField(strings[4]);
    protected JComboBox<String> frequencyUsageCombo = new JComboBox<String>();  //Polygon usage
    protected ComboStringListWrapper filterListWrapper = new ComboStringListWrapper();
    protected JButton addItemButton;

    protected ComboStringListWrapper categoryWrapper = new ComboStringListWrapper();
    protected LinearLayoutWidget categoryPanel; //Panel
    protected JButton refreshButton;

    protected LinearLayoutWidget fourthColumn;
    protected JComboBox<String> modeCombo = new JComboBox<String>();

    protected boolean suppressSelection = false;  //True to suppress the selection listener

    private static int[] keyState;
    private static final String[] strings;

    //Decode the string table
    static
    {
        String[] decoded = new String[22];
        int[] initialState = new int[1];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '#';
        int position = -1;
        int xorBase = 90;
        boolean lastPart = false;
        setKeyState(initialState);
        while (true)
        {
            if (encodedLength == 0) break;
            position++;
            char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chunk.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0: key = 11; break;
                    case 1: key = 29; break;
                    case 2: key = 101; break;
                    case 3: key = 119; break;
                    case 4: key = 94; break;
                    case 5: key = 114; break;
                    default: key = 66; break;
                }
                chunk[index] = (char) (chunk[index] ^ (xorBase ^ key));
            }
            decoded[count++] = new String(chunk).intern();

            //Read the length of the next chunk
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;

            //Switch to the second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            xorBase = 44;
            lastPart = true;
        }
        strings = decoded;
    }

    //Constructor
    public DelayTimePage(DelayTimeSettings settings)
    {
        //Call base class
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);

        try
        {
            this.settings = settings;

            //Create column 1
            firstColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Create column 2
            secondColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Create column 3
            thirdColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Create 4th column
            fourthColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Create 5th column
            categoryPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Create 6th column
            sixthColumn = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            //Fill 5th column
            categoryPanel.addComponent(new JLabel(strings[17]), 0);
            categoryPanel.addComponent(categoryWrapper, 0);
            refreshButton = categoryPanel.createButton(strings[5], this, 0);
            categoryPanel.addStretch(100);
            categoryWrapper.setStringArray(FileNameChecker.getFileNames());

            //Fill 4th column
            modeCombo.addItem(strings[18]);
            modeCombo.addItem(strings[19]);
            modeCombo.setSelectedIndex(0);

            fourthColumn.addComponent(new JLabel(strings[0]), 0);
            fourthColumn.addComponent(modeCombo, 0);
            fourthColumn.addStretch(100);

            //Fill column 3
            thirdColumn.addComponent(new JLabel(strings[12]), 0);
            thirdColumn.addComponent(frequencyField, 0);
            thirdColumn.createGapLabel(10);
            thirdColumn.addComponent(frequencyUsageCombo, 0);
            thirdColumn.createGapLabel(10);
            thirdColumn.addComponent(new JLabel(strings[11]), 0);
            thirdColumn.addComponent(filterListWrapper, 0);
            addItemButton = thirdColumn.createButton(strings[15], this, 0);
            thirdColumn.addStretch(100);

            //Fill filterWrapper
            ArrayList<String> items = FileNameChecker.getFileNames();
            items.add(0, strings[16]);
            filterListWrapper.setStringArray(items);

            //Fill usage combo
            populateUsageCombo(frequencyUsageCombo);

            //Set 6th column
            sixthColumn.addComponent(new JLabel(strings[2]), 0);
            sixthColumn.addComponent(startFrequencyField, 0);
            sixthColumn.addComponent(new JLabel(strings[7]), 0);
            sixthColumn.addComponent(endFrequencyField, 0);
            sixthColumn.addStretch(100);

            //Fill column 2
            secondColumn.addComponent(new JLabel(strings[10]), 0);
            secondColumn.addComponent(lowField, 0);

            secondColumn.addComponent(new JLabel(strings[6]), 0);
            secondColumn.addComponent(highField, 0);
            secondColumn.createGapLabel(10);

            secondColumn.addComponent(highUsageCombo, 0);  //Usage
            secondColumn.addStretch(100);

            //Fill usage combo
            populateUsageCombo(highUsageCombo);

            //Fill first column
            firstColumn.addComponent(new JLabel(strings[1]), 0);
            firstColumn.addComponent(valueField, 0);
            firstColumn.createGapLabel(10);

            firstColumn.addComponent(valueModeCombo, 0);  //Usage
            firstColumn.addStretch(100);

            //Fill usage combo
            populateUsageCombo(valueModeCombo);

            //Create panel
            cardPanel.setLayout(cardLayout);
            DefaultListModel<String> pageModel = new DefaultListModel<String>();
            pageModel.addElement(settings.firstPageName);  //Add page 1
            pageModel.addElement(settings.secondPageName);  //Add page 2
            pageModel.addElement(settings.thirdPageName);  //Add page 3
            pageModel.addElement(settings.fourthPageName);  //Add page 4
            pageModel.addElement(settings.fifthPageName);  //Add page 5
            pageModel.addElement(settings.sixthPageName);  //Add page 6
            cardPanel.add(firstColumn, settings.firstPageName);  //Add card 1
            cardPanel.add(secondColumn, settings.secondPageName);  //Add card 2
            cardPanel.add(thirdColumn, settings.thirdPageName);  //Add card 3
            cardPanel.add(fourthColumn, settings.fourthPageName);  //Add card 4
            cardPanel.add(categoryPanel, settings.fifthPageName);  //Add card 5
            cardPanel.add(sixthColumn, settings.sixthPageName);  //Add card 6

            //Fill list
            pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  //Single selection mode
            pageList.getSelectionModel().addListSelectionListener(this);  //Add listener
            pageList.setModel(pageModel);  //Set list model

            //Add list to this panel
            LinearLayoutWidget listPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            listPanel.addComponent(new JLabel(strings[14]), 0);
            listPanel.addComponent(new JScrollPane(pageList), 10);

            this.createGapLabel(30);  //Add label
            this.addComponent(cardPanel, 10);  //Add card panel

            //Select first page
            pageList.setSelectedIndex(0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //Called when an action is performed
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            RefractionSession2.getInstance();

            //Check for add button
            if (e.getSource() == addItemButton)
            {
                ArrayList<String> items = FileNameChecker.getFileNames();
                items.add(0, strings[3]);
                filterListWrapper.setStringArray(items);
            }

            //Check for refresh button
            else if (e.getSource() == refreshButton)
                categoryWrapper.setStringArray(FileNameChecker.getFileNames());
        }
        catch (Exception exception) { ExceptionMonitor.add(exception); }
    }

    //Update the wizard panel based on current refraction settings
    @Override
    public void onEnter()
    {
        try
        {
            //Get refraction settings
            settings.refractionSettings = RefractionSession2.getInstance().getRefractionSettings();

            //Show or hide the usage combo boxes
            valueModeCombo.setVisible(settings.refractionSettings.isPolygonUsageEnabled());
            frequencyUsageCombo.setVisible(settings.refractionSettings.isPolygonUsageEnabled());
            highUsageCombo.setVisible(settings.refractionSettings.isPolygonUsageEnabled());

            //Reset combo box if disabled
            if (!settings.refractionSettings.isPolygonUsageEnabled())
            {
                valueModeCombo.setSelectedIndex(0);
                frequencyUsageCombo.setSelectedIndex(0);
                highUsageCombo.setSelectedIndex(0);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //Method to get the listener
    @Override
    public GenericObjectListener getListener() { return null; }

    //Method to populate the usage combo
    protected void populateUsageCombo(JComboBox<String> combo)
    {
        try
        {
            //Fill usage combo
            combo.addItem(strings[8]);
            combo.addItem(strings[13]);
            combo.addItem(strings[9]);
            combo.setSelectedIndex(0);
            combo.setVisible(this.settings.refractionSettings.isPolygonUsageEnabled());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //Called when a list selection is made
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        try
        {
            //Check for suppression
            if (suppressSelection)
                return;

            //Save selected item
            settings.selectedPage = pageList.getSelectedValue();

            //Show card
            cardLayout.show(cardPanel, settings.selectedPage);
        }
        catch (Exception excep) { ExceptionMonitor.add(excep); }
    }

    //Convenience method to get the polygon usage that corresponds to a combo box
    protected PolygonUsage getPolygonUsage(JComboBox<String> combo)
    {
        try
        {
            //Check for proper polygon usage
            if (combo.getSelectedIndex() == 1)
                return PolygonUsage.Inside;  //Use polygons inside
            else if (combo.getSelectedIndex() == 2)
                return PolygonUsage.Outside;  //Use polygons outside
            else
                return PolygonUsage.NotUsed;  //Do not use polygon
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return PolygonUsage.NotUsed;  //Do not use polygon on error
        }
    }

    //Returns true if the page is complete
    @Override
    public boolean validatePage() { return true; }

    //Writes settings to provided settings object
    @Override
    public void applySettings()
    {
        try
        {
            settings.selectedCategory = categoryWrapper.getSelectedString();
            settings.firstModeSelected = modeCombo.getSelectedIndex() == 0;
            settings.frequency = Tools_Widget.extractDouble(frequencyField, 1000.0, 1.0, 1E07);  //Frequency value
            settings.frequencyUsage = getPolygonUsage(frequencyUsageCombo);  //Polygon usage
            settings.useFilter = filterListWrapper.getSelectedIndex() >= 1;  //Whether to use the selected filter
            settings.filterName = filterListWrapper.getSelectedString(); //Filter polygon

            settings.lowLimit = Tools_Widget.extractDouble(lowField, 0.0, -1E20, 1E20);
            settings.highLimit = Tools_Widget.extractDouble(highField, 0.0, -1E20, 1E20);
            settings.highUsage = getPolygonUsage(highUsageCombo);

            settings.value = Tools_Widget.extractDouble(valueField, 0.0, -1E20, 1E20);
            settings.valueUsage = getPolygonUsage(valueModeCombo);

            settings.startFrequency = Tools_Widget.extractDouble(startFrequencyField, 1000.0, 100.0, 20000.0);
            settings.endFrequency = Tools_Widget.extractDouble(endFrequencyField, 1000.0, 100.0, 20000.0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //Rebuilds the page list from the settings
    @Override
    public void reset()
    {
        int[] currentKeyState = getKeyState();

        //Update options list
        try
        {
            boolean displayStack = false;
            if (settings.sessionLoaded && settings.sessionType == 0)
                displayStack = true;  //Display sixth page

            //Save current selection
            suppressSelection = true;
            int selected = pageList.getSelectedIndex();

            //Add parameters
            DefaultListModel<String> model = new DefaultListModel<String>();
            model.addElement(settings.firstPageName);
            model.addElement(settings.secondPageName);
            model.addElement(settings.thirdPageName);
            model.addElement(settings.fourthPageName);
            model.addElement(settings.fifthPageName);

            //Add sixth page
            if (displayStack)
                model.addElement(settings.sixthPageName);
            if (!displayStack || currentKeyState == null)
                selected = Math.min(selected, 4);

            //Load model
            pageList.setModel(model);
            pageList.setSelectedIndex(selected);

            //Display card panel
            settings.selectedPage = pageList.getSelectedValue();
            cardLayout.show(cardPanel, settings.selectedPage);

            // Stop suppressing selection
            suppressSelection = false;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }

        //Stop suppressing selection
        suppressSelection = false;

        if (RefractionSession2.getKeyState() == null)
            DelayTimePage.setKeyState(new int[3]);
    }

    public static void setKeyState(int[] state) { keyState = state; }

    public static int[] getKeyState() { return keyState; }

    /*** Convenience class for polygon usage combo box ***/
    protected class PolygonUsageComboBox extends JComboBox<String>
    {
        private static final String[] itemStrings;

        //Decode the item strings
        static
        {
            String[] decoded = new String[3];
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u000f';
            int position = -1;
            while (encodedLength > 0)
            {
                position++;
                char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chunk.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0: key = 33; break;
                        case 1: key = 5; break;
                        case 2: key = 23; break;
                        case 3: key = 50; break;
                        case 4: key = 63; break;
                        case 5: key = 37; break;
                        default: key = 107; break;
                    }
                    chunk[index] = (char) (chunk[index] ^ (74 ^ key));
                }
                decoded[count++] = new String(chunk).intern();

                //Read the length of the next chunk
                if ((position += chunkLength) < encodedLength)
                {
                    chunkLength = encoded.charAt(position);
                    continue;
                }
                break;
            }
            itemStrings = decoded;
        }

        public PolygonUsageComboBox()
        {
            int[] currentKeyState = DelayTimePage.getKeyState();
            this.addItem(itemStrings[1]);
            this.addItem(itemStrings[2]); //Add items
            this.addItem(itemStrings[0]);
            if (currentKeyState == null)
                RefractionSession2.setKeyState(new int[3]);
        }

        public PolygonUsage getSelectedUsage() { return PolygonUsage.values()[this.getSelectedIndex()]; }
    }
}
