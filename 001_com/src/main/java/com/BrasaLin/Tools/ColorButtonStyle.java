package com.BrasaLin.Tools;

/**
The picture buttons and tabs of the program: each has a bitmap resource (looked up through IconCatalog.findResource),
a text shown when the bitmap is missing, and a tool tip.
*/
public enum ColorButtonStyle {
	Basemap("basemap.png", "Map", "Map"),
	Color("color.png", "Color", "Choose a color"),
	Diagram("diagram.png", "Diagram", "Diagram"),
	FileOpen("fileopen.png", "...", "Choose a file"),
	PickControl("pickcontrol.png", "Picks", "Pick control"),
	Profile("profile.png", "Profile", "Profile"),
	Sequence("sequence.png", "Sequence", "Processing sequence"),
	Wiggle("wiggle.png", "Traces", "Trace display");

	public final String Bitmap;
	public final String DefaultText;
	public final String ToolTip;

	ColorButtonStyle(String bitmap, String defaultText, String toolTip) {
		Bitmap = bitmap;
		DefaultText = defaultText;
		ToolTip = toolTip;
	}
}
