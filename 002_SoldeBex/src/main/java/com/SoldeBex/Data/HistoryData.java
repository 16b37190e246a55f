package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

public class HistoryData implements Serializable
{
    protected ArrayList<String> history;
    protected long startTime;
    private static final String[] stringTable;

    // decodes the packed string table
    static
    {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\r';
        int key = 70;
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
                        mask = 9;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 124;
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
            segmentLength = '\u0004';
            index = -1;
            key = 85;
            secondPart = true;
        }
        stringTable = table;
    }

    public HistoryData()
    {
        history = new ArrayList<String>();
        startTime = System.currentTimeMillis();
    }

    public List<String> getHistoryAsList()
    {
        return history;
    }
    public long getStartTimeInMS()
    {
        return startTime;
    }
    public void resetStartTime()
    {
        startTime = System.currentTimeMillis();
    }
    public void fillDefaultListModel(DefaultListModel<String> dlm)
    {
        boolean interactive = Table_Abstract.isInteractive();
        try
        {
            dlm.clear();
            for (String s : history)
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

    public void add(String s)
    {
        try
        {
            history.add(s);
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
            history.add(ns + stringTable[4] + s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void addWithElapsedTimeNoSpace(String s)
    {
        try
        {
            long t = System.currentTimeMillis()-startTime;
            String ns = Tools_Strings.runTimeMessage((int)(t/1000));
            history.add(ns + stringTable[3] + s);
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
            s = ns + stringTable[0] + s;
            history.add(stringTable[2]);
            history.add(s);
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
            s = ns + stringTable[5] + s;
            history.add(stringTable[1]);
            history.add(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
