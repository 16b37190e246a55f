/*
 * Lists the descriptions of the first three or four PickPlaneEnum constants, and passes each user
 * selection change on to the listeners registered in its GenericObjectListener. setPlane selects a
 * plane from code with the item event suppressed, then broadcasts only if asked. getSelectedPlane
 * maps the selected index back to a constant by ordinal.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class PlaneComboBox extends JComboBox<String> implements ItemListener {
	protected GenericObjectListener listeners;
	protected boolean updating; 
	
	public PlaneComboBox(GenericObjectListener.Listener listener, boolean acceptVirtual) {
		super();
		String[] flags = PickingStrings.getStrings(); 
		listeners = new GenericObjectListener();
		updating = false;
		
		try {
			// acceptVirtual adds a fourth plane to the usual three.
			if (acceptVirtual) {
				populate(listener, 4);
				if (flags != null) return;
			}
			populate(listener, 3);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

	}

	public PlaneComboBox(GenericObjectListener.Listener listener) {
		super();
		listeners = new GenericObjectListener();
		updating = false;
		
		try {
			populate(listener, 3);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

	}
	

	/**
	 * The initial selection is made before this box listens, so it is never broadcast.
	 */
	protected void populate(GenericObjectListener.Listener listener, int length) {
		String[] flags = PickingStrings.getStrings(); 
		
		try {
			if (listener != null) listeners.addListener(listener);

			PickPlaneEnum[] planes = PickPlaneEnum.values();
			for (int count = 0; count < length; count++) {
				addItem(planes[count].Description);
				if (flags == null) return;
			}

			setSelectedIndex(0);
			setEditable(false);
			addItemListener(this);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

	}

	/**
	 * The ordinal is used as the item index, so the plane must lie within the populated count. A
	 * larger one makes setSelectedIndex throw, and the error is logged.
	 */
	public void setPlane(PickPlaneEnum plane, boolean execute) {
		try {
			updating = true;
			setSelectedIndex(plane.ordinal());
			updating = false;

			if (execute) listeners.broadcast(this, null);
		
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

		// Clears the flag again in case an exception skipped the earlier reset.
		updating = false;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (updating) return;

			listeners.broadcast(this, null);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	public GenericObjectListener getListeners() {
		return listeners;
	}
	
	/**
	 * With nothing selected, the index is -1 and the array lookup throws.
	 */
	public PickPlaneEnum getSelectedPlane() {
		int selectedIndex = getSelectedIndex();
		PickPlaneEnum plane = PickPlaneEnum.values()[selectedIndex];
		return plane;
	}
}
