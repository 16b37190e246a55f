package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Tools.IconCatalog;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Tool panels in tabs down the left side, each tab showing the picture of its style (its text when the picture is
 * missing) and the caller's tool tip.
 */
public class TabbedToolPanel extends javax.swing.JPanel
{
	protected JTabbedPane tabs = new JTabbedPane(JTabbedPane.LEFT);

	public TabbedToolPanel()
	{
		super(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	public void addPanel(ColorButtonStyle style, JComponent panel, String toolTip)
	{
		java.net.URL picture = IconCatalog.findResource(style.Bitmap);
		javax.swing.ImageIcon icon = picture == null ? null : new javax.swing.ImageIcon(picture);
		tabs.addTab(icon == null ? style.DefaultText : null, icon, panel, toolTip);
	}
}
