package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeDataPage extends LinearLayoutWidget implements
        ItemListener, ActionListener, WizardPage {
    protected DelayTimeParams settings;

    protected JComboBox<String> modeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    protected LinearLayoutWidget elevationPanel;
    protected JTextField elevationField;
    protected JTextField elevationOffsetField = new JTextField(STRINGS[7]);

    protected LinearLayoutWidget depthPanel;
    protected JTextField depthField = new JTextField(STRINGS[1]); // probe depth
    protected JTextField depthOffsetField = new JTextField("");

    protected JTable deepTable = new JTable();
    protected JTable intermediateTable = new JTable();

    private static final String[] STRINGS;

    // Decodes the packed UI strings
    static {
        String[] decoded = new String[12];
        int count = decode("", '\b', 95, decoded, 0);
        decode("", '\u0003', 5, decoded, count);
        STRINGS = decoded;
    }

    private static int decode(String packed, int chunkLength, int key, String[] out, int count) {
        int length = packed.length();
        int pos = 0;
        if (length == 0) return count;
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    public DelayTimeDataPage(DelayTimeParams settings){
        super(Direction.Vertical, 0, null);
        try{
            this.settings = settings;

            // Deep Refractor
            addComponent(new JLabel(STRINGS[2]),0);
            deepTable.setShowGrid(true);
            deepTable.setGridColor(Color.LIGHT_GRAY);
            deepTable.setModel(new TableModelAdapter(this.settings.deepRefractorData));
            addComponent(new JScrollPane(deepTable),11);

            // Intermediate Refractor
            addComponent(new JLabel(STRINGS[6]),0);
            intermediateTable.setShowGrid(true);
            intermediateTable.setGridColor(Color.LIGHT_GRAY);
            intermediateTable.setModel(new TableModelAdapter(this.settings.intermediateRefractorData));
            addComponent(new JScrollPane(intermediateTable),11);

            // The following panel is a subPanel
            cardPanel.setLayout(cardLayout);

            // Layout fixed depth
            depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            // probe depth
            depthField = depthPanel.createSubTextField(STRINGS[11], STRINGS[10], null);

            // probe depth offset
            depthOffsetField = depthPanel.createSubTextField(STRINGS[8], "", null);
            depthPanel.addStretch(10);

            elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

                // Elevation offset
            elevationOffsetField = elevationPanel.createSubTextField(STRINGS[4], "", null);
            elevationPanel.addStretch(10);

            // combo box for selecting elevation mode
            createGapLabel(14);
            modeCombo = createSubComboBox(STRINGS[9], this);

            for (DelayTimeParams.ElevationMode e : DelayTimeParams.ElevationMode.values()) {
                modeCombo.addItem(e.Description);
            }

            // select the first entry by default
            modeCombo.setSelectedIndex(0);

            // create the card panel and add fixed elevation and fixed depth subPanels
            cardPanel.add(elevationPanel, DelayTimeParams.ElevationMode.FixedElevation.Description);
            cardPanel.add(depthPanel, DelayTimeParams.ElevationMode.FixedDepth.Description);
            this.addComponent(cardPanel, 10);

            // source elevation
            elevationField = createSubTextField(STRINGS[3], STRINGS[5], null);

            createGapLabel(14);

            RefractionSession2.refresh();

            // Show selected card
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
        }catch(Exception e){ExceptionMonitor.add(e); }
    }

    @Override
    public void onEnter(){
    try{
        deepTable.setModel(new TableModelAdapter(settings.deepRefractorData));
    }catch(Exception e){ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent e) { }


    @Override
    public void itemStateChanged(ItemEvent e) {
        try{
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
        }catch(Exception E){ExceptionMonitor.add(E); }
    }

    protected void applyAndValidate(){
        try{
            applySettings();
            FileNameChecker.checkRange(settings.delayValues, -888, 888.);
        }catch(Exception e){ExceptionMonitor.add(e); }
    }

    @Override
    public void applySettings(){
    try{
        int i = modeCombo.getSelectedIndex();
        settings.elevationMode = DelayTimeParams.ElevationMode.values()[i];

        /**
         * source elevation
         */
        settings.sourceElevation = Tools_Widget.extractDouble(elevationField, 200, 10, 999999.);

        /**
         * depth
         */
        settings.probeDepth = Tools_Widget.extractDouble(depthField, 200, -999999., 999999.);
        settings.probeDepthOffset = Tools_Widget.extractDouble(depthOffsetField, 0.0, 0.0, 999999.);

        /**
         * elevation offset
         */
        settings.elevationOffset = Tools_Widget.extractDouble(elevationOffsetField, 0.0, -999999., 999999.);


    }catch(Exception E){ExceptionMonitor.add(E); }
    }

    @Override
    public void reset() {
        try{
            deepTable.setModel(new TableModelAdapter(settings.deepRefractorData));

            intermediateTable.setModel(new TableModelAdapter(settings.intermediateRefractorData));
            ArrayList<String> fileNames = FileNameChecker.getFileNames(STRINGS[0]);
            Collections.sort(fileNames);
        }catch(Exception e){ExceptionMonitor.add(e); }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean validatePage() {
        return true;
    }

}
