/*
 * Edits delay-time picks in a modal Swing dialog. It loads a DelayTimeModel from the file path of
 * the session's delay-time document and shows it in a DelayTimeTablePanel above a row of buttons.
 * The buttons open, read, merge, import, save or write the model through file choosers, or copy a
 * capture of the dialog to the clipboard. The dialog listens to the model, so each model
 * notification reruns refreshStatus, which checks the picks, sets the status line and enables
 * Confirm only when the checks pass. Confirm binds the model into the document before disposing,
 * Cancel disposes without binding, and both then refresh the session and release the table panel.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickRefractionController;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
	
	/**
	 * Table of 19 label and message strings, filled by the static initializer below; that
	 * initializer runs before any instance field initializer reads a slot by index.
	 */
	private static final String[] encodedStrings = new String[19];
	static
	{
		int index = 0;  // next slot in encodedStrings
		String data = "";
		int dataLength = data.length();
		char chunkLength = 132;
		int pos = -1;
		// Each pass takes chunkLength chars after pos and XORs each char with key ^ a mask chosen
		// by its position mod 7. It interns the result and stores it in the next slot. The char
		// just before a chunk gives that chunk's length. Example: position 8 gives 8 % 7 = 1, mask
		// 49, so with key 54 that char is XORed with 54 ^ 49 = 7.
		DecodeLoop: for(;;)
		{
			if (dataLength == 0) break DecodeLoop;
			int key = 54;
			pos = pos + 1;
			String chunk = data.substring(pos, pos + chunkLength);
			// Stage -1 marks the first block, decoded with key 54; stage 0 marks the second block,
			// decoded with key 115.
			int stage = -1;
			for(;;)
			{
				char[] chars = chunk.toCharArray();
				for(int i = 0; i < chars.length; i++)
				{
					int mask;
					switch(i % 7)
					{
					case 0: mask = 34; break;
					case 1: mask = 49; break;
					case 2: mask = 33; break;
					case 3: mask = 93; break;
					case 4: mask = 117; break;
					case 5: mask = 48; break;
					default: mask = 65; break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				encodedStrings[index++] = decoded;
				pos += chunkLength;
				// In the second block, running out of data ends the whole decode; otherwise the
				// next length is read and the inner loop goes on with key 115.
				if (stage == 0)
				{
					if (pos >= dataLength) break DecodeLoop;
					chunkLength = data.charAt(pos);
				}
				else
				{
					// In the first block, remaining data sends control back to the outer loop,
					// which resets key to 54 and steps past the length char.
					if (pos < dataLength)
					{
						chunkLength = data.charAt(pos);
						continue DecodeLoop;
					}
					// switch to the second data block
					data = "";
					dataLength = data.length();
					chunkLength = 13;
					pos = -1;
				}
				key = 115;
				pos = pos + 1;
				chunk = data.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
	
	
	/**
	 * When true, Confirm skips the save prompt, the trace-scan offer, the broadcast and the pick
	 * check.
	 */
	protected boolean embedded = false;
	protected RefractionSession2 session;
	protected DelayTimeModel2 delayTimeDocument;
	protected DelayTimeModel delayTimeModel;
	protected DelayTimeTablePanel tablePanel;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JButton confirmButton = new JButton(encodedStrings[5]);
	protected JButton cancelButton = new JButton(encodedStrings[6]);
	protected JButton saveButton = new JButton(encodedStrings[15]);
	protected JButton openButton = new JButton(encodedStrings[9]);
	protected JButton importButton = new JButton(encodedStrings[3]);
	protected JButton copyImageButton = new JButton(encodedStrings[17]);
	protected JButton mergeButton = new JButton(encodedStrings[18]);
	protected JButton readButton = new JButton(encodedStrings[13]);
	protected JButton writeButton = new JButton(encodedStrings[1]);
	
	
	/**
	 * Cleared at the start of every button action and set only when Confirm completes; it is
	 * public so the caller can read it after the modal dialog closes.
	 */
	public boolean finished = false;
	
	
	/**
	 * Because the modality is APPLICATION_MODAL, setVisible(true) blocks this constructor until
	 * the dialog is disposed. Any exception goes to ExceptionMonitor, and the constructor returns
	 * with a partly built dialog.
	 */
	public DelayTimeDialog(DelayTimeTablePanel.Kind kind, boolean embedded)
	{
		try
		{
			this.embedded = embedded;
			session = RefractionSession2.getInstance();
			delayTimeDocument = this.session.getDelayTimeDocument();
			String path = delayTimeDocument.getFilePath();	
			
			// Initialize model
			delayTimeModel = new DelayTimeModel();
			delayTimeModel.open(path);
			// The listener is added after open, so the initial load sends no notification here;
			// the refreshStatus call below sets the first status instead.
			delayTimeModel.addListener(this);
	
			
			// Layout components
			getContentPane().setLayout(new BorderLayout());
			
			tablePanel = new DelayTimeTablePanel( delayTimeModel, kind );
			
			Tools_FontChanger.changeSizeOfFont(statusLabel, 2);
			
			LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsPanel.addComponent(confirmButton, 0);		    
			buttonsPanel.addComponent(cancelButton, 0); 
			buttonsPanel.addComponent(statusLabel, 10);
			buttonsPanel.addComponent(saveButton, 0);
			buttonsPanel.addComponent(openButton, 0);
			buttonsPanel.addComponent(importButton, 0);
			buttonsPanel.addComponent(mergeButton, 0);
			buttonsPanel.addComponent(copyImageButton, 0);
			buttonsPanel.addComponent(readButton, 0);
			buttonsPanel.addComponent(writeButton, 0);
			
			
			confirmButton.addActionListener(this); 
		    cancelButton.addActionListener(this);
		    saveButton.addActionListener(this);
		    openButton.addActionListener(this);
		    importButton.addActionListener(this);
		    copyImageButton.addActionListener(this);
		    mergeButton.addActionListener(this);
		    readButton.addActionListener(this);
		    writeButton.addActionListener(this);
		    
		    // The BorderLayout region strings come from the decoded table.
		    getContentPane().add(tablePanel, encodedStrings[14]);
		    getContentPane().add(buttonsPanel, encodedStrings[16]);
			
		   
			
			// Initialize
		    refreshStatus(); 
			
			// Modality must be set before setVisible, or the dialog would not block.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			setSize( 1150, 850 );
			setTitle( encodedStrings[11] );
			setLocationRelativeTo( null );
			setVisible( true );
			this.requestFocus();
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}	
	
	
	
	
	/**
	 * Confirm is disabled first, so every false return and every exception leaves it disabled.
	 * Pick 0 is never checked on its own because the index starts at 1. Example: count 0 shows the
	 * empty message and returns false. Count 1 skips the loop, leaving i = 1 >= count, so checkAll
	 * alone decides.
	 */
	protected boolean refreshStatus()
	{
		final int flag = DelayTimeBase.getFlagC();
		
		try
		{
			confirmButton.setEnabled(false);
			int count = delayTimeModel.getCount();
			if (count < 1)
			{
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(encodedStrings[7]);
				return false;
			}
			
			boolean valid = false;
			int i = 1;
			// Example with a nonzero flag and count 3: checkPick(1) runs and the loop breaks with
			// i = 1 < 3. checkAll is skipped, so validity rests on checkPick(1) alone.
			for (; i<count; i++)
			{
				valid = delayTimeModel.checkPick(i);
				// a nonzero flag stops after the first pick and skips the overall check
				if (flag != 0) break;
				if (!valid)
				{
					statusLabel.setForeground(Color.RED);
					// The message joins a prefix, the pick count, a separator and the index of the
					// first failing pick.
					statusLabel.setText(encodedStrings[4] + Integer.toString(count) + encodedStrings[2] + Integer.toString(i));
					return false;
				}
			}
			if (i >= count)
			{
				valid = delayTimeModel.checkAll();
			}
			if (!valid)
			{
				statusLabel.setForeground(Color.RED);
				// When checkAll fails, the model supplies its own explanation in
				// validationMessage.
				statusLabel.setText(delayTimeModel.validationMessage);
				return false;
			}	
			
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText(encodedStrings[12]);
			confirmButton.setEnabled(true);
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	
	/**
	 * Notifications from any source other than the model being edited are ignored.
	 */
	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			if (source != delayTimeModel) return;
			refreshStatus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Wraps a captured image so it can go on the system clipboard in image flavor only; a null
	 * image is refused when the data is requested.
	 */
	private class ImageTransferable implements Transferable
	{
		Image image;
		
		public ImageTransferable (Image image)
		{
			this.image = image;
		}
		
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals (DataFlavor.imageFlavor) && image != null)
			{
				return image;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}
		
		public DataFlavor[] getTransferDataFlavors()
		{
			DataFlavor []flavors = new DataFlavor[1];
			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
		}
		
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			DataFlavor[] flavors = getTransferDataFlavors();
			final int flag = DelayTimeBase.getFlagB();
			for (int i = 0; i < flavors.length; i++)
			{
				boolean equal = flavor.equals(flavors[i]);
				// a zero flag decides on the first flavor alone
				if (flag == 0) {return equal;}
				if (equal) {return true;}
			}
			
			return false;
		}
	}

	/**
	 * Required by ClipboardOwner; nothing is done when other contents replace the capture.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) 
	{		
	}
	
	
	/**
	 * Captures the screen area under the dialog's bounds, so any window covering the dialog
	 * appears in the image. The Robot constructor can throw (AWTException, or HeadlessException in
	 * a headless environment), and that exception goes to ExceptionMonitor.
	 */
	protected void copyScreenshot()
	{
		try
		{
			Rectangle rect = this.getBounds();
			Robot robot = new Robot();
			BufferedImage image = robot.createScreenCapture(rect);
			Transferable transferable = new ImageTransferable(image);
			Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Passing this as owner is why the dialog implements ClipboardOwner.
			systemClipboard.setContents(transferable, this);
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	/**
	 * Dispatches on the button that fired, and each branch returns, so at most one runs. Every
	 * file branch returns quietly when the chooser yields null. Read, merge, import and open
	 * redraw the table and recheck the status; write and save change nothing shown, so they skip
	 * both.
	 */
	public void actionPerformed(ActionEvent e)
	{
		final int flag = DelayTimeBase.getFlagB();
		
		try
		{
			finished = false;
			
			if (e.getSource() == copyImageButton)
			{
				copyScreenshot();
				return;
			}
			
			if (e.getSource() == readButton)
			{
				String path = Tools_Chooser.getFileName();
				if (path == null) return;
				delayTimeModel.read(path);
				tablePanel.refresh();
				refreshStatus();
				return;
			}
			
			if (e.getSource() == writeButton)
			{
				String path = Tools_Chooser.getFileName();
				if (path == null) return;
				delayTimeModel.write(path);
				return;
			}
			
			if (e.getSource() == mergeButton)
			{
				String path = Tools_Chooser.getFileName();
				if (path == null) return;
				delayTimeModel.merge(path);
				tablePanel.refresh();
				refreshStatus();
				return;
			}
			
			if (e.getSource() == importButton)
			{
				String path = Tools_Chooser.getFileName();
				if (path == null) return;
				delayTimeModel.importFrom(path);
				tablePanel.refresh();
				refreshStatus();
				return;
			}
			
			if (e.getSource() == openButton)
			{
				String path = Tools_Chooser.getFileName();
				if (path == null) return;
				delayTimeModel.open(path);
				tablePanel.refresh();
				refreshStatus();
				return;
			}
			
			if (e.getSource() == saveButton)
			{
				String path = Tools_Chooser.getSaveFileName(null);
				if (path != null)
				{
					path = Tools_Strings.confirmSuffix(path, encodedStrings[10]);
					delayTimeModel.save(path);
				}
				return;
			}
			
			if (e.getSource() == confirmButton)
			{
				// The table panel is flushed before the model is bound into the document, and
				// binding happens whether or not the dialog is embedded.
				tablePanel.flush();
				delayTimeDocument.bind(delayTimeModel);
				
				if (!this.embedded)
				{
					// Only YES saves. NO or closing the prompt leads to discard and close.
					// Example: YES with a nonzero flag saves and keeps the document open; NO with
					// any flag discards and closes.
					int n = JOptionPane.showConfirmDialog( null, encodedStrings[0], "", JOptionPane.YES_NO_OPTION );
					if(n == JOptionPane.YES_OPTION)
					{
						delayTimeDocument.saveChanges();
					}
					// with a zero flag the changes are also discarded after saving
					if (n != JOptionPane.YES_OPTION || flag == 0)
					{
						delayTimeDocument.discardChanges();
						delayTimeDocument.close();
					}
					
					delayTimeDocument.validate();
					
					// Only a YES answer to this second prompt constructs a TraceScanDialog.
					n = JOptionPane.showConfirmDialog( null, encodedStrings[8], "", JOptionPane.YES_NO_OPTION );
					 
					if (n == JOptionPane.YES_OPTION)
					{
						new TraceScanDialog();
					}
					
					Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
				} 
				
				// finished is set before disposal; the session refresh and table release follow,
				// and picks are rechecked only when not embedded.
				finished = true;
				this.dispose();
				RefractionSession2.getInstance().getSession().refresh();
				tablePanel.release();
				if (!embedded) PickRefractionController.getInstance().checkPicks();
				return;
			}
			
			// Cancel leaves the document unbound and finished false.
			if (e.getSource() == cancelButton)
			{
				this.dispose();
				RefractionSession2.getInstance().getSession().refresh();
				tablePanel.release();
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

}
