/*
 * Shows geometry data as a tabbed panel built on one GeometryData store opened from a path. Three
 * tabs each pair a read-only ASCII view of the source, receiver or channel document with a parsed
 * table below it. Three more tabs host the check, format and import panels, which use the same
 * store. fillTable rebuilds each parsed table into a fresh in-memory table, registers it in the
 * store under the tab's table name and shows it through a TableModelAdapter. The constructor and
 * the refresh buttons trigger rebuilds, and filter changes are written back to the store by table
 * name.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiTableWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

public class ResultsPanel extends JTabbedPane implements ActionListener, GenericObjectListener.Listener {
    /**
     * Tab captions and status messages, filled once by the static block below and read by fixed
     * index: 10, 9 and 5 caption the three table tabs, and 1 is followed by the row count in the
     * success message.
     */
    private static final String[] texts;
    /**
     * Shared with every sub-panel; fillTable puts each rebuilt table into its tables map.
     */
    protected GeometryData store;
    protected AsciiTableWidget primaryWidget;
    protected AsciiTableWidget secondaryWidget;
    protected AsciiTableWidget tertiaryWidget;
    protected ResultSlot firstSlot;
    protected ResultSlot secondSlot;
    protected ResultSlot thirdSlot;
    protected CheckPanel infoPane;
    protected DataFormatWidget detailPane;
    protected GeometryImportPanel logPane;

    // Decodes the packed UI strings: first part with key 39, second part with key 1.
    static {
        // Sized for the indices 0 to 10 that the rest of the class reads.
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each later chunk is preceded by one char holding its length, but the first chunk's
        // length is given here; offset starts at -1 so the pre-increment lands on 0 for it.
        int chunkLength = '#';
        int offset = -1;
        int key = 39;
        boolean secondPart = false;

        while (packedLength > 0) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; ++index) {
                int mask;
                // The mask repeats every 7 chars, and each char is XORed with key ^ mask; because
                // XOR undoes itself, the same mask cycle serves both parts under their different
                // keys.
                switch (index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 62;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            // Moves offset onto the next chunk's length char, which the next loop pass skips with
            // its pre-increment.
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }

            // The first time the data runs out, the loop switches to the second part; the second
            // time, decoding stops.
            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\b';
            offset = -1;
            key = 1;
            secondPart = true;
        }

        texts = decoded;
    }

    /**
     * The store must exist before the widgets load their documents from it, and the slots must
     * exist before buildTabPanel wires them in. An exception at any step is logged, and the tabs
     * and fields after it are left unset.
     */
    public ResultsPanel(String path) {
        try {
            this.store = new GeometryData(path);
            this.primaryWidget = new AsciiTableWidget(false, true, this.store.loadDocument(GeometryData.SOURCE_TABLE_NAME));
            this.secondaryWidget = new AsciiTableWidget(false, true, this.store.loadDocument(GeometryData.RECEIVER_TABLE_NAME));
            this.tertiaryWidget = new AsciiTableWidget(false, true, this.store.loadDocument(GeometryData.CHANNEL_TABLE_NAME));
            this.firstSlot = new ResultSlot();
            this.secondSlot = new ResultSlot();
            this.thirdSlot = new ResultSlot();
            String[] labels = texts;
            // With an empty prefix, String.startsWith matches every line, so fillTable parses all
            // lines of these tabs.
            this.addTab(labels[10], this.buildTabPanel(this.primaryWidget, this.firstSlot, "", GeometryData.SOURCE_TABLE_NAME));
            this.addTab(labels[9], this.buildTabPanel(this.secondaryWidget, this.secondSlot, "", GeometryData.RECEIVER_TABLE_NAME));
            this.addTab(labels[5], this.buildTabPanel(this.tertiaryWidget, this.thirdSlot, "", GeometryData.CHANNEL_TABLE_NAME));
            this.infoPane = new CheckPanel(this.store);
            this.addTab(labels[4], this.infoPane);
            this.detailPane = new DataFormatWidget(this.store);
            this.addTab(labels[7], this.detailPane);
            this.logPane = new GeometryImportPanel(this.store);
            this.addTab(labels[3], this.logPane);
            // Runs only after all tabs are built, so every slot already has its key and widgets.
            this.refreshAll();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Rebuilds one slot's table from the text lines using the widget's column format. Each failed
     * check writes a red status message and returns early; success writes a blue message with the
     * row count.
     */
    protected void fillTable(ArrayList<String> lines, AsciiFormat format, ResultSlot slot) {
        int[] guard = DataFormatWidget.getGuard();

        try {
            // The view is cleared first, so any early return or exception leaves an empty table
            // rather than stale rows.
            slot.tableWidget.getTable().setModel(new DefaultTableModel());
            slot.dataTable = new Table_Memory();
            // The store's entry for this key is replaced before the checks, so after a failure the
            // store holds an empty table.
            this.store.tables.put(slot.key, slot.dataTable);
            if (lines.size() < 1) {
                slot.statusLabel.setText(texts[0]);
                slot.statusLabel.setForeground(Color.red);
                return;
            }

            if (format.getColumnCount() < 1) {
                slot.statusLabel.setText(texts[6]);
                slot.statusLabel.setForeground(Color.red);
                return;
            }

            Table_Abstract table = slot.dataTable;
            // A false result means the format could not set up the table's columns.
            if (!format.prepareTable(table)) {
                slot.statusLabel.setText(texts[2]);
                slot.statusLabel.setForeground(Color.red);
                return;
            }

            int index = 0;
            int rowCount;

            while (true) {
                if (index >= lines.size()) {
                    // Only here does rowCount become the real row count; inside the loop it is
                    // reused as a flag that is 1 when the line matches the prefix.
                    rowCount = table.row_count();
                    break;
                }

                String line = lines.get(index);

                try {
                    rowCount = line.startsWith(slot.prefix) ? 1 : 0;
                    if (guard == null) {
                        break;
                    }

                    if (rowCount != 0) {
                        format.parseLine(table, line, 0);
                    }
                } catch (Exception e) {
                    // One failing line aborts the whole fill; the outer catch logs it, leaving the
                    // status label as it was and the view empty.
                    throw unwrap(e);
                }

                ++index;
            }

            // A table with no rows gets a red message, and the adapter is not installed.
            if (rowCount < 1) {
                table = null;
                slot.statusLabel.setText(texts[8]);
                slot.statusLabel.setForeground(Color.red);
                return;
            }

            // For example, a table holding three rows shows texts[1] followed by 3.
            slot.statusLabel.setText(texts[1] + table.row_count());
            slot.statusLabel.setForeground(Color.blue);
            slot.tableWidget.getTable().setModel(new TableModelAdapter(slot.dataTable));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refreshes the receiver, channel and source tables in that order. fillTable logs its own
     * failures, so this catch sees only exceptions from reading the widgets' values or formats.
     */
    protected void refreshAll() {
        try {
            this.fillTable(this.secondaryWidget.getTableView().getValues(), this.secondaryWidget.getFormat(), this.secondSlot);
            this.fillTable(this.tertiaryWidget.getTableView().getValues(), this.tertiaryWidget.getFormat(), this.thirdSlot);
            this.fillTable(this.primaryWidget.getTableView().getValues(), this.primaryWidget.getFormat(), this.firstSlot);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Buttons are matched by identity with each slot's refresh button; events from any
            // other source are ignored.
            if (event.getSource() == this.secondSlot.refreshButton) {
                this.fillTable(this.secondaryWidget.getTableView().getValues(), this.secondaryWidget.getFormat(), this.secondSlot);
                return;
            }

            if (event.getSource() == this.thirdSlot.refreshButton) {
                this.fillTable(this.tertiaryWidget.getTableView().getValues(), this.tertiaryWidget.getFormat(), this.thirdSlot);
                return;
            }

            if (event.getSource() != this.firstSlot.refreshButton) {
                return;
            }

            this.fillTable(this.primaryWidget.getTableView().getValues(), this.primaryWidget.getFormat(), this.firstSlot);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }

    /**
     * Builds the tab for one table. A horizontal split holds the widget's panel and its scroll
     * pane, with the refresh row and parsed table below them in a vertical split.
     */
    protected JComponent buildTabPanel(AsciiTableWidget widget, ResultSlot slot, String prefix, String key) {
        try {
            // Registering this panel as the filter listener routes filter changes to
            // handleGenericObjectListener.
            widget.getFormat().getChangeListener().addListener(this);
            widget.getFilter().getListener().addListener(this);
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // The widget's file path and value come from the store under the same key the slot
            // will use.
            widget.setFilePath(this.store.getFilePath(key));
            widget.setValue(this.store.getValue(key));
            widget.setEditable(false);
            widget.setVisible(true);
            splitPane.setLeftComponent(widget.getPanel());
            splitPane.setRightComponent(widget.getScrollPane());
            // fillTable reads prefix and key from the slot, so they must be set before the first
            // refresh.
            slot.prefix = prefix;
            slot.key = key;
            LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget row = column.createHorizontal(0, null, 0);
            row.addComponent(slot.refreshButton, 0);
            row.addComponent(slot.statusLabel, 10);
            // Sends clicks to actionPerformed, which finds the slot by comparing the event source
            // with each refresh button.
            slot.refreshButton.addActionListener(this);
            column.addComponent(slot.tableWidget, 10);
            JSplitPane outerPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            outerPane.setTopComponent(splitPane);
            outerPane.setBottomComponent(column);
            return outerPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Saves a widget's current filter value into the store under that widget's table name. Events
     * whose source is none of the three filters are ignored.
     */
    public void handleGenericObjectListener(Object source, Object value) {
        try {
            if (source == this.primaryWidget.getFilter()) {
                this.store.putValue(GeometryData.SOURCE_TABLE_NAME, this.primaryWidget.getFilter().getValue());
                return;
            }

            if (source == this.secondaryWidget.getFilter()) {
                this.store.putValue(GeometryData.RECEIVER_TABLE_NAME, this.secondaryWidget.getFilter().getValue());
                return;
            }

            if (source != this.tertiaryWidget.getFilter()) {
                return;
            }

            this.store.putValue(GeometryData.CHANNEL_TABLE_NAME, this.tertiaryWidget.getFilter().getValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }

    private static Exception unwrap(Exception exception) {
        return exception;
    }

    /**
     * Holds the per-tab state that fillTable reads and replaces. It holds the match prefix, the
     * store key, the result table view with its refresh button and status label, and the current
     * in-memory table.
     */
    protected class ResultSlot {
        public boolean ready;
        public String prefix;
        public String key;
        public TableWidget tableWidget;
        public JButton refreshButton;
        public JLabel statusLabel;
        public Table_Abstract dataTable;
        private static final String refreshLabel;

        // Decodes the button label with key 96.
        static {
            // Uses the same 7-step mask cycle as the outer class's block, with the fixed key 96.
            char[] chars = "".toCharArray();

            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 64;
                }

                chars[index] = (char) (chars[index] ^ (96 ^ mask));
            }

            refreshLabel = new String(chars).intern();
        }

        /**
         * Starts with an empty prefix and key and an empty in-memory table; buildTabPanel sets the
         * prefix and key, and fillTable replaces the table on each rebuild.
         */
        protected ResultSlot() {
            int[] guard = DataFormatWidget.getGuard();
            this.ready = false;
            this.prefix = "";
            this.key = "";
            this.tableWidget = new TableWidget();
            this.refreshButton = new JButton(refreshLabel);
            this.statusLabel = new JLabel("", JLabel.CENTER);
            this.dataTable = new Table_Memory();
            if (RefractionSession2.getInstance() == null) {
                DataFormatWidget.setGuard(new int[4]);
            }

        }
    }
}
