package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Builds traces from the time, elevation and velocity grids and writes them to a SEG-Y file.
 */
public class DelayTimeAction extends ActionBase {
    public DelayTimeAction() {
        enabled = true;
        title = lookupStrings[14];
        usesParameters = false;
        flags = 512;
    }

    //
    //
    //		ACTION ATTRIBUTES		//
    //
    //

    /**
     * Crossline spacing.
     */
    protected double crosslineSpacing = 100.0;

    /**
     * Inline spacing.
     */
    protected double inlineSpacing = 100.0;

    /**
     * Number of samples per output trace.
     */
    protected int numSamples = 100;

    /**
     * Sample interval of the output file.
     */
    protected float sampleInterval = 10;

    /**
     * Value written where the sample time reaches the first elevation grid.
     */
    protected double fillValue = 10000;


    //
    //
    //		WORKING MEMBERS		//
    //
    //

    /**
     * Smallest value of the second elevation grid.
     */
    protected double minDelay = Double.MAX_VALUE;

    /**
     * Largest value of the time grid.
     */
    protected double maxDelay = Double.MIN_VALUE;

    /**
     * Time from which the number of time steps is derived.
     */
    protected double maxTime = 200;

    /**
     * Number of time steps, at least one.
     */
    protected int timeStepCount = 1;

    /**
     * Cleared when the maximum time is below one.
     */
    protected boolean hasValidRange = true;

    /**
     * Trace data.
     */
    protected float[] outputTrace;

    /**
     * Copy of trace data.
     */
    protected float[] outputTraceCopy;

    /**
     * Time bin geometry.
     */
    protected BinGeometry timeGrid;

    /**
     * Time grid data values.
     */
    protected float[][] timeValues;

    /**
     * First elevation grid geometry.
     */
    protected BinGeometry elevationGrid0;

    /**
     * First elevation grid data values.
     */
    protected float[][] elevationValues0;

    /**
     * Second elevation grid geometry.
     */
    protected BinGeometry elevationGrid1;

    /**
     * Second elevation grid data values.
     */
    protected float[][] elevationValues1;

    /**
     * First velocity grid geometry.
     */
    protected BinGeometry velocityGrid0;

    /**
     * First velocity grid data values.
     */
    protected float[][] velocityValues0;

    /**
     * Second velocity grid geometry.
     */
    protected BinGeometry velocityGrid1;

    /**
     * Second velocity grid data values.
     */
    protected float[][] velocityValues1;
    private static final String[] lookupStrings;
    static {
       //decodes the lookup strings
       String[] decoded = new String[21];
       int count = 0;
       String encoded = "";
       int encodedLength = "".length();
       char block = '\u0005';
       int pos = -1;
       outer:
       while (true) {
          if (encodedLength == 0) { lookupStrings = decoded; break outer; }
          int key = 48;
          pos++;
          String substring = encoded.substring(pos, pos + block);
          int stage = -1;
          while (true) {
             char[] buffer = substring.toCharArray();
             int bufferLength = buffer.length;
             int j = 0;
             while (true) {
                if (bufferLength <= j) {
                   String decrypted = new String(buffer).intern();
                   switch (stage) {
                      case 0:
                         decoded[count++] = decrypted;
                         if ((pos += block) < encodedLength) {
                            block = encoded.charAt(pos);
                            break;
                         }
                         lookupStrings = decoded;
                         break outer;
                      default:
                         decoded[count++] = decrypted;
                         if ((pos += block) < encodedLength) {
                            block = encoded.charAt(pos);
                            continue outer;
                         }
                         encoded = "";
                         encodedLength = "".length();
                         block = '\t';
                         pos = -1;
                         break;
                   }
                   key = 96;
                   pos++;
                   substring = encoded.substring(pos, pos + block);
                   stage = 0;
                   break;
                }
                int mask;
                switch (j % 7) {
                   case 0:
                      mask = 39;
                      break;
                   case 1:
                      mask = 39;
                      break;
                   case 2:
                      mask = 95;
                      break;
                   case 3:
                      mask = 115;
                      break;
                   case 4:
                      mask = 67;
                      break;
                   case 5:
                      mask = 47;
                      break;
                   default:
                      mask = 77;
                      break;
                }
                buffer[j] = (char) (buffer[j] ^ (key ^ mask));
                j++;
             }
          }
       }
    }

