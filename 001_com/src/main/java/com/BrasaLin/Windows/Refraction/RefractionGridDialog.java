/*
 * Edits one set of angle, origin and bin-size values and, on OK, writes them into two shared
 * objects: first the CoordinateTransform model, then the Grid3D_Conversion grid via applyChanges.
 * The form is application-modal and is shown by the constructor, which therefore returns only
 * after OK, Cancel or closing the window disposes it. Unlike the model, the grid receives the
 * single bin size on both axes. Exceptions in setup, in the model update and in applyChanges are
 * each passed to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateTransform;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class RefractionGridDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{   
    protected JButton okButton;
    protected JButton cancelButton;

    protected JTextField angleField;
    protected JTextField originXField;
    protected JTextField originYField;
    protected JTextField binSizeField;

    /**
     * Both references belong to the caller, and OK changes them in place, model first and grid
     * second.
     */
    protected Grid3D_Conversion grid;
    protected CoordinateTransform model;
    
    /**
     * The angle is displayed as passed and read back as degrees. The bin size shown comes from
     * model rather than grid, so model must be non-null for setup to finish; grid is used only on
     * OK.
     */
    public RefractionGridDialog(Grid3D_Conversion grid, CoordinateTransform model,
        double angle, double originX, double originY)
    {
        super();
        
        okButton = new JButton(strings[2]);
        cancelButton = new JButton(strings[1]);
        
        angleField = new JTextField("");
        originXField = new JTextField("");
        originYField = new JTextField("");
        binSizeField = new JTextField("");

        try
        {
            this.grid = grid;
            this.model = model;
            
            getContentPane().setLayout(new BorderLayout());
            
            GridLayoutWidget layout = new GridLayoutWidget(3, null);
            
            angleField.setText(Tools_Strings.getString(angle, 2));
            originXField.setText(Tools_Strings.getString(originX, 1));
            originYField.setText(Tools_Strings.getString(originY, 1));

            binSizeField.setText(Tools_Strings.getString(model.binSize(), 2));
            
            // The rows hold the angle, origin X, origin Y and bin-size fields in that order, each
            // with its label in column 0 and its field in column 1.
            int row = 0;
                        
            layout.createLabel(strings[8], row, 0);
            layout.addComponent(angleField, row, 1, 1.0, 10.0);
            row++;

            layout.createLabel(strings[6], row, 0);
            layout.addComponent(originXField, row, 1, 1.0, 10.0);
            row++;

            layout.createLabel(strings[7], row, 0);
            layout.addComponent(originYField, row, 1, 1.0, 10.0);
            row++;

            layout.createLabel(strings[3], row, 0);
            layout.addComponent(binSizeField, row, 1, 1.0, 10.0);
            row++;
            
            LinearLayoutWidget buttons =
                new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            buttons.addComponent(okButton, 0);
            buttons.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            buttons.addStretch(10);
                
            // These constraints must be BorderLayout position names; otherwise add throws and the
            // catch below skips the rest of setup.
            getContentPane().add(layout, strings[0]);
            getContentPane().add(buttons, strings[5]);
            
            // Application modality plus setVisible(true) below means the constructor blocks here
            // until the dialog is disposed.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            
            pack();
                
            setTitle(strings[4]);
            
            setLocationRelativeTo(null);
            
            setVisible(true);
            
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void handleGenericObjectListener(Object source, Object arg)
    {
        
    }
    
    /**
     * Copies the same field text into grid instead of model. It uses the grid's own current angle
     * and origin as fallbacks but a fixed 100 for the bin size. An unparsable bin-size entry
     * therefore keeps the model's previous size yet gives the grid 100 on both axes. Its own
     * try/catch means a failure here is logged and OK still disposes the dialog.
     */
    protected void applyChanges()
    {
        try
        {
            // The field holds degrees and the grid holds radians, so typing 90 stores π/2 ≈
            // 1.5708.
            double defaultAngle = grid.inlineAngle() * 180 / Math.PI;
            double angle = Tools_Widget.extractDouble(angleField, defaultAngle, -360.0, 360.0);
            grid.setInlineAngle(angle * Math.PI / 180);
            
            double defaultBinSize = 100;
            double binSize = Tools_Widget.extractDouble(binSizeField, defaultBinSize, 10.0, 2000.0);
            // The single bin size is applied to both inline and crossline, so 25 gives a 25 × 25
            // bin.
            grid.setBinSize(binSize, binSize);
            
            double defaultOriginX = grid.originX();
            double originX = Tools_Widget.extractDouble(originXField, defaultOriginX,
                -Double.MAX_VALUE, Double.MAX_VALUE);
                
            double defaultOriginY = grid.originY();
            double originY = Tools_Widget.extractDouble(originYField, defaultOriginY,
                -Double.MAX_VALUE, Double.MAX_VALUE);
            
            grid.setOrigin(originX, originY);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == okButton)
            {
                // The model angle is also in radians; its current value converted to degrees is
                // the fallback, so π/4 gives 45.
                double defaultAngle = model.angle() * 180 / Math.PI;
                double angle = Tools_Widget.extractDouble(angleField, defaultAngle, -360.0, 360.0);
                model.setAngle(angle * Math.PI / 180);
                
                // Here the model's current bin size, not the fixed 100 used for the grid, is the
                // fallback, bounded to 10–2000.
                double defaultBinSize = model.binSize();
                double binSize = Tools_Widget.extractDouble(binSizeField, defaultBinSize, 10.0, 2000.0);
                model.setBinSize(binSize);
                
                double defaultOriginX = model.originX();
                double originX = Tools_Widget.extractDouble(originXField, defaultOriginX,
                    -Double.MAX_VALUE, Double.MAX_VALUE);
                    
                double defaultOriginY = model.originY();
                double originY = Tools_Widget.extractDouble(originYField, defaultOriginY,
                    -Double.MAX_VALUE, Double.MAX_VALUE);
                
                // The model is fully updated before applyChanges. If any model setter throws, the
                // outer catch skips both the grid update and dispose, so the dialog stays open.
                model.setOrigin(originX, originY);

                // Re-reads every field instead of reusing the values above, so the grid's
                // fallbacks come from the grid itself.
                applyChanges();

                dispose();
            }

            if (e.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Nine entries, filled by the static block below and indexed by the constructor for labels,
     * BorderLayout constraints, button text and the title.
     */
    private static final String[] strings = new String[9];

    // Decodes the UI strings: two length-prefixed segment lists, each XORed with its own key.
    static
    {
        int iString = 0;
        String string = "";
        int len = string.length();
        int key = 86;
        int pos = -1;
        int segmentLen = 6;
        boolean secondPart = false;
        while (!string.isEmpty())
        {
            // pos points at the preceding length char, or -1 at the start, so ++pos skips it
            // before a segment of segmentLen chars is cut.
            String nextString = string.substring(++pos, pos + segmentLen);
            char[] chars = nextString.toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int code = chars[j];
                // The mask cycles through seven constants by position within the segment, each
                // combined with the current key.
                switch(j % 7)
                {
                case 0: code ^= key ^ 47; break;
                case 1: code ^= key ^ 68; break;
                case 2: code ^= key ^ 39; break;
                case 3: code ^= key ^ 71; break;
                case 4: code ^= key ^ 60; break;
                case 5: code ^= key ^ 124; break;
                default: code ^= key ^ 123; break;
                }
                chars[j] = (char)code;
            }
            strings[iString++] = new String(chars).intern();
            if ((pos += segmentLen) < len)
            {
                segmentLen = string.charAt(pos);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            // Moves to the second list with its own key and first length. secondPart ends the loop
            // once that list runs out.
            string = ""; len = string.length(); segmentLen = 8;
            key = 114; pos = -1; secondPart = true;
        }
    }

}
