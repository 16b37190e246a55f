package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Shared.DatumSelectionPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

////////
/**
 * Page that prompts the user for the SEGY import options.
 */
public class SegyImportOptionsPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
    ////////////////////////
    // FIELDS
    protected SegyImportSettings settings;
    protected AppRegistry staticsPanel = new AppRegistry(3, AppRegistry.AppStarterInstance.Statics);
    protected DatumSelectionPanel datumPanel = new DatumSelectionPanel(3, messages[6]);
    protected RadioChoicePanel headerPanel = new RadioChoicePanel(3);
    protected JCheckBox includeCheckBox = new JCheckBox(messages[7]);
    protected JTextField scaleField = new JTextField(messages[4]);
    protected JComboBox<String> orderCombo = new JComboBox<String>();
    protected JTextField limitField = new JTextField(messages[0]);

    ////////////////////////
    // CONSTRUCTORS
    public SegyImportOptionsPage(SegyImportSettings settings_)
    {
    	super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            // initialize fields
            settings = settings_;

            // layout the GUI
            addComponent(staticsPanel, 0);
            addComponent(datumPanel, 0);
            addComponent(headerPanel, 0);
            includeCheckBox.setSelected(false);
            GridLayoutWidget miscGrid = createGridLayoutWidget(0,messages[8],0);
            int row = 0;
            miscGrid.addSimple(row++,new JLabel(" "),includeCheckBox,new JLabel(" "));
            miscGrid.addSimple(row++,new JLabel(messages[2]),scaleField,new JLabel(" "));
            miscGrid.addSimple(row++,new JLabel(messages[15]),orderCombo,new JLabel(messages[9]));
            miscGrid.addSimple(row++,new JLabel(messages[13]),limitField,new JLabel(messages[11],JLabel.LEFT));
            orderCombo.addItem(messages[12]);
            orderCombo.addItem(messages[10]);
            orderCombo.addItem(messages[1]);
            orderCombo.addItem(messages[3]);
            orderCombo.addItem(messages[5]);
            orderCombo.addItem(messages[14]);
            addStretch(10);

            // connect event listeners
            datumPanel.getSelectionNotifier().addListener(this);
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    ////////////////////////
    // METHODS
    public void handleGenericObjectListener(Object source, Object action) {}

    @Override public void reset() {}

    @Override public GenericObjectListener getListener() {return null;}

    @Override public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            handleGenericObjectListener(null,null);
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    @Override public boolean validatePage()
    {
        try
        {
            return staticsPanel.isInputValid();
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
            return false;
        }
    }

    @Override public void applySettings()
    {
        try
        {
            settings.headerKey = datumPanel.getSelection();
            settings.projectName = staticsPanel.getValue();
            settings.groupKey = headerPanel.getSelectedText();
            settings.sampleRate = (float) Tools_Widget.extractDouble(scaleField,25.0,10.0,200.0);
            settings.ignoreGaps = includeCheckBox.isSelected();
            settings.sourceIndex = 1 + orderCombo.getSelectedIndex();
            settings.receiverIndex = Tools_Widget.extractInteger(limitField,0,0,100000);
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    @Override public void onEnter() {}

    ////////
    // STRING TABLE
    private static final String[] messages;
    static {
        String[] decoded = new String[16];
        int count = 0;
        // two blocks of length-prefixed chunks, each block decoded with its own key
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\u0004';
        int key = 41;
        boolean lastBlock = false;
        int position = -1;
        while (block.length() > 0) {
            position++;
            char[] chars = block.substring(position,position+chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char)(chars[index]^(key^((index%7 == 0)? 94:((index%7 == 1)? 26:((index%7 == 2)? 71:((index%7 == 3)? 119:((index%7 == 4)? 39:((index%7 == 5)? 74:75))))))));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blockLength) {
                chunkLength = block.charAt(position);
                continue;
            }
            if (lastBlock) break;
            lastBlock = true;
            block = "";
            blockLength = block.length();
            chunkLength = '\u001e';
            key = 112;
            position = -1;
        }
        messages = decoded;
    }
}
