/*
 * Shows a horizontal split pane with query controls on the left and a multi-row graph panel on the
 * right, where each graph row plots a red and a blue data series read from the session's database
 * connection. loadData fills every group combo and the series combo from one column query. The
 * render button calls renderAll, which rebuilds the plots for the first N rows, where N comes from
 * countCombo. The rows list and the graph panel are shared state, and the index in rows matches
 * the plot index in the graph panel. The graph panel must exist before the controls are built, and
 * the rows must exist before data is loaded.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.Java2DGraphPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PointSymbolEditor;
import com.BrasaLin.Windows.Java2D.Paintables.BackgroundPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Shared.PointStyleWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The panel is its own listener for the buttons, the check boxes, the combos and the count
 * selector, so every event goes through actionPerformed, itemStateChanged or
 * handleGenericObjectListener.
 */
public class DataPlotPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener,TabContent
{
	/**
	 * Holds one SeriesRow per graph row. refreshSeries uses position z here to draw on plot canvas
	 * z.
	 */
	protected ArrayList<SeriesRow>rows=new ArrayList<>();
		
	//inputs
	protected JButton loadButton;protected JButton renderButton;
	protected PointStyleWidget blueInput=new PointStyleWidget(labels[16]);
	protected PointStyleWidget redInput=new PointStyleWidget(labels[14]);
	protected JTextField rangeField=new JTextField("");
	protected JComboBox<String> countCombo=new JComboBox<>();
	protected ComboStringListWrapper seriesCombo=new ComboStringListWrapper();
	
	/**
	 * The number of SeriesRows built and the capacity given to the graph panel; countCombo offers
	 * the entries "1" up to this value.
	 */
	protected int rowCount=5;
	protected Java2DGraphPanel canvas;

	@Override
	public String getTitle(){return labels[15];}
	@Override
	public String getDescription2(){return labels[17];}
	@Override
	public String getSubtitle(){return labels[0];}
	public boolean isTabClosable(){return false;}
	@Override
	public boolean isTabEnabled(){return true;}
	
