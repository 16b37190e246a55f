package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;

public class DelayTimeVelocityGrid extends ActionBase {
    public DelayTimeVelocityGrid() {
        enabled = true;
        title = lookupStrings[3];
        usesParameters = true;
        flags = 512;
        usesParameters = false;
        usesParameters = true;
    }

    /** The project's traces, work grid and velocity grids (DelayTimeRefraction), readied before each run. */
    protected com.BrasaLin.Refraction.DelayTimeRefraction refraction;

    @Override
    protected void initialize() {
       try {
          refraction = RefractionSession2.current().getDelayTimeRefraction().prepare();
       } catch (Exception e) {
          ExceptionMonitor.add(e);
       }
    }

    public boolean autoRun = true;
    public int smoothingPasses = 1;
    public boolean applyReciprocal = false;
    public double smoothingRadius = 2.0;
    public boolean clipRange = false;
    public double minValue = 30;
    public double maxValue = 30000;
    private static final String[] lookupStrings;
    static {
       //decodes the lookup strings
       String[] decoded = new String[7];
       int count = 0;
       String encoded = "";
       int encodedLength = "".length();
       char block = '=';
       int pos = -1;
       outer:
       while (true) {
          int key = 27;
          if (++pos >= encodedLength) { lookupStrings = decoded; break; }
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
                         block = '\u0006';
                         pos = -1;
                         break;
                   }
                   key = 70;
                   pos++;
                   substring = encoded.substring(pos, pos + block);
                   stage = 0;
                   break;
                }
                int mask;
                switch (j % 7) {
                   case 0:
                      mask = 105;
                      break;
                   case 1:
                      mask = 19;
                      break;
                   case 2:
                      mask = 24;
                      break;
                   case 3:
                      mask = 7;
                      break;
                   case 4:
                      mask = 111;
                      break;
                   case 5:
                      mask = 93;
                      break;
                   default:
                      mask = 14;
                      break;
                }
                buffer[j] = (char) (buffer[j] ^ (key ^ mask));
                j++;
             }
          }
       }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
       try {
          RefractionSession2 session = RefractionSession2.current();

          double maxVelocity = 29000;
          double minVelocity = 400.0;
          if (!session.units_feet()) {
             maxVelocity /= 3.1;
             minVelocity /= 3.1;
          }

          //set grid to use
          parameters.string_get(lookupStrings[1], lookupStrings[6]);
          int gridNumber = this.parameters.int_get(lookupStrings[5], 1); //1 is first layer, 2 is second layer

          //validate inputs
          if (gridNumber < 1 || gridNumber > refraction.layerCount) {
             this.errorMessage = lookupStrings[2];
             failed = true;
             return false;
          }

          //get access to data
          TraceTable_Huge table = refraction.traces;
          BinGeometry velocityGrid = refraction.workGrid;
          velocityGrid.clear();

          //only traces with status 0 in the chosen layer, a time from 0.1 up to 6000 and an offset of at least 10
          //velocities outside the allowed range are counted and skipped
          int rejectedCount = 0;
          for (long i = 0; i < table.rowCount(); i++) {
             int grid = table.getInt(i, refraction.colLayer);
             float time_ms = table.getFloat(i, refraction.colTime);
             float offset = table.getFloat(i, refraction.colOffset);
             int st = table.getInt(i, refraction.colStatus);
             if (!(st == 0 && gridNumber == grid && time_ms >= 0.1f && time_ms < 6000 && offset >= 10)) {
                continue;
             }
             double dv = (1e3 * offset) / time_ms;
             if (dv < minVelocity || dv > maxVelocity) {
                rejectedCount++;
                continue;
             }
             int ln = table.getInt(i, refraction.colInline);
             int cl = table.getInt(i, refraction.colCrossline);
             velocityGrid.addSample(ln, cl, offset, time_ms, 1.0f);
          }
          System.out.println(lookupStrings[4] + rejectedCount);

          //grid and smooth with fixed or user settings
          if (autoRun) {
             velocityGrid.interpolate(7.0, true);
             velocityGrid.smooth(5);
          } else {
             velocityGrid.interpolate(2.0, true);
             velocityGrid.smooth(smoothingPasses);
          }

          //store 1000 divided by the accumulated values
          float[][] validVelocityValues = velocityGrid.values();
          float[][] allVelocityValues = velocityGrid.accumulated;
          final int ln = velocityGrid.numInline();
          final int cl = velocityGrid.numCrossline();
          for (int i = 0; i < ln; i++) {
             for (int j = 0; j < cl; j++) {
                validVelocityValues[i][j] = 1000.0f / allVelocityValues[i][j];
             }
          }

          //optional filter
          if (applyReciprocal) {
             velocityGrid.filter(smoothingRadius);
          }

          //clip to range
          if (clipRange) {
             velocityGrid.clip((float) minValue, (float) maxValue, PolygonUsage.NotUsed, null);
          }

          //write values
          refraction.velocityModel.setLayerGrid(velocityGrid, gridNumber);
          refraction.velocityDisplay.setLayerGrid(velocityGrid, gridNumber);
          refraction.velocityModel.update();
          refraction.velocityDisplay.update();

          //post processing
          refraction.velocityModel.rebuild();
          refraction.velocityDisplay.rebuild();
          session.project().notifyChanged();
          refraction.velocityModel.modified = true;
          refraction.velocityDisplay.modified = true;

          //update the history
          History history = session.project().history();
          history.addWithTime(lookupStrings[0] + Integer.toString(gridNumber));
          history.save();
       } catch (Exception exception) {
          ExceptionMonitor.add(exception);
          this.errorMessage = exception.getMessage();
          failed = true;
          return false;
       }
       return true;
    }
}
