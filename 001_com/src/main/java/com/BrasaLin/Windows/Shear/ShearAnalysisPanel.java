/*
 * Builds a horizontal split pane for interactive shear analysis of three trace files plus a fourth
 * file chosen separately. The left side holds file, sequence, options and pair tabs, and the right
 * side holds a trace plot. File paths and angle values are recalled from a settings tree kept
 * under the session project path, and are written back to it. When a file path changes,
 * refreshStatus reloads the files into the shared AgcWorker and checks that the three trace files
 * are valid and hold equal trace counts. applyParameters then reads the size, index and angle
 * fields, passes them to the worker, and redraws the plot and pair panels. Most listener callbacks
 * lead into one of these two methods, and the run button hands the output path and progress bar to
 * the worker.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.SelectionModeHolder;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//*****************************************************************************************
//*                                                                                       *
//*                   Split pane for interactive shear analysis of trace files            *
//*                                                                                       *
//*****************************************************************************************
public class ShearAnalysisPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener,
        SelectionModeHolder, ItemListener, ChangeListener
{
    //*** Components
    protected FileChooserWidget fileAWidget;
    protected FileChooserWidget fileBWidget;
    protected FileChooserWidget fileCWidget;
    protected FileChooserWidget dictionaryFileWidget;
    protected JTextField phiField;
    protected JTextField thetaField;
    protected JLabel fileACountLabel;
    protected JLabel fileBCountLabel;
    protected JLabel fileCCountLabel;
    protected JLabel tracePathLabel;
    protected JLabel statusLabel;
    /**
     * Shared worker that receives the file names, angles, output path and sequence from this
     * panel; its sequence field is assigned in createLeftPane from the sequence widget.
     */
    protected AgcWorker agcWorker;
    /**
     * Empty until the constructor appends a fixed suffix to the session project path;
     * refreshStatus and applyParameters save the settings here each time they run.
     */
    protected String settingsPath;
    protected ParameterTree settings;
    protected SequenceWidget sequencePanel;
    protected JComboBox<String> indexCombo;
    protected JComboBox<String> stepCombo;
    protected EnsembleSettingsWidget plotPanel;
    protected EnsembleView graph;
    /**
     * Read only in createShearTab when the graph is built, so changing it afterwards does not
     * resize the plot.
     */
    protected int plotCount;
    /**
     * Used both when the graph is built and as the loop bound in itemStateChanged, so both places
     * work on the same number of slices.
     */
    protected int sliceCount;
    protected JTextField indexField;
    protected JTextField sizeField;
    protected JSlider indexSlider;
    /**
     * When true, stateChanged ignores slider events; it starts false in the constructor.
     */
    protected boolean sliderUpdating;
    protected AxisWidget angleSelector;
    /**
     * applyParameters fills the three pair panels in this order: trace 0 of A with B, A with C,
     * and B with C.
     */
    protected PairPanel pairPanel1;
    protected PairPanel pairPanel2;
    protected PairPanel pairPanel3;
    protected JTextField outputPathField;
    protected JButton browseButton;
    protected JButton runButton;
    protected JProgressBar progressBar;

    //*** Selection mode
    protected int selectionMode;

    //*** String table
    private static final String[] STRINGS;

    //*****************************************************************************************
    //*                               Decode string table
    //*****************************************************************************************
    static
    {
        //*** Initialize
        String[] strings = new String[59];
        // Slot in the 59-entry table that the next decoded chunk fills; each chunk produces
        // exactly one entry.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk of the first block; the data itself supplies the length of
        // each later chunk.
        int chunkLength = 21;
        // Starts at -1 because position is incremented before each substring, so the first chunk
        // begins at offset 0 and each later chunk skips the one length character in front of it.
        int position = -1;
        // Combined with a per-position mask to form the XOR value for each character; the second
        // block uses its own key.
        int key = 53;
        // Marks that the second block is being read, so running out of data there ends the loop
        // instead of switching blocks again.
        boolean lastBlock = false;

        //*** Decode each chunk
        while (true)
        {
            // A block of zero length ends decoding at once, before any substring is taken.
            if (dataLength == 0) break;
            position++;
            // Takes chunkLength characters starting at position; a length that runs past the end
            // makes substring throw, which fails class initialization.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                // The mask repeats with period seven across a chunk, so positions 0, 7 and 14
                // share one mask and positions 6 and 13 use the default branch.
                switch (n % 7)
                {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // XOR with key^mask is its own inverse; for example, with key 53 and mask 59,
                // every character at position 0 is XORed with 53^59 = 14.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            // Interning makes equal decoded strings share one instance; more than 59 chunks would
            // overrun the array and throw.
            strings[count++] = new String(chars).intern();

            //*** Advance to next chunk
            position += chunkLength;
            // After a chunk, position points at the character just past it, and that character's
            // code is the next chunk's length; for example, after a first chunk at offsets 0 to
            // 20, the length is read at 21 and the next chunk starts at 22.
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }

            //*** Done after second block
            if (lastBlock)
                break;

            //*** Switch to second block
            data = "";
            // The second block restarts with its own chunk length 15, offset -1 and key 29, and
            // keeps filling the same array after the entries from the first block.
            dataLength = data.length();
            chunkLength = 15;
            position = -1;
            key = 29;
            lastBlock = true;
        }
        // Assigned once here, after both blocks are read; every other method indexes this table by
        // fixed position.
        STRINGS = strings;
    }

    //*****************************************************************************************
    //*                               Constructor
    //*****************************************************************************************
    public ShearAnalysisPanel()
    {
        //*** Invoke base class
        super(JSplitPane.HORIZONTAL_SPLIT);

        //*** Initialize
        fileACountLabel = new JLabel("", JLabel.CENTER);
        // The count and status labels start empty; refreshStatus fills in their text and colour.
        fileBCountLabel = new JLabel("", JLabel.CENTER);
        fileCCountLabel = new JLabel("", JLabel.CENTER);
        tracePathLabel = new JLabel("", JLabel.CENTER);
        statusLabel = new JLabel("", JLabel.CENTER);
        // This initial text is replaced from the settings in the try block below.
        phiField = new JTextField(STRINGS[43]);
        thetaField = new JTextField("");
        // The worker must exist before createLeftPane runs, because that method stores the
        // sequence in it.
        agcWorker = new AgcWorker();
        settingsPath = "";
        settings = new ParameterTree();
        // plotCount and sliceCount must be set before createRightPane builds the graph from them.
        plotCount = 6;
        sliceCount = 4;
        indexField = new JTextField("");
        sizeField = new JTextField(STRINGS[14]);
        indexSlider = new JSlider();
        sliderUpdating = false;
        outputPathField = new JTextField("");
        browseButton = new JButton(STRINGS[34]);
        runButton = new JButton(STRINGS[5]);
        progressBar = new JProgressBar();
        // Selection mode starts at 1 and only changes through setSelectionMode.
        selectionMode = 1;

        //*** Try block
        try
        {
            //*** Initialize settings
            settingsPath = RefractionSession2.getSession().projectPath() + "" + STRINGS[57];
            settings.read(settingsPath);

            //*** Divide into two panes
            setLeftComponent(createLeftPane());
            setRightComponent(createRightPane());

            //*** Recall settings
            fileAWidget.setPath(settings.string_get(STRINGS[11], ""));
            fileBWidget.setPath(settings.string_get(STRINGS[36], ""));
            fileCWidget.setPath(settings.string_get(STRINGS[53], ""));
            dictionaryFileWidget.setPath(settings.string_get(STRINGS[25], ""));
            phiField.setText(settings.string_get(STRINGS[49], STRINGS[50]));
            thetaField.setText(settings.string_get(STRINGS[44], ""));

            //*** Refresh status
            refreshStatus();

            //*** Add listeners
            agcWorker.sequence.addListener(this);
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Construction errors are only printed, so a partly built panel can still be returned
            // to the caller.
            e.printStackTrace();
        }
    }

    //*****************************************************************************************
    //*                           Create right pane
    //*****************************************************************************************
    protected JComponent createRightPane()
    {
        //*** Try block
        try
        {
            //*** Initialize
            JTabbedPane pane = new JTabbedPane();

            //*** Shear tab
            pane.addTab(STRINGS[26], createShearTab());

            //*** Return pane
            return pane;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // A null return here leaves the right side of the split empty; the constructor does
            // not check for it.
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                           Create shear tab
    //*****************************************************************************************
    protected JComponent createShearTab()
    {
        //*** Try block
        try
        {
            //*** Initialize
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

            //*** Add controls
            LinearLayoutWidget hpanel = panel.createHorizontal(0, null, 0);
            // The size field, index field and slider share one row, with weights 2, 2 and 7.
            hpanel.addComponent(new JLabel(STRINGS[46]), 0);
            hpanel.addComponent(sizeField, 2);
            hpanel.addComponent(new JLabel(STRINGS[35]), 0);
            hpanel.addComponent(indexField, 2);
            hpanel.addComponent(indexSlider, 7);
            // Pressing Enter in either field reaches actionPerformed, and moving the slider
            // reaches stateChanged.
            indexField.addActionListener(this);
            sizeField.addActionListener(this);
            indexSlider.addChangeListener(this);

            //*** Add graph
            graph = new EnsembleView(plotCount);
            graph.setSliceCount(sliceCount);
            // Slice 0 starts at step 1, which matches the step combo's initial selection of index
            // 1.
            graph.setSliceStep(0, 1);
            graph.setSettings(plotPanel);
            panel.addComponent(graph, 10);

            //*** Return panel
            return panel;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // A failure returns null, so the right-hand tab is added without content.
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                           Create left pane
    //*****************************************************************************************
    protected JComponent createLeftPane()
    {
        //*** Try block
        try
        {
            //*** Initialize
            JTabbedPane pane = new JTabbedPane();

            //*** File panel
            pane.addTab(STRINGS[19], createFilePanel());

            //*** Sequence interactor
            sequencePanel = new SequenceWidget(STRINGS[8], EnsembleWorker_Sequence.SequenceType.Interactive);
            agcWorker.sequence = sequencePanel.getSequence();
            pane.addTab(STRINGS[24], sequencePanel);

            //*** Options panel
            pane.addTab(STRINGS[33], createSequenceOptionsPanel());

            //*** Pair panel
            pane.addTab(STRINGS[28], createPairPanels());

            //*** Return panel
            return pane;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                           Create pair panels
    //*****************************************************************************************
    protected JComponent createPairPanels()
    {
        //*** Try block
        try
        {
            //*** Initialize
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

            //*** Add panels
            pairPanel1 = new PairPanel();
            pairPanel2 = new PairPanel();
            pairPanel3 = new PairPanel();
            panel.addComponent(pairPanel1, 5);
            panel.addComponent(pairPanel2, 5);
            panel.addComponent(pairPanel3, 5);

            //*** Return panel
            return panel;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                           Create sequence options panel
    //*****************************************************************************************
    protected JComponent createSequenceOptionsPanel()
    {
        //*** Try block
        try
        {
            //*** Initialize
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

            //*** Plot panel
            plotPanel = new EnsembleSettingsWidget(STRINGS[0]);
            // Plot setting changes arrive in handleGenericObjectListener, which reapplies the
            // parameters.
            plotPanel.getChangeListener().addListener(this);
            panel.addComponent(plotPanel, 0);

            //*** Index combo box
            indexCombo = new JComboBox<String>();
            // The first entry is a fixed label, followed by the numbers 1 to 4, so selected index
            // 1 shows "1"; itemStateChanged passes on the position, not the text.
            indexCombo.addItem(STRINGS[6]);
            for (int i = 1; i < 5; i++)
                indexCombo.addItem(Integer.toString(i));
            // The selection is made before the listener is added, so no event fires while graph is
            // still null.
            indexCombo.setSelectedIndex(1);
            indexCombo.addItemListener(this);

            //*** Step combo box
            stepCombo = new JComboBox<String>();
            // The step entries are formatted from 1 to 4 after a leading entry, so position 1 is
            // the first formatted step.
            stepCombo.addItem(STRINGS[22]);
            for (int i = 1; i <= 4; i++)
                stepCombo.addItem(String.format(STRINGS[27], Integer.valueOf(i)));
            // As with indexCombo, selecting before registering the listener avoids an
            // itemStateChanged call before the graph exists.
            stepCombo.setSelectedIndex(1);
            stepCombo.addItemListener(this);

            //*** Display options grid
            GridLayoutWidget gridPanel = new GridLayoutWidget(0, STRINGS[52]);
            gridPanel.addSimple(1, new JLabel(STRINGS[20]), indexCombo);
            gridPanel.addSimple(2, new JLabel(STRINGS[17]), stepCombo);
            panel.addComponent(gridPanel, 0);

            //*** Angle selector
            angleSelector = new AxisWidget(STRINGS[45], STRINGS[32]);
            // Angle changes are handled in handleGenericObjectListener, which sets the slice
            // bounds and pair-panel ranges.
            angleSelector.getEvents().addListener(this);
            // The angle window is limited to -70 to 100.
            angleSelector.setRange(-70.0, 100.0);
            panel.addComponent(angleSelector, 0);

            //*** Add stretch
            panel.addStretch(9);

            //*** Reduce font size
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);

            //*** Return layout
            return panel;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                                   Respond to itemStateChanged
    //*****************************************************************************************
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        //*** Try block
        try
        {
           //*** Initialize
           int  index = indexCombo.getSelectedIndex();
           int  step = stepCombo.getSelectedIndex();

           //*** Do for each trace index
           for (int i = 0; i < sliceCount; i++)
           {
               //*** Assign plot parameters
               graph.setSliceStep(i, step);
               graph.selectedIndex = index;
           }

           //*** Redraw
           graph.redraw();
        }

        //*** Catch any exceptions
        catch (Exception ex)
        {
            // Errors here go to ExceptionMonitor instead of the console.
            ExceptionMonitor.add(ex);
        }
    }

    //*****************************************************************************************
    //*                           Create file panel
    //*****************************************************************************************
    protected JComponent createFilePanel()
    {
        //*** Try block
        try
        {
            //*** Initialize
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

            //*** Sequence file selector widget
            fileAWidget = new FileChooserWidget(false, true, 0, STRINGS[23], this);
            fileBWidget = new FileChooserWidget(false, true, 0, STRINGS[41], this);
            fileCWidget = new FileChooserWidget(false, true, 0, STRINGS[16], this);
            dictionaryFileWidget = new FileChooserWidget(false, false, 0, STRINGS[18], this);

            //*** Add to panel
            panel.addComponent(fileAWidget, 0);
            panel.addComponent(fileBWidget, 0);
            panel.addComponent(fileCWidget, 0);
            panel.addComponent(dictionaryFileWidget, 0);

            //*** Add file info widget
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, STRINGS[9], 0);
            // count numbers the grid rows from 0 and is reset for the second grid below.
            int count = 0;
            grid.addSimple(count++, new JLabel(STRINGS[15]), fileACountLabel);
            grid.addSimple(count++, new JLabel(STRINGS[1]), fileBCountLabel);
            grid.addSimple(count++, new JLabel(STRINGS[21]), fileCCountLabel);
            grid.addSimple(count++, new JLabel(STRINGS[29]), tracePathLabel);

            //*** Add status label
            panel.addComponent(statusLabel, 0);
            // The bevel border sets the status line apart from the file grid; refreshStatus
            // changes its text and colour.
            statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

            //*** Add parameter widget
            String title = STRINGS[39];
            grid = panel.createGridLayoutWidget(0, title, 0);
            count = 0;
            grid.addSimple(count++, new JLabel(STRINGS[10]), phiField);
            grid.addSimple(count++, new JLabel(STRINGS[3]), thetaField);
            // Pressing Enter in these fields goes to actionPerformed; the angles are read the next
            // time applyParameters runs.
            phiField.addActionListener(this);
            thetaField.addActionListener(this);

            //*** Add output widget
            LinearLayoutWidget vpanel = panel.createVertical(0, STRINGS[40], 0);
            LinearLayoutWidget hpanel = vpanel.createHorizontal(0, null, 0);
            hpanel.addComponent(new JLabel(STRINGS[55]), 0);
            hpanel.addComponent(outputPathField, 10);
            // The field is replaced with the button the layout creates, so the button made in the
            // constructor is dropped; actionPerformed compares the event source with this new
            // instance.
            browseButton = hpanel.createButton(STRINGS[31], this, 0);
            // The output path starts from a fixed default until the user edits it or picks a file
            // with browse.
            outputPathField.setText(STRINGS[12]);

            //*** Add run widget
            hpanel = vpanel.createHorizontal(0, null, 0);
            hpanel.addComponent(progressBar, 10);
            // The same replacement happens for runButton, and the progress bar beside it is later
            // passed to the worker's run.
            runButton = hpanel.createButton(STRINGS[56], this, 0);

            //*** Add stretch
            panel.addStretch(9);

            //*** Reduce font size
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true, true);

            //*** Return layout
            return panel;
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // On failure the file tab is null, and the constructor's later calls on the file
            // widgets throw into its own catch.
            e.printStackTrace();
            return null;
        }
    }

    //*****************************************************************************************
    //*                                   Selection mode
    //*****************************************************************************************
    @Override
    public int getSelectionMode()
    {
        // Plain accessor for the SelectionModeHolder contract; no other code shown here reads or
        // changes the mode.
        return selectionMode;
    }
    @Override
    public void setSelectionMode(int mode)
    {
        // Stores the mode without checking its value.
        selectionMode = mode;
    }

    //*****************************************************************************************
    //*                                   Refresh status
    //*****************************************************************************************
    protected void refreshStatus()
    {
        //*** Try block
        try
        {
            //*** Clear traces
            statusLabel.setText("");
            // Clearing the three models first means that when a check below fails, the plot shows
            // empty traces instead of stale ones.
            agcWorker.modelA.data.clearTraces(false);
            agcWorker.modelB.data.clearTraces(false);
            agcWorker.modelC.data.clearTraces(false);
            graph.setData(0, agcWorker.modelA.data);
            graph.setData(1, agcWorker.modelA.data);
            graph.setData(2, agcWorker.modelA.data);

            //****** Traces are not yet valid
            agcWorker.hasData = false;

            //*** Assign file A
            agcWorker.fileA.setFileName(fileAWidget.getPath(), false);

            //*** Assign file B
            agcWorker.fileB.setFileName(fileBWidget.getPath(), false);

            //*** Assign file C
            agcWorker.fileC.setFileName(fileCWidget.getPath(), false);

            //*** Assign file D
            agcWorker.fileD.setOpenFileName(dictionaryFileWidget.getPath());

            //*** Update settings file
            settings.string_put(STRINGS[47], fileAWidget.getPath());
            settings.string_put(STRINGS[37], fileBWidget.getPath());
            settings.string_put(STRINGS[38], fileCWidget.getPath());
            settings.string_put(STRINGS[7], dictionaryFileWidget.getPath());
            // Saving writes the settings back to settingsPath; a failure jumps to the catch and
            // skips the status checks below.
            settings.save(settingsPath);

            //*** Refresh fileB
            if (!agcWorker.fileB.isFileOK())
            {
                //*** Reset file B
                fileBCountLabel.setText(STRINGS[2]);
                fileBCountLabel.setForeground(Color.red);
            }

            //*** File B is intact
            else
            {
                //*** Set file B text
                fileBCountLabel.setText(Integer.toString((int) agcWorker.fileB.traceCount()) + STRINGS[42]);
                fileBCountLabel.setForeground(Color.blue);
            }

            //*** Refresh fileC
            if (!agcWorker.fileC.isFileOK())
            {
                //*** Reset file C
                fileCCountLabel.setText(STRINGS[51]);
                fileCCountLabel.setForeground(Color.red);
            }

            //*** File C is intact
            else
            {
                //*** Set file C text
                fileCCountLabel.setText(Integer.toString((int) agcWorker.fileC.traceCount()) + STRINGS[4]);
                fileCCountLabel.setForeground(Color.blue);
            }

            //*** Refresh fileA
            if (!agcWorker.fileA.isFileOK())
            {
                //*** Reset file A
                fileACountLabel.setText(STRINGS[51]);
                fileACountLabel.setForeground(Color.red);
            }

            //*** File A is intact
            else
            {
                //*** Set file A text
                fileACountLabel.setText(Integer.toString((int) agcWorker.fileA.traceCount()) + STRINGS[4]);
                fileACountLabel.setForeground(Color.blue);
            }

            //*** Set has traces flag
            agcWorker.hasData = agcWorker.fileA.isFileOK() && agcWorker.fileB.isFileOK() && agcWorker.fileC.isFileOK();

            //*** Files are bad
            if (!agcWorker.hasData)
            {
                //*** Set status label
                statusLabel.setText(STRINGS[13]);
                // hasData is false here, so updateEnabledState disables the slider, index and size
                // controls.
                statusLabel.setForeground(Color.red);

                //*** Update enabled
                updateEnabledState();

                //*** Update graph
                graph.updateScales();
                graph.updateTraces();
                return;
            }

            //*** Set has traces flag
            agcWorker.hasData = (agcWorker.fileA.traceCount() == agcWorker.fileB.traceCount()) &&
                    (agcWorker.fileA.traceCount() == agcWorker.fileC.traceCount());

            //*** Trace counts differ
            if (!agcWorker.hasData)
            {
                //*** Set status label
                statusLabel.setText(STRINGS[30]);
                statusLabel.setForeground(Color.red);

                //*** Update enabled
                updateEnabledState();

                //*** Update graph
                graph.updateScales();
                graph.updateTraces();
                return;
            }

            //*** Set status label
            statusLabel.setText(STRINGS[48]);
            statusLabel.setForeground(Color.blue);

            //*** Refresh enabled
            updateEnabledState();

            //*** Reset slice index
            indexSlider.setValue(1);
            indexSlider.setMinimum(1);
            indexSlider.setMaximum((int) agcWorker.fileC.traceCount());
            // The index field is cleared so the call below falls back to extractInteger's value
            // for an empty field.
            indexField.setText("");
            applyParameters();
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Errors are printed only, so the labels and flags can be left partly updated.
            e.printStackTrace();
        }
    }

    //*****************************************************************************************
    //*                           Apply parameters
    //*****************************************************************************************
    protected void applyParameters()
    {
        //*** Try block
        try
        {
            //*** Reset graph
            graph.resetView();

            //*** Get parameters
            int size = Tools_Widget.extractInteger(sizeField, 100, 10, 1000);
            int index = Tools_Widget.extractInteger(indexField, 1, 1, 100000000);
            double phi = Tools_Widget.extractDouble(phiField, 90.0, -360.0, 360.0);
            double theta = Tools_Widget.extractDouble(thetaField, 90.0, -360.0, 360.0);

            //*** Save parameters
            settings.double_put(STRINGS[54], phi);
            settings.double_put(STRINGS[58], theta);
            settings.save(settingsPath);

            //*** Assign angles
            agcWorker.angleA = Math.PI * phi / 180.0;
            agcWorker.angleB = Math.PI * theta / 180.0;

            //*** Set parameters
            agcWorker.setParameters(graph, index, size);

            //*** Show pairs
            try
            {
                // Trace 0 of each model is paired; the inner catch lets the plot update below run
                // even when a model has no traces or a pair panel fails.
                pairPanel1.setTraces(agcWorker.modelA.data.trace(0), agcWorker.modelB.data.trace(0));
                pairPanel2.setTraces(agcWorker.modelA.data.trace(0), agcWorker.modelC.data.trace(0));
                pairPanel3.setTraces(agcWorker.modelB.data.trace(0), agcWorker.modelC.data.trace(0));
            }

            //*** Catch any exceptions
            catch (Exception e)
            {
               e.printStackTrace();
            }

            //*** Plot traces
            graph.updateScales();
            graph.updateTraces();
            graph.refreshView();
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Parse or worker errors are printed, and the graph keeps whatever state it reached.
            e.printStackTrace();
        }
    }

    //*****************************************************************************************
    //*                           Update enabled state
    //*****************************************************************************************
    protected void updateEnabledState()
    {
        //*** Try block
        try
        {
            //*** Enable as necessary
            indexSlider.setEnabled(agcWorker.hasData);
            indexField.setEnabled(agcWorker.hasData);
            sizeField.setEnabled(agcWorker.hasData);
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Errors here are printed only.
            e.printStackTrace();
        }
    }

    //*****************************************************************************************
    //*                           Respond to state change
    //*****************************************************************************************
    @Override
    public void stateChanged(ChangeEvent e)
    {
        //*** Try block
        try
        {
            //*** Slider has changed
            if (e.getSource() == indexSlider)
            {
                //*** Ignore if being updated programmatically
                if (sliderUpdating)
                    return;

                //*** Apply parameters
                int value = indexSlider.getValue();
                indexField.setText(Integer.toString(value));
                applyParameters();
            }
        }

        //*** Catch any exceptions
        catch (Exception ex)
        {
            // Slider errors go to ExceptionMonitor.
            ExceptionMonitor.add(ex);
        }
    }

    //*****************************************************************************************
    //*                           Run analysis
    //*****************************************************************************************
    protected void runAnalysis()
    {
        //*** Try block
        try
        {
            //*** Generate files
            agcWorker.outputPath = outputPathField.getText();
            agcWorker.run(progressBar);
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Errors from the run go to ExceptionMonitor.
            ExceptionMonitor.add(e);
        }
    }

    //*****************************************************************************************
    //*                           Respond to action command
    //*****************************************************************************************
    @Override
    public void actionPerformed(ActionEvent e)
    {
        //*** Try block
        try
        {
            //*** Run command
            if (e.getSource() == runButton)
                runAnalysis();

            //*** Browse command
            else if (e.getSource() == browseButton)
            {
                //*** Get file name
                String fileName = Tools_Chooser.getFileName();

                //*** Insert file name
                if (fileName != null)
                    outputPathField.setText(fileName);
            }

            //*** Index change
            else if (e.getSource() == indexField)
            {
                //*** Apply parameters
                int value = Tools_Widget.extractInteger(indexField, 1, 1,
                    (int) agcWorker.fileC.traceCount() - 2);
                // setValue can notify stateChanged, which rewrites indexField and applies
                // parameters before the explicit call here.
                indexSlider.setValue(value);
                applyParameters();
            }

            //*** Update graph
            else if (e.getSource() == indexField)
                applyParameters();

            //*** Size has changed
            else if (e.getSource() == sizeField)
                applyParameters();
        }

        //*** Catch any exceptions
        catch (Exception ex)
        {
            // Any error from these handlers is printed.
            ex.printStackTrace();
        }
    }

    //*****************************************************************************************
    //*                       Respond to GenericObjectListener command
    //*****************************************************************************************
    public void handleGenericObjectListener(Object sourceObject, Object parameterObject)
    {
        //*** Try block
        try
        {
            //*** File changed
            boolean refreshFlag = (sourceObject == fileBWidget) || (sourceObject == fileCWidget) ||
                (sourceObject == fileAWidget) || (sourceObject == dictionaryFileWidget);

            //*** Refresh as necessary
            if (refreshFlag)
            {
               // A change to any of the four file widgets reloads everything, and the return skips
               // the other checks.
               refreshStatus();
               return;
            }

            //*** Sequence has changed
            if (sourceObject == agcWorker.sequence)
            {
                //*** Apply parameters as necessary
                if (agcWorker.sequence.state.rerunRequested)
                   applyParameters();
                // Sequence events reapply parameters only when the sequence state asks for a
                // rerun; other sequence events do nothing.
                return;
            }

            //*** Plot settings have changed
            if (sourceObject == plotPanel)
               applyParameters();

            //*** Angle selector has changed
            else if (sourceObject == angleSelector)
            {
                //*** Assign plot parameters
                graph.setSliceBounds(-1, angleSelector.getMin(),
                   angleSelector.getMax());

                //*** Assign bounds to pair panels
                try
                {
                    // The pair panels get the same angle window as the plot slices; their own
                    // catch keeps a pair-panel error apart from the slice update above.
                    pairPanel1.setRange(angleSelector.getMin(), angleSelector.getMax());
                    pairPanel2.setRange(angleSelector.getMin(), angleSelector.getMax());
                    pairPanel3.setRange(angleSelector.getMin(), angleSelector.getMax());
                }

                //*** Catch any exceptions
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        //*** Catch any exceptions
        catch (Exception e)
        {
            // Errors from any branch are printed, and earlier updates in that branch stay applied.
            e.printStackTrace();
        }
    }

}
