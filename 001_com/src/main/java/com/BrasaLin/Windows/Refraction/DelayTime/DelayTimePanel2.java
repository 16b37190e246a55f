package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.DelayTimeRefraction;
import com.BrasaLin.Refraction.DelayTimeRefraction.ResultEntry;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Refraction.Picking.SelectionDialog;
import com.BrasaLin.Windows.Shared.ValueWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DelayTimePanel2 extends LinearLayoutWidget
	implements ActionListener, Messenger.Listener, ValueWidget.ValueChangeListener, GenericObjectListener.Listener, ItemListener, TabContent
{
	// widgets
	protected JButton addButton, refreshButton;
	protected ArrayList<RowPanel> rows;
	
	protected SelectionDialog picker;
	
	protected class HistogramPanel extends JPanel implements MouseMotionListener
	{
		public ResultEntry data = null;
		
		public boolean dirty = false;
		
		public int[] xPositions;
		public Color background;
		
		// broadcaster
		public GenericObjectListener broadcaster;
		public int selectedIndex;
		
		private static final String axisLabel;
		
		// decodes the axis label
		static
		{
			char[] chars = "".toCharArray();
			int key = 80;
			for(int n = 0; n < chars.length; n++)
			{
				int mask;
				switch(n % 7)
				{
					case 0:
						mask = 114;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 36;
						break;
					case 5:
						mask = 58;
						break;
					default:
						mask = 49;
						break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			axisLabel = new String(chars).intern();
		}
		
		
		public HistogramPanel()
		{
			xPositions = new int[100];
			broadcaster = new GenericObjectListener();
			selectedIndex = 0;
			addMouseMotionListener(this);
		}
		
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
			try
			{
				if(!dirty)
				{
					return;
				}
				int minDif = 100000; // big number
				selectedIndex = 0;
				for(int i = 0; i < xPositions.length; i++)
				{
					if(Math.abs(e.getX() - xPositions[i]) < minDif)
					{
						minDif = Math.abs(e.getX() - xPositions[i]);
						selectedIndex = i;
					}
				}
				broadcaster.broadcast(this, null);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		
		@Override
		public void paintComponent(Graphics g)
		{
			try
			{
				dirty = false;
				Dimension dim = HistogramPanel.this.getSize();
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(background);
				g2.fillRect(0, 0, dim.width, dim.height);
				
				if(data == null)
				{
					return;
				}
				
				int marginLeft = 90, marginBottom = 40;
				
				// X axis stuff
				int slotWidth = (dim.width - marginLeft) / data.counts.length;
				slotWidth = Math.max(slotWidth, 5);
				
				// actual width of graph bar
				int barWidth = slotWidth - 3;
				if(barWidth % 2 == 0)
				{
					barWidth++;
				}
				int barMarginX = barWidth / 2; // pixels left and right
				int xGap = slotWidth - barWidth; // between bars
				
				// Y axis stuff
				// what is the range? from 1 to...
				int maxRange = data.getMaxCount();
				int mostSignificantDigit = 10;
				while(maxRange > mostSignificantDigit)
				{
					mostSignificantDigit *= 10;
				}
				
				// mostSignificantDigit maps to radixRange, 1 maps to marginTop
				int radixRange = 7;
				
				int baseline = dim.height - marginBottom;
				int marginTop = baseline - radixRange;
				
				// how to translate data coords to graph coords (y)
				double yScaler = (radixRange - marginTop) / Math.log10(mostSignificantDigit);
				
				// where is zero on the screen?
				double originY = marginTop;
				
				// get some fonts and stuff
				FontMetrics fm = g2.getFontMetrics();
				int fontHeight = fm.getHeight();
				
				// log plot grid lines
				int currentValue = 1;
				while(currentValue <= mostSignificantDigit)
				{
					double val = Math.log10(currentValue);
					
					// draw on screen...
					int y = (int)(val * yScaler + originY);
					
					g2.setColor(Color.LIGHT_GRAY);
					g2.drawLine(marginLeft, y, dim.width, y);
					
					String str = Integer.toString(currentValue);
					int strWidth = fm.stringWidth(str);
					g2.setColor(Color.black);
					g2.drawString(str, marginLeft - strWidth - 3, y + 4);
					currentValue *= 10;
				}
				
				// axes
				g2.setColor(Color.LIGHT_GRAY);
				g2.drawLine(marginLeft, 0, marginLeft, baseline);
				g2.drawLine(marginLeft, baseline, dim.width, baseline);
				
				
				if(xPositions.length != data.counts.length)
				{
					xPositions = new int[data.counts.length];
				}
				
				
				int currentX = marginLeft + 1 + slotWidth / 2;
				int lastLabelEndX = -9999;
				for(int i = 0; i < data.counts.length; i++)
				{
					xPositions[i] = currentX;
					if(data.counts[i] >= 1)
					{
						double v = Math.log10(data.counts[i]);
						int targetY = (int)(v * yScaler + originY);
						g2.setColor(Color.BLUE);
						for(int stroke = -barMarginX; stroke <= barMarginX; stroke++)
						{
							g2.drawLine(currentX + stroke, baseline, currentX + stroke, targetY);
						}
					}
						
					// draw X axis values
					String str = Integer.toString(i + 1);
					int strWidth = fm.stringWidth(str);
					int labelLeftX = currentX - strWidth / 2;
					
					if(labelLeftX > lastLabelEndX)
					{
						g2.setColor(Color.black);
						g2.drawString(str, labelLeftX, baseline + 2 + fontHeight);
						lastLabelEndX = labelLeftX + strWidth + 12;
					}
					
					currentX += slotWidth;
				}
				
				// the axis label...
				g2.setColor(Color.black);
				g2.drawString(axisLabel, dim.width / 2, dim.height - 3);
				
				dirty = true;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
	}
	
	
	
	protected class RowPanel extends LinearLayoutWidget
	{
		public HistogramPanel histogram = new HistogramPanel();
		
		public RowPanel(Color bg, ActionListener listener)
		{
			super(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			radioSingle = new JRadioButton(stringTable[9]);
			radioMultiple = new JRadioButton(stringTable[2]);
			valueField = new JTextField(stringTable[0]);
			
			countLabel1 = new JLabel(" ");
			countLabel2 = new JLabel(" ");
			countLabel3 = new JLabel(" ");
			summaryLabel = new JLabel(" ");
			
			try
			{
				// layout stuff
				LinearLayoutWidget column = createVertical(0, null, 0);
				
				LinearLayoutWidget box = column.createVertical(0, stringTable[3], 0);
				
				box.addComponent(sourceList, 0);
				box.addComponent(delayCombo, 0);
				
				box = column.createVertical(0, stringTable[8], 0);
				
				box.addComponent(radioSingle, 0);
				box.addComponent(radioMultiple, 0);
					radioGroup.add(radioSingle);
					radioGroup.add(radioMultiple);
				radioMultiple.setSelected(true);
				radioSingle.addActionListener(listener);
				radioMultiple.addActionListener(listener);
				
				
				box = column.createVertical(0, stringTable[11], 0);
				box.addComponent(countLabel1, 0);
				box.addComponent(countLabel2, 0);
				box.addComponent(countLabel3, 0);
				box.addComponent(summaryLabel, 0);
				
				box = column.createVertical(0, stringTable[7], 0);
				pickButton = box.createButton(stringTable[13], listener, 0);
				
				box.addComponent(new JLabel(stringTable[14]), 0);
				box.addComponent(valueField, 0);
				column.addStretch(10);
				
				this.addComponent(histogram, 10);
				histogram.background = bg;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		public ComboStringListWrapper sourceList = new ComboStringListWrapper();
		public JComboBox<String> delayCombo = new JComboBox<String>();
		
		public ButtonGroup radioGroup = new ButtonGroup();
		public JRadioButton radioSingle, radioMultiple;
		
		public JButton pickButton;
		public JTextField valueField;
		
		public JLabel countLabel1, countLabel2, countLabel3, summaryLabel;
		
		private static final String[] stringTable;
		
		// decodes the string table
		static
		{
			String[] decoded = new String[15];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			int partLength = 2;
			int key = 69;
			boolean lastPart = false;
			int pos = -1;
			while(true)
			{
				if (packedLength == 0) break;
				pos++;
				char[] chars = packed.substring(pos, pos + partLength).toCharArray();
				for(int n = 0; n < chars.length; n++)
				{
					int mask;
					switch(n % 7)
					{
						case 0:
							mask = 122;
							break;
						case 1:
							mask = 86;
							break;
						case 2:
							mask = 7;
							break;
						case 3:
							mask = 104;
							break;
						case 4:
							mask = 63;
							break;
						case 5:
							mask = 19;
							break;
						default:
							mask = 87;
							break;
					}
					chars[n] = (char)(chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if(pos < packedLength)
				{
					partLength = packed.charAt(pos);
					continue;
				}
				if(lastPart)
				{
					break;
				}
				// second packed block
				packed = "";
				packedLength = "".length();
				partLength = '\u000e';
				pos = -1;
				key = 7;
				lastPart = true;
			}
			stringTable = decoded;
		}
		
		// *************************************************************************************************
		public void showStats(int index)
		{
			try
			{
				clearStats();
				if(histogram.data == null)
				{
					return;
				}
				// get percent less than!
				index = Math.max(index, 0);
				index = Math.min(index, histogram.data.counts.length - 1);
				
				int lessThan = 0;
				for(int i = 0; i <= index; i++)
				{
					lessThan += histogram.data.counts[i];
				}
				
				int greaterThan = 0;
				for(int i = index + 1; i < histogram.data.counts.length; i++)
				{
					greaterThan += histogram.data.counts[i];
				}
				
				int sum = lessThan + greaterThan;
				
				double lessPercent = 100.0 * lessThan / (0.001 + sum);
				double greaterPercent = 100.0 * greaterThan / (0.001 + sum);
				String perStr = Tools_Strings.getString(lessPercent, 3);
				
				countLabel1.setText(stringTable[1] + Integer.toString(index + 1));
				countLabel2.setText(stringTable[10] + Integer.toString(lessThan));
				countLabel3.setText(stringTable[12] + Integer.toString(greaterThan));
				summaryLabel.setText(stringTable[5] + perStr);
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		// *************************************************************************************************
		public void clearStats()
		{
			countLabel1.setText(stringTable[6]);
			countLabel2.setText(stringTable[4]);
			countLabel3.setText(stringTable[4]);
			summaryLabel.setText(stringTable[4]);
		}
	}
	
	
	
	private static final String[] stringTable;
	
	// decodes the string table
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = 7;
		int key = 25;
		boolean lastPart = false;
		int pos = -1;
		while(true)
		{
			if (packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for(int n = 0; n < chars.length; n++)
			{
				int mask;
				switch(n % 7)
				{
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 46;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 88;
						break;
					default:
						mask = 10;
						break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			if(lastPart)
			{
				break;
			}
			// second packed block
			packed = "";
			packedLength = "".length();
			partLength = '/';
			pos = -1;
			key = 21;
			lastPart = true;
		}
		stringTable = decoded;
	}
	
	@Override
	public String getTitle() { return stringTable[5]; }
	@Override
	public String getSubtitle() { return stringTable[1]; }
	@Override
	public String getDescription2() { return stringTable[4]; }
	@Override
	public boolean isTabEnabled() { return true; }
	
	// *************************************************************************************************
	// *************************************************************************************************
	public DelayTimePanel2()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		rows = new ArrayList<RowPanel>();
		
		try
		{
			LinearLayoutWidget box = createHorizontal(3, null, 0);
			addButton = box.createButton(stringTable[6], this, 0);
			refreshButton = box.createButton(stringTable[2], this, 0);
			box.addStretch(10);
			
			LinearLayoutWidget col = createVertical(3, null, 10);
			
			for(int i = 0; i < 2; i++)
			{
				// make a row
				final int bgColorMod = 2;
				Color bgColor = new Color(255, 255, 245);
				if(i % bgColorMod == 0)
				{
					bgColor = new Color(245, 255, 255);
				}
				RowPanel row = new RowPanel(bgColor, this);
				col.addComponent(row, 10);
				
				// init row stuff
				row.sourceList.setPreferredSelected(stringTable[3]);
				
				for(int j = 1; j < 10; j++)
				{
					row.delayCombo.addItem(stringTable[0] + Integer.toString(j));
				}
				row.delayCombo.setSelectedIndex(0);
				rows.add(row);
				
				row.delayCombo.addItemListener(this);
				row.sourceList.listener().addListener(this);
				row.histogram.broadcaster.addListener(this);
			}
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			Messenger.singleton().addListener(this);
			
			refreshRows();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void refreshRows()
	{
		try
		{
			DelayTimeRefraction data = RefractionSession2.getInstance().getDelayTimeRefraction();
			
			// set the source list
			ArrayList<String> sources = data.getSourceNames();
			for(RowPanel row : rows)
			{
				row.sourceList.setStringArray(sources);
			}
			
			// update table
			updateResult();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void updateResult()
	{
		try
		{
			DelayTimeRefraction data = RefractionSession2.getInstance().getDelayTimeRefraction();
			
			for(RowPanel row : rows)
			{
				String string = row.sourceList.getSelectedString();
				int delay = row.delayCombo.getSelectedIndex() + 1;
				boolean isSingle = row.radioSingle.isSelected();
				row.histogram.data = data.getResult(string, delay, isSingle);
				row.histogram.repaint();
				row.clearStats();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void handleGenericObjectListener(Object source, Object payload)
	{
		try
		{
			int index = -9999;
			for(RowPanel row : rows)
			{
				if(source == row.histogram)
				{
					index = row.histogram.selectedIndex;
				}
			}
			if(index < 0)
			{
				updateResult();
				return;
			}
			
			for(RowPanel row : rows)
			{
				row.showStats(index);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
	@Override
	public void onValueChanged(ValueWidget source, String value)
	{
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			DelayTimeRefraction data = RefractionSession2.getInstance().getDelayTimeRefraction();
			
			if(e.getSource() == addButton)
			{
				DelayTimeAction action = new DelayTimeAction();
				RefractionSession2.getInstance().execute(action);
				return;
			}
			if(e.getSource() == refreshButton)
			{
				refreshRows();
				return;
			}
			
			for(RowPanel row : rows)
			{
				if(e.getSource() == row.pickButton)
				{
					String source = row.sourceList.getSelectedString();
					int delay = row.delayCombo.getSelectedIndex() + 1;
					boolean isSingle = row.radioSingle.isSelected();
					ResultEntry result = data.getResult(source, delay, isSingle);
					if(result == null)
					{
						return;
					}
					else
					{
						float desiredTime = (float)Tools_Widget.extractDouble(row.valueField, 20.0, 5.0, 1000.0);
						
						DelayTimeRefraction.PickAction action = new DelayTimeRefraction.PickAction();
						action.single = isSingle;
						action.delay = delay;
						action.source = source;
						action.desiredTime = desiredTime;
						
						if(RefractionSession2.getInstance().getFilter() != null)
						{
							action.filter = RefractionSession2.getInstance().getFilter();
							
							try
							{
								if(picker == null)
								{
									picker = new SelectionDialog(true);
								}
								picker.showDialog();
								action.firstRadioSelected = picker.firstRadio.isSelected();
								
								action.firstChecked = picker.firstCheckBox.isSelected();
								action.secondChecked = picker.secondCheckBox.isSelected();
								action.thirdChecked = picker.thirdCheckBox.isSelected();
							}
							catch(Exception ex)
							{
								ExceptionMonitor.add(ex);
							}
						}
						RefractionSession2.getInstance().execute(action);
						updateResult();
						return;
					}
				}
			}
			updateResult();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			updateResult();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
	}
	

}
