package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SmoothedDerivativeWorker extends EnsembleWorker_Base implements
IParameterWidgetListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener {
	
	protected Ensemble inputEnsemble = null;
	
	protected float[] samples = new float[10];
	protected float[] cumulativeEnergy = new float[10];
	protected float[] squares = new float[10];
	protected float[] derivative = new float[10];
	
	protected LinearLayoutWidget layout;
	protected ModeSelectorWidget modeSelector;
	protected SpinnerNumberModel spinnerModel;
	protected JSpinner spinner;
	
	private static final String[] STRINGS;
	
	// Decodes the packed string table: two blocks, each a run of length-prefixed segments
	static
	{
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = '\u0016';
		int position = -1;
		int key = 51;
		boolean secondBlock = false;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
			for( int k = 0; k < chars.length; k++ )
			{
				int mask;
				switch( k % 7 )
				{
					case 0: mask = 27; break;
					case 1: mask = 124; break;
					case 2: mask = 26; break;
					case 3: mask = 78; break;
					case 4: mask = 123; break;
					case 5: mask = 26; break;
					default: mask = 28; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String( chars ).intern();
			position += segmentLength;
			if( position < packedLength )
			{
				segmentLength = packed.charAt( position );
				continue;
			}
			if( secondBlock )
				break;
			secondBlock = true;
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0007';
			position = -1;
			key = 43;
		}
		STRINGS = decoded;
	}
	
	public SmoothedDerivativeWorker() {
		try {
			enabled = true;
			displayName = STRINGS[16];
			baseName = STRINGS[0];
			description = STRINGS[7];
			hasEditor = true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener( Object o, Object message )
	{
		try
		{
			saveParams( true );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return STRINGS[13];
	}
	
	 @Override
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			saveParams( true );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	 @Override
	public void getParametersFromWidget()
	{
		try
		{
			if( layout == null )
				return;
			saveParams( false );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	 public boolean hasEditorWidget()
	{
		return true;
	}
	 @Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if( layout == null )
			{
				RefractionSession2 r = RefractionSession2.getInstance();
				r.isValid();
				
				layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				modeSelector = new ModeSelectorWidget( LinearLayoutWidget.Direction.Horizontal, STRINGS[1], STRINGS[12], STRINGS[2], STRINGS[4] );
				layout.addComponent( modeSelector, 0 );
				modeSelector.getChangeListener().addListener( this );
				
				spinnerModel = new SpinnerNumberModel( 1, 1, 20, 1 );
				spinner = new JSpinner( spinnerModel );
				layout.addHorzPair( new JLabel( STRINGS[5] ) , 2, spinner, 2 );
				spinner.addChangeListener( this );
				
				layout.addStretch( 10 );
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true );
			}
			return layout;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void markChanged()
	{
		try
		{
			parameters.bool_put( STRINGS[6], true );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void saveParams( boolean broadcast )
	{
		try
		{
			if( layout == null )
				return;
			parameters.int_put( STRINGS[1], modeSelector.selectedIndex() );
			parameters.int_put( STRINGS[8], spinnerModel.getNumber().intValue() );
			
			if( broadcast )
				broadcast( this, STRINGS[14] );
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e)
	{
		try
		{
			saveParams( true );
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	
	public String getColumnName()
	{
		try
		{
			return STRINGS[15];
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			saveParams( true );
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			saveParams( true );
		} catch(Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	
	@Override
	protected void work( Ensemble input ) throws Exception
	{
		RefractionSession2[] handles = PickingWorker.getSharedHandles();
		try
		{
			RefractionSession2 s = RefractionSession2.getInstance();
			s.isValid();
			inputEnsemble = input;
			
			int mode = parameters.int_get( STRINGS[9], 0 );
			int w = parameters.int_get( STRINGS[10], 0 );
			
			for( int n = 0; n < inputEnsemble.traceCount(); n++ )
			{
				EnsembleTrace trace = inputEnsemble.trace(n);
				int count = trace.data().length();
				// without shared handles no trace is processed
				if( handles == null )
					break;
				if( samples.length < count )
				{
					int newSize = count + 100;
					samples = new float[newSize];
					cumulativeEnergy = new float[newSize];
					squares = new float[newSize];
					derivative = new float[newSize];
				}
				
				trace.data().copyToArray( samples );
				
				cumulativeEnergy[0] = samples[0]*samples[0];
				for( int i = 1; handles != null && i < count; ++i )
					cumulativeEnergy[i] = cumulativeEnergy[i-1] + samples[i]*samples[i];
				
				for( int i = 0; handles != null && i < count; ++i )
					squares[i] = samples[i]*samples[i];
				
				for( int i = 0; handles != null && i <= w; ++i )
				{
					derivative[i] = 0;
					derivative[count-1-i] = 0;
				}
				
				int i = w+1;
				while( handles != null && i < count-1-w )
				{
					float sum = 0; 
					for( int curWindow = 1; handles != null && curWindow <= w; curWindow++ )
						sum += (squares[i + curWindow] - squares[i - curWindow]) / (2 * curWindow);
					
					derivative[i] = sum/w;
					++i;
				}
				if( handles == null || mode == 1 )
					trace.data().insertArray( squares, count );
				if( mode == 2 )
					trace.data().insertArray( derivative, count );
			}
		} catch(Exception e) {
			ExceptionMonitor.add( e );
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		if( RefractionSession2.getActive() == null )
			PickingWorker.setSharedHandles( new RefractionSession2[5] );
	}
	
	 @Override
	public int outputCount()
	{
		return 1;
	}
	 @Override
	public boolean outputValid( int n ) throws Exception
	{
		if( n == 0 )
			return inputEnsemble != null;
		return false;
	}
	
	 @Override
	public String outputName( int n ) throws Exception
	{
		if( n == 0 )
			return STRINGS[3];
		return STRINGS[11];
	}
	 @Override
	public Ensemble output( int n ) throws Exception
	{
		if( n == 0 )
			return inputEnsemble;
		return null;
	}
	@Override
	public void reloadEditorWidgetFromParams()
	{
	}
}
