package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionData;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.ApplicationFrames.StatefulTab;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BoundingBoxPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotColumns;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimePanel3 extends JSplitPane implements TabContent, GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener, StatefulTab
{ 
	protected PlotPanel plotWidget;                         // Data plot
	   
	protected TablePlotColumns tablePlot = new TablePlotColumns();	// List of columns to make plot with
	
	protected int startIndex = 0, stepIndex = 1;
	protected JComboBox<String> timeComboBox = new JComboBox<String>();

   	protected Table_Abstract table;      
   	protected JButton runButton;
   	protected BoundingBoxPaintable boundingBox;
   	   
	protected JRadioButton pointsRadio, listRadio;
	protected ButtonGroup radioGroup;
	protected ComboStringListWrapper stringListCombo;
	protected JButton refreshButton, updateButton;
	protected JRadioButton sourceRadio, generateRadio;
	protected ButtonGroup modeGroup;
	protected JTextField inputField;
	
	protected DialHandler rectangleHandler;        	// The user event handler
	protected ClickEventHandler clickHandler;      	// Handler for clicks
			
	protected int state;
	
	@Override
	public String getTitle() { return labels[16];}   
	@Override
	public String getSubtitle() { return labels[2]; }
	@Override
	public String getDescription2() { return labels[14]; }
	public boolean isOptional() { return false; }
	@Override
	public boolean isTabEnabled() { return !isOptional(); }
	
	public DelayTimePanel3()
	{ super(JSplitPane.HORIZONTAL_SPLIT);	
		pointsRadio = new JRadioButton(labels[9]);
		listRadio = new JRadioButton(labels[8]);
		radioGroup = new ButtonGroup();
		stringListCombo = new ComboStringListWrapper();
		sourceRadio = new JRadioButton(labels[1]);
		generateRadio = new JRadioButton(labels[6]);
		modeGroup = new ButtonGroup();
		inputField = new JTextField(labels[12]);
		state = 1;
		try {
		setLeftComponent(buildControlPanel());
		setRightComponent(buildRightPanel());
		
		loadStringList();

		boundingBox = new BoundingBoxPaintable();
		boundingBox.visible = false;
		boundingBox.color = Color.RED;
		boundingBox.filled = false;

		redrawPlot();
		
		int j = 0;					     
		tablePlot.setColumn(j++, Pecos.getColNameDT(1));

		tablePlot.setColumn(j++, Pecos.getColNameElev(0));

		tablePlot.setColumn(j++, Pecos.getColNameVel(0));	          
		
		tablePlot.setColumnCount(j);
						
		clickHandler = new ClickEventHandler(); 
		clickHandler.addListener(this);

		rectangleHandler = new DialHandler();
		rectangleHandler.persistent = false;
		rectangleHandler.addListener(this);
		plotWidget.getCanvas().addEventHandler(rectangleHandler);
		plotWidget.getCanvas().addEventHandler(clickHandler);
		plotWidget.getCanvas().enableEventHandlers();
		
        refreshPlot();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String[] labels;

	// Decodes the label strings
	static
	{
		String[] decoded = new String[25];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\u000b';
		int pos = -1;
		outer: while (true)
		{
			int key = 120;
			if (++pos >= length) { labels = decoded; break; }
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String plain = new String(chars).intern();
						switch (stage)
						{
						case 0:
							decoded[count++] = plain;
							if ((pos += chunkLength) < length)
							{
								chunkLength = encoded.charAt(pos);
								break;
							}
							labels = decoded;
							break outer;
						default:
							decoded[count++] = plain;
							if ((pos += chunkLength) < length)
							{
								chunkLength = encoded.charAt(pos);
								continue outer;
							}
							encoded = "";
							length = ""
									.length();
							chunkLength = '\u001f';
							pos = -1;
							break;
						}
						key = 2;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					char c = chars[index];
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 105;
						break;
					case 1:
						mask = 106;
						break;
					case 2:
						mask = 35;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 21;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 48;
						break;
					}
					chars[index] = (char) (c ^ (key ^ mask));
					index++;
				}
			}
		}
	}

