/*
 * A button that, when pressed, lists the SQL names that the shared application data holds for its
 * table in a popup menu and reports the chosen entry to a listener. mousePressed calls showPopup,
 * which builds one TableMenuItem per name with this button as its action listener; actionPerformed
 * then passes the picked item's stored name to the listener. An empty list shows an error dialog
 * instead of a menu.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Tools.FontCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class TableButton extends JButton implements ActionListener, MouseListener {

	protected String tableName;
	/**
	 * Held weakly so the button does not keep its listener alive; once the listener is collected,
	 * selections are silently dropped in actionPerformed.
	 */
	protected WeakReference<TableSelectionListener> listenerRef;

	public interface TableSelectionListener {
		public void onSelect(TableButton source, String tName);
	}

	/**
	 * Menu entry that keeps the name it shows, so actionPerformed can pass it on without reading
	 * the label text.
	 */
	protected class TableMenuItem extends JMenuItem {
		public String tableName;

		public TableMenuItem(String name) {
			try {
				tableName = name;
				setText(name);
				setFont(FontCatalog.monoFont);
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

	private static final String emptyMessage;

	static {
		// decodes the message string
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 19;
				break;
			case 1:
				mask = 63;
				break;
			case 2:
				mask = 18;
				break;
			case 3:
				mask = 60;
				break;
			case 4:
				mask = 2;
				break;
			case 5:
				mask = 107;
				break;
			default:
				mask = 126;
				break;
			}
			chars[index] = (char) (chars[index] ^ (55 ^ mask));
		}
		emptyMessage = new String(chars).intern();
	}

	public TableButton(String tName, String text, TableSelectionListener listener) {
		try {
			tableName = tName;
			setText(text);
			// The button is its own mouse listener, and only mousePressed does anything.
			addMouseListener(this);
			listenerRef = new WeakReference<TableButton.TableSelectionListener>(listener);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			// Only events from this button's popup items are handled; any other source reaching
			// this listener is ignored.
			if (!(arg0.getSource() instanceof TableMenuItem))
				return;
			TableMenuItem menuItem;
			menuItem = (TableMenuItem) arg0.getSource();
			TableSelectionListener listener = listenerRef.get();
			if (listener != null)
				listener.onSelect(this, menuItem.tableName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0) {
		return;
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		return;
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		return;
	}

	protected void showPopup(MouseEvent me) {
		// stateCode gives 122 when the DatabaseTabs state is 0 and gives 0 otherwise. With 0, the
		// loop returns after adding the first item and the menu is never shown.
		int toggle = DatabaseTabs.stateCode();
		try {
			JPopupMenu popMenu = new JPopupMenu();
			ArrayList<String> tables = SharedApplicationData.singleton().getListSQL(tableName);
			if (tables.size() < 1) {
				JOptionPane.showMessageDialog(null, emptyMessage, "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			for (String menuName : tables) {
				TableMenuItem theItem = new TableMenuItem(menuName);
				theItem.addActionListener(this);
				popMenu.add(theItem);
				if (toggle == 0)
					return;
			}
			// The popup opens at the press point, relative to the component that got the event.
			popMenu.show(me.getComponent(), me.getX(), me.getY());
			popMenu.setVisible(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		try {
			showPopup(arg0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		return;
	}

}
