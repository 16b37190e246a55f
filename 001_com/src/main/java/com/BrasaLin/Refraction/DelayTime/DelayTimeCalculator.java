/*
 * Estimates how far a shot or receiver position should move so that refraction pick times agree
 * with a layered delay-time model, then records that shift. computeDelayTimesForKey copies
 * coordinates, the chosen pick time and per-refractor delays from trace headers into each trace's
 * GeometryError. It then runs computeShotDelays, computeReceiverDelays, or both. Each of those
 * repeats up to six passes: apply the refractor model, average delay times with
 * computeWeightedDelayCorrections, turn timing residuals into position errors with
 * computeGeometryErrors, and move the stored positions by the mean error. The final shift's
 * magnitude and azimuth go to the session's parameter store and to the shot or receiver table.
 * Exceptions are passed to ExceptionMonitor instead of being thrown to callers.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.AgcWorker;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Used as a lazily created singleton, so everyone using getInstance shares the working arrays and
 * headerIndices held in its instance fields.
 */
public class DelayTimeCalculator {
	
	/**
	 * Creates the shared instance on first call. If creation throws, the exception is reported to
	 * ExceptionMonitor and null is returned.
	 */
	public static DelayTimeCalculator getInstance() {
		try {
			try { if (instance == null) instance = new DelayTimeCalculator();
			} catch (Exception e) { throw wrapException(e); }
			return instance;
		} catch (Exception o_e) {
			ExceptionMonitor.add(o_e);
			return null;
		}
	}
	
	protected DelayTimeCalculator() {}
	protected static DelayTimeCalculator instance;
	
