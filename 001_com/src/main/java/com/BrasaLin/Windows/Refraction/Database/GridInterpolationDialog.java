package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class GridInterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    protected com.BrasaLin.Refraction.RefractionSession2 project;
    protected JButton closeButton = new JButton(strings[3]);
    protected JButton runButton = new JButton(strings[8]);
    protected JCheckBox shotExportCheckBox = new JCheckBox(strings[20]);
    protected JCheckBox receiverExportCheckBox = new JCheckBox(strings[9]);
    protected JCheckBox shotTableCheckBox = new JCheckBox(strings[41]);
    protected JCheckBox receiverTableCheckBox = new JCheckBox(strings[31]);
    protected JCheckBox combineCheckBox = new JCheckBox(strings[10]);
    protected ComboStringListWrapper attributeList = new ComboStringListWrapper();
    protected JRadioButton firstModeRadio = new JRadioButton(strings[46]);
    protected JRadioButton secondModeRadio = new JRadioButton(strings[37]);
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected LinearLayoutWidget outputPanel;
    protected JLabel hintLabel = new JLabel(" ");
    protected JTextField minField = new JTextField(strings[42]);
    protected JTextField maxField = new JTextField(strings[18]);
    protected JLabel messageLabel = new JLabel(strings[13]);
    protected double weightedSum = 0.0;
    protected double weightSum = 0.0;
    private static final String[] strings;

    public GridInterpolationDialog() {
        try {
            this.project = com.BrasaLin.Refraction.RefractionSession2.getInstance();
            this.project.getAreaFilter();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget panel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[30], 0);
            panel.addComponent(this.shotTableCheckBox, 0);
            panel.addComponent(this.receiverTableCheckBox, 0);
            this.shotTableCheckBox.addActionListener(this);
            this.shotTableCheckBox.setSelected(true);
            this.receiverTableCheckBox.addActionListener(this);
            this.receiverTableCheckBox.setSelected(true);
            panel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[40], 0);
            panel.addComponent(this.attributeList, 0);
            panel.addComponent(this.messageLabel, 0);
            this.attributeList.listener().addListener(this);
            this.attributeList.setPreferredSelected(strings[1]);
            panel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[19], 0);
            panel.addComponent(this.firstModeRadio, 0);
            panel.addComponent(this.secondModeRadio, 0);
            this.secondModeRadio.addActionListener(this);
            this.firstModeRadio.addActionListener(this);
            this.modeGroup.add(this.firstModeRadio);
            this.modeGroup.add(this.secondModeRadio);
            this.firstModeRadio.setSelected(true);
            this.secondModeRadio.setEnabled(this.project.getAreaFilter().isDefined());
            this.outputPanel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[54], 0);
            String str = strings[43];
            this.outputPanel.addComponent(new JLabel(str), 0);
            this.outputPanel.addComponent(this.hintLabel, 0);
            GridLayoutWidget gridPanel = this.outputPanel.createGridLayoutWidget(3, 0);
            gridPanel.addSimple(0, new JLabel(strings[50]), this.minField);
            gridPanel.addSimple(1, new JLabel(strings[32]), this.maxField);
            panel = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[36], 0);
            panel.addComponent(this.shotExportCheckBox, 0);
            panel.addComponent(this.receiverExportCheckBox, 0);
            this.shotExportCheckBox.addActionListener(this);
            this.shotExportCheckBox.setSelected(true);
            this.receiverExportCheckBox.addActionListener(this);
            this.receiverExportCheckBox.setSelected(true);
            mainLayout.addComponent(this.combineCheckBox, 0);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(this.runButton, 0);
            buttonPanel.addComponent(this.closeButton, 0);
            buttonPanel.addStretch(10);
            this.runButton.addActionListener(this);
            this.closeButton.addActionListener(this);
            this.getContentPane().add(mainLayout, strings[25]);
            this.getContentPane().add(buttonPanel, strings[34]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.refreshAttributeList();
            this.setTitle(strings[16]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshAttributeList() {
        try {
            boolean receiver = this.receiverTableCheckBox.isSelected() || this.receiverExportCheckBox.isSelected();
            boolean shot = this.shotTableCheckBox.isSelected() || this.shotExportCheckBox.isSelected();
            ArrayList<String> attributes = null;
            if (shot && !receiver) {
                attributes = this.getDatabase().getColumnNames(strings[52]);
            }
            if (!shot && receiver) {
                attributes = this.getDatabase().getColumnNames(strings[23]);
            }
            if (shot && receiver) {
                attributes = this.getDatabase().intersectColumns(strings[11], strings[53]);
            }
            this.attributeList.setEnabled(attributes != null);
            if (attributes != null) {
                this.attributeList.setStringArray(attributes);
            }
            this.validateInputs();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void calculateAndSaveSmooth() {
        try {
            if (!this.validateInputs()) {
                return;
            }
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            if (minValue >= maxValue) {
                this.messageLabel.setText(strings[4]);
                this.messageLabel.setForeground(Color.red);
                return;
            }
            this.setCursor(Cursor.getPredefinedCursor(3));
            com.BrasaLin.Math.BinGeometry grid = this.project.getBinGeometry();
            grid.initialize();
            grid.clear();
            int numApplied = 0;
            if (this.receiverTableCheckBox.isSelected()) {
                numApplied += this.fillGridInRange(this.project.receiverTable(), grid);
            }
            if (this.shotTableCheckBox.isSelected()) {
                numApplied += this.fillGridInRange(this.project.shotTable(), grid);
            }
            if (numApplied < 1) {
                this.messageLabel.setText(strings[26]);
                this.messageLabel.setForeground(Color.red);
                this.setCursor(Cursor.getPredefinedCursor(0));
                return;
            }
            grid.smooth(5);
            if (this.receiverExportCheckBox.isSelected()) {
                this.applyGridToColumn(this.project.receiverTable(), grid);
                this.getDatabase().updateColumnValues(this.project.receiverTable(), col);
            }
            if (this.shotExportCheckBox.isSelected()) {
                this.applyGridToColumn(this.project.shotTable(), grid);
                this.getDatabase().updateColumnValues(this.project.shotTable(), col);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void calculateAndSaveRaw() {
        try {
            if (!this.validateInputs()) {
                return;
            }
            String col = this.attributeList.getSelectedString();
            this.setCursor(Cursor.getPredefinedCursor(3));
            com.BrasaLin.Math.BinGeometry grid = this.project.getBinGeometry();
            grid.initialize();
            grid.clear();
            int numApplied = 0;
            if (this.receiverTableCheckBox.isSelected()) {
                numApplied += this.fillGridOutside(this.project.receiverTable(), grid);
            }
            if (this.shotTableCheckBox.isSelected()) {
                numApplied += this.fillGridOutside(this.project.shotTable(), grid);
            }
            if (numApplied < 1) {
                this.messageLabel.setText(strings[2]);
                this.messageLabel.setForeground(Color.red);
                this.setCursor(Cursor.getPredefinedCursor(0));
                return;
            }
            grid.smooth(1);
            if (this.receiverExportCheckBox.isSelected()) {
                this.exportFilteredTable(this.project.receiverTable(), grid);
                this.getDatabase().updateColumnValues(this.project.receiverTable(), col);
            }
            if (this.shotExportCheckBox.isSelected()) {
                this.exportFilteredTable(this.project.shotTable(), grid);
                this.getDatabase().updateColumnValues(this.project.shotTable(), col);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void runSelectedCalculation() {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            if (!this.validateInputs()) {
                return;
            }
            if (this.secondModeRadio.isSelected()) {
                if (!this.combineCheckBox.isSelected()) {
                    this.calculateAndSaveRaw();
                    if (arrstring == null) {
                        return;
                    }
                }
                this.saveReceiverResults();
                return;
            }
            if (!this.firstModeRadio.isSelected()) {
                return;
            }
            if (!this.combineCheckBox.isSelected()) {
                this.calculateAndSaveSmooth();
                if (arrstring == null) {
                    return;
                }
            }
            this.saveShotResults();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void interpolateColumn(Table_Abstract table) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            this.project.getAreaFilter();
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            do {
                if (row >= table.row_count()) {
                    return;
                }
                double val = table.getDouble(row, idxCol);
                double x = table.getDouble(row, idxDx);
                double y = table.getDouble(row, idxDy);
                if (arrstring != null) {
                    return;
                }
                if (val < minValue || val > maxValue) {
                    // tiny start weight keeps the quotient finite when nothing contributes
                    this.weightedSum = 0.0;
                    this.weightSum = 1e-40;
                    if (this.receiverTableCheckBox.isSelected()) {
                        this.accumulateWeightsInRange(this.project.receiverTable(), x, y);
                    }
                    if (this.shotTableCheckBox.isSelected()) {
                        this.accumulateWeightsInRange(this.project.shotTable(), x, y);
                    }
                    double interp = this.weightedSum / this.weightSum;
                    table.putDouble(row, idxCol, interp);
                }
                ++row;
            } while (arrstring == null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void interpolateInRegion(Table_Abstract table) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            AreaFilter filter = this.project.getAreaFilter();
            String col = this.attributeList.getSelectedString();
            Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            do {
                if (row >= table.row_count()) {
                    return;
                }
                table.getDouble(row, idxCol);
                double x = table.getDouble(row, idxDx);
                double y = table.getDouble(row, idxDy);
                if (arrstring != null) {
                    return;
                }
                if (filter.contains(x, y)) {
                    // tiny start weight keeps the quotient finite when nothing contributes
                    this.weightedSum = 0.0;
                    this.weightSum = 1e-40;
                    if (this.receiverTableCheckBox.isSelected()) {
                        this.accumulateWeights(this.project.receiverTable(), x, y);
                    }
                    if (this.shotTableCheckBox.isSelected()) {
                        this.accumulateWeights(this.project.shotTable(), x, y);
                    }
                    double interp = this.weightedSum / this.weightSum;
                    table.putDouble(row, idxCol, interp);
                }
                ++row;
            } while (arrstring == null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void saveReceiverResults() {
        try {
            if (!this.validateInputs()) {
                return;
            }
            String col = this.attributeList.getSelectedString();
            this.setCursor(Cursor.getPredefinedCursor(3));
            if (this.receiverExportCheckBox.isSelected()) {
                this.interpolateInRegion(this.project.receiverTable());
                this.getDatabase().updateColumnValues(this.project.receiverTable(), col);
            }
            if (this.shotExportCheckBox.isSelected()) {
                this.interpolateInRegion(this.project.shotTable());
                this.getDatabase().updateColumnValues(this.project.shotTable(), col);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void saveShotResults() {
        try {
            if (!this.validateInputs()) {
                return;
            }
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            if (minValue >= maxValue) {
                this.messageLabel.setText(strings[7]);
                this.messageLabel.setForeground(Color.red);
                return;
            }
            this.setCursor(Cursor.getPredefinedCursor(3));
            if (this.receiverExportCheckBox.isSelected()) {
                this.interpolateColumn(this.project.receiverTable());
                this.getDatabase().updateColumnValues(this.project.receiverTable(), col);
            }
            if (this.shotExportCheckBox.isSelected()) {
                this.interpolateColumn(this.project.shotTable());
                this.getDatabase().updateColumnValues(this.project.shotTable(), col);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        try {
            this.setCursor(Cursor.getPredefinedCursor(0));
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void accumulateWeights(Table_Abstract table, double x0, double y0) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            String col = this.attributeList.getSelectedString();
            AreaFilter filter = this.project.getAreaFilter();
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxFlg = table.column_indexOfColumn(strings[56]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            do {
                if (row >= table.row_count()) {
                    return;
                }
                double val = table.getDouble(row, idxCol);
                double x = table.getDouble(row, idxDx);
                double y = table.getDouble(row, idxDy);
                if (arrstring != null) {
                    return;
                }
                if (!filter.contains(x, y) && !table.getBool(row, idxFlg)) {
                    double dx = x0 - x;
                    double dy = y0 - y;
                    // weight falls off with squared distance
                    double weight = 10.0 / (10.0 + dx * dx + dy * dy);
                    this.weightedSum += weight * val;
                    this.weightSum += weight;
                }
                ++row;
            } while (arrstring == null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void accumulateWeightsInRange(Table_Abstract table, double x0, double y0) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxFlg = table.column_indexOfColumn(strings[0]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            while (row < table.row_count()) {
                double val = table.getDouble(row, idxCol);
                if (arrstring != null) {
                    return;
                }
                if (val >= minValue && val <= maxValue && !table.getBool(row, idxFlg)) {
                    double dx = x0 - table.getDouble(row, idxDx);
                    double dy = y0 - table.getDouble(row, idxDy);
                    // weight falls off with squared distance
                    double weight = 10.0 / (10.0 + dx * dx + dy * dy);
                    this.weightedSum += weight * val;
                    this.weightSum += weight;
                }
                ++row;
                if (arrstring != null) {
                    return;
                }
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyGridToColumn(Table_Abstract table, com.BrasaLin.Math.BinGeometry grid) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            do {
                if (row >= table.row_count()) {
                    return;
                }
                double val = table.getDouble(row, idxCol);
                if (arrstring != null) {
                    return;
                }
                if (val < minValue || val > maxValue) {
                    double x = table.getDouble(row, idxDx);
                    double y = table.getDouble(row, idxDy);
                    float gridValue = grid.valueAt(x, y);
                    table.putDouble(row, idxCol, gridValue);
                }
                ++row;
            } while (arrstring == null);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void exportFilteredTable(Table_Abstract table, com.BrasaLin.Math.BinGeometry grid) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            AreaFilter filter = this.project.getAreaFilter();
            String col = this.attributeList.getSelectedString();
            String name = table.name();
            Table_Abstract mem = new Table_Memory();
            mem.setName(name);
            int colSrc = -9999;
            int colBin = mem.column_append(strings[39], DataType.Int);
            int colLine = mem.column_append(strings[21], DataType.Int);
            int colInterp = mem.column_append(col, DataType.Double);
            int colOrig = mem.column_append(col + strings[57], DataType.Double);
            int colDiff = mem.column_append(strings[15], DataType.Double);
            int colEast = mem.column_append(strings[47], DataType.Double);
            int colNorth = mem.column_append(strings[14], DataType.Double);
            int idxSrc = -9999;
            if (table.column_exists(strings[45])) {
                idxSrc = table.column_indexOfColumn(strings[17]);
                colSrc = mem.column_append(strings[17], DataType.Int);
            }
            int idxBin = table.column_indexOfColumn(strings[39]);
            int idxLine = table.column_indexOfColumn(strings[21]);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            while (row < table.row_count()) {
                double orig = table.getDouble(row, idxCol);
                double x = table.getDouble(row, idxDx);
                double y = table.getDouble(row, idxDy);
                if (arrstring != null) {
                    return;
                }
                if (filter.contains(x, y)) {
                    float interp = grid.valueAt(x, y);
                    table.putDouble(row, idxCol, interp);
                    int binPos = table.getInt(row, idxBin);
                    int linePos = table.getInt(row, idxLine);
                    int newRow = mem.row_increment();
                    mem.putInt(newRow, colBin, binPos);
                    mem.putInt(newRow, colLine, linePos);
                    mem.putDouble(newRow, colEast, x);
                    mem.putDouble(newRow, colNorth, y);
                    mem.putDouble(newRow, colInterp, interp);
                    mem.putDouble(newRow, colOrig, orig);
                    mem.putDouble(newRow, colDiff, (double)interp - orig);
                    if (colSrc >= 0) {
                        mem.putInt(newRow, colSrc, table.getInt(row, idxSrc));
                    }
                }
                ++row;
                if (arrstring != null) {
                    break;
                }
            }
            String path = this.project.projectPath() + "" + name + strings[29];
            mem.exportColumn(path);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected int fillGridOutside(Table_Abstract table, com.BrasaLin.Math.BinGeometry grid) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            int count = 0;
            AreaFilter filter = this.project.getAreaFilter();
            String col = this.attributeList.getSelectedString();
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            while (row < table.row_count()) {
                double x = table.getDouble(row, idxDx);
                double y = table.getDouble(row, idxDy);
                double val = table.getDouble(row, idxCol);
                boolean inside = filter.contains(x, y);
                if (arrstring != null) {
                    return inside ? 1 : 0;
                }
                if (!inside) {
                    float weight = 1.0f;
                    grid.addSample(x, y, (float)val, weight);
                    ++count;
                }
                ++row;
                if (arrstring != null) {
                    break;
                }
            }
            return count;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    protected int fillGridInRange(Table_Abstract table, com.BrasaLin.Math.BinGeometry grid) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            int count = 0;
            AreaFilter filter = this.project.getAreaFilter();
            boolean inside = this.secondModeRadio.isSelected() && filter.isDefined();
            String col = this.attributeList.getSelectedString();
            double minValue = Tools_Widget.extractDouble(this.minField, 0.0, -1.0E30, 1.0E30);
            double maxValue = Tools_Widget.extractDouble(this.maxField, 0.0, -1.0E30, 1.0E30);
            int idxDx = table.column_indexOfColumn(strings[47]);
            int idxDy = table.column_indexOfColumn(strings[14]);
            int idxFlg = table.column_indexOfColumn(strings[56]);
            int idxCol = table.column_indexOfColumn(col);
            int row = 0;
            while (row < table.row_count()) {
                double val = table.getDouble(row, idxCol);
                int comparison = val > minValue ? 1 : val == minValue ? 0 : -1;
                if (arrstring != null) {
                    return comparison;
                }
                if (comparison >= 0 && val <= maxValue && !table.getBool(row, idxFlg)) {
                    double x = table.getDouble(row, idxDx);
                    double y = table.getDouble(row, idxDy);
                    float weight = 1.0f;
                    grid.addSample(x, y, (float)val, weight);
                    ++count;
                }
                ++row;
                if (arrstring != null) {
                    return count;
                }
            }
            return count;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    protected boolean validateInputs() {
        try {
            boolean sourceUsed = this.receiverTableCheckBox.isSelected() || this.shotTableCheckBox.isSelected();
            boolean exportUsed = this.receiverExportCheckBox.isSelected() || this.shotExportCheckBox.isSelected();
            this.runButton.setEnabled(false);
            if (!exportUsed) {
                this.messageLabel.setText(strings[55]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }
            if (!sourceUsed) {
                this.messageLabel.setText(strings[48]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }
            if (!this.attributeList.isEnabled()) {
                this.messageLabel.setText(strings[27]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }
            String colName = this.attributeList.getSelectedString();
            boolean reserved = colName.equalsIgnoreCase(strings[22]) || colName.equalsIgnoreCase(strings[24]) || colName.equalsIgnoreCase(strings[35]) || colName.equalsIgnoreCase(strings[12]) || colName.equalsIgnoreCase(strings[51]) || colName.equalsIgnoreCase(strings[49]) || colName.equalsIgnoreCase(strings[44]);
            if (reserved) {
                this.messageLabel.setText(strings[5]);
                this.messageLabel.setForeground(Color.red);
                return false;
            }
            this.messageLabel.setText(strings[6]);
            this.messageLabel.setForeground(Color.blue);
            this.runButton.setEnabled(true);
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected com.BrasaLin.JDBC.DatabaseConnection getDatabase() {
        try {
            return com.BrasaLin.Refraction.RefractionSession2.getInstance().getDatabaseConnection();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            this.validateInputs();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String[] arrstring = ColumnMappingDialog.ColumnSetting.getSharedStrings();
        try {
            this.minField.setEnabled(this.firstModeRadio.isSelected());
            this.maxField.setEnabled(this.firstModeRadio.isSelected());
            boolean showWarning = true;
            if (this.firstModeRadio.isSelected()) {
                this.hintLabel.setText(strings[38]);
                showWarning = arrstring != null;
            }
            if (showWarning) {
                this.hintLabel.setText(strings[33]);
                this.hintLabel.setForeground(Color.red);
            }
            if (e.getSource() == this.firstModeRadio) {
                this.hintLabel.setText(strings[28]);
                return;
            }
            if (e.getSource() == this.receiverTableCheckBox || e.getSource() == this.receiverExportCheckBox || e.getSource() == this.shotTableCheckBox || e.getSource() == this.shotExportCheckBox) {
                this.refreshAttributeList();
                return;
            }
            if (e.getSource() == this.runButton) {
                this.runSelectedCalculation();
                return;
            }
            if (e.getSource() == this.closeButton) {
                this.dispose();
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    static {
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        int key = 77;
        boolean secondBlock = false;
        while (length > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // the second block is decoded with another key
            data = "";
            length = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 103;
            secondBlock = true;
        }
        strings = decoded;
    }
}
