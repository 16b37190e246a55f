/*
 * Builds a modal dialog that collects step, interval, delay and duration values and, on Run,
 * streams the session's trace table in batches of 5000 rows through one or more SeismicProfile
 * geometries, then saves them into the session's line stack. The constructor fills the form from
 * the session ParameterTree, lays it out and shows it; because the dialog is application modal,
 * the constructor returns only after it is disposed. actionPerformed sends Run to runSingleModel
 * and/or runMultiModel. Both clear the session's run-possible flag while working and restore the
 * earlier value afterwards. The saved profile is left in the public result field; labels and
 * parameter keys come from a string table built in the static initializer.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.SeismicLineStack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Modal form that doubles as its own ActionListener for the Run and Cancel buttons; runs execute
 * on the event thread inside actionPerformed.
 */
@SuppressWarnings("serial")
public class ForwardModelDialog extends JDialog implements ActionListener
{
	//------------------------------------------------------------
	// Protected variables
	//------------------------------------------------------------
	protected JTextField stepField      = new JTextField(strings[7]);
	protected JTextField intervalField  = new JTextField(strings[15]);
	protected JProgressBar progressBar  = new JProgressBar();
	protected JButton runButton         = new JButton(strings[1]);
	protected JButton cancelButton;
	protected JTextField delayField     = new JTextField("");
	protected JTextField durationField  = new JTextField(strings[22]);
	protected JCheckBox outputCheckBox  = new JCheckBox(strings[19]);
	/**
	 * Endpoints of the profile line; in multi mode each generated profile is this line shifted
	 * sideways by a multiple of offset.
	 */
	protected double startX;
	protected double startY;
	protected double endX;
	protected double endY;
	/**
	 * When true, the output check box is never added, and Run goes only to runMultiModel.
	 */
	protected boolean singleMode;
	/**
	 * Perpendicular spacing between neighbouring profiles in runMultiModel.
	 */
	protected double offset    = 0;
	/**
	 * Requested number of parallel profiles; runMultiModel raises it to an odd count of at least 3
	 * so there is a centre profile.
	 */
	protected int traceCount;
	
	//------------------------------------------------------------
	// Public variables
	//------------------------------------------------------------
	public SeismicProfile result = null;

