/*
 * Shows every EventType name in a drop-down and keeps the selection in step with the event type
 * held by the RefractionController singleton, in both directions. A user pick writes the matching
 * EventType to the controller. A broadcast from the controller re-selects its current type and
 * then notifies this box's own listeners. The updating flag keeps these two paths from feeding
 * back into each other.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.EventType;
import com.BrasaLin.Refraction.RefractionController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class ModeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {
	public ModeComboBox() {
		super();
		
		String[] flags = PickingStrings.getStrings(); 
		// Stays true until setup finishes, so itemStateChanged ignores anything fired before then.
		updating = true;
		broadcaster = new GenericObjectListener();
		
		try {
			setEditable(false);
			for (EventType type : EventType.values()) {
				addItem(type.name());
				if (flags == null) return;
			}
			setSelectedItem(RefractionController.getInstance().getEventType().name());
			addItemListener(this);
			RefractionController.getInstance().getBroadcaster().addListener(this);
			
			updating = false;
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	public boolean updating;
	protected GenericObjectListener broadcaster;
	public GenericObjectListener getBroadcaster() {
		return broadcaster;
	}
	
	/**
	 * Mirrors the controller's type under the updating flag, so the change is not written back.
	 */
	public void handleGenericObjectListener(Object arg0, Object arg1) {
		try {
			if (!RefractionController.getInstance().ready) return;
			
			updating = true;
			setSelectedItem(RefractionController.getInstance().getEventType().name());
			broadcaster.broadcast(this, null);
			updating = false;
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
		
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (updating) return;

			EventType[] types = EventType.values();
			int index = getSelectedIndex();
			// Items were added in values() order, so the index is the ordinal: the third item sets
			// values()[2].
			RefractionController.getInstance().setEventType(types[index]);
		
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
}
