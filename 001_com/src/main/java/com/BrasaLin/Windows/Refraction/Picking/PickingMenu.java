package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Data.TraceTable.AttenuationColumn;
import com.BrasaLin.Data.TraceTable.TravelTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class PickingMenu implements ActionListener {
    protected JMenu dataMenu;
    protected JMenuItem reloadItem;
    protected JMenuItem sectionItem, gatherItem;
    protected JMenuItem traceItemE, traceItemF;
    protected JMenuItem shotItem, receiverItem;
    protected JMenuItem componentItemI, componentItemJ;
    protected JMenuItem layerWindowItem, modelWindowItem;
    protected JMenuItem editPicksItem, statsItem, traceTableItem, qcItem;
    protected JMenuItem sparseCmpItem;
    protected JMenuItem exportItemQ, exportItemR, exportItemS, exportItemT;
    protected JMenuItem syntheticItem, segyItem;
    protected JMenuItem exportFileItem, importFileItem;

    protected JMenu viewMenu;
    protected JMenuItem coordsItem, coordsItemA, coordsItemB;
    protected JMenuItem ffidItem, ffidItemD;
    protected JMenuItem ffidPointItem, ffidPointItemF;
    protected JMenuItem combinedItem, combinedItemH;
    protected JMenuItem linePointItem, linePointItemJ;

    protected JMenu pickingMenu;
    protected JMenuItem expandMemoryItem;
    protected JMenuItem pickItemM, checkItem;
    protected JMenuItem pickItemO, pickItemP;
    protected JMenuItem traceAnalysisItem, singleLayerItem, modelItem;

    protected NewColumnDialog columnPicker;
    protected ColumnExportDialog pickSmoother;
    protected TraceTableFilterDialog firstPicker, secondPicker;
    protected com.BrasaLin.Windows.Synthetic.ParameterDialog syntheticModel;
    protected com.BrasaLin.Windows.Segy.SegyPathDialog segyModel;

    protected ImportDialog pickEditor;

    com.BrasaLin.Windows.Shared.AnalysisDialog layerDialog;
    com.BrasaLin.Windows.Shared.AnalysisDialog modelDialog;

    protected QcSettingsDialog statsCalculator;

    private static final String[] strings;

    // Decodes the packed menu and message string table.
    static {
	String[] decoded = new String[119];
	int count = 0;
	String packed = "";
	int packedLength = ""
		.length();
	char chunkLength = '\u0002';
	int position = -1;
	outer: while (true) {
	    if (packedLength == 0) { strings = decoded; break outer; }
	    int key = 49;
	    position++;
	    String chunk = packed.substring(position, position + chunkLength);
	    int segment = -1;
	    while (true) {
		int currentSegment = segment;
		char[] chars = chunk.toCharArray();
		int charCount = chars.length;
		int currentKey = key;
		int offset = 0;
		while (true) {
		    if (charCount <= offset) {
			String value = new String(chars).intern();
			switch (currentSegment) {
			    case 0:
				decoded[count++] = value;
				if ((position += chunkLength) < packedLength) {
				    chunkLength = packed.charAt(position);
				    break;
				}
				strings = decoded;
				break outer;
			    default:
				decoded[count++] = value;
				if ((position += chunkLength) < packedLength) {
				    chunkLength = packed.charAt(position);
				    continue outer;
				}
				packed = "";
				packedLength = ""
					.length();
				chunkLength = '\u0019';
				position = -1;
				break;
			}
			key = 66;
			position++;
			chunk = packed.substring(position, position + chunkLength);
			segment = 0;
			break;
		    }
		    int mask;
		    switch (offset % 7) {
			case 0:
			    mask = 78;
			    break;
			case 1:
			    mask = 6;
			    break;
			case 2:
			    mask = 49;
			    break;
			case 3:
			    mask = 84;
			    break;
			case 4:
			    mask = 82;
			    break;
			case 5:
			    mask = 111;
			    break;
			default:
			    mask = 42;
			    break;
		    }
		    chars[offset] = (char) (chars[offset] ^ (currentKey ^ mask));
		    offset++;
		}
	    }
	}
    }

    public PickingMenu(JMenuBar menuBar) {
	dataMenu = new JMenu(strings[23]);
	viewMenu = new JMenu(strings[61]);
	pickingMenu = new JMenu(strings[30]);

	columnPicker = new NewColumnDialog();

	pickSmoother = new ColumnExportDialog();

	firstPicker = new TraceTableFilterDialog(false);
	secondPicker = new TraceTableFilterDialog(true);

	try {
	    /*
	     * Top level menu
	     */
	    RefractionSession2 ds = RefractionSession2.singleton();
	    ParameterTree pr = ds.parameters();
	    String level4 = pr.string_get(strings[11], strings[69]);
	    boolean level4File = level4.equalsIgnoreCase(strings[33]);
	    boolean isP = ds.isExtendedMode();
	    try {

		menuBar.add(dataMenu);

		reloadItem = addMenuItem(dataMenu, strings[4]);
		dataMenu.addSeparator();

		sectionItem = addMenuItem(dataMenu, strings[94]);
		gatherItem = addMenuItem(dataMenu, strings[43]);
		if (isP) {
		    traceItemE = addMenuItem(dataMenu, strings[49]);
		    traceItemF = addMenuItem(dataMenu, strings[82]);

		}
	    } catch (Exception e) {
		throw e;
	    }
	    try {
		dataMenu.addSeparator();

		shotItem = addMenuItem(dataMenu, strings[90]);
		receiverItem = addMenuItem(dataMenu, strings[14]);

	    } catch (Exception e) {
		throw e;
	    }
	    try {
		dataMenu.addSeparator();

		layerWindowItem = addMenuItem(dataMenu, strings[113]);
		modelWindowItem = addMenuItem(dataMenu, strings[109]);
	    } catch (Exception e) {
		throw e;
	    }
	    try {
		dataMenu.addSeparator();

		componentItemJ = addMenuItem(dataMenu, strings[45]);

	    } catch (Exception e) {
		throw e;
	    }

	    try {
		dataMenu.addSeparator();

		dataMenu.add(viewMenu);

		coordsItem = addMenuItem(viewMenu, strings[110]);
		coordsItemA = addMenuItem(viewMenu, strings[24]);
		coordsItemB = addMenuItem(viewMenu, strings[51]);
		viewMenu.addSeparator();

		ffidItem = addMenuItem(viewMenu, strings[6]);
		ffidItemD = addMenuItem(viewMenu, strings[17]);
		viewMenu.addSeparator();

		ffidPointItem = addMenuItem(viewMenu, strings[62]);
		ffidPointItemF = addMenuItem(viewMenu, strings[79]);
		viewMenu.addSeparator();

		combinedItem = addMenuItem(viewMenu, strings[8]);
		viewMenu.addSeparator();

		linePointItem = addMenuItem(viewMenu, strings[70]);
		linePointItemJ = addMenuItem(viewMenu, strings[95]);
	    } catch (Exception e) {
		throw e;
	    }

	    try {
		dataMenu.add(pickingMenu);

		expandMemoryItem = addMenuItem(pickingMenu, strings[55]);
		pickItemM = addMenuItem(pickingMenu, strings[65]);
		checkItem = addMenuItem(pickingMenu, strings[58]);
		pickItemO = addMenuItem(pickingMenu, strings[42]);
		pickItemP = addMenuItem(pickingMenu, strings[75]);
		pickingMenu.addSeparator();

		singleLayerItem = addMenuItem(pickingMenu, strings[100]);
		modelItem = addMenuItem(pickingMenu, strings[56]);
	    } catch (Exception e) {
		throw e;
	    }

	    dataMenu.addSeparator();

	    qcItem = addMenuItem(dataMenu, strings[102]);
	    statsItem = addMenuItem(dataMenu, strings[91]);
	    traceTableItem = addMenuItem(dataMenu, strings[107]);
	    sparseCmpItem = addMenuItem(dataMenu, new com.BrasaLin.Action.Sort.SparseCmpGatherAction().title);
	    exportItemQ = addMenuItem(dataMenu, strings[5]);
	    exportItemR = addMenuItem(dataMenu, strings[3]);
	    exportItemS = addMenuItem(dataMenu, strings[63]);
	    exportItemT = addMenuItem(dataMenu, strings[27]);
	    syntheticItem = addMenuItem(dataMenu, strings[104]);
	    dataMenu.addSeparator();

	    segyItem = addMenuItem(dataMenu, strings[118]);

	    if (level4File) {
		dataMenu.addSeparator();

		exportFileItem = addMenuItem(dataMenu, strings[92]);
		importFileItem = addMenuItem(dataMenu, strings[85]);
	    }
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	}

    }

    protected JMenuItem addMenuItem(JMenu menu, String name) {
	try {
	    JMenuItem item = new JMenuItem(name);
	    menu.add(item);
	    item.addActionListener(this);
	    return item;
	} catch (Exception e) {
	    ExceptionMonitor.add(e);
	    return null;
	}
    }

    protected void scaleTraceColumn() {
	String[] blah = PickControl.getColumnNames();
	try {
	    @SuppressWarnings("rawtypes")
	    ITraceTable table = RefractionSession2.singleton().dataset().traceTable();
	    String ifColumnName = strings[87];

	    if (!table.column_exists(ifColumnName))
		return;

	    int ttColumn = table.column_indexOfColumn(strings[87]);

	    for (long xIncrement = 0; xIncrement < table.rowCount(); xIncrement += 1) {

		float v = table.getFloat(xIncrement, ttColumn);
		if (blah == null)
		    return;
		if (v >= 0) {
		    table.putFloat(xIncrement, ttColumn, 2 * v);
		}
		if (xIncrement % 200000 == 0)
		    System.out.println(strings[53] + xIncrement);

	    }

	    table.saveCurrentSection();
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}

    }

    protected void createSingleLayerModel() {
	try {
	    
	    int result = JOptionPane.showConfirmDialog(null, strings[52], strings[37], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
	    if(result != JOptionPane.OK_OPTION){
		return;
	    }
	    
	    try{
		if(layerDialog == null){
		    layerDialog = new AnalysisDialog(null, strings[116],
			strings[46], strings[86], strings[12]);

		    
		}
	    }catch(Exception ex){
		throw ex;
	    }

	    layerDialog.showDialog();
	    
	    if(!layerDialog.accepted)return;
	    
	    double velocity = layerDialog.getValue(0,3000, 500, 10000);
	    double vsNear = layerDialog.getValue(1,500, 100, 2000);
	    double vsFar = layerDialog.getValue(2, velocity+100, velocity+50,30000);

	    double exponent = (vsFar - velocity) / (vsNear);

	    AttenuationColumn ac = new AttenuationColumn();
	    ac.exponent = (exponent);
	    ac.scale = velocity;
	    ITraceTable table = RefractionSession2.singleton().dataset().traceTable();
	    ac.scan(table, null);

	    JOptionPane.showMessageDialog(null, strings[114], strings[83], JOptionPane.INFORMATION_MESSAGE);
	   
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}

    }

    protected void createMultiLayerModel() {
	try {

	    
	    int result = JOptionPane.showConfirmDialog(null, strings[10], strings[106], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
	    if(result != JOptionPane.OK_OPTION){
		return;
	    }
	    
	    try{
		if(this.modelDialog == null){
		    modelDialog = new AnalysisDialog(null, strings[13],
			strings[72], strings[0], strings[31], strings[41], strings[84]);
		    
		}
	    }catch(Exception ex){
		throw ex;
	    }
	    
	    modelDialog.setValue(0,strings[112]);
	    modelDialog.setValue(1, strings[9]);
	    modelDialog.setValue(2, strings[18]);
	    modelDialog.setValue(3, "");
	    modelDialog.setValue(4, strings[57]);
	    modelDialog.showDialog();
	    
	    if(!modelDialog.accepted)return;
	    
	    double velocity0 = modelDialog.getValue(0,3000, 500, 10000);
	    double offset2 = modelDialog.getValue(1, 100, -100, 100000);
	    double velocity1 = modelDialog.getValue(2, velocity0+100, velocity0+50,30000);
	    double offset1 = modelDialog.getValue(3, offset2-400, offset2-5000,offset2-50);
	    double velocity2 = modelDialog.getValue(4,velocity1+100,velocity1+50,30000);

	    TravelTimeCalculator ttc = new TravelTimeCalculator();
	    ttc.velocities[0] = velocity0;
	    ttc.velocities[1] = velocity1;
	    ttc.velocities[2] = velocity2;
	    ttc.offsets[1] = offset2;
	    ttc.offsets[2] = offset1;

	     ITraceTable table = RefractionSession2.singleton().dataset().traceTable();
	     ttc.scan(table, null);

	     
	     JOptionPane.showMessageDialog(null, strings[83], strings[83], JOptionPane.INFORMATION_MESSAGE);
	     
	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}

    }

    @Override
    public void actionPerformed(ActionEvent ae) {
	try {
	    RefractionSession2 ds = RefractionSession2.singleton();
	    ParameterTree pr = ds.parameters();
	    String level4 = pr.string_get(strings[44], strings[80]);
	    boolean level4File = level4.equalsIgnoreCase(strings[68]);

	    IComponentManager cm = SharedApplicationData.singleton().getComponentManager();

	    
	    if (ae.getSource() == modelItem) {
		createMultiLayerModel();
	    } else if (ae.getSource() == singleLayerItem) {
		createSingleLayerModel();
	    } else if (ae.getSource() == reloadItem) {
		ds.reload();
	    } else if (ae.getSource() == ffidPointItem) {
		SelectionPickDialog ds2 = new SelectionPickDialog(false, SelectionPickDialog.PickMode.FFIDPointNumber, true);
		ds2.showDialog();
	    } else if (ae.getSource() == ffidItem) {
		SelectionPickDialog ds2 = new SelectionPickDialog(false, SelectionPickDialog.PickMode.FFID, true);
		ds2.showDialog();
	    }else if (ae.getSource() == coordsItem) {
		SelectionPickDialog ds2 = new SelectionPickDialog(false, SelectionPickDialog.PickMode.Coords, true);
		 ds2.showDialog();
	    }else if (ae.getSource() == combinedItem) {
		SelectionPickDialog ds2 = new SelectionPickDialog(false, SelectionPickDialog.PickMode.CombinedLinePoint, true);
		ds2.showDialog();
	    }else if (ae.getSource() == linePointItem) {
		SelectionPickDialog ds2 = new SelectionPickDialog(false, SelectionPickDialog.PickMode.LinePoint, true);
		ds2.showDialog();
	    }

	    else if (ae.getSource() == importFileItem) {
		if (!ds.shotTable().column_exists(strings[96])) {
		    JOptionPane.showMessageDialog(null, strings[29], strings[78], JOptionPane.ERROR_MESSAGE);
		    return;
		}
		
		ITraceTable tt = ds.dataset().traceTable();
		if(!tt.column_exists(strings[34])){
			JOptionPane.showMessageDialog(null, strings[108], strings[97], JOptionPane.ERROR_MESSAGE);
			return;
		    }
		
		String file = Tools_Chooser.getFileName();

		if (file == null)
		    return;
		AnalysisDialog ad = new AnalysisDialog(null,strings[105],  strings[50]);
		ad.setValue(0, "");
		ad.showDialog(strings[48]);
		
		if (!ad.accepted){
		    return;
		}
		 
		com.BrasaLin.Action.Import.TraceValueImport tvi = new com.BrasaLin.Action.Import.TraceValueImport();
		tvi.fileName = file;
		tvi.valueOffset = ad.getValue(0, 0, -10000, 10000);
		
		ds.issue(tvi);
	    }

	    else if (ae.getSource() == exportFileItem) {
		if (!ds.shotTable().column_exists(strings[19])) {
		    JOptionPane.showMessageDialog(null, strings[73], strings[36], JOptionPane.ERROR_MESSAGE);
		    return;
		}
		String file = Tools_Chooser.getSaveFileName(strings[35]);

		if (file == null)
		    return;
		com.BrasaLin.Action.Export.TraceExporter tvi = new com.BrasaLin.Action.Export.TraceExporter();
		tvi.outputFile = file;
		tvi.columnName = (strings[88]);
		ds.issue(tvi);
	    }

	    else
	    if (ae.getSource() == coordsItemB) {
		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.Coords, false);
		ds2.showDialog();
	    }else if (ae.getSource() == coordsItemA) {
		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.Coords, true);
		ds2.showDialog();
	    }else if (ae.getSource() == ffidPointItemF) {
		if (!ds.shotTable().column_exists(strings[77])) {
		    JOptionPane.showMessageDialog(null, strings[38], strings[98], JOptionPane.ERROR_MESSAGE);
		    return;
		}
		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.FFIDPointNumber, true);
		ds2.showDialog();
	    }
	    else if (ae.getSource() == ffidItemD) {
		if (!ds.shotTable().column_exists(strings[99])) {
		    JOptionPane.showMessageDialog(null, strings[7], strings[98], JOptionPane.ERROR_MESSAGE);
		    return;
		}
		if (!(ds.dataset().traceTable()).column_exists(strings[111])) {
			JOptionPane.showMessageDialog(null, strings[81], strings[98], JOptionPane.ERROR_MESSAGE);
			return;
		    }
		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.FFID, true);
		ds2.showDialog();
		
	    }else if (ae.getSource() == combinedItemH) {

		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.CombinedLinePoint, true);
		ds2.showDialog();
	    }else if (ae.getSource() == linePointItemJ) {
		SelectionPickDialog ds2 = new SelectionPickDialog(true, SelectionPickDialog.PickMode.LinePoint, true);
		ds2.showDialog();
	    }
	    else if(ae.getSource()==traceAnalysisItem){
		scaleTraceColumn();
	    }
	    else if(ae.getSource() == editPicksItem){
		 try{   
		      if(pickEditor == null){
			   pickEditor = new ImportDialog();
			
		      }
		      pickEditor.showDialog();
		      if(pickEditor.accepted)
			   pickEditor.queueImport();
		 }catch(Exception ex){
		      ExceptionMonitor.add(ex);
		 }
		 
	   } else if (ae.getSource() == modelWindowItem) {
		new com.BrasaLin.Windows.Refraction.ModelWindow();
	    } else if (ae.getSource() == layerWindowItem) {
		new com.BrasaLin.Windows.Refraction.LayerWindow(false);
	    } else if (ae.getSource() == componentItemJ) {
		cm.showComponent(RefractionPickAdjuster.class.getName(), strings[21], strings[45], true);
	    } else if (ae.getSource() == componentItemI) {
		cm.showComponent(ComponentI.class.getName(), strings[115], strings[74], false);
	    } else if (ae.getSource() == traceItemF) {
		SharedApplicationData.singleton().v = strings[15];
		cm.showComponent(DataComponent.class.getName(), strings[1], strings[25], false);
	    } else if (ae.getSource() == traceItemE) {
		SharedApplicationData.singleton().v = strings[64];
		cm.showComponent(DataComponent.class.getName(), strings[60], strings[22], false);
	    } else if (ae.getSource() == gatherItem) {
		SharedApplicationData.singleton().v = strings[2];
		cm.showComponent(DataComponent.class.getName(), strings[47], strings[103], false);
	    } else if (ae.getSource() == sectionItem) {
		SharedApplicationData.singleton().v = strings[101];
		cm.showComponent(DataComponent.class.getName(), strings[32], strings[71], false);
	    } else if (ae.getSource() == shotItem) {
		cm.showComponent(ShotComponent.class.getName(), strings[28], strings[39], false);
	    } else if (ae.getSource() == receiverItem) {
		cm.showComponent(ReceiverComponent.class.getName(), strings[20], strings[67], false);
	    }

	    else if (ae.getSource() == expandMemoryItem) {
		if ((ds.dataset().traceTable()
		    .needToExpandTableMemory(DataType.Float))) {
		    JOptionPane.showMessageDialog(null, strings[76], strings[54], JOptionPane.ERROR_MESSAGE);
		    return;
		}
		columnPicker.showDialog();
		if(columnPicker.accepted)
		    com.SoldeBex.Shared.Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
	    }

	    else if (ae.getSource() == pickItemP) {

		secondPicker.showDialog();
		if (secondPicker.done)
		    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
	    }

	    else if (ae.getSource() == pickItemO) {

		firstPicker.showDialog();

		if (firstPicker.done) {
		    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
		}
	    }

	    else if (ae.getSource() == pickItemM) {
		PickDialog.getInstance().showDialog(null);

		if (PickDialog.getInstance().done) {
		    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
		}
	    }
	    else if (ae.getSource() == checkItem) {
		if (!level4File) {
		    JOptionPane.showMessageDialog(null, strings[26], strings[16], JOptionPane.OK_CANCEL_OPTION);
		    return;
		}
		pickSmoother.showDialog();
		return;
	    }

	    else if (ae.getSource() == qcItem) {
		ds.issue(new com.BrasaLin.Action.TraceTable.TraceTableTally());
	    }

	    else if (ae.getSource() == traceTableItem) {
		ds.issue(new com.BrasaLin.Action.QC.ZeroColumnAction());
	    }

	    else if (ae.getSource() == sparseCmpItem) {
		ds.issue(new com.BrasaLin.Action.Sort.SparseCmpGatherAction());
	    }

	    else if (ae.getSource() == statsItem) {
		if (statsCalculator == null) {
		    statsCalculator = new QcSettingsDialog();
		}
		statsCalculator.showDialog();
		if (statsCalculator.confirmed)
		    statsCalculator.submitParameters();

	    }

	    else if (ae.getSource() == exportItemT) {
		String subFolder = Tools_Chooser.getDirectory(strings[59]);
		if (subFolder == null)
		    return;
		com.BrasaLin.Action.Export.SubdirectoryExportAction obj = new com.BrasaLin.Action.Export.SubdirectoryExportAction();
		obj.outputDirectory = subFolder;
		ds.issue(obj);
	    }

	    else if (ae.getSource() == exportItemS) {
		
		
		String subFolder = Tools_Chooser.getDirectory(strings[117]);
		
		if (subFolder == null)
		    return;
		com.BrasaLin.Action.Export.ExportAction obj = new com.BrasaLin.Action.Export.ExportAction();
		
		if(ds.getAdjustment() !=null){
		    int result = JOptionPane.showConfirmDialog(null,
			    strings[93],
	     "", JOptionPane.YES_NO_OPTION);
		 
			obj.useFilter = result == JOptionPane.YES_OPTION;
			obj.filter = ds.getAdjustment();
		    }
		 
		obj.outputDirectory = subFolder;
		ds.issue(obj);
	    }

	    else if (ae.getSource() == syntheticItem) {
		if (syntheticModel == null) {
		    syntheticModel = new com.BrasaLin.Windows.Synthetic.ParameterDialog();
		}

		syntheticModel.showDialog();
		if (!syntheticModel.confirmed) {
		    return;
		}

		com.BrasaLin.Action.Export.SyntheticExporter obj = new com.BrasaLin.Action.Export.SyntheticExporter();
		obj.outputPrefix = syntheticModel.getDirectoryPath();
		obj.parameters = syntheticModel.getParameters();

		ds.issue(obj);
	    } 
	    
