package com.BrasaLin.Refraction.DelayTime;

import static java.lang.Math.max;
import static java.lang.Math.min;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

import com.BrasaLin.Refraction.RefractionSession2;

public class DelayTimeColumns
{
	public static void				computeAllTables()
	{
		try
		{
			computeTable			( RefractionSession2.getInstance().receiverTable() );
			computeTable			( RefractionSession2.getInstance().shotTable() );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	
	public static void				computeTable( Table_Abstract at )
	{
		boolean russianVodka				= SetupSettings.isEnabled();
		
		
		
		try
		{
			// grab all the required columns:
			
			int	colDtAnisMag				= at.column_indexOfColumn( Pecos.getColNameDtAnisMag( 1 ) );
			
			int	colVel0						= at.column_indexOfColumn( Pecos.getColNameVel( 0 ) );
			int	colVel1						= at.column_indexOfColumn( Pecos.getColNameVel( 1 ) );
			int	colDt						= at.column_indexOfColumn( Pecos.getColNameDT( 1 ) );
			
			
			// Append two new columns for the max/min values
			
			int maxDelayCol					= at.column_append	( columnNames[1], DataType.Double );
			int minDelayCol					= at.column_append	( columnNames[0], DataType.Double );
			
			
			// compute the max and min values:
			
			for ( int i = 0; i < at.row_count(); i++ )
			{
				double v0					= at.getDouble		( i, colVel0 );
				double v1					= at.getDouble		( i, colVel1 );
				
				v0							= max( .1 * v1, v0 );			// clamp v0 to v1
				v0							= min( .99 * v1, v0 );
				
				
				double t					= at.getDouble		( i, colDt );
				double ta					= at.getDouble		( i, colDtAnisMag );
				
				t							= max( 1, t );
				
				
				double er					= 1e-3 * t * ( v0 * v1 ) / Math.sqrt( v1 * v1 - v0 * v0 );		// layer thickness
				
				
				double dtpos				= max( 1e-3, 1e-3 * ( t + ta ) );
				double dtneg				= max( 1e-3, 1e-3 * ( t - ta ) );
				
				
				double ratioPos				= er * v1 / Math.sqrt( er * er + dtpos * dtpos * v1 * v1 );
				double ratioNeg				= er * v1 / Math.sqrt( er * er + dtneg * dtneg * v1 * v1 );
				
				
				double rPos					= max( ratioPos, ratioNeg );
				double rNeg					= min( ratioPos, ratioNeg );
				
				
				at.putDouble				( i, maxDelayCol, rPos );
				at.putDouble				( i, minDelayCol, rNeg );
				
				if ( !russianVodka ) return;
			}
	
			RefractionSession2.getInstance().getDatabase().updateColumn( at, columnNames[2] );
			RefractionSession2.getInstance().getDatabase().updateColumn( at, columnNames[3] );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
	
	
	private static final String[]	columnNames;
	
	
	static
	{
		String[] decoded			= new String[4];
		
		int count					= 0;
		
		String encoded				= "";
		
		int encodedLength			= "".length();
		
		char segmentLength			= '\u000e';
		
		int pos						= -1;
		
		int key						= 16;
		
		boolean lastPart			= false;
		
		
		// each segment is followed by the length of the next one; the second part uses another key
		for (;;)
		{
			if ( encodedLength == 0 ) break;
			pos++;
			
			char[] chars			= encoded.substring( pos, pos + segmentLength ).toCharArray();
			
			for ( int n = 0; n < chars.length; n++ )
			{
				int mask;
				
				switch ( n % 7 )
				{
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 72;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 35;
						break;
					default:
						mask = 87;
						break;
				}
				
				chars[n]			= (char) ( chars[n] ^ ( key ^ mask ) );
			}
			
			decoded[count++]		= new String( chars ).intern();
			
			if ( ( pos += segmentLength ) < encodedLength )
			{
				segmentLength		= encoded.charAt( pos );
				continue;
			}
			
			if ( lastPart )
				break;
			
			encoded					= "";
			encodedLength			= "".length();
			segmentLength			= '\u000e';
			pos						= -1;
			key						= 91;
			lastPart				= true;
		}
		
		columnNames = decoded;
	}
}
