package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceRangeWidget extends ParameterWidget implements ActionListener
{
	protected JRadioButton intRadio;
	protected JRadioButton doubleRadio;
	protected ButtonGroup radioGroup;
	protected JTextField lowField;
	protected JTextField highField;
	protected JCheckBox enabledCheck;

	protected String modeKey;
	protected String lowerKey;
	protected String upperKey;
	protected String enabledKey;

	public TraceRangeWidget(String title,int spacing,ParameterTree param,GenericObjectListener.Listener list,String tableKey,String columnKey,String tableLabel,String columnLabel,String modeKey,String lowerKey,String upperKey,String enabledKey)
	{
		super(title,spacing,param,list,tableKey,columnKey,tableLabel,columnLabel);
		String[] labels = TraceRangeWidget.labels;
		intRadio = new JRadioButton(labels[2]);
		int[] codes = HeaderSelectWidget.getCodes();
		doubleRadio = new JRadioButton(labels[6]);
		radioGroup = new ButtonGroup();
		lowField = new JTextField("");
		highField = new JTextField("");
		enabledCheck = new JCheckBox(labels[3]);

		try
		{
			this.modeKey = modeKey;
			this.lowerKey = lowerKey;
			this.upperKey = upperKey;
			this.enabledKey = enabledKey;

			radioGroup.add(intRadio);
			radioGroup.add(doubleRadio);

			addSimple(row++, new JLabel(labels[4]), lowField);
			addSimple(row++, new JLabel(labels[1]), highField);
			addSimple(row++, intRadio, doubleRadio);
			addSimple(row++, enabledCheck,new JLabel(" "));

			boolean bool = params.bool_get(enabledKey, false);
			enabledCheck.setSelected(bool);

			bool = params.bool_get(modeKey, true);
			if(bool)
			{
				intRadio.setSelected(true);
				int a = params.int_get(lowerKey, 0);
				int b = params.int_get(upperKey, 0);

				lowField.setText(Integer.toString(a));
				highField.setText(Integer.toString(b));
			}
			if(bool == false || codes != null)
			{
				doubleRadio.setSelected(true);
				double a = params.double_get(lowerKey, 0);
				double b = params.double_get(upperKey, 0);
				lowField.setText(Double.toString(a));
				highField.setText(Double.toString(b));
			}

			lowField.addActionListener(this);
			highField.addActionListener(this);
			enabledCheck.addActionListener(this);
			intRadio.addActionListener(this);
			doubleRadio.addActionListener(this);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	public void applyFilter(Ensemble engine)
	{
		int[] codes = HeaderSelectWidget.getCodes();
		try
		{
			if(engine == null) return;
			boolean bool = this.params.bool_get(enabledKey, false);
			if(!bool) return;
			String table = this.params.string_get(tableKey, labels[5]);
			String column = this.params.string_get(columnKey, labels[0]);

			if(!engine.dictionary().containsEntry(table, column)) return;
			int hxIndex = engine.dictionary().getEntryIndex(table, column);

			bool = this.params.bool_get(modeKey, true);

			if(bool)
			{
				int a = this.params.int_get(lowerKey, 0);
				int b = this.params.int_get(upperKey, 0);
				int i=0;
				do
				{
					if(i >= engine.traceCount()) break;
					EnsembleTrace xx = engine.trace(i);
					int val = xx.header().getInt(hxIndex);
					if(codes != null) return;

					boolean keep = (val >= a) && (val <= b);
					if(xx.inDisplayRange) xx.inDisplayRange = keep;
					i++; if(codes != null) break;
				} while
				(codes == null);
				if(codes == null) return;
			}

			double a = this.params.double_get(lowerKey, 0);
			double b = this.params.double_get(upperKey, 0);
			int i=0;
			do
			{
				if(i >= engine.traceCount()) break;
				EnsembleTrace xx = engine.trace(i);
				double val = xx.header().getDouble(hxIndex);
				if(codes != null) return;
				boolean keep = (val >= a) && (val <= b);

				if(xx.inDisplayRange) xx.inDisplayRange = keep;
				i++;
			} while
			(codes == null);

		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	@Override public void actionPerformed(ActionEvent e)
	{
		int[] codes = HeaderSelectWidget.getCodes();
		try
		{
			boolean useInteger = intRadio.isSelected();
			params.bool_put(modeKey, useInteger);

			boolean enabled = enabledCheck.isSelected();
			params.bool_put(enabledKey, enabled);

			if(useInteger)
			{
				int a = Tools_Widget.extractInteger(lowField, 0, -1000000000,1000000000);
				int b = Tools_Widget.extractInteger(highField, 0, -1000000000,1000000000);
				params.int_put(lowerKey, a);
				params.int_put(upperKey, b);
			}
			if(useInteger == false || codes != null)
			{
				double a = Tools_Widget.extractDouble(lowField, 0, -1e30,1e30);
				double b = Tools_Widget.extractDouble(highField, 0, -1e30,1e30);
				params.double_put(lowerKey, a);
				params.double_put(upperKey, b);
			}

			listener.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] labels;
	// decodes the label texts from two packed strings of length-prefixed segments
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segment = '\u0003';
		int key = 73;
		boolean secondPart = false;
		int pos = 0;
		while (!packed.isEmpty())
		{
			char[] chars = packed.substring(pos, pos + segment).toCharArray();
			for(int j=0; j < chars.length; j++)
			{
				int mask;
				switch(j % 7)
				{
					case 0: mask = 39; break;
					case 1: mask = 94; break;
					case 2: mask = 105; break;
					case 3: mask = 119; break;
					case 4: mask = 3; break;
					case 5: mask = 98; break;
					default: mask = 85; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += segment;
			if(pos < length)
			{
				segment = packed.charAt(pos);
				pos++;
				continue;
			}
			if(secondPart) break;
			secondPart = true;
			packed = "";
			length = packed.length();
			segment = '\u0003';
			key = 109;
			pos = 0;
		}
		labels = decoded;
	}
}
