package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapPanel extends LinearLayoutWidget implements ActionListener {
  public RefractionMapPanel() {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);

    frequencyField = new JTextField(STRINGS[0]);

    try {
      //  frequency
      LinearLayoutWidget panel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      panel.addComponent(new JLabel(STRINGS[2]), 0);
      frequencyField.setMinimumSize(new Dimension(200, 20));
      frequencyField.setPreferredSize(new Dimension(200, 20));
      panel.addComponent(frequencyField, 0);

      //  button
      runButton = panel.createButton(STRINGS[4], this, 0);
      panel.addStretch(10);

      //  map widget
      addComponent(mapWidget, 10);
      mapWidget.getCanvas().resetView();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //  data retrieval

  protected DatabaseConnection getRefractionData() {
    try {
      return (RefractionSession2.getInstance().database());
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  //  button methods

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      //  compute traveltimes
      double frequency = Tools_Widget.extractDouble(frequencyField, 1000.0, 1.0, 30000.0);
      RefractionSession2 session = RefractionSession2.getInstance();
      BinGeometry geometry = session.getGeometry();
      float[][] values = geometry.getValues();
      for (int iInline = 0; iInline < geometry.numInline(); ++iInline) {
        for (int iCrossline = 0; iCrossline < geometry.numCrossline(); ++iCrossline) {
          double x = geometry.getX(iInline, iCrossline);
          double y = geometry.getY(iInline, iCrossline);
          float time = session.getMoveoutModel().getTime(x, y, (float)frequency, true);
          values[iInline][iCrossline] = time;
        }
      }

      //  draw map
      mapWidget.getCanvas().clearPaintables();
      mapWidget.getCanvas().addPaintable(geometry, -9999);
      mapWidget.getCanvas().addPaintable(FileNameChecker.loadPaintable(STRINGS[1]), -9999);
      mapWidget.getCanvas().addPaintable(FileNameChecker.loadPaintable(STRINGS[3]), -9999);
      mapWidget.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
      mapWidget.getCanvas().refresh();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //  widgets

  protected PlotPanel mapWidget = new PlotPanel(false);
  protected JTextField frequencyField;
  protected JButton runButton;

  //  decode the packed string table

  private static String[] STRINGS = new String[5];
  static {
    String[] decoded = new String[5];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char segmentLength = '\u0003';
    int position = -1;
    int key = 94;
    boolean lastPart = false;
    while (!encoded.isEmpty()) {
      position++;
      char[] buffer = encoded.substring(position, position + segmentLength).toCharArray();
      for (int charPosn = 0; charPosn < buffer.length; charPosn++) {
        int mask;
        switch (charPosn % 7) {
          case 0: mask = 101;
            break;
          case 1: mask = 58;
            break;
          case 2: mask = 23;
            break;
          case 3: mask = 117;
            break;
          case 4: mask = 19;
            break;
          case 5: mask = 6;
            break;
          default: mask = 23;
            break;
        }
        buffer[charPosn] = (char)(buffer[charPosn] ^ (key ^ mask));
      }
      decoded[count++] = new String(buffer).intern();
      position += segmentLength;
      if (position < encodedLength) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }

      //  second block uses another key
      lastPart = true;
      encoded = "";
      encodedLength = "".length();
      segmentLength = '\b';
      position = -1;
      key = 36;
    }
    STRINGS = decoded;
  }

}
