/*
 * Generates synthetic ensembles one shot at a time as a source worker, and offers a two-tab Swing
 * editor for the trace, depth, spacing, velocity, grid and time settings. editorWidget builds the
 * tabs and pairs each field with a parameter key. storeWidgetValues reads every field back, limits
 * it to a range and writes it into the parameters store; the listener methods call it when the
 * user edits. A run starts with prepareSource resetting the shot counter. Each hasMoreEnsembles
 * call then fills the single shared workingEnsemble through a SyntheticCreator, and nextEnsemble
 * hands out that same object. UI text and parameter keys come from a static string table filled
 * when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// ----------------------------------------------------------------------------
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements   ItemListener
                                                                             ,ActionListener
                                                                             ,DocumentListener {
   
   
   //############################################################################
   //##
   //##         Graphic components for the editor section
   //##
   //############################################################################
   
   protected JTabbedPane   tabs                        = null;
   /**
    * Stays null until work is called; outputValid and output report on this reference.
    */
   protected Ensemble      outputEnsemble              = null;
   /**
    * One instance is reused for every shot, and its traces are cleared before each refill, so a
    * caller must finish with the ensemble from nextEnsemble before asking hasMoreEnsembles again.
    */
   protected Ensemble      workingEnsemble             = new Ensemble();
   
   /**
    * Label text comes from the static string table. Static initialization completes before any
    * instance field initializer runs, so the table is already filled here even though it is
    * declared further down the file.
    */
   protected JLabel        traceCountLabel             = new JLabel(lookupStrings[56]);
   protected JLabel        sampleCountLabel            = new JLabel(lookupStrings[53]);
   protected JLabel        receiverCountLabel          = new JLabel(lookupStrings[2]);
   protected JLabel        minDepthLabel               = new JLabel(lookupStrings[15]);
   protected JLabel        maxDepthLabel               = new JLabel(lookupStrings[20]);
   protected JLabel        minSpacingLabel             = new JLabel(lookupStrings[5]);
   protected JLabel        maxSpacingLabel             = new JLabel(lookupStrings[36]);
   protected JLabel        minVelocityLabel            = new JLabel(lookupStrings[7]);
   protected JLabel        maxVelocityLabel            = new JLabel(lookupStrings[41]);
   protected JLabel        gridXLabel                  = new JLabel(lookupStrings[18]);
   protected JLabel        gridYLabel                  = new JLabel(lookupStrings[10]);
   protected JLabel        gridZLabel                  = new JLabel(lookupStrings[38]);
   protected JLabel        timeStartLabel              = new JLabel(lookupStrings[33]);
   protected JLabel        timeStepLabel               = new JLabel(lookupStrings[11]);
   protected JLabel        timeMidLabel                = new JLabel(lookupStrings[22]);
   protected JLabel        timeEndLabel                = new JLabel(lookupStrings[23]);
   protected JLabel        spacerLabel                 = new JLabel(" ");
   
   protected JTextField    traceCountField             = new JTextField(   1000);
   protected JTextField    sampleCountField            = new JTextField(   2000);
   protected JTextField    receiverCountField          = new JTextField(    500);
   protected JTextField    minDepthField               = new JTextField(Double.toString(  100.0));
   protected JTextField    maxDepthField               = new JTextField(Double.toString(  800.0));
   protected JTextField    minSpacingField             = new JTextField(Double.toString(  100.0));
   protected JTextField    maxSpacingField             = new JTextField(Double.toString(  800.0));
   protected JTextField    minVelocityField            = new JTextField(Double.toString(100000.0));
   protected JTextField    maxVelocityField            = new JTextField(Double.toString(100000.0));
   protected JTextField    gridXField                  = new JTextField(Double.toString(  300.0));
   protected JTextField    gridYField                  = new JTextField(Double.toString(  300.0));
   protected JTextField    gridZField                  = new JTextField(Double.toString(  300.0));
   protected JTextField    timeStartField              = new JTextField(Double.toString( 3000.0));
   protected JTextField    timeStepField               = new JTextField(Double.toString( 5000.0));
   protected JTextField    timeMidField                = new JTextField(Double.toString( 7000.0));
   protected JTextField    timeEndField                = new JTextField(Double.toString( 9000.0));
   protected JTextField    offsetField;
   
   //############################################################################
   //##
   //##         Local instance variables
   //##
   //############################################################################
   
   protected long          shotTimer;
   /**
    * Counts shots produced in the current run and drives both the per-shot loop and percentDone;
    * prepareSource sets it back to zero.
    */
   protected int           shotIndex                   = 0;
   /**
    * Its checked state is saved as a boolean parameter and passed to createEnsemble for every
    * shot.
    */
   protected JCheckBox     selectionBox                = new JCheckBox();
   
   
   //############################################################################
   //##
   //##         'properties' and 'editor widget'
   //##
   //############################################################################
   
   protected SyntheticCreator syntheticCreator;
   
   public SyntheticEnsembleWorker() {
      try {
         // Marks the worker as a source with no input, so a pipeline pulls ensembles from it
         // through prepareSource, hasMoreEnsembles and nextEnsemble. Any exception is only logged.
         displayName        = lookupStrings[46];
         baseName       = lookupStrings[52];
         description = lookupStrings[25];
         acceptsInput    = false;
         multipleInputs  = false;
         isSource        = true;
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   
   public String uniqueID() {
      return lookupStrings[37];
   }
   
   public boolean hasEditorWidget() {
      return true;
   }
   
   /**
    * Copies every widget value into the parameters without broadcasting.
    */
   public void itemStateChanged(ItemEvent e) {
      try {
         getParametersFromWidget();
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   
   public JComponent editorWidget() throws Exception {
      // The session status is read before the widgets are built; only whether it is null matters,
      // at the end of this method.
      String sessionStatus = SyntheticSession.statusText();
      JTabbedPane pane;
      try {
         // Each call pairs a field with a parameter key and with the same default its field starts
         // with in the initializers above, so the keys here must match those read elsewhere for
         // the same setting.
         parameters.int_get      (traceCountField  ,lookupStrings[42],1000);
         parameters.int_get      (sampleCountField  ,lookupStrings[63],2000);
         parameters.int_get      (receiverCountField  ,lookupStrings[60],500);
         parameters.double_get   (minDepthField   ,lookupStrings[31],100.0);
         parameters.double_get   (maxDepthField    ,lookupStrings[14],800.0);
         parameters.double_get   (minSpacingField ,lookupStrings[29],100.0);
         parameters.double_get   (maxSpacingField ,lookupStrings[55],800.0);
         parameters.double_get   (minVelocityField,lookupStrings[19],100000.0);
         parameters.double_get   (maxVelocityField,lookupStrings[32],100000.0);
         parameters.double_get   (gridXField     ,lookupStrings[4],300.0);
         parameters.double_get   (gridYField     ,lookupStrings[51],300.0);
         parameters.double_get   (gridZField     ,lookupStrings[40],300.0);
         parameters.double_get   (timeStartField  ,lookupStrings[16],3000.0);
         parameters.double_get   (timeStepField    ,lookupStrings[8],5000.0);
         parameters.double_get   (timeMidField ,lookupStrings[9],7000.0);
         parameters.double_get   (timeEndField   ,lookupStrings[6],9000.0);
         
         // Assigning tabs is what lets storeWidgetValues run; until this line that method returns
         // at once.
         tabs                                            = new JTabbedPane();
         
         // The first tab holds ten rows, counted by i from 0 to 9. Row 7 is a spacer label paired
         // with itself to separate the velocity pair from the rest.
         GridLayoutWidget    traceGrid  = new GridLayoutWidget(3,null);
         int i = 0;
         traceGrid.addSimple(i++,traceCountLabel           ,traceCountField);
         traceGrid.addSimple(i++,sampleCountLabel         ,sampleCountField);
         traceGrid.addSimple(i++,receiverCountLabel     ,receiverCountField);
         traceGrid.addSimple(i++,minDepthLabel               ,minDepthField);
         traceGrid.addSimple(i++,maxDepthLabel               ,maxDepthField);
         traceGrid.addSimple(i++,minSpacingLabel           ,minSpacingField);
         traceGrid.addSimple(i++,maxSpacingLabel           ,maxSpacingField);
         traceGrid.addSimple(i++,spacerLabel                       ,spacerLabel);
         traceGrid.addSimple(i++,minVelocityLabel         ,minVelocityField);
         traceGrid.addSimple(i++,maxVelocityLabel         ,maxVelocityField);
         
         tabs.add(traceGrid,lookupStrings[59]);
            
         
         // The second tab stacks the checkbox row, the offset row and a grid of eight rows, where
         // row 3 is again a spacer.
         LinearLayoutWidget  generalPan = LinearLayoutWidget.vert(3,null);
         selectionBox.setSelected(parameters.bool_get(lookupStrings[27]));
         // Unlike the other fields, the offset field is created here from the stored value,
         // default 2000.0, and is given this object as its action listener.
         double offset = parameters.double_get  (lookupStrings[17],2000.0);
         offsetField = new JTextField  (Double.toString(offset));
         offsetField.addActionListener (this);
         generalPan.addHorzPair(selectionBox,0,new JLabel(lookupStrings[34]),10);
         generalPan.addHorzPair(new JLabel(lookupStrings[54]),0,offsetField,10);
         GridLayoutWidget timeGrid = generalPan.createGridLayoutWidget(0,null,0);
         i = 0;
         timeGrid.addSimple(i++,gridXLabel      ,gridXField);
         timeGrid.addSimple(i++,gridYLabel      ,gridYField);
         timeGrid.addSimple(i++,gridZLabel      ,gridZField);
         timeGrid.addSimple(i++,spacerLabel               ,spacerLabel);
         timeGrid.addSimple(i++,timeStartLabel   ,timeStartField);
         timeGrid.addSimple(i++,timeStepLabel     ,timeStepField);
         timeGrid.addSimple(i++,timeMidLabel       ,timeMidField);
         timeGrid.addSimple(i++,timeEndLabel       ,timeEndField);
         tabs.add(generalPan,lookupStrings[12]);
         pane = tabs;
      }
      
      catch (Exception e) {
         // The exception is logged and then rethrown, so a caller gets no partial widget.
         ExceptionMonitor.add(e);
         throw e;
      }
      if (sessionStatus != null) {
         // Runs only when a status was found; the array passed has three elements, all zero.
         RefractionSession2.update(new int[3]);
      }
      return pane;
   }
   
   public void getParametersFromWidget() {
      try {
         // Passes false, so values are written but no grid broadcast is made.
         storeWidgetValues(false);
      }

      catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }
   
   public void reloadEditorWidgetFromParams(){
   }
   
   public double percentDone() {
      // The 0.01 added to the shot count keeps the divisor above zero. With no shots the result is
      // 0, and with 5 of 10 shots done it is 500 / 10.01, about 49.95 rather than exactly 50.
      if (syntheticCreator != null) {
         return (100. * shotIndex) / (.01 + syntheticCreator.shotCount());
      }
      return 0.;
   }
   
   
   //############################################################################
   //##
   //##         setup the ensemble worker
   //##
   //############################################################################
   
   public boolean prepareSource() {
      try {
         // Resetting the counter to zero makes the next hasMoreEnsembles rebuild the geometry and
         // velocity model before the first shot.
         shotIndex = 0;
         return true;
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
         return false;
      }
   }
   
   public boolean hasMoreEnsembles() {
      try {
         // The creator is made on first use and kept across runs.
         if (syntheticCreator == null) {
            syntheticCreator = new SyntheticCreator();
         }
         // Geometry and velocity model are built once per run, only on the first shot, from the
         // parameters as they stand at that moment.
         if (shotIndex == 0) {
            syntheticCreator.createGeometry(parameters);
            syntheticCreator.setVelocityModel(parameters);
         }
         if (shotIndex < syntheticCreator.shotCount()) {
            // Shot numbers start at 1000, so indices 0, 1 and 2 give shots 1000, 1001 and 1002.
            int shotNumber = 1000 + shotIndex;
            workingEnsemble.clearTraces(false);
            // Widget values are pushed into the parameters before each shot; this does nothing
            // while no editor has been built.
            storeWidgetValues(false);
            syntheticCreator.createEnsemble(workingEnsemble,shotNumber,selectionBox.isSelected());
            // The counter moves on only after a successful fill. If an exception is thrown, it is
            // logged and false is returned, which ends the run.
            shotIndex++;
            return true;
         }
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
      return false;
   }
   
   public Ensemble nextEnsemble() {
      try {
         // Always returns the shared workingEnsemble, which holds whatever the last
         // hasMoreEnsembles call produced.
         return workingEnsemble;
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
         return null;
      }
   }
   //############################################################################
   //##
   //##         Synthetic Tool parameter management
   //##
   //############################################################################
   
   /** Listener for action events
   */
   public void actionPerformed(ActionEvent e) {
      try {
         
         // 'Enter' in the offset field must notify everyone.
         
         getParametersFromWidget();
         // Pressing Enter in the offset field stores every value and then broadcasts with this
         // worker as sender, so other listeners see the new offset.
         broadcast(this,lookupStrings[43]);
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   
  /** Listener for document events
   */
   public void insertUpdate(DocumentEvent e) {
      try {
         // Each text change stores all values again, with no broadcast.
         storeWidgetValues(false);
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   /** Listener for document events
   */
   public void removeUpdate(DocumentEvent e) {
      try {
         storeWidgetValues(false);
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   /** Listener for document events
   */
   public void changedUpdate(DocumentEvent e) {
      try {
         storeWidgetValues(false);
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   //############################################################################
   //##
   //##         Synthetic Tool parameter management
   //##
   //############################################################################
   
   /** Store the members into the parameter tree.
   */
   public void storeWidgetValues(boolean doGrid) {
      try {
         // Until editorWidget has built the tabs, the fields are never read and the parameters
         // keep their current values.
         if (tabs == null) return;
         
         // The second argument matches the field's starting default and the last two give a range.
         // Count fields read as integers, all other fields as doubles.
         int      traceCount        = Tools_Widget.extractInteger    (traceCountField,1000, 1, 1000000);
         int      sampleCount       = Tools_Widget.extractInteger    (sampleCountField,2000, 1, 3000000);
         int      receiverCount     = Tools_Widget.extractInteger    (receiverCountField, 500, 1, 10000000);
         double   minDepth          = Tools_Widget.extractDouble     (minDepthField, 100.0, 1, 1000);
         double   maxDepth          = Tools_Widget.extractDouble     (maxDepthField, 800.0, 1, 10000);
         double   minSp             = Tools_Widget.extractDouble     (minSpacingField, 100.0, 1, 1000);
         double   maxSp             = Tools_Widget.extractDouble     (maxSpacingField, 800.0, 1, 10000);
         double   minVel            = Tools_Widget.extractDouble     (minVelocityField, 100000.0, 0, Double.MAX_VALUE);
         double   maxVel            = Tools_Widget.extractDouble     (maxVelocityField, 100000.0, 0, Double.MAX_VALUE);
         
         double   gridX             = Tools_Widget.extractDouble  (gridXField, 300, 1.0, 100000000.0);
         double   gridY             = Tools_Widget.extractDouble  (gridYField, 300, 1.0, 100000000.0);
         double   gridZ             = Tools_Widget.extractDouble  (gridZField, 300, 1.0, 100000000.0);
         // The time values must be read in this order, because each later call's lower bound is
         // built from the value just read. With the defaults 3000, 5000, 7000 and 9000, the bounds
         // for step, mid and end are 3001, 5001 and 7001.
         double   timeStart         = Tools_Widget.extractDouble  (timeStartField, 3000, 50.0, 1000000.0);
         double   timeStep          = Tools_Widget.extractDouble  (timeStepField, 5000, timeStart+1, 1000000.0);
         double   timeMid           = Tools_Widget.extractDouble  (timeMidField, 7000, timeStep+1, 1000000.0);
         double   timeEnd           = Tools_Widget.extractDouble  (timeEndField, 9000, timeMid+1, 1000000.0);
         
         // The keys written here come from different table entries than the keys used in
         // editorWidget for the same fields.
         parameters.int_put   (lookupStrings[26],traceCount);
         parameters.int_put   (lookupStrings[24],sampleCount);
         parameters.int_put   (lookupStrings[0],receiverCount);
         parameters.double_put(lookupStrings[47],minDepth);
         parameters.double_put(lookupStrings[57],maxDepth);
         parameters.double_put(lookupStrings[13],minSp);
         parameters.double_put(lookupStrings[48],maxSp);
         parameters.double_put(lookupStrings[30],minVel);
         parameters.double_put(lookupStrings[49],maxVel);
                  
         boolean  regular = selectionBox.isSelected();
         
         parameters.bool_put  (lookupStrings[62],regular);
         // The offset is read here instead of with the other fields, with a range of 0 to 20000
         // and a default of 2000.
         double offset = Tools_Widget.extractDouble     (offsetField, 2000, 0, 20000);
         parameters.double_put(lookupStrings[39],offset);
         parameters.double_put(lookupStrings[61],gridX);
         parameters.double_put(lookupStrings[45],gridY);
         parameters.double_put(lookupStrings[35],gridZ);
         parameters.double_put(lookupStrings[21],timeStart);
         parameters.double_put(lookupStrings[44],timeStep);
         parameters.double_put(lookupStrings[50],timeMid);
         parameters.double_put(lookupStrings[58],timeEnd);
         
         // Only a true argument triggers the broadcast; every call in this class passes false.
         if (doGrid) {
            broadcast(this, lookupStrings[28]);
         }
      }//try
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
      }
   }
   
   //############################################################################
   //##
   //##         Routines used when synthetic is operating as a worker
   //##
   //############################################################################
   
   protected void work(Ensemble ensemble) throws Exception {
      try {
         // Only the reference is kept and nothing is computed, so the failure branch below is
         // reached only if the assignment itself throws.
         outputEnsemble = ensemble;
      }
      
      catch (Exception f) {
         ExceptionMonitor.add(f);
         workSucceeded = false;
         errorMessage = f.getMessage();
      }
   }
   // ---------------------------------------------------------------------------
   public int outputCount() {
      // Exactly one output slot, index 0, is exposed.
      return 1;
   }
   
   // ---------------------------------------------------------------------------
   public boolean outputValid(int index) throws Exception {
      try {
         // Any index other than 0 is invalid; index 0 becomes valid once work has been given a
         // non-null ensemble.
         if (index != 0) return false;
         
         return (outputEnsemble != null);
      
      }
      
      catch (Exception f){
         throw wrapException(f);
      }
   }
   // ---------------------------------------------------------------------------
   public String outputName(int index) throws Exception {
      try {
         // Index 0 gets one name and every other index gets a second name, with no range check.
         if (index == 0) return lookupStrings[1];
         
         return lookupStrings[3];
      }
      
      catch (Exception e){
         throw wrapException(e);
      }
   }
   // ---------------------------------------------------------------------------
   public Ensemble output(int index) throws Exception {
      try {
         // Indices other than 0 fall through to the null return below.
         if (index == 0) return outputEnsemble;
      }
      
      catch (Exception e){
         throw wrapException(e);
      }
      return null;
   }

   /**
    * The table has 64 slots. The static block below fills them in order through indexPool and
    * installs the filled array only at the end.
    */
   static private String[] lookupStrings = new String[64];
   static
   {
      String tmpStrings[] = new String[64];
      // indexPool is the next slot to fill, inputIndex is the read position in the packed text,
      // and rawChar holds the length of the record about to be read.
      int indexPool=0;
      String myString;
      char[] decodedString;
      int recordLength;
      String decodedSubstring;
      String tmpString0 = "";
      int tmpString1 = tmpString0.length();
      char rawChar = '\b';
      int inputIndex = -1;
      int key;
      int pass;
      int mask;
      // Each record in the packed text is one length character followed by that many characters.
      // The labelled outer loop restarts for every record of the first block.
      decode:
      while (!tmpString0.isEmpty())
      {
         // Records of the first block are transformed with key 113; after the switch below, the
         // second block uses key 4.
         key = 113;
         // Pre-increment skips the length character, so the substring covers exactly the rawChar
         // characters after it.
         myString = tmpString0.substring(++inputIndex, inputIndex+rawChar);
         pass = -1;
         while (true)
         {
            decodedString = myString.toCharArray();
            recordLength = decodedString.length;
            for(int i =0; i < recordLength; i++)
            {
               // The mask cycles through seven values by position, so characters 0, 7, 14 and so
               // on share a mask.
               switch (i % 7)
               {
                  case 0:
                     mask = 17;
                     break;
                  case 1:
                     mask = 6;
                     break;
                  case 2:
                     mask = 65;
                     break;
                  case 3:
                     mask = 97;
                     break;
                  case 4:
                     mask = 15;
                     break;
                  case 5:
                     mask = 19;
                     break;
                  default:
                     mask = 73;
                     break;
               }
               // Each character is XORed with key ^ mask. For position 0 of the first block this
               // is 113 ^ 17 = 96, and for position 1 it is 113 ^ 6 = 119.
               decodedString[i] = (char)(decodedString[i] ^ (key ^ mask));
            }
            // Interning means equal table entries share one String instance.
            decodedSubstring = (new String(decodedString)).intern();
            // pass is -1 while the first block is read and 0 for the second, and it picks which
            // branch stores the result and how to move on.
            switch(pass)
            {
               case 0:
                  tmpStrings[indexPool++] = decodedSubstring;
                  // Advancing by rawChar lands on the next length character. If it lies inside the
                  // text, that character becomes the next record's length.
                  if ((inputIndex+= rawChar)<tmpString1)
                  {
                     rawChar = tmpString0.charAt(inputIndex);
                     break;
                  }
                  // The table is published only after the last record of the second block, then
                  // the outer loop is left.
                  lookupStrings = tmpStrings;
                  break decode;
               default:
                  tmpStrings[indexPool++] = decodedSubstring;
                  if ((inputIndex+= rawChar)<tmpString1)
                  {
                     rawChar = tmpString0.charAt(inputIndex);
                     // Continuing the labelled loop resets key to 113 and pass to -1 for the next
                     // first-block record.
                     continue decode;
                  }
                  // second encoded block
                  tmpString0 = "";
                  tmpString1 = tmpString0.length();
                  // The first record of the second block has a fixed length of ten instead of a
                  // leading length character being read, and the read position restarts before
                  // index 0.
                  rawChar = '\n';
                  inputIndex = -1;
                  break;
            }
            // From here on the inner loop reads the second block with key 4, one record per
            // iteration.
            key = 4;
            myString = tmpString0.substring(++inputIndex, inputIndex+rawChar);
            pass = 0;
         }
      }
   }
   private static Exception wrapException(Exception e)
   {
      // Returns the same exception unchanged, so callers rethrow the original exception with its
      // stack trace intact.
      return e;
   }
}
