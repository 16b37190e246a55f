package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class CheckPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	protected class CheckRow
	{
		public AsciiFormat source;
		public JLabel resultLabel;
		public JLabel statusLabel;
		public String group;
		public String name;
		private static final String[] statusTexts;

		// Decodes the string table
		static
		{
			String[] decoded = new String[4];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			int segmentLength = '\u0002';
			int position = -1;
			int key = 81;
			boolean lastPart = false;
			while(dataLength > 0)
			{
				position++;
				char[] chars = data.substring(position, position + segmentLength).toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 20;
							break;
						case 1:
							mask = 48;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 73;
							break;
						case 4:
							mask = 67;
							break;
						case 5:
							mask = 69;
							break;
						default:
							mask = 112;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if(position < dataLength)
				{
					segmentLength = data.charAt(position);
					continue;
				}
				if(lastPart)
				{
					break;
				}
				data = "";
				dataLength = "".length();
				segmentLength = '\t';
				position = -1;
				key = 112;
				lastPart = true;
			}
			statusTexts = decoded;
		}

		public CheckRow(AsciiFormat source_, String group_, String name_, 
			GridLayoutWidget parent, int row, ArrayList<CheckRow> rows)
		{
			source = source_;
			group = group_;
			name = name_;
			resultLabel = new JLabel("", JLabel.CENTER);
			statusLabel = new JLabel("", JLabel.CENTER);
			statusLabel.setOpaque(true);
			JLabel nameLabel = new JLabel(name, JLabel.RIGHT);
			parent.addSimple(row, nameLabel, resultLabel, statusLabel);
			rows.add(this);
		}

		public boolean updateStatus(boolean result)
		{
			try
			{
				if(result==false)
				{
					resultLabel.setText(statusTexts[3]);
					statusLabel.setText("");
					statusLabel.setBackground(neutralColor);
					return true;
				}
				else
				{
					resultLabel.setText(statusTexts[1]);
					if(source.contains(this.name))
					{
						statusLabel.setText(statusTexts[0]);
						statusLabel.setBackground(okColor);
						return true;
					}
					else
					{
						statusLabel.setText(statusTexts[2]);
						statusLabel.setBackground(failColor);
						return false;
					}
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				return false;
			}
		}
	}

	protected com.BrasaLin.Geometry.GeometryData context;
	protected JButton button;

	protected LinearLayoutWidget leftPanel;
	protected LinearLayoutWidget rightPanel;
	protected ModeSelectorWidget topCheck;
	protected ModeSelectorWidget bottomCheck;
	protected Color okColor = new Color(200, 255, 200);
	protected Color failColor = new Color(255, 200, 200);
	protected Color neutralColor = Color.LIGHT_GRAY;
	protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();
	private static final String[] texts;

	// Decodes the string table
	static
	{
		String[] decoded = new String[48];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\u0012';
		int position = -1;
		int key = 61;
		boolean lastPart = false;
		while(dataLength > 0)
		{
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 8;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 23;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < dataLength)
			{
				segmentLength = data.charAt(position);
				continue;
			}
			if(lastPart)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\b';
			position = -1;
			key = 45;
			lastPart = true;
		}
		texts = decoded;
	}
	
	public CheckPanel(com.BrasaLin.Geometry.GeometryData context_)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			context = context_;
			leftPanel = LinearLayoutWidget.vert(3, null);
			rightPanel = LinearLayoutWidget.vert(3, null);
			buildLayout();
			this.setLeftComponent(leftPanel);
			this.setRightComponent(rightPanel);
			verifyTop();
			verifyBottom();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createSpacer(LinearLayoutWidget parent)
	{
		try
		{
			LinearLayoutWidget outer = LinearLayoutWidget.vert(0, null);
			outer.addStretch(10);
			return outer;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected CheckRow findRow(String group, String name)
	{
		try
		{
			for(CheckRow row : this.rows)
			{
				if(row.group.equalsIgnoreCase(group) && row.name.equalsIgnoreCase(name))
				{
					return row;
				}
			}
			return null;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void addTopCheck()
	{
		try
		{
			topCheck = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,
				texts[14], 
				texts[2], 
				texts[43], 
				texts[11]);
			topCheck.getChangeListener().addListener(this);
			leftPanel.addComponent(topCheck, 0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void addBottomCheck()
	{
		try
		{
			bottomCheck = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,
				texts[1], 
				texts[36], 
				texts[32], 
				texts[11]);
			bottomCheck.getChangeListener().addListener(this);
			leftPanel.addComponent(bottomCheck, 0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void addRows() 
	{
		try
		{
			AsciiFormat cat2 = context.loadDocument(com.BrasaLin.Geometry.GeometryData.CHANNEL_TABLE_NAME);
			AsciiFormat cat3 = context.loadDocument(com.BrasaLin.Geometry.GeometryData.SOURCE_TABLE_NAME);
			AsciiFormat cat4 = context.loadDocument(com.BrasaLin.Geometry.GeometryData.RECEIVER_TABLE_NAME);
	
			GridLayoutWidget parent = leftPanel.createGridLayoutWidget(0, texts[37], 0);
			int row = 0;
			parent.addSimple(row++, new JLabel(" "), new JLabel(texts[9], JLabel.CENTER), new JLabel(texts[10], JLabel.CENTER));
			CheckRow rowWidget = new CheckRow(cat3, texts[41], texts[16], parent, row++, this.rows);
			rowWidget = new CheckRow(cat3, texts[41], texts[11], parent, row++, this.rows);
			rowWidget = new CheckRow(cat3, texts[41], texts[3], parent, row++, this.rows);

			parent = leftPanel.createGridLayoutWidget(0, texts[23], 0);
			row = 0;
			parent.addSimple(row++, new JLabel(" "), new JLabel(texts[47], JLabel.CENTER), new JLabel(texts[13], JLabel.CENTER));
			rowWidget = new CheckRow(cat4, texts[34], texts[16], parent, row++, this.rows);
			rowWidget = new CheckRow(cat4, texts[34], texts[11], parent, row++, this.rows);
			rowWidget = new CheckRow(cat4, texts[34], texts[3], parent, row++, this.rows);

			parent = leftPanel.createGridLayoutWidget(0, texts[27], 0);
			row = 0;
			parent.addSimple(row++, new JLabel(" "), new JLabel(texts[47], JLabel.CENTER), new JLabel(texts[13], JLabel.CENTER));
			rowWidget = new CheckRow(cat2, texts[46], texts[17], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[35], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[26], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[30], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[42], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[19], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[24], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[28], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[15], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[39], parent, row++, this.rows);
			rowWidget = new CheckRow(cat2, texts[46], texts[20], parent, row++, this.rows);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected boolean verifyBottom()
	{
		try
		{
			int noItems = 0;
			boolean clocking = bottomCheck.getSelectedIndex()==0;
			boolean clockingPossible = bottomCheck.getSelectedIndex()==0 || bottomCheck.getSelectedIndex()==1;
			if(!this.findRow(texts[8], texts[11]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[34], texts[16]).updateStatus(clockingPossible))
			{
				noItems++;
			}
			if(!this.findRow(texts[34], texts[3]).updateStatus(clocking))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[0]).updateStatus(clockingPossible))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[21]).updateStatus(clocking))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[40]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[44]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[5]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[38]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[45]).updateStatus(true))
			{
				noItems++;
			}
			return noItems==0;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected boolean verifyTop()
	{
		try
		{
			int noItems = 0;
			boolean coated = topCheck.getSelectedIndex()==0;
			boolean coatedPossible = topCheck.getSelectedIndex()==0 || topCheck.getSelectedIndex()==1;
			if(!this.findRow(texts[12], texts[6]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[41], texts[31]).updateStatus(coatedPossible))
			{
				noItems++;
			}
			if(!this.findRow(texts[41], texts[4]).updateStatus(coated))
			{
				noItems++;
			}
			if(!this.findRow(texts[33], texts[25]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[18]).updateStatus(true))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[29]).updateStatus(coatedPossible))
			{
				noItems++;
			}
			if(!this.findRow(texts[46], texts[7]).updateStatus(coated))
			{
				noItems++;
			}
			return noItems==0;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected void buildLayout()
	{
		try
		{
			button = leftPanel.createButton(texts[22], this, 0);
			addTopCheck();
			addBottomCheck();
			addRows();
			leftPanel.addStretch(11);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createSplitPane()
	{
		try
		{
			JSplitPane holder = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			return holder;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	@Override
	public void handleGenericObjectListener(Object sender, Object params)
	{
		try
		{
			verifyTop();
			verifyBottom();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			verifyTop();
			verifyBottom();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
