/*
 * Computes refraction delay times and pick misfits from ensemble trace headers and can exchange
 * two delay layers. swapDelayColumns confirms with the user, swaps the layers in the model
 * settings and calls copyDelayColumn, which uses exchangeColumns on the receiver and shot tables;
 * it then refreshes views and broadcasts ColumnsModified. updateTraceMisfits, solveReceiverDelays
 * and solveShotDelays load delay headers and call prepDelayTimeAnalysisIndices before reading the
 * per-layer header index arrays. The two solve methods share the three per-layer accumulator
 * arrays of the single instance, so their calls must not interleave. Message formats, dialog
 * titles and header keys all come from the TEXT table, which the static initializer fills once.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JOptionPane;

public class DelayTimeSolver {
	
	/**
	 * Created lazily by getInstance and shared by all callers, so the accumulator arrays below are
	 * shared as well.
	 */
	protected static DelayTimeSolver instance;
	
	/**
	 * Per-layer sums of weight times absolute misfit, indexed by the layer number read from trace
	 * headers; the loops skip layers below 1.
	 */
	protected double[] weightedError = new double[10];
	/**
	 * Per-layer sums of weight times the residual after it is clamped at zero.
	 */
	protected double[] weightedResidual = new double[10];
	/**
	 * Per-layer sums of weights; resetting them to 1e-40 keeps later divisions away from zero.
	 */
	protected double[] weights = new double[10];
	
	/**
	 * Lookup table for format strings, dialog text and header keys, addressed by position.
	 */
	private static final String[] TEXT;
	
	static {
		String[] table = new String[27];
		// The second call starts at the count the first call returns, so its entries follow the
		// first call's entries without a gap.
		int count = decodeStrings(table, 0, "", 8, 74);
		decodeStrings(table, count, "", 4, 77);
		TEXT = table;
	}
	
	/**
	 * 	Decodes length-prefixed, xor-masked strings into the table.
	 * 	@return the number of table entries filled so far.
	 */
	private static int decodeStrings(String[] table, int count, String data, int firstLength, int key){
		// Empty data leaves the table untouched and returns the incoming count.
		if (data.length() == 0) return count;
		// Only the first record's length is passed in; each later record's length is the single
		// char that follows the previous record.
		int length = firstLength;
		int pos = 0;
		while (true){
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int n=0; n<chars.length; ++n){
				int mask;
				// The mask cycles with period 7 over the position inside each record, so position
				// 9 uses case 2; it is combined with the key by xor before being applied.
				switch (n % 7){
					case 0:	mask = 60;	break;
					case 1:	mask = 83;	break;
					case 2:	mask = 123;	break;
					case 3:	mask = 75;	break;
					case 4:	mask = 100;	break;
					case 5:	mask = 16;	break;
					default:	mask = 70;	break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Interning lets equal decoded strings share one instance.
			table[count++] = new String(chars).intern();
			pos += length;
			// Decoding ends once the read position reaches the end of the data.
			if (pos >= data.length())	return count;
			length = data.charAt(pos);
			++pos;
		}
	}
	
	/**
	 * Callers outside subclasses obtain the solver through getInstance.
	 */
	protected DelayTimeSolver(){
		
	}
	
	public static DelayTimeSolver getInstance(){
		try {
			if (instance == null){
				instance = new DelayTimeSolver();
			}
			return instance;
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return null;	}
	}
	
	/**
	 * Both layer numbers must lie in 1..count and must differ; for example, with 3 layers, col 3
	 * and inpos 1 pass all three checks.
	 */
	public void swapDelayColumns(int col, int inpos){
		try {
			RefractionSession2 session = RefractionSession2.getSession();
			DelayTimeModel2 model = session.getDelayTimeModel();
			DelayTimeModel settings = model.getSettings();
			int ndelays = settings.getCount();
			
			if (inpos < 1 || inpos > ndelays)	return;
			if (col < 1 || col > ndelays)	return;
			if (inpos == col)	return;
			
			String question = String.format(TEXT[17], inpos, col);
			question += TEXT[2];
			// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only a Yes answer
			// continues.
			int answer = JOptionPane.showConfirmDialog(null, question, TEXT[26], JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.OK_OPTION)
				return;
			
			// Marks whether col is the last layer, whose edit-log columns are cleared after the
			// values are exchanged.
			boolean iscalc = (col == ndelays);
			
			//	SWAP.
			settings.swapColumns(col, inpos);
			
			//	Rebuild in-memory columns.
			model.refresh();
			
			// Exchanges the DT, DtAnisAz, DtAnisMag, Elev, Error and Vel columns of the two
			// layers; each pair is independent, so the six calls can run in any order.
			copyDelayColumn(Pecos.getColNameDT(col), Pecos.getColNameDT(inpos));
			copyDelayColumn(Pecos.getColNameDtAnisAz(col), Pecos.getColNameDtAnisAz(inpos));
			copyDelayColumn(Pecos.getColNameDtAnisMag(col), Pecos.getColNameDtAnisMag(inpos));
			copyDelayColumn(Pecos.getColNameElev(col), Pecos.getColNameElev(inpos));
			copyDelayColumn(Pecos.getColNameError(col), Pecos.getColNameError(inpos));
			copyDelayColumn(Pecos.getColNameVel(col), Pecos.getColNameVel(inpos));
			
			// For the last layer, the six columns of col are cleared under both edit-log keys,
			// TEXT[0] and TEXT[25].
			if (iscalc){
				//	Clear the columns of the last delay in the edit log.
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameDT(col));
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameDtAnisAz(col));
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameDtAnisMag(col));
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameElev(col));
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameError(col));
				session.getEditLog().clearColumn(TEXT[0], Pecos.getColNameVel(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameDT(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameDtAnisAz(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameDtAnisMag(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameElev(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameError(col));
				session.getEditLog().clearColumn(TEXT[25], Pecos.getColNameVel(col));
			}
			
			//	Trigger required UI changes.
			session.refreshViews();
			
			//	Fire event to trigger apply of changes to current data.
			Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return;	}
	}
	
	/**
	 * 	This function exchanges the values of two delay time columns in the receiver and shot tables.
	 * 	@param icolFrom, the source column.
	 * 	@param icolTo, the destination column.
	 */
	protected void copyDelayColumn(String icolFrom, String icolTo){
		// Values are swapped, not copied, through exchangeColumns. Each table is handled only if
		// it has the source column, and the edit log records only the destination column.
		try {
			System.out.println(TEXT[16] + icolFrom + TEXT[5] + icolTo);
			RefractionSession2 session = RefractionSession2.getSession();
			
			try {
				if (session.receiverTable().column_exists(icolFrom)){
					exchangeColumns(session.receiverTable(), icolFrom, icolTo);
					session.getEditLog().logCopy(session.receiverTable(), icolTo);
				}
			}
			catch (Exception er1){	throw forward(er1);	}
			
			try {
				if (session.shotTable().column_exists(icolFrom)){
					exchangeColumns(session.shotTable(), icolFrom, icolTo);
					session.getEditLog().logCopy(session.shotTable(), icolTo);
				}
			}
			catch (Exception er1){	throw forward(er1);	}
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return;	}
	}
	
	/**
	 * 	Exchanges the values of two columns of a table, row by row.
	 */
	protected void exchangeColumns(Table_Abstract table, String icolFrom, String icolTo) throws Exception{
		// Both indexes are looked up once. Each row's destination value is saved before it is
		// overwritten, so with from=5 and to=8 the values end up exchanged.
		int from = table.column_indexOfColumn(icolFrom);
		int to = table.column_indexOfColumn(icolTo);
		for (int row=0; row<table.row_count(); ++row){
			double value = table.getDouble(row, to);
			table.putDouble(row, to, table.getDouble(row, from));
			table.putDouble(row, from, value);
		}
	}
	
	/**
	 * 	This function calculates each trace's pick misfit from the estimated travel time.
	 * 	Applies appropriate delay times and statics.
	 */
	public void updateTraceMisfits(Ensemble ensemble){
		int itrace;
		// Read once. When false, the loop sets the first trace's layer and -9999 misfit and then
		// stops.
		boolean iisupdate = SetupSettings.isDelayEnabled();
		
		try {
			RefractionSession2 session = RefractionSession2.getSession();
			DelayTimeModel2 model = session.getDelayTimeModel();
			
			// A null ensemble or a model with no delay layers returns without touching any trace.
			if (ensemble == null)	return;
			if (model.getSettings().getCount() < 1)	return;
			
			// Delay headers are loaded before the dictionary lookups, and loaded again before the
			// remaining lookups.
			DelayHeaderLoader.getInstance().load(ensemble);
			EnsembleHeaderDictionary dict = ensemble.dictionary();
			int ides = dict.getEntryIndex(TEXT[15], TEXT[7]);
			
			DelayHeaderLoader.getInstance().load(ensemble);
			int istat = ensemble.dictionary().getEntryIndex(TEXT[25], TEXT[24]);
			int itpick = ensemble.dictionary().getEntryIndex(TEXT[15], TEXT[3]);
			int ierrc1 = ensemble.dictionary().getEntryIndex(TEXT[15], TEXT[19]);
			int irecx = ensemble.dictionary().getEntryIndex(TEXT[25], TEXT[13]);
			int irecy = ensemble.dictionary().getEntryIndex(TEXT[25], TEXT[21]);
			int ishotx = ensemble.dictionary().getEntryIndex(TEXT[0], TEXT[13]);
			int ishoty = ensemble.dictionary().getEntryIndex(TEXT[0], TEXT[21]);
			
			// Fills the per-layer header index arrays that the loop reads by layer number.
			ensemble.prepDelayTimeAnalysisIndices();
			
			for (itrace=0; itrace<ensemble.traceCount(); ++itrace){
				Column_Abstract hdr = ensemble.trace(itrace).header();
				
				EnsembleTrace.DelayTimePickError dtepick = ensemble.trace(itrace).delayTimePickErrorData();
				dtepick.layer = hdr.getInt(itpick);
				// -9999 remains as the misfit of every trace that is skipped below.
				dtepick.misfit = -9999.f;
				
				float zerrc1 = hdr.getFloat(ierrc1);
				
				if (!iisupdate)	break;
				// Requires layer 1 or above and a pick value above 0.1; a NaN pick fails the
				// negated test and is skipped.
				if (dtepick.layer < 1 || !(zerrc1 > 0.1f))	continue;
				if (ensemble.trace(itrace).killed)	continue;
				
				//	Pick travel time.
				
				double dxs = hdr.getDouble(irecx);
				double dys = hdr.getDouble(irecy);
				double dxr = hdr.getDouble(ishotx);
				double dyr = hdr.getDouble(ishoty);
				double dx = dxr - dxs;
				double dy = dyr - dys;
				// Adding 1e-40 keeps the square-root argument above zero when the two positions
				// coincide.
				float zdist = (float) Math.sqrt(dx * dx + dy * dy + 1e-40);
				
				float zgxz = hdr.getFloat(ensemble.shotVelocityIndex[dtepick.layer]);
				float zmodz = hdr.getFloat(ensemble.receiverVelocityIndex[dtepick.layer]);
				// Uses the mean of the two layer velocities. For example, distance 500 and
				// velocities 1800 and 2200 give a mean of 2000 and an estimate of 1000*500/2000 =
				// 250.
				float zvel_int = .5f * (zgxz + zmodz);
				float ztravelt_est = 1000.f * zdist / zvel_int;
				
				//	Delay times.
				float zdelay = (float) hdr.getDouble(ensemble.shotDelayIndex[dtepick.layer]);
				float zdelay_stat = (float) hdr.getDouble(ensemble.receiverDelayIndex[dtepick.layer]);
				
				//	Statics.
				float zrstat = hdr.getFloat(istat);
				float zsstat = hdr.getFloat(ides);
				
				// Pick 300 with statics 5 and -5, an estimate of 250 and delays 20 and 15 gives a
				// misfit of |300 - 285| = 15.
				float zpick_err_with_statics = zerrc1+ zrstat+ zsstat;
				float zvalue = zpick_err_with_statics- 	(ztravelt_est+ zdelay+ zdelay_stat);
				dtepick.misfit = Math.abs(zvalue);
			}
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return;	}
	}
	
	/**
	 * 	Builds in-memory receiver DT delay time columns for the receiver ensemble.
	 * 	Only calculate for VALID picks.
	 * 	If writelog == true, write the results to the receiver table and the edit log.
	 * 	@return true if a delay was solved for any column.
	 */
	public boolean solveReceiverDelays(Ensemble ens, boolean writelog){
		int x;
		int k;
		int m;
		int ic;
		// Read once; the flag decides how much of the accumulators is reset and whether the header
		// lookups below run.
		boolean iupdate = SetupSettings.isReceiverDelayEnabled();
		
		try {
			RefractionSession2 session = RefractionSession2.getSession();
			DelayTimeModel2 model = session.getDelayTimeModel();
			
			if (ens == null)	return false;
			if (model.getSettings().getCount() < 1)	return false;
			
			ic = Tools_Ensemble.isReceiverEnsemble(ens);
			if (ic < 1)	return false;
			
			for (x=0; x<this.weightedResidual.length; ++x){
				this.weightedError[x] = 0.;
				this.weightedResidual[x] = 0.;
				this.weights[x] = 1e-40;
				
				if (iupdate)	break;
			}
			
			//	With the flag set only the first entry is cleared and the header setup is skipped.
			EnsembleHeaderDictionary dict;
			// Header index 1 is used for the second static when the lookups are skipped.
			int i = 1;
			if (!iupdate){
				DelayHeaderLoader.getInstance().load(ens);
				dict = ens.dictionary();
				i = dict.getEntryIndex(TEXT[8], TEXT[23]);
				DelayHeaderLoader.getInstance().load(ens);
			}
			
			dict = ens.dictionary();
			int icstat = dict.getEntryIndex(TEXT[18], TEXT[12]);
			int pick = ens.dictionary().getEntryIndex(TEXT[15], TEXT[20]);
			int rec_offsetindex = ens.dictionary().getEntryIndex(TEXT[15], TEXT[1]);
			int source_utmx = ens.dictionary().getEntryIndex(TEXT[25], TEXT[22]);
			int source_utmy = ens.dictionary().getEntryIndex(TEXT[25], TEXT[14]);
			int rec_utmx = ens.dictionary().getEntryIndex(TEXT[6], TEXT[13]);
			int rec_utmy = ens.dictionary().getEntryIndex(TEXT[0], TEXT[21]);
			
			ens.prepDelayTimeAnalysisIndices();
			
			int kstart = 0;
			for (x=0; x<ens.traceCount(); ++x){
				Column_Abstract hdr = ens.trace(x).header();
				int iphone = hdr.getInt(pick);
				float calciphone = hdr.getFloat(rec_offsetindex);
				
				// With the flag set, kstart takes the first trace's layer and the accumulation
				// loop ends.
				if (iupdate){	kstart = iphone;	break;	}
				if (iphone < 1)	continue;
				if (!(calciphone > .1f))	continue;
				if (ens.trace(x).killed)	continue;
				
				//	Pick travel time.
				double dxs = hdr.getDouble(source_utmx);
				double dys = hdr.getDouble(source_utmy);
				double dxr = hdr.getDouble(rec_utmx);
				double dyr = hdr.getDouble(rec_utmy);
				double dx = dxr - dxs;
				double dy = dyr - dys;
				float zdist = (float) Math.sqrt(dx * dx + dy * dy + 1e-40);
				
				//	Compute interval velocity.
				float zgxz = hdr.getFloat(ens.shotVelocityIndex[iphone]);
				float zmodz = hdr.getFloat(ens.receiverVelocityIndex[iphone]);
				float zvel_int = .5f * (zgxz + zmodz);
				float ztravelt_est1 = 1000.f * zdist / zvel_int;
				
				//	Delay times.
				float zdelay = (float) hdr.getDouble(ens.shotDelayIndex[iphone]);
				float zdelay_stat = (float) hdr.getDouble(ens.receiverDelayIndex[iphone]);
				
				//	Statics.
				float zrstat = hdr.getFloat(icstat);
				float zsstat = hdr.getFloat(i);
				
				calciphone = calciphone+ zrstat+ zsstat;
				float zvalue = calciphone- 	(ztravelt_est1+ zdelay+ zdelay_stat);
				
				// Weights fall off with misfit on a 20 scale: misfit 0 gives 1, misfit 20 gives
				// 0.5 and misfit 60 gives 0.1.
				float zmfr_phones = Math.abs(zvalue)/ 20.f;
				double wt = 1./ (1.+ zmfr_phones* zmfr_phones);
				
				// This residual subtracts only the shot delay, and clamping it at zero means
				// negative residuals add nothing.
				float zmst_phones = calciphone- ztravelt_est1- zdelay;
				zmst_phones = Math.max(zmst_phones, 0);
				
				//	Accumulate delay and error values (weighted average).
				this.weightedError[iphone] += wt* Math.abs(zvalue);
				this.weightedResidual[iphone] += wt* zmst_phones;
				this.weights[iphone] += wt;
			}
			
			boolean solved = false;
			for (k=kstart; k<this.weightedResidual.length; ++k){
				// With the flag set, the method returns after inspecting only layer kstart.
				if (iupdate)	return this.weights[k] != .5;
				// A single trace with misfit exactly 20 adds weight 0.5, and 0.5 + 1e-40 rounds to
				// 0.5, which fails this test, so the layer is not solved.
				if (!(this.weights[k] > .5))	continue;
				
				solved = true;
				// Weighted mean: weights 1 and 0.5 with residuals 10 and 16 give (10 + 8) / 1.5 =
				// 12.
				double zdt = this.weightedResidual[k]/ this.weights[k];
				double zerr = this.weightedError[k]/ this.weights[k];
				m = ens.dictionary().getEntryIndex(TEXT[0], Pecos.getColNameError(k));
				for (x=0; x<ens.traceCount(); ++x){
					Column_Abstract hdr = ens.trace(x).header();
					// Every trace header in the ensemble gets the same averaged delay and error
					// for layer k.
					hdr.putDouble(ens.receiverDelayIndex[k], zdt);
					hdr.putDouble(m, zerr);
					if (iupdate)	return solved;
				}
				
				if (writelog){
					String colname = Pecos.getColNameDT(k);
					// The receiver row is found through the session's index map, keyed by the
					// ensemble id returned by isReceiverEnsemble.
					int i_receiver_index = session.getReceiverIndexMap().get(ic);
					int i_column_index = session.receiverTable().column_indexOfColumn(colname);
					session.receiverTable().putDouble(i_receiver_index, i_column_index, zdt);
					// Each log message is formatted from the column name, the value and the
					// ensemble id.
					String errormessage = String.format(TEXT[9], colname, zdt, ic);
					session.getEditLog().logMessage(errormessage);
					
					colname = Pecos.getColNameError(k);
					i_column_index = session.receiverTable().column_indexOfColumn(colname);
					session.receiverTable().putDouble(i_receiver_index, i_column_index, zerr);
					errormessage = String.format(TEXT[10], colname, zerr, ic);
					session.getEditLog().logMessage(errormessage);
				}
			}
			
			return solved;
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return false;	}
	}
	
	/**
	 * 	This function computes shot delays for the ensemble.
	 * 	Tabulates weighted residuals and apparent velocity to determine delays and error.
	 * 	If writelog == true, write the results to the shot table and the edit log.
	 * 	@return true if a delay was solved for any column.
	 */
	public boolean solveShotDelays(Ensemble ens, boolean writelog){
		int ix;
		int k;
		int m;
		int ic;
		// The flag's sense is the reverse of the receiver method's: true clears every accumulator
		// entry and runs the header lookups.
		boolean iupdate = SetupSettings.isDelayEnabled();
		
		try {
			RefractionSession2 session = RefractionSession2.getSession();
			DelayTimeModel2 model = session.getDelayTimeModel();
			
			if (ens == null)	return false;
			if (model.getSettings().getCount() < 1)	return false;
			
			ic = Tools_Ensemble.isShotEnsemble(ens);
			if (ic < 1)	return false;
			
			for (ix=0; ix<this.weightedResidual.length; ++ix){
				this.weightedError[ix] = 0.;
				this.weightedResidual[ix] = 0.;
				this.weights[ix] = 1e-40;
				
				if (!iupdate)	break;
			}
			
			//	Without the flag only the first entry is cleared and the header setup is skipped.
			EnsembleHeaderDictionary dict;
			int i = 1;
			if (iupdate){
				DelayHeaderLoader.getInstance().load(ens);
				dict = ens.dictionary();
				i = dict.getEntryIndex(TEXT[15], TEXT[7]);
				DelayHeaderLoader.getInstance().load(ens);
			}
			dict = ens.dictionary();
			
			int ides = dict.getEntryIndex(TEXT[25], TEXT[24]);
			int ptimeIndex = ens.dictionary().getEntryIndex(TEXT[15], TEXT[3]);
			int offset = ens.dictionary().getEntryIndex(TEXT[15], TEXT[19]);
			int recx = ens.dictionary().getEntryIndex(TEXT[25], TEXT[13]);
			int recy = ens.dictionary().getEntryIndex(TEXT[25], TEXT[21]);
			int shtx = ens.dictionary().getEntryIndex(TEXT[0], TEXT[13]);
			int shty = ens.dictionary().getEntryIndex(TEXT[0], TEXT[21]);
			
			ens.prepDelayTimeAnalysisIndices();
			
			//	Get weighted registered residual, error data.
			int kstart = 0;
			for (ix=0; ix<ens.traceCount(); ++ix){
				Column_Abstract hdr = ens.trace(ix).header();
				
				int isht = hdr.getInt(ptimeIndex);
				float calcisht = hdr.getFloat(offset);
				
				// Without the flag, kstart takes the first trace's layer and the accumulation loop
				// ends.
				if (!iupdate){	kstart = isht;	break;	}
				if (isht < 1)	continue;
				if (!(calcisht > .1f))	continue;
				if (ens.trace(ix).killed)	continue;
				
				//	Pick travel time.
				double dxs = hdr.getDouble(recx);
				double dys = hdr.getDouble(recy);
				double dxr = hdr.getDouble(shtx);
				double dyr = hdr.getDouble(shty);
				double dx = dxr - dxs;
				double dy = dyr - dys;
				float zdist = (float) Math.sqrt(dx * dx + dy * dy + 1e-40);
				
				//	Compute interval velocity.
				float zgxz = hdr.getFloat(ens.shotVelocityIndex[isht]);
				float zmodz = hdr.getFloat(ens.receiverVelocityIndex[isht]);
				float zvel_int = .5f * (zgxz + zmodz);
				float ztravelt_est1 = 1000.f * zdist / zvel_int;
				
				//	Delay times.
				float zdelay = (float) hdr.getDouble(ens.shotDelayIndex[isht]);
				float zdelay_stat = (float) hdr.getDouble(ens.receiverDelayIndex[isht]);
				
				//	Statics.
				float zrstat = hdr.getFloat(ides);
				float zsstat = hdr.getFloat(i);
				
				calcisht = calcisht+ zrstat+ zsstat;
				float zvalue = calcisht- 	(ztravelt_est1+ zdelay+ zdelay_stat);
				
				// Shot weights use a 60 scale, so misfit 60 gives weight 0.5 and misfit 0 gives 1.
				float zmfr_shots = Math.abs(zvalue)/ 60.f;
				double wt = 1./ (1.+ zmfr_shots* zmfr_shots);
				
				// The shot residual subtracts the receiver delay, the mirror image of the receiver
				// method.
				float zmst_shots = calcisht- ztravelt_est1- zdelay_stat;
				zmst_shots = Math.max(zmst_shots, 0);
				
				//	Accumulate shot delay and misfit.
				this.weightedError[isht] += wt* Math.abs(zvalue);
				this.weightedResidual[isht] += wt* zmst_shots;
				this.weights[isht] += wt;
			}
			
			//	Compute misfit, delay for each phone.
			boolean solved = false;
			for (k=kstart; k<this.weightedResidual.length; ++k){
				// Without the flag, the method returns after inspecting only layer kstart.
				if (!iupdate)	return this.weights[k] != .5;
				if (!(this.weights[k] > .5))	continue;
				
				solved = true;
				double zdelay = this.weightedResidual[k]/ this.weights[k];
				double zerror = this.weightedError[k]/ this.weights[k];
				
				// The error column is looked up under key TEXT[25], while the receiver method uses
				// TEXT[0].
				m = ens.dictionary().getEntryIndex(TEXT[25], Pecos.getColNameError(k));
				for (ix=0; ix<ens.traceCount(); ++ix){
					Column_Abstract hdr = ens.trace(ix).header();
					
					//	Update memory for a new calculation: both misfit and delay.
					hdr.putDouble(ens.shotDelayIndex[k], zdelay);
					hdr.putDouble(m, zerror);
					
					if (!iupdate)	return solved;
				}
				
				if (writelog){
					String colname = Pecos.getColNameDT(k);
					// The shot row comes from the session's shot index map, keyed by the ensemble
					// id returned by isShotEnsemble.
					int i_shot_index = session.getShotIndexMap().get(ic);
					int i_column_index = session.shotTable().column_indexOfColumn(colname);
					session.shotTable().putDouble(i_shot_index, i_column_index, zdelay);
					String errormessage = String.format(TEXT[11], colname, zdelay, ic);
					session.getEditLog().logMessage(errormessage);
					
					colname = Pecos.getColNameError(k);
					i_column_index = session.shotTable().column_indexOfColumn(colname);
					session.shotTable().putDouble(i_shot_index, i_column_index, zerror);
					errormessage = String.format(TEXT[4], colname, zerror, ic);
					session.getEditLog().logMessage(errormessage);
				}
			}
			
			return solved;
		}
		catch (Exception e){	ExceptionMonitor.add(e);	return false;	}
	}
	
	//	Passes an exception on unchanged.
	private static Exception forward(Exception e){
		// Returning the same object lets callers write throw forward(e) and rethrow the original
		// exception with its stack trace.
		return e;
	}
	
}
