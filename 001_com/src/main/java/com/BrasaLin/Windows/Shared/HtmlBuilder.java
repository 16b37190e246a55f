package com.BrasaLin.Windows.Shared;

/** Builds the HTML text of a label: paragraphs, and entries of a name in bold followed by its text. A null text is empty. */
public class HtmlBuilder
{
	protected StringBuilder body = new StringBuilder();

	protected static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void append(String text)
	{
		body.append("<p>").append(escape(text)).append("</p>");
	}

	public void appendEntry(String name, String text)
	{
		body.append("<p><b>").append(escape(name)).append("</b> ").append(escape(text)).append("</p>");
	}

	public String toHtml()
	{
		return "<html>" + body + "</html>";
	}
}
