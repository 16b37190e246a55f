/*
 * Writes a text report for the current refraction session. execute checks that two trace-table
 * columns exist and that the start/end gather parameters form a range, then queries a template
 * table for shot, receiver, source and ensemble ids. It loads each ensemble in turn and writes one
 * shot/receiver line, followed by one line per sequence trace number in the range. Each of those
 * lines holds the trace's value from the header named by columnName, or the missing format when no
 * value is written. columnName and outputFile must be set before execute, since the checks and
 * createWriter read them.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceExporter extends ActionBase {


	public TraceExporter(){
		rowFormat = strings[14];
		valueFormat = strings[28];
		headerFormat = strings[29];
		missingFormat = "";	
		enabled = true;
		title = strings[31];				

		usesParameters = false;
		flags = 512;
	}


	
	/**
	 * Opens outputFile without append, so existing contents are replaced, and writes a fixed
	 * preamble that includes the current date and a line formatted with columnName. The writer is
	 * left positioned for execute's rows. On any error it records the exception and returns null,
	 * so execute's first write then throws and ends in its catch.
	 */
	protected BufferedWriter createWriter(){
		try {

			Date dt = new Date();
			String dateString = dt.toString();
			String s = String.format(strings[8], columnName);

			
			BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile));

			bw.write(strings[19]);			bw.newLine();
			bw.write(strings[1]);			bw.newLine();
			bw.write(strings[26] + dateString);	bw.newLine();
			bw.write("");					bw.newLine();				
			bw.write(strings[18]);			bw.newLine();
			bw.write(strings[9]);			bw.newLine();	
			bw.write("");					bw.newLine();
			bw.write("");					bw.newLine();

			bw.write(strings[20]);			bw.newLine();
			bw.write(strings[16]);			bw.newLine();
			bw.write(strings[3]);			bw.newLine();
			bw.write("");					bw.newLine();

			bw.write(strings[12]);			bw.newLine();
			bw.write(s);					bw.newLine();
			bw.write("");					bw.newLine();				


			bw.write(strings[15]);		bw.newLine();

			return bw;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}

	}


	@Override
	protected void initialize() {
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {



		String[] t = ShotExportAction.getSharedStringTable();

		
		try {

			String qt_templateTable = strings[21];

			// get the session
			RefractionSession2 res = RefractionSession2.getInstance();


			// Both column checks fail early with a message, before any output file is created.
			if(!res.traceWrapper().traceTable().column_exists(strings[30]))
			{
				failed = true;
				this.errorMessage = strings[17];
				return false;
			}

			if(!res.traceWrapper().traceTable().column_exists(columnName))
			{
				failed = true;
				this.errorMessage = strings[25];
				return false;
			}

			//
			// Keep track of if the column type is int or short.
			int column_index = res.traceWrapper().traceTable().column_indexOfColumn(columnName);
			DataType dt = res.traceWrapper().traceTable().column_type(column_index);
			boolean useInt = dt == DataType.Int || dt == DataType.Short;

			//
			// Get the first and last gather numbers.
			ParameterTree ds = res.parameters();
			// Both bounds default to -99999 when absent, so a missing pair gives equal values and
			// is rejected by the check below.
			int startGather = ds.int_get(strings[22], -99999);
			int endGather = res.parameters().int_get(strings[11], -99999);

			// validate the gather range
			if( startGather >= endGather ){
				// Start must be strictly below end: a range of 10..12 passes and yields three
				// value lines per ensemble, while 10..10 fails.
				this.failed = true;
				this.errorMessage = strings[13] ;
				return false;
			}

			//
			// Get the ensemble entries from the param table.  The ensemble entries includes the shot and rec pairs.
			DatabaseConnection dc = res.database();
			// Each returned row describes one ensemble to export; column positions are looked up
			// once by name and reused for every row.
			Table_Abstract dt1 = dc.query(
					strings[23],
					qt_templateTable,
					2000000);
			int column_shot = dt1.column_indexOfColumn(strings[4]);
			int column_rec = dt1.column_indexOfColumn(strings[32]);
			int column_source_uniqueId = dt1.column_indexOfColumn(strings[10]);
			int column_ensemble_id = dt1.column_indexOfColumn(strings[6]);


			//
			// Allocate ensemble to repeatedly use.
			Ensemble e = new Ensemble();


			//
			// Create the output file.
			//

			BufferedWriter bw = createWriter();


			//
			// Finally, iternate through each ensemble and export.
			for(int row_ind = 0; row_ind < dt1.row_count(); ++row_ind){


				int current_shot = dt1.getInt(row_ind, column_shot);
				int current_rec = dt1.getInt(row_ind, column_rec);
				int current_source_uniqueId = dt1.getInt(row_ind, column_source_uniqueId);
				int current_ensemble_id = dt1.getInt(row_ind, column_ensemble_id);



				//
				// Clear the ensemble and populate from current index
				e.clearTraces(false);

				// The ensemble id is passed as both bounds, so only that ensemble's traces are
				// loaded into the reused, freshly cleared ensemble.
				res.traceWrapper().populateEnsemble(e, strings[27], current_ensemble_id, current_ensemble_id);

				//
				// Build a direct map that translates a trace number sequentially 0...N to the traces in current ensemble.
				HashMap_Integer contained_traceNumbers = new HashMap_Integer();
				// Header indexes are resolved for each ensemble from its own dictionary rather
				// than once up front.
				int header_traceSequence = e.dictionary().getEntryIndex(strings[0], strings[2]);
				int header_gatherNumber = e.dictionary().getEntryIndex(strings[5], columnName);
				// When the dictionary has the entry named by strings[7], the flag is read at the
				// index of strings[24]; otherwise the negative sentinel makes the exclusion check
				// below skip.
				int excluded_index = e.dictionary().containsEntry(strings[5], strings[7]) ? e.dictionary().getEntryIndex(strings[5], strings[24]) : -9999;

				//
				// Write out the shot/rec number
				//			   
				bw.write(String.format(rowFormat, current_rec, current_shot));
				bw.newLine();


				//
				// Resolve the trace numbers in given ensemble to the seq values. Iteration order here may not be order they are presented in the ensemble.
				for(int current_trace = 0; current_trace < e.traceCount(); ++current_trace){
					// Keys the map by each trace's sequence header so the range loop below finds
					// traces in sequence order, whatever their position in the ensemble.
					int seqTraceNumber = e.trace(current_trace).header().getInt(header_traceSequence);
					contained_traceNumbers.put(seqTraceNumber, current_trace);
				}

				//
				// Directly map traces by range.
				for(int seq_traceNum = startGather; seq_traceNum <= endGather; ++seq_traceNum){
					boolean wrote = false;
					// Every number in the range writes exactly one line, so each block has
					// endGather - startGather + 1 value lines and blocks stay aligned.
					if(contained_traceNumbers.containsKey(seq_traceNum)){

						int seq_trace_index = contained_traceNumbers.get(seq_traceNum);

						EnsembleTrace et = e.trace(seq_trace_index);

						boolean exclude_trace = false;
						if(excluded_index >= 0) 
							exclude_trace = et.header().getBool(excluded_index);

						if(!exclude_trace){

							int relatedGatherNumber = e.trace(seq_trace_index).header().getInt(header_gatherNumber);

							// Values of -9998 and below are not written and fall through to the
							// missing line.
							if(relatedGatherNumber > -9998){
								bw.write(String.format(valueFormat, Integer.toString(relatedGatherNumber)));
								bw.newLine();
								wrote = true;
							}
						}						

					}

					if((!wrote)){
						bw.write(String.format(missingFormat));
						bw.newLine();
					}
				}

		
				// Reported before the row counter advances, so with 4 rows the monitor sees 0, 25,
				// 50 and 75 percent.
				monitor.setPercentDone(100. * (double) row_ind / (double) dt1.row_count());
			}

			// Closed only on success; an exception skips this and goes to the catch.
			bw.close();
		}

		catch(Exception ex){
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			failed = true;
			return false;
		}

		return true;
	}

	/**
	 * Column checked in execute, header read for each trace, and value formatted into the
	 * preamble.
	 */
	public String columnName = "";
	public String outputFile = "";

	protected String rowFormat;
	protected String valueFormat;
	protected String headerFormat;
	protected String missingFormat;

	private static final String[] strings;
	static {
		// Decodes the length-prefixed, XOR-encoded string table from two keys.
		String[] s = new String[33];
		// Each key holds chunks separated by length characters. With offset starting at -1 and the
		// first length preset to 5, the first chunk takes characters 0 to 4, the next length
		// character sits at 5, and the next chunk starts at 6.
		int index = 0;
		String key = "";
		int keyLength = "".length();
		int chunkLength = 5;
		int offset = -1;
		int salt = 24;
		boolean secondKey = false;
		while (true) {
			// A zero-length key ends decoding before any chunk is read.
			if (keyLength == 0) break;
			offset++;
			char[] cs = key.substring(offset, offset + chunkLength).toCharArray();
			for (int i = 0; i < cs.length; i++) {
				int ci = i % 7;
				// Each character is combined with the salt and one of seven values chosen by its
				// position modulo 7, so positions 0 and 7 use the same value.
				int k = ci == 0 ? 29 : ci == 1 ? 21 : ci == 2 ? 88 : ci == 3 ? 68 : ci == 4 ? 15 : ci == 5 ? 13 : 46;
				cs[i] = (char) (cs[i] ^ (salt ^ k));
			}
			s[index++] = new String(cs).intern();
			offset += chunkLength;
			if (offset < keyLength) {
				chunkLength = key.charAt(offset);
				continue;
			}
			// When the first key runs out, the loop restarts on the second key with its own first
			// chunk length and salt; running out of the second key ends decoding.
			if (secondKey) {
				break;
			}
			key = "";
			keyLength = "".length();
			chunkLength = 25;
			offset = -1;
			salt = 50;
			secondKey = true;
		}
		strings = s;
	}
}
