package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.ref.WeakReference;

import javax.swing.JScrollBar;

/**
 * A horizontal or vertical scroll bar that maps its position onto a visible interval within a larger range.
 *
 */
public class RangeScrollBar extends JScrollBar implements AdjustmentListener {

	//region Variables
	/**
	 * Whether the scroll bar is being updated.
	 */
	public boolean updating = true;

	/**
	 * Minimum value of the total range interval.
	 */
	protected double rangeMin = 0;

	/**
	 * Maximum value of the total range interval.
	 */
	protected double rangeMax = 110;

	/**
	 * Minimum value of the visible range interval.
	 */
	protected double visibleMin = 0;

	/**
	 * Maximum value of the visible range interval.
	 */
	protected double visibleMax = 110;
	protected int mode;
	//endregion

	//region Attributes
	/**
	 * The event listener.
	 */
	protected WeakReference<RangeListener> listener;
	//endregion

	//region Constructor

	/**
	 * Initializes a new instance of the {@link RangeScrollBar} class.
	 *
	 * @param mode One of {@link JScrollBar#VERTICAL} or {@link JScrollBar#HORIZONTAL}.
	 * @param listener The class that will listen for range changes.
	 */
	public RangeScrollBar(int mode, RangeListener listener) {
		super(mode);
		try {
			if (listener != null) this.listener = new WeakReference<>(listener);
			this.addAdjustmentListener(this);
			this.setEnabled(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//endregion

	//region Events

	/**
	 * Raised when the value of the scrollbar changes.
	 *
	 * @param e The event.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			if (updating) return;
			double minimum = 0;
			double maximum = 10000;
			double visible = this.getVisibleAmount();
			if (visible > 99998) {
				this.resetRange();
				return;
			}
			double bottom = this.getValue();
			double range = rangeMax - rangeMin;
			double visibleRange = visible * range / (maximum - minimum);
			double scale = (range - (visibleMax - visibleMin)) / (maximum - visible);

			// Convert to model scale
			bottom = (bottom * scale) + rangeMin;
			double top = bottom + visibleRange;

			// Broadcast range change
			if (listener != null) {
				RangeListener listenerObject = listener.get();
				try {
					if (listenerObject != null) {
						listenerObject.onRangeChanged(this, this.getOrientation(), bottom, top);
					}
				} catch (Exception ex) {
					throw checked(ex);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}
	//endregion

	//region Public Methods

	/**
	 * Resets the range.
	 */
	public void resetRange() {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			this.updating = true; // Signal to adjustmentValueChanged event handler that the control is updating
			double minimum = 0;
			double maximum = 10000;
			this.setValues(0, (int) maximum, (int) minimum, (int) maximum);
			this.setEnabled(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}

	/**
	 * Sets the range values to those of the specified range.
	 *
	 * @param rangeMin Minimum value of the total range interval.
	 * @param rangeMax Maximum value of the total range interval.
	 * @param visibleMin Minimum value of the visible range interval.
	 * @param visibleMax Maximum value of the visible range interval.
	 */
	public void setRange(double rangeMin, double rangeMax, double visibleMin, double visibleMax) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			this.updating = true; // Signal to adjustmentValueChanged event handler that the control is updating

			// Clamp the visible interval to the total range
			visibleMin = Math.max(visibleMin, rangeMin);
			visibleMax = Math.min(visibleMax, rangeMax);
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.visibleMin = visibleMin;
			this.visibleMax = visibleMax;

			// Reset if the whole range is visible
			if (visibleMax - visibleMin >= rangeMax - rangeMin) {
				this.resetRange();
				return;
			}

			// Get the min and max values for the slider
			double minimum = 0;
			double maximum = 10000;
			double size = maximum * (visibleMax - visibleMin) / (rangeMax - rangeMin);
			double scale = (maximum - size) / ((rangeMax - rangeMin) - (visibleMax - visibleMin)); // Units per ratio
			double offset = minimum - scale * rangeMin; // Shifts rangeMin onto the slider minimum
			double value = offset + scale * visibleMin;

			try {
				this.setValues((int) value, (int) size, (int) minimum, (int) maximum);
				if (!this.isEnabled()) this.setEnabled(true);
			} catch (Exception ex) {
				throw checked(ex);
			}
			this.updating = false; // Signal to adjustmentValueChanged event handler that the control is no longer updating

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.setEnabled(false);
		}
		// </editor-fold>
	}
	//endregion

	//region Interface

	/**
	 * Interface providing range change callback.
	 */
	public interface RangeListener {

		/**
		 * Method that will be called when the scroll bars change the visible range.
		 *
		 * @param instance Scroll bar instance.
		 * @param orientation One of the following, depending on whether the scroll bar is horizontal or vertical:
		 * <ul>
		 * <li>{@link JScrollBar#HORIZONTAL}</li>
		 * <li>{@link JScrollBar#VERTICAL}</li>
		 * </ul>
		 * @param minimum New minimum of the visible range in model units.
		 * @param maximum New maximum of the visible range in model units.
		 */
		void onRangeChanged(RangeScrollBar instance, int orientation, double minimum, double maximum);
	}
	//endregion

	static private Exception checked(Exception e) {
		return e;
	}
}
