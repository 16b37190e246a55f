/*
 * Copies per-trace delay values from the loaded ensemble's headers into the session's shot or
 * receiver table, then notifies the tomography model. Both apply methods follow the same path.
 * They stop early on an empty ensemble or a missing model. They look up a header entry and a table
 * column once, then map each trace's A value to a table row, write the value if it lies in range,
 * and log the change. Labels and lookup keys come from a string table built by the static
 * initializer.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class TraceDelayApplier extends DelayTimeBase implements TabContent
{
    @Override
    public String getTitle() {
        return strings[9];
    }

    @Override
    public String getSubtitle() {
        return strings[4];
    }

    @Override
    public String getDescription2() { return strings[10]; }

    @Override
    public boolean isTabEnabled() {
        // The tab is always enabled.
        return true;
    }

    public TraceDelayApplier()
    {
        // Passes 4000 to the DelayTimeBase constructor.
        super(4000);
    }

    @Override
    public void applyShotDelays()
    {
        // The released flag is read once, before the loop, so the check inside the loop sees this
        // snapshot and either returns at the first trace or never.
        boolean released = RayTracer.isReleased();
        try
        {
            // An empty ensemble returns before the session is touched.
            if (ensemble.traceCount() < 1)
                return;

            RefractionSession2 session = RefractionSession2.instance();
            TomographyModel tomography = session.tomographyModel();
            if (tomography == null)
                return;

            HashMap_Integers<TomographyModel.Station> map = tomography.shotStations;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            // The header entry index and the column index are looked up once and reused for every
            // trace.
            int code = dictionary.getEntryIndex(strings[0], strings[5]);
            HashMap_Integer shotFileIndexer = session.shotIndex();
            int index2;
            String message;
            Table_Abstract table = session.shotTable();
            int column = table.column_indexOfColumn(strings[7]);


            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                // The trace's A value is mapped through the session shot index to a row of the
                // shot table.
                index2 = shotFileIndexer.get(trace.A);
                double value = trace.header().getDouble(code);
                if(released) return;

                // only values strictly inside (-3000, 3000) are applied
                if (!(value > -3000 && value < 3000)) continue;

                // Only in-range values get here: -2999.9 is written, while 3000, -3000 and NaN
                // (which fails both comparisons) are skipped.
                table.putDouble(index2, column, value);
                message = strings[3];
                // Each written value is logged with the trace's A value, so the log holds one
                // entry per changed row.
                changeLog().record(message, strings[7], trace.A, value);
            }
            // The model is notified once, after all rows are written. The early returns inside the
            // loop skip this call.
            tomography.shotDelaysChanged();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applyReceiverDelays()
    {
        boolean released = RayTracer.isReleased();
        try
        {
            if (ensemble.traceCount() < 1) return;

            RefractionSession2 session = RefractionSession2.instance();
            TomographyModel tomography = session.tomographyModel();
            if (tomography == null) return;

            HashMap_Integers<TomographyModel.Station> map = tomography.receiverStations;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            // Same flow as applyShotDelays, but with a different header entry, the receiver index
            // and the receiver table.
            int code = dictionary.getEntryIndex(strings[6], strings[2]);
            HashMap_Integer recFileIndexer = session.receiverIndex();
            int index2;
            String line;
            Table_Abstract table = session.receiverTable();
            int column = table.column_indexOfColumn(strings[1]);


            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace trace = ensemble.trace(i);
                index2 = recFileIndexer.get(trace.A);
                double value = trace.header().getDouble(code);
                if (released) return;

                // only values strictly inside (-3000, 3000) are applied
                if (!(value > -3000 && value < 3000)) continue;


                table.putDouble(index2, column, value);
                line = strings[8];
                // The receiver log entry uses a different message but the same second label as the
                // shot log.
                changeLog().record(line, strings[7], trace.A, value);
            }
            // Called once per run; the early return on the released snapshot skips it.
            tomography.receiverDelaysChanged();
        }
        catch (Exception e)
        {
            // Any failure in the loop ends the run without notifying the model, although rows
            // already written stay changed.
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;

    // decodes the string table: two encoded sources, each a sequence of length-prefixed parts
    static
    {
        // Eleven slots, shared by both sources and filled in order through end.
        String[] tempStorage = new String[11];
        int end = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = 5;
        int i = -1;
        int key = 1;
        boolean secondPart = false;
        while(encodedLength > 0)
        {
            i++;
            char[] charArray = encoded.substring(i, i + partLength).toCharArray();
            int keyBase = key;
            for(int iTemp = 0, arrayLength = charArray.length; iTemp < arrayLength; iTemp++)
            {
                int keyConstant;
                switch (iTemp % 7)
                {
                    case 0: keyConstant = 0x5e; break;
                    case 1: keyConstant = 0x4f; break;
                    case 2: keyConstant = 0x62; break;
                    case 3: keyConstant = 0x7e; break;
                    case 4: keyConstant = 0x2c; break;
                    case 5: keyConstant = 0x56; break;
                    default: keyConstant = 0x18; break;
                }
                charArray[iTemp] = (char)(charArray[iTemp] ^ (keyBase ^ keyConstant));
            }
            String string = new String(charArray);
            string = string.intern();
            tempStorage[end++] = string;

            i += partLength;
            if(i < encodedLength)
            {
                // The character after each part gives the length of the next part.
                partLength = encoded.charAt(i);
                continue;
            }
            if(secondPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            // The second source starts with its own first part length and key.
            partLength = 75;
            i = -1;
            key = 111;
            secondPart = true;
        }
        strings = tempStorage;
    }
}