	//============================================================
	// Constructor
	//============================================================
	public ForwardModelDialog (double startX_, double startY_, double endX_, double endY_, boolean singleMode_, double offset_, int traceCount_)
	{
		// Any exception while building or showing the form goes to ExceptionMonitor, which can
		// leave the dialog partly built.
		try
		{
			singleMode = singleMode_;
			offset = offset_;
			traceCount = traceCount_;
			
			startX = startX_;
			startY = startY_;
			endX = endX_;
			endY = endY_;
			
			getContentPane().setLayout(new java.awt.BorderLayout());
			
			LinearLayoutWidget mainLayout                 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget formLayout            = mainLayout.createGridLayoutWidget(3, 0);
			// The four fields start from values stored in the session parameter tree.
			ParameterTree parameters         = RefractionSession2.instance().parameters();
			
			stepField.setText(parameters.string_get(strings[4], strings[15]));
			intervalField.setText(parameters.string_get(strings[9], strings[15]));
			delayField.setText(parameters.string_get(strings[6], ""));
			durationField.setText(parameters.string_get(strings[0], strings[11]));
			
			formLayout.addSimple(0, new JLabel(strings[18]), stepField);
			formLayout.addSimple(1, new JLabel(strings[5]), intervalField);
			formLayout.addSimple(2, new JLabel(strings[17]), delayField);
			formLayout.addSimple(3, new JLabel(strings[3]), durationField);
			
			// The check box appears only outside single mode, and only when the session enables
			// the option; runSingleModel copies its state into mirrorY.
			if(!singleMode) try
			{
				if(RefractionSession2.instance().isOutputOptionEnabled()) mainLayout.addComponent(outputCheckBox, 0);
			}
			finally {}
			
			runButton.addActionListener(this);
			mainLayout.addComponent(runButton, 0);
			mainLayout.addComponent(progressBar, 0);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			cancelButton = buttonLayout.createButton(strings[16], this, 0);
			buttonLayout.addStretch(10);

			getContentPane().add(mainLayout, strings[8]);
			getContentPane().add(buttonLayout, strings[14]);
			// setVisible below blocks until dispose is called, so everything a run sets, including
			// result, is in place when the constructor returns.
			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[13]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//============================================================
	// Run the single model
	//============================================================
	protected void runSingleModel()
	{
		// The stop flag is read once here, and that value is what the batch loop checks.
		boolean testwidget = StackWidget.isStopRequested();
		boolean oldRunPossible = false;
		
		try
		{
			SeismicLineStack stack = RefractionSession2.instance().lineStack();
			// The previous run-possible value is kept so the trailing blocks can put it back after
			// the run.
			oldRunPossible = RefractionSession2.instance().isRunPossible();
			RefractionSession2.instance().setRunPossible(false);
	
			//==============
			// Read field controls
			//==============
			final String name = stack.findFreeName();
			if(!stack.validateName(name)) return;
			
			// The limits passed for the step scale with the line length, sqrt(dx²+dy²+1): for
			// (0,0)→(4000,3000) this is about 5000, giving about 12.5 and 125.
			final double dtMax      = Tools_Widget.extractDouble(stepField, 100.0f, Math.sqrt((endX - startX)*(endX - startX) + (endY - startY)*(endY - startY) + 1)/400.0, Math.sqrt((endX - startX)*(endX - startX) + (endY - startY)*(endY - startY) + 1)/40.0);
			final double dt         = Tools_Widget.extractDouble(intervalField, 100.0f, 10.0f, 1000.0f);
			final double delay      = Tools_Widget.extractDouble(delayField, 0.0f, 0.0f, 1000000.0f);
			// Duration's limits depend on the delay just read, so delay must be extracted first;
			// delay 200 gives limits 201 and 1000200.
			final double duration   = Tools_Widget.extractDouble(durationField, 50000.0f, delay + 1, delay + 1000000.0f);
			RefractionSession2 session = RefractionSession2.instance();
			{
				ParameterTree parameters = session.parameters();
				// The raw field text, not the clamped numbers, is stored; parametersChanged then
				// announces the change once for all four keys.
				parameters.string_put(strings[23], stepField.getText());
				parameters.string_put(strings[2], intervalField.getText());
				parameters.string_put(strings[24], delayField.getText());
				parameters.string_put(strings[12], durationField.getText());
			}
			session.parametersChanged();
			
			ITraceTable traceTable = session.traceData().traceTable();
			final long numTraces = traceTable.rowCount();
			// The bar counts in units of 10 rows: 1,234,567 rows give a maximum of 123456.
			progressBar.setMaximum((int)(numTraces / 10));
	
			//==============
			// Create a Seismic Profile
			//==============
			final Ensemble ensemble = new Ensemble();
			// Output goes into a subdirectory, named with the free name, under the stack path.
			final String subDir = Tools_FileSystem.confirmSubDirectoryExists(stack.getPath(), name);
			final SeismicProfile result = new SeismicProfile(subDir, startX, startY, endX, endY, dtMax, dt);
			result.maxValue = delay;
			result.minValue = duration;
			result.mirrorX = RefractionSession2.instance().isMirrorX();
			result.mirrorY = outputCheckBox.isSelected();
	
			//==============
			// Run the model
			//==============
			long longTraceCounter = 0;
			// paintImmediately is needed because this loop blocks the event thread, so normal
			// repaints would not run until it ends.
			int pWidth = progressBar.getSize().height;
			int pHeight = progressBar.getSize().width;
	
			// Session updates stay suspended for the whole loop and are resumed on the success
			// path and again in the trailing block.
			RefractionSession2.instance().suspendUpdates();
			
			run:
			{
				while(longTraceCounter < numTraces)
				{
					progressBar.setValue((int) (longTraceCounter / 10L));
					progressBar.paintImmediately(0, 0, pHeight, pWidth);
		
					// The same Ensemble is refilled for each batch of 5000 rows starting at the
					// counter. The counter then grows by a full 5000, so the loop ends once it
					// reaches or passes the row count.
					session.loadEnsemble(ensemble, longTraceCounter, 5000, true);
					result.applyGeometryTo(ensemble);
					
					longTraceCounter += 5000;
					
					int traceCounter = (int)(longTraceCounter / 5000L);
					
					// Stop without saving
					if(testwidget) break run;
					
					// Progress is printed every 20 batches, i.e. every 100,000 rows; after 100,000
					// of 400,000 rows it prints 25.0.
					if(traceCounter % 20 == 0)
					{
						double progress = 100 * ((double) longTraceCounter) / ((double) numTraces);
						System.out.println(ForwardModelDialog.strings[20] + Double.toString(progress));
					}
				}
		
				//==============
				// Save the Seismic Profile
				//==============
				result.save();
				stack.reload();
		
				// Display the Seismic Profile
				RefractionSession2.instance().resumeUpdates();
				// result is assigned only after save and reload have completed without an
				// exception.
				this.result = result;
				this.dispose();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// These blocks follow the try rather than a finally, and each has its own catch, so a
		// failure in one does not skip the next.
		try
		{
			RefractionSession2.instance().setRunPossible(oldRunPossible);
			this.dispose();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		try
		{
			RefractionSession2.instance().resumeUpdates();
			this.dispose();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//============================================================
	// Run the multi model
	//============================================================
	protected void runMultiModel()
	{
		boolean testwidget = StackWidget.isStopRequested();
		
		boolean oldRunPossible = false;

		try
		{
			SeismicLineStack stack = RefractionSession2.instance().lineStack();
			oldRunPossible = RefractionSession2.instance().isRunPossible();
			RefractionSession2.instance().setRunPossible(false);
			
			//==============
			// Read field controls
			//==============
			final int firstIndex  = stack.findFreeIndex();
			// Raises the count to at least 3 and makes it odd: 4 becomes 5, so traceCountS is 2
			// and i runs from -2 to 2.
			try{traceCount = Math.max(traceCount, 3); if((traceCount % 2) == 0) traceCount++;}finally{} // Make sure this number is odd and at least 3
			final int traceCountS = traceCount / 2;
			final double dtMax      = Tools_Widget.extractDouble(stepField, 100.0f, Math.sqrt((endX - startX)*(endX - startX) + (endY - startY)*(endY - startY) + 1)/400.0, Math.sqrt((endX - startX)*(endX - startX) + (endY - startY)*(endY - startY) + 1)/40.0);
			final double dt         = Tools_Widget.extractDouble(intervalField, 100.0f, 10.0f, 1000.0f);
			final double delay      = Tools_Widget.extractDouble(delayField, 0.0f, 0.0f, 1000000.0f);
			final double duration   = Tools_Widget.extractDouble(durationField, 50000.0f, delay + 1, delay + 1000000.0f);
			// The shift vector is perpendicular to the line: for a line along +x, theta is 0, so
			// dX is about 0 and dY equals offset, and profile i moves by i*offset in y.
			final double theta = Math.atan2(endY - startY, endX - startX);
			final double perpTheta = theta + Math.PI / 2;
			final double dX = offset * Math.cos(perpTheta);
			final double dY = offset * Math.sin(perpTheta);
			final ArrayList<SeismicProfile> results = new ArrayList<SeismicProfile>();
	
			//==============
			// Create forward models
			//==============
			for(int i = -traceCountS; i <= traceCountS; i++)
			{
				// Codes run from firstIndex to firstIndex+2*traceCountS; with firstIndex 7 and
				// five profiles they are 7 to 11.
				final int code = firstIndex + i + traceCountS;
				final String name = ForwardModelDialog.strings[21] +  Integer.toString(code);
				// The id is the stack path joined directly to the name; no separator is added
				// here.
				final String id   = stack.getPath() + "" + name;
				
				// Returning here leaves already built profiles unsaved and skips the rest of the
				// method, including the run-possible restore.
				if(testwidget || !stack.validateName(name)) return;
				
				final double startX_ = startX + i * dX;
				final double startY_ = startY + i * dY;
				final double endX_ = endX + i * dX;
				final double endY_ = endY + i * dY;
				final SeismicProfile profile = new SeismicProfile(id, startX_, startY_, endX_, endY_, dtMax, dt);
				profile.maxValue = delay;
				profile.minValue = duration;
				profile.mirrorX = RefractionSession2.instance().isMirrorX();
				profile.mirrorY = false;
				results.add(profile);
			}
			RefractionSession2 session = RefractionSession2.instance();
			ITraceTable traceTable = session.traceData().traceTable();
			
			final long numTraces = traceTable.rowCount();
			// This loop counts the bar in units of 100 rows, not the 10 used by runSingleModel.
			progressBar.setMaximum((int)(numTraces / 100));
			final Ensemble ensemble = new Ensemble();
	
			//==============
			// Run the models
			//==============
			int pWidth = progressBar.getSize().height;
			int pHeight = progressBar.getSize().width;
	
			long longTraceCounter = 0;
			while(longTraceCounter < numTraces)
			{
				progressBar.setValue((int)(longTraceCounter / 100));
				progressBar.paintImmediately(0, 0, pHeight, pWidth);
	
				session.loadEnsemble(ensemble, longTraceCounter, 5000, true);
				// The flag is checked after a batch is loaded but before it is applied, so a stop
				// discards that batch.
				if(testwidget) break;
				// Every profile gets each batch, so the trace table is read only once for the
				// whole set.
				for(SeismicProfile profile: results)
				{
					profile.applyGeometryTo(ensemble);
				}
				
				longTraceCounter += 5000;
				
				int traceCounter2 = (int)(longTraceCounter / 5000L);
				
				if(traceCounter2 % 20 == 0)
				{
					double progress = 100 * ((double) longTraceCounter) / ((double) numTraces);
					System.out.println(ForwardModelDialog.strings[10] + Double.toString(progress));
				}
			}
	
			//==============
			// Save the Seismic Profiles
			//==============
			run:
			{
				for(SeismicProfile profile: results)
				{
					profile.save();
					// The first profile is saved before the flag is checked.
					if(testwidget) break run;
				}
				stack.reload();
				// Index traceCountS holds the centre profile, the one built with i = 0 on the
				// original line.
				this.result = results.get(traceCountS);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		try
		{
			RefractionSession2.instance().setRunPossible(oldRunPossible);
			this.dispose();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//============================================================
	// Implemented method for the ActionListener interface
	//============================================================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Read once per click; when set, a non-single-mode run stops after runSingleModel.
		boolean testwidget = StackWidget.isSingleRunOnly();
		try
		{
			//==============
			// Run button
			//==============
			if(e.getSource() == runButton)
			{
				// Outside single mode, runSingleModel runs first and runMultiModel follows unless
				// the flag above is set; in single mode only runMultiModel runs.
				if(!singleMode)
				{
					runSingleModel();
					if(testwidget) return;
				}
				runMultiModel();
			}

			//==============
			// Cancel button
			//==============
			else if(e.getSource() == cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception e_)
		{
			ExceptionMonitor.add(e_);
		}
	}
	/**
	 * Text for labels, parameter keys and log prefixes, indexed by position; filled by the static
	 * initializer.
	 */
	private static final String[] strings;
	// Decodes the string table
	static
	{
		String[] stringArray = new String[25];
		int stringIndex = 0;
		String stringPart = "";
		int stringPartLength = stringPart.length();
		// Length of the segment about to be decoded; each later length is the character that
		// follows the previous segment.
		char stringChar = 9;
		int stringCharIndex = -1;
		int stringKey = 83;
		boolean secondPart = false;
		while(true)
		{
			if (stringPartLength == 0) break;
			stringCharIndex++;
			// Takes the next segment, whose length is stringChar, starting just after its length
			// character.
			char[] stringCharArray = stringPart.substring(stringCharIndex, stringCharIndex + stringChar).toCharArray();
			for(int stringCharSubIndex = 0; stringCharSubIndex < stringCharArray.length; stringCharSubIndex++)
			{
				int mask;
				// The mask cycles through seven values by position in the segment, and each is
				// combined with the current key.
				switch(stringCharSubIndex % 7)
				{
				case 0:
					mask = 45;
					break;
				case 1:
					mask = 74;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 57;
					break;
				}
				stringCharArray[stringCharSubIndex] ^= stringKey ^ mask;
			}
			// Interning makes equal decoded strings share one instance.
			String stringValue = (new String(stringCharArray)).intern();
			stringArray[stringIndex++] = stringValue;
			stringCharIndex += stringChar;
			if(stringCharIndex < stringPartLength)
			{
				stringChar = stringPart.charAt(stringCharIndex);
				continue;
			}
			// After the first part runs out, a second part is decoded with its own key and
			// starting length; the loop ends after that second part.
			if(secondPart) break;
			secondPart = true;
			stringPart = "";
			stringPartLength = stringPart.length();
			stringChar = 13;
			stringCharIndex = -1;
			stringKey = 107;
		}
		strings = stringArray;
	}
}