	/**
	 * Receiver counterpart of computeShotDelays. It averages receiverErrorX/Y instead of the shot
	 * errors and moves receiverX/Y. It reads the receiver header columns and writes to the
	 * receiver table and its row index. computeDelayTimesForKey must first fill each trace's
	 * GeometryError and call headerIndices.update for this ensemble.
	 */
	protected void computeReceiverDelays(boolean true_if_update_headers, Ensemble o_input) {
		try {
			final RefractionSession2 o_rs = RefractionSession2.getInstance();
			final DelayTimeModel2 o_model = o_rs.getDelayTimeModel();
			final Ensemble e = o_input;
			Ensemble.PredictedCoordinates pc = null;
			
			try {
				// pc belongs to the ensemble, so the result stays on the ensemble after this
				// method returns. valid starts false and becomes true only if some pass counts a
				// usable trace.
				pc = e.predictedCoordinates();
				pc.valid = false;
				pc.id = Tools_Ensemble.isReceiverEnsemble(e);
			} catch (Exception e_2) { throw wrapException(e_2); }
			
			// The counter starts at a tiny positive value, not zero. With no usable traces, the
			// averages then come out as 0/1e-20 = 0 instead of NaN.
			double d_rdx = 0, d_rdy = 0, d_xcount = 1e-20, d_avgx, d_avgy, d_avg = 0;
			boolean hasErrors = true;
			boolean usedGeoErr = true;
			int k, iter = 0;
			
			// iterate until the mean receiver position error falls below 0.5 (at most 6 passes)
			while (hasErrors) {
				if (iter >= 6) break;
				try {
					// The refractor model is applied on the first pass. It is applied again on
					// later passes only if the session asks for recomputation every iteration.
					if (iter==0 || o_rs.recomputeEachIteration) o_model.getRefractorModel().apply(e);
					// These flags select receiver mode. The estimated delays are written to
					// receiverDelays on every trace.
					computeWeightedDelayCorrections(e, false, true);
					
					// Only the first pass asks computeGeometryErrors to record the initial errors.
					// Later passes leave those values as they were.
					usedGeoErr = (iter == 0);
					
					computeGeometryErrors(e, usedGeoErr);
					
					d_xcount = 1e-20;
					d_rdx = 0;
					d_rdy = 0;
					
					// Only traces that pass traceOkay and have a refractor number of 1 or more go
					// into the mean error.
					for (k = 0; k < e.traceCount(); k++) {
						final EnsembleTrace e_trace = e.trace(k);
						final EnsembleTrace.GeometryError ge = e_trace.geometryErrorData();
						if (!e_trace.traceOkay()) continue;
						if (ge.refractor > 0) {
							d_xcount += 1.0;
							d_rdx += ge.receiverErrorX;
							d_rdy += ge.receiverErrorY;
						}
					}
					
					// For example, three counted traces with X errors 3, 1 and 2 give d_xcount ≈ 3
					// and d_avgx = 2. The result is valid because at least one trace was counted.
					pc.valid = d_xcount > 0.5;
					d_avgx = d_rdx / d_xcount;
					d_avgy = d_rdy / d_xcount;
					d_avg = Math.sqrt(d_avgx * d_avgx + d_avgy * d_avgy);
					// Iteration stops once the mean error vector is 0.5 or shorter, or after six
					// passes, whichever comes first.
					hasErrors = d_avg > 0.5;
					EnsembleTrace.GeometryError ge;
					
					// Every trace is shifted by the same mean, including traces that were skipped
					// above. The next pass then measures residuals from the moved position.
					for (k = 0; k < e.traceCount(); k++) {
						ge = e.trace(k).geometryErrorData();
						ge.receiverX += d_avgx;
						ge.receiverY += d_avgy;
					}
					
					iter++;
					
				} catch (Exception ex) { throw wrapException(ex); }
			}
			
			// The header still holds the original position, so dx and dy are the total shift over
			// all passes. The ensemble must have at least one trace.
			pc.x = e.trace(0).header().getDouble(headerIndices.receiverXCol);
			pc.y = e.trace(0).header().getDouble(headerIndices.receiverYCol);
			pc.dx = e.trace(0).geometryErrorData().receiverX - pc.x;
			pc.dy = e.trace(0).geometryErrorData().receiverY - pc.y;
			
			if (true_if_update_headers && pc.valid) {
				final Table_Abstract o_table = o_rs.receiverTable();
				// The 0.01 inside the root keeps the magnitude positive. A zero shift is stored as
				// 0.1, not 0.
				double d_mag = Math.sqrt(pc.dx * pc.dx + pc.dy * pc.dy + 0.1e-1);
				// The azimuth is in radians, counter-clockwise from the +x axis, with a range of
				// -π to π.
				double d_az = Math.atan2(pc.dy, pc.dx);
				
				try { 
					// Both values are stored in the parameter store under pc.id. Missing table
					// columns are appended as doubles before the columns are looked up by name.
					o_rs.getParameterStore().define(stringTable[9], stringTable[7], 0.0);
					o_rs.getParameterStore().define(stringTable[5], stringTable[0], 0.0);
					o_rs.getParameterStore().put(stringTable[5], stringTable[7], pc.id, d_mag);
					o_rs.getParameterStore().put(stringTable[5], stringTable[0], pc.id, d_az);
					if (!o_table.column_exists(stringTable[7])) o_table.column_append(stringTable[7], DataType.Double);
				} catch (Exception e_6) { throw wrapException(e_6); }
				
				try { 
					if (!o_table.column_exists(stringTable[0])) o_table.column_append(stringTable[0], DataType.Double);
				} catch (Exception e_7) { throw wrapException(e_7); }
				
				final int i_magCol = o_table.column_indexOfColumn(stringTable[7]);
				final int i_azCol = o_table.column_indexOfColumn(stringTable[0]);
				// The row comes from the session's receiver row index keyed by pc.id. That index
				// must contain this receiver.
				final int i_row = o_rs.receiverRowIndex().get(pc.id);
				
				o_table.putDouble(i_row, i_azCol, d_az);
				o_table.putDouble(i_row, i_magCol, d_mag);
			}
			
		} catch (Exception o_e) { ExceptionMonitor.add(o_e); }
	}
	
