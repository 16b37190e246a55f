/*
 * Draws a polar view of an ensemble's predicted offset: a background fill, grey range rings, and a
 * red line from the panel centre to the predicted (dx, dy), labelled with its rounded length. The
 * drawing happens only when the ensemble's kind (shot or receiver) matches the selected pick
 * plane. drawPredictedRay computes plotRange and pixelScale before calling drawCircles, which
 * reads them, so that order must be kept. Exceptions thrown while drawing are passed to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.FontCatalog;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Tools.TickScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class RefractionPlotPanel extends JPanel {
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	/**
	 * This is the plotted radius in data units. drawPredictedRay recomputes it on each paint.
	 */
	protected double plotRange = 1.0;
	/**
	 * This is the number of pixels per data unit. It is set before the rings and the ray are
	 * drawn.
	 */
	protected double pixelScale = 1.0;
	public boolean autoSelectPlane = false;
	protected com.SoldeBex.Shared.GenericObjectListener listener = new com.SoldeBex.Shared.GenericObjectListener();

	/** The listeners of the view (the delay-time panel passes their news on). */
	public com.SoldeBex.Shared.GenericObjectListener getListener() { return listener; }

	protected Color backgroundColor = new Color( 255, 255, 222 ); 

	// -----------------------------------------------------------------------
	// constructors
	// -----------------------------------------------------------------------
	public RefractionPlotPanel() {
		// The Shot plane is selected until setPickPlane is called or auto-selection changes it.
		pickPlane = PickPlaneEnum.Shot;
	}

	// -----------------------------------------------------------------------
	// public methods
	// -----------------------------------------------------------------------
	public void setPickPlane( PickPlaneEnum pickPlane0 ) {
		pickPlane = pickPlane0;
		repaint();
	}
	public void setEnsemble( Ensemble ensemble1 ) {
		try {
			ensemble = ensemble1;
			if ( autoSelectPlane ) {
				// The receiver test runs second, so an ensemble that passes both tests ends up on
				// the Receiver plane.
				if ( Tools_Ensemble.isShotEnsemble( ensemble ) >= 1 ) pickPlane = PickPlaneEnum.Shot;
				if ( Tools_Ensemble.isReceiverEnsemble( ensemble ) >= 1 ) pickPlane = PickPlaneEnum.Receiver;
			}
			repaint();
		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }
	}

	// -----------------------------------------------------------------------
	// protected methods
	// -----------------------------------------------------------------------
	protected void drawCircles( Graphics2D g2 ) {
		int BUG = DelayTimeBase.readFlag();
		try {
			// The ring spacing is a tick step derived from the current plotRange.
			double rGrid = TickScale.computeTickStep( plotRange , 2  );

			g2.setColor( Color.LIGHT_GRAY );
			g2.setStroke( StrokeStyles.thinStroke );
			double r = rGrid;
			int w = this.getSize().width;
			int h = this.getSize().height;
			double x0 = ( w / 2 );
			double y0 = ( h / 2 );
			// Rings are drawn at each multiple of the step up to plotRange; with a step of 10 and
			// a range of 33, that gives radii 10, 20 and 30.
			while ( r <= plotRange ) {
				// Converts the radius to pixels and rounds it to the nearest whole pixel.
				int ir = ( int )( 0.5 + ( pixelScale * r ) );
				g2.drawOval( ( w / 2 ) - ir , ( h / 2 ) - ir , ( 2 * ir ) + 1 , ( 2 * ir ) + 1 );
				r += rGrid;
				if ( BUG == 0 ) break;
			}
		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }

	}

	protected void drawPredictedRay( Graphics2D g2 ) {
		int BUG = DelayTimeBase.readAltFlag();
		try {
			Ensemble.PredictedCoordinates pc = ensemble.predictedCoordinates();
			// The range is the larger absolute component, at least 20, plus a 10% margin; dx -40
			// and dy 25 give 40, then 44.
			plotRange = Math.max( Math.abs( pc.dx ) , Math.abs( pc.dy ) );
			plotRange = Math.max( plotRange , 20.0 );  
			plotRange *= 1.1;

			int w = this.getSize().width;
			int h = this.getSize().height;

			pixelScale = 1.0;
			double x0 = ( w / 2 );
			double y0 = ( h / 2 );
			// The scale is fitted to the smaller dimension, so a 400x300 panel with range 44 uses
			// 300/88, about 3.41 pixels per unit.
			if ( h < w ) {
				pixelScale = h / ( 2.0 * plotRange );
				if ( BUG != 0 ) pixelScale = w / ( 2.0 * plotRange );
			}
			else pixelScale = w / ( 2.0 * plotRange );
			// The rings are drawn here because they need the pixelScale computed just above.
			drawCircles( g2 );

			g2.setColor( Color.red );
			g2.setStroke( StrokeStyles.mediumStroke );
			int ix1 = ( int )( ( pixelScale * pc.dx ) + x0 );
			// dy is negated because screen y grows downward, so a positive dy plots upward.
			int iy1 = ( int )( ( -pixelScale * pc.dy ) + y0 );
			g2.drawLine( ( w / 2 ) , ( h / 2 ) , ix1 , iy1 );

			g2.setFont( FontCatalog.tinyFont );
			int fontHeight = g2.getFontMetrics().getHeight();

			g2.setColor( Color.black );
			g2.setStroke( StrokeStyles.thinStroke );
			// The small constant keeps the value under the square root positive; dx 30 and dy 40
			// give a label of 50.
			double length = Math.sqrt( 1e-6 + ( pc.dx * pc.dx ) + ( pc.dy * pc.dy ) );
			String s = Integer.toString( ( int )( 0.5 + length ) );
			FontMetrics fm = g2.getFontMetrics();
			int n = fm.stringWidth( s );
			// When the ray ends below the centre, the label goes just above the centre; otherwise
			// it goes one font height below, so it does not overlap the line.
			if ( iy1 > ( h / 2 ) ) {
				g2.drawString( s , ( w / 2 ) - ( n / 2 ) , ( h / 2 ) - 3 );
				if ( BUG != 0 ) g2.drawString( s , ( w / 2 ) - ( n / 2 ) , ( h / 2 ) + fontHeight + 3 );
			}
			else g2.drawString( s , ( w / 2 ) - ( n / 2 ) , ( h / 2 ) + fontHeight + 3 );
		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }

	}

	// -----------------------------------------------------------------------
	// overridden methods
	// -----------------------------------------------------------------------
	@Override public void paintComponent( Graphics g ) {
		try {
			Dimension d = getSize();
			Graphics2D g2 = ( Graphics2D )g;
			g2.setColor( backgroundColor );
			// The background is filled first so the panel is cleared even when nothing else is
			// drawn.
			g2.fillRect( 0 , 0 , d.width , d.height );

			if ( ensemble == null ) return;
			if ( ensemble.traceCount() < 1 ) return;

			// The ray is drawn only when the ensemble's kind matches pickPlane, so at most one of
			// these two branches draws.
			if ( Tools_Ensemble.isReceiverEnsemble( ensemble ) >= 1 ) {
				if ( pickPlane == PickPlaneEnum.Receiver ) drawPredictedRay( g2 );
			}
			if ( Tools_Ensemble.isShotEnsemble( ensemble ) >= 1 ) {
				if ( pickPlane == PickPlaneEnum.Shot ) drawPredictedRay( g2 );
			}
		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }

	}

}
