package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble outputEnsemble = null;
    protected SliderWidget velocitySlider;
    protected LinearLayoutWidget editorLayout;
    protected float[] values = null;
    private static int[] flags;
    private static final String[] STRINGS;

    // Decodes the class's string table from length-prefixed, XOR-masked blobs
    static {
        String[] decoded = new String[20];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        int segmentLength = '\u0002';
        int position = -1;
        int key = 65;
        boolean lastBlob = false;
        setFlags(new int[4]);
        while (blobLength > 0) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            segmentLength = '\u0007';
            position = -1;
            key = 24;
            lastBlob = true;
        }
        STRINGS = decoded;
    }

    public LinearMoveoutWorker() {
        try {
            displayName = STRINGS[0];
            description = STRINGS[17];
            description = STRINGS[18];
            experimental = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public void reloadEditorWidgetFromParams() {}


    @Override
    public JComponent editorWidget() throws Exception {
        getFlags();
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);


                double velocity = parameters.double_get(STRINGS[5], 2000.);
                velocitySlider = new SliderWidget(this, null, STRINGS[8], 0, velocity, 200., 12000.);
                velocitySlider.setRangeLocked(false);


                String s = STRINGS[7];
                s += STRINGS[10];
                s += STRINGS[6];
                s += STRINGS[14];
                s += STRINGS[11];
                s += STRINGS[15];
                s += STRINGS[13];
                s += STRINGS[4];
                editorLayout.addComponent(velocitySlider,0);
                editorLayout.createGapLabel(20);
                editorLayout.addComponent( new JLabel(s), 10);
                Tools_FontChanger.changeSizeOfFont(editorLayout, -1, null, true);
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (RefractionSession2.getFlags() == null) {
            setFlags(new int[3]);
        }
        return editorLayout;
    }

    @Override
    public String uniqueID() {
        return STRINGS[19];
    }

    @Override
    protected void work(Ensemble ensem) throws Exception {
        int[] currentFlags = getFlags();
        try {
            outputEnsemble = ensem;

            double velocity = parameters.double_get(STRINGS[5], 0.0);
            boolean handled = true;
            if (Math.abs(velocity) < .001) {
                handled = false;
                workSucceeded = handled;
                errorMessage = STRINGS[12];
                return;
            }

            handled = Tools_Ensemble.applyLinearMoveout(ensem, velocity);

            if (!handled) {
                workSucceeded = handled;
                errorMessage = STRINGS[3];
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
        if (currentFlags == null) {
            RefractionSession2.setFlags(new int[4]);
        }
    }

    @Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		if(0 == index) {
			return null != outputEnsemble;
		}
		return false;
	}

	@Override
	public String outputName(int index) throws Exception {
		if(0 == index) {
			return STRINGS[2];
		}
		return STRINGS[16];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if(0 == index) {
			return outputEnsemble;
		}
		return null;
	}

    public void handleParameterWidgetChanged(Object source){
        try{
            getParametersFromWidget();
            this.broadcast(this, STRINGS[9]);
        }catch(Exception ex){ExceptionMonitor.add(ex);}
    }

    @Override
    public void getParametersFromWidget() {
        try{
            if(editorLayout == null) return;
            parameters.double_put(STRINGS[1], velocitySlider.getDoubleValue());
        }catch(Exception ex){ExceptionMonitor.add(ex);}
    }

    public static void setFlags(int[] newFlags) {
        flags = newFlags;
    }

    public static int[] getFlags() {
        return flags;
    }

}
