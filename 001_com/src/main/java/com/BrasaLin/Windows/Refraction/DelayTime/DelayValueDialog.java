package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.PulseModes;
import com.BrasaLin.Refraction.DelayTime.PulseModes.PulseMode;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] STR;

	// decodes the string table, split into length-prefixed parts
	static {
		String[] decoded=new String[8];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u001e';
		int pos=-1;
		int key=56;
		boolean lastBlock=false;
		while (true) {
			if (packedLength==0) break;
			pos++;
			char[] chars=packed.substring(pos,pos+partLength).toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%7) {
					case 0:
						mask=18;
						break;
					case 1:
						mask=95;
						break;
					case 2:
						mask=45;
						break;
					case 3:
						mask=15;
						break;
					case 4:
						mask=116;
						break;
					case 5:
						mask=44;
						break;
					default:
						mask=32;
						break;
				}
				chars[k]=(char) (chars[k]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			if ((pos+=partLength)<packedLength) {
				partLength=packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed="";
			packedLength="".length();
			partLength='\u0006';
			pos=-1;
			key=19;
			lastBlock=true;
		}
		STR=decoded;
	}
	
protected RefractionSession2 controller;
	
	protected ModeSelectorWidget modeSelector;
	protected JTextField valueField=new JTextField(STR[3]);
	
	protected JButton okButton=new JButton(STR[7]);
	protected JButton cancelButton=new JButton(STR[6]);
	
	public boolean confirmed=false;
	
	public DelayValueDialog() {
		super();
		
		try {
			this.controller=RefractionSession2.getInstance();
						
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget topPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			this.modeSelector=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,STR[0],PulseMode.values()[0].Description,PulseMode.values()[1].Description,PulseMode.values()[2].Description);
			topPanel.addComponent(this.modeSelector,0);
			topPanel.addHorzPair(new JLabel(STR[1]),0,this.valueField,11);
			
			LinearLayoutWidget btnPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			btnPanel.addComponent(okButton,0);
			btnPanel.addComponent(cancelButton,0);
			btnPanel.addStretch(10);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
						
			getContentPane().add(topPanel,STR[4]);
			getContentPane().add(btnPanel,STR[2]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);

			pack();

			setTitle(STR[5]);
			setLocationRelativeTo(null); // center on screen
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	}
	
	public void display() {
		try {
			this.confirmed=false;
			
			try {
				double value=this.controller.getDelayValue();
				this.valueField.setText(Double.toString(value));
			}
			catch(Exception e) {}
			
			try {
				PulseMode mode=this.controller.getPulseMode();
				
				int index=PulseModes.indexOf(mode);
				
				this.modeSelector.setSelectedIndex(index);
			}
			catch(Exception e) {}
			
			setVisible(true); // shows dialog (blocking)
			requestFocus();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	}
	
	@Override public void handleGenericObjectListener(Object sender, Object message) {
		
	}

	@Override public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource()==this.okButton) {
				int index=this.modeSelector.getSelectedIndex();
				
				PulseMode mode=PulseModes.fromIndex(index);
				
				this.controller.setPulseMode(mode);
				
				double delayValue=Tools_Widget.extractDouble(this.valueField, 5000,100,12000);
				this.controller.setDelayValue(delayValue);
				
				this.confirmed=true;
				
				this.dispose(); // closes dialog
			}
			else if (event.getSource()==this.cancelButton) {
				this.dispose(); // closes dialog
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	}
}
