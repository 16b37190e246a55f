package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Split panel with parameter tabs on the left and a plot of the synthetic data on the right.
 */
public class SyntheticPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
/**Parameters**/

protected ParameterManager firstParameters;
protected String firstGroupName;
protected JButton firstButton;

protected ParameterManager secondParameters;
protected String secondGroupName;
protected JButton secondButton;

protected ParameterManager thirdParameters;
protected String thirdGroupName;
protected JButton thirdButton;
protected JButton scaleButton;
protected JButton clearButton;
protected JButton resizeButton;
protected JButton loadButton;
protected JButton saveButton;

protected ParameterManager fourthParameters;
protected String fourthGroupName;
protected JButton generateButton;

/**Main Plot Panel**/

protected PlotPanel plotPanel;
protected SyntheticDataModel dataModel;
protected PickEventHandler pointPicker;
protected AreaFilter curve;

public SyntheticPanel()
{
super(JSplitPane.HORIZONTAL_SPLIT);

   firstGroupName  = lookupStrings[ 1];
   secondGroupName = lookupStrings[28];
   thirdGroupName  = lookupStrings[51];
   fourthGroupName = lookupStrings[48];

   dataModel = new SyntheticDataModel();

try{
/**left********************************************************************************/

   JTabbedPane tabbedPane = new JTabbedPane();
   LinearLayoutWidget layout,sub;

   /******/

   layout = LinearLayoutWidget.vert(0,null);

   /**first**/

   sub = layout.createVertical(0,lookupStrings[57],0);

   firstParameters = new ParameterManager(null);
   Parameter_Grid grid = firstParameters.create_Parameter_Grid(firstGroupName, lookupStrings[43]);

   grid.addRow(lookupStrings[11], lookupStrings[18], lookupStrings[49]);
   grid.addRow(lookupStrings[13], lookupStrings[38], lookupStrings[35]);
   grid.addRow(lookupStrings[19], lookupStrings[37], lookupStrings[31]);
   grid.addRow(lookupStrings[53], lookupStrings[14], lookupStrings[ 0]);

   sub.addComponent(firstParameters.editor(),0);

   firstButton = sub.createButton(lookupStrings[15],this,0);

   /**second**/

   sub = layout.createVertical(0,lookupStrings[45],0);

   secondParameters = new ParameterManager(null);
   grid = secondParameters.create_Parameter_Grid(secondGroupName, lookupStrings[64]);

   grid.addRow(lookupStrings[59], lookupStrings[33], lookupStrings[46]);
   grid.addRow(lookupStrings[39], lookupStrings[17], lookupStrings[29]);
   grid.addRow(lookupStrings[21], lookupStrings[42], "");
   grid.addRow(lookupStrings[30], lookupStrings[54], lookupStrings[23]);
   grid.addRow(lookupStrings[ 5], lookupStrings[34], lookupStrings[20]);

   sub.addComponent(secondParameters.editor(),0);

   secondButton = sub.createButton(lookupStrings[25],this,0);

   /**third**/

   sub = layout.createVertical(0,lookupStrings[27],0);

   thirdParameters = new ParameterManager(null);
   grid = thirdParameters.create_Parameter_Grid(thirdGroupName, lookupStrings[64]);

   grid.addRow(lookupStrings[66], lookupStrings[60], lookupStrings[16]);

   sub.addComponent(thirdParameters.editor(),0);

   thirdButton = sub.createButton(lookupStrings[6],this,0);
   scaleButton = sub.createButton(lookupStrings[26],this,0);

   /**selection**/

   resizeButton = layout.createButton(lookupStrings[7],this,0);

   clearButton = layout.createButton(lookupStrings[50],this,0);

   /**load/save**/

   layout.addStretch(10);

   loadButton = layout.createButton(lookupStrings[2],this,0);
   saveButton = layout.createButton(lookupStrings[36],this,0);

   layout.addStretch(10);

   tabbedPane.addTab(lookupStrings[58], layout);

   /******/

   layout = LinearLayoutWidget.vert(0,null);

   /**fourth**/

   sub = layout.createVertical(0,lookupStrings[4],0);

   fourthParameters = new ParameterManager(null);
   grid = fourthParameters.create_Parameter_Grid(fourthGroupName, lookupStrings[64]);

   grid.addRow(lookupStrings[55], lookupStrings[67], lookupStrings[65]);
   grid.addRow(lookupStrings[40], lookupStrings[10], lookupStrings[22]);

   sub.addComponent(fourthParameters.editor(),0);

   generateButton = sub.createButton(lookupStrings[8],this,0);

   /******/

   layout.addStretch(10);

   tabbedPane.addTab(lookupStrings[62], layout);

   setLeftComponent(tabbedPane);

/**right********************************************************************************/

   plotPanel = new PlotPanel(false);

   setRightComponent(plotPanel);

   pointPicker = new PickEventHandler();
   pointPicker.addListener(this);
   pointPicker.polygonMode = true;

   refreshPlot();

   connectPicker();

/**finish*******************************************************************************/

   Tools_FontChanger.changeSizeOfFont(this, -2, null,true);

}catch(Exception e){ ExceptionMonitor.add(e); }

}//constructor