    @Override
    protected void initialize() {
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
       try {
          RefractionSession2 session = RefractionSession2.current();

          session.project().tables().refresh();

          //set files up
          timeGrid = FileNameChecker.loadGrid(inlineSpacing, crosslineSpacing, lookupStrings[20], false);
          timeValues = timeGrid.values();
          elevationGrid0 = FileNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(0), false);
          elevationValues0 = elevationGrid0.values();
          elevationGrid1 = FileNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(1), false);
          elevationValues1 = elevationGrid1.values();

          velocityGrid0 = FileNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(0), false);
          velocityValues0 = velocityGrid0.values();
          velocityGrid1 = FileNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(1), false);
          velocityValues1 = velocityGrid1.values();

          //calculate size of output
          for (int ln = 0; ln < elevationGrid1.numInline(); ln++) {
             for (int cn = 0; cn < elevationGrid1.numCrossline(); cn++) {
                float elv1 = elevationValues1[ln][cn];
                float trv = timeValues[ln][cn];
                minDelay = Math.min(minDelay, elv1);
                maxDelay = Math.max(maxDelay, trv);
             }
          }
          numSamples = (int) ((maxDelay - minDelay) / sampleInterval) + 5;  //Add a few extra samples at the end.
          timeStepCount = (int) (maxTime / sampleInterval);
          timeStepCount = Math.max(1, timeStepCount);
          if (maxTime < 1) {
             hasValidRange = false;
          }

          //create output variables
          outputTrace = new float[numSamples];
          outputTraceCopy = new float[numSamples];

          //create output file
          Segy_Exporter exp = new Segy_Exporter();
          exp.fileName = session.projectPath() + lookupStrings[7];
          exp.sampleInterval = sampleInterval;
          exp.sampleCount = numSamples;
          exp.dictionary = new Segy_Dictionary();
          exp.dictionary.addEntry(lookupStrings[4], lookupStrings[2], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[8], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[1], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[10], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[5], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[12], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[15], DataType.Int, DataType.Int, 220, Segy_Dictionary.Modification.None, 1);
          exp.dictionary.addEntry(lookupStrings[0], lookupStrings[17], DataType.Int, DataType.Int, 224, Segy_Dictionary.Modification.None, 1);
          exp.prepareFile();

          //write output file
          for (int ln = 0; ln < elevationGrid1.numInline(); ln++) {
             Ensemble ens = new Ensemble();
             int hix = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[3], DataType.Int);
             int hiy = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[13], DataType.Int);
             int hiln = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[16], DataType.Int);
             int hicl = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[9], DataType.Int);
             int hie0 = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[19], DataType.Int);
             int hie1 = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[11], DataType.Int);
             int hiv0 = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[6], DataType.Int);
             int hit = ens.dictionary().addEntry(lookupStrings[0], lookupStrings[18], DataType.Int);

             for (int cn = 0; cn < elevationGrid1.numCrossline(); cn++) {
                //get trace data
                double x = elevationGrid1.xAt(ln, cn);
                double y = elevationGrid1.yAt(ln, cn);
                double elv1 = elevationValues1[ln][cn];
                double v0 = velocityValues0[ln][cn];
                double v1 = velocityValues1[ln][cn];
                double e0 = elevationValues0[ln][cn];
                double trv = timeValues[ln][cn];

                //generate time samples
                for (int i = 0; i < numSamples; i++) {
                   double time = trv - i * sampleInterval;
                   if (time >= e0) {
                      outputTrace[i] = (float) fillValue;
                   } else {
                      outputTrace[i] = (float) v0;
                   }
                   if (time < elv1) {
                      outputTrace[i] = (float) v1;
                   }
                }

                //copy trace data into output container
                for (int i = 0; i < numSamples; i++) {
                   outputTraceCopy[i] = outputTrace[i];
                }

                //export trace data
                EnsembleTrace traceWrapper = ens.addTrace();
                traceWrapper.header().putDouble(hie0, e0);
                traceWrapper.header().putDouble(hie1, elv1);
                traceWrapper.header().putDouble(hiv0, v0);
                traceWrapper.header().putInt(hiln, ln);
                traceWrapper.header().putInt(hicl, cn);
                traceWrapper.header().putDouble(hix, x);
                traceWrapper.header().putDouble(hiy, y);
                traceWrapper.header().putDouble(hit, trv);
                traceWrapper.data().insertArray(outputTraceCopy, numSamples);
             }

             exp.appendEnsemble(ens, false);
          }
       } catch (Exception exception) {
          ExceptionMonitor.add(exception);
          this.errorMessage = exception.getMessage();
          failed = true;
          return false;
       }

       return true;
    }
}