	/**
	 * Same loop as computeReceiverDelays, but it uses shot errors, shot header columns, the shot
	 * table and the shot row index. Call it only after computeDelayTimesForKey has filled the
	 * GeometryError data.
	 */
	protected void computeShotDelays(boolean true_if_update_headers, Ensemble o_input) {
		try {
			final RefractionSession2 o_rs = RefractionSession2.getInstance();
			final DelayTimeModel2 o_model = o_rs.getDelayTimeModel();
			final Ensemble e = o_input;
			Ensemble.PredictedCoordinates pc = null;
			
			try {
				pc = e.predictedCoordinates();
				pc.valid = false;
				pc.id = Tools_Ensemble.isShotEnsemble(e);
			} catch (Exception e_2) { throw wrapException(e_2); }
			
			double d_rdx = 0, d_rdy = 0, d_xcount = 1e-20, d_avgx, d_avgy, d_avg = 0;
			boolean hasErrors = true;
			boolean usedGeoErr = true;
			int k, iter = 0;
			
			// iterate until the mean shot position error falls below 0.5 (at most 6 passes)
			while (hasErrors) {
				if (iter>=6) break;
				try {
					
					if (iter==0 || o_rs.recomputeEachIteration) o_model.getRefractorModel().apply(e);
					// With true_if_use_previous set, the averaged delays are shot delays, written
					// to shotDelays.
					computeWeightedDelayCorrections(e, true, false);
					
					usedGeoErr = (iter == 0);
					
					computeGeometryErrors(e, usedGeoErr);
					
					d_xcount = 1e-20;
					d_rdx = 0;
					d_rdy = 0;
					
					for (k = 0; k < e.traceCount(); k++) {
						final EnsembleTrace e_trace = e.trace(k);
						final EnsembleTrace.GeometryError ge = e_trace.geometryErrorData();
						if (!e_trace.traceOkay()) continue;
						if (ge.refractor > 0) {
							d_xcount += 1.0;
							d_rdx += ge.shotErrorX;
							d_rdy += ge.shotErrorY;
						}
					}
					
					pc.valid = d_xcount > 0.5;
					d_avgx = d_rdx / d_xcount;
					d_avgy = d_rdy / d_xcount;
					d_avg = Math.sqrt(d_avgx * d_avgx + d_avgy * d_avgy);
					hasErrors = d_avg > 0.5;
					EnsembleTrace.GeometryError ge;
					
					for (k = 0; k < e.traceCount(); k++) {
						ge = e.trace(k).geometryErrorData();
						// Each pass moves the shot coordinates of every trace by the mean shot
						// error. The receiver coordinates are not changed.
						ge.shotX += d_avgx;
						ge.shotY += d_avgy;
					}
					
					iter++;
					
				} catch (Exception ex) { throw wrapException(ex); }
			}
			
			pc.x = e.trace(0).header().getDouble(headerIndices.shotXCol);
			pc.y = e.trace(0).header().getDouble(headerIndices.shotYCol);
			pc.dx = e.trace(0).geometryErrorData().shotX - pc.x;
			pc.dy = e.trace(0).geometryErrorData().shotY - pc.y;
			
			if (true_if_update_headers && pc.valid) {
				final Table_Abstract o_table = o_rs.shotTable();
				double d_mag = Math.sqrt(pc.dx * pc.dx + pc.dy * pc.dy + 0.1e-1);
				double d_az = Math.atan2(pc.dy, pc.dx);
				
				try { 
					o_rs.getParameterStore().define(stringTable[2], stringTable[8], 0.0);
					o_rs.getParameterStore().define(stringTable[13], stringTable[12], 0.0);
					o_rs.getParameterStore().put(stringTable[13], stringTable[7], pc.id, d_mag);
					o_rs.getParameterStore().put(stringTable[13], stringTable[0], pc.id, d_az);
					if (!o_table.column_exists(stringTable[7]))
						o_table.column_append(stringTable[7], DataType.Double);
				} catch (Exception e_6) { throw wrapException(e_6); }
				
				try { if (!o_table.column_exists(stringTable[0]))
					o_table.column_append(stringTable[0], DataType.Double);
				} catch (Exception e_7) { throw wrapException(e_7); }
				
				final int i_magCol = o_table.column_indexOfColumn(stringTable[7]);
				final int i_azCol = o_table.column_indexOfColumn(stringTable[0]);
				final int i_row = o_rs.shotRowIndex().get(pc.id);
				
				o_table.putDouble(i_row, i_azCol, d_az);
				o_table.putDouble(i_row, i_magCol, d_mag);
			}
			
		} catch (Exception o_e) { ExceptionMonitor.add(o_e); }
	}
	