protected JComponent buildControlPanel() 
{
	try
	{
		LinearLayoutWidget ctlDiv = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);			
		
		double x0 = 1200;
		double x1 = 10000;
		if(!RefractionProject.preferences().units_feet() )
		{
			x0 = 360;
			x1 = 3000;
		}
			
		GridLayoutWidget grid = ctlDiv.createGridLayoutWidget(3, labels[5], 0);
		int j = 0;
		grid.addSimple(j++, sourceRadio, generateRadio);			
		grid.addSimple(j++, new JLabel(labels[7]), inputField );

		modeGroup.add(sourceRadio);
		modeGroup.add(generateRadio);
			
		inputField.addActionListener(this);
		sourceRadio.addActionListener(this);
		generateRadio.addActionListener(this);

		generateRadio.setSelected(true);

		LinearLayoutWidget div = ctlDiv.createVertical(0, labels[4], 0);

		div.addComponent(pointsRadio, 0);
		div.addComponent(listRadio, 0);
		div.addComponent(stringListCombo, 0);
		refreshButton = div.createButton(labels[11], this, 0);
		updateButton = div.createButton(labels[17], this, 0);
			
		stringListCombo.setPreferredSelected(labels[3]);
		stringListCombo.setEnabled(false);
		stringListCombo.listener().addListener(this);
			
		radioGroup.add(pointsRadio);
		radioGroup.add(listRadio);
		pointsRadio.setSelected(true);		
			
		pointsRadio.addActionListener(this);
		listRadio.addActionListener(this);
			
		Tools_FontChanger.changeSizeOfFont(ctlDiv, -2, null, true);

		plotWidget = new PlotPanel(true);
		plotWidget.setToolbarVisible(false);
		ctlDiv.addComponent(plotWidget, 10);
			
		return ctlDiv;
	}
	catch(Exception e) { ExceptionMonitor.add(e); }
	return null;
}
       
protected JComponent buildRightPanel()
{
	try
	{
		return buildTimeSelector();
	}
	catch(Exception e) { ExceptionMonitor.add(e); }
	return null;
}

protected JComponent buildTimeSelector()
{
	try
	{
		LinearLayoutWidget fbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		LinearLayoutWidget hor = fbox.createHorizontal(3, null, 0);
		for (int j = 1; j <= 10; j++)
		{
			this.timeComboBox.addItem(String.format(labels[15], j));
		}
		this.timeComboBox.setSelectedIndex(3);
		hor.addComponent(this.timeComboBox, 0);
		this.timeComboBox.addItemListener(this);
		
		hor.createLabel(labels[19], 2, 0);
		this.runButton = hor.createButton(labels[23], this, 0);
		  hor.addStretch(10);
		  
		  Tools_FontChanger.changeSizeOfFont(hor, -2, null, true);
		  fbox.addComponent(this.tablePlot, 10);
		  
		  return fbox;
	}
	catch (Exception e)
	{
		ExceptionMonitor.add(e);
		
	}
	return null;
}

@Override
 public int getState() { return state; }
@Override
 public void setState(int s) { state = s; }

@Override
public void itemStateChanged(ItemEvent evt)
{
	try
	{
		if (evt.getSource() != this.timeComboBox)
		{
			return;
		}
		refreshPlot();
	}
	catch (Exception e)
	{
		ExceptionMonitor.add(e);
	}
}

