package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.Java2DGraphPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyWindow;
import com.BrasaLin.Windows.Shared.ValueWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiPanel
extends JSplitPane 
implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, ValueWidget.ValueChangeListener, TabContent
{

	protected FwiControls shotControls     = new FwiControls(true);
	protected FwiControls receiverControls = new FwiControls(false);

	protected Java2DGraphPanel plotPanel;

	protected DialHandler viewBounds = new DialHandler();

	protected JButton  runButton; //run tomography

	protected ComboStringListWrapper subdirCombo = new ComboStringListWrapper(); //list of model subdirectories

	protected boolean suppressEvents = true;

	protected JLabel dxLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel dzLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel nxLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel nyLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel nzLabel = new JLabel("", JLabel.RIGHT);
	protected JLabel cellCountLabel = new JLabel("", JLabel.RIGHT);

	//GUI geometry controls
	protected JTextField zoneField      = new JTextField(stringTable[60]);
	protected JTextField cellField      = new JTextField(stringTable[68]);
	protected JTextField offsetField    = new JTextField(stringTable[51]);
	protected JTextField depthField     = new JTextField(stringTable[69]);
	protected JButton    loadButton;		
	protected JTextField stepField      = new JTextField("");
	protected JButton    stepButton;

	//geometry and misc panel
	protected ComboStringListWrapper traceColumnCombo;
	protected JTextField             minOffsetField = new JTextField(stringTable[42]);
	protected JTextField             maxOffsetField = new JTextField(stringTable[13]);
	protected JCheckBox              skipCheck      = new JCheckBox(stringTable[63]);

	protected DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected JList<String>            fileList  = new JList<String>();
	protected JButton                  clearButton;

	//velocity for model
	protected JTextField velocityField = new JTextField(stringTable[74]);
	protected JButton    applyButton;
	protected JCheckBox  applyAllCheck  = new JCheckBox(stringTable[32]);

	//export tables
	protected JButton       exportButton;

	//specify cell depth or length
	protected ButtonGroup  radioGroup  = new ButtonGroup();
	protected JRadioButton lengthRadio = new JRadioButton(stringTable[6]);
	protected JRadioButton depthRadio  = new JRadioButton(stringTable[16]);
	protected JLabel       statusLabel = new JLabel(" ");

	//preferences for computing times
	protected JTextField     outputNameField  = new JTextField(stringTable[77]);
	protected JTextField     depthValueField  = new JTextField(stringTable[75]);
	protected JTextField     lengthValueField = new JTextField(stringTable[17]);
	protected JTextField     minTimeField     = new JTextField(stringTable[58]);
	protected JTextField     maxTimeField     = new JTextField(stringTable[44]);
	protected JCheckBox      writeTablesCheck = new JCheckBox(stringTable[94]);
	protected JCheckBox      timeCheck        = new JCheckBox(stringTable[4]); //add station time
	protected JTextField     timeFactorField  = new JTextField(""); //factor for station time
	protected JCheckBox      secondFactorCheck = new JCheckBox(stringTable[81]); //switch to include a second column as a time
	protected JTextField     secondFactorField = new JTextField(stringTable[29]); //factor for second column
	protected TomographyWindow tomographyWindow;

	protected String outputName;
	
	@Override
	public String getTitle        () {return stringTable[85];}
	@Override
	public String getSubtitle     () {return stringTable[24];}
	@Override
	public String getDescription2 () {return stringTable[12];}
	@Override
	public boolean      isTabEnabled   () {return true;}

