/*
 * Builds one wizard page for delay-time settings: a scrolling list of page names beside a
 * CardLayout of six small form panels, each card registered under the matching page-name field of
 * DelayTimeSettings so that picking a list entry shows the card of the same name. onEnter
 * refreshes polygon information from the session and hides the polygon-usage combos when there are
 * no polygons. applySettings copies every field and combo into the shared settings object, and
 * reset rebuilds the page list. The two buttons reload file-name combos from the plane and box
 * tables of the DelayModel, and the constructor and handlers pass any exception to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayModelPanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {
	
	/**
	 * Shared settings object: the constructor reads page names and polygonInfo from it, while
	 * onEnter, valueChanged, applySettings and reset write back into it.
	 */
	protected DelayTimeSettings settings;
	protected JList<String> pageList = new JList<String>();
	protected JPanel cards = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected LinearLayoutWidget mainPanel;
	/**
	 * texts is static, so the static block at the bottom of the class has filled it before these
	 * instance field initializers run.
	 */
	protected JTextField valueField = new JTextField(texts[18]);
	protected JComboBox<String> valueUsage = new JComboBox<String>();
	protected LinearLayoutWidget secondPanel;
	protected JTextField firstValueField = new JTextField(texts[8]), secondValueField = new JTextField(texts[8]);
	protected JComboBox<String> valuePairUsage = new JComboBox<String>();
	protected LinearLayoutWidget rateFieldsPanel;
	protected JTextField frequencyField = new JTextField(texts[8]), secondFrequencyField = new JTextField(texts[11]);
	protected LinearLayoutWidget usagePanel;
	protected JTextField lengthField = new JTextField(texts[8]);
	protected JComboBox<String> lengthUsage = new JComboBox<String>();
	protected ComboStringListWrapper dataListCombo = new ComboStringListWrapper();
	protected JButton addButton;
	protected ComboStringListWrapper modelCombo = new ComboStringListWrapper();
	protected LinearLayoutWidget modelPanel;
	protected JButton refreshButton;
	protected LinearLayoutWidget flagPanel;
	protected JComboBox<String> flagCombo = new JComboBox<String>();
	/**
	 * Source of the plane and box tables that the model and data-list file names are built from;
	 * they are fetched again on each button press.
	 */
	DelayModel context;
	/**
	 * Set while reset swaps the list model, so valueChanged ignores the selection events that swap
	 * fires.
	 */
	protected boolean updating = false;
	
	public DelayModelPanel(DelayTimeSettings settings, DelayModel delayModel) {
		super(Direction.Horizontal, 3, null);
		try {
			this.context = delayModel;
			// These tables only seed the model combo here; actionPerformed reads them again so
			// later table changes are picked up.
			Table_Abstract planeTable = this.context.getPlaneTable();
			Table_Abstract boxTable = this.context.getBoxTable();
			this.settings = settings;
			this.mainPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.secondPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.usagePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.flagPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.modelPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.rateFieldsPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.modelPanel.addComponent(new JLabel(texts[5]), 0);
			this.modelPanel.addComponent(this.modelCombo, 0);
			this.refreshButton = this.modelPanel.createButton(texts[4], this, 0);
			this.modelPanel.addStretch(100);
			// The model combo gets the table-derived names with no leading placeholder, unlike the
			// data-list combo below.
			this.modelCombo.setStringArray(FileNameChecker.getTableFileNames(planeTable, boxTable));
			this.flagCombo.addItem(texts[16]);
			this.flagCombo.addItem(texts[20]);
			this.flagCombo.setSelectedIndex(0);
			this.flagPanel.addComponent(new JLabel(texts[19]), 0);
			this.flagPanel.addComponent(this.flagCombo, 0);
			this.flagPanel.addStretch(100);
			this.usagePanel.addComponent(new JLabel(texts[7]), 0);
			this.usagePanel.addComponent(this.lengthField, 0);
			this.usagePanel.createGapLabel(10);
			this.usagePanel.addComponent(this.lengthUsage, 0);
			this.usagePanel.createGapLabel(10);
			this.usagePanel.addComponent(new JLabel(texts[14]), 0);
			this.usagePanel.addComponent(this.dataListCombo, 0);
			this.addButton = this.usagePanel.createButton(texts[21], this, 0);
			this.usagePanel.addStretch(100);
			ArrayList<String> fileNames = FileNameChecker.getFileNames();
			// A placeholder at index 0 lets applySettings treat index 0 as "no data list", since
			// useDataList is true only for index 1 or higher.
			fileNames.add(0, texts[1]);
			this.dataListCombo.setStringArray(fileNames);
			// fillUsageCombo adds its items in the order getUsage maps them, so each usage combo
			// shares that index meaning.
			this.fillUsageCombo(this.lengthUsage);
			this.rateFieldsPanel.addComponent(new JLabel(texts[17]), 0);
			this.rateFieldsPanel.addComponent(this.frequencyField, 0);
			this.rateFieldsPanel.addComponent(new JLabel(texts[6]), 0);
			this.rateFieldsPanel.addComponent(this.secondFrequencyField, 0);
			this.rateFieldsPanel.addStretch(100);
			this.secondPanel.addComponent(new JLabel(texts[2]), 0);
			this.secondPanel.addComponent(this.firstValueField, 0);
			this.secondPanel.addComponent(new JLabel(texts[13]), 0);
			this.secondPanel.addComponent(this.secondValueField, 0);
			this.secondPanel.createGapLabel(10);
			this.secondPanel.addComponent(this.valuePairUsage, 0);
			this.secondPanel.addStretch(100);
			this.fillUsageCombo(this.valuePairUsage);
			this.mainPanel.addComponent(new JLabel(texts[12]), 0);
			this.mainPanel.addComponent(this.valueField, 0);
			this.mainPanel.createGapLabel(10);
			this.mainPanel.addComponent(this.valueUsage, 0);
			this.mainPanel.addStretch(100);
			this.fillUsageCombo(this.valueUsage);
			this.cards.setLayout(this.cardLayout);
			// put into the cards object
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			// List entries and card names come from the same settings fields in the same order, so
			// the selected string doubles as the card key for cardLayout.show.
			listModel.addElement(this.settings.mainPageName);
			listModel.addElement(this.settings.secondPageName);
			listModel.addElement(this.settings.usagePageName);
			listModel.addElement(this.settings.flagPageName);
			listModel.addElement(this.settings.modelPageName);
			listModel.addElement(this.settings.rateFieldsPageName);
			this.cards.add(this.mainPanel, this.settings.mainPageName);
			this.cards.add(this.secondPanel, this.settings.secondPageName);
			this.cards.add(this.usagePanel, this.settings.usagePageName);
			this.cards.add(this.flagPanel, this.settings.flagPageName);
			this.cards.add(this.modelPanel, this.settings.modelPageName);
			this.cards.add(this.rateFieldsPanel, this.settings.rateFieldsPageName);
			// set up pageList
			this.pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The listener is registered before the model is set, so the setSelectedIndex(0) at
			// the end of the constructor fires valueChanged and shows the first card.
			this.pageList.getSelectionModel().addListSelectionListener(this);
			this.pageList.setModel(listModel);
			LinearLayoutWidget left = this.createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
			left.addComponent(new JLabel(texts[9]), 0);
			left.addComponent(new JScrollPane(pageList), 10);
			this.createGapLabel(30);
			// add it all
			this.addComponent(this.cards, 10);
			// set the page
			this.pageList.setSelectedIndex(0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Both buttons rebuild a combo from FileNameChecker.getTableFileNames using the current plane
	 * and box tables; other event sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			Table_Abstract planeTable = this.context.getPlaneTable();
			Table_Abstract boxTable = this.context.getBoxTable();
			if(arg0.getSource() == this.addButton) {
				ArrayList<String> fileNames = FileNameChecker.getTableFileNames(planeTable, boxTable);
				// The add button prepends texts[10] rather than the constructor's texts[1], but
				// applySettings still treats index 0 as no data list.
				fileNames.add(0, texts[10]);
				this.dataListCombo.setStringArray(fileNames);
			} else if(arg0.getSource() == this.refreshButton) {
				this.modelCombo.setStringArray(FileNameChecker.getTableFileNames(planeTable, boxTable));
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Runs when the wizard shows this page. It stores the session's current polygon info in
	 * settings and shows the three usage combos only if polygons exist; otherwise it forces each
	 * to index 0, so getUsage gives NotUsed for the hidden combos.
	 */
	@Override
	public void onEnter() {
		try {
			this.settings.polygonInfo = RefractionSession2.getInstance().getPolygonInfo();
			this.valueUsage.setVisible(this.settings.polygonInfo.hasPolygons());
			this.valuePairUsage.setVisible(this.settings.polygonInfo.hasPolygons());
			this.lengthUsage.setVisible(this.settings.polygonInfo.hasPolygons());
			if(!this.settings.polygonInfo.hasPolygons()) {
				this.valueUsage.setSelectedIndex(0);
				this.valuePairUsage.setSelectedIndex(0);
				this.lengthUsage.setSelectedIndex(0);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	/**
	 * Adds three choices so index 0 maps to NotUsed, 1 to Inside and 2 to Outside in getUsage,
	 * selects the first, and sets the initial visibility from settings.polygonInfo; onEnter
	 * updates that visibility each time the page is entered.
	 */
	protected void fillUsageCombo(JComboBox<String> combo) {
		try {
			combo.addItem(texts[3]);
			combo.addItem(texts[15]);
			combo.addItem(texts[0]);
			combo.setSelectedIndex(0);
			combo.setVisible(this.settings.polygonInfo.hasPolygons());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/** This controls the notification when the user selects a different item in the page list.
	 * It is just a JList so the ListSelectionModel.addListSelectionListener() method is used.
	 * It is required by the ListSelectionListener interface.
	 * 
	 * @param arg0  the parameter that describes the event
	 */
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		try {
			// reset sets this flag while it replaces the list model and then shows the card
			// itself, so events from that swap are skipped here.
			if(this.updating)
				return;
			// set the selected card
			this.settings.selectedPageName = this.pageList.getSelectedValue();
			this.cardLayout.show(this.cards, settings.selectedPageName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Maps a usage combo index to PolygonUsage: 1 gives Inside, 2 gives Outside, and anything
	 * else, including 0 and the -1 of an empty selection, gives NotUsed. A combo left at its
	 * default index 0 therefore yields NotUsed.
	 */
	protected PolygonUsage getUsage(JComboBox<String> combo) {
		try {
			if(combo.getSelectedIndex() == 1) {
				return PolygonUsage.Inside;
			} else if(combo.getSelectedIndex() == 2) {
				return PolygonUsage.Outside;
			} else {
				return PolygonUsage.NotUsed;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return PolygonUsage.NotUsed;
		}
	}
	
	/**
	 * No checks are made here; the fields are only read when applySettings parses them.
	 */
	@Override
	public boolean validatePage() {
		return true;
	}
	
	/**
	 * Copies every control into settings in one pass, parsing the numeric text fields through
	 * Tools_Widget.extractDouble and mapping each usage combo through getUsage.
	 */
	@Override
	public void applySettings() {
		try {
			this.settings.modelName = this.modelCombo.getSelectedString();
			// flag is true only when the first flagCombo entry, texts[16], is selected.
			this.settings.flag = this.flagCombo.getSelectedIndex() == 0;
			this.settings.length = Tools_Widget.extractDouble(this.lengthField, 1000, 1, 100000);
			this.settings.lengthUsage = this.getUsage(this.lengthUsage);
			// Index 0 is the placeholder prepended to the data-list names, so any real entry sets
			// useDataList; dataListName is stored even when the placeholder is selected.
			this.settings.useDataList = this.dataListCombo.getSelectedIndex() >= 1;
			this.settings.dataListName = this.dataListCombo.getSelectedString();
			// firstValue, secondValue and value use identical extraction arguments, so they differ
			// only in which field they read.
			this.settings.firstValue = Tools_Widget.extractDouble(this.firstValueField, 0, -1e20, 1e20);
			this.settings.secondValue = Tools_Widget.extractDouble(this.secondValueField, 0, -1e20, 1e20);
			this.settings.valuePairUsage = this.getUsage(this.valuePairUsage);
			this.settings.value = Tools_Widget.extractDouble(this.valueField, 0, -1e20, 1e20);
			this.settings.valueUsage = this.getUsage(this.valueUsage);
			// Both frequencies share the same extraction arguments even though their fields start
			// with different texts.
			this.settings.frequency = Tools_Widget.extractDouble(this.frequencyField, 1000, 100, 20000);
			this.settings.secondFrequency = Tools_Widget.extractDouble(this.secondFrequencyField, 1000, 100, 20000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Rebuilds the page list from the current page names in settings, keeps the previous selection
	 * index, and shows the matching card directly rather than through valueChanged.
	 */
	@Override
	public void reset() {
		try {
			this.updating = true;
			// Read before setModel, because replacing a JList model clears its selection.
			int sel = this.pageList.getSelectedIndex();
			DefaultListModel<String> listModel = new DefaultListModel<String>();
			listModel.addElement(this.settings.mainPageName);
			listModel.addElement(this.settings.secondPageName);
			listModel.addElement(this.settings.usagePageName);
			listModel.addElement(this.settings.flagPageName);
			listModel.addElement(this.settings.modelPageName);
			listModel.addElement(this.settings.rateFieldsPageName);
			// Caps the index at 5, the last of the six entries.
			sel = Math.min(sel, 5);
			this.pageList.setModel(listModel);
			this.pageList.setSelectedIndex(sel);
			// Stored and shown here because valueChanged returns early while updating is true.
			this.settings.selectedPageName = this.pageList.getSelectedValue();
			this.cardLayout.show(this.cards, this.settings.selectedPageName);
			this.updating = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Cleared again after the catch, so an exception partway through reset doesn't leave
		// updating true and block valueChanged from then on.
		this.updating = false;
	}
	
	/**
	 * Display strings read by index for labels, buttons, initial field texts and combo items; the
	 * static block below fills all 22 slots.
	 */
	private static final String[] texts;
	static {
		// Fills texts from two encoded parts. Each segment starts at segmentCounter with length
		// maxReadLength, which is 26 for the first segment of a part. Each character is XORed with
		// keyLength ^ an operator chosen by its position modulo 7, and the result is interned into
		// the next slot.
		String[] strings = new String[22];
		String obfuscatedString = "";
		int stringArrayIndex = 0;
		int maxKeyLength = obfuscatedString.length();
		int maxReadLength = 26;
		int segmentCounter = -1;
		int keyLength = 119;
		// -1 while reading the first part, 0 while reading the second part
		int decryptedSegmentIndex = -1;
		segmentCounter++;
		String keySegment = maxKeyLength == 0 ? null : obfuscatedString.substring(segmentCounter, segmentCounter + maxReadLength);
		while(true) {
			if (keySegment == null) { texts = strings; break; }
			char[] segmentArray = keySegment.toCharArray();
			for(int segmentIndex = 0, n = segmentArray.length; segmentIndex < n; segmentIndex++) {
				char character = segmentArray[segmentIndex];
				int keyIndex = segmentIndex % 7;
				int operator = 0;
				switch(keyIndex) {
					case 0: operator = 117; break;
					case 1: operator = 114; break;
					case 2: operator = 49; break;
					case 3: operator = 115; break;
					case 4: operator = 95; break;
					case 5: operator = 27; break;
					default: operator = 2; break;
				}
				character ^= (keyLength ^ operator);
				segmentArray[segmentIndex] = character;
			}
			String decryptedSegment = new String(segmentArray).intern();
			strings[stringArrayIndex++] = decryptedSegment;
			// Moves past the segment; the char at the new position is the next segment's length,
			// and the increment at the bottom of the loop steps over it.
			segmentCounter += maxReadLength;
			if(segmentCounter < maxKeyLength) {
				maxReadLength = obfuscatedString.charAt(segmentCounter);
			} else if(decryptedSegmentIndex == 0) {
				texts = strings;
				break;
			} else {
				// the second part is read with its own key
				obfuscatedString = "";
				maxKeyLength = obfuscatedString.length();
				maxReadLength = 26;
				segmentCounter = -1;
				keyLength = 15;
				decryptedSegmentIndex = 0;
			}
			segmentCounter++;
			keySegment = obfuscatedString.substring(segmentCounter, segmentCounter + maxReadLength);
		}
	} // End of static block
	
	/**
	 * Combo holding the three static items in reverse order, items[2] first; getUsage returns the
	 * PolygonUsage constant whose ordinal equals the selected index.
	 */
	protected class UsageComboBox extends JComboBox<String> {
		private static final String[] items;
		static {
			// Uses the same segment scheme as the outer texts block, with a single part, key 75
			// and a first segment length of 15.
			String[] strings = new String[3];
			String obfuscatedString = "";
			int stringArrayIndex = 0;
			int maxKeyLength = obfuscatedString.length();
			int maxReadLength = 15;
			int segmentCounter = -1;
			while(true) {
				int keyLength = 75;
				if (maxKeyLength == 0) { items = strings; break; }
				segmentCounter++;
				String keySegment = obfuscatedString.substring(segmentCounter, segmentCounter + maxReadLength);
				char[] segmentArray = keySegment.toCharArray();
				for(int segmentIndex = 0, n = segmentArray.length; segmentIndex < n; segmentIndex++) {
					char character = segmentArray[segmentIndex];
					int keyIndex = segmentIndex % 7;
					int operator = 0;
					switch(keyIndex) {
						case 0: operator = 1; break;
						case 1: operator = 28; break;
						case 2: operator = 101; break;
						case 3: operator = 88; break;
						case 4: operator = 52; break;
						case 5: operator = 114; break;
						default: operator = 43; break;
					}
					character ^= (keyLength ^ operator);
					segmentArray[segmentIndex] = character;
				}
				String decryptedSegment = new String(segmentArray).intern();
				strings[stringArrayIndex++] = decryptedSegment;
				segmentCounter += maxReadLength;
				if(segmentCounter < maxKeyLength) {
					maxReadLength = obfuscatedString.charAt(segmentCounter);
				} else {
					items = strings;
					break;
				}
			}
		} // End of static block
		
		public UsageComboBox() {
			super();
			this.addItem(items[2]);
			this.addItem(items[1]);
			this.addItem(items[0]);
		}
		
		public PolygonUsage getUsage() {
			return PolygonUsage.values()[this.getSelectedIndex()];
		}
	}
}
