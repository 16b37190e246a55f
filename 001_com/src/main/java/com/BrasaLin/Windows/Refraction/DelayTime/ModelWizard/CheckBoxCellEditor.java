package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/** Edits the valid flag of a row of the model table with a centred check box; a click takes at once. */
public class CheckBoxCellEditor extends DefaultCellEditor
{
	public CheckBoxCellEditor(JCheckBox box)
	{
		super(box);
		box.setHorizontalAlignment(SwingConstants.CENTER);
		setClickCountToStart(1);
	}
}
