package com.BrasaLin.Velocity;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// ============================================================================
// *** DISPERSION TABLE ***
// ----------------------------------------------------------------------------
public class DispersionTable extends AbstractTableModel
  { public class Sample {public double frequency;
                         public double slowness;
                         public double velocity;
                         public boolean active=false;
                         }
                        
    protected ArrayList<Sample> samples=new ArrayList();
    public boolean valid=false;
    public String statusMessage="";
    public float step;
    public float frequencies[];
    public float slownesses[];
    public float velocities[];
    
    // *** COMPUTE THE WEIGHTS! ***
    // --------------------------------------------------------------------------
    public void computeWeights(double deltaX)
      { try { for (int i=0;i<frequencies.length;i++)
          { weights[i]=0;
            double frequency=0.001*frequencies[i];
            double slownessSquared=slownesses[i]*slownesses[i];
            double term=frequency*frequency+deltaX*deltaX/slownessSquared;
            if (term>1e-10) weights[i]=(float)((deltaX*velocities[i])/(slownessSquared*Math.sqrt(term)));
            }
            } catch (Exception exception) {ExceptionMonitor.add(exception);}
        }
    public float weights[];
    
    public void resample(float minimum,float frequencyStep,int sampleCount)
      { try { computeVelocities();
        step=Math.max(frequencyStep,0.5f);
        if (frequencies==null || frequencies.length!=sampleCount)
        { frequencies=new float[sampleCount];
          slownesses=new float[sampleCount];
          velocities=new float[sampleCount];
          weights=new float[sampleCount];
          }
        for (int i=0;i<sampleCount;i++)
          { frequencies[i]=minimum+step*i;
            slownesses[i]=(float)interpolateSlowness(frequencies[i]);
            velocities[i]=(float)interpolateVelocity(frequencies[i]);
            }
            } catch (Exception exception) {ExceptionMonitor.add(exception);}
        }

    public double interpolateVelocity(double frequency)
      { try { final int size=samples.size();
        if (size<1) return -9999;
        if (samples.get(0).frequency>=frequency) return samples.get(0).velocity;
        if (samples.get(size-1).frequency<=frequency) return samples.get(size-1).velocity;
        for (int i=1;i<size;i++)
          { Sample prevSample=samples.get(i-1);
            Sample nextSample=samples.get(i);
            if (frequency>=prevSample.frequency)
            if (frequency<=nextSample.frequency)
            { return nextSample.velocity;
              }
            }
        return samples.get(size-1).velocity;
            } catch (Exception exception) {ExceptionMonitor.add(exception); return -9999;}
        }
                        
    public double interpolateSlowness(double frequency)
      { try { final int size=samples.size();
        if (size<1) return -9999;
        if (samples.get(0).frequency>=frequency) return samples.get(0).slowness;
        if (samples.get(size-1).frequency<=frequency) return samples.get(size-1).slowness;
        for (int i=1;i<size;i++)
          { Sample prevSample=samples.get(i-1);
            Sample nextSample=samples.get(i);
            if (frequency>=prevSample.frequency)
            if (frequency<=nextSample.frequency)
            { double slope=(nextSample.slowness-prevSample.slowness); slope/=(nextSample.frequency-prevSample.frequency);
              double offset=prevSample.slowness-slope*prevSample.frequency;
              return slope*frequency+offset;
              }
            }
        return samples.get(size-1).slowness;
            } catch (Exception exception) {ExceptionMonitor.add(exception); return -9999;}
        }
                        
    // ------------------------------------------------------------------------
    public void computeVelocities()
      { try { for (Sample sample:samples) {sample.velocity=-9999;}; valid=false;
         // ** CAN'T DO ANY CALCULATION, NO SAMPLES AVAILABLE ***
         // -------------------------------------------------------------------
            final int size=samples.size();
            if (size<1) {statusMessage=texts[10]; return;}
            samples.get(0).velocity=samples.get(0).slowness;
         // ** DON'T CALCULATE, UNLESS THE FREQUENCY TABLE IS STRICTLY INCREASING
         // -------------------------------------------------------------------
            for (int i=1;i<samples.size();i++)
              { Sample prevSample=samples.get(i-1);
                Sample nextSample=samples.get(i);
                if (nextSample.frequency<=prevSample.frequency) {statusMessage=texts[5]; return;};
                double frequency1=0.001*prevSample.frequency;
                double frequency2=0.001*nextSample.frequency;
                double slowness1=prevSample.slowness;
                double slowness2=nextSample.slowness;
                double term=(slowness2*slowness2*frequency2-slowness1*slowness1*frequency1);
                if (term<=0) {statusMessage=texts[9]; return;}
                nextSample.velocity=Math.sqrt(term/(frequency2-frequency1));
                }; valid=true;
            } catch (Exception exception) {ExceptionMonitor.add(exception); statusMessage=exception.getMessage();} 
        }
                        
    // ------------------------------------------------------------------------
    public void saveToFile(String pathname)
      { try { BufferedWriter outputFile=new BufferedWriter(new FileWriter(pathname));
              for (Sample sample:samples)
                { outputFile.write(Double.toString(sample.frequency)); outputFile.write(texts[8]);
                  outputFile.write(Double.toString(sample.slowness));outputFile.newLine();
                  }
              outputFile.close();
              } catch (Exception exception) {ExceptionMonitor.add(exception);} }
         
    // ------------------------------------------------------------------------
    public void loadFromFile(String pathname)
      { try { valid=false;
              samples.clear();
              if (!Tools_FileSystem.exists_file(pathname))
                { statusMessage=texts[6];
                  return;
                  } ;
                String firstMarker=texts[0];
                String secondMarker=texts[1];
                String lineMarker=texts[7];
              BufferedReader inputFile=new BufferedReader(new FileReader(pathname));
              String inputLine=inputFile.readLine();
              double maximumFrequency=-99999;
              // ------------------------------------------------------------------------
              while (inputLine!=null)
                { if (inputLine.contains(lineMarker))
                    { int frequencyIndex=inputLine.indexOf(firstMarker);
                      int velocityIndex=inputLine.indexOf(secondMarker);
                      String frequencyString=inputLine.substring(frequencyIndex+5,velocityIndex);
                      String velocityString=inputLine.substring(velocityIndex+4);
                      double frequency=Double.parseDouble(frequencyString);
                      double slowness=Double.parseDouble(velocityString);
                      if (frequency>maximumFrequency) 
                        { maximumFrequency=frequency;
                          Sample sample=new Sample();
                          sample.frequency=frequency;
                          sample.slowness=slowness;
                          samples.add(sample);
                          };
                      } else
                    { ArrayList<String> tokens=Tools_Strings.tokenizer_space(inputLine,false);
                      if (tokens.size()>=2)
                        { double frequency=Double.parseDouble(tokens.get(0));
                          double slowness=Double.parseDouble(tokens.get(1));
                          if (frequency>maximumFrequency) 
                            { maximumFrequency=frequency;
                              Sample sample = new Sample();
                              sample.frequency=frequency;
                              sample.slowness=slowness;
                              samples.add(sample);
                              };
                        }
                      }
                // ----------------------------------------------------------------------
                inputLine=inputFile.readLine();
                }
              inputFile.close();
         // ** COMPUTE THE VELOCITIES
         // -------------------------------------------------------------------
            computeVelocities(); 
            } catch (Exception exception) {ExceptionMonitor.add(exception);} }

// ----------------------------------------------------------------------------
    public boolean supportsFile(String preferredFilter)
    { return false; }
    
// ============================================================================
// *** DATA EDITING ***
// ----------------------------------------------------------------------------
   @Override public void setValueAt(Object newValue,int row,int column) {}
   @Override public boolean isCellEditable(int row,int column) {return false;}

// ============================================================================
// *** DATA PRESENTATION ***
// ----------------------------------------------------------------------------
   @Override public String getColumnName(int column) 
    { try { if (column==0) return texts[12]; 
        else if (column==1) return texts[4];
        else if (column==2) return texts[3]; 
        else return texts[11];
        } catch (Exception exception) {ExceptionMonitor.add(exception); return texts[2];}
      }
   @Override public int getRowCount() {return samples.size();}
   @Override public int getColumnCount() {return 3;}
   @Override public Object getValueAt(int row,int column) 
    { try { Sample sample=samples.get(row);
            if (column==0) return Double.toString(sample.frequency);
            else if (column==1) return Integer.toString((int)(0.5+sample.slowness));
            else if (column==2) 
              { if (sample.velocity>1) return Integer.toString((int)(0.5+sample.velocity));
                else return texts[13];
                };     
            }   catch (Exception exception)     {ExceptionMonitor.add(exception);};
            return texts[2];
      }

    // *** DECODES THE OBFUSCATED STRING TABLE ***
    // ------------------------------------------------------------------------
    private static final String[] texts;
    static 
      { String[] textList=new String[14];
        int index=0;
        String text="";
        int length=text.length();
        char chunkLength='\u0005';
        int position=-1;
        outer:
        while (true)
          { int key=108;
            if (length == 0) break outer;
            position++;
            String chunk=text.substring(position,position+chunkLength);
            int pass=-1;
            while (true)
              { char[] chars=chunk.toCharArray();
                for (int j=0;j<chars.length;j++)
                  { int mask;
                    switch (j%7)
                      { case 0: mask=100; break;
                        case 1: mask=78; break;
                        case 2: mask=108; break;
                        case 3: mask=78; break;
                        case 4: mask=29; break;
                        case 5: mask=99; break;
                        default: mask=81; break;
                        }
                    chars[j]=(char)(chars[j]^(key^mask));
                    }
                textList[index++]=new String(chars).intern();
                position+=chunkLength;
                if (pass==0)
                  { if (position<length) {chunkLength=text.charAt(position);}
                    else break outer;
                    }
                else
                  { if (position<length) {chunkLength=text.charAt(position); continue outer;}
                    text="";
                    length=text.length();
                    chunkLength='\u0004';
                    position=-1;
                    }
                key=86;
                position++;
                chunk=text.substring(position,position+chunkLength);
                pass=0;
                }
            }
        texts=textList;
        }
}
