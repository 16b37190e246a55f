package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] STR;

	// decodes the string table, split into length-prefixed parts
	static {
		String[] decoded=new String[6];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u0006';
		int pos=-1;
		int key=125;
		boolean lastBlock=false;
		while (true) {
			if (packedLength==0) break;
			pos++;
			char[] chars=packed.substring(pos,pos+partLength).toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%7) {
					case 0:
						mask=99;
						break;
					case 1:
						mask=74;
						break;
					case 2:
						mask=86;
						break;
					case 3:
						mask=20;
						break;
					case 4:
						mask=88;
						break;
					case 5:
						mask=115;
						break;
					default:
						mask=92;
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
			partLength='\u0005';
			pos=-1;
			key=57;
			lastBlock=true;
		}
		STR=decoded;
	}

	protected RefractionSession2 controller;
	
	protected ModeSelectorWidget modeSelector;
	
	protected JButton okButton=new JButton(STR[1]);
	protected JButton cancelButton=new JButton(STR[3]);
	
	public boolean confirmed=false;
	
	public DelayModeDialog() {
		super();
		
		try {
			this.controller=RefractionSession2.getInstance();
						
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget topPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			this.modeSelector=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,STR[2],DelayMode.values()[0].Description,DelayMode.values()[1].Description,DelayMode.values()[2].Description);
			topPanel.addComponent(this.modeSelector,0);
			
			LinearLayoutWidget btnPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			btnPanel.addComponent(okButton,0);
			btnPanel.addComponent(cancelButton,0);
			btnPanel.addStretch(10);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
						
			getContentPane().add(topPanel,STR[0]);
			getContentPane().add(btnPanel,STR[4]);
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
				DelayMode mode=this.controller.getDelayMode();
				
				int index=DelayModes.indexOf(mode);
				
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
				
				DelayMode mode=DelayModes.fromIndex(index);
				
				this.controller.setDelayMode(mode);
				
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