	/**
	 * Entry point for one ensemble. s_key names the pick-time header to use. Header column indices
	 * are refreshed for this ensemble before anything else.
	 */
	public void computeDelayTimesForKey(boolean true_if_update_headers, Ensemble o_input, String s_key) {
		try {
			boolean b_debug = DelayTimeModel2.isDebugEnabled();
			long l_start = System.currentTimeMillis();
			final Ensemble e = o_input;
			headerIndices.update(e);
			
			EnsembleTrace e_trace;
			Column_Abstract c_hdr;
			EnsembleTrace.GeometryError ge;
			int k, k2;
			
			// If the dictionary has no entry for s_key in that group, the method returns without
			// changing any trace.
			if (!e.dictionary().containsEntry(stringTable[4], s_key)) return;
			headerIndices.pickCol = 
				e.dictionary().getEntryIndex(stringTable[4], s_key);
			
			for (k = 0; k < e.traceCount(); k++) {
				e_trace = e.trace(k);
				c_hdr = e_trace.header();
				ge = e_trace.geometryErrorData();
				ge.clear();
				
				try {
					ge.shotX = c_hdr.getDouble(headerIndices.shotXCol);
					ge.shotY = c_hdr.getDouble(headerIndices.shotYCol);
					ge.receiverX = c_hdr.getDouble(headerIndices.receiverXCol);
					ge.receiverY = c_hdr.getDouble(headerIndices.receiverYCol);
					ge.pickTime = c_hdr.getFloat(headerIndices.pickCol);
				} catch (Exception e_2) { throw wrapException(e_2); }
				
				// Ten delay slots are loaded, one per refractor index. A negative column index
				// means the header has no such column, and that slot is set to 0.
				for (k2 = 0; k2 < 10; k2++) {
					
					if (headerIndices.receiverDelayCols[k2] >= 0) {
						try { ge.receiverDelays[k2] = c_hdr.getFloat(headerIndices.receiverDelayCols[k2]); }
						catch (Exception e_3) { throw wrapException(e_3); }
					} else {
						try { ge.receiverDelays[k2] = 0.0f; }
						catch (Exception e_4) { throw wrapException(e_4); }
					}
					if (headerIndices.shotDelayCols[k2] >= 0) {
						try { ge.shotDelays[k2] = c_hdr.getFloat(headerIndices.shotDelayCols[k2]); }
						catch (Exception e_5) { throw wrapException(e_5); }
					} else {
						try { ge.shotDelays[k2] = 0.0f; }
						catch (Exception e_6) { throw wrapException(e_6); }
					}
				}
				
				ge.prepOffAz();
			}
			int i_isShotEns = -1, i_isRecvEns = -1;
			
			try { i_isShotEns = Tools_Ensemble.isShotEnsemble(e); }
			catch (Exception e_9) { throw wrapException(e_9); }
			// A return value of 1 or more marks a shot ensemble. Shot delays are computed before
			// receiver delays, and an ensemble that is both gets both passes.
			if (i_isShotEns >= 1) {
				computeShotDelays(true_if_update_headers, e);
			}
			
			try { i_isRecvEns = Tools_Ensemble.isReceiverEnsemble(e); }
			catch (Exception e_10) { throw wrapException(e_10); }
			if (i_isRecvEns >= 1) {
				computeReceiverDelays(true_if_update_headers, e);
			}
			
			long l_elapsed = System.currentTimeMillis() - l_start;
			
			
		} catch (Exception o_e) { ExceptionMonitor.add(o_e); }
		
	}
	
