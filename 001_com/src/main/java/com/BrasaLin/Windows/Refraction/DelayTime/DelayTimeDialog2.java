/*
 * A modal Swing dialog that fills per-layer columns of the current refraction session's shot and
 * receiver tables from a line database in another survey. The user picks a survey and a line. Each
 * choice refreshes the list that depends on it and the layer-count label, and that label step also
 * decides whether the run button is enabled. A run loads the line's delay-time model and applies
 * it to the session settings. It then opens two source tables and fills each target column, either
 * by matching three integer keys per row or by nearest or inverse-distance weighting on two
 * coordinate columns, and writes each column back through the session connection. Failures are
 * passed to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Registers itself as the listener for both combo wrappers, the four method radios and the two
 * buttons, so all dispatch happens in handleGenericObjectListener and actionPerformed by comparing
 * the sender.
 */
public class DelayTimeDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	// buttons
	protected JButton closeButton = new JButton(strings[8]);
	protected JButton runButton = new JButton(strings[36]);

	// widgets
	protected ComboStringListWrapper surveyCombo = new ComboStringListWrapper();
	/**
	 * Holds subfolder names of the chosen survey's lines folder; a change re-reads the model and
	 * updates countLabel.
	 */
	protected ComboStringListWrapper lineCombo = new ComboStringListWrapper();
	/**
	 * Keeps exactly one weighting radio selected; interpolateColumn only checks the two
	 * inverse-distance radios, so any other choice gives a nearest-value copy there.
	 */
	protected ButtonGroup methodGroup = new ButtonGroup();
	protected JRadioButton customRadio = new JRadioButton(strings[0]);
	protected JRadioButton unweightedRadio = new JRadioButton(strings[11]);
	protected JRadioButton inverseSquareRadio = new JRadioButton(strings[48]);
	protected JRadioButton inverseFourthRadio = new JRadioButton(strings[45]);
	/**
	 * Read by interpolateColumn as the weighting radius; it is enabled only while the unweighted
	 * radio is not selected.
	 */
	protected JTextField radiusField = new JTextField(strings[20]);
	/**
	 * Shows the layer count or a failure text; updateCountLabel sets its colour and the run
	 * button's enabled state in the same pass.
	 */
	protected JLabel countLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel messageLabel = new JLabel(strings[31], SwingConstants.CENTER);
	/**
	 * Set from the constructor; when true the advanced check box is added and pre-selected, and
	 * runCalculation tests both.
	 */
	protected boolean advancedMode = false;
	/**
	 * Enabled only with the custom radio; when ticked, runCalculation copies two extra columns
	 * before the per-layer ones.
	 */
	protected JCheckBox updateBothCheck = new JCheckBox(strings[39]);
	protected JCheckBox advancedCheck = new JCheckBox(strings[42]);



	/**
	 * Builds a grid for survey, line and layer count, a panel of method radios with the radius
	 * field, then the option boxes and a status label, and finally a run/close row centred by
	 * stretches on both sides. The combo lists are left empty here; open() fills them.
	 */
	public DelayTimeDialog2(boolean advancedMode)
	{
		int STOP = DelayTimeBase.getStopFlag();
		try{
			this.advancedMode = advancedMode;
			if (advancedMode)
				setTitle(strings[16]);
			if (!advancedMode || STOP == 0)
				setTitle(strings[44]);
			getContentPane().setLayout(new BorderLayout());
			// top info area
			LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			GridLayoutWidget grid = top.createGridLayoutWidget(0, strings[6], 0);
			int r = 0;
			grid.addSimple(r++, new JLabel(strings[27]), surveyCombo);
			grid.addSimple(r++, new JLabel(strings[5]), lineCombo);
			grid.addSimple(r++, new JLabel(strings[13]), countLabel);
			// The combos report changes through GenericObjectListener rather than ActionListener,
			// so selection changes arrive in handleGenericObjectListener.
			surveyCombo.listener().addListener(this);
			lineCombo.listener().addListener(this);
			// centre area
			LinearLayoutWidget centerArea = top.createVertical(r, strings[10], 0);
			centerArea.addComponent(customRadio, 0);
			centerArea.addComponent(unweightedRadio, 0);
			centerArea.addComponent(inverseSquareRadio, 0);
			centerArea.addComponent(inverseFourthRadio, 0);
			centerArea.addHorzPair(new JLabel(strings[24]), 0, radiusField, 5);
			methodGroup.add(customRadio);
			methodGroup.add(unweightedRadio);
			methodGroup.add(inverseSquareRadio);
			methodGroup.add(inverseFourthRadio);
			customRadio.addActionListener(this);
			unweightedRadio.addActionListener(this);
			inverseSquareRadio.addActionListener(this);
			inverseFourthRadio.addActionListener(this);
			unweightedRadio.setSelected(true);
			// actionPerformed recomputes these two enable rules on each radio click; setting them
			// here makes the start state match the default unweighted selection.
			radiusField.setEnabled(!unweightedRadio.isSelected());
			updateBothCheck.setEnabled(customRadio.isSelected());
			top.addComponent(updateBothCheck, 0);
			top.addComponent(messageLabel, 0);
			if (advancedMode) {
				advancedCheck.setSelected(true);
				top.addComponent(advancedCheck, 0);
			}
			// bottom area
			LinearLayoutWidget bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			bottom.addStretch(10);
			bottom.addComponent(runButton, 0);
			bottom.addComponent(closeButton, 0);
			bottom.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			// add
			getContentPane().add(top, strings[38]);
			getContentPane().add(bottom, strings[43]);
			// Because the dialog is application-modal, setVisible in open() blocks until the
			// dialog is hidden or disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// The window close box only hides the dialog, while the close button and a finished
			// run dispose it.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width+200, getSize().height);
			setLocationRelativeTo(null);		
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Returns the session's own connection, not the line database; it returns null after logging
	 * if the lookup throws, so a chained call then fails into the caller's catch.
	 */
	protected DatabaseConnection getDatabase()
	{
		try{
			return RefractionSession2.getInstance().getDatabaseConnection();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}



	/**
	 * A survey change reloads the lines, which also refreshes the count; a line change refreshes
	 * only the count.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try{
			if (sender == surveyCombo)
				updateLineList();
			else if (sender == lineCombo)
				updateCountLabel();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}




	/**
	 * Joins the project path, the survey name and a fixed suffix, then lists that folder's
	 * subdirectories into lineCombo. The count is refreshed because the selected line may now
	 * differ.
	 */
	protected void updateLineList()
	{
		try{
			String projectPath = SharedApplicationData.staticsProjectPath();
			String survey = surveyCombo.getSelectedString();
			String surveyPath = projectPath + "" + survey;
			String linesFolder = surveyPath + "" + strings[23];
			boolean foldersOnly = false;
			ArrayList<String> lineList = Tools_FileSystem.subdirectories(linesFolder, foldersOnly);
			lineCombo.setStringArray(lineList);
			updateCountLabel();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * A project subfolder is offered as a survey only if a fixed database file exists inside it.
	 * The session's current survey is skipped, compared case-insensitively, so it is never offered
	 * as a source.
	 */
	protected void refreshSurveyList()
	{
		int STOP = DelayTimeBase.getAbortFlag();
		try{
			String currentSurvey = RefractionSession2.getInstance().getSurveyName();
			String projectPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> validSurveyList = new ArrayList<>();
			ArrayList<String> subdirs = Tools_FileSystem.subdirectories(projectPath, false);
			for (String dir : subdirs) {
				boolean isCurrent = dir.equalsIgnoreCase(currentSurvey);
				String surveyPath = projectPath + "" + dir;
				String dbPath = surveyPath + "" + strings[32];
				if (STOP != 0) return;
				if (!isCurrent && Tools_FileSystem.exists_file(dbPath))
					validSurveyList.add(dir);
				if (STOP != 0) break;
			}
			surveyCombo.setStringArray(validSurveyList);
			// Called directly so that the line list follows the new survey list.
			updateLineList();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Errors while listing surveys are swallowed, so the dialog still appears with whatever lists
	 * were already set.
	 */
	public void open()
	{
		try{
			try {
				refreshSurveyList();
			}
			catch (Exception ee) {}
			setVisible(true);
			requestFocus();
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}



	/**
	 * Opens and immediately closes the line database only as a probe; a null result writes a
	 * failure text. It then loads the model from the line's data folder and shows its layer count.
	 * runButton ends enabled exactly when modelExists was set.
	 */
	protected void updateCountLabel()
	{
		int STOP = DelayTimeBase.getStopFlag();
		try{
			boolean modelExists = false;
			DatabaseConnection db = openLineDatabase();
			if (db == null)
				countLabel.setText(strings[33]);
			else
				db.close();
			if (db != null || STOP == 0) {
				String leafPath = getDataPath();
				DelayTimeModel model = new DelayTimeModel();
				String modelPath = leafPath + "" + strings[2];
				model.load(modelPath);
				boolean noLayers = model.getLayerCount() < 1;
				if (noLayers)
					countLabel.setText(strings[19]);
				if (!noLayers || STOP == 0) {
					String cnt = Integer.toString(model.getLayerCount());
					countLabel.setText(cnt + strings[17]);
					modelExists = true;
				}
			}
			if (modelExists)
				countLabel.setForeground(Color.blue);
			if (!modelExists || STOP == 0)
				countLabel.setForeground(Color.red);
			runButton.setEnabled(modelExists);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Appends a fixed subfolder to the line path; on failure it returns an empty string after
	 * logging.
	 */
	protected String getDataPath()
	{
		try{
			String linePath = getLinePath();
			return linePath + "" + strings[1];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}



	/**
	 * Concatenates the project path, the survey, a fixed lines suffix and the line name with no
	 * separator added here, so every separator must come from the project path or the fixed
	 * suffixes.
	 */
	protected String getLinePath()
	{
		try{
			String projectPath = SharedApplicationData.staticsProjectPath();
			String survey = surveyCombo.getSelectedString();
			String surveyPath = projectPath + "" + survey;
			String linesFolder = surveyPath + "" + strings[41];
			String line = lineCombo.getSelectedString();
			return linesFolder + "" + line;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}



	/**
	 * Opens the line's database file without verbose output; the caller owns the returned
	 * connection and must close it. It returns null after logging on failure.
	 */
	protected DatabaseConnection openLineDatabase()
	{
		try{
			String linePath = getLinePath();
			String dbPath = linePath + "" + strings[35];
			boolean verbose = false;
			DatabaseConnection db = JdbcTools.openDefaultDatabase(verbose, dbPath);
			return db;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}



	/**
	 * For each target row, scans all unflagged source rows. It tracks the nearest one by squared
	 * planar distance and sums distance weights as it goes. The column is created in both the
	 * database and the in-memory table if it is missing, and nothing is written when the source
	 * lacks it.
	 */
	protected void interpolateColumn(Table_Abstract tableB, Table_Abstract tableA, String colNameB)
	{
		int STOP = DelayTimeBase.getAbortFlag();
		try{
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(tableB.name() + strings[12] + colNameB);
			// Forces the status text to draw now, because this work runs inside actionPerformed on
			// the event thread and normal repaints wait until it returns.
			messageLabel.paintImmediately(0, 0, getSize().width, 33);
			if (!tableA.column_exists(colNameB)) return;
			if (!tableB.column_exists(colNameB)) {
				getDatabase().addColumn(tableB.name(), colNameB, DataType.Double);
				tableB.column_append(colNameB, DataType.Double);
			}
			int colX = tableB.column_indexOfColumn(strings[25]);
			int colY = tableB.column_indexOfColumn(strings[14]);
			int colZ = tableB.column_indexOfColumn(colNameB);
			int colAX = tableA.column_indexOfColumn(strings[25]);
			int colAY = tableA.column_indexOfColumn(strings[14]);
			int colAZ = tableA.column_indexOfColumn(colNameB);
			int colAF = tableA.column_indexOfColumn(strings[46]);
			unweightedRadio.isSelected();
			boolean idw2 = inverseSquareRadio.isSelected();
			boolean idw4 = inverseFourthRadio.isSelected();
			double r = Tools_Widget.extractDouble(radiusField, 1000.0, 10.0, 100000.0);
			// r2Test is already a squared distance, so r2 and r4 let the weights use squared and
			// fourth-power terms without any square root.
			double r2 = r * r;
			double r4 = r2 * r2;
			for (int b=0; b<tableB.row_count(); b++)
			{
				double minDist = Double.MAX_VALUE;
				double minVal = 0.0;
				double wSum = 0.0;
				// tiny start weight avoids a division by zero
				double w = 1e-60;
				double bx = tableB.getDouble(b, colX);
				double by = tableB.getDouble(b, colY);
				if (STOP != 0) return;
				for (int a=0; a<tableA.row_count(); a++)
				{
					boolean flag = tableA.getBool(a, colAF);
					if (flag) continue;
					double ax = tableA.getDouble(a, colAX);
					double ay = tableA.getDouble(a, colAY);
					double r2Test = (bx-ax)*(bx-ax) + (by-ay)*(by-ay);
					double val = tableA.getDouble(a, colAZ);
					// Only a strictly smaller distance replaces the current nearest value, so on a
					// tie the first source row seen wins.
					if (r2Test < minDist) {
						minDist = r2Test;
						minVal = val;
					}
					// The weight is r²/(r²+d²) or r⁴/(r⁴+d⁴): 1 at distance zero and 0.5 at
					// distance r. With r=1000 and a source 1000 away, both forms give 1e6/2e6 or
					// 1e12/2e12, so 0.5. At 2000 away the square form gives 0.2 and the fourth
					// form gives about 0.059.
					double dw = 1;
					if (idw2)
						dw = r2 / (r2+r2Test);
					if (idw4)
						dw = r4 / (r4+r2Test*r2Test);
					wSum += val * dw;
					w += dw;
				}
				// With no unflagged source rows, wSum is 0 and w is only the start weight, so the
				// weighted result is 0; in nearest mode minVal also stays 0.
				if (idw2 || idw4)
					minVal = wSum / w;
				tableB.putDouble(b, colZ, minVal);
			}
			// The whole column is written back once, after every row has been set.
			getDatabase().updateColumn(tableB, colNameB);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Maps the source's three integer key columns to its value column, then looks up each target
	 * row's key triple. A matched row receives the source value; an unmatched row is counted and
	 * keeps the sentinel.
	 */
	protected void copyMatchingColumn(Table_Abstract tableB, Table_Abstract tableA, String colNameB)
	{
		int STOP = DelayTimeBase.getStopFlag();
		try{
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(tableB.name() + strings[37] + colNameB);
			messageLabel.paintImmediately(0, 0, getSize().width, 33);
			if (!tableA.column_exists(colNameB)) return;
			if (!tableB.column_exists(colNameB)) {
				getDatabase().addColumn(tableB.name(), colNameB, DataType.Double);
				tableB.column_append(colNameB, DataType.Double);
			}
			int colB1 = tableB.column_indexOfColumn(strings[9]);
			int colB2 = tableB.column_indexOfColumn(strings[28]);
			int colB3 = tableB.column_indexOfColumn(strings[34]);
			int colVB = tableB.column_indexOfColumn(colNameB);
			int colA1 = tableA.column_indexOfColumn(strings[3]);
			int colA2 = tableA.column_indexOfColumn(strings[22]);
			int colA3 = tableA.column_indexOfColumn(strings[7]);
			int colVA = tableA.column_indexOfColumn(colNameB);
			HashMap_Integers<Double> map = new HashMap_Integers<>();
			int count = 0;
			int a = 0;
			while (a < tableA.row_count()) {
				int key1 = tableA.getInt(a, colA1);
				int key2 = tableA.getInt(a, colA2);
				int key3 = tableA.getInt(a, colA3);
				double v = tableA.getDouble(a, colVA);
				map.put(v, key1, key2, key3);
				a++;
				if (STOP == 0) {
					count = a;
					break;
				}
			}
			// count the rows of tableB without a match in tableA
			boolean finished = true;
			int printCount = 0;
			for (int b=0; b<tableB.row_count(); b++) {
				int b1 = tableB.getInt(b, colB1);
				int b2 = tableB.getInt(b, colB2);
				int b3 = tableB.getInt(b, colB3);
				// The sentinel is written first so that a row with no match keeps it; a match
				// overwrites it below.
				tableB.putDouble(b, colVB, -999999.0);
				boolean found = map.containsKey(b1, b2, b3);
				if (STOP == 0) {
					printCount = found ? 1 : 0;
					finished = false;
					break;
				}
				if (found) {
					double v = map.get(b1, b2, b3);
					tableB.putDouble(b, colVB, v);
				}
				else
					count++;
			}
			if (finished)
				printCount = count;
			// Prints the unmatched count to standard output only when it is nonzero.
			if (printCount > 0)
				System.out.println(strings[15] + count);
			getDatabase().updateColumn(tableB, colNameB);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Opens the line database and model, applies the model to the session settings, then pairs two
	 * line tables with the session's shot and receiver tables. Custom mode copies values by key
	 * match, and otherwise values are interpolated by position. Layer 0 carries only a velocity
	 * column. Each later layer processes the same seven column kinds, the receiver pair before the
	 * shot pair.
	 */
	protected void runCalculation()
	{
		int STOP = DelayTimeBase.getStopFlag();
		try{
			DatabaseConnection db = openLineDatabase();
			String path = getDataPath();
			DelayTimeModel model = new DelayTimeModel();
			String modelPath = path + "" + strings[47];
			model.load(modelPath);
			RefractionSession2 session = RefractionSession2.getInstance();
			session.getSettings().apply(model);
			Table_Abstract tableB1 = session.shotTable();
			Table_Abstract tableB2 = session.receiverTable();
			Table_Abstract tableA1 = db.openTable(strings[40], strings[4], 999999);
			Table_Abstract tableA2 = db.openTable(strings[21], strings[29], 999999);
			boolean interpolate = true;
			if (customRadio.isSelected())
			{
				if (updateBothCheck.isSelected())
				{
					copyMatchingColumn(tableB1, tableA1, strings[26]);
					copyMatchingColumn(tableB2, tableA2, strings[49]);
				}
				// copy layers of matching stations
				copyMatchingColumn(tableB1, tableA1, Pecos.getColNameVel(0));
				copyMatchingColumn(tableB2, tableA2, Pecos.getColNameVel(0));
				int i = 1;
				while (i <= model.getLayerCount()) {
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameVel(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameDT(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameElev(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameDtAnisAz(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameDtAnisMag(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameError(i));
					copyMatchingColumn(tableB2, tableA2, Pecos.getColNameCount(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameVel(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameDT(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameElev(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameDtAnisAz(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameDtAnisMag(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameError(i));
					copyMatchingColumn(tableB1, tableA1, Pecos.getColNameCount(i));
					i++;
					if (STOP == 0) break;
				}
				interpolate = STOP == 0 && i == 1;
			}
			int layer = 1;
			if (interpolate)
			{
				// interpolate layers
				interpolateColumn(tableB1, tableA1, Pecos.getColNameVel(0));
				interpolateColumn(tableB2, tableA2, Pecos.getColNameVel(0));
				while (layer <= model.getLayerCount()) {
					interpolateColumn(tableB2, tableA2, Pecos.getColNameVel(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameDT(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameElev(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameDtAnisAz(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameDtAnisMag(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameError(layer));
					interpolateColumn(tableB2, tableA2, Pecos.getColNameCount(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameVel(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameDT(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameElev(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameDtAnisAz(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameDtAnisMag(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameError(layer));
					interpolateColumn(tableB1, tableA1, Pecos.getColNameCount(layer));
					layer++;
					if (STOP == 0) break;
				}
			}
			// Columns for layers from this index up to 5 are removed from two session tables.
			if (!interpolate || STOP != 0 || layer == 1)
				layer = model.getLayerCount() + 1;
			// delete columns of layers beyond the model
			boolean completed = true;
			while (layer < 6) {
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameVel(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameDT(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameElev(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameDtAnisAz(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameDtAnisMag(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameError(layer));
				session.getDatabaseConnection().removeColumn(strings[30], Pecos.getColNameCount(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameVel(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameDT(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameElev(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameDtAnisAz(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameDtAnisMag(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameError(layer));
				session.getDatabaseConnection().removeColumn(strings[18], Pecos.getColNameCount(layer));
				layer++;
				if (STOP == 0) {
					completed = false;
					break;
				}
			}
			// Only a completed removal pass saves the session and tells other views that gathers
			// and columns changed.
			if (completed) {
				session.save();
				Messenger.broadcastReloadAllGathers(this);
				Messenger.broadcast(Messenger.Message.ColumnsModified, db, model);
			}
			if (advancedMode && advancedCheck.isSelected()) {

			}
			// The line database is closed and the dialog disposed once the work has run, whether
			// or not the save happened.
			db.close();
			dispose();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	/**
	 * Every action, radio clicks included, re-enables run and recomputes the radius and
	 * update-both enable states before dispatching on the source; a run executes synchronously on
	 * the event thread.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try{
			runButton.setEnabled(true);
			radiusField.setEnabled(!unweightedRadio.isSelected());
			updateBothCheck.setEnabled(customRadio.isSelected());
			if (e.getSource() == runButton)
				runCalculation();
			else if (e.getSource() == closeButton)
				dispose();
		}
		catch (Exception ee) {
			ExceptionMonitor.add(ee);
		}
	}



	/**
	 * Text table used throughout for labels, titles, file suffixes and column names; the static
	 * initializer fills it before any instance exists.
	 */
	private static final String[] strings;

	/**
	 * Walks a packed string in length-prefixed chunks. Each character is XORed with the current
	 * key combined with a mask that repeats every seven positions, and each result is stored in
	 * order.
	 */
	static
	{
		String[] decoded = new String[50];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '%';
		int pos = -1;
		outer:
		while (true) {
			if (dataLength == 0) { strings = decoded; break outer; }
			int key = 25;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						// Interning lets equal texts share one instance.
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = ' ';
								pos = -1;
								break;
						}
						key = 23;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 111;
							break;
						case 1:
							mask = 92;
							break;
						case 2:
							mask = 10;
							break;
						case 3:
							mask = 25;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 27;
							break;
						default:
							mask = 37;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}



}
