/*
 * Writes per-shot and per-receiver delay times from the traces of the current ensemble into the
 * refraction session's shot or receiver table. Each apply method looks up a trace's table row from
 * trace.A, reads an offset and a delay time from the trace header, and adds a percentage of the
 * offset to the delay time. Only traces whose offset lies strictly between -300 and 300 are
 * written, and results below zero are clamped to zero. Each value is stored in the session table
 * and also sent through the connection. Any exception is passed to ExceptionMonitor and stops the
 * method.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;

public class DelayTimeCalculator extends DelayTimeBase implements TabContent {

	// -----------------------------------------------------------------------
	// constructors
	// -----------------------------------------------------------------------
	public DelayTimeCalculator() {
		super( 1000 );
	}

	// -----------------------------------------------------------------------
	// public methods
	// -----------------------------------------------------------------------
	
	@Override
	public void applyShotDelays() {
		int BUG = DelayTimeBase.readAltFlag();
		try {
			if ( ensemble.traceCount() < 1 ) return;

			RefractionSession2 rSession = RefractionSession2.current();
			// The delay-time column name is derived from traceInfo and is used both for the table
			// column lookup and for the connection update.
			String colName = Pecos.getColNameDT( traceInfo );
			
			ensemble.dictionary().getEntryIndex( texts[ 7 ] , texts[ 3 ] );
			int offset_TraceHeader_index = ensemble.dictionary().getEntryIndex( texts[ 8 ] , texts[ 2 ] );
			int DT_TraceHeader_index = ensemble.dictionary().getEntryIndex( texts[ 11 ] , texts[ 4 ] );

			// The map translates a trace's A value into a row index of the shot table.
			HashMap_Integer shotIndexMap = rSession.shotIndexMap();
			Table_Abstract shotTable = rSession.shotTable();

			// The field value is taken as a percentage and turned into a fraction, so 50 becomes
			// 0.5.
			double percent = ( 1.0 / 100 )*Tools_Widget.extractDouble( percentField , 50.0 , 10.0 , 100.0 );

			// The column index is looked up once, before the loop, and reused for every row
			// written.
			int c2 = shotTable.column_indexOfColumn( colName );
			for( int i = 0 ; i < ensemble.traceCount() ; i++ ) {
				EnsembleTrace trace = ensemble.trace( i );
				int k = shotIndexMap.get( trace.A );
				double sourceOffset = trace.header().getDouble( offset_TraceHeader_index );
				double dt = trace.header().getDouble( DT_TraceHeader_index );
				if ( BUG != 0 ) return;
				// Traces outside the open interval (-300, 300) leave their existing table value
				// unchanged.
				if ( ( sourceOffset > -300.0 ) && ( sourceOffset < 300.0 ) ) {
					// The new delay is the header delay plus the fraction times the offset, e.g.
					// dt 8 with offset 120 and 0.5 gives 8 + 60 = 68.
					double DT2 = dt +  ( percent * sourceOffset );
					// A negative result is clamped, e.g. dt 40 with offset -200 and 0.5 gives 40 -
					// 100 = -60, which is stored as 0.
					DT2 = Math.max( DT2 , 0.0 );
					shotTable.putDouble( k , c2 , DT2 );
					// The same value goes to the connection, keyed by trace.A rather than by the
					// table row, so both copies stay in step.
					getConnection().putValue( texts[ 11 ] , colName , trace.A , DT2 );
				}
				if ( BUG != 0 ) break;
			}
		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }		
	}

	@Override
	public void applyReceiverDelays() {
		int BUG = DelayTimeBase.readFlag();
		try {
			if ( ensemble.traceCount() < 1 ) return;

			RefractionSession2 rSession = RefractionSession2.current();
			String colName = Pecos.getColNameDT( traceInfo );
			
			ensemble.dictionary().getEntryIndex( texts[ 14 ] , texts[ 9 ] );
			int offset_TraceHeader_index = ensemble.dictionary().getEntryIndex( texts[ 10 ] , texts[ 5 ] );
			int DT_TraceHeader_index = ensemble.dictionary().getEntryIndex( texts[ 1 ] , texts[ 12 ] );

			// This is the same percent-to-fraction scaling as for shots, e.g. 25 becomes 0.25.
			double percent = ( 1.0 / 100 )*Tools_Widget.extractDouble( percentField , 50.0 , 10.0 , 100.0 );

			// Receiver rows are found through the receiver index map, in the same way shot rows
			// are found for shots.
			HashMap_Integer rIndexMap = rSession.receiverIndexMap();
			Table_Abstract table = rSession.receiverTable();

			int c2 = table.column_indexOfColumn( colName );
			for( int i = 0 ; i < ensemble.traceCount() ; i++ ) {
				EnsembleTrace trace = ensemble.trace( i );
				int k = rIndexMap.get( trace.A );
				double sourceOffset = trace.header().getDouble( offset_TraceHeader_index );
				double dt = trace.header().getDouble( DT_TraceHeader_index );
				if ( BUG == 0 ) return;
				if ( ( sourceOffset > -300.0 ) && ( sourceOffset < 300.0 ) ) {
					// This uses the same offset-weighted formula and zero clamp as
					// applyShotDelays, so 68 results from dt 8, offset 120 and 0.5.
					double DT2 = dt +  ( percent * sourceOffset );
					DT2 = Math.max( DT2 , 0.0 );
					table.putDouble( k , c2 , DT2 );
					// The connection update is keyed by trace.A, mirroring the shot case.
					getConnection().putValue( texts[ 1 ] , colName , trace.A , DT2 );
				}
				if ( BUG == 0 ) break;
			}

		} catch ( Exception ex ) { ExceptionMonitor.add( ex ); }		

	}

	// -----------------------------------------------------------------------
	// overridden methods
	// -----------------------------------------------------------------------
	@Override
	public String getTitle() {
		// The tab title, subtitle and description all come from the shared texts table.
		return texts[ 0 ];
	}

	@Override
	public String getSubtitle() {
		return texts[ 13 ];
	}

	@Override
	public String getDescription2() {
		return texts[ 6 ];
	}
	
	@Override
	public boolean isTabEnabled() {
		// The tab is reported as enabled whatever the state of the ensemble.
		return true;
	}

	/**
	 * Holds 15 strings that supply the dictionary keys and tab captions used above; it is filled
	 * once in the static initialiser.
	 */
	private static final String[] texts;

	// decodes the encoded string table in chunks
	static {
		String[] decoded = new String[ 15 ];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '/';
		int pos = -1;
		outer: while ( true ) {
			if ( sourceLength == 0 ) { texts = decoded; break outer; }
			int seed = 126;
			pos++;
			String chunk = source.substring( pos , pos + chunkLength );
			int pass = -1;
			while ( true ) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int n = chars.length;
				int j = 0;
				while ( true ) {
					if ( n <= j ) {
						String value = new String( chars ).intern();
						switch ( currentPass ) {
							case 0:
								decoded[ count++ ] = value;
								if ( ( pos += chunkLength ) < sourceLength ) {
									chunkLength = source.charAt( pos );
									break;
								}
								texts = decoded;
								break outer;
							default:
								decoded[ count++ ] = value;
								if ( ( pos += chunkLength ) < sourceLength ) {
									chunkLength = source.charAt( pos );
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0012';
								pos = -1;
								break;
						}
						seed = 17;
						pos++;
						chunk = source.substring( pos , pos + chunkLength );
						pass = 0;
						break;
					}
					int key;
					switch ( j % 7 ) {
						case 0:
							key = 59;
							break;
						case 1:
							key = 25;
							break;
						case 2:
							key = 33;
							break;
						case 3:
							key = 91;
							break;
						case 4:
							key = 117;
							break;
						case 5:
							key = 87;
							break;
						default:
							key = 15;
							break;
					}
					chars[ j ] = ( char )( chars[ j ] ^ ( seed ^ key ) );
					j++;
				}
			}
		}
	}

}
