/*
 * Builds a horizontal split pane with a tabbed control area on the left and a plot canvas on the
 * right. The controls drive the session's HybridGli gather: choosing a project directory sets the
 * gather's project and reloads its analysis names, and choosing an analysis draws that analysis's
 * geometry with optional overlay layers. The constructor must create the tabs first, because the
 * combos it fills later are made there. Every handler catches exceptions and passes them to
 * ExceptionMonitor instead of throwing them, so a failed step leaves the panel partly built or
 * unchanged.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class HybridGliSplitPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

   protected ComboStringListWrapper directoryCombo;
   protected JButton addButton;
   protected JButton editButton;
   protected JButton refreshButton;

   protected PlotPanel mapPanel;

   protected ComboStringListWrapper analysisCombo;
   protected JButton reloadButton;
   /**
    * The static initializer fills labels before any instance field initializer runs, so labels[9]
    * and labels[20] are already available here.
    */
   protected JCheckBox pointsCheckBox =new JCheckBox(labels[9]);
   protected JCheckBox linesCheckBox =new JCheckBox(labels[20]);
   protected JButton plotButton;


   protected ModelType infoPanel=new ModelType();

   protected AnalysisDialog inputDialog;

   public HybridGliSplitPanel() {
      super(JSplitPane.HORIZONTAL_SPLIT);
      try {
         // The control panel, and with it both combos, must exist before refreshDirectories and
         // refreshAnalyses call setStringArray on them.
         setLeftComponent(createTabs());
         setRightComponent(createMapPanel());
         refreshDirectories();
         RefractionSession2 session=RefractionSession2.instance();
         directoryCombo.setPreferredSelected(session.getHybridGli().getPreferredName());
         refreshAnalyses();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected JComponent createTabs() {
      try {
         JTabbedPane output=new JTabbedPane();
         output.addTab(labels[6],createControlPanel());
         output.addTab(labels[21],infoPanel);
         return output;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         // On failure the caller receives null, and that null is what gets installed as the left
         // component.
         return null;
      }
   }


   protected JComponent createControlPanel() {
      try {
         LinearLayoutWidget outside=LinearLayoutWidget.vert(3,null);
         LinearLayoutWidget panel1=outside.createVertical(0,labels[14],0);
         directoryCombo=new ComboStringListWrapper();
         panel1.addComponent(directoryCombo,0);
         directoryCombo.listener().addListener(this);
         editButton=panel1.createButton(labels[8],this,0);
         refreshButton=panel1.createButton(labels[17],this,0);
         addButton=panel1.createButton(labels[13],this,0);
         LinearLayoutWidget panel2=outside.createVertical(0,labels[15],0);
         analysisCombo=new ComboStringListWrapper();
         panel2.addHorzPair(new JLabel(labels[4]),0,analysisCombo,10);
         analysisCombo.listener().addListener(this);
         reloadButton=panel2.createButton(labels[19],this,0);
         panel2.addHorzPair(pointsCheckBox,10,linesCheckBox,10);
         pointsCheckBox.addActionListener(this);
         linesCheckBox.addActionListener(this);
         plotButton=panel2.createButton(labels[16],this,0);
         // Both boxes start checked; setSelected does not fire an ActionEvent, so this does not
         // trigger plotAnalysis during construction.
         pointsCheckBox.setSelected(true);
         linesCheckBox.setSelected(true);
         outside.addStretch(10);
         // Shrinks the font of every control in the panel by two points.
         Tools_FontChanger.changeSizeOfFont(outside,-2,null,true);
         return outside;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createMapPanel() {
      try {
         mapPanel=new PlotPanel(true);
         return mapPanel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   @Override
   public void handleGenericObjectListener(Object source, Object text) {
      try {
         String message=null;
         // Only String payloads are kept; any other payload leaves message null, so the gather
         // branch below then does nothing.
         if ((text != null) && (text instanceof String)) message=(String) text;
         HybridGliGather gather=RefractionSession2.instance().getHybridGli();
         if (source == directoryCombo) {
            // Passes -9999.0 as the second argument, whereas createNewProject passes the depth the
            // user entered; the analysis list is then rebuilt for the newly selected project.
            gather.setProject(directoryCombo.getSelectedString(),-9999.0);
            refreshAnalyses();
         } else if (source == analysisCombo) {
            plotAnalysis();
         } else if (source == gather) {
            // Messages are compared without regard to case; any other message from the gather is
            // ignored.
            if ((message != null) && (message.equalsIgnoreCase(labels[23])))
               refreshAnalyses();
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         SharedApplicationData.singleton().getComponentManager();
         if (event.getSource() == pointsCheckBox) {
            plotAnalysis();
         } else if (event.getSource() == linesCheckBox) {
            plotAnalysis();
         } else if (event.getSource() == plotButton) {
            plotAnalysis();
         } else if (event.getSource() == reloadButton) {
            refreshAnalyses();
         } else if (event.getSource() == refreshButton) {
            // The directory list is reloaded before the analysis list, so the analysis names
            // reflect the gather's current project.
            refreshDirectories();
            refreshAnalyses();
         } else if (event.getSource() == editButton) {
            launchAction();
         } else if (event.getSource() == addButton) {
            createNewProject();
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void applyLayerVisibility() {
      try {
         // Overlays go in at layer -9999 and the main geometry at layer 0. Callers clear the
         // canvas first, so repeated plots do not stack duplicate overlays.
         if (pointsCheckBox.isSelected()) {
            BinGeometry points=FileNameChecker.createLine(labels[2],3,Color.LIGHT_GRAY);
            mapPanel.getCanvas().addPaintable(points,-9999);
         }
         if (linesCheckBox.isSelected()) {
            BinGeometry points=FileNameChecker.createLine(labels[0],3,Color.LIGHT_GRAY);
            mapPanel.getCanvas().addPaintable(points,-9999);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void plotBasemap() {
      try {
         mapPanel.getCanvas().clearPaintables();
         // A null grid is skipped, and the overlays, title and flip mode are still applied.
         BinGeometry basemap=FileNameChecker.loadGrid(50.0,50.0,labels[7],true);
         if (basemap != null) mapPanel.getCanvas().addPaintable(basemap,0);
         applyLayerVisibility();
         mapPanel.setTitle(analysisCombo.getSelectedString());
         mapPanel.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
         mapPanel.getCanvas().refresh();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void plotAnalysis() {
      try {
         // Clearing first makes each plot replace the previous one rather than add to it. If the
         // gather has no geometry for the selected name, only the overlays and the title are
         // drawn.
         mapPanel.getCanvas().clearPaintables();
         HybridGliGather gather=RefractionSession2.instance().getHybridGli();
         BinGeometry basemap=gather.getGeometry(analysisCombo.getSelectedString());
         if (basemap != null) mapPanel.getCanvas().addPaintable(basemap,0);
         applyLayerVisibility();
         mapPanel.setTitle(analysisCombo.getSelectedString());
         mapPanel.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
         mapPanel.getCanvas().refresh();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void refreshAnalyses() {
      try {
         RefractionSession2 session=RefractionSession2.instance();
         HybridGliGather gather=session.getHybridGli();
         ArrayList<String> list=gather.getNames();
         // Names come from whatever project the gather currently holds, so setProject must run
         // before this call for a new directory to show its analyses.
         analysisCombo.setStringArray(list);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void refreshDirectories() {
      try {
         RefractionSession2 session=RefractionSession2.instance();
         String path=session.projectPath();
         // Lists the subdirectories of the session's project path; each one is offered as a
         // project name.
         ArrayList<String> list=Tools_FileSystem.subdirectories(path,false);
         directoryCombo.setStringArray(list);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void launchAction() {
      try {
         HybridGliAction action=new HybridGliAction();
         ParameterTree tree=action.parameters;
         // Both flags are set to false on the action's own parameter tree before the session runs
         // the action.
         tree.bool_put(labels[3],false);
         tree.bool_put(labels[18],false);
         RefractionSession2.instance().runAction(action);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void createNewProject() {
      try {
         // The dialog is created on first use and reused afterwards, so later calls show the same
         // instance.
         if (inputDialog == null) {
            inputDialog=new AnalysisDialog(null,labels[22],labels[5],labels[1]);
         }
         inputDialog.show();
         String aStr=inputDialog.getText(0);
         double depth=inputDialog.getValue(1,3000.0,500.0,20000.0);
         // A null or empty name aborts. After spaces are removed the name must still have at least
         // two characters, so " a " becomes "a" and is rejected.
         if (aStr == null) return;
         if (aStr.length() < 1) return;
         aStr=Tools_Strings.removeSpace(aStr);
         if (aStr.length() < 2) return;
         RefractionSession2 session=RefractionSession2.instance();
         // The name is appended directly to the project path with no separator added.
         String path=session.projectPath()+""+aStr;
         // An existing path shows an error and stops, so the gather and the disk are left
         // unchanged.
         if (Tools_FileSystem.exists_path(path)) {
            JOptionPane.showMessageDialog(null,labels[11],labels[12],JOptionPane.ERROR_MESSAGE);
            return;
         }
         // The project is set on the gather before the action runs, with the entered depth as the
         // second argument.
         RefractionSession2.instance().getHybridGli().setProject(aStr,depth);
         HybridGliAction action=new HybridGliAction();
         ParameterTree tree=action.parameters;
         // These two flags differ from the pair that launchAction clears.
         tree.bool_put(labels[10],false);
         tree.bool_put(labels[24],false);
         RefractionSession2.instance().runAction(action);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] labels;

   static {
      // Two blocks, each with its own first chunk length and key, fill the 25 slots.
      String[] decoded=new String[25];
      int count=decodeLabels("",8,32,decoded,0);
      // Starting at the count returned by the first call makes the second block's strings follow
      // the first block's strings in the array.
      decodeLabels("",9,30,decoded,count);
      labels=decoded;
   }

   // Splits a packed block into length-prefixed chunks and XOR-decodes each one into target.
   private static int decodeLabels(String packed, int firstLength, int key, String[] target, int index) {
      int length=packed.length();
      int chunkLength=firstLength;
      // Starting at -1 means the pre-increment below makes the first chunk begin at index 0 and
      // take its length from firstLength. Every later chunk's length is read from the character
      // just before it.
      int position=-1;
      while (true) {
         if (++position >= length) return index;
         char[] chars=packed.substring(position,position+chunkLength).toCharArray();
         for (int n=0; n < chars.length; n++) {
            // Each character is XORed with the call's key combined with a per-position mask, and
            // the mask pattern restarts every seven characters within a chunk.
            chars[n]=(char) (chars[n] ^ (key ^ maskFor(n)));
         }
         target[index++]=new String(chars).intern();
         position+=chunkLength;
         if (position >= length) return index;
         // The loop's ++position then skips this length character. For a block whose first chunk
         // length is 2, characters 0 and 1 form the first chunk, character 2 gives the next
         // length, and the next chunk starts at index 3.
         chunkLength=packed.charAt(position);
      }
   }

   /**
    * Gives the mask for a character position within a chunk; position 7 reuses the mask of
    * position 0, and position 8 reuses that of position 1.
    */
   private static int maskFor(int index) {
      switch (index % 7) {
         case 0:
            return 36;
         case 1:
            return 18;
         case 2:
            return 42;
         case 3:
            return 16;
         case 4:
            return 105;
         case 5:
            return 76;
         default:
            return 49;
      }
   }
}
