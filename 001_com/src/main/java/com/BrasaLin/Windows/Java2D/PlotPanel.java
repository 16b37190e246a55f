/*
 * Frames a PlotCanvas in a null-layout panel that places it inside margins and paints the title,
 * value label, border, ticks and axis labels around it. A toolbar above fits or zooms the view,
 * and scroll bars below and on the right pan it. Each time the frame paints, it first brings the
 * canvas mapping up to date and resyncs the scroll bars, so the labels and bars match the view the
 * canvas is about to paint. The panel reads and sets the canvas's axes and its zoom, pan and grid
 * flags directly.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Ensemble.RangeScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

/**
 * A {@link PlotCanvas} framed by a title, tick-labelled axes with their labels, and a toolbar to fit or zoom the view.
 */
public class PlotPanel extends JPanel
{
	protected PlotCanvas canvas = new PlotCanvas();
	protected JToolBar toolbar = new JToolBar();
	protected String title, xLabel, yLabel, valueLabel;
	/**
	 * These flags also decide the left and bottom margins, so changing them needs a relayout.
	 */
	protected boolean axisX = true, axisY = true;

	/** Scroll bars over the extent of what is painted; they pan the view when it shows less than all of it. */
	protected RangeScrollBar.RangeListener scrollListener =
			(bar, orientation, min, max) -> canvas.scrollTo(orientation == JScrollBar.HORIZONTAL, min, max);
	/**
	 * Both bars share one listener. Moving either bar calls canvas.scrollTo, which stops the view
	 * from following the extent.
	 */
	protected RangeScrollBar xScroll = new RangeScrollBar(JScrollBar.HORIZONTAL, scrollListener);
	protected RangeScrollBar yScroll = new RangeScrollBar(JScrollBar.VERTICAL, scrollListener);

	/** The frame around the canvas: lays it out inside the margins and draws title and axes. */
	protected JPanel frame = new JPanel(null)
	{
		public void doLayout()
		{
			// The right margin is a fixed 15 px, and Math.max keeps the canvas at least 1 px wide
			// and high. For example, a 500 x 400 frame with both axes and a title places the
			// canvas at (70, 25) with size 415 x 330.
			canvas.setBounds(left(), top(), Math.max(1, getWidth() - left() - 15), Math.max(1, getHeight() - top() - bottom()));
		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// The axes are painted here, on the frame, because ticks and labels sit in the margins
			// outside the canvas.
			paintAxes((Graphics2D) g);
		}
	};

	public PlotPanel(boolean toolbarVisible)
	{
		super(new BorderLayout());
		frame.add(canvas);
		add(frame, BorderLayout.CENTER);
		toolbar.setFloatable(false);
		// A factor of 0 means fit to extent. Below 1 the visible range shrinks (zoom in), and
		// above 1 it grows.
		addTool("Fit", 0);
		addTool("Zoom in", 1 / 1.5);
		addTool("Zoom out", 1.5);
		add(toolbar, BorderLayout.NORTH);
		toolbar.setVisible(toolbarVisible);
		add(xScroll, BorderLayout.SOUTH);
		add(yScroll, BorderLayout.EAST);
	}

	public void setScrollbarsVisible(boolean x, boolean y)
	{
		xScroll.setVisible(x);
		yScroll.setVisible(y);
		revalidate();
	}

	/** Sets the scroll bars to the view within the extent of what is painted. */
	protected void updateScrollbars()
	{
		Range_Double[] r = canvas.extent();
		AxisOrientation axes = canvas.axes;
		// Each bar's range is the union of the extent and the current view, so a view panned past
		// the data still fits on the bar. Updates are skipped while the user drags a bar, so the
		// drag is not overwritten.
		if(r[0].rangeValid() && !xScroll.getValueIsAdjusting()) xScroll.setRange(Math.min(r[0].rangeMin(), axes.xMin), Math.max(r[0].rangeMax(), axes.xMax), axes.xMin, axes.xMax);
		if(r[1].rangeValid() && !yScroll.getValueIsAdjusting()) yScroll.setRange(Math.min(r[1].rangeMin(), axes.yMin), Math.max(r[1].rangeMax(), axes.yMax), axes.yMin, axes.yMax);
	}

