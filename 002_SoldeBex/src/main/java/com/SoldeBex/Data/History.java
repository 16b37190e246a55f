package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

public class History
{
    protected String fileName;
    protected ArrayList<String> lines;
    protected long startTime;
    private static final String[] stringTable;

    // decodes the packed string table
    static
    {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0004';
        int key = 122;
        int index = -1;
        boolean secondPart = false;
        while (packedLength > 0)
        {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 21;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(index);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0003';
            index = -1;
            key = 85;
            secondPart = true;
        }
        stringTable = table;
    }

    public History(String file)
    {
        boolean batchMode = Table_Abstract.isBatchMode();
        lines = new ArrayList<String>();
        startTime = System.currentTimeMillis();
        try
        {
            fileName = file;
            if (Tools_FileSystem.exists_file(fileName))
            {
                BufferedReader in = new BufferedReader(new FileReader(fileName));
                String line = in.readLine();
                while (line != null)
                {
                    lines.add(line);
                    line = in.readLine();
                    if (!batchMode)
                    {
                        return;
                    }
                }
                in.close();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void fillDefaultListModel(DefaultListModel<String> dlm)
    {
        boolean interactive = Table_Abstract.isInteractive();
        try
        {
            dlm.clear();
            for (String s : lines)
            {
                dlm.addElement(s);
                if (interactive)
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public String getFileName()
    {
        return fileName;
    }
    public void add(String s)
    {
        try
        {
            lines.add(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void addWithTimeNoSpace(String s)
    {
        try
        {
            Date n = new Date();
            String ns = n.toString();
            lines.add(ns + stringTable[2] + s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void addWithElapsedTimeNoSpace(String    s)
    {
        try
        {
            long t = System.currentTimeMillis()-startTime;
            String ns = Tools_Strings.runTimeMessage((int)(t/1000));
            lines.add(ns + stringTable[1] + s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void addWithElapsedTime(String s)
    {
        try
        {
            long t = System.currentTimeMillis()-startTime;
            String ns = Tools_Strings.runTimeMessage((int)(t/1000));
            s = ns + stringTable[3] + s;
            lines.add(stringTable[5]);
            lines.add(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void addWithTime(String s)
    {
        try
        {
            Date n = new Date();
            String ns = n.toString();
            s = ns + stringTable[0] + s;
            lines.add(stringTable[4]);
            lines.add(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void save()
    {
        boolean interactive = Table_Abstract.isInteractive();
        try
        {
            BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
            for (String s : lines)
            {
                out.write(s);
                out.newLine();
                if (interactive)
                    return;
            }
            out.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /** The edit log's entry: a timed line, written at once; append is the same. */
    public void logMessage(String s)
    {
        addWithTime(s);
        save();
    }

    public void append(String s) { logMessage(s); }

    /** Logs a column written into a table. */
    public void logCopy(Table_Abstract table, String column) throws Exception { logMessage(table.name() + "." + column); }

    /** Logs a column of a table cleared. */
    public void clearColumn(String table, String column) { logMessage(table + "." + column); }

    public void resetStartTime()
    {
        startTime = System.currentTimeMillis();
    }
}
