/*
 * Provides a panel that counts, over the session's trace table, how many rows fall in each bin of
 * the session's bin geometry. The count is limited to an offset range and, optionally, to rows
 * with an amplitude of at least 1. The run button fetches the geometry and scans the table with an
 * inner scanner that increments bins, reporting progress through setPercentDone, then broadcasts
 * to listeners. getGrid exposes the counted grid only while the enable box is checked, and
 * toggling that box also broadcasts.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class TraceScanPanel extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener,ITraceTableScannerMonitor
{
	/**
	 * Listeners registered through listener() are told, with a null packet, when the enable box is
	 * clicked and after each scan.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	public GenericObjectListener listener(){return(this.broadcaster);}
	
	protected JCheckBox enableCheck = new JCheckBox(texts[4]);
	protected JTextField startField = new JTextField("");
	/**
	 * This field's value is used as the upper offset bound, not as a width added to the start.
	 */
	protected JTextField windowField = new JTextField(texts[1]);
	protected JCheckBox fullCoverageCheck = new JCheckBox(texts[0]);
	protected JProgressBar progressBar = new JProgressBar();
	protected JButton runButton;
	/**
	 * Set by each run to the session's geometry and filled with counts; getGrid hands it out.
	 */
	protected BinGeometry grid;
	
	public TraceScanPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical,0,null);
		try
		{
			this.addComponent(this.enableCheck,0);
			this.enableCheck.addActionListener(this);
			GridLayoutWidget gridLayout = this.createGridLayoutWidget(0,0);
			gridLayout.addSimple(0,new JLabel(texts[5]),this.startField);
			gridLayout.addSimple(1,new JLabel(texts[2]),this.windowField);
			gridLayout.addSimple(2,new JLabel(" "),this.fullCoverageCheck);
			this.runButton = this.createButton(texts[3],this,0);
			this.addComponent(this.progressBar,0);
			// The range 0 to 1000 matches setPercentDone, which scales a percent by ten.
			this.progressBar.setMaximum(1000);
			this.progressBar.setMinimum(0);
			this.addStretch(10);
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	/* (non-Javadoc)
	 * @see com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor#setPercentDone(double)
	 */
	@Override
	public void setPercentDone(double p)
	{
		try
		{
			if (progressBar != null)
			{
				// A percent p becomes tenths of a percent: p = 42.5 gives 425 of 1000.
				progressBar.setValue((int)(10*p));
				// Repaints at once because the scan runs from actionPerformed on the event thread,
				// where a normal repaint would wait until the scan ended.
				progressBar.paintImmediately(0,0,777,33);
			}
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	/* (non-Javadoc)
	 * @see com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor#setMessage(java.lang.String)
	 */
	public void setMessage(String string)
	{
	}
	
	/**
	 * returns the (un-copied) grid if the enable check box is selected, else null
	 **/
	public BinGeometry getGrid()
	{
		try
		{
			// While the box is unchecked no grid is returned at all, even if a scan has filled
			// one.
			if (!enableCheck.isSelected()) return(null);
			else return(this.grid);
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			return(null);
		}
	}
	
	/** Fetches the current grid, counts the traces into it and notifies the listeners. **/
	protected void runScan()
	{
		try
		{
			this.grid = RefractionSession2.getInstance().getGeometry();
			// setSelected fires no ActionEvent, so this does not broadcast; the broadcast comes
			// after the scan.
			this.enableCheck.setSelected(true);
			
			// The lower and upper bound of the range
			double start = Tools_Widget.extractDouble(this.startField,0.0,0.0,100000.0);
			// The limits given for the upper value are computed from start, tying it to the start
			// entered above.
			double window = Tools_Widget.extractDouble(this.windowField,30000.0,start+1.0,start+100000.0);
			CountingScanner scanner = new CountingScanner(start,window,fullCoverageCheck.isSelected(),grid);
			
			ITraceTable traceTable = RefractionSession2.getInstance().getDataset().traceTable();
			scanner.scan(traceTable,this);
			
			// Progress is reset once the scan returns and before listeners read the grid.
			this.progressBar.setValue(0);
			this.broadcaster.broadcast(this,null);
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.runButton)
			{
				this.runScan();
				return;
			}
			// Only clicks on the enable box lead to the broadcast; other sources are ignored.
			if (e.getSource() != this.enableCheck) return;
			this.broadcaster.broadcast(this,null);
		}
		catch (Exception exc)
		{ExceptionMonitor.add(exc);}
		
	}
	
	/**
	 * Incoming events are ignored; the panel only sends them.
	 */
	public void handleGenericObjectListener(Object broadcaster,Object message)
	{
	}
	/**
	 * Counts, per bin of the target grid, the scanned rows whose distance lies in the offset
	 * range, using the row fields that TraceTableScanner sets.
	 */
	protected class CountingScanner extends TraceTableScanner
	{
		protected double minOffset,maxOffset;
		protected BinGeometry targetGrid;
		protected boolean fullCoverageOnly;
		public CountingScanner(double minimum,double maximum,boolean fullCoverage,BinGeometry target)
		{
			try
			{
				this.minOffset = minimum;
				this.maxOffset = maximum;
				this.targetGrid = target;
				this.fullCoverageOnly = fullCoverage;
			}
			catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
		
		/* (non-Javadoc)
		 * @see com.BrasaLin.Data.TraceTable.TraceTableScanner#processRow()
		 */
		@Override
		public void processRow() throws Exception
		{
			try
			{
				// The range is half-open: with bounds 0 and 30000, a distance of 29999.5 counts
				// and a distance of 30000 is skipped.
				if ((this.distance<minOffset) || (this.distance>=maxOffset)) return;
				// With full coverage only, rows whose amplitude is below 1 are left out.
				if (this.fullCoverageOnly && (this.amplitude<1.0f)) return;
				// setWorldLocation sets the grid's row and column fields, which are read just
				// after, so the grid carries position state between these calls.
				this.targetGrid.setWorldLocation(this.midX,this.midY);
				float bins[][] = this.targetGrid.getValues();
				int r = this.targetGrid.row;
				int s = this.targetGrid.column;
				// Midpoints that fall outside the inline or crossline range are dropped rather
				// than counted.
				if (r<0) return;
				if (r>=this.targetGrid.numInline()) return;
				if (s<0) return;
				if (s>=this.targetGrid.numCrossline()) return;
				// Adds one, in place, to the entry of the array returned by getValues.
				bins[r][s] = bins[r][s]+1.0f;
			}
			catch (Exception e)
			{ExceptionMonitor.add(e);}
		}
		
		/* (non-Javadoc)
		 * @see com.BrasaLin.Data.TraceTable.TraceTableScanner#finish()
		 */
		@Override
		public void finish() throws Exception
		{
		}
	}
	private static final String[] texts;
	static
	{
		// each chunk is prefixed by its length and decoded by a position dependent xor
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int key = 107;
		int chunkLength = 18;
		int position = 0;
		boolean lastPart = false;
		while (data.length() > 0)
		{
			char[] chars = data.substring(position,position+chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 126;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < data.length())
			{
				chunkLength = data.charAt(position);
				position++;
				continue;
			}
			if (lastPart) break;
			lastPart = true;
			data = "";
			key = 38;
			chunkLength = 26;
			position = 0;
		}
		texts = decoded;
	}
}
