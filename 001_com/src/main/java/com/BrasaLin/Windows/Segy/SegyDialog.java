/*
 * Shows a dialog with two panes that share one Segy object and one dictionary, a third tab of four
 * sub-panes, and a menu bar for closing the window and copying screenshots to the system
 * clipboard. Menu events come back to actionPerformed, which either disposes the dialog or passes
 * a full-screen or window-only choice to captureToClipboard. That method wraps the captured image
 * in the inner transferable before placing it on the clipboard. A static flag held in RuntimeFlags
 * decides whether a modal request really blocks. The transferable's flavor check can also change
 * that flag. Menu and tab texts come from a label table built when the class loads.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Menus.ToolMenu;
import com.BrasaLin.Windows.Shared.SharedInfoPane;
import com.BrasaLin.Windows.Shared.SharedToolPane;
import com.BrasaLin.Windows.Shared.SharedViewPane;
import com.BrasaLin.Windows.Synthetic.MenuBarActions;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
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

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyDialog extends JDialog implements ActionListener, ClipboardOwner {

	/**
	 * The same bar is handed to MenuBarActions and ToolMenu, which receive it after the File menu
	 * is added.
	 */
	protected JMenuBar menuBar = new JMenuBar();
	protected JMenu fileMenu = new JMenu(labels[6]);
	protected ToolMenu menus;
	protected MenuBarActions syntheticHelper;
	protected JTabbedPane tabs = new JTabbedPane();

	/**
	 * Both panes get these two objects in their constructors, so they work on shared state.
	 */
	protected Segy segy = new Segy();
	protected Segy_Dictionary dictionary = new Segy_Dictionary();

	protected SegyFilePane headerPanel;
	protected SegyEnsemblePane tracePanel;

	protected JMenuItem
		fullScreenItem,
		windowCaptureItem,
		exitItem;
	protected JMenu
		screenshotMenu = new JMenu(labels[9]);
	
	private static boolean enabled;
	
	static {
		// Class loading clears the shared flag, so modal requests stay application-modal until
		// something enables it.
		SegyDialog.setFlagEnabled(false);		
	}

	public SegyDialog (boolean modal){

		boolean disabled = isFlagDisabled();
		
		try {
			// A modal request starts application-modal and drops to modeless when the flag is
			// enabled; a non-modal request is always modeless.
			if (modal) {
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);	
				
				if(!disabled){
					setModalityType(Dialog.ModalityType.MODELESS);
				}
				
			} else {
				setModalityType(Dialog.ModalityType.MODELESS);
			}
			
			setJMenuBar(menuBar);

			// File menu
			
			menuBar.add(fileMenu);
			exitItem = new JMenuItem(labels[0]);
			fileMenu.add(exitItem);
			exitItem.addActionListener(this);
			syntheticHelper = new MenuBarActions(menuBar);
			menus = new ToolMenu(menuBar);

			// Screen capture menu

			menuBar.add(screenshotMenu);
			fullScreenItem = new JMenuItem(labels[5]);
			screenshotMenu.add(fullScreenItem);
			fullScreenItem.addActionListener(this);
			windowCaptureItem = new JMenuItem(labels[12]);
			screenshotMenu.add(windowCaptureItem);
			windowCaptureItem.addActionListener(this);

			// Tabbed panes
			
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(tabs, labels[13]); 
			headerPanel = new SegyFilePane(segy, dictionary);
			tracePanel = new SegyEnsemblePane(segy, dictionary);
			tabs.addTab(labels[4], headerPanel);
			tabs.addTab(labels[7], tracePanel);
			// Runs after the two main tabs are added, so the sub-tab group comes third.
			addSubTabs();

			// Let's do it!
			
			setSize(1100, 950);
			setLocationRelativeTo(null);
			// For an application-modal dialog, setVisible blocks until the dialog is hidden, so
			// the next two calls run only after that.
			setVisible(true);
			requestFocus();
			setTitle(labels[8]);
			
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Nothing is held that needs releasing when another owner replaces the clipboard contents.
	 */
	public void lostOwnership(Clipboard clip, Transferable trans){
	}

	/**
	 * Window bounds are in screen coordinates; the full-screen rectangle starts at (0,0) and takes
	 * the default toolkit's screen size.
	 */
	protected void captureToClipboard(boolean fullScreen){
		try{
			Point location = getLocationOnScreen();
			Dimension size = getSize();
			Rectangle target = new Rectangle(location, size);
			Toolkit toolKit = Toolkit.getDefaultToolkit();
			Robot robot;
			ScreenshotTransferable trans;
			Clipboard clip;

			if (fullScreen){
				Dimension screenDim = toolKit.getScreenSize();
				target = new Rectangle(screenDim);
			}
			// Robot creation can fail, for example in a headless environment; the catch below
			// records that.
			robot = new Robot();
			BufferedImage image = robot.createScreenCapture(target);
			trans = new ScreenshotTransferable(image);
			clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Passing this as owner means lostOwnership is called when the contents are replaced.
			clip.setContents(trans, this);
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			if (evt.getSource() == windowCaptureItem){
				captureToClipboard(false);
			}
			if (evt.getSource() == fullScreenItem){
				captureToClipboard(true);
			}
			if (evt.getSource() == exitItem){
				dispose();
			}
		} catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Four shared panes go into one nested pane; failures here are printed to standard error, not
	 * sent to ExceptionMonitor.
	 */
	protected void addSubTabs(){
		
		try {
			JTabbedPane subTabs = new JTabbedPane();
		
			subTabs.addTab(labels[11], new SharedInfoPane());
			subTabs.addTab(labels[3], new SharedViewPane());
			subTabs.addTab(labels[10], new SharedToolPane());
			subTabs.addTab(labels[2], new PlotPanel(false));
			
			tabs.add(labels[1], subTabs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Static
	
	public static void setFlagEnabled(boolean value){
		// The value lives in RuntimeFlags, so every dialog and transferable reads the same
		// setting.
		RuntimeFlags.setEnabled(value);
	}

	public static boolean isFlagEnabled(){
		return RuntimeFlags.isEnabled();
	}
	
	public static boolean isFlagDisabled(){
		return !isFlagEnabled();
	}

	/**
	 * Built in a static initializer that runs before any instance field initializer can index into
	 * it.
	 */
	private static final String[] labels = decodeLabels();

	// Decodes the label table from two encoded blocks
	private static String[] decodeLabels() {
	
		String s = "";
		// Holds up to 14 entries; slots the loop never reaches stay null.
		String[] block = new String[14];
		int len = s.length();
		int i = 0;
		int j = -1;
		int k = 17;
		int key = -1;
		int mod = 27;
		// Each chunk starts one position past j: the first starts at index 0, and later ones skip
		// the length character that came before them.
		while (len > 0){
			j++;
			String part = s.substring(j, j + k);
			char[] encoded = part.toCharArray();
			for (int b = 0; encoded.length > b; b++){
	
				int key3;
				char work = encoded[b];
				// The mask uses the position within the chunk, so its seven key values cycle; for
				// example, b = 8 gives key3 69 and, with mod 27, XOR mask 94.
				int key3_mod = b % 7;
				if (key3_mod == 0){
					key3 = 11;
				} else if (key3_mod == 1){
					key3 = 69;
				} else if (key3_mod == 2){
					key3 = 19;
				} else if (key3_mod == 3){
					key3 = 78;
				} else if (key3_mod == 4){
					key3 = 125;
				} else if (key3_mod == 5){
					key3 = 16;
				} else {
					key3 = 7;
				}
				work = (char) (work ^ (mod ^ key3));
				encoded[b] = work;
			}
			String s2 = (new String(encoded)).intern();
			block[i++] = s2;
			j += k;
			if (j < len){
				// The character after a chunk gives the length of the next chunk.
				k = s.charAt(j);
			} else if (key != 0){
				// switch to the second block
				s = "";
				len = s.length();
				k = 13;
				j = -1;
				// Setting key to 0 makes the next time the second string runs out end the loop.
				key = 0;
				mod = 50;
			} else {
				break;
			}
		}
		return block;
	}

	private class ScreenshotTransferable implements Transferable {

		Image image;

		public ScreenshotTransferable(Image i){
			image = i;
		}

		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {

			// If we don't support the flavor that's asked for,
			// throw UnsupportedFlavorException to reject it.

			if (!flavor.equals(DataFlavor.imageFlavor) || image == null){
				throw new UnsupportedFlavorException(flavor);
			} else {
				return image;
			}
		}

		public DataFlavor[] getTransferDataFlavors(){
			DataFlavor[] flavors = new DataFlavor[1];

			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
		}

		public boolean isDataFlavorSupported(DataFlavor flavor){

			DataFlavor[] lFlavors = getTransferDataFlavors();
			boolean disabled = isFlagDisabled();
			boolean one, answer = false;

			for (int i = 0; i < lFlavors.length; i++){
				one = flavor.equals(lFlavors[i]);
				// When the flag is enabled, only the first flavor is compared before leaving the
				// loop.
				if (!disabled){
					answer = one;
					break;
				}
				if (one){
					return true;
				}
			}
			// With no session context, the shared flag is set to the old disabled value, which
			// inverts it and changes the modality of later dialogs.
			if (RefractionSession2.getContext() == null){
				setFlagEnabled(disabled);
			}
			return answer;
		}
	}
}
