package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFillDialog  extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener {
	
	public ColumnFillDialog() {
		
		try{
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(Direction.Vertical, 3,null);
			
			GridLayoutWidget layout = mainLayout.createGridLayoutWidget(3,null, 0);
			layout.addSimple(0, new JLabel( texts[5]	), columnList);
			layout.addSimple(1, new JLabel( texts[13]), valueField);
			columnList.setPreferredSelected( texts[14] );
			columnList.listener().addListener(this);
			
			mainLayout.addComponent(statusLabel,0);
			progressBar.setMaximum(1000);
			mainLayout.addComponent(progressBar,0);
			mainLayout.addStretch(10);
			
			LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(Direction.Horizontal, 3,null);
			buttonsLayout.addComponent(confirmButton,0);
			buttonsLayout.addComponent(cancelButton,0);
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonsLayout.addStretch(10);
			
			this.getContentPane().add(mainLayout,texts[7]);
			this.getContentPane().add(buttonsLayout,texts[1]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width+50,this.getSize().height);
			setTitle(texts[15]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//--------------------------------------------------
	// Fields
	protected JButton confirmButton = new JButton(texts[10]);
	protected JButton cancelButton = new JButton(texts[17]);
	protected ComboStringListWrapper columnList = new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	
	public boolean done = false;

	private static final String[] texts;

	// decodes the dialog's text table
	static {
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\n';
		int offset = -1;
		outer:
		while (true) { if (packedLength == 0) { texts = decoded; break; }
			int seed = 88;
			offset++;
			String part = packed.substring(offset, offset + partLength);
			int pass = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
						case 0:
							mask = 50;
							break;
						case 1:
							mask = 46;
							break;
						case 2:
							mask = 82;
							break;
						case 3:
							mask = 124;
							break;
						case 4:
							mask = 87;
							break;
						case 5:
							mask = 9;
							break;
						default:
							mask = 100;
							break;
					}
					chars[n] = (char) (chars[n] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((offset += partLength) < packedLength) {
							partLength = packed.charAt(offset);
							break;
						}
						texts = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += partLength) < packedLength) {
							partLength = packed.charAt(offset);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\u0006';
						offset = -1;
						break;
				}
				seed = 91;
				offset++;
				part = packed.substring(offset, offset + partLength);
				pass = 0;
			}
		}
	}
	
	//----------------------------------------------
	// Progress reporting
	@Override
	public void setPercentDone(double percent) {
		try{
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99); // never show 100%
			progressBar.setValue( (int)(percent*10.0) );
			progressBar.paintImmediately(0, 0, 500, 30); // repaint right away during long calculations
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void setMessage(String message) {
		
	}

	protected com.BrasaLin.JDBC.DatabaseConnection getDatabase(){
		try {
			return  com.BrasaLin.Refraction.RefractionSession2.singleton().database();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	// ---------------------------------------------------------
	// Combo box controls
	@Override
	public void itemStateChanged(ItemEvent e) {

	}
	// ---------------------------------------------------------
	// Combo box controls
	protected void loadColumns() {
		try {
			ArrayList<String> array = null;
			
			ITraceTable traceTable = com.BrasaLin.Refraction.RefractionSession2.singleton().getDataset().traceTable();
			array =traceTable.columns();
			
			columnList.setStringArray(array);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void open() {
		try{
			done = false;
			loadColumns();
			progressBar.setValue(0);
			validateSelection();
			setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	// returns true when input is valid, false otherwise
	protected boolean validateSelection() {
		try {
			String name = columnList.getSelectedString();
			boolean valid = true;
			if (    name.equalsIgnoreCase(texts[2])
					|| name.equalsIgnoreCase(texts[0])
					|| name.equalsIgnoreCase(texts[16]) 
					|| name.equalsIgnoreCase(texts[9]) 
					|| name.equalsIgnoreCase(texts[3]) 
					|| name.equalsIgnoreCase(texts[11])
				) {
					valid = false;
			}
			
			if ( valid ) {
				statusLabel.setText(texts[12]);
				confirmButton.setEnabled(true);
			}
			else {
				confirmButton.setEnabled(false);
				statusLabel.setText(texts[8]);
				statusLabel.setForeground(Color.red);
				
			}
			return valid;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	public void handleGenericObjectListener(Object XObject, Object data) {
		try {
			validateSelection();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//--------------------------------------------------
	// Event handlers
	protected void applyValue() {
		com.BrasaLin.Refraction.RefractionSession2[] SYNOX_LINE2 = AppRegistry.AppStarterInstance.sessions();
		try{
			if ( !validateSelection() ) return;
			
			
			String columnName = columnList.getSelectedString();
			int index;
			
			int status = JOptionPane.showConfirmDialog(this,  texts[4]+columnName+"", texts[6], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null);
			if ( status != JOptionPane.OK_OPTION )
				return;
			
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ITraceTable traceTable = com.BrasaLin.Refraction.RefractionSession2.singleton().getDataset().traceTable();
			index = traceTable.column_indexOfColumn(columnName);
			DataType type = traceTable.column_type(index);
			
			if (type==DataType.Int || type==DataType.Short ) {
				int value = Tools_Widget.extractInteger(this.valueField, 0, -100000000, 100000000); 
				for (long i=0;i<traceTable.rowCount();i++) {
					traceTable.putInt(i, index, value);
					if ( SYNOX_LINE2 == null )
						return;
					if ( i %10000 == 0 )
						setPercentDone(100.0*i/traceTable.rowCount());
				}
			}
			else {
				float value = (float)Tools_Widget.extractDouble(this.valueField, 0, -1E8, 1E8);
				for (long i=0;i<traceTable.rowCount();i++) {
					traceTable.putFloat(i, index, value);
					if ( SYNOX_LINE2 == null )
						return;
					if ( i %10000 == 0 )
						setPercentDone(100.0*i/traceTable.rowCount());
				}				
			}
			traceTable.saveCurrentSection();
			
			this.setCursor(Cursor.getDefaultCursor());
			this.progressBar.setValue(0);
			
			done = true;
			dispose();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			if ( e.getSource()==confirmButton) 
				applyValue();
			
			if ( e.getSource()==cancelButton)
				this.dispose();

		}
		catch (Exception ex) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	

}
