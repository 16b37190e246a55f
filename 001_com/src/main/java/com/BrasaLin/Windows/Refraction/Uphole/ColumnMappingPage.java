package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.SelectionTableModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Uphole.ColumnSettings;
import com.BrasaLin.Refraction.Uphole.TableBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnMappingPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
    protected ColumnSettings settings;
    protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
    protected JTable table = new JTable();
    protected SelectionTableModel tableModel;
    private static final String[] TEXTS;

    public ColumnMappingPage(ColumnSettings settings) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            this.settings = settings;
            GridLayoutWidget grid = this.createGridLayoutWidget(3, TEXTS[6], 0);
            int row = 0;
            grid.addSimple(row++, new JLabel(TEXTS[2]), this.firstCombo);
            grid.addSimple(row++, new JLabel(TEXTS[9]), this.secondCombo);
            grid.addSimple(row++, new JLabel(TEXTS[7]), this.thirdCombo);
            this.loadComboItems();
            this.firstCombo.addActionListener(this);
            this.secondCombo.addActionListener(this);
            this.thirdCombo.addActionListener(this);
            LinearLayoutWidget preview = this.createVertical(3, TEXTS[4], 0);
            this.table.setGridColor(Color.BLACK);
            this.table.setShowGrid(true);
            preview.addComponent(new JScrollPane(this.table), 0);
            this.fillTable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void loadComboItems() {
        try {
            this.firstCombo.setStringArray(this.settings.columnNames);
            this.secondCombo.setStringArray(this.settings.columnNames);
            this.thirdCombo.setStringArray(this.settings.columnNames);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void fillTable() {
        RefractionSession2[] sessions = SessionCache.getSessions();

        try {
            Table_Memory preview = new Table_Memory();
            preview.setName(TEXTS[5]);
            int firstColumn = preview.column_append(TEXTS[0], DataType.Double);
            int secondColumn = preview.column_append(TEXTS[1], DataType.Double);
            int thirdColumn = preview.column_append(TEXTS[12], DataType.Double);
            if (this.settings.filePath.length() < 1) {
                return;
            }

            if (this.firstCombo.getSelectedString().length() < 1) {
                return;
            }

            if (this.secondCombo.getSelectedString().length() < 1) {
                return;
            }

            if (this.thirdCombo.getSelectedString().length() < 1) {
                return;
            }

            Table_Abstract source = TableBuilder.buildTable(this.settings);
            int firstSource = source.column_indexOfColumn(this.firstCombo.getSelectedString());
            int secondSource = source.column_indexOfColumn(this.secondCombo.getSelectedString());
            int thirdSource = source.column_indexOfColumn(this.thirdCombo.getSelectedString());

            // Preview only the first five rows.
            for(int row = 0; row < 5 && sessions == null; ++row) {
                if (row < source.row_count()) {
                    preview.row_increment();
                    if (source.canConvertToDouble(row, firstSource)) {
                        double value = source.getDouble(row, firstSource);
                        preview.putDouble(row, firstColumn, value);
                    }

                    if (source.canConvertToDouble(row, secondSource)) {
                        double value = source.getDouble(row, secondSource);
                        preview.putDouble(row, secondColumn, value);
                    }

                    if (source.canConvertToDouble(row, thirdSource)) {
                        double value = source.getDouble(row, thirdSource);
                        preview.putDouble(row, thirdColumn, value);
                    }
                }
            }

            this.tableModel = new SelectionTableModel(preview);
            this.table.setModel(this.tableModel);
            SelectionTableModel.BoldCellRenderer renderer = this.tableModel.createBoldRenderer();

            for(int column = 0; column < this.table.getColumnCount() && sessions == null; ++column) {
                this.table.getColumnModel().getColumn(column).setHeaderRenderer(renderer);
            }

            this.table.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void applySelections() {
        RefractionSession2[] sessions = SessionCache.getSessions();

        try {
            Iterator iterator = this.settings.columnNames.iterator();

            while(iterator.hasNext() && sessions == null) {
                String name = (String)iterator.next();
                if (name.equalsIgnoreCase(this.firstCombo.getSelectedString())) {
                    this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[11]);
                }

                if (name.equalsIgnoreCase(this.secondCombo.getSelectedString())) {
                    this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[3]);
                }

                if (name.equalsIgnoreCase(this.thirdCombo.getSelectedString())) {
                    this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[8]);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void onEnter() {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == this.firstCombo || event.getSource() == this.secondCombo || event.getSource() == this.thirdCombo) {
                this.fillTable();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void reset() {
        this.loadComboItems();
        this.fillTable();
    }

    @Override
    public void applySettings() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean validatePage() {
        try {
            if (this.firstCombo.getSelectedString().equalsIgnoreCase(this.secondCombo.getSelectedString()) || this.firstCombo.getSelectedString().equalsIgnoreCase(this.thirdCombo.getSelectedString()) || this.thirdCombo.getSelectedString().equalsIgnoreCase(this.secondCombo.getSelectedString())) {
                JOptionPane.showMessageDialog(null, TEXTS[13], TEXTS[10], 0);
                return false;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }

        return true;
    }

    public void handleGenericObjectListener(Object source, Object value) {
    }

    // Decodes the string table.
    static {
        String[] decoded = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 29;
        boolean secondBlock = false;

        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 58;
            secondBlock = true;
        }

        TEXTS = decoded;
    }
}