public void handleGenericObjectListener(Object source, Object object)
{
boolean x = isListenerEnabled();

try{
/***************************************************************************************/

   if(source == pointPicker)
   {
      if(pointPicker.ignoreEvent) return;//ignore this event.

      if(!pointPicker.finished) return;

      /**Generate area filter**/

      int n = pointPicker.getPointCount();

      if(pointPicker.getPointCount() < 3) return;

      curve = new AreaFilter();

      curve.xPoints = new double[n];
      curve.yPoints = new double[n];

      curve.fillColor = new Color(100,100,100,100);

      for(int i=0; i<n; i++)
      {
      try{
         curve.xPoints[i] = pointPicker.getX(i);
         curve.yPoints[i] = pointPicker.getY(i);

         if(false == x) return;
      }catch(Exception e){ throw wrapException(e); }
      }

      refreshPlot();
   }

/***************************************************************************************/

}catch(Exception e){ ExceptionMonitor.add(e);}

}//handleGenericObjectListener

/***************************************************************************************/

protected void connectPicker()
{
try{
   PlotCanvas plotCanvas = plotPanel.getCanvas();

   plotCanvas.clearEventHandlers();

   plotCanvas.resetView();

   plotCanvas.addEventHandler(pointPicker);

}catch(Exception e){ ExceptionMonitor.add(e); }

}//connectPicker

protected void refreshPlot()
{
try{
   PlotCanvas plotCanvas = plotPanel.getCanvas();

   try{
   plotCanvas.clearPaintables();

   plotCanvas.addPaintable(dataModel,-9999);

   if(curve != null) plotCanvas.addPaintable(curve,-9999);

   }catch(Exception e){ throw wrapException(e); }

   plotCanvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);

   plotCanvas.refresh();

}catch(Exception e){ ExceptionMonitor.add(e); }

}//refreshPlot