	/**
	 * Converts each usable trace's timing residual into shot and receiver position errors along
	 * the trace azimuth. It returns the number of traces that got errors. It returns 0 for a null
	 * ensemble, when no refractors are defined, or if an exception is reported.
	 */
	protected int computeGeometryErrors(Ensemble o_input, boolean true_if_null_elevation_correction) {
		try {
			RefractionSession2 o_rs = RefractionSession2.getInstance();
			DelayTimeModel2 o_model = o_rs.getDelayTimeModel();
			
			final Ensemble e = o_input;
			if (e == null) return 0;
			// Stops before any trace is touched if the model has no refractors.
			if (o_model.getRefractorModel().getRefractorCount() < 1) return 0;
			
			double d_recvx, d_recvy;
			double d_shotx, d_shoty;
			double d_sdx, d_sdy, d_mag;
			EnsembleTrace e_trace;
			EnsembleTrace.GeometryError ge;
			float f_pickTime, f_vr, f_vs;
			float f_vavg, f_delta;
			float f_vsErr, f_vrErr;
			int k, h_shot;
			int l;
			
			DelayHeaderLoader.getInstance().load(e);
			final EnsembleHeaderDictionary dict = e.dictionary();
			final int i_firstStaticCol = dict.getEntryIndex(stringTable[13], stringTable[3]);
			DelayHeaderLoader.getInstance().load(e);
			final int i_secondStaticCol = e.dictionary().getEntryIndex(stringTable[10], stringTable[11]);
			e.prepDelayTimeAnalysisIndices();
			l = 0;
			
			for (k = 0; k < e.traceCount(); k++) {
				e_trace = e.trace(k);
				Column_Abstract c_hdr = e_trace.header();
				ge = e_trace.geometryErrorData();
				ge.clear();
				// On the first pass the initial errors are zeroed first. Traces skipped below then
				// keep 0 initial errors.
				if (true_if_null_elevation_correction) {
					ge.initialShotErrorX = 0;
					ge.initialShotErrorY = 0;
					ge.initialReceiverErrorX = 0;
					ge.initialReceiverErrorY = 0;
				}
				h_shot = ge.refractor;
				f_pickTime = ge.pickTime;
				// Skips traces with no refractor (number below 1) and traces whose pick time is
				// not above 0.1. The second test also skips NaN picks.
				if ((h_shot < 1) || !(f_pickTime > 0.1f)) continue;
				
				d_shotx = ge.shotX;
				d_shoty = ge.shotY;
				d_recvx = ge.receiverX;
				d_recvy = ge.receiverY;
				d_sdx = d_recvx - d_shotx;
				d_sdy = d_recvy - d_shoty;
				// The tiny constant keeps the square root defined and non-zero when shot and
				// receiver coincide.
				d_mag = Math.sqrt(d_sdx * d_sdx + d_sdy * d_sdy + 1.e-40);
				f_vr = c_hdr.getFloat(e.receiverVelocityIndex[h_shot]);
				f_vs = c_hdr.getFloat(e.shotVelocityIndex[h_shot]);
				f_vavg = 0.5f * (f_vr + f_vs);
				// The straight-path travel time uses the mean of the two refractor velocities,
				// scaled by 1000. For example, an offset of 1000 with velocities 4000 and 4000
				// gives 250.
				f_delta = 1000 * (float)d_mag / f_vavg;
				
				f_vsErr = ge.shotDelays[h_shot];
				f_vrErr = ge.receiverDelays[h_shot];
				
				float f_firstStatic = e.trace(k).header().getFloat(i_firstStaticCol);
				float f_secondStatic = e.trace(k).header().getFloat(i_secondStaticCol);
				float f_ri = f_pickTime + f_firstStatic + f_secondStatic;
				// residual time left after travel time and both delay terms
				f_ri = f_ri  - (f_delta + f_vsErr + f_vrErr);
				
				float f_az = c_hdr.getFloat(headerIndices.azimuthCol);
				
				// A positive residual means the pick is later than the model predicts, so the shot
				// moves against the azimuth and the receiver moves along it. For example, a
				// residual of 10 with velocity 4000 gives 0.001·10·4000 = 40 units times cos/sin
				// of the azimuth.
				ge.shotErrorX = (0-0.001 * f_ri * f_vs) * Math.cos(f_az);
				ge.shotErrorY = (0-0.001 * f_ri * f_vs)* Math.sin(f_az);
				
				ge.receiverErrorX = (0.001 * f_ri * f_vr) * Math.cos(f_az);
				ge.receiverErrorY = (0.001 * f_ri * f_vr) * Math.sin(f_az);
				if (true_if_null_elevation_correction) {
					ge.initialShotErrorX = ge.shotErrorX;
					ge.initialShotErrorY = ge.shotErrorY;
					ge.initialReceiverErrorX = ge.receiverErrorX;
					ge.initialReceiverErrorY = ge.receiverErrorY;
				}
				l++;
			}
			// l counts only traces that got errors this call.
			return l;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	/**
	 * Computes one weighted average delay time per refractor over the ensemble's usable traces,
	 * then writes that average to every trace. It fills shotDelays when true_if_use_previous is
	 * set and receiverDelays otherwise. The working arrays are instance fields, so each call
	 * overwrites them.
	 */
	protected int computeWeightedDelayCorrections(Ensemble o_input, boolean true_if_use_previous, boolean true_if_receiver) {
		try {
			boolean b_debug = DelayTimeModel2.isDebugEnabled();
			if (true_if_use_previous) true_if_receiver = false;
			RefractionSession2 o_rs = RefractionSession2.getInstance();
			DelayTimeModel2 o_model = o_rs.getDelayTimeModel();
			
			final Ensemble e = o_input;
			if (e == null) return 0;
			if (o_model.getRefractorModel().getRefractorCount() < 1) return 0;
			
			int k, k2, h_shot;
			int l = 0;
			float f_pickTime;
			EnsembleTrace.GeometryError ge;
			
			// The weights start at 1e-40, not 0. A refractor with no usable traces then averages
			// to 0/1e-40 = 0.
			for (k = 0; k < cg_r_total.length; k++) {
				cg_r_total[k] = 0;
				cg_r_weight[k] = 1.0e-40;
			}
			
			int i_firstStaticCol = -1;
			
			{
				DelayHeaderLoader.getInstance().load(e);
				final EnsembleHeaderDictionary dict = e.dictionary();
				i_firstStaticCol = dict.getEntryIndex(stringTable[13], stringTable[6]);
				
				DelayHeaderLoader.getInstance().load(e);
			}
			
			int i_secondStaticCol = -1;
			
			{
				final EnsembleHeaderDictionary dict = e.dictionary();
				i_secondStaticCol = dict.getEntryIndex(stringTable[4], stringTable[1]);
			}
			
			e.prepDelayTimeAnalysisIndices();
			
			// accumulate weighted delay times per refractor
			for (k = 0; k < e.traceCount(); k++) {
				ge = e.trace(k).geometryErrorData();
				final Column_Abstract c_hdr = e.trace(k).header();
				h_shot = ge.refractor;
				f_pickTime = ge.pickTime;
				if ((h_shot < 1) || !(f_pickTime > 0.1f)) continue;
				
				final double d_shotx = ge.shotX;
				final double d_shoty = ge.shotY;
				final double d_recvx = ge.receiverX;
				final double d_recvy = ge.receiverY;
				final double d_sdx = d_recvx - d_shotx;
				final double d_sdy = d_recvy - d_shoty;
				final double d_mag = Math.sqrt(d_sdx * d_sdx + d_sdy * d_sdy + 1.e-40);
				final float f_vr = c_hdr.getFloat(e.receiverVelocityIndex[h_shot]);
				final float f_vs = c_hdr.getFloat(e.shotVelocityIndex[h_shot]);
				final float f_vavg = 0.5f * (f_vr + f_vs);
				final float f_delta = 1000.f * (float)d_mag / f_vavg;
				final float f_vsErr = ge.shotDelays[h_shot];
				final float f_vrErr = ge.receiverDelays[h_shot];
				final float f_secondStatic = e.trace(k).header().getFloat(i_secondStaticCol);
				final float f_firstStatic = e.trace(k).header().getFloat(i_firstStaticCol);
				final float f_time = f_pickTime + f_firstStatic + f_secondStatic;
				final float f_ri = f_time - (f_delta + f_vsErr + f_vrErr);
				// traces with large residuals get less weight
				final float f_comparable = Math.abs(f_ri) / cg_offset_scale;
				// A trace whose residual equals cg_offset_scale gets weight 0.5. A zero residual
				// gets 1, and a residual of 100 gets 1/(1+4) = 0.2.
				final double d_weight0 = 1.0 / (1.0 + f_comparable * f_comparable);
				float f_delayTime = 0.0f;
				
				// The side being estimated is the time left after removing the travel time and the
				// other side's current delay.
				if (true_if_use_previous) {
					f_delayTime = f_time - f_delta - f_vrErr;
				} else {
					f_delayTime = f_time - f_delta - f_vsErr;
				}
				
				// Negative estimates are raised to 0 before averaging, so one trace cannot pull
				// the average below zero.
				f_delayTime = Math.max(f_delayTime, 0.0f);
				
				cg_r_total[h_shot] += f_delayTime * d_weight0;
				cg_r_weight[h_shot] += d_weight0;
			}
			// Every trace, including skipped ones, gets the same per-refractor averages. Slots
			// with no data become 0, and each stored value is clamped at 0 again.
			for (k = 0; k < e.traceCount(); k++) {
				ge = e.trace(k).geometryErrorData();
				if (true_if_use_previous) {
					for (k2 = 0; k2 < cg_r_total.length; k2++) {
						ge.shotDelays[k2] = (float)(cg_r_total[k2] / cg_r_weight[k2]);
						ge.shotDelays[k2] = Math.max(ge.shotDelays[k2], 0);
					}
				} else {
					for (k2 = 0; k2 < cg_r_total.length; k2++) {
						ge.receiverDelays[k2] = (float)(cg_r_total[k2] / cg_r_weight[k2]);
						ge.receiverDelays[k2] = Math.max(ge.receiverDelays[k2], 0);
					}
				}
			}
			return l;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	/**
	 * Returns its argument unchanged. Each inner throw therefore just passes the exception on to
	 * the enclosing method-level catch, which reports it.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}
	
	/**
	 * Per-refractor weighted sums and weight totals, sized for the ten delay slots. They are reset
	 * at the start of every computeWeightedDelayCorrections call.
	 */
	protected double[] cg_r_total = new double[10];
	protected double[] cg_r_weight = new double[10];
	/**
	 * The residual size at which a trace's weight falls to one half.
	 */
	protected float cg_offset_scale = 50.0f;
	/**
	 * Holds header column indices for the current ensemble, refreshed by computeDelayTimesForKey.
	 * The other methods read it.
	 */
	protected AgcWorker headerIndices = new AgcWorker();
	private static final String[] stringTable;

    /* ---------------------------------------------------------------
     * Static initializer: decodes the string table.
     * ---------------------------------------------------------------*/
    static {
        // Each string table entry is read as a length character followed by that many characters.
        // Each character is XORed with the seed XORed with one of seven keys chosen by the
        // character's position. The result is interned, and reading continues until the source is
        // used up.
        String blob = "";
        int blobLen = "".length();
        char endNum = '\n';
        int beginIdx = -1;
        int pos = 0;
        int seed = 78;
        boolean lastBlob = false;
        String strings[] = new String[13 + 1];

        mainLoop:
        while (true) {
            // A source of length 0 ends the loop at once, and any entries not yet filled stay
            // null.
            if (blobLen == 0) break mainLoop;
            beginIdx++;
            char[] chars = blob.substring(beginIdx, beginIdx + endNum).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int keyVal;
                switch (idx % 7) {
                    case 0:
                        keyVal = 19;
                        break;
                    case 1:
                        keyVal = 115;
                        break;
                    case 2:
                        keyVal = 82;
                        break;
                    case 3:
                        keyVal = 110;
                        break;
                    case 4:
                        keyVal = 126;
                        break;
                    case 5:
                        keyVal = 86;
                        break;
                    default:
                        keyVal = 112;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (seed ^ keyVal));
            }

            strings[pos] = new String(chars).intern();
            pos++;
            beginIdx = beginIdx + endNum;
            // If characters remain, the character after this entry gives the next entry's length.
            if (beginIdx < blobLen) {
                endNum = blob.charAt(beginIdx);
                continue mainLoop;
            }
            // After the second source is used up, decoding stops.
            if (lastBlob) {
                break mainLoop;
            }

            // switch to the second blob
            blob = "";
            blobLen = "".length();
            beginIdx = -1;
            endNum = '\n';
            seed = 33;
            lastBlob = true;
        }
        // The table is published, and the singleton is left unset, so getInstance creates it on
        // first use.
        stringTable = strings;
        instance = null;
    }
}
