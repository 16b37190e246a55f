package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Shared.SettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcMapSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener {
   private static final String[] strings = decodeStrings();

   public String mode;
   protected boolean selectionEnabled = false;
   protected RefractionSession refractionSession;
   protected DatabaseConnection database;
   protected ArrayList<String> tableNames = null;
   protected Table_Abstract table = null;
   protected DataSeriesPaintable pointPaintable;
   protected PlotPanel mapCanvas = new PlotPanel(false);
   protected ClickHandler eventHandler = new ClickHandler(1);
   protected SettingsPanel resultsPanel = new SettingsPanel();
   protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
   protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
   protected JButton refreshButton = new JButton(strings[13]);
   protected JButton plotButton = new JButton(strings[15]);
   protected JCheckBox basemapCheckBox = new JCheckBox(strings[4]);
   protected JCheckBox filterCheckBox = new JCheckBox(strings[7]);
   protected ComboStringListWrapper filterColumnCombo = new ComboStringListWrapper();
   protected JTextField minField = new JTextField(strings[21]);
   protected JTextField maxField = new JTextField(strings[9]);

   public JdbcMapSplitPane(DatabaseConnection database, String mode, RefractionSession refractionConfig) {
      super(1);

      try {
         this.database = database;
         this.refractionSession = refractionConfig;
         this.mode = mode;
         this.selectionEnabled = mode.equalsIgnoreCase(strings[8]) || mode.equalsIgnoreCase(strings[16]);
         this.setRightComponent(this.mapCanvas);
         this.setLeftComponent(this.resultsPanel);
         this.resultsPanel.addPanel(strings[5], this.createControlPanel());
         this.refreshColumns();
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected JComponent createFilterPanel() {
      try {
         LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[1]);
         panel.addComponent(this.filterCheckBox, 0);
         this.filterCheckBox.setSelected(false);
         LinearLayoutWidget settingsRow = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
         settingsRow.createLabel(strings[3], 2, 0);
         settingsRow.addComponent(this.filterColumnCombo, 10);
         panel.createLabel(strings[0], 2, 0);
         settingsRow = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
         settingsRow.addComponent(this.minField, 10);
         settingsRow.createLabel(strings[17], 2, 0);
         settingsRow.addComponent(this.maxField, 10);
         Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
         return panel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   protected JComponent createControlPanel() {
      try {
         this.firstCombo.listener().addListener(this);
         this.secondCombo.listener().addListener(this);
         this.thirdCombo.listener().addListener(this);
         LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
         panel.addComponent(this.refreshButton, 0);
         this.refreshButton.addActionListener(this);
         GridLayoutWidget gridPanel = panel.createGridLayoutWidget(0, strings[12], 0);
         int row = 0;
         gridPanel.addComponent(new JLabel(strings[6]), row, 0, 1.0D, 0.0D);
         gridPanel.addComponent(this.firstCombo, row, 1, 1.0D, 10.0D);
         ++row;
         gridPanel.addComponent(new JLabel(strings[18]), row, 0, 1.0D, 0.0D);
         gridPanel.addComponent(this.secondCombo, row, 1, 1.0D, 10.0D);
         ++row;
         gridPanel.addComponent(new JLabel(strings[11]), row, 0, 1.0D, 0.0D);
         gridPanel.addComponent(this.thirdCombo, row, 1, 1.0D, 10.0D);
         Tools_FontChanger.changeSizeOfFont(gridPanel, -2, null, true);
         panel.addComponent(this.createFilterPanel(), 0);
         panel.addComponent(this.basemapCheckBox, 0);
         panel.addComponent(this.plotButton, 0);
         this.plotButton.addActionListener(this);
         panel.addStretch(10);
         return panel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         if (e.getSource() == this.refreshButton) {
            this.refreshColumns();
         } else if (e.getSource() == this.plotButton) {
            this.plotData();
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   public void handleGenericObjectListener(Object theOriginator, Object eventDetails) {
      // Control-flow flag shared across the package; a zero value keeps the two broadcasts exclusive.
      int flag = Counter.primaryFlag();

      try {
         if (theOriginator != this.eventHandler) {
            return;
         }

         if (this.pointPaintable != null) {
            int index = this.pointPaintable.findNearestIndex(this.eventHandler.worldX, this.eventHandler.worldY);
            if (this.mode.equalsIgnoreCase(strings[2])) {
               Messenger.broadcastShotSelected(this, index);
               if (flag == 0) {
                  return;
               }
            }

            Messenger.broadcastReceiverSelected(this, index);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected void plotData() {
      // Control-flow flag shared across the package; a non-zero value keeps the branches below exclusive.
      int flag = Counter.secondaryFlag();

      try {
         this.pointPaintable = null;
         this.table = null;
         PlotCanvas mapPlot = this.mapCanvas.getCanvas();
         mapPlot.clearPaintables();
         mapPlot.clearEventHandlers();
         if (this.firstCombo.getItemCount() >= 1) {
            String firstColumn = this.firstCombo.getSelectedString();
            String secondColumn = this.secondCombo.getSelectedString();
            String thirdColumn = this.thirdCombo.getSelectedString();
            this.mapCanvas.setXLabel(firstColumn);
            this.mapCanvas.setYLabel(secondColumn);
            this.mapCanvas.setValueLabel(thirdColumn);
            String query;
            loadTable: {
               if (this.filterCheckBox.isSelected()) {
                  String filterColumn = this.filterColumnCombo.getSelectedString();
                  double min = Tools_Widget.extractDouble(this.minField, -9998.0D, -1.0E50D, 1.0E50D);
                  double max = Tools_Widget.extractDouble(this.maxField, 100000.0D, min, 1.0E50D);
                  query = String.format(strings[10], firstColumn, secondColumn, thirdColumn, this.mode + strings[20], this.mode, filterColumn, min, filterColumn, max);
                  this.table = this.getDatabase().query(this.mode, query, Pecos.B);
                  if (flag != 0) {
                     break loadTable;
                  }
               }

               query = String.format(strings[14], firstColumn, secondColumn, thirdColumn, this.mode + strings[19], this.mode);
               this.table = this.getDatabase().query(this.mode, query, Pecos.B);
            }

            applyFlipMode: {
               if (this.basemapCheckBox.isSelected()) {
                  mapPlot.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
                  if (flag != 0) {
                     break applyFlipMode;
                  }
               }

               mapPlot.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Normal);
            }

            this.pointPaintable = new DataSeriesPaintable();
            this.pointPaintable.visible = true;
            this.pointPaintable.setTable(this.table);
            this.pointPaintable.setXColumn(firstColumn);
            this.pointPaintable.setYColumn(secondColumn);
            this.pointPaintable.setValueColumn(thirdColumn);
            this.pointPaintable.symbolSize = 5;
            this.pointPaintable.symbol = Java2D_PointSymbol.FilledOval;
            mapPlot.addPaintable(this.pointPaintable, -9999);
            mapPlot.resetView();
            mapPlot.refresh();
            mapPlot.addEventHandler(this.eventHandler);
            this.eventHandler.addListener(this);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         this.table = null;
      }

   }

   protected void refreshColumns() {
      try {
         this.tableNames = this.getDatabase().getColumnNames(this.mode);
         this.firstCombo.setStringArray(this.tableNames);
         this.secondCombo.setStringArray(this.tableNames);
         this.thirdCombo.setStringArray(this.tableNames);
         this.filterColumnCombo.setStringArray(this.tableNames);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }

   }

   protected DatabaseConnection getDatabase() {
      try {
         return this.database;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         return null;
      }
   }

   // Decodes the UI and SQL strings: length-prefixed chunks XOR-ed with a rotating mask.
   private static String[] decodeStrings() {
      String[] decoded = new String[22];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0015';
      int position = -1;
      int key = 12;
      boolean secondPart = false;

      while (true) { if (dataLength == 0) return decoded;
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();

         for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 48;
               break;
            case 1:
               mask = 118;
               break;
            case 2:
               mask = 2;
               break;
            case 3:
               mask = 109;
               break;
            case 4:
               mask = 76;
               break;
            case 5:
               mask = 76;
               break;
            default:
               mask = 93;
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

         if (secondPart) {
            return decoded;
         }

         data = "";
         dataLength = "".length();
         chunkLength = '\u0002';
         position = -1;
         key = 73;
         secondPart = true;
      }
   }
}