@Override
public void actionPerformed(ActionEvent event)
{
try{
/***************************************************************************************/

   if(event.getSource() == loadButton)
   {
      String fileName = Tools_Chooser.getFileName();

      if(fileName == null) return;

      dataModel.load(fileName);

      refreshPlot();

   }

   if(event.getSource() == saveButton)
   {
      String fileName = Tools_Chooser.getSaveFileName(lookupStrings[41]);

      if(fileName == null) return;

      dataModel.save(fileName);

      refreshPlot();

   }

   if( event.getSource() == scaleButton )
   {
   try{
      if(curve == null) return;
   }catch(Exception e){ throw wrapException(e); }

      double scale = thirdParameters.getGridDouble(thirdGroupName, lookupStrings[3], 0.0, 0.0, 50.0);

      dataModel.applyToArea(curve, scale);

      refreshPlot();
   }

   if( event.getSource() == thirdButton  )
   {
      double scale = thirdParameters.getGridDouble(thirdGroupName, lookupStrings[3], 0.0, 0.0, 50.0);

      dataModel.applyToAll(scale);

      refreshPlot();
   }

   if( event.getSource() == generateButton  )
   {
      double a = fourthParameters.getGridDouble(fourthGroupName, lookupStrings[52], 2000.0, 500.0, 5000.0);
      double b = fourthParameters.getGridDouble(fourthGroupName, lookupStrings[47], 2000.0, 500.0, 5000.0);

      dataModel.generate(lookupStrings[63], a, 0.001 * b, 25.0, 50.0, 1111);

      refreshPlot();

   }

   if( event.getSource() == resizeButton  )
   {
   try{
      if(curve == null) return;
   }catch(Exception e){ throw wrapException(e); }

      String input = JOptionPane.showInputDialog(null,lookupStrings[61],lookupStrings[34],JOptionPane.PLAIN_MESSAGE);

      if(input == null) return;

      double newDistance = Tools_Widget.extractDouble(input, 2000.0, 1000.0, 6000.0);

      dataModel.setAreaDistance(curve, newDistance);

      refreshPlot();

      return;
   }

   if( event.getSource() == clearButton  )
   {
      curve = null;

      refreshPlot();

      return;
   }

   if(event.getSource() == secondButton)
   {
      double sphereD0   = secondParameters.getGridDouble(secondGroupName, lookupStrings[33], 0.0,       0.0,  20000.0);
      double sphereT    = secondParameters.getGridDouble(secondGroupName, lookupStrings[17], sphereD0 + 10,  sphereD0 + 5,  sphereD0 + 100000);
      double apertureD0 = secondParameters.getGridDouble(secondGroupName, lookupStrings[32], 0.0,       0.0,  6000);
      double apertureT  = secondParameters.getGridDouble(secondGroupName, lookupStrings[ 9], apertureD0 + 10,  apertureD0 + 10, 226000);
      double distance   = secondParameters.getGridDouble(secondGroupName, lookupStrings[34], 2000,      1000, 6000);

      dataModel.createSphereAperture(sphereD0, sphereT, apertureD0, apertureT, distance);

      refreshPlot();

   }

   if(event.getSource() == firstButton)
   {
      double sizeX  = firstParameters.getGridDouble(firstGroupName, lookupStrings[56], 5000, 1000, 20000);
      double sizeY  = firstParameters.getGridDouble(firstGroupName, lookupStrings[24], 3000, 600,  20000);
      double radius = firstParameters.getGridDouble(firstGroupName, lookupStrings[12], 1500, 1000, 5000);
      double keel   = firstParameters.getGridDouble(firstGroupName, lookupStrings[44], 5000, 1000, 5000);

      dataModel.createShapes(sizeX, sizeY, radius, keel);

      refreshPlot();
   }

/***************************************************************************************/

}catch(Exception e){ ExceptionMonitor.add(e); }

}//actionPerformed

/***************************************************************************************/

private static final String[] lookupStrings;
static
{
   String[] decoded = new String[68];
   int count = 0;

   setListenerEnabled(true);

   String data = "";
   int dataLength = "".length();
   char chunkLength = '\u0004';
   int position = -1;

   outer:
   while(true)
   {
      int key = 87;
      if(++position >= dataLength) { lookupStrings = decoded; break; }
      String chunk = data.substring(position, position + chunkLength);
      int pass = -1;

      while(true)
      {
         char[] chars = chunk.toCharArray();

         for(int index=0; index<chars.length; index++)
         {
            int mask;
            switch(index % 7)
            {
               case 0:  mask = 108; break;
               case 1:  mask = 30;  break;
               case 2:  mask = 45;  break;
               case 3:  mask = 35;  break;
               case 4:  mask = 85;  break;
               case 5:  mask = 95;  break;
               default: mask = 50;  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }

         String value = new String(chars).intern();

         switch(pass)
         {
            case 0:
               decoded[count++] = value;
               if((position += chunkLength) < dataLength)
               {
                  chunkLength = data.charAt(position);
                  break;
               }
               lookupStrings = decoded;
               break outer;
            default:
               decoded[count++] = value;
               if((position += chunkLength) < dataLength)
               {
                  chunkLength = data.charAt(position);
                  continue outer;
               }
               //switch to the second block of strings
               data = "";
               dataLength = "".length();
               chunkLength = '\u0006';
               position = -1;
               break;
         }

         key = 40;
         position++;
         chunk = data.substring(position, position + chunkLength);
         pass = 0;
      }
   }
}

/**listener**/

private static boolean listenerEnabled;

public static void setListenerEnabled(boolean setting){ listenerEnabled = setting;}

public static boolean isListenerEnabled(){ return listenerEnabled; }

public static boolean isListenerSuppressed(){ if(!isListenerEnabled()) return true; return false; }

private static Exception wrapException(Exception e){ return e; }

}//SyntheticPanel
