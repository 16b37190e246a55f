/*
 * Applies a linear moveout to each ensemble it is given and passes that ensemble on as its single
 * output. work reads the velocity, zero-mean and reverse settings from parameters and hands them
 * to Tools_Ensemble. The editor panel is built lazily, once, from the stored parameters. Slider
 * and checkbox events copy every control back into parameters through getParametersFromWidget and
 * then broadcast, so the parameters end up holding what the panel shows.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker
	extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener
	{
	
	/**
	 * Set at the start of every work call, before any check that can stop early, so outputValid
	 * and output report this ensemble even when work stops early or fails.
	 */
	protected Ensemble inputEnsemble = null;
	protected float[] samples = null;
	
	protected LinearLayoutWidget widgetPanel;
	protected SliderWidget velocitySlider;
	protected JCheckBox flagCheck;
	protected JCheckBox reverseCheck;
	protected JCheckBox zeroMeanCheck;
	
	private static final String[] STRINGS;
	
	// the strings are kept xor-encoded in two packed runs; the length of each
	// following chunk is stored as a single character between the chunks
	static {
		String[] table = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 20;
		int pos = -1;
		int key = 106;
		boolean secondRun = false;
		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos,pos + chunkLength).toCharArray();
			for(int j = 0; j < chars.length; j++) {
				int mask;
				switch(j % 7) {
					case 0: mask = 57; break;
					case 1: mask = 24; break;
					case 2: mask = 127; break;
					case 3: mask = 37; break;
					case 4: mask = 97; break;
					case 5: mask = 69; break;
					default: mask = 116; break;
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
			chunkLength = 28;
			pos = -1;
			key = 31;
			}
		STRINGS = table;
		}
	
	/**
	 * Errors here are only logged to ExceptionMonitor, so construction still completes.
	 */
	public LinearMoveoutWorker() {
		try {
			displayName = STRINGS[17];
			description = STRINGS[20];
			displayName = STRINGS[5];
			hasEditor = true;
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
	
	@Override
	public String uniqueID()
		{ return STRINGS[19]; }

	/**
	 * Any slider change rereads all three controls, not just the slider, before broadcasting.
	 */
	public void handleParameterWidgetChanged(Object src)
		{
		try {
			getParametersFromWidget();
			broadcast(this,STRINGS[22]);
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

	/**
	 * Only the reverse and zero-mean boxes react; events from any other source, flagCheck
	 * included, fall through unhandled.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
		{
		try {
			if(e.getSource() == reverseCheck) {
				getParametersFromWidget();
				broadcast(this,STRINGS[15]);
				}
			if(e.getSource() == zeroMeanCheck) {
				getParametersFromWidget();
				broadcast(this,STRINGS[22]);
				}
			}
		catch(Exception e2) { ExceptionMonitor.add(e2); }
		}

	/**
	 * Does nothing until an editor has been built. The slider check also covers a panel that
	 * exists while its controls were never created.
	 */
	@Override
	public void getParametersFromWidget()
		{
		try {
			if(widgetPanel == null)
				return;
			if(velocitySlider == null)
				return;
			parameters.double_put(STRINGS[6],velocitySlider.getDoubleValue());
			parameters.bool_put(STRINGS[24],zeroMeanCheck.isSelected());
			parameters.bool_put(STRINGS[3],reverseCheck.isSelected());
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

	@Override
	public boolean hasEditorWidget()
		{ return true; }
	
	/**
	 * Builds the panel only on the first call; later calls return the same panel without rereading
	 * parameters. Until a velocity is stored, the slider opens at 2000 within 100 to 30000.
	 */
	@Override
	public JComponent editorWidget() throws Exception
		{
		try {
			if(widgetPanel == null) {
				widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
	
				double velocity = parameters.double_get(STRINGS[6],2000.0);
				boolean zeromean = parameters.bool_get(STRINGS[13],false);
				boolean reverse = parameters.bool_get(STRINGS[2],false);
	
				velocitySlider = new SliderWidget(this,null,
					STRINGS[7],0,
					velocity,100.0,30000.0);
				velocitySlider.setRangeLocked(false);
				
				// The reverse box is placed above the slider, so the panel reads reverse,
				// velocity, gap, label, zero-mean from the top.
				reverseCheck = new JCheckBox(STRINGS[8]);
				reverseCheck.setSelected(reverse);
				reverseCheck.addActionListener(this);
				widgetPanel.addComponent(reverseCheck,0);
	
				Tools_FontChanger.changeSizeOfFont(velocitySlider,-1,null,true);
				widgetPanel.addComponent(velocitySlider,0);
				
				widgetPanel.createGapLabel(20);
				widgetPanel.addComponent(new JLabel(STRINGS[21]),0);
				
				zeroMeanCheck = new JCheckBox(STRINGS[12]);
				zeroMeanCheck.setSelected(zeromean);
				zeroMeanCheck.addActionListener(this);
				widgetPanel.addComponent(zeroMeanCheck,0);
				
				widgetPanel.addStretch(10);
				}
			return widgetPanel;
			}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
		}
	
	/**
	 * Shares widgetPanel with editorWidget, so whichever builder runs first fixes the controls,
	 * and the other then returns that panel unchanged.
	 */
	public JComponent buildEditorWidget(boolean hasreverse) throws Exception
		{
		try {
			if(widgetPanel == null) {
				widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
	
				double velocity = parameters.double_get(STRINGS[6],2000.0);
				boolean zeromean = parameters.bool_get(STRINGS[24],false);
				boolean reverse = parameters.bool_get(STRINGS[3],false);
	
				velocitySlider = new SliderWidget(this,null,
					STRINGS[16],0,
					velocity,100.0,30000.0);
				velocitySlider.setRangeLocked(false);
				
				Tools_FontChanger.changeSizeOfFont(velocitySlider,-1,null,true);
				
				flagCheck = new JCheckBox(STRINGS[0]);
				flagCheck.setSelected(false);
				flagCheck.addActionListener(this);

				
				reverseCheck = new JCheckBox(STRINGS[11]);
				reverseCheck.setSelected(reverse);
				reverseCheck.addActionListener(this);
				
				// Controls are made first and added afterwards; the order of the addComponent
				// calls, not of construction, sets the layout.
				widgetPanel.addComponent(flagCheck,0);
				widgetPanel.addComponent(reverseCheck,0);

				widgetPanel.addComponent(velocitySlider,0);
				
				widgetPanel.addComponent(new JLabel(STRINGS[14]),0);
				
				zeroMeanCheck = new JCheckBox(STRINGS[23]);
				zeroMeanCheck.setSelected(zeromean);
				zeroMeanCheck.addActionListener(this);
				widgetPanel.addComponent(zeroMeanCheck,0);
				
				widgetPanel.addStretch(10);
				}
			return widgetPanel;
			}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
		}
	
	public void reloadEditorWidgetFromParams() {
		}
	
	/**
	 * The key from MoveoutAnalysisWorker is read before the try block, so an exception there
	 * propagates to the caller rather than being logged.
	 */
	protected void work(Ensemble e) throws Exception {
		String lastkey = MoveoutAnalysisWorker.getLastKey();
		
		try {
			inputEnsemble = e;
			
			boolean reverse = parameters.bool_get(STRINGS[3], false);
			// Enabled defaults to true, so a worker with no stored flag still applies moveout;
			// when disabled it returns with the ensemble left as given and the success flag
			// untouched.
			boolean enabled = parameters.bool_get(STRINGS[1], true);

			if(!enabled)
				return;
			
			// With no stored velocity the default 0.0 fails the check below; for example 0.0005
			// also fails, while -2000 passes because only the absolute value is tested.
			double velocity = parameters.double_get(STRINGS[6],0.0);
			boolean zeromean = parameters.bool_get(STRINGS[24],false);
			
			if(Math.abs(velocity) < 0.001) {
				workSucceeded = false;
				errorMessage = STRINGS[10];
				return;
				}
			
			boolean ok = false;
			if(zeromean) {
				ok = Tools_Ensemble.applyLinearMoveout_ZeroMean(e,velocity,reverse);
				if(lastkey == null)
					ok = Tools_Ensemble.applyLinearMoveout(e,velocity,reverse);
				}
			else
				ok = Tools_Ensemble.applyLinearMoveout(e,velocity,reverse);
			// A false result from the tool marks failure but keeps inputEnsemble, so outputValid
			// stays true.
			if(!ok) {
				workSucceeded = false;
				errorMessage = STRINGS[18];
				}
			}
		catch(Exception e2) {
			ExceptionMonitor.add(e2);
			workSucceeded = false;
			errorMessage = e2.getMessage();
			}
		}
	
	public int outputCount()
		{ return 1; }

	/**
	 * Only index 0 exists; it is valid once work has stored a non-null ensemble.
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
				return STRINGS[4];
			}
		catch(Exception e) { throw e; }
		// Reached for every index other than 0.
		return STRINGS[9];
		}
	
	/**
	 * Returns the stored reference itself, so the output is whatever state work left the ensemble
	 * in.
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
	
	}