else if (ae.getSource() == segyItem) {
	if (segyModel == null) {
	    segyModel = new com.BrasaLin.Windows.Segy.SegyPathDialog();
	}

	segyModel.showDialog();
	if (!segyModel.confirmed) {
	    return;
	}

	com.BrasaLin.Action.Export.ShotExporter obj = new com.BrasaLin.Action.Export.ShotExporter();
	obj.outputPath = segyModel.selectedPath;

	ds.issue(obj);
    }
	    

	    else if (ae.getSource() == exportItemR) {
		String blah = Tools_Chooser.getSaveFileName(strings[40]);
		if (blah == null)
		    return;

		com.BrasaLin.Action.Export.DelayTimeExporter obj = new com.BrasaLin.Action.Export.DelayTimeExporter();

		if (ds.getAdjustment() != null) {
		    int result = JOptionPane.showConfirmDialog(null,
			    strings[66],
			     "", JOptionPane.YES_NO_OPTION);
			obj.clipEnabled = (result == JOptionPane.YES_OPTION);
			obj.clipArea = ds.getAdjustment();
		    }

		obj.fileName = blah;
		ds.issue(obj);
	    }

	    if (ae.getSource() == exportItemQ) {
		String blah = Tools_Chooser.getSaveFileName(strings[89]);
		if (blah == null)
		    return;

		com.BrasaLin.Action.Export.ShotExportAction obj = new com.BrasaLin.Action.Export.ShotExportAction();

		if (ds.getAdjustment() != null) {
		    int result = JOptionPane.showConfirmDialog(null,
			    strings[66],
			     "", JOptionPane.YES_NO_OPTION);
			obj.useAreaFilter = (result == JOptionPane.YES_OPTION);
			obj.areaFilter = ds.getAdjustment();
		    }

		obj.outputFile = blah;
		ds.issue(obj);
	    }

	} catch (Exception ex) {
	    ExceptionMonitor.add(ex);
	}

    }
}
