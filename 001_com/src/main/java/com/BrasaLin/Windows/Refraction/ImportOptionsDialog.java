package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ImportOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	public ImportOptionsDialog(boolean showModeSelector, boolean isWarningDialog) {
		
		super();
		com.BrasaLin.Refraction.RefractionSession2[] SYNOX_LINE2 = AppRegistry.AppStarterInstance.sessions();
		try{
			this.getContentPane().setLayout(new BorderLayout());
			
			optionsPanel = new ProjectListPanel();
			warningMode = isWarningDialog;
			
			LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Horizontal, 3,null);
			layout.addComponent(confirmButton,0);
			layout.addComponent(cancelButton,0);
			if ( !warningMode )
				layout.addComponent(rememberBox,0);
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			layout.addStretch(10);
			statusWidget = new ModeSelectorWidget(Direction.Horizontal, null, texts[14], texts[5]);
			if ( showModeSelector )
				layout.addComponent(statusWidget,0);
			
			statusWidget.setSelectedIndex(0);

			if ( warningMode ) {
				JLabel label = new JLabel(texts[8]);
				label.setForeground(Color.red);
				Font font = label.getFont();
				label.setFont(new Font(texts[7], Font.BOLD, font.getSize()+3));
				this.getContentPane().add(label,texts[2]);
				confirmButton.setText(texts[1]);
			}
			
			this.getContentPane().add(optionsPanel,texts[9]);
			this.getContentPane().add(layout,texts[13]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(1200,500);
			if ( warningMode ) {
				setTitle(texts[3]);
				if ( SYNOX_LINE2 == null )
					setTitle(texts[12]);
			}
			else
				setTitle(texts[12]);
			setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
			
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object XObject, Object data) {

	}
	
	//--------------------------------------------------
	// Fields
	protected JButton confirmButton = new JButton(texts[11]);
	protected JButton cancelButton = new JButton(texts[10]);
	protected Checkbox rememberBox = new Checkbox(texts[0],false);
	protected ProjectListPanel optionsPanel;
	protected boolean warningMode = false;
	public ModeSelectorWidget statusWidget;

	private static final String[] texts;

	// decodes the dialog's text table
	static {
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000f';
		int offset = -1;
		outer:
		while (true) {
			if (packedLength == 0) { texts = decoded; break outer; }
			int seed = 98;
			offset++;
			String part = packed.substring(offset, offset + partLength);
			int pass = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
						case 0:
							mask = 36;
							break;
						case 1:
							mask = 11;
							break;
						case 2:
							mask = 27;
							break;
						case 3:
							mask = 83;
							break;
						case 4:
							mask = 39;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 121;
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
						partLength = '\u0005';
						offset = -1;
						break;
				}
				seed = 8;
				offset++;
				part = packed.substring(offset, offset + partLength);
				pass = 0;
			}
		}
	}
	
	//--------------------------------------------------
	// Public values
	public boolean confirmed = false;
	public boolean rememberChoice = false;
	public String result = "";
	public ArrayList<String> selectedColumns = new ArrayList<String>();
	
	//--------------------------------------------------
	// Event handlers
	@Override
	public void actionPerformed(ActionEvent e) {
		com.BrasaLin.Refraction.RefractionSession2[] SYNOX_LINE2 = AppRegistry.AppStarterInstance.sessions();
		try{
			if ( e.getSource()==confirmButton)  {
				if ( !optionsPanel.hasSelection() )
					JOptionPane.showMessageDialog(null, texts[4],"",JOptionPane.ERROR_MESSAGE);
				else {
					if ( warningMode ) {
						selectedColumns = optionsPanel.getSelectedProjectNames();
					}
					if ( !warningMode || SYNOX_LINE2 == null ) {
						HashMap<String, String> globals = SharedApplicationData.singleton().settingsMap;
						String name = optionsPanel.getSelectedProjectName();
						globals.put(texts[6],name);
						result = name;
					}
					
					confirmed = true;
					rememberChoice = rememberBox.getState();
					this.dispose();
				}
			}
			if ( e.getSource()==cancelButton){
				this.dispose();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
