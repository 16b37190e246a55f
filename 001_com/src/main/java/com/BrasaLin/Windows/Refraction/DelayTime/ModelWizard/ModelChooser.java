/*
 * Shows a row holding a label, a combo box of ModelColumnType constants and an edit button, each
 * made by the layout helpers with this object passed as listener. setModel writes the label as a
 * stored prefix plus the model set's history count plus one, then selects the combo entry that is
 * the very object modelSet.createEmptyGrid() returns. Exceptions while building the row go to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelChooser extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
	protected JLabel label;
	protected JComboBox modelCombo;
	protected JButton editButton;

	public ModelChooser()
	{
		super(Direction.Horizontal, 3, null);
		String[] flags=TraceInfo.getFlags();
		// A blank label is made before the try block so label is never null and the label getter
		// and setter still work if createLabel throws.
		label=new JLabel("");
		try
		{
			label=createLabel(strings[3],0,10);
			modelCombo=createSubComboBox(strings[1],this);
			editButton=createButton(strings[2],this,10);
			// One 300 by 25 size caps both the label and the combo so neither grows past it when
			// the row stretches.
			Dimension d=new Dimension();
			d.height=25;
			d.width=300;
			label.setMaximumSize(d);
			modelCombo.setMaximumSize(d);
			ModelColumnType[] modelColumnTypes=ModelColumnType.values();
			for (int i=0; i<modelColumnTypes.length; i++)
			{
				modelCombo.addItem(modelColumnTypes[i]);
				if (flags!=null) return;
			}
			addStretch(10);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setModel(ModelSet modelSet)
	{
		// History is shown one-based: a history of 2 makes the label read the prefix followed by
		// "3".
		int m=modelSet.getHistory()+1;
		String s=strings[0];
		s+=Integer.toString(m);
		label.setText(s);
		String[] flags=TraceInfo.getFlags();
		int n=modelCombo.getItemCount();
		int k=-1;
		for (int i=0; i<n; i++)
		{
			Object item=modelCombo.getItemAt(i);
			if (flags!=null) return;
			// Matching is by identity, not equals, and the loop does not stop at a hit, so the
			// last identical item wins.
			if (item==modelSet.createEmptyGrid()) k=i;
			if (flags!=null) break;
		}
		// A match at index 0 leaves the selection unchanged, as does no match, where k stays -1.
		if (k>0) modelCombo.setSelectedIndex(k);
	}

	public String getLabelText()
	{
		return label.getText();
	}

	public void setLabelText(String labelText)
	{
		label.setText(labelText);
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}
	private static final String[] strings;
	// decodes the XOR-encoded string table, read in length-prefixed chunks from two source strings
	static
	{
		String[] decoded=new String[4];
		int count=0;
		String source="";
		int length=source.length();
		char chunkLength=6;
		int key=72;
		boolean lastPart=false;
		int index=-1;
		while (true)
		{
			if (length==0) break;
			index++;
			// The first chunk starts at 0 because index begins at -1; later chunks start one past
			// the length character.
			char[] chars=source.substring(index,index+chunkLength).toCharArray();
			for (int j=0; j<chars.length; j++)
			{
				int mask;
				switch (j%7)
				{
					case 0:
						mask=11;
						break;
					case 1:
						mask=92;
						break;
					case 2:
						mask=57;
						break;
					case 3:
						mask=26;
						break;
					case 4:
						mask=2;
						break;
					case 5:
						mask=27;
						break;
					default:
						mask=28;
						break;
				}
				// Each character is XORed with the key combined with one of seven masks chosen by
				// its position modulo 7.
				chars[j]^=(char)(key^mask);
			}
			decoded[count++]=new String(chars).intern();
			index+=chunkLength;
			if (index<length)
			{
				// The character after each chunk holds the next chunk's length as its numeric char
				// value.
				chunkLength=source.charAt(index);
				continue;
			}
			if (lastPart) break;
			source="";
			length=source.length();
			chunkLength=9;
			key=46;
			lastPart=true;
			index=-1;
		}
		strings=decoded;
	}
}
