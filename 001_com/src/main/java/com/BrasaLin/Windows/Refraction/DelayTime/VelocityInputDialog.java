package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityInputDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] STR;

	// decodes the string table, split into length-prefixed parts
	static {
		String[] decoded=new String[11];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='"';
		int pos=-1;
		int key=54;
		boolean lastBlock=false;
		while (true) {
			if (packedLength==0) break;
			pos++;
			char[] chars=packed.substring(pos,pos+partLength).toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%7) {
					case 0:
						mask=23;
						break;
					case 1:
						mask=62;
						break;
					case 2:
						mask=80;
						break;
					case 3:
						mask=72;
						break;
					case 4:
						mask=58;
						break;
					case 5:
						mask=98;
						break;
					default:
						mask=111;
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
			partLength='\u0007';
			pos=-1;
			key=102;
			lastBlock=true;
		}
		STR=decoded;
	}

protected JButton closeButton=new JButton(STR[8]);
	
	protected ArrayList<JButton> recordButtons=new ArrayList<JButton>();
	
	protected ArrayList<JTextField> valueFields=new ArrayList<JTextField>();
	
	public VelocityInputDialog() {
		super();
		
		try {
			getContentPane().setLayout(new BorderLayout());

			RefractionSession2.getInstance();
			
			int nseg=RefractionSession2.getSettings().getCount();

			GridLayoutWidget gridPanel=new GridLayoutWidget(3);
			
			int row=0;
			for (int ix=1;ix<=nseg;ix++) {
				String text=String.format(STR[3],ix);
				JTextField field=new JTextField(STR[9]);
				JButton button=new JButton(STR[2]);
				button.addActionListener(this);
				this.recordButtons.add(button);
				this.valueFields.add(field);
				gridPanel.addComponent(new JLabel(text),row,0,1.0,0.0);
				gridPanel.addComponent(field,row,1,1.0,2.0);
				gridPanel.addComponent(button,row,2,1.0,0.0);
				row++;
			}

			LinearLayoutWidget btnPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			btnPanel.addStretch(10);
			btnPanel.addComponent(closeButton,0);
			btnPanel.addStretch(10);
			this.closeButton.addActionListener(this);

			getContentPane().add(gridPanel,STR[6]);
			getContentPane().add(btnPanel,STR[10]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			pack();

			setSize(getSize().width+100, getSize().height);
			setTitle(STR[1]);
			setLocationRelativeTo(null); // center on screen
			setVisible(true);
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
			RefractionSession2 session=RefractionSession2.getInstance();
			
			for (int ix=0;ix<this.recordButtons.size();ix++) {
				if (event.getSource()==this.recordButtons.get(ix)) {
					double value=Tools_Widget.extractDouble(this.valueFields.get(ix),2000,10,50000);
					
					String colname=Pecos.getColNameVel(ix+1);
					
					String text=String.format(STR[7],colname,value);
					session.getCommandLog().append(text);
					
					text=String.format(STR[5],colname,value);
					session.getCommandLog().append(text);
					session.refresh();
					History history=session.getProject().getHistory();
					history.addWithTime(STR[0]);
					history.add(colname+STR[4]+Double.toString(value));
				}
			}
			
			if (event.getSource()==this.closeButton) {
				this.dispose();
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);	
		}
	}
	
}
