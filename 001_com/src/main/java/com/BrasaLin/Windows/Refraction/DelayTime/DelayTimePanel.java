/*
 * Swing panel that shows a refraction plot for one ensemble beside controls for delay-time picks.
 * setEnsemble hands the ensemble to the plot, recomputes its delay times and shows the rounded
 * length of its predicted drag vector. The remove button marks traces whose misfit exceeds the
 * typed threshold with -9999 in both the trace header and the session trace table, then saves and
 * notifies listeners. The branch checkbox and RefractionSession2.branchOption are kept in step
 * through Messenger, and plot events are re-broadcast through this panel's own listener.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimePanel extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener,Messenger.Listener
{
	public DelayTimePanel()
	{
		super(Direction.Horizontal,0,null);
		// These are created before the try block, so they exist even if the session lookup below
		// throws; actionPerformed compares event sources against them.
		thresholdField = new JTextField(TEXT[8]);
		branchCheckBox = new JCheckBox(TEXT[2]);
		listener = new GenericObjectListener();
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();

   			pickWidget = new RefractionPlotPanel();
			// Registering here routes the plot's events into handleGenericObjectListener.
			pickWidget.getListener().addListener(this);
			addComponent(pickWidget,10);
			LinearLayoutWidget vert = createVertical(4,null,0);
			     vert.addComponent(distanceLabel,0);
			     distanceLabel.setForeground(Color.blue);
			     distanceLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			     calcButton = vert.createButton(TEXT[13],this,0);
			     applyButton = vert.createButton(TEXT[7],this,0);
			     LinearLayoutWidget hvert = vert.createVertical(0,null,0);
   			     hvert.setBorder(BorderFactory.createRaisedBevelBorder());
   			     removeButton = hvert.createButton(TEXT[4],this,0);
			     hvert.addHorzPair(new JLabel(TEXT[3]),0,thresholdField,9);
			     vert.addStretch(10);
			     vert.createLabel(TEXT[10],2,0);
			     vert.addStretch(10);
			     hvert = vert.createVertical(0,null,0);
			     hvert.addComponent(new JLabel(TEXT[14]),0);
			     hvert.addComponent(new JLabel(TEXT[12]),0);
			     hvert.addComponent(branchCheckBox,0);
			     branchCheckBox.addActionListener(this);
			     // setSelected fires no ActionEvent, so loading the session value here does not
			     // re-broadcast it.
			     branchCheckBox.setSelected(session.branchOption);
			     // Runs last, once every child component has been added.
			     Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			// Lets branch-option changes made elsewhere update this checkbox.
			Messenger.singleton().addListener(this);

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Messenger.Listener method
	@Override
	public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object arg1, Object arg2)
	{
		try
		{
			switch(message)
			{
			// This is the only message handled; all others are ignored.
			case UpdateBranchOptionChanged:
				{
					RefractionSession2 session = RefractionSession2.getInstance();
					branchCheckBox.setSelected(session.branchOption);
					return;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// GenericObjectListener.Listener method
	@Override
	public void handleGenericObjectListener(Object sender, Object arg1)
	{
		try
		{
			// Only plot events are forwarded, with this panel as the sender.
			if(sender == pickWidget)
			{
				listener.broadcast(this,null);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setPickPlane(PickPlaneEnum pickPlaneIn)
	{
		pickPlane = pickPlaneIn;
		pickWidget.setPickPlane(pickPlaneIn);
		repaint();
	}

	public void setEnsemble(Ensemble ensembleIn)
	{
		try
		{
			ensemble = ensembleIn;
			pickWidget.setEnsemble(ensembleIn);
			
			if (ensemble != null) 
			{
				// Delay times are computed before the predicted coordinates are read.
				com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator.getInstance().computeDelayTimesForKey(false, ensemble, TEXT[0]);
				Ensemble.PredictedCoordinates predicted = ensemble.predictedCoordinates();
				double dx = predicted.dx;
				double dy = predicted.dy;
				// The 0.000001 keeps the square-root argument above zero. For example, dx=3 and
				// dy=4 give about 5.0000001, and adding 0.5 then truncating shows 5.
				double dragVector = Math.sqrt(0.000001 + dx*dx + dy*dy);
				double dragAngle = 180.0*Math.atan2(dy,dx)/3.1416;
				distanceLabel.setText(TEXT[11] + Integer.toString((int)(dragVector + .5)) + TEXT[5]);
			}
			else
			{
				// A null ensemble blanks the label so the previous ensemble's distance is not left
				// showing.
				distanceLabel.setText(" ");
			}
			repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void flagLargeErrorPicks()
	{
		try 
		{
			if(ensemble == null) return;
			Column_Int removeKeys = new Column_Int();
			float threshold = (float)Tools_Widget.extractDouble(thresholdField,20.0,5.0,500.0);
			int pickErrorIndex = ensemble.dictionary().getEntryIndex(TEXT[15],TEXT[0]);
			int offsetIndex = ensemble.dictionary().getEntryIndex(TEXT[1],TEXT[9]);
			int nSelected = 0;
			
			// Misfits are refreshed first, so the loop compares them against the current picks.
			DelayTimeSolver.getInstance().updateTraceMisfits(ensemble);

			for (int k=0;k<ensemble.traceCount();k++) 
			{
				EnsembleTrace.DelayTimePickError pickError = ensemble.trace(k).delayTimePickErrorData();
				// Only traces with layer 1 or above are considered, and the comparison is strict.
				// With a threshold of 20, a misfit of 20 is kept and 20.5 is flagged.
				if (pickError.layer >= 1 && pickError.misfit > threshold) 
				{
					ensemble.trace(k).header().putFloat(pickErrorIndex,-9999.0F);
					// The trace-table row key is read from the header entry at offsetIndex.
					long rowKey = ensemble.trace(k).header().getLong(offsetIndex);
					removeKeys.putLong(nSelected,rowKey);
					nSelected++;
				}
			}

			if(nSelected > 0)
			{
				RefractionSession2 session = RefractionSession2.getInstance();
				int traceTableCol = session.database().traceTable().column_indexOfColumn(TEXT[6]);
				// Sorting runs only for two or more keys, so rows are written in ascending key
				// order.
				if(nSelected >= 2) removeKeys.sort(nSelected);
				for(int k=0; k<nSelected; k++)
				{
					long rowKey = removeKeys.getLong(k);
					session.database().traceTable().putFloat(rowKey,traceTableCol,-9999.0F);
				}
				// The table is saved once after all writes, and then listeners are told the picks
				// changed.
				session.database().traceTable().saveCurrentSection();
				listener.broadcast(this,null);
			}

		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			
			if(event.getSource() == branchCheckBox)
			{
				session.branchOption = branchCheckBox.isSelected();
				Messenger.broadcast(Messenger.Message.UpdateBranchOptionChanged,this,null);
				return;
			}
			else if(event.getSource() == removeButton) 
			{
				flagLargeErrorPicks();
				return;
			}
			else if (event.getSource() == applyButton)
			{
				// One ensemble may test as both shot and receiver, in which case both apply calls
				// run.
				int shotIndex = Tools_Ensemble.isShotEnsemble(ensemble);
				int rcvrIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);
				if(shotIndex >= 1) session.applyShotEnsemble(ensemble,shotIndex);
				if(rcvrIndex >= 1) session.applyReceiverEnsemble(ensemble,rcvrIndex);
			}
			else if(event.getSource() == calcButton)
			{
				// The new position is the predicted position plus its drag offset. For example,
				// x=100 and dx=5 give 105. A receiver index takes precedence over a shot index.
				Ensemble.PredictedCoordinates predicted = ensemble.predictedCoordinates();
				double x = predicted.x + predicted.dx;
				double y = predicted.y + predicted.dy;
				int shotIndex = Tools_Ensemble.isShotEnsemble(ensemble);
				int rcvrIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);
				if(rcvrIndex >= 1) 
				{
					session.setReceiverPosition(rcvrIndex,x,y);
				}
				else if(shotIndex >= 1)
				{
					session.setShotPosition(shotIndex,x,y);
				}
				return;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener() { return listener; }
	
	protected RefractionPlotPanel  pickWidget;
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected JButton calcButton;
	protected JButton applyButton;
	/**
	 * Field initializers run before the constructor body, so this label already exists when the
	 * layout code adds it.
	 */
	protected JLabel  distanceLabel = new JLabel("",SwingConstants.CENTER);
	protected JCheckBox branchCheckBox;
	protected JTextField thresholdField;
	protected JButton removeButton;
	protected GenericObjectListener listener;

	/**
	 * Filled by the static block below and indexed throughout the panel.
	 */
	private static final String[] TEXT;

	// Decodes the packed UI strings at class load.
	static
	{
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk has a fixed length. Each later chunk's length is read from the character
		// that follows the previous chunk.
		int chunkLength = 8;
		int pos = -1;
		int seed = 74;
		boolean lastPart = false;
		while (packedLength > 0)
		{
			// The increment steps past the length character, or moves to index 0 on the first
			// pass.
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				// The key repeats every seven characters, so index 7 uses the same key as index 0.
				switch (index % 7)
				{
				case 0:
					key = 97;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 94;
					break;
				case 4:
					key = 119;
					break;
				case 5:
					key = 45;
					break;
				default:
					key = 56;
					break;
				}
				// Each character is XORed with seed^key, and XOR undoes itself.
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the second packed part runs out, decoding stops. The second part uses seed 108
			// and a first chunk of 31.
			if (lastPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 31;
			pos = -1;
			seed = 108;
			lastPart = true;
		}
		// decoded has 16 slots, and count is not checked against that size.
		TEXT = decoded;
	}
}