	protected void addTool(String label, double factor)
	{
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			// Zoom is turned on for both axes only for this call, so the buttons zoom about the
			// centre even when wheel zoom is off. The flags are then restored.
			if(factor == 0) { canvas.resetView(); return; }
			boolean x = canvas.zoomX, y = canvas.zoomY;
			canvas.zoomX = canvas.zoomY = true;
			canvas.zoom(canvas.getWidth() / 2, canvas.getHeight() / 2, factor);
			canvas.zoomX = x;
			canvas.zoomY = y;
		});
		toolbar.add(button);
	}

	public PlotCanvas getCanvas()
	{
		return canvas;
	}

	public PlotCanvas getPlotWidget() { return canvas; }

	public void setTitle(String s)
	{
		title = s;
		// The title changes the top margin, so the frame is laid out again. Axis labels only need
		// a repaint.
		frame.revalidate();
		frame.repaint();
	}

	public void setXLabel(String s)
	{
		xLabel = s;
		frame.repaint();
	}

	public void setYLabel(String s)
	{
		yLabel = s;
		frame.repaint();
	}

	public void setValueLabel(String s)
	{
		valueLabel = s;
		frame.revalidate();
		frame.repaint();
	}

	public void setAxesVisible(boolean x, boolean y)
	{
		axisX = x;
		axisY = y;
		frame.revalidate();
		frame.repaint();
	}

	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);
		revalidate();
	}

	public void setGridVisible(boolean x, boolean y)
	{
		canvas.gridX = x;
		canvas.gridY = y;
		canvas.repaint();
	}

	public void setKeepAspect(boolean keep)
	{
		canvas.axes.keepAspect = keep;
		frame.repaint();
	}

	public void setZoomEnabled(boolean x, boolean y)
	{
		canvas.zoomX = x;
		canvas.zoomY = y;
	}

	public void setPanEnabled(boolean x, boolean y)
	{
		canvas.panX = x;
		canvas.panY = y;
	}

	protected int left() { return axisY ? 70 : 5; }
	/**
	 * The top margin is 25 px when there is a title or a value label, and 10 px otherwise.
	 */
	protected int top() { return (title != null && title.length() > 0) || valueLabel != null ? 25 : 10; }
	protected int bottom() { return axisX ? 45 : 5; }

	protected void paintAxes(Graphics2D g)
	{
		AxisOrientation axes = canvas.axes;
		// The canvas mapping is updated before the ticks are read, so they match what the canvas
		// paints next.
		canvas.layoutView();
		updateScrollbars();
		FontMetrics fm = g.getFontMetrics();
		int x0 = canvas.getX(), y0 = canvas.getY(), w = canvas.getWidth(), h = canvas.getHeight();
		g.setColor(Color.BLACK);
		if(title != null) g.drawString(title, x0 + (w - fm.stringWidth(title)) / 2, y0 - 8);
		if(valueLabel != null) g.drawString(valueLabel, x0 + w - fm.stringWidth(valueLabel), y0 - 8);
		// The border sits one pixel outside the canvas on every side.
		g.drawRect(x0 - 1, y0 - 1, w + 1, h + 1);
		DecimalFormat df = new DecimalFormat("0.###");
		if(axisX)
		{
			// Roughly one tick per 80 px is requested, never fewer than 2. A 415 px canvas asks
			// for 5.
			double step = AxisOrientation.tickStep(axes.xMax - axes.xMin, Math.max(2, w / 80));
			// The first tick is the smallest multiple of step that is not below xMin.
			for(double v = Math.ceil(axes.xMin / step) * step; v <= axes.xMax; v += step)
			{
				// toScreenX is relative to the canvas, so the canvas's offset in the frame is
				// added. Ticks that round outside the canvas are skipped.
				int p = x0 + (int) Math.round(axes.toScreenX(v));
				if(p < x0 || p > x0 + w) continue;
				String s = df.format(v);
				g.drawLine(p, y0 + h, p, y0 + h + 4);
				g.drawString(s, p - fm.stringWidth(s) / 2, y0 + h + 6 + fm.getAscent());
			}
			if(xLabel != null) g.drawString(xLabel, x0 + (w - fm.stringWidth(xLabel)) / 2, y0 + h + 10 + 2 * fm.getAscent());
		}
		if(axisY)
		{
			// The vertical axis asks for roughly one tick per 50 px of height.
			double step = AxisOrientation.tickStep(axes.yMax - axes.yMin, Math.max(2, h / 50));
			for(double v = Math.ceil(axes.yMin / step) * step; v <= axes.yMax; v += step)
			{
				int p = y0 + (int) Math.round(axes.toScreenY(v));
				if(p < y0 || p > y0 + h) continue;
				String s = df.format(v);
				g.drawLine(x0 - 4, p, x0, p);
				g.drawString(s, x0 - 6 - fm.stringWidth(s), p + fm.getAscent() / 2);
			}
			if(yLabel != null)
			{
				AffineTransform t = g.getTransform();
				// With a -90 degree rotation, the point (u, v) lands on screen at (v, -u). The
				// text therefore runs upward from screen y = y0 + (h + width) / 2, which centres
				// it along the canvas, at x = ascent.
				g.rotate(-Math.PI / 2);
				g.drawString(yLabel, -(y0 + (h + fm.stringWidth(yLabel)) / 2), fm.getAscent());
				// The saved transform is restored so the rotation does not affect later painting.
				g.setTransform(t);
			}
		}
	}
}
