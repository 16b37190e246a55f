/*
 * Shows a fixed HTML help page in a read-only editor pane that scrolls and fills the panel.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A page that tells what the delay-time menu's items do. */
public class HelpWindow extends JPanel
{
	/**
	 * Built once as a constant; Swing's own HTML support renders only simple markup such as
	 * headings, paragraphs and lists.
	 */
	protected static final String PAGE = "<html><body>"
			+ "<h2>Delay-time statics</h2>"
			+ "<p>Each first-break pick is assigned to a refractor by its offset: the refractor table gives each layer "
			+ "its offset range, velocity and intercept delay. The delay of a shot and of a receiver on each refractor "
			+ "is the weighted mean of what its picks leave after the travel time along the refractor and the delay "
			+ "of the other end; the results go to the DT and error columns of the shot and receiver tables.</p>"
			+ "<ul><li>The refractor dialogs edit the layers on the picks or on the traces and keep them with the project.</li>"
			+ "<li>The view copies or interpolates the delay and velocity columns of another line.</li>"
			+ "<li>The mode and value dialogs set how shot delays and the pulse delay are taken.</li>"
			+ "<li>Swapping moves the delay columns of one refractor to another.</li></ul>"
			+ "</body></html>";

	public HelpWindow()
	{
		super(new BorderLayout());
		// The "text/html" type makes the pane render PAGE as markup instead of showing its tags.
		JEditorPane pane = new JEditorPane("text/html", PAGE);
		// Otherwise the user could type into the help text.
		pane.setEditable(false);
		// The centre region gives the scroll pane all the panel's space, so a long page scrolls.
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}
}
