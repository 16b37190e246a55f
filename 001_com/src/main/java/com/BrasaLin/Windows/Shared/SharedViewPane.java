package com.BrasaLin.Windows.Shared;

import javax.swing.JPanel;

/**
 * A tab of the SEG-Y dialog's shared page. The code names it and shows it, and says nothing of what it holds:
 * it stays an empty panel.
 */
public class SharedViewPane extends JPanel
{
}
