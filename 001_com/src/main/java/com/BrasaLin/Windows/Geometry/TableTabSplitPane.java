/*
 * A horizontal split with a GeometryListPanel on the left and a tab strip on the right that opens
 * one viewer per selected item. When the panel reports a selection, it calls
 * handleGenericObjectListener, which reads the panel's selectedName and selectedValue and builds a
 * tab title from them. If a tab with that title exists, it is selected. If not, a
 * GeometryTabbedPane or a ResultsPanel is opened for the path, depending on the tag, with a close
 * button on the tab. Title, subtitle and description for the TabContent interface come from a
 * small label table unpacked at class load.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Shared.TabCloseComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

//==============================================================================
public class TableTabSplitPane extends JSplitPane
	implements
	ActionListener,
	GenericObjectListener.Listener,
	Messenger.Listener,
	ItemListener,
	TabContent
{
	/**
	 * Tab titles double as identity: handleGenericObjectListener looks for an existing tab by
	 * title before opening a new one.
	 */
	protected JTabbedPane tabs = new JTabbedPane();
	/**
	 * Set by createLeftComponent. Its selection fields are read on every generic event.
	 */
	protected GeometryListPanel tablePanel;

	private static final String[] labels;

	// The labels are stored scrambled in two packed blocks. The length of a
	// block's first entry is given separately; every entry is followed by
	// the length of the next one.
	static {
		// Four slots, filled in order by the two blocks.
		String[] decoded = new String[4];
		int count = unpackLabels( "", '#', 64, decoded, 0 );
		unpackLabels( "", '\b', 103, decoded, count );
		labels = decoded;
	}

	//-------------------------------------------------------------------
	private static int unpackLabels(String packed, int firstLength, int key, String[] target, int index) {
		// The same length-prefixed walk as in GeometryTabbedPane, with the next entry's length
		// taken from the character after each entry.
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) return index;
		while (true) {
			target[index++] = unscramble( packed.substring( pos, pos + length ), key );
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt( pos );
			pos++;
		}
	}

	//-------------------------------------------------------------------
	private static String unscramble(String text, int key) {
		char[] chars = text.toCharArray();
		// XOR with key ^ maskFor(i), so the same call reverses itself. This class's mask cycle
		// differs from GeometryTabbedPane's.
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ maskFor( i )));
		return new String( chars ).intern();
	}

	//-------------------------------------------------------------------
	private static int maskFor(int position) {
		switch (position % 7) {
			case 0:
				return 97;
			case 1:
				return 16;
			case 2:
				return 57;
			case 3:
				return 29;
			case 4:
				return 46;
			case 5:
				return 109;
			default:
				return 105;
		}
	}

	//-------------------------------------------------------------------
	@Override
	public String getTitle() {
		// Title, subtitle and description use label slots 0, 3 and 2.
		return labels[0];
	}

	//-------------------------------------------------------------------
	@Override
	public String getSubtitle() {
		return labels[3];
	}

	//-------------------------------------------------------------------
	@Override
	public String getDescription2() {
		return labels[2];
	}

	//-------------------------------------------------------------------
	@Override
	public boolean isTabEnabled() {
		return true;
	}

	//-------------------------------------------------------------------
	public TableTabSplitPane() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setRightComponent(tabs);
			setLeftComponent(createLeftComponent());
			setOneTouchExpandable(true);

			// Registered with the Messenger singleton, though handleMessenger ignores every
			// message.
			Messenger.singleton().addListener(this);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//-------------------------------------------------------------------
	protected JComponent createLeftComponent() {
		try {
			LinearLayoutWidget layout = LinearLayoutWidget.vert( 0, null );
			// The list panel is given this pane. Its selection is read back in
			// handleGenericObjectListener.
			tablePanel = new GeometryListPanel( this );
			layout.addComponent( tablePanel, 10 );
			return layout;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		// Returned only after a failure, which is reported to ExceptionMonitor.
		return null;
	}

	//-------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent event) {
	}

	//-------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent event) {
	}

	public void handleMessenger(Messenger.Message message, Object one, Object two) {}
	
	//-------------------------------------------------------------------
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			String path = tablePanel.selectedName;
			String tag = tablePanel.selectedValue;
			// labels[1] is used as a format string with path and tag as its two arguments.
			String title = String.format( labels[1], path, tag );

			// Select the tab if it is already open.
			for (int xx=0; xx<tabs.getTabCount(); xx++) {
				String ttlx = tabs.getTitleAt( xx );
				if (ttlx.equalsIgnoreCase( title )) {
					tabs.setSelectedIndex( xx );
					return;
					}
				} 

			// The tag selects the viewer: Pecos.E opens a geometry pane and Pecos.F a results
			// panel, while other tags open nothing.
			if (tag.equalsIgnoreCase( Pecos.E ))
			{
				tabs.addTab( title, new GeometryTabbedPane( path ) );
				// The close component is set on the tab just added, which is always the last
				// index.
				tabs.setTabComponentAt( tabs.getTabCount() - 1, new TabCloseComponent( tabs ) );
			}
			if ( tag.equalsIgnoreCase( Pecos.F) )
			{
					tabs.addTab( title, new ResultsPanel( path ) );
					tabs.setTabComponentAt( tabs.getTabCount() - 1, new TabCloseComponent( tabs ) );
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
		}
	}
}
//==============================================================================
