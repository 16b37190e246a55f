package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

public class OmegaIoServer implements IPluginConfigService
{
    
    protected boolean initialized = false;

    private static String name;

    private static final String[] lookupStrings;

    static
    {
        String[] decodedStrings = new String[5];
        int decodedCount = 0;
        String encodedData = "";
        int encodedLen = "".length();
        int chunkLen = 5;
        int offset = -1;
        int key = 48;
        boolean secondTable = false;
        final int[] xorSeeds = {66, 76, 118, 30, 126, 14, 39};

        setName(null);

        // Each chunk is XOR-decoded; the char following a chunk gives the next chunk's length
        while (encodedLen > 0)
        {
            offset++;
            char[] chunkChars = encodedData.substring(offset, offset + chunkLen).toCharArray();

            for (int pos = 0; pos < chunkChars.length; pos++)
            {
                chunkChars[pos] = (char) (chunkChars[pos] ^ (key ^ xorSeeds[pos % 7]));
            }

            decodedStrings[decodedCount++] = new String(chunkChars).intern();

            offset += chunkLen;
            if (offset < encodedLen)
            {
                chunkLen = encodedData.charAt(offset);
                continue;
            }

            if (secondTable)
                break;

            // Switch to the second encoded table
            encodedData = "";
            encodedLen = "".length();
            chunkLen = 11;
            offset = -1;
            key = 7;
            secondTable = true;
        }

        lookupStrings = decodedStrings;

        // Load the native library backing start0/stop0/run0
        System.out.println(lookupStrings[ 4 ]);
        System.loadLibrary(lookupStrings[ 0 ] + lookupStrings[ 3 ]);
        System.out.println(lookupStrings[ 2 ]);
    }

    
    public OmegaIoServer()
    {
        try
        {
            System.out.println(lookupStrings[ 1 ]);
            initialized = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }    
       
    native private static int start0() throws Exception;  
    native private static int stop0() throws Exception;  
    native private static int run0() throws Exception;  
    
    /**
     * Starts the IO System and the Omega events
     * 
     * @return a value of <tt>true</tt> if the operation was successful
     * 
     */
    public boolean start()
    {
        try
        {
            if (!initialized)
                return false;
           
            int iResult;
                      
            iResult = start0();
            
            if ( iResult != 1 )
                return false;
            else 
                return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }     
    }    
    
    /**
     * Stops the IO System and the Omega events
     * 
     * @return a value of <tt>true</tt> if the operation was successful
     * 
     */
    public boolean stop()
    {
        
        try
        {
            if (!initialized)
                return false;
           
            int iResult;
                      
            iResult = stop0();
            
            if ( iResult != 1 )
                return false;
            else 
                return true;
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }        
    }
        
    
    /**
     * Performs a Start, a Run and a Stop to test if there are configs lost
     * 
     * @return a value of <tt>true</tt> if the operation was successful
     * 
     */
    public boolean checkConfig()
    {
        try
        {
            if (!initialized)
                return false;
           
            if ( !start() )
                return false;
           
            if ( !run())
                return false;
            
            if ( !stop() )
                return false;
            
            return true;                      
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }    
    }
    
    /**
     * Stops and Starts the IO System and the Omega events
     * 
     * @return a value of <tt>true</tt> if the operation was successful
     * 
     */    
    public boolean reset()
    {
        try
        {
            if (!initialized)
                return false;
            
            stop();
            return start();                        
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }    
    }  
    
    public boolean run() 
    {
        try
        {
            if (!initialized)
                return false;
            
            if ( run0() != 1 ) 
                return false;
            else
                return true;                        
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }    
    }    
    
    public static void setName(String s)
    {
        name = s;
    }
    
    public static String getName()
    {
        return name;
    }

    private static Exception echoException( Exception e ) {
        return e;
    }
}
