/*
 * Base class for one column of a table, keeping its name, per-record modification flags, a
 * visibility flag and a trace header index. It declares the typed get and put accessors, file save
 * and read, sorting, copying and record removal that each concrete column type implements. Two
 * static factories build a new Column_Int, Column_Text, Column_Bool, Column_Double or Column_Float
 * by matching a type ID or a class name against entries of typeKeys. Both factories return null
 * when nothing matches or when an exception occurs. The modification flags grow on demand whenever
 * setModified or modified touches a record past the array's end.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

//----------------------------------------------------------------------------------------------------------------------
//a column object is a single column/field of data inside a Table object
//----------------------------------------------------------------------------------------------------------------------
public abstract class Column_Abstract implements Serializable {

    //------------------------------------------------------------------------------------------------------------------
    // constants and keys
    //------------------------------------------------------------------------------------------------------------------
    protected final static int magic = 92876464;
    protected final static int initialCapacity = 1000;
    protected String columnName = null;
    /**
     * One flag per record index, starting with 100 entries and extended by resizeModification
     * rather than sized to the record count.
     */
    protected boolean[] modificationFlags = new boolean[100];
    public boolean visible = true;
    /**
     * The -999999 sentinel means no trace header index has been set yet, so traceHeader_getIndex
     * throws until a value of 0 or more is stored.
     */
    protected int traceIndex = -999999;
    //---
    private static final String typeKeys[] = {
      "VitJ-dsP-aauh-4b6<EfEn-oBB<oc^c<oS 8<EiNz^o6yF~eajCr,{$u|XD.]}}r.v@QFPeEjNn3}MF62<{UGs(3~<{"   ,
      "4[$-21r\\K:.f/-d:..f1+d:,;$P'Zp:]3v&`FW2-ilHd|7DY.DI[tS"                                           ,
      "\\}hyT&4LWP>\\7?5@R P&WT]6X&3=Y?M&`fhN}wPmuWGI)"                                                     ,
      "V}pEsZ.+<nYc<PrC^&n i!)"                                                                            ,
      "Kue}7MUj^4}S_fR"                                                                                    ,
      "=<:9=4.0'4-3/^chih:&,::\\]\\(jn p<[u-a1].di+::{=O j~.a"                                             ,
      "6z.@&)xi,X D<zTwbi@Tv>Y67<j/(y}w}YeTg,AAc&SDa"                                                      ,
      ";VqxPKYs'&/hBgb]-K>KE:N"                                                                            ,
      "k5*y_X8%.ao#,*|;eWdS(5S/"                                                                           ,
      "Xy9>zN.ggRBDU FUX(ghlU,-Q)02e-g-]60.qQHB.HTPTT"                                                     ,
      ".4.5,6,(-F{<m~\\V UgtCE2JaNgNI^EmXB:;Ox,lUOGv Lb<RS^wn"                                              ,
      "wrod4yS[}Z5[^W"                                                                                     };
    //------------------------------------------------------------------------------------------------------------------
    public String name() throws Exception {try {
       // A column without a name is an error here rather than returning null.
       if (columnName == null) throw new Exception(typeKeys[1]);
       return columnName;
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    abstract public String uniqueID();
    
    //------------------------------------------------------------------------------------------------------------------
    // new generic column type factory
    public static Column_Abstract getColumnFromID(String id) {try {
        // Matching ignores case and the first matching branch wins; the index expressions evaluate
        // to 11, 8, 6, 3 and 10. A null id raises an exception inside the try, which is logged
        // before null is returned.
        if        (id.equalsIgnoreCase(typeKeys[0 +11])) {
            return new Column_Int   ();
        } else if (id.equalsIgnoreCase(typeKeys[8 +0])) {
            return new Column_Text  ();
        } else if (id.equalsIgnoreCase(typeKeys[6])) {
            return new Column_Bool  ();
        } else if (id.equalsIgnoreCase(typeKeys[3])) {
            return new Column_Double();
        } else if (id.equalsIgnoreCase(typeKeys[10+0])) {
            return new Column_Float ();
        } else {
            return null;
        }
    } catch (Exception ex) {ExceptionMonitor.add(ex); return null;}}
    //------------------------------------------------------------------------------------------------------------------
    // new generic column type factory
    public static Column_Abstract getColumnFromClassname(String classname) {try {
        // Unlike getColumnFromID, this compares name suffixes with case-sensitive endsWith, using
        // entries 9, 2, 0, 7 and 4. If a name ends with more than one of them, the branch order
        // decides the type.
        if        (classname.endsWith(typeKeys[9])) {
            return new Column_Int   ();
        } else if (classname.endsWith(typeKeys[2])) {
            return new Column_Text  ();
        } else if (classname.endsWith(typeKeys[0])) {
            return new Column_Bool  ();
        } else if (classname.endsWith(typeKeys[7])) {
            return new Column_Double();
        } else if (classname.endsWith(typeKeys[4])) {
            return new Column_Float ();
        } else {
            return null;
        }
    } catch (Exception ex) {ExceptionMonitor.add(ex); return null;}}
    //------------------------------------------------------------------------------------------------------------------
    abstract public void save(RandomAccessFile f) throws Exception;
    /**
     * Takes the same open RandomAccessFile type that save writes to; the byte layout is defined by
     * each subclass.
     */
    abstract public void read(RandomAccessFile f) throws Exception;
    abstract public void sort(int direction);
    //------------------------------------------------------------------------------------------------------------------
    abstract public DataType type();
    //------------------------------------------------------------------------------------------------------------------
    abstract public Column_Abstract createExactCopy();
    //------------------------------------------------------------------------------------------------------------------
    abstract public void remove(int record);
    //------------------------------------------------------------------------------------------------------------------
    public void clearModificationFlag() {
        // Resets every flag to false but keeps the current array length, so earlier growth is not
        // undone.
        for (int c = 0; c < modificationFlags.length; c++)
            modificationFlags[c] = false;
    }
    //------------------------------------------------------------------------------------------------------------------
    protected void resizeModification(int record) throws Exception {try {
        // Grows only when the record lies past the end; a negative record skips growth and then
        // fails at the array access in the caller.
        if (record >= modificationFlags.length) {
            // extend the modification array
            int newLength = record + modificationFlags.length / 2;
            boolean[] newArray = Arrays.copyOf(modificationFlags, newLength);
            for (int c = modificationFlags.length; c < newLength; c++)
                newArray[c] = false;
            modificationFlags = null;
            modificationFlags = newArray;
        }
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    protected void setModified(int record) throws Exception {try {
        // Growing first guarantees the index is in range before the flag is written.
        resizeModification(record);
        modificationFlags[record] = true;
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    public boolean modified(int record) throws Exception {try {
        // Querying a record beyond the array also grows it, and such a record reads as unmodified
        // (false).
        resizeModification(record);
        return modificationFlags[record];
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    //------------------------------------------------------------------------------------------------------------------
    abstract public void putLong(int record, long value) throws Exception;
    abstract public long getLong(int record) throws Exception;
    abstract public void putInt(int record, int value) throws Exception;
    abstract public int getInt(int record) throws Exception;
    abstract public void putBool(int record, boolean value) throws Exception;
    abstract public boolean getBool(int record) throws Exception;
    abstract public void putFloat(int record, float value) throws Exception;
    abstract public float getFloat(int record) throws Exception;
    abstract public void putDouble(int record, double value) throws Exception;
    abstract public double getDouble(int record) throws Exception;
    abstract public void putString(int record, String value) throws Exception;
    abstract public String getString(int record) throws Exception;
    abstract public String getString(int record, int maxLength) throws Exception;
    //---
    abstract public void putIntArray(int record, int[] values);
    abstract public int[] getIntArray(int record);
    abstract public void putFloatArray(int record, float[] values); 
    abstract public float[] getFloatArray(int record);
    //------------------------------------------------------------------------------------------------------------------
    // trace header index; throws while it is still unset (negative)
    public int traceHeader_getIndex() throws Exception {try {
        if (traceIndex < 0)
            throw new Exception(typeKeys[5]);
        return traceIndex;
    } catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}}
    /**
     * No range check is done: storing a negative value makes traceHeader_getIndex throw again.
     */
    public void traceHeader_setIndex(int value) {
        traceIndex = value;
    }
    //------------------------------------------------------------------------------------------------------------------
    
}
//----------------------------------------------------------------------------------------------------------------------
