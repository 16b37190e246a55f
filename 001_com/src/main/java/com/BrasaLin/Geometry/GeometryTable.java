/*
 * Holds a table of rows, each with three double values, a weight, an offset, a scale, a flag and
 * an integer id, stored in parallel arrays indexed by row. Rows come either from a Table_Abstract
 * read row by row in the constructor, or from an empty table of a given size filled through the
 * setters. Six per-row matrices with one column per degree, from 0 to order, are loaded by
 * fillMatrices. Callers match rows by id through indexOfId, so input arrays may list ids in any
 * order, and matrix rows are read back with readMatrixH and readMatrixI. Each method that reads a
 * token from SettingsStore at entry ends its loops early when that token is non-null.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

public class GeometryTable {

  /**
   * Row count; every per-row array has exactly this length, and only allocate sets it.
   */
  int size = 0;
  /**
   * valuesA and valuesB are also the values that readMatrixH and readMatrixI compare against the
   * caller's arrays for each row.
   */
  double[] valuesA = null;
  double[] valuesB = null;
  double[] valuesC = null;
  float[] weights = null;
  boolean[] flags = null;
  int[] ids = null;
  /**
   * Each matrix has one row per table row and order + 1 columns, indexed [row][degree], and stays
   * null until fillMatrices creates it.
   */
  float[][] matrixH = null;
  float[][] matrixI = null;
  float[][] matrixJ = null;
  float[][] matrixK = null;
  public float[][] matrixL = null;
  public float[][] matrixM = null;
  float[] offsets = null;
  float[] scales = null;
  /**
   * Highest degree held by the matrices; fillMatrices compares it against its argument to decide
   * whether to reallocate, and the read methods require their order to equal it.
   */
  int order = 0;
  
  public GeometryTable() {
  }
  
  /**
   * Creates zero-filled rows of the given size; the matrices stay null until fillMatrices runs.
   */
  public GeometryTable(int size)
  {
    int[] token = SettingsStore.getToken();
    allocate(size);
    if (RefractionSession2.getToken() == null) {
      SettingsStore.setToken(new int[2]);
    }
  }
  
  public int getOrder() {
    return order;
  }
  
  public float[][] getMatrixH() {
    return matrixH;
  }
  
  public float[][] getMatrixI() {
    return matrixI;
  }
  
  public float[] getWeights() {
    return weights;
  }
  
  public float[] getOffsets() {
    return offsets;
  }
  
  public float[] getScales() {
    return scales;
  }
  
  public double[] getValuesA() {
    return valuesA;
  }
  
  public double[] getValuesB() {
    return valuesB;
  }
  
  public boolean[] getFlags() {
    return flags;
  }
  
  public int[] getIds() {
    return ids;
  }

  /**
   * Replaces every per-row array with a zeroed one of the new length; the matrices are left as
   * they were.
   */
  void allocate(int size)
  {
    this.size = size;
    
    this.valuesA = new double[size];
    this.valuesB = new double[size];
    this.valuesC = new double[size];
    this.weights = new float[size];
    this.ids = new int[size];
    this.flags = new boolean[size];
    // The cached id lookup was built from the old ids array, so it is dropped and indexOfId
    // rebuilds it on its next call.
    this.indexLookup = null;
    
    this.offsets = new float[size];
    this.scales = new float[size];
  }
  
  /**
   * Reads the id, A, B and C columns for every row, plus the optional columns when they exist; any
   * exception is passed to ExceptionMonitor and then rethrown.
   */
  public GeometryTable(Table_Abstract table) throws Exception {
    int[] token = SettingsStore.getToken();
    try
    {
      String tableIdColumnName = table.name() + strings[28];
      int idColNum = table.column_indexOfColumn(tableIdColumnName);
      int bColNum = table.column_indexOfColumn(strings[20]);
      int aColNum = table.column_indexOfColumn(strings[7]);
      int cColNum = table.column_indexOfColumn(strings[10]);
      // An optional column keeps the index -1 when it is absent, and every row then gets 0.0F or
      // false for that value.
      int flagColNum = -1;
      try {
        if (table.column_exists(strings[16])) {
          flagColNum = table.column_indexOfColumn(strings[21]);
        }
      } catch (Exception _t) { throw wrap(_t); }
      int weightColNum = -1;
      if (table.column_exists(strings[2])) {
        weightColNum = table.column_indexOfColumn(strings[15]);
      }
      int offsetColNum = -1;
      if (table.column_exists(strings[17])) {
        offsetColNum = table.column_indexOfColumn(strings[6]);
      }
      int scaleColNum = -1;
      if (table.column_exists(strings[22])) {
        scaleColNum = table.column_indexOfColumn(strings[11]);
      }
      
      int numRows = table.row_count();
      // Sizes the arrays to the table's row count before the loop writes row i1 of the source into
      // index i1.
      allocate(numRows);
      
      int i1 = 0;
      do {
        if (i1 >= numRows) {
          return;
        }
        // Row values are read into locals first and stored together only after every read for the
        // row has succeeded.
        int id = table.getInt(i1, idColNum);
        double a = table.getDouble(i1, aColNum);
        double b = table.getDouble(i1, bColNum);
        double c = table.getDouble(i1, cColNum);
        
        float weight = 0.0F;
        float offset = 0.0F;
        float scale = 0.0F;
        
        boolean flag = false;
        try
        {
          if (token != null) return;
          if (weightColNum >= 0) {
            weight = table.getFloat(i1, weightColNum);
          }
          if (flagColNum >= 0) {
            flag = table.getBool(i1, flagColNum);
          }
        } catch (Exception _t) {
          throw wrap(_t);
        }
        if (offsetColNum >= 0) {
          offset = table.getFloat(i1, offsetColNum);
        }
        if (scaleColNum >= 0) {
          scale = table.getFloat(i1, scaleColNum);
        }

        this.valuesA[i1] = a;
        this.valuesB[i1] = b;
        this.valuesC[i1] = c;
        this.weights[i1] = weight;
        this.offsets[i1] = offset;
        this.scales[i1] = scale;
        this.flags[i1] = flag;
        this.ids[i1] = id;
        
        i1++;
      } while (token == null);
      RefractionSession2.updateToken(new int[3]);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  
  /**
   * Dense map from id to row index, with -1 where no row holds that id; it is not serialized and
   * is rebuilt on demand.
   */
  transient int[] indexLookup = null;
  
  // builds the id to row lookup on first use
  public int indexOfId(int id) {
    int[] token = SettingsStore.getToken();
    if (this.indexLookup == null) {
      // The array is sized from the largest id, for example ids {5, 2, 9} give maxId 9 and a
      // length of 10. An empty table gives a length of 1.
      int maxId = 0;
      int i1 = 0;
      while (i1 < this.size) {
        int i = this.ids[i1];
        if (i >= maxId) {
          maxId = i;
        }
        i1++;
        if (token != null) break;
      }
      maxId++;
      this.indexLookup = new int[maxId];
      // Every slot is set to -1 first, so any id that no row holds maps to -1.
      i1 = 0;
      
      while (true)
      {
        if (i1 >= maxId) {
          i1 = 0;
          break;
        }
        this.indexLookup[i1] = -1;
        
        i1++;
        if (token != null) break;
      }
      do
      {
        if (i1 >= this.size) {
          break;
        }
        int i2 = this.ids[i1];
        // With ids {5, 2, 9} this sets lookup[5] = 0, lookup[2] = 1 and lookup[9] = 2. If an id
        // appears twice, the later row wins.
        this.indexLookup[i2] = i1;
        
        i1++;
        if (token != null)
          return -1;
      } while (token == null);
    }
    // The lookup is built once and only allocate clears it, so later setId calls do not change the
    // result. An id below zero or past the end, such as 3 or 10 in the example above, returns -1.
    return id >= 0 && id < this.indexLookup.length ? this.indexLookup[id] : -1;
  }
  
  public double getValueA(int index) {
    return this.valuesA[index];
  }
  
  public void setValueA(int index, double value) {
    this.valuesA[index] = value;
  }
  
  public double getValueB(int index) {
    return this.valuesB[index];
  }
  
  public void setValueB(int index, double value) {
    this.valuesB[index] = value;
  }
  
  public double getValueC(int index) {
    return this.valuesC[index];
  }
  
  public void setValueC(int index, double value) {
    this.valuesC[index] = value;
  }
  
  public float getWeight(int index) {
    return this.weights[index];
  }
  
  public void setWeight(int index, float value) {
    this.weights[index] = value;
  }
  
  public float getScale(int index) {
    return this.scales[index];
  }
  
  public void setScale(int index, float value) {
    this.scales[index] = value;
  }
  
  public float getOffset(int index) {
    return this.offsets[index];
  }
  
  public void setOffset(int index, float value) {
    this.offsets[index] = value;
  }
  
  public int getId(int index) {
    return this.ids[index];
  }
  
  public void setId(int index, int value) {
    this.ids[index] = value;
  }
  
  public boolean isFlag(int index) {
    return this.flags[index];
  }
  
  public void setFlag(int index, boolean value) {
    this.flags[index] = value;
  }
  
  public int getSize()
  {
    return this.size;
  }
  
  /**
   * The arguments come as (degree, index), but the matrix is stored [index][degree], and all four
   * matrix accessors follow this order.
   */
  public float getMatrixHValue(int degree, int index) {
    return this.matrixH[index][degree];
  }
  
  public void setMatrixHValue(int degree, int index, float value) {
    this.matrixH[index][degree] = value;
  }
  
  public float getMatrixIValue(int degree, int index) {
    return this.matrixI[index][degree];
  }
  
  public void setMatrixIValue(int degree, int index, float value) {
    this.matrixI[index][degree] = value;
  }
  
  public float evaluate(int degree, int index, double distance, boolean computeOffsets, boolean computePeaks) {
    if (!computeOffsets) {
      return this.matrixI[index][degree];
    }
    float i = this.matrixI[index][degree];
    float j = this.matrixJ[index][degree];
    float k = this.matrixK[index][degree];
    double l = k * Math.cos(2.0D * (distance - j));
    
    return i + (float)l;
  }
  
  /**
   * Loads six caller matrices, indexed [n][degree], into the table rows whose ids are ids[n]. Any
   * null argument, a length mismatch or an unknown id throws, and ExceptionMonitor records the
   * error first.
   */
  public void fillMatrices(int order, int[] ids, float[][] a, float[][] b, float[][] c, float[][] d, float[][] e, float[][] f) throws Exception
  {
    int[] token = SettingsStore.getToken();
    try {
      try {
        if (ids == null) {
          throw new Exception(strings[29]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (a == null) {
          throw new Exception(strings[0]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (b == null) {
          throw new Exception(strings[8]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (c == null) {
          throw new Exception(strings[26]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (d == null) {
          throw new Exception(strings[4]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (e == null) {
          throw new Exception(strings[23]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (f == null) {
          throw new Exception(strings[25]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      
      // ids must list exactly as many entries as the table has rows, though in any order.
      int numValues = ids.length;
      try {
        if (numValues != this.size) {
          throw new Exception(strings[5] + Integer.toString(this.size) + strings[13] + Integer.toString(numValues));
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }try { if (this.order != order) {
          this.order = order;
          this.matrixH = new float[this.size][this.order + 1];
          this.matrixI = new float[this.size][this.order + 1];
          this.matrixJ = new float[this.size][this.order + 1];
          this.matrixK = new float[this.size][this.order + 1];
          this.matrixL = new float[this.size][this.order + 1];
          this.matrixM = new float[this.size][this.order + 1];
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      
      int n = 0;
      while (n < numValues) {
        int id = ids[n];
        // Caller row n maps to table row index, so inputs sorted differently from the table still
        // land on the right rows.
        int index = indexOfId(id);
        try {
          if (token != null) return;
          if (index < 0) {
            throw new Exception(strings[30] + Integer.toString(id));
          }
        } catch (Exception _t) {
          throw wrap(_t);
        }
        
        for (int degree = 0; degree <= order; degree++)
        {
          float hn = a[n][degree];
          float in = b[n][degree];
          float jn = c[n][degree];
          float kn = d[n][degree];
          float ln = e[n][degree];
          float mn = f[n][degree];
          
          try { this.matrixH[index][degree] = hn;
            this.matrixI[index][degree] = in;
            this.matrixJ[index][degree] = jn;
            this.matrixK[index][degree] = kn;
            this.matrixL[index][degree] = ln;
            this.matrixM[index][degree] = mn;
          } catch (Exception _t) {
            throw wrap(_t);
          }
          if (token != null) break;
        }
        n++;
        if (token != null) return;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);throw ex;
    }
  }

  public void readMatrixI(int order, int[] ids, float[][] matrix, double[] a, double[] b)
    throws Exception
  {
    int[] token = SettingsStore.getToken();
    int numValues = ids.length;
    
    try {
      if (numValues != this.size) {
        throw new Exception(strings[18] + Integer.toString(numValues) + strings[3] + Integer.toString(this.size));
      }
    } catch (Exception _t) {
      throw wrap(_t);
    }try { if (this.order != order) {
        throw new Exception(strings[24]);
      }
    } catch (Exception _t) {
      throw wrap(_t);
    }
    
    int n = 0;
    while (n < numValues) {
      int id = ids[n];
      int index = indexOfId(id);
      try
      {
        if (index < 0) {
          throw new Exception(strings[27] + Integer.toString(id));
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      try { double x = a[n];
        double y = b[n];
        
        // An exact double comparison: the caller's A and B for the id must equal the stored
        // values, or the copy stops with an exception.
        if ((x != this.valuesA[index]) || (y != this.valuesB[index])) {
          throw new Exception(strings[19]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      
      for (int degree = 0; degree <= order; degree++)
      {
        float value_i = this.matrixI[index][degree];
        
        try { matrix[n][degree] = value_i;
        } catch (Exception _t) {
          throw wrap(_t);
        }
        if (token != null) break;
      }
      n++;
      if (token != null) return;
    }
  }

  /**
   * Works like readMatrixI, but copies matrixH and uses its own messages.
   */
  public void readMatrixH(int order, int[] ids, float[][] matrix, double[] a, double[] b)
    throws Exception
  {
    int[] token = SettingsStore.getToken();
    int numValues = ids.length;try
    {
      if (numValues != this.size) {
        throw new Exception(strings[1] + Integer.toString(numValues) + strings[9] + Integer.toString(this.size));
      }
    } catch (Exception _t) {
      throw wrap(_t);
    }try { if (this.order != order) {
        throw new Exception(strings[14]);
      }
    } catch (Exception _t) {
      throw wrap(_t);
    }
    
    int n = 0;
    while (n < numValues) {
      int id = ids[n];
      int index = indexOfId(id);
      try
      {
        if (index < 0) {
          throw new Exception(strings[27] + Integer.toString(id));
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      try { double x = a[n];
        double y = b[n];
        
        if ((x != this.valuesA[index]) || (y != this.valuesB[index])) {
          throw new Exception(strings[12]);
        }
      } catch (Exception _t) {
        throw wrap(_t);
      }
      
      for (int degree = 0; degree <= order; degree++)
      {
        float value_h = this.matrixH[index][degree];
        
        try { matrix[n][degree] = value_h;
        } catch (Exception _t) {
          throw wrap(_t);
        }
        if (token != null) break;
      }
      n++;
      if (token != null) return;
    }
  }

  public void addToMatrixI(int degree, double value)
    throws Exception
  {
    int[] token = SettingsStore.getToken();try
    {
      int i = 0;
      while (i < this.size) {
        try {
          this.matrixI[i][degree] += (float)value;
          i++;
          if (token != null) return;
        } catch (Exception _t) {
          throw wrap(_t);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);throw e;
    }
  }
  
  public boolean ensureIncreasing() throws Exception {
    int[] token = SettingsStore.getToken();
    boolean changed = false;
    try
    {
      for (int i = 0; i < this.size; i++)
      {
        if (token != null) {
          return changed;
        }
        for (int i1 = 2; i1 <= this.order; i1++)
        {
          double previous = this.matrixI[i][(i1 - 1)];
          double current = this.matrixI[i][i1];
          
          // Example: a row [0, 4, 3, 7] with order 3 has 3 < 5, so degree 2 becomes 5, while 7 is
          // not below 6. The result is [0, 4, 5, 7] and the method returns true.
          if (current < previous + 1.0D) {
            this.matrixI[i][i1] = (this.matrixI[i][(i1 - 1)] + 1.0F);
            changed = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);throw e;
    }
    
    return changed;
  }
  
  /**
   * Zeroes matrixM over every row and every degree from 0 to order, recording and rethrowing any
   * exception.
   */
  public void clearMatrixM()
    throws Exception
  {
    int[] token = SettingsStore.getToken();
    
    try
    {
      for (int d = 0; d <= this.order && token == null; d++) {
        for (int i = 0; i < this.size; i++)
        {
          try {
            this.matrixM[i][d] = 0.0F;
          } catch (Exception _t) {
            throw wrap(_t);
          }
          if (token != null) return;
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);throw e;
    }
  }
  
  /**
   * Zeroes matrixL in the same way that clearMatrixM zeroes matrixM.
   */
  public void clearMatrixL()
    throws Exception
  {
    int[] token = SettingsStore.getToken();
    
    try
    {
      for (int d = 0; d <= this.order && token == null; d++) {
        for (int i = 0; i < this.size; i++)
        {
          try {
            this.matrixL[i][d] = 0.0F;
          } catch (Exception _t) {
            throw wrap(_t);
          }
          if (token != null) return;
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);throw e;
    }
  }
  
  /**
   * Column names and exception messages, looked up by index throughout the class and filled once
   * by the static block below.
   */
  private static final String[] strings;

  static {
    String[] decoded = new String[31];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    // The first chunk is 8 characters long. After each chunk, the next character gives the length
    // of the chunk that follows, and parsing stops once the position passes the end.
    char chunkLength = '\b';
    int pos = -1;
    // first block of chunks uses key 77
    while (packedLength > 0) {
      pos++;
      decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 77);
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    packed = "";
    packedLength = packed.length();
    chunkLength = '\b';
    pos = -1;
    // second block of chunks uses key 18
    while (packedLength > 0) {
      pos++;
      decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 18);
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    strings = decoded;
  }

  // each char is XORed with the block key and a value cycling over seven positions
  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int step;
      switch (i % 7) {
        case 0:
          step = 67;
          break;
        case 1:
          step = 12;
          break;
        case 2:
          step = 116;
          break;
        case 3:
          step = 73;
          break;
        case 4:
          step = 42;
          break;
        case 5:
          step = 127;
          break;
        default:
          step = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ step));
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  /**
   * Returns its argument unchanged, so each catch that throws wrap(_t) rethrows the original
   * exception.
   */
  private static Exception wrap(Exception paramException) { return paramException;
  }
}
