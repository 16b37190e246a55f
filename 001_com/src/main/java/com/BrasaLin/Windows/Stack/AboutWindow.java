/*
 * Fills a read-only text area once, at construction, with describe's text: the program version,
 * Java version and vendor from the system properties, the session's project name and path or
 * "none", and the maximum heap. The text is not refreshed when a project opens later unless
 * describe is called again.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The stack menu's information window: the program's version, the Java runtime and the open project. */
public class AboutWindow extends JPanel
{
	protected JTextArea text = new JTextArea();

	public AboutWindow()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		text.setText(describe());
	}

	public String describe()
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		StringBuilder b = new StringBuilder();
		b.append("Version: ").append(Pecos.VERSION).append('\n');
		b.append("Java: ").append(System.getProperty("java.version")).append(" (").append(System.getProperty("java.vendor")).append(")\n");
		b.append("Project: ").append(session.isReady() ? session.projectName() + " (" + session.projectPath() + ")" : "none").append('\n');
		// Shifting the byte count right by 20 divides it by 1,048,576 and keeps whole megabytes:
		// 4294967296 bytes shows as 4096 MB.
		b.append("Memory: ").append(Runtime.getRuntime().maxMemory() >> 20).append(" MB\n");
		return b.toString();
	}
}
