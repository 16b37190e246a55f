package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JFrame;

/**
 * The main window of the open project.
 */
public class ProgressState extends JFrame
{
    protected boolean faultDetection;
    protected boolean secondaryMode;

    public ProgressState(boolean faultDetection, boolean secondaryMode)
    {
        this.faultDetection = faultDetection;
        this.secondaryMode = secondaryMode;

        try
        {
            setTitle(RefractionSession2.getInstance().projectName());
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(1200, 800);
            setLocationRelativeTo(null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
