package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticMainFrame extends JFrame
{
private static final String[] strings;

static
  {
    // Decodes the string table from length-prefixed, XOR-masked chunks.
    String[] decoded=new String[2];
    int count=0;
    String encoded="";
    int encodedLength=""
        .length();
    char chunkLength='\u0006';
    int offset=-1;
    outer:
    while (true)
      {
        if (++offset>=encodedLength) { strings=decoded; break; }
        char[] chars=encoded.substring(offset,offset+chunkLength).toCharArray();
        int charCount=chars.length;
        char[] buffer=chars;
        int key=78;
        int index=0;
        while (true)
          {
            int remaining=charCount;
            char[] unusedBuffer=buffer;
            int unusedKey=key;
            charCount=remaining;
            if (remaining<=index)
              {
                String value=new String(buffer).intern();
                int unusedCount=charCount;
                decoded[count++]=value;
                if ((offset+=chunkLength)<encodedLength)
                  {
                    chunkLength=encoded.charAt(offset);
                    break;
                  }
                strings=decoded;
                break outer;
              }
            char[] target=buffer;
            int maskKey=key;
            int position=index;
            char original=target[position];
            int mask;
            switch (index%7)
              {
                case 0:
                  mask=117;
                  break;
                case 1:
                  mask=111;
                  break;
                case 2:
                  mask=30;
                  break;
                case 3:
                  mask=35;
                  break;
                case 4:
                  mask=23;
                  break;
                case 5:
                  mask=46;
                  break;
                default:
                  mask=110;
                  break;
              }
            target[position]=(char)(original^(maskKey^mask));
            index++;
          }
      }
  }

protected SyntheticPanel panel;

public SyntheticMainFrame()
  {
    try
      {
        panel=new SyntheticPanel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel,strings[0]);
        setSize(1100,950);
        setLocationRelativeTo(null);
        setTitle(strings[1]);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      }
    catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
  };