public void handleParameterWidgetChanged(Object o) {}


   protected void loadStringList()
   {
		try
		{
			ArrayList<String> strings = RefractionData.stationNames();		
			stringListCombo.setStringArray(strings);			
		}
		catch (Exception e) { ExceptionMonitor.add(e);	}            	   
   }
   
   @Override
   public void actionPerformed(ActionEvent e) 
   {
	   try
	    {
	    	if(e.getSource() == runButton || e.getSource() == generateRadio
	    			|| e.getSource() == sourceRadio || e.getSource() == inputField)
	    	{
	    		generateModel();
	    		return;
	    	}
	    	
	    	if(e.getSource() == refreshButton )
	    	{
	    		loadStringList();
	    		return;
	    	}
	    	
	    	if(pointsRadio == e.getSource() || listRadio == e.getSource() || updateButton == e.getSource() )
	    	{
	    		stringListCombo.setEnabled(listRadio.isSelected() );
	    		redrawPlot();
	    		return;
	    	}
	    }
	    catch(Exception ex) { ExceptionMonitor.add(ex); }
   }
   
   protected void refreshPlot()
   {
	   try
	   {
   		tablePlot.setColumnCount(1 + timeComboBox.getSelectedIndex());

	      RefractionProject.current().results().recompute(); 

   		tablePlot.setTable(table);
	   	tablePlot.repaint();      
	   }
	   catch(Exception e) { ExceptionMonitor.add(e); }            		   
   }

   protected void generateModel()
   {
		try { if ( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); } catch(Exception e) { ExceptionMonitor.add(e); }
      
     	try
     	{
			table = new Table_Memory(); 
			table.setName(labels[22]);
			
			int NX = 200;

			
			double minX = rectangleHandler.startX;
			double minY = rectangleHandler.startY;
			
			double deltaX = rectangleHandler.endX - rectangleHandler.startX;
			double deltaY = rectangleHandler.endY - rectangleHandler.startY;
				
			boundingBox.minX = minX;
			boundingBox.minY = minY;
			boundingBox.maxX = rectangleHandler.endX; 
			boundingBox.maxY = rectangleHandler.endY;
			boundingBox.visible = true;
			
			deltaX /= NX-1;
			deltaY /= NX-1;
		
			int iLongitude = table.column_append(labels[21], DataType.Double);
			int iLatitude = table.column_append(labels[20], DataType.Double);

			for(int j=0; j<NX; ++j)
			{ 					
				int R = table.row_increment();
				
				table.putDouble(R, iLongitude, minX + deltaX*j);
				table.putDouble(R, iLatitude, minY + deltaY*j);					
			}

		  double radius = Tools_Widget.extractDouble(inputField, 50, 1.0, 1000);
		  boolean regular = generateRadio.isSelected();
		  RefractionData.computeDelayTimes(table, radius, regular);
		refreshPlot();
     	}
     	catch(Exception e) { ExceptionMonitor.add(e); }
		try { if ( SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch(Exception e) { ExceptionMonitor.add(e); }
   }
   
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			if(source == stringListCombo)
			{
				redrawPlot();
				return;
			}
			
			if(source != rectangleHandler)
				return;
			
			if(!rectangleHandler.dragging)
			{
				generateModel();
				refreshPlot();
				redrawPlot();
			}			
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}   

   protected void redrawPlot()
   {
	   try
	   {
		   System.out.println(labels[0]);

		   PlotCanvas canvas = plotWidget.getCanvas();
		   	
		   plotWidget.setTitle("" );			   
		   
		   canvas.clearPaintables();
		   
		   
		   

		   DataSeriesPaintable pntbl;
			
		   if(pointsRadio.isSelected())
		   {
			   pntbl = RefractionData.pointsPaintable(labels[10] );
            pntbl.symbol = Java2D_PointSymbol.FilledSquare;
            canvas.addPaintable(pntbl, -9999);			          
            
            pntbl = RefractionData.pointsPaintable(labels[24]);
            pntbl.symbol = Java2D_PointSymbol.FilledSquare;
            canvas.addPaintable(pntbl, -9999);;         
            
		   }
				
		   if(listRadio.isSelected())
		   {				   
			   String serialNo = stringListCombo.getSelectedString();
			   plotWidget.setTitle(serialNo);			   
			   pntbl = RefractionData.seriesPaintable(labels[13], serialNo);
			   canvas.addPaintable(pntbl, -9999);
			            
			   pntbl = RefractionData.seriesPaintable(labels[18], serialNo);
			   canvas.addPaintable(pntbl, -9999);			 
		   }

			canvas.addPaintable(boundingBox, -9999);
	        
	        canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);

	        canvas.refresh();
	   }
	   catch(Exception e) { ExceptionMonitor.add(e); }
   }
   

}
