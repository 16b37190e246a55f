/*
 * Shows a modal dialog in which the user picks data folders under the Statics project root, queues
 * them in an import table with per-row offsets, chooses a target project and packages the result
 * as an import action. The constructor builds the layout, fills the folder list through
 * loadProjects and then shows the dialog; being application-modal, setVisible blocks until Import
 * or Cancel disposes it. Option rows and the project chooser report changes through
 * handleGenericObjectListener, which recomputes the offsets and re-checks whether Import may be
 * enabled. Afterwards callers read getImportAction, which only a successful Import press sets.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.ImportParameters;
import com.BrasaLin.Windows.Refraction.AppRegistry;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportDialog
	extends JDialog
	implements ActionListener, GenericObjectListener.Listener, ListSelectionListener
	{
	
	/**
	 * Dialog texts indexed by position and filled once by the static block below; button labels,
	 * layout constraints, folder suffixes and parameter keys all read from this array.
	 */
	private static final String[] TEXT;
	
	// decodes the dialog's text table
	static
		{
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int pieceLength = 5;
		int pos = -1;
		int key = 83;
		boolean lastBlock = false;
		while (packed.length() > 0)
			{
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
				{
				int mask;
				switch (index % 7)
					{
					case 0:	mask = 55; break;
					case 1:	mask = 33; break;
					case 2:	mask = 45; break;
					case 3:	mask = 121; break;
					case 4:	mask = 111; break;
					case 5:	mask = 36; break;
					default:	mask = 123; break;
					}
				// Each character is XORed with the block key combined with a mask that repeats
				// every seven characters.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			if ((pos += pieceLength) < packedLength)
				{
				// The character that follows a piece gives the length of the next piece, so the
				// pieces need no separators.
				pieceLength = packed.charAt(pos);
				continue;
				}
			// The second block ends the decoding; otherwise the loop switches to the second packed
			// string with its own key and first piece length.
			if (lastBlock)	{ break; }
			packed = "";
			packedLength = "".length();
			pieceLength = 21;
			pos = -1;
			key = 49;
			lastBlock = true;
			}
		TEXT = decoded;
		}
	
	/**
	 * One row of the globals grid: a label, a checkbox that turns the option on and a text field
	 * holding its step value. Any change to the checkbox, or Enter in the text field, is broadcast
	 * to the listener given to the constructor.
	 */
	protected class NumericOptionRow implements ActionListener
		{
		private static final String[] ROW_TEXT;
		
		// decodes the row's text table
		static
			{
			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			int pieceLength = 5;
			int pos = -1;
			while (packed.length() > 0)
				{
				pos++;
				char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
					{
					int mask;
					switch (index % 7)
						{
						case 0:	mask = 18; break;
						case 1:	mask = 6; break;
						case 2:	mask = 40; break;
						case 3:	mask = 104; break;
						case 4:	mask = 112; break;
						case 5:	mask = 82; break;
						default:	mask = 35; break;
						}
					chars[index] = (char) (chars[index] ^ (95 ^ mask));
					}
				decoded[count++] = new String(chars).intern();
				if ((pos += pieceLength) < packedLength)
					{
					pieceLength = packed.charAt(pos);
					continue;
					}
				break;
				}
			ROW_TEXT = decoded;
			}
		
		public JLabel label;
		public JCheckBox checkBox = new JCheckBox(ROW_TEXT[1]);
		public JTextField valueField = new JTextField(ROW_TEXT[0]);
		public GenericObjectListener listener = new GenericObjectListener();
		
		/** Constructor */
		public NumericOptionRow(GridLayoutWidget gridLayout,	// grid layout to add components
								int row,								// row in grid layout
								String title,							// title for row
								GenericObjectListener.Listener changeListener)	// listener to register
			{
			try
				{
				label = new JLabel(title);
				// Registering before the action listeners are attached means that no broadcast can
				// happen before the dialog listens.
				listener.addListener(changeListener);
				checkBox.addActionListener(this);
				valueField.addActionListener(this);
				// The three components fill one grid row; the trailing numbers are passed through
				// to the grid widget unchanged.
				gridLayout.addSimple(row, label, checkBox, valueField, 0, 3, 4);
				}	catch (Exception ex)	{ ExceptionMonitor.add(ex); }
 			}
		/** Returns true if the checkbox is selected. */
		public boolean isChecked()
			{ return checkBox.isSelected(); }
		/** Returns the value in the text field. */
		public int getValue()
			{ return Tools_Widget.extractInteger(valueField, 0, 0, 100000000); }
		/** ActionListener interface; broadcasts a change of the checkbox or the text field. */
		public void actionPerformed(ActionEvent event)
			{
			// The row passes itself as the source so that a listener can tell which option
			// changed.
			try	{ listener.broadcast(this, null); }
			catch (Exception ex)	{ ExceptionMonitor.add(ex); }
			}
		}
	
	/**
	 * Each row's step, when its checkbox is on, spreads the import rows apart along one dimension
	 * in recalculateOffsets.
	 */
	protected NumericOptionRow widthOption, heightOption, depthOption, spacingOption, paddingOption;
	protected JButton importButton = new JButton(TEXT[1]);
	protected JButton cancelButton = new JButton(TEXT[15]);
	protected JCheckBox optionCheckBox = new JCheckBox(TEXT[20]);
	protected AppRegistry projectChooser = new AppRegistry(3,
											AppRegistry.AppStarterInstance.Statics);
	protected JList<String> projectList = new JList<String>();
	protected JTable importTable = new JTable();
	protected DefaultListModel<String> projectListModel = new DefaultListModel<String>();
	/**
	 * Parallel to projectListModel: entry i holds the raw folder name behind list item i, so
	 * selected list indices map straight into this list.
	 */
	protected ArrayList<String> folderNames = new ArrayList<String>();
	protected ArrayList<String> pathList = new ArrayList<String>();
	protected ImportParameters.ImportTableModel importTableModel = 
																new ImportParameters.ImportTableModel();
	protected JButton addButton, removeButton;
	protected ActionManager importAction = null;
	
	/** Constructor */
	public ImportDialog()
		{
		try
			{
			getContentPane().setLayout(new BorderLayout());
			// invisible layout shell (vertical)
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(
						LinearLayoutWidget.Direction.Vertical, 3, null);
			// explanation at top
			JLabel importLabel = new JLabel(TEXT[6]);
			importLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			mainLayout.addComponent(importLabel, 0);
			LinearLayoutWidget wrapper = mainLayout.createHorizontal(3, null, 0);
			// project chooser
			LinearLayoutWidget projectWrapper = wrapper.createVertical(0, null, 10);
			projectWrapper.addComponent(projectChooser, 3);
			// The chooser's broadcasts reach handleGenericObjectListener, so a change of project
			// re-checks whether Import is allowed.
			projectChooser.getBroadcaster().addListener(this);
			projectWrapper.addStretch(10);
			// table of global info
			GridLayoutWidget globalsLayout = wrapper.createGridLayoutWidget(0, TEXT[2], 10);
			// option rows
			int globalRow = 0;
			widthOption = new NumericOptionRow(globalsLayout, globalRow++, TEXT[4], this);
			heightOption = new NumericOptionRow(globalsLayout, globalRow++, TEXT[8], this);
			depthOption = new NumericOptionRow(globalsLayout, globalRow++, TEXT[17], this);
			spacingOption = new NumericOptionRow(globalsLayout, globalRow++, TEXT[19], this);
			paddingOption = new NumericOptionRow(globalsLayout, globalRow++, TEXT[11], this);
			// main dialog pane below
			LinearLayoutWidget dataWrapper = mainLayout.createHorizontal(3, null, 10);
			// list of data folders
			LinearLayoutWidget listWrapper = dataWrapper.createVertical(0, null, 2);
			listWrapper.addComponent(new JScrollPane(projectList), 10);
			projectList.addListSelectionListener(this);
			// action buttons
			LinearLayoutWidget buttonWrapper = dataWrapper.createVertical(0, null, 0);
			addButton = buttonWrapper.createButton(TEXT[16], this, 0);
			removeButton = buttonWrapper.createButton(TEXT[14], this, 0);
			buttonWrapper.addStretch(10);
			// table of folders to import
			dataWrapper.addComponent(new JScrollPane(importTable), 10);
			importTable.setModel(importTableModel);
			// option checkbox and buttons
			LinearLayoutWidget buttons = new 
							LinearLayoutWidget(
								LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addComponent(optionCheckBox, 0);
			// The option checkbox starts selected; its state is sent as a boolean parameter when
			// Import is pressed.
			optionCheckBox.setSelected(true);			
			buttons.addComponent(importButton, 0);	
			buttons.addComponent(cancelButton, 0);
			importButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttons.addStretch(10);
			// constrain main dialog
			getContentPane().add(mainLayout, TEXT[12]);		
			getContentPane().add(buttons, TEXT[0]);		
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it, leaving importAction as it was, while Import and
			// Cancel dispose the dialog.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(1024,800);
			setTitle(TEXT[18]);
			setLocationRelativeTo(null);
			// The folder list must be loaded before setVisible, because on a modal dialog that
			// call does not return until the dialog closes.
			loadProjects();
			setVisible(true);
			requestFocus();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		}
	
	/** Loads a list of projects (data folders) based on the current Statics root. */
	protected void loadProjects()
		{
		try
			{
			// Both lists are cleared together so that their indices stay aligned.
			projectListModel.clear();
			folderNames.clear();
			String staticsRoot = SharedApplicationData.staticsProjectPath();
			ArrayList<String> folders = Tools_FileSystem.subdirectories(staticsRoot, false);
			Collections.sort(folders);
			for (String folder : folders)
				{
				// The root and folder are joined directly, so the path is correct only if the root
				// already ends with a separator.
				String fullPath = staticsRoot + folder;
				String shortName = "";
				// The list shows the name without the suffix, while folderNames keeps the full
				// folder name.
				if (folder.endsWith(TEXT[3]))	{ shortName = folder.substring(0, folder.length() - TEXT[3].length()); }
				else	{ shortName = folder; }
				// Only folders whose full path exists are listed, and a skipped folder is added to
				// neither list, which keeps them aligned.
				if (Tools_FileSystem.exists_path(fullPath))
					{
					projectListModel.addElement(shortName);
					folderNames.add(folder);
					}
				}
			projectList.setModel(projectListModel);
			updateImportEnabled();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		}
	
	//------------------------------------------------------------------------------------------
	// Import dialog - public methods
	//------------------------------------------------------------------------------------------
	
	/** ListSelectionListener interface; selection changes need no handling. */
	public void valueChanged(ListSelectionEvent lse) { }
	
	/** Reloads the list of projects and updates the dialog. */
	public void reload()
		{
		try
			{
			// Reloading clears the project list but keeps the rows already in the import table.
			loadProjects();
			setVisible(true);
			requestFocus();
			updateImportEnabled();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		}
	
	/** Updates Import button to enabled and returns true if the options are valid. */
	protected boolean updateImportEnabled()
		{
		try
			{
			// The button is disabled first, so any early return, including one after an exception,
			// leaves it disabled.
			importButton.setEnabled(false);
			if (projectChooser.isInputValid() == false)	{ return false; }
			// An empty import table blocks Import even when the chosen project is valid.
			if (importTableModel.rows.size() < 1)	{ return false; }
			importButton.setEnabled(true);
			return true;
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		return false;
		}
	
	/** Notification that an option row or the project chooser has changed. */
	public void handleGenericObjectListener(final Object source, final Object data)
		{
		try
			{
			// Every option change rebuilds all five offset columns, not only the one whose row
			// changed.
			recalculateOffsets(true);
			updateImportEnabled();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }	
		}
	
	/** Obfuscator residue: a guard that FileImportPage tests against null. */
	public static int[] getXorKeys()
		{ return XOR_KEYS; }
	private static final int[] XOR_KEYS = new int[0];
	
	/** Returns the import action object (only exists after successful import), or null if import was canceled. */
	public ActionManager getImportAction()
		{ return importAction; }
	
	/** Recalculates the offsets based on values in the globals table and updates the table model. 
	 * 		If the showChanges flag is true, tells the table model that data has changed. */
	protected void recalculateOffsets(boolean showChanges)
		{
		try
			{
			// update columns
			int offset = 0;
			int step = 0;
			offset = 0;
			if (paddingOption.isChecked())	{ step = paddingOption.getValue(); }
			for (ImportParameters.ImportRow row : importTableModel.rows)
				{
				row.paddingOffset = offset;
				offset += step;
				}
			offset = 0;
			step = 0;
			if (spacingOption.isChecked())	{ step = spacingOption.getValue(); }
			for (ImportParameters.ImportRow row : importTableModel.rows)
				{
				row.spacingOffset = offset;
				offset += step;
				}
			offset = 0;
			step = 0;
			if (depthOption.isChecked())	{ step = depthOption.getValue(); }
			for (ImportParameters.ImportRow row : importTableModel.rows)
				{
				row.depthOffset = offset;
				offset += step;
				}
			offset = 0;
			step = 0;
			if (heightOption.isChecked())	{ step = heightOption.getValue(); }
			for (ImportParameters.ImportRow row : importTableModel.rows)
				{
				row.heightOffset = offset;
				offset += step;
				}
			offset = 0;
			step = 0;
			if (widthOption.isChecked())	{ step = widthOption.getValue(); }
			for (ImportParameters.ImportRow row : importTableModel.rows)
				{
				row.widthOffset = offset;
				offset += step;
				}
			// Callers pass false when they fire the table change themselves or need no repaint.
			if (showChanges)	{ importTableModel.fireTableDataChanged(); }
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }	
		}
	
	/** Copies the projects in the project list that are currently selected into the table model, avoiding duplicates. 
	 * 		Updates the Import button afterwards. */
	protected void addSelectedProjects()
		{
		try
			{
			int [] selected = projectList.getSelectedIndices();
			// An empty selection leaves the table and the Import button unchanged.
			if (selected == null)	{ return; }
			if (selected.length < 1)	{ return; }
			for (int i = 0; i < selected.length; i++)
				{
				int index = selected[i];
				// The selected index selects the raw folder name, relying on folderNames matching
				// the list model.
				String path = folderNames.get(index);
				boolean alreadyAdded = false;
				for (ImportParameters.ImportRow row : importTableModel.rows)
					{
					// Scans every row and skips the folder if a row's name already equals it, so
					// pressing Add twice adds nothing new.
					alreadyAdded = (alreadyAdded || row.name.equals(path)); 
					}
				if (alreadyAdded == false)
					{
					ImportParameters.ImportRow newRow = new ImportParameters.ImportRow();
					if (path.endsWith(TEXT[7]))	
						{ newRow.name = path.substring(0, path.length() - TEXT[3].length()); }
					else	{ newRow.name = path; }
					importTableModel.rows.add(newRow);
					}
				}
			// New rows get offsets from their position in the table, and the selection is cleared
			// so that the same items are not re-added by mistake.
			recalculateOffsets(true);
			projectList.clearSelection();
			updateImportEnabled();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }	
		}
	
	/** Clears all projects from the import list. */
	protected void clearSelectedProjects()
		{
		try
			{
			projectList.clearSelection();
			// Every row is removed, not only the selected ones, and the Import button is disabled
			// again.
			importTableModel.rows.clear();
			importTableModel.fireTableDataChanged();
			updateImportEnabled();
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		}
	
	/** Returns the folder name for the Project. */
	public String getProjectPath()
		{ 
		try { return projectChooser.getValue(); }
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		// Reached only after the chooser throws; the fallback text is returned in place of a path.
		return TEXT[13];
		}
	
	//------------------------------------------------------------------------------------------
	// Dialog Listener
	//------------------------------------------------------------------------------------------
	
	/** ActionListener interface. */
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource() == addButton)
				{
				addSelectedProjects();
				return;
				}
			if (event.getSource() == removeButton)
				{
				clearSelectedProjects();
				return;
				}
			if (event.getSource() == importButton)
				{
				// The same check that drives the button guards the import, so a stale enabled
				// state cannot start an import without a project or rows.
				if (updateImportEnabled() == false)	{ return; }
				importAction = new ActionManager();
				ImportParameters parameters = new ImportParameters();
				// The parameters hold the dialog's own table model object, with the row names and
				// offsets computed here.
				parameters.tableModel = importTableModel;
				String staticsRoot = SharedApplicationData.staticsProjectPath(); 
				ParameterTree parameterTree = parameters.parameters;
				// The import receives three values: the Statics root, the chosen project and the
				// state of the option checkbox.
				parameterTree.string_put(TEXT[10], staticsRoot);
				parameters.parameters.string_put(TEXT[5], projectChooser.getValue());
				parameters.parameters.bool_put(TEXT[9], optionCheckBox.isSelected());
				importAction.add(parameters);
				// Disposing ends the modal wait, letting the caller read the action through
				// getImportAction.
				dispose();
				return;
				}
			if (event.getSource() == cancelButton)
				{
				// Cancel leaves importAction as it was, so after a first-time cancel
				// getImportAction returns null.
				dispose();
				return;
				}
			}
		catch (Exception ex)	{ ExceptionMonitor.add(ex); }
		}
}