	public DataPlotPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			// The panel is created before buildControls runs, because selecting items in
			// countCombo there fires itemStateChanged, which calls canvas.setRowCount.
			canvas=new Java2DGraphPanel(rowCount);
			canvas.setRowCount(3);
			canvas.setLegendVisible(false);
			setLeftComponent(buildControls());
			setRightComponent(canvas);				
			// Runs after buildControls so that rows is already filled and each group combo
			// receives the list.
			loadData();
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	protected JComponent buildControls()
	{
		try
		{
			int i=0;
			LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			loadButton=layout.createButton(labels[6],this,0);
			renderButton=layout.createButton(labels[8],this,0);
			
			GridLayoutWidget g=layout.createGridLayoutWidget(0,labels[1],0);
			i=0;
			g.addSimple(i++,new JLabel(labels[3]),countCombo);
			g.addSimple(i++,new JLabel(labels[18]),seriesCombo);
			g.addSimple(i++,new JLabel(labels[12]),rangeField);
			g.addSimple(i++,new JLabel(labels[16]),blueInput);
			g.addSimple(i++,new JLabel(labels[14]),redInput);
			// The series combo is given a preferred entry before loadData supplies its list.
			seriesCombo.setPreferredSelected(labels[20]);
			seriesCombo.listener().addListener(this);
			countCombo.addItemListener(this);
			
			g=layout.createGridLayoutWidget(0,labels[13],0);
			// Builds one row of widgets for each plot slot, with both check boxes ticked at the
			// start, and adds the matching choice to countCombo.
			for(int z=0;z<rowCount;z++)
			{
				countCombo.addItem(Integer.toString(z+1));
				SeriesRow sr=new SeriesRow(this,this);
				g.addSimple(z,sr.groupCombo,sr.redCheck,sr.blueCheck,10,0,0);
				sr.blueCheck.setSelected(true);
				sr.redCheck.setSelected(true);
				rows.add(sr);
			}
			// Index 2 selects the entry "3", so the item listener sets the graph panel to three
			// visible rows, matching the earlier setRowCount(3).
			countCombo.setSelectedIndex(2);
			
			layout.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
			return layout;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		
		// Reached only after an exception, in which case the constructor installs a null left
		// component.
		return null;
	}
	protected void renderAll()
	{
		try
		{
			// The bound is inclusive of the selected index. For example, selecting "3" gives index
			// 2, so series 0, 1 and 2 are refreshed.
			for(int z=0;z<=countCombo.getSelectedIndex();z++)
			{
				refreshSeries(z);
			}
			canvas.repaintAll();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	protected void refreshSeries(int number)
	{
		try
		{
			RefractionSession2 session=RefractionSession2.getInstance();
			SeriesRow s=rows.get(number);
			PlotCanvas canvas1=canvas.getPlotCanvas(number);
			// Resets the axis orientation and removes the previous paintables, so repeated renders
			// replace the plots instead of stacking them.
			canvas1.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Normal);
			canvas1.clearPaintables();
			
			String series=seriesCombo.getSelectedString();
			String group=s.groupCombo.getSelectedString();
			if(s.redCheck.isSelected())
			{
				// The background paintable is added only when red is ticked, so a row with only
				// blue ticked has no background.
				BackgroundPaintable p=new BackgroundPaintable();
				canvas1.addPaintable(p,-9999);
				
				// Both queries share the same series and group, taken from the combos; only the
				// format template and the two trailing arguments differ between red and blue.
				String sql=String.format(labels[2],series,group,labels[7],labels[10]);
				Table_Abstract t=session.getConnection().query(labels[4],sql,Pecos.B);
				s.redPaintable=new DataSeriesPaintable();
				s.redPaintable.visible=true;
				s.redPaintable.setTable(t);
				s.redPaintable.setLabel(series);
				s.redPaintable.setName(group);
				// The red and blue widths both come from rangeField, but the two calls pass
				// different numeric arguments (1 to 500 here, 3 to 21 for blue).
				s.redPaintable.lineWidth=Tools_Widget.extractInteger(rangeField,3,1,500);
				s.redPaintable.symbol=redInput.getSymbol();
				s.redPaintable.color=Color.RED;
				canvas1.addPaintable(s.redPaintable,-9999);
			}
			if(s.blueCheck.isSelected())
			{				
				String sql=String.format(labels[19],series,group,labels[5],labels[11]);
				Table_Abstract t=session.getConnection().query(labels[9],sql,Pecos.B);
				s.bluePaintable=new DataSeriesPaintable();
				s.bluePaintable.visible=true;
				s.bluePaintable.setTable(t);
				s.bluePaintable.setLabel(series);
				s.bluePaintable.setName(group);
				s.bluePaintable.lineWidth=Tools_Widget.extractInteger(rangeField,3,3,21);
				s.bluePaintable.symbol=blueInput.getSymbol();
				s.bluePaintable.color=Color.BLUE;
				canvas1.addPaintable(s.bluePaintable,-9999);
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	/**
	 * A single column query supplies the same list to the series combo and to every row's group
	 * combo, so all selectors offer identical choices.
	 */
	protected void loadData()
	{
		try
		{
			RefractionSession2 session=RefractionSession2.getInstance();
			DatabaseConnection conn=session.getConnection();
			ArrayList<String>groups=conn.queryColumn(labels[9],labels[4]);
			for(SeriesRow row : rows)
			{				
				row.groupCombo.setStringArray(groups);
			}
			seriesCombo.setStringArray(groups);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	/**
	 * Combo selection changes arrive here and do nothing; the plots update only when the render
	 * button is pressed.
	 */
	public void handleGenericObjectListener(Object ob, Object data)
	{
	}
	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		try
		{
			// Only countCombo is handled here. Shrinking it hides graph rows, and the next render
			// refreshes only the rows that remain.
			if(ie.getSource()==countCombo)
			{
				canvas.setRowCount(countCombo.getSelectedIndex()+1);
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionSession2.getInstance();
			// Check-box actions also arrive here but match neither button, so ticking or unticking
			// takes effect only on the next render.
			if(e.getSource()==loadButton)
			{
				loadData();
			}
			else if(e.getSource()==renderButton)
			{
				renderAll();
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	/**
	 * Bundles the widgets for one plot row with the paintables created for it during the most
	 * recent render.
	 */
	protected class SeriesRow
	{
		public JCheckBox redCheck;
		public JCheckBox blueCheck;
		public ComboStringListWrapper groupCombo;

		/**
		 * A paintable is replaced only when its check box is ticked during a render. Unticking
		 * leaves the old object in this field, although the plot canvas itself is cleared.
		 */
		protected DataSeriesPaintable redPaintable;
		protected DataSeriesPaintable bluePaintable;
		
		/**
		 * The listeners passed in are the enclosing panel. Check boxes report through
		 * ActionListener and the combo through the generic listener.
		 */
		public SeriesRow(ActionListener al, GenericObjectListener.Listener cl)
		{
			redCheck=new JCheckBox(labels[0]);
			blueCheck=new JCheckBox(labels[1]);
			
			groupCombo=new ComboStringListWrapper();
			
			redCheck.addActionListener(al);
			blueCheck.addActionListener(al);
			groupCombo.listener().addListener(cl);
		}
		
		// decodes the label table: length-prefixed entries, each XOR-masked
		private static final String[]labels;static{String[]out=new String[2];int n=0;String src="";int len=src.length();char size=3;for(int pos=-1;len>0;){pos++;char[]chars=src.substring(pos,pos+size).toCharArray();for(int i=0;i<chars.length;i++){int mask;switch(i%7){case 0:mask=127;break;case 1:mask=16;break;case 2:mask=17;break;case 3:mask=11;break;case 4:mask=30;break;case 5:mask=108;break;default:mask=82;break;}chars[i]=(char)(chars[i]^(100^mask));}out[n++]=new String(chars).intern();pos+=size;if(pos<len){size=src.charAt(pos);continue;}break;}labels=out;}
	}

	// decodes the label table: two segments of length-prefixed entries, each segment XOR-masked with its own key
	private static final String[]labels;static{String[]out=new String[21];int n=0;String src="";int len=src.length();char size=8;int key=81;boolean second=false;for(int pos=-1;len>0;){pos++;char[]chars=src.substring(pos,pos+size).toCharArray();for(int i=0;i<chars.length;i++){int mask;switch(i%7){case 0:mask=97;break;case 1:mask=96;break;case 2:mask=98;break;case 3:mask=114;break;case 4:mask=81;break;case 5:mask=14;break;default:mask=81;break;}chars[i]=(char)(chars[i]^(key^mask));}out[n++]=new String(chars).intern();pos+=size;if(pos<len){size=src.charAt(pos);continue;}if(second)break;src="";len=src.length();size=25;key=29;second=true;pos=-1;}labels=out;}
}
