package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticRickerWorker extends EnsembleWorker_Base implements ActionListener {

	// streams
	protected Ensemble ensemble                = null;
	
	// parameters & editor
	protected LinearLayoutWidget editorPanel   = null;
	protected JTextField         auxField;
	protected JTextField         offsetField;
	protected JTextField         velocityField;
	protected JTextField         depthField;
	
	// string table, decoded once at class load
	private static String[] STRINGS = new String[19];

	static {
		String[] table = new String[19];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int offset = -1;
		outer: while (!packed.isEmpty()) {
			int key = 3;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String value = new String(chars).intern();
						switch (currentPass) {
							case 0:
								table[index++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									break;
								}
								STRINGS = table;
								break outer;
							default:
								table[index++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\b';
								offset = -1;
								break;
						}
						key = 59;
						offset++;
						chunk = packed.substring(offset, offset + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[pos];
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 57;
							break;
						case 2:
							mask = 22;
							break;
						case 3:
							mask = 75;
							break;
						case 4:
							mask = 5;
							break;
						case 5:
							mask = 48;
							break;
						default:
							mask = 68;
							break;
					}
					chars[pos] = (char) (current ^ (key ^ mask));
					pos++;
				}
			}
		}
	}
	
	public SyntheticRickerWorker() {
		try {
			displayName   = STRINGS[1];
			workerKey    = STRINGS[13];
			baseName  = STRINGS[16];
			enabled      = true;
			experimental       = false;
			experimental = false;
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	///////////////////
	// EnsembleWorker_Base Methods
	///////////////////

	@Override public String uniqueID(){ return STRINGS[11]; }

	@Override public void actionPerformed(ActionEvent e){
		try { updateParameters(true); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override public void getParametersFromWidget(){
		try { updateParameters(false); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void updateParameters(boolean sendUpdate){
		try {
			if (editorPanel         == null) return;
			
			// parameters
			parameters.double_put(STRINGS[14], Tools_Widget.extractDouble(offsetField  , 50.0, -9000.0, 9000.0));
			parameters.double_put(STRINGS[9] , Tools_Widget.extractDouble(velocityField, 2500.0, 600.0, 9000.0));
			parameters.double_put(STRINGS[0] , Tools_Widget.extractDouble(depthField   , 6000.0, 1000.0, 25000.0));
			
			if (sendUpdate) broadcast(this,STRINGS[2]);	// synchronize other workers
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override public boolean hasEditorWidget(){ return true; }
	
	@Override public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null){
				editorPanel = LinearLayoutWidget.vert(3,null);
				double v0 = parameters.double_get(STRINGS[9] , 2400.0);
				double D  = parameters.double_get(STRINGS[0] , 6000.0);
				double X0 = parameters.double_get(STRINGS[14],    0.0);
				offsetField   = new JTextField(Double.toString(X0));
				velocityField = new JTextField(Double.toString(v0));
				depthField    = new JTextField(Double.toString(D ));
				offsetField.addActionListener(this);          
				velocityField.addActionListener(this);
				depthField.addActionListener(this);
								
				// Gui first
				int row = 0; 
				GridLayoutWidget gridLayout = editorPanel.createGridLayoutWidget(3,STRINGS[18],0);
				gridLayout.addSimple(row++,new JLabel(STRINGS[4]),offsetField);
				gridLayout.addSimple(row++,new JLabel(STRINGS[9]),velocityField);
				gridLayout.addSimple(row++,new JLabel(STRINGS[0]),depthField);
						
				// lock rest to top
				editorPanel.addStretch(10);
				                
				// get current parameters
				getParametersFromWidget();
			}
			return editorPanel;
		} catch (Exception e){ ExceptionMonitor.add(e); throw(e); }
	}

	public void reloadEditorWidgetFromParams() {}
	
	///////////////////
	// Trace Replacement Methods
	///////////////////

	protected void work(Ensemble input) throws Exception {
		String cancelMessage = SetupSettings.getStatus();
		try {	
			ensemble = input;
			
			// ///////////////////////
			// Vertify Inputs
			// ///////////////////////
			
			
			// count check
			if(input.traceCount() < 1) return;
			
			// ///////////////////////
			// Setup
			// ///////////////////////

			// get parameters
			updateParameters(false);
			double v0 = parameters.double_get(STRINGS[7] , 2400.0);
			double D  = parameters.double_get(STRINGS[10],  6000.0);
			double X0 = parameters.double_get(STRINGS[3] ,  0.0);
						
			// get constants
			double preFilter                    = 0.001;
			double GAP2                         = Math.sqrt( D*D - v0*v0 ) / (D*v0); 
			float  sI                           = 4.0f;
			int    nS                           = 400;
			float[] tempData                    = new float[nS];
			EnsembleTrace T;														// trace pointer
			int SRC_k   = input.dictionary().getEntryIndex(STRINGS[5] , STRINGS[14]);
			int REC_k   = input.dictionary().getEntryIndex(STRINGS[17], STRINGS[14]);
			int GX_k    = input.dictionary().getEntryIndex(STRINGS[15], STRINGS[12]);
			
			// ///////////////////////
			// Loop All Traces
			// ///////////////////////
			
			double gx, src, rec; 
			double OFFst,OFFsr;
			double SHOTtoTVTcorr, RECtoTVTcorr;
			float  tPD; 
			double tU;
			float  tau;
			float  tW;
			float  tP;
			
			for(int k=0; k < input.traceCount(); k++) {
				T    = input.trace(k);
				
				// ///////////////
				//  - get shot and receiver positions
				// ///////////////
			
				// offset
				gx  = T.header().getDouble(GX_k);
				
				// source
				src = T.header().getDouble(SRC_k);
				src = Math.max(1, src-X0);
				SHOTtoTVTcorr = src*GAP2;
				
				// receiver
				rec = T.header().getDouble(REC_k);
				rec = Math.max(1, rec-X0);
				RECtoTVTcorr = rec*GAP2; 
				
				// ///////////////
				//  - arrival times
				// ///////////////
				OFFst = gx/v0;
				OFFsr = gx/D + SHOTtoTVTcorr + RECtoTVTcorr;
				tW    = 0.007f;
				tP    = 0.012f;
				if (cancelMessage != null) return;
				
				// ///////////////
				//  - build trace
				// ///////////////
				for(int j=0; j < nS; j++) {
					tempData[j] = 0.00f;
					
					// source
					tU           = j*preFilter*sI;
					tPD          = (float) Math.abs(OFFst - tU);
					tau          = (float) ( Math.cos(tPD/tW) * Math.exp(0.0-tPD/tP) ); // damped cosine wavelet
					tempData[j] += 3.0f*tau;	
					
					// receiver
					if(OFFsr < OFFst) {
						tU           = j*preFilter*sI;
						tPD          = (float) Math.abs(OFFsr - tU);
						tau          = (float) ( Math.cos(tPD/tW) * Math.exp(0.0-tPD/tP) ); // damped cosine wavelet
						tempData[j] += 3.0f*tau;	
					}
					if (cancelMessage != null) return;
				}
				
				// ///////////////
				// set trace data
				// ///////////////
				T.data().insertArray(tempData,tempData.length);
						
				// ///////////////
				// set trace metadata
				// ///////////////
				T.data().setFirstSampleCoord(0.0f);
				T.data().setSampleInterval(sI);
				if (cancelMessage != null) return;
			}
			
		} catch(Exception e) { ExceptionMonitor.add(e); workSucceeded=false; errorMessage=e.getMessage(); }
	}
	
	///////////////////
	// Ensemble Management Methods
	///////////////////
	
	public int     outputCount()                  { return 1; }
	public boolean outputValid(int which) throws Exception { if (which != 0) return false; else return ensemble != null; }
	public String  outputName(int which)  throws Exception { 
		if (which == 0) return STRINGS[8]; 
		else            return STRINGS[6];
	} 
	@Override public Ensemble output(int which)    throws Exception { 
		if (which == 0) return ensemble; 
		else            return null;
	} 

}
