/*
 * Builds a stream of one-trace ensembles from a refraction session, acting as a source worker that
 * takes no input. In grid mode, hasMoreEnsembles steps through inline and crossline cells over the
 * ranges that initCrossRange finds. For each cell it asks a lazily created stacker for a trace at
 * the cell's world coordinates and writes it into the shared outputEnsemble, which nextEnsemble
 * returns. In line mode it only advances currentLine. The cursors and totalEnsembles that
 * iteration and percentDone rely on are set by initLineRange or initCrossRange. An editor widget
 * copies the sample interval and sample count into parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.ProgressGuard;
import com.BrasaLin.Stack.StackParameters;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Implements ItemListener so that item changes in the editor re-read the text fields into
 * parameters.
 */
public class TraceGridImportWorker extends EnsembleWorker_Base   implements ItemListener {
	/**
	 * Fixed-index table of names, parameter keys, header entry names and labels, filled once by
	 * the static initializer.
	 */
	private static final String[] lookupStrings;
	protected Ensemble workedEnsemble = null;
	protected long ensemblesDone = 0;
	protected long totalEnsembles = 0;
	protected long[] sampleBuffer = new long[1000];
	/**
	 * Reused for every step, so a caller must consume it before the next hasMoreEnsembles call
	 * replaces its trace.
	 */
	protected Ensemble outputEnsemble = new Ensemble();
	/**
	 * The extremes start at opposite sentinels so the first row scanned sets both min and max.
	 */
	protected int minLine = Integer.MAX_VALUE, maxLine = Integer.MIN_VALUE;
	protected int currentLine;
	protected int minInline = Integer.MAX_VALUE, maxInline = Integer.MIN_VALUE;
	protected int minCrossline = Integer.MAX_VALUE, maxCrossline = Integer.MIN_VALUE;
	/**
	 * initCrossRange starts currentInline one below minInline so that the first increment lands on
	 * minInline.
	 */
	protected int currentInline, currentCrossline;
	protected RefractionSession2 refractionSource;
	/**
	 * Stays null until the first hasMoreEnsembles call creates and sets it up.
	 */
	protected ProgressGuard stacker;
	protected float sampleInterval = 4;
	protected int sampleCount = 500;
	protected LinearLayoutWidget layoutWidget = null;
	protected JTextField sampleIntervalField, sampleCountField;
	/**
	 * Marks the worker as a source with an editor and no input; a failure here is recorded and
	 * construction still completes.
	 */
	public TraceGridImportWorker() {
		super();
		try {
			displayName = lookupStrings[22];
			baseName = lookupStrings[8];
			description = lookupStrings[16];
			acceptsInput = false;
			isSource = true;
			hasEditor = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return lookupStrings[9];
	}

	protected boolean initLineRange() {
		boolean flag = AgcWorker.getInlineAngle();
		try {
			this.minLine = Integer.MAX_VALUE;
			this.maxLine = Integer.MIN_VALUE;
			final ITraceTable traceTable = this.refractionSource.getDataSet().traceTable();
			final int lineKey = traceTable.column_indexOfColumn(lookupStrings[1]);
			for (long rowi = 0; rowi < traceTable.rowCount(); rowi++) {
				final int lineValue = traceTable.getInt(rowi, lineKey);
				this.maxLine = Math.max(this.maxLine, lineValue);
				this.minLine = Math.min(this.minLine, lineValue);
				if (!flag) { return this.minLine < this.maxLine; }
			}
			this.currentLine = this.minLine;
			this.totalEnsembles = this.maxLine - this.minLine + 1;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return this.minLine < this.maxLine;
	}

	/**
	 * Finds the inline and crossline ranges across all rows and sets the cursors for an
	 * inline-fastest walk; returns false on an exception or when inline holds a single value.
	 */
	protected boolean initCrossRange() {
		boolean flag = AgcWorker.getDelayTime();
		try {
			this.minInline = Integer.MAX_VALUE;
			this.maxInline = Integer.MIN_VALUE;
			this.minCrossline = Integer.MAX_VALUE;
			this.maxCrossline = Integer.MIN_VALUE;
			final ITraceTable traceTable = this.refractionSource.getDataSet().traceTable();
			final int inlineKey = traceTable.column_indexOfColumn(lookupStrings[7]);
			final int crosslineKey = traceTable.column_indexOfColumn(lookupStrings[21]);
			for (long rowi = 0; rowi < traceTable.rowCount(); rowi++) {
				final int inlineValue = traceTable.getInt(rowi, inlineKey);
				final int crosslineValue = traceTable.getInt(rowi, crosslineKey);
				this.maxInline = Math.max(this.maxInline, inlineValue);
				this.minInline = Math.min(this.minInline, inlineValue);
				this.maxCrossline = Math.max(this.maxCrossline, crosslineValue);
				this.minCrossline = Math.min(this.minCrossline, crosslineValue);
				if (flag) { return this.minInline < this.maxInline; }
			}
			this.currentInline = this.minInline - 1;
			this.currentCrossline = this.minCrossline;
			// Casting the first factor makes the product long, so large grids don't overflow int;
			// inline 10..12 by crossline 1..4 gives 3 * 4 = 12.
			this.totalEnsembles = (long) (this.maxInline - this.minInline + 1) * (this.maxCrossline - this.minCrossline + 1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return this.minInline < this.maxInline;
	}

	/**
	 * Produces the next ensemble as a side effect and reports whether one was made; nextEnsemble
	 * then hands it out.
	 */
	@Override
	public boolean hasMoreEnsembles() {
		boolean flag = AgcWorker.getInlineAngle();
		try {
			final boolean firstTimeUp = parameters.bool_get(lookupStrings[5], false);
			this.refractionSource.setActive(firstTimeUp);
			// Clearing before any early return means a finished stream leaves no stale trace
			// behind.
			this.outputEnsemble.clearTraces(false);
			final RefractionSession2 session = RefractionSession2.instance();
			// Sample count and interval are read only here, once, so later parameter edits do not
			// change the stacker that already exists; the factory's first stacker name is used.
			if (this.stacker == null) {
				this.sampleCount = parameters.int_get(lookupStrings[2], 500);
				this.sampleInterval = (float) parameters.double_get(lookupStrings[18], 4D);
				final StackParameters sf = session.stackerFactory();
				final String stkn = sf.stackerNames().get(0);
				this.stacker = sf.createStacker(stkn);
				this.stacker.setup(0, this.sampleInterval, this.sampleCount);
			}
			if (!this.refractionSource.isGridMode()) {
				if (this.currentLine >= this.maxLine) { return false; }
				this.currentLine++;
			} else {
				// Inline varies fastest: inline 1..2 by crossline 5..6 yields (1,5), (2,5), (1,6),
				// (2,6), and then crossline 7 ends the stream.
				if (this.currentInline >= this.maxInline) {
					this.currentInline = this.minInline - 1;
					this.currentCrossline++;
				}
				if (this.currentCrossline > this.maxCrossline) { return false; }
				this.currentInline++;
				// The grid converts the cell to world coordinates, which are read from its fields
				// right afterwards.
				session.traceGrid().setInlineCrossline(this.currentInline, this.currentCrossline);
				final double easting = session.traceGrid().worldXAtInline;
				final double northing = session.traceGrid().worldYAtCrossline;
				final float[] arr = this.stacker.stackAt(easting, northing);
				this.outputEnsemble.clearTraces(false);
				final EnsembleHeaderDictionary d = this.outputEnsemble.dictionary();
				// The returned indexes address the header slots that the putInt and putDouble
				// calls below fill.
				final int idxInline = d.addEntry(lookupStrings[20], lookupStrings[4], DataType.Int);
				final int idxXline = this.outputEnsemble.dictionary().addEntry(lookupStrings[10], lookupStrings[11], DataType.Int);
				final int idxEasting = this.outputEnsemble.dictionary().addEntry(lookupStrings[10], lookupStrings[14], DataType.Double);
				final int idxNorthing = this.outputEnsemble.dictionary().addEntry(lookupStrings[10], lookupStrings[17], DataType.Double);
				final EnsembleTrace trace = this.outputEnsemble.addTrace();
				// Copies sampleCount samples; the first sample sits at 0 with the configured
				// interval, matching the stacker setup.
				trace.data().insertArray(arr, this.sampleCount);
				trace.data().setFirstSampleCoord(0F);
				trace.data().setSampleInterval(this.sampleInterval);
				trace.header().putInt(idxInline, this.currentInline);
				trace.header().putInt(idxXline, this.currentCrossline);
				trace.header().putDouble(idxEasting, easting);
				trace.header().putDouble(idxNorthing, northing);
				if (!flag) {
					if (this.currentLine >= this.maxLine) { return false; }
					this.currentLine++;
				}
			}
			// The source is deactivated only on paths that produce an ensemble.
			this.refractionSource.setActive(false);
			// Counts produced ensembles for percentDone.
			this.ensemblesDone++;
			return true;
		} catch (Exception ex) {
			// Any exception is recorded and ends iteration.
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public long getTotalEnsembles() {
		return this.totalEnsembles;
	}

	public long getEnsemblesDone() {
		return this.ensemblesDone;
	}

	@Override
	public double percentDone() {
		// For example, 3 done of 12 gives 25.0; a zero total returns 0 so there is no division by
		// zero.
		if (this.totalEnsembles > 0D) { return (100D * this.ensemblesDone) / this.totalEnsembles; }
		return 0D;
	}

	@Override
	public Ensemble nextEnsemble() {
		return this.outputEnsemble;
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (this.layoutWidget == null) { return; }
			final double interval = Tools_Widget.extractDouble(this.sampleIntervalField, 4D, 1D, 0D);
			final int count = Tools_Widget.extractInteger(this.sampleCountField, 500, 5, 5000);
			parameters.double_put(lookupStrings[6], interval);
			parameters.int_put(lookupStrings[19], count);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (this.layoutWidget == null) {
				this.layoutWidget = LinearLayoutWidget.vert(3, null);
				this.sampleCountField = new JTextField(parameters.string_get(lookupStrings[2], lookupStrings[3]));
				this.sampleIntervalField = new JTextField(parameters.string_get(lookupStrings[18], ""));
				final GridLayoutWidget llw = this.layoutWidget.createGridLayoutWidget(0, 0);
				llw.addSimple(0, new JLabel(lookupStrings[0]), this.sampleIntervalField);
				llw.addSimple(0, new JLabel(lookupStrings[15]), this.sampleCountField);
				this.layoutWidget.addStretch(10);
				this.getParametersFromWidget();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return this.layoutWidget;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			this.getParametersFromWidget();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Only stores the input, which output(0) later returns.
	 */
	protected void work(Ensemble inputEnsemble) throws Exception {
		try {
			this.workedEnsemble = inputEnsemble;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	/**
	 * Output 0 is valid once work has stored a non-null ensemble; other indexes are never valid.
	 */
	public boolean outputValid(int outputNumber) throws Exception {
		try {
			if (outputNumber != 0) { return false; }
			return this.workedEnsemble != null;
		} catch (Exception exc) {
			throw exc;
		}
	}

	/**
	 * Output 0 has its own name; every other index shares one fallback name.
	 */
	public String outputName(int outputNumber) throws Exception {
		try {
			if (outputNumber == 0) { return lookupStrings[12]; }
		} catch (Exception exc) {
			throw exc;
		}
		return lookupStrings[13];
	}

	@Override
	public Ensemble output(int outputNumber) throws Exception {
		try {
			if (outputNumber == 0) { return this.workedEnsemble; }
		} catch (Exception exc) {
			throw exc;
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {}

	static {
		// decode the string table
		String[] strings = new String[23];
		// Fills the table by cutting a source string into chunks. The first chunk has a fixed
		// length, and each later length is the char code that follows the previous chunk. Every
		// char is XORed with a key that cycles every 7 positions, and each result is interned into
		// the next slot.
		int count = 0;
		String srcstr = "";
		int lensrc = srcstr.length();
		int partLength = 15;
		String result = "";
		int pos = -1;
		while (lensrc > 0) {
			++pos;
			result = srcstr.substring(pos, pos + partLength);
			char[] chars = result.toCharArray();
			for (int index = 0; index < chars.length; ++index) {
				int key;
				switch (index % 7) {
					case 0 :
						key = 95;
						break;
					case 1 :
						key = 26;
						break;
					case 2 :
						key = 104;
						break;
					case 3 :
						key = 112;
						break;
					case 4 :
						key = 77;
						break;
					case 5 :
						key = 40;
						break;
					default :
						key = 53;
						break;
				}
				// The mask combines the cycling key with this pass's constant.
				chars[index] = (char) (chars[index] ^ (100 ^ key));
			}
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos >= lensrc) { break; }
			// The length of the next chunk is read from the source string itself.
			partLength = srcstr.charAt(pos);
		}
		srcstr = "";
		lensrc = srcstr.length();
		partLength = 9;
		result = "";
		pos = -1;
		while (lensrc > 0) {
			++pos;
			result = srcstr.substring(pos, pos + partLength);
			char[] chars = result.toCharArray();
			for (int index = 0; index < chars.length; ++index) {
				int key;
				switch (index % 7) {
					case 0 :
						key = 95;
						break;
					case 1 :
						key = 26;
						break;
					case 2 :
						key = 104;
						break;
					case 3 :
						key = 112;
						break;
					case 4 :
						key = 77;
						break;
					case 5 :
						key = 40;
						break;
					default :
						key = 53;
						break;
				}
				// This second pass uses a different constant and keeps filling slots after the
				// first pass's entries, because count is shared between the passes.
				chars[index] = (char) (chars[index] ^ (117 ^ key));
			}
			strings[count++] = new String(chars).intern();
			pos += partLength;
			if (pos >= lensrc) { break; }
			partLength = srcstr.charAt(pos);
		}
		lookupStrings = strings;
	}

}
