package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.GLI.Flags;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelTimeShiftWorkerBase extends EnsembleWorker_Base implements 
		IParameterWidgetListener, 
		ActionListener, 
		GenericObjectListener.Listener, 
		Messenger.Listener
{

    // Ensemble last processed; also served as the worker's output
    protected Ensemble ensemble = null;
    protected float[] sampleShifts = null;
    LinearLayoutWidget layoutWidget;protected LinearLayoutWidget layoutWidgetHolder_unused_guard;
    protected int unsetIndex = -9999;
    private static final String[] consts;

    // Decodes the string table: length-prefixed chunks XOR-ed with a per-block key
    static {
        String[] decoded = new String[24];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 84;
        boolean lastBlock = false;
        while (!data.isEmpty()) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 33;
            lastBlock = true;
        }
        consts = decoded;
    }

    public String uniqueID() {
        return consts[2];
    }

    public ModelTimeShiftWorkerBase() {
        try {

            hasEditor = true;

            this.displayName = consts[15];
            this.baseName = consts[8];
            this.description = consts[6];

            this.enabled = true;
            this.enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object target, Object o1) {
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object o) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            getParametersFromWidget();
            broadcast(this, consts[9]);
            
            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    

	@Override
	public void handleParameterWidgetChanged(Object sender) {
		
	}
   
	@Override
	public void getParametersFromWidget() {
		try {
			if(this.layoutWidget == null) return;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void storeBool(boolean state)
	{
        try {
			parameters.bool_put(consts[12], state);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
			try {
				if (layoutWidget == null) {
					 layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
					 Messenger.singleton().addListener(this);
				 }
			} catch (Exception ex) {
				throw wrapException(ex);
			}
            return layoutWidget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
    }
	
	
    @Override
    protected void work(Ensemble inputEnsemble) throws Exception {
        int[] d = IndexPool.acquire();


        try {
            this.ensemble = inputEnsemble;

            if (this.ensemble.traceCount() <1) return;
            if (!RefractionSession2.singleton().isReady()) return;

            //////// FLAGS


            Flags flags = RefractionSession2.singleton().flags();

            try
            {
                if(!flags.isLoaded()) flags.load();
            } catch (Exception ex)
            {
                throw wrapException(ex);

            }


            int fi = 1;
            while (true) {
                if (fi <= flags.count()) {
                    try
                    {
                        flags.select(fi);
                        fi++;
                        if (d == null) break;
                        if (d != null) continue;
                    } catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                    RefractionSession2.storeIndices(new int[1]);
                }
                this.parameters.bool_get(consts[14], true);
                break;
            }

            if (flags == null) {
                this.errorMessage = consts[21];
                this.workSucceeded = false;
                return;
            }

            EnsembleHeaderDictionary dict = this.ensemble.dictionary();

            int shouldSkipFlag =        dict.getEntryIndex(consts[0], consts[1] );



            int sourceIndex;
            if(ensemble.dictionary().containsEntry(consts[16], consts[3]))
            {
                sourceIndex =       ensemble.dictionary().getEntryIndex(consts[16], consts[10]);
            }
            else
            {
                sourceIndex = -9999;
            }

            int issueFlag =             dict.getEntryIndex(consts[17], consts[23]);

            int    receiverIndex;
            if(ensemble.dictionary().containsEntry(consts[4], consts[13]))
            {

                receiverIndex =     ensemble.dictionary().getEntryIndex(consts[4], consts[5]);
            }
            else
            {
                receiverIndex = -9999;
            }

            dict.addEntry(consts[22], consts[20], DataType.Double);
            ensemble.dictionary().addEntry(consts[18], consts[7], DataType.Double);


            boolean skip = false;


            for (int i=0;i<ensemble.traceCount();i++)
            {
                skip = false;
                EnsembleTrace trace = ensemble.trace(i);

                if(d==null) return;

                try
                {
                    if (trace.header().getBool(shouldSkipFlag) ||
                            trace.header().getBool(issueFlag)) {
                        skip = true;
                    }


                } catch (Exception ex)
                {
                    throw wrapException(ex);
                }


                int src_index = trace.header().getInt(sourceIndex);
                int rec_index  =trace.header().getInt(receiverIndex);

                float shift = 0;
                float f  = 0;

                if (!skip)
                {
                    try
                    {
                        f = ((float)flags.shiftFor(src_index, rec_index) * 1000f);
                        shift +=f;
                        trace.data().addShiftToFirstSampleCoord(-shift);
                    } catch (Exception ex)
                    {
                        shift = 0;
                    }

                }


            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
}
    

    
    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception {
    	try {
			if (index != 0) return false;
	        return (this.ensemble != null);
		} catch (Exception e) { throw wrapException(e); }
    }

    @Override
    public String outputName(int index) throws Exception {
    	try {
			return (index==0?consts[19] :  consts[11]);
		} catch (Exception e) {
			throw wrapException(e);
		}
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
			return (index==0?this.ensemble: null);
		} catch (Exception e) {
			throw wrapException(e);
		}
    }

    @Override
    public void reloadEditorWidgetFromParams() {

    }

    private static Exception wrapException(Exception ex) { return ex;		}

    
}
