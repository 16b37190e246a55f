package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SettingsDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
{
	private static final String[]	STRINGS;

	// Decodes the string table when the class is loaded
	static
	{
		String[]	decoded=new String[41];
		int			count=0;
		String		data="";
		int			dataLength="".length();
		char		chunkLength='\u0004';
		int			position=-1;
		outer:
		while (true)
		{ if (dataLength == 0) { STRINGS=decoded; break; }
			int		key=63;
			position++;
			String	chunk=data.substring(position, position+chunkLength);
			int		stage=-1;
			while (true)
			{
				char[]	chars=chunk.toCharArray();
				for (int ii=0; ii<chars.length; ii++)
				{
					int	mask;
					switch (ii%7)
					{
						case 0:
							mask=4;
							break;
						case 1:
							mask=84;
							break;
						case 2:
							mask=8;
							break;
						case 3:
							mask=28;
							break;
						case 4:
							mask=73;
							break;
						case 5:
							mask=84;
							break;
						default:
							mask=21;
							break;
					}
					chars[ii]=(char )(chars[ii]^(key^mask));
				}
				String	text=new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++]=text;
						if ((position+=chunkLength)<dataLength)
						{
							chunkLength=data.charAt(position);
							break;
						}
						STRINGS=decoded;
						break outer;
					default:
						decoded[count++]=text;
						if ((position+=chunkLength)<dataLength)
						{
							chunkLength=data.charAt(position);
							continue outer;
						}
						data="";
						dataLength="".length();
						chunkLength='\f';
						position=-1;
						break;
				}
				key=30;
				position++;
				chunk=data.substring(position, position+chunkLength);
				stage=0;
			}
		}
	}

	protected RefractionSession2	session;
	protected JButton				cancelButton	= new JButton(STRINGS[20]);
	protected JButton				okButton		= new JButton(STRINGS[26]);
	protected JTextField			nameField		= new JTextField(STRINGS[17]);
	protected JLabel				messageLabel	= new JLabel(" ");
	protected JTextField			velocityField	= new JTextField(STRINGS[36]);
	protected JTextField			depthField		= new JTextField(STRINGS[15]);
	protected JCheckBox				secondPassCheckBox		= new JCheckBox(STRINGS[28]);

	protected String				settingsPath;
	
	protected ParameterTree			settings		= new ParameterTree();
	protected ModeSelectorWidget	modeSelector;
	protected double				weightedSum		= 0.;
	protected double				weightTotal		= 1.e-40;
	protected double				meanOffset		= 0.0;

	public SettingsDialog()
	{
		try
		{
			session		=RefractionSession2.getInstance();
			settingsPath=session.projectPath()+""+STRINGS[11];
			settings.read(settingsPath);
			
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget	linearLayoutWidget;
			linearLayoutWidget	=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget gridLayout;
			gridLayout=linearLayoutWidget.createGridLayoutWidget(3, 0);
			int	ii=0;
			gridLayout.addSimple(ii++, new JLabel(STRINGS[39]), nameField);
			gridLayout.addSimple(ii++, new JLabel(STRINGS[35]), messageLabel);
			gridLayout.addSimple(ii++, new JLabel(STRINGS[33]), velocityField);
			gridLayout.addSimple(ii++, new JLabel(STRINGS[10]), depthField);
			gridLayout.addSimple(ii++, new JLabel(" "), secondPassCheckBox);

			nameField.setText(settings.string_get(STRINGS[0], STRINGS[22]));
			velocityField.setText(Double.toString(settings.double_get(STRINGS[31], 1000.0)));
			depthField.setText(Double.toString(settings.double_get(STRINGS[29], 1000.0)));
			secondPassCheckBox.setSelected(false);
			
			nameField.getDocument().addDocumentListener(this);
			
			modeSelector=new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[6], STRINGS[7],
					STRINGS[2], STRINGS[1]);
			modeSelector.setSelectedIndex(1);
			linearLayoutWidget.addComponent(modeSelector, 0);

			LinearLayoutWidget linearLayoutWidget2;
			linearLayoutWidget2=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			linearLayoutWidget2.addStretch(10);
			linearLayoutWidget2.addComponent(okButton, 0);
			linearLayoutWidget2.addComponent(cancelButton, 0);
			linearLayoutWidget2.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(linearLayoutWidget, STRINGS[40]);
			getContentPane().add(linearLayoutWidget2, STRINGS[38]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pack();
			setSize(getSize().width+200, getSize().height);
			setTitle(STRINGS[19]);
			setLocationRelativeTo(null);
			validateName();
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void validateName()
	{
		try
		{
			okButton.setEnabled(false);
			String	name;
			name=nameField.getText();
			String	msg="";
			messageLabel.setText(msg);
			if (name.length()<3)
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[8]);
				return;
			}
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[21]);
				return;
			}
			else if (Tools_Strings.startsWithNumber(name))
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(STRINGS[5]);
				return;
			}
			else
			{
				msg=STRINGS[24]+name;
				okButton.setEnabled(true);
				messageLabel.setForeground(Color.blue);
				messageLabel.setText(msg);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try
		{
			validateName();
		}
		catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}

	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionSession2.getInstance().getDatabase();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		
	}

	protected boolean appendCorrectedColumn(final String date, double velocity, double thickness, Table_Abstract table)
	{
		try
		{
			boolean	useWeathering=modeSelector.getSelectedIndex()==0 && table.column_exists(STRINGS[18]);
			boolean	useVelocityCorrection=modeSelector.getSelectedIndex()==1 && table.column_exists(STRINGS[9]);
			
			int			c0, c1, c2;
			c0=table.column_indexOfColumn(STRINGS[16]);
			c1=table.column_append(date, DataType.Double);
			c2=-9999;
			if (table.column_exists(STRINGS[3]))
			{
				c2=table.column_indexOfColumn(STRINGS[3]);
			}
			int	c3=-9999;
			if (table.column_exists(STRINGS[23]))
			{
				c3=table.column_indexOfColumn(STRINGS[23]);
			}
			double		time, static_;
			for (int ii=0; ii<table.row_count(); ++ii)
			{
				time=table.getDouble(ii, c0);
				if (useVelocityCorrection)
				{
					static_=table.getDouble(ii, c3);
					if (static_>0)
					{
						time-=static_;
					}
				}
				time=(velocity-time)*1000./thickness;
				if (useWeathering)
				{
					time+=table.getDouble(ii, c2);
				}
				table.putDouble(ii, c1, time);

				weightTotal+=1.;
				weightedSum+=time;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	protected boolean appendOffsetColumn(final String date, Table_Abstract table)
	{
		try
		{
			int			c0;
			c0=table.column_append(date, DataType.Double);
			double		value;
			for (int ii=0; ii<table.row_count(); ++ii)
			{
				value=table.getDouble(ii, c0);
				table.putDouble(ii, c0, value-meanOffset);
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	protected boolean saveAndApply()
	{
		try
		{
			String	date=STRINGS[27]+nameField.getText();
			double	velocity=Tools_Widget.extractDouble(velocityField, 5000.0, -20000.0,
					20000.0);
			double	thickness=Tools_Widget.extractDouble(depthField, 3000.0, 10.0,
					20000.0);;
			try
			{
				settings.string_put(STRINGS[4], nameField.getText());
				settings.double_put(STRINGS[30], velocity);
				settings.double_put(STRINGS[25], thickness);
				settings.bool_put(STRINGS[12], secondPassCheckBox.isSelected());
				settings.save(settingsPath);
			
				weightedSum=0.;
				weightTotal=1.e-40;
				appendCorrectedColumn(date, velocity, thickness, session.receiverTable());
				appendCorrectedColumn(date, velocity, thickness, session.shotTable());
				meanOffset=weightedSum/weightTotal;

				if (secondPassCheckBox.isSelected())
				{
					appendOffsetColumn(date, session.receiverTable());
					appendOffsetColumn(date, session.shotTable());
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			getDatabase().updateColumnValues(session.receiverTable(), date);
			getDatabase().updateColumnValues(session.shotTable(), date);

			History	history=RefractionSession2.getCurrent().getHistory();
			try
			{
				history.addWithTime(STRINGS[32]);
				history.add(STRINGS[13]+date.toUpperCase());
				history.add(String.format(STRINGS[34], (float )velocity));
				history.add(String.format(STRINGS[14], (float )thickness));
				if (secondPassCheckBox.isSelected())
				{
					history.add(STRINGS[37]);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			history.save();

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource()==okButton)
			{
				if (saveAndApply())
				{
					dispose();
				}
			}
			else if (e.getSource()==cancelButton)
			{
				dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
