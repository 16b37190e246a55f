/*
 * Applies the moveout model held by the refraction session to each ensemble and exposes that
 * ensemble as its single output. The worker is marked interactive. It turns MoveoutTrendModified
 * messages from Messenger into its own broadcast, so consumers hear of model changes through this
 * worker. Its editor is an empty vertical panel. The enable flag is written to parameters only
 * when enableCheck has been set.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class TrendMoveoutWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, Messenger.Listener, ActionListener
	{
	
	/**
	 * Stored at the start of work, before the model is applied, so output(0) is available even
	 * when applying the model throws.
	 */
	protected Ensemble inputEnsemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget widgetPanel;
	protected JCheckBox enableCheck;
	protected SliderWidget slider;
	
	private static final String[] STRINGS;
	
	// the strings are kept xor-encoded in two packed runs; the length of each
	// following chunk is stored as a single character between the chunks
	static {
		String[] table = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 8;
		int pos = -1;
		int key = 85;
		boolean secondRun = false;
		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos,pos + chunkLength).toCharArray();
			for(int j = 0; j < chars.length; j++) {
				int mask;
				switch(j % 7) {
					case 0: mask = 77; break;
					case 1: mask = 40; break;
					case 2: mask = 78; break;
					case 3: mask = 91; break;
					case 4: mask = 6; break;
					case 5: mask = 34; break;
					default: mask = 121; break;
					}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
				}
			if(secondRun)
				break;
			secondRun = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 3;
			pos = -1;
			key = 1;
			}
		STRINGS = table;
		}
	
	/**
	 * Setting interactive marks this worker apart from a plain batch worker; errors are logged to
	 * ExceptionMonitor and construction still completes.
	 */
	public TrendMoveoutWorker() {
		try {
			displayName = STRINGS[8];
			description = STRINGS[4];
			displayName = STRINGS[5];
			hasEditor = true;
			interactive = true;
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	@Override
	public String uniqueID()
		{ return STRINGS[9]; }

	/**
	 * Only MoveoutTrendModified triggers a broadcast; every other message is ignored.
	 */
	public void handleMessenger(Messenger.Message message, Object parameters, Object src)
		{
		try {
			if(message == Messenger.Message.MoveoutTrendModified)
				broadcast(this,STRINGS[0]);
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	public void handleParameterWidgetChanged(Object src)
		{
		}

	/**
	 * Only events from enableCheck are handled: the flag is copied into parameters before the
	 * broadcast.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try {
			if(e.getSource() == enableCheck) {
				getParametersFromWidget();
				broadcast(this,STRINGS[1]);
				}
			}
		catch(Exception e2) { ExceptionMonitor.add(e2); }
		}

	/**
	 * Returns without writing while either the panel or enableCheck is null.
	 */
	@Override
	public void getParametersFromWidget()
		{
		try {
			if(widgetPanel == null)
				return;
			if(enableCheck == null)
				return;
			parameters.bool_put(STRINGS[2],enableCheck.isSelected());
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

	@Override
	public boolean hasEditorWidget()
		{ return true; }
	
	/**
	 * Created on the first call and reused after that; it holds only a stretch.
	 */
	@Override
	public JComponent editorWidget() throws Exception
		{
		try {
			if(widgetPanel == null) {
				widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
	
				widgetPanel.addStretch(10);
				}
			return widgetPanel;
			}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
		}
	
	/**
	 * The session instance's moveout model is applied to the ensemble with false as its second
	 * argument; an exception from the session or model is logged and turned into a failure flag
	 * and message.
	 */
	protected void work(Ensemble e) throws Exception {
		MoveoutAnalysisWorker.getLastKey();
		
		try {
			inputEnsemble = e;
			
			parameters.bool_get(STRINGS[3], false);
			
			RefractionSession2.getInstance().getMoveoutModel().applyMoveout(inputEnsemble,false);
			}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
			workSucceeded = false;
			errorMessage = e2.getMessage();
			}
		// Runs after the try and catch, so it happens whether or not applying the model failed;
		// with no current session the key kept by MoveoutAnalysisWorker is reset.
		if(RefractionSession2.getCurrentSession() == null)
			MoveoutAnalysisWorker.setLastKey("");
		}
	
	public int outputCount()
		{ return 1; }

	/**
	 * Only index 0 exists, valid once work has stored a non-null ensemble.
	 */
	public boolean outputValid(int index) throws Exception
		{
		try {
			if(index != 0)
				return false;
			return (inputEnsemble != null);
			}
		catch(Exception e) { throw e; }
		}
	
	public String outputName(int index) throws Exception
		{
		try {
			if(index == 0)
				return STRINGS[6];
			}
		catch(Exception e) { throw e; }
		// Returned for every index other than 0.
		return STRINGS[7];
		}
	
	/**
	 * Hands back the stored reference, in whatever state the moveout model left it.
	 */
	@Override
	public Ensemble output(int index) throws Exception
		{
		try {
			if(index == 0)
				return inputEnsemble;
			return null;
			}
		catch(Exception e) { throw e; }
		}
	
	public void reloadEditorWidgetFromParams() {
		}
	
	}
