package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Windows.Shared.HtmlBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    protected ButtonGroup buttonGroup = new ButtonGroup();
    protected JRadioButton deepestRadio;
    protected JRadioButton intermediateRadio;

    private static final String[] STRINGS;

    // Decodes the packed UI strings
    static {
        String[] decoded = new String[15];
        int count = decode("", '\u0005', 59, decoded, 0);
        decode("", '\b', 110, decoded, count);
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
                        mask = 97;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 122;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 48;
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

    public RefractorChoicePage(DelayTimeParams settings){

    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try{
        HtmlBuilder builder = new HtmlBuilder();
        builder.append(STRINGS[1]);
        builder.append(STRINGS[14]);
        builder.append(STRINGS[5]);
        addComponent(new JLabel(builder.toHtml()), 0);

        createGapLabel(10);

        builder = new HtmlBuilder();
        builder.append(STRINGS[7]);
        addComponent(new JLabel(builder.toHtml()), 0);

        createGapLabel(20);

        deepestRadio = new JRadioButton(STRINGS[2]);
        intermediateRadio = new JRadioButton(STRINGS[13]);
        buttonGroup.add(deepestRadio);
        buttonGroup.add(intermediateRadio);
        deepestRadio.setSelected(true);

        addComponent(deepestRadio, 0);

        builder = new HtmlBuilder();
        builder.appendEntry(STRINGS[4], STRINGS[10]);
        builder.appendEntry(STRINGS[11], STRINGS[0]);
        builder.appendEntry(STRINGS[12], STRINGS[9]);
        addComponent(new JLabel(builder.toHtml()), 0);

        createGapLabel(20);

        addComponent(intermediateRadio, 0);

        builder = new HtmlBuilder();
        builder.appendEntry(STRINGS[3], STRINGS[8]);
        builder.appendEntry(STRINGS[6], STRINGS[9]);
        addComponent(new JLabel(builder.toHtml()), 0);


        addStretch(10);

        this.settings = settings;
    }
    catch(Exception E){ E.printStackTrace(); }
    }

    protected DelayTimeParams settings;

    @Override
    public void applySettings() {
        try{
            if (deepestRadio.isSelected()){
                settings.refractorMode = DelayTimeParams.RefractorMode.AlwaysUseDeepestRefractor;
            }
            if(intermediateRadio.isSelected()){
                settings.refractorMode = DelayTimeParams.RefractorMode.JustUseIntermediateDatum;
            }
        }catch(Exception e){ExceptionMonitor.add(e); }
    }

    @Override
    public void reset() {
        try{
            if (settings.refractorMode == DelayTimeParams.RefractorMode.AlwaysUseDeepestRefractor)
                deepestRadio.setSelected(true);
            if (settings.refractorMode == DelayTimeParams.RefractorMode.JustUseIntermediateDatum)
                intermediateRadio.setSelected(true);
        }
        catch(Exception E){ExceptionMonitor.add(E); }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public boolean validatePage() {
        return true;
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }
}