	public FwiPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());

			Messenger.singleton().addListener(this);

			populateModels();
			loadSelectedModel();

		} catch (Exception e){ExceptionMonitor.add(e);}

	}

	protected ComboStringListWrapper createTraceColumnCombo()
	{
		try{

			ComboStringListWrapper combo = new ComboStringListWrapper(stringTable[15]);

			ITraceTable table = RefractionSession2.instance().getDataset().traceTable();
			ArrayList<String> strings = table.columns(stringTable[80]);
			combo.setStringArray(strings);

			combo.listener().addListener(this);		

			return combo;

		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected JComponent createRightPanel()
	{
		try{
			JTabbedPane tabPane = new JTabbedPane();

			tabPane.addTab(stringTable[46], receiverControls);

			plotPanel = new Java2DGraphPanel(2);

			tabPane.addTab(stringTable[19], plotPanel);

			return tabPane;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected JComponent createLeftPanel()
	{
		try{
			JTabbedPane tabPane = new JTabbedPane();

			tabPane.addTab(stringTable[90], createModelPanel());
			tabPane.addTab(stringTable[52], createParameterPanel());
			tabPane.addTab(stringTable[47], createOffsetPanel());
			tabPane.addTab(stringTable[43], createVelocityPanel());
			tabPane.addTab(stringTable[70], createSelectionPanel());

			return tabPane;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}


	protected JComponent createSelectionPanel()
	{
		try{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			clearButton = layout.createButton(stringTable[95], this, 0);

			layout.addComponent(new JScrollPane(fileList), 10);

			return layout;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected void clearResults()
	{
		try{
			listModel.clear();
		} catch (Exception e){ExceptionMonitor.add(e); }		
	}

	protected JComponent createOffsetPanel()
	{
		try{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			//choose length or depth
			radioGroup.add(lengthRadio);
			radioGroup.add(depthRadio);
			lengthRadio.setSelected(true);
			lengthRadio.addActionListener(this);
			depthRadio .addActionListener(this);

			GridLayoutWidget plGridWidget = layout.createGridLayoutWidget(3, stringTable[73], 0);
			int gridRow = 0;
			plGridWidget.addSimple(gridRow++, lengthRadio, lengthValueField);
			plGridWidget.addSimple(gridRow++, depthRadio,  depthValueField);

			lengthValueField.setEnabled(lengthRadio.isSelected());
			depthValueField.setEnabled(depthRadio.isSelected());

			GridLayoutWidget gridLayoutWidget = layout.createGridLayoutWidget(0, stringTable[21], 0);
			int nRow = 0; 
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[1]), minTimeField);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[49]), maxTimeField);

			String tomoText = stringTable[53];
			LinearLayoutWidget horzWidget = layout.createVertical(0, stringTable[33], 0);
			horzWidget.addComponent(new JLabel(tomoText, JLabel.CENTER), 0);
			horzWidget.addComponent(timeCheck, 0);
			timeCheck.setSelected(true);

			horzWidget.addHorzPair(new JLabel(stringTable[34]), 0, timeFactorField, 10);

			tomoText = stringTable[39];
			horzWidget = layout.createVertical(0, stringTable[36], 0);
			horzWidget.addComponent(new JLabel(tomoText, JLabel.CENTER), 0);
			horzWidget.addComponent(secondFactorCheck, 0);
			secondFactorCheck.setSelected(false);

			horzWidget.addHorzPair(new JLabel(stringTable[65]), 0, secondFactorField, 10);

			layout.addHorzPair(new JLabel(stringTable[45]) , 0, outputNameField , 10);
			layout.addComponent(writeTablesCheck, 0);

			exportButton = layout.createButton(stringTable[82], this, 0);

			layout.addComponent(statusLabel, 0);
			layout.addStretch(10);
			return layout;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected JComponent createParameterPanel()
	{
		try{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			loadButton         = new JButton(stringTable[40]);
			loadButton.addActionListener(this);

			stepButton      = new JButton(stringTable[20]);
			stepButton.addActionListener(this);

			traceColumnCombo = createTraceColumnCombo();

			GridLayoutWidget gridLayoutWidget = layout.createGridLayoutWidget(3, stringTable[86], 0);
			int nRow = 0;
			gridLayoutWidget.addSimple(nRow++,				new JLabel(" "),				                  skipCheck);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[3]),		              minOffsetField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[25]),		              maxOffsetField);
			
			gridLayoutWidget = layout.createGridLayoutWidget(3, stringTable[28], 0);
			nRow = 0;
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[7]),       zoneField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[30]),       cellField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[71]),     offsetField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[83]),      depthField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[35]),      traceColumnCombo);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(" "),                     loadButton);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(stringTable[72]),       stepField);
			gridLayoutWidget.addSimple(nRow++,				new JLabel(" "),                     stepButton);

			//with two or fewer processors, disable step mode
			int nProc = Runtime.getRuntime().availableProcessors();
			if (nProc <= 2){
				stepButton.setEnabled(false);
				stepField .setEnabled(false);
				JLabel info = new JLabel(stringTable[22]);
				info.setForeground(Color.red);
				gridLayoutWidget.addComponent(info, nRow++, 0, 1.0, 1.0, 1, 2);				
			}

			layout.addStretch(10);
			return layout;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected JComponent createVelocityPanel()
	{
		try{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);

			LinearLayoutWidget horzWidget = layout.createVertical(0, stringTable[5], 0);
			JLabel info = new JLabel(stringTable[18], JLabel.CENTER);
			info.setForeground(Color.red);
			horzWidget.addComponent(info, 0);

			horzWidget.addHorzPair(new JLabel(stringTable[91]), 0, velocityField, 10);
			horzWidget.addComponent(applyAllCheck, 0);
			applyAllCheck.setSelected(true);
			
			applyButton = horzWidget.createButton(stringTable[93], this, 0);

			Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

			layout.addStretch(10);
			return layout;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected JComponent createModelPanel()
	{
		try{
			LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget horzWidget = layout.createHorizontal(0, stringTable[88], 0);

			horzWidget.addComponent(subdirCombo, 10);
			subdirCombo.listener().addListener(this);

			runButton = horzWidget.createButton(stringTable[57], this, 0);

			GridLayoutWidget gridLayoutWidget = layout.createGridLayoutWidget(0, stringTable[26], 0);
			int nRow = 0; 
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[23]), dxLabel);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[0]), dzLabel);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[14]) , nxLabel);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[87]) , nyLabel);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[48]) , nzLabel);
			gridLayoutWidget.addSimple(nRow++, new JLabel(stringTable[89]) , cellCountLabel);

			JLabel label = new JLabel(stringTable[59], JLabel.CENTER);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			layout.addComponent(label, 0);

			layout.addComponent(shotControls, 11);
			shotControls.plot.getCanvas().clearEventHandlers();

			shotControls.plot.getCanvas().addEventHandler(viewBounds);
			viewBounds.addListener(this);

			return layout;
		} catch (Exception e){ExceptionMonitor.add(e); return null;}
	}

	protected void populateModels()
	{

		try{
			suppressEvents = true;

			RefractionSession2 session = RefractionSession2.instance();
			String modelRoot = session.fwiDirectory();

			ArrayList<String> filenames = Tools_FileSystem.subdirectories(modelRoot, false);

			ArrayList<String> dirFiles = new ArrayList<String>();

			for (String filename : filenames)
			{
				//skip the excluded subdirectory
				if (filename.equalsIgnoreCase(stringTable[27])) continue;
				dirFiles.add(filename);	
			}

			subdirCombo.setStringArray(dirFiles);
			suppressEvents = false;

		} catch (Exception e){ExceptionMonitor.add(e);}

	}

	protected void refreshInfo()
	{
		try{
			RefractionSession2 session = RefractionSession2.instance();
			FwiModel model = session.fwiModel();

			shotControls.refreshValues();
			receiverControls.refreshValues();
			clearResults();

			if (model == null)
			{
				dxLabel .setText("");
				dzLabel .setText("");
				nxLabel .setText("");
				nyLabel .setText("");
				nzLabel .setText("");
				cellCountLabel.setText("");
				return;
			}

			dxLabel.setText(Double .toString(model.dx()));
			dzLabel.setText(Double .toString(model.dz()));
			nxLabel.setText(Integer.toString(model.nx()));
			nyLabel.setText(Integer.toString(model.ny()));
			nzLabel.setText(Integer.toString(model.nz()));

			//determine size
			double nCells  = model.nx();
			nCells *= model.ny();
			nCells *= model.nz();

			double nFloats = 8.0*nCells;
			nFloats *= 1e-6; //convert to megabytes

			int nFloatsInt = 1 + (int) nFloats;
			cellCountLabel.setText(Integer.toString(nFloatsInt));

			shotControls    .refreshPlot();
			receiverControls.refreshPlot();

		} catch (Exception e){ExceptionMonitor.add(e);}
	}

	protected void loadSelectedModel()
	{
		try{
			String inputName = subdirCombo.getSelectedString();
			if (inputName == null) return;
			if (inputName.length() < 1) return; //need name

			FwiModel model = new FwiModel(inputName);
			RefractionSession2.instance().setFwiModel(model);

			refreshInfo();

		} catch (Exception e){ExceptionMonitor.add(e);}
	}

	protected void runTomography()
	{
		try{

			if (tomographyWindow == null) tomographyWindow = new TomographyWindow(TomographyWindow.ModelType.FWI3D, TomographyWindow.Interpolation.Linear);
			tomographyWindow.showDialog();

			if (tomographyWindow.accepted == false) return;

			populateModels();

			//select the model we ran tomography on
			FwiModel model = RefractionSession2.instance().fwiModel();

			if (model != null){
				suppressEvents = true;
				subdirCombo.setPreferredSelected(model.name());
				suppressEvents = false;
			}

			//reload selected
			refreshInfo();

		} catch (Exception e){ExceptionMonitor.add(e);}

	}


	protected void applyVelocity()
	{
		try{
			RefractionSession2 session = RefractionSession2.instance();
			FwiModel fwiModel  = session.fwiModel();
			if (fwiModel == null) 
			{
				JOptionPane.showMessageDialog(null, stringTable[76], stringTable[92], JOptionPane.ERROR_MESSAGE);
				return;	
			}
			
			int nVel = RefractionSession2.getSettings().getCount();
			if (nVel < 1)
			{
				JOptionPane.showMessageDialog(null, stringTable[41], stringTable[31], JOptionPane.ERROR_MESSAGE);
				return;	
			}

			double g = Tools_Widget.extractDouble(velocityField, 100, 1, 1000);

			boolean doAll = applyAllCheck.isSelected();
			fwiModel.setVelocity((float) g, doAll);
			clearResults();

		} catch (Exception e){ExceptionMonitor.add(e);}
	}

	protected void writeTables()
	{
		try{
			RefractionSession2 session = RefractionSession2.instance();

			FwiModel model = session.fwiModel();
			if (model == null) return;

			computeTimes(model.primaryModels, session.shotTable(),      stringTable[2], false);
			computeTimes(model.secondaryModels, session.receiverTable(), stringTable[11], true);

			if (writeTablesCheck.isSelected())
				FileNameChecker.addName(outputName);

			clearResults();
		} catch (Exception e){ExceptionMonitor.add(e);}
	}


	protected void computeTimes(HashMap_Integers<FwiModel.ModelStats> shotMap, Table_Abstract shotTable, String lineNameColumn, boolean isReceiver)
	{
		try{

			RefractionSession2 session = RefractionSession2.instance();
			FwiModel model = session.fwiModel();
			if (model == null) return;

			outputName = outputNameField.getText();
			outputName = Tools_Strings.removeCrap(outputName, true);
			if (outputName.length() < 2) return;

			outputName = stringTable[64] + outputName;

			boolean useSecondWord = secondFactorCheck.isSelected();
			double  secondFactor  = Tools_Widget.extractDouble(secondFactorField , 1.0, -10, 10);

			double timeFactor = Tools_Widget.extractDouble(timeFactorField , 1.0, -10, 10);
			boolean useTime = timeCheck.isSelected();

			boolean useLength = lengthRadio.isSelected();
			double cellLengthRel = Tools_Widget.extractDouble(lengthValueField      , 0.0, -(30e3), 30e3);
			double cellDepth     = 100;
			if (!useLength) cellDepth     = Tools_Widget.extractDouble(depthValueField      , 100, 1, 30e3); //depth where cell length will be 0

			double minTime       = Tools_Widget.extractDouble(minTimeField      , 0, -(30e3), 30e3);
			double maxTime       = Tools_Widget.extractDouble(maxTimeField      , 1000, 100, 30e3);


			//add column to table
			int newColumn = shotTable.column_append(outputName, DataType.Double);

			//get input positions
			int lineNameColumnIndex = shotTable.column_indexOfColumn(lineNameColumn);
			int psnColumnIndex      = shotTable.column_indexOfColumn(stringTable[54]);
			int xColumnIndex        = shotTable.column_indexOfColumn(stringTable[10]);
			int yColumnIndex        = shotTable.column_indexOfColumn(stringTable[84]);
			int zColumnIndex = shotTable.column_indexOfColumn(stringTable[61]);

			int eColumnIndex = -9999;
			if (shotTable.column_exists(stringTable[37])) eColumnIndex = shotTable.column_indexOfColumn(stringTable[78]);

			for (int iShot = 0; iShot < shotTable.row_count(); iShot++)
			{

				double tX    = shotTable.getDouble(iShot, xColumnIndex);
				double tY    = shotTable.getDouble(iShot, yColumnIndex);
				double tZ    = shotTable.getDouble(iShot, zColumnIndex);
				double tE     = 0; 
				if (eColumnIndex >= 0) tE = shotTable.getDouble(iShot, eColumnIndex);

				int    tsnID = shotTable.getInt   (iShot, lineNameColumnIndex);

				double dynamicLengthRel = cellLengthRel;
				if (!useLength) dynamicLengthRel = tZ - cellDepth; //cell length will be 0 at depth specified

				model.computeTime(tX, tY, tZ - tE, dynamicLengthRel, minTime, maxTime); //compute travel time

				//determine time and (possibly) add value in secondary column
				double t0 = model.travelTime;
				if (useSecondWord) t0 += secondFactor*shotTable.getDouble(iShot, psnColumnIndex);

				if (useTime)
				{
					if (shotMap.containsKey(tsnID))
					{
						FwiModel.ModelStats tStation = shotMap.get(tsnID);
						t0 += timeFactor*tStation.sum/tStation.count;
					}
				}

				shotTable.putDouble(iShot, newColumn, t0);
			}

			//save table
			session.getDatabase().updateColumnValues(shotTable, outputName);

			if (isReceiver)
			{
				try{

					model.history().addWithTime(stringTable[8]);
					model.history().add(stringTable[9] + outputName);					
					if (useTime)model.history().add(stringTable[66] + Double.toString(timeFactor));
					if (writeTablesCheck.isSelected())model.history().add(stringTable[55]);

					//list length or depth
					if (useLength)model.history().add(stringTable[50] + Double.toString(cellLengthRel));
					else         model.history().add(stringTable[79] + Double.toString(cellDepth));

					model.history().add(stringTable[62] + Double.toString(minTime));
					model.history().add(stringTable[67] + Double.toString(maxTime));
					model.history().save();

				} catch (Exception e){e.printStackTrace(); return;}

			}

		} catch (Exception e){ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{ 
		try {

			RefractionSession2.instance();

			if (event.getSource() == clearButton) {
				clearResults();
				return;
			}

			if (event.getSource() == applyButton) {
				applyVelocity();
				return;
			}


			if (event.getSource() == exportButton) {
				writeTables();
				return;
			}

			if (event.getSource() == depthRadio) {
				lengthValueField.setEnabled(lengthRadio.isSelected());
				depthValueField .setEnabled(depthRadio.isSelected());
				return;
			}

			if (event.getSource() == lengthRadio) {
				lengthValueField.setEnabled(lengthRadio.isSelected());
				depthValueField .setEnabled(depthRadio.isSelected());
				return;
			}

			if (event.getSource() == runButton){
				runTomography();
				return;
			}


		} catch (Exception e) {ExceptionMonitor.add(e);}

	}

	@Override
	public void onValueChanged(ValueWidget source, String newValue){}

	@Override
	public void itemStateChanged(ItemEvent event) {}

	public void handleMessenger(Messenger.Message message, Object source, Object userData)
	{}

	protected void updatePlot()
	{
		try{

			plotPanel.clearPanes();

			RefractionSession2 session = RefractionSession2.instance();
			TomographyGrid grid   = session.getTomographyGrid();
			if (grid == null) return;

			double x0, y0, x1, y1;
			x0 = viewBounds.startX;
			y0 = viewBounds.startY;
			x1 = viewBounds.endX;
			y1 = viewBounds.endY;

			grid.interpolate(x0, y0, true, true);
			double tValue0 = grid.value;

			grid.interpolate(x1, y1, true, true);
			double tValue1 = grid.value;

			RayPath path = grid.createRayPath();
			grid.tracePath(path, x0, y0, x1, y1);
			path.setShotValue((float) tValue0);
			path.setReceiverValue((float) tValue1, 1e3f);

			plotPanel.getPlotCanvas(0).addPaintable(path, 1000);
			plotPanel.getPlotCanvas(1).addPaintable(path, 1002);

			plotPanel.setTitle(0, stringTable[38]);
			plotPanel.setTitle(1, stringTable[56]);

			plotPanel.setFlipMode(AxisOrientation.FlipMode.Normal);
			plotPanel.repaintAll();

			shotControls.plot.getCanvas().repaint();

		} catch (Exception e){ExceptionMonitor.add(e);}

	}


	public void handleGenericObjectListener(Object source, Object userData)
	{
		try{
			if (source == viewBounds){
				updatePlot();
				return;
			}

			if (source != subdirCombo) return;
			if (suppressEvents) return;

			loadSelectedModel();

		} catch (Exception e){ExceptionMonitor.add(e);}
	}

	protected class FwiControls extends LinearLayoutWidget implements ActionListener, ItemListener
	{

		public PlotPanel plot;
		public JComboBox<String> typeCombo  = new JComboBox<String>();
		public JComboBox<String> valueCombo = new JComboBox<String>();
		public JTextField        valueField = new JTextField("");
		public JCheckBox         labelsCheck = new JCheckBox(controlStrings[8]);
		public JCheckBox         gridCheck   = new JCheckBox(controlStrings[9]);

		public JButton applyButton;

		public boolean updating = false;

		private static final String[] controlStrings;

		static {
			String[] decoded = new String[11];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u001f';
			int position = -1;
			outer:
			while (true) {
				int key = 107;
				if (++position >= encodedLength) { controlStrings = decoded; break; }
				String chunk = encoded.substring(position, position + chunkLength);
				int mode = -1;
				while (true) {
					int currentMode = mode;
					char[] chars = chunk.toCharArray();
					int index = 0;
					while (true) {
						if (chars.length <= index) {
							String value = new String(chars).intern();
							switch (currentMode) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									controlStrings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\u000e';
									position = -1;
									break;
							}
							key = 2;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							mode = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 27;
								break;
							case 1:
								mask = 88;
								break;
							case 2:
								mask = 71;
								break;
							case 3:
								mask = 73;
								break;
							case 4:
								mask = 96;
								break;
							case 5:
								mask = 112;
								break;
							default:
								mask = 121;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
		}

		public FwiControls(boolean showShotTypes)
		{ 
			super(LinearLayoutWidget.Direction.Vertical, 0, null); 

			try{

				LinearLayoutWidget horzWidget = createHorizontal(0, null, 0);

				horzWidget.addComponent(typeCombo, 0);
				horzWidget.addComponent(new JLabel(controlStrings[7]), 0);
				horzWidget.addComponent(valueCombo, 2);
				horzWidget.addComponent(new JLabel(controlStrings[3]), 0);
				horzWidget.addComponent(valueField, 2);

				typeCombo.addItem(controlStrings[1]);
				typeCombo.addItem(controlStrings[2]);
				typeCombo.addItem(controlStrings[0]);
				typeCombo.addItem(controlStrings[4]);

				typeCombo.setSelectedIndex(0);
				typeCombo.addItemListener(this);
				valueCombo.addItemListener(this);

				valueField.addActionListener(this);
				valueField.setEnabled(   typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(   typeCombo.getSelectedIndex() == 1   || typeCombo.getSelectedIndex() == 2);

				LinearLayoutWidget optionsWidget = createHorizontal(0, null, 0);
				optionsWidget.addComponent(gridCheck, 0);
				gridCheck.addActionListener(this);

				optionsWidget.addComponent(labelsCheck, 0);
				labelsCheck.addActionListener(this);

				applyButton = optionsWidget.createButton(controlStrings[5], this, 0);
				optionsWidget.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(horzWidget                  , -2, null, true);
				Tools_FontChanger.changeSizeOfFont(optionsWidget               , -2, null, true);

				plot = new PlotPanel(true);


				plot.setZoomEnabled(true, true);
				plot.setPanEnabled(true, true);
				
				addComponent(plot       , 10);

			} catch (Exception e){ExceptionMonitor.add(e);}
		}


		public void refreshValues()
		{
			try{
				FwiModel model = RefractionSession2.instance().fwiModel();

				valueCombo.removeAllItems();

				if (model == null)return;

				for (int i = 0; i < model.nz(); i++)
				{
					double z = model.z0() + i*model.dz();
					valueCombo.addItem(Double.toString(z));
				}

				valueCombo.setSelectedIndex(0);

			} catch (Exception e){ExceptionMonitor.add(e);}
		}

		public void refreshPlot()
		{
			try{
				FwiModel model = RefractionSession2.instance().fwiModel();

				PlotCanvas canvas = plot.getCanvas();
				canvas.clearPaintables();

				if (model == null) 
				{
					canvas.refresh();
					return;
				}

				BinGeometry geometry = null;

				if (typeCombo.getSelectedIndex() == 0)
					geometry = model.surfaceGrid();

				if (typeCombo.getSelectedIndex() == 1)
				{
					int value  = valueCombo.getSelectedIndex();
					geometry = model.layerGrid(value);
				}

				if (typeCombo.getSelectedIndex() == 2)
				{
					int value  = valueCombo.getSelectedIndex();
					geometry = model.depthGrid(value);

				}

				if (typeCombo.getSelectedIndex() == 3){
					float selectedDepth = (float) Tools_Widget.extractDouble(valueField, 0, 0, 100e3);
					geometry = model.gridAtDepth(selectedDepth);
				}


				if (geometry != null) {
					geometry.visible = true;
					canvas.addPaintable(geometry, 0);
				}


				if (labelsCheck.isSelected())
				{
					try{
						canvas.addPaintable(FileNameChecker.loadPaintable(controlStrings[10]), 0);							
					} catch (Exception e){e.printStackTrace();}
				}

				if (gridCheck.isSelected()) {
					try{
						canvas.addPaintable(FileNameChecker.loadPaintable(controlStrings[6]), 0);
					} catch (Exception e){e.printStackTrace();}
				}

				canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
				canvas.refresh();

			} catch (Exception e){ExceptionMonitor.add(e);}	
		}

		@Override
		public void itemStateChanged(ItemEvent event)
		{

			try{
				if (updating) return;

				valueField.setEnabled(   typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(   typeCombo.getSelectedIndex() == 1   || typeCombo.getSelectedIndex() == 2);

				if (event.getSource() == typeCombo){
					refreshPlot();
				}

				if (event.getSource() == valueCombo){
					refreshPlot();
				}

			} catch (Exception e){ExceptionMonitor.add(e);}

		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try{
				refreshPlot();
			} catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	private static int guardValue;
	private final static String[] stringTable;

	static {
		String[] decoded = new String[96];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		setGuard(108);
		char chunkLength = '\u0015';
		int position = -1;
		outer:
		while (true) {
			int key = 117;
			if (++position >= encodedLength) { stringTable = decoded; break; }
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								stringTable = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\u001d';
								position = -1;
								break;
						}
						key = 110;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 93;
							break;
						case 2:
							mask = 42;
							break;
						case 3:
							mask = 45;
							break;
						case 4:
							mask = 2;
							break;
						case 5:
							mask = 61;
							break;
						default:
							mask = 126;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public static void setGuard(int _guardValue)
	{
		guardValue = _guardValue;
	}

	public static int getGuard()
	{
		return guardValue;
	}

	public static int getGuardFlag()
	{
		if (getGuard() == 0) return 62;
		else return 0;
	}

	private static Exception wrapException(Exception e) {
		return e;
	}

}
