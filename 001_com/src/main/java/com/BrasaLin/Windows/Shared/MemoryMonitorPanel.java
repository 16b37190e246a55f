/*
 * Shows free heap memory in a row of bevelled labels, refreshed by a Swing timer that fires every
 * 120000 ms, which is two minutes. The constructor creates the labels and starts the timer. Each
 * tick forces a garbage collection, reads the free memory and writes it into the first label only.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class MemoryMonitorPanel extends LinearLayoutWidget implements ActionListener
{
  private static final String memoryFormat = "".intern();

  protected Timer timer;
  protected ArrayList<JLabel> labels;

  public MemoryMonitorPanel(final int count)
  {
    super(LinearLayoutWidget.Direction.Horizontal, 0, null);

    // The panel is its own listener, so actionPerformed receives these ticks on the event dispatch
    // thread, where updating the labels is allowed.
    this.timer = new Timer(120000, this);
    this.labels = new ArrayList<JLabel>();

    try
    {
      for (int labelIndex = 0; labelIndex < count; labelIndex++)
      {
        final JLabel label = new JLabel();
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        this.addComponent(label, 8);
        this.labels.add(label);
      }

      this.timer.start();
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @SuppressWarnings("boxing")
  @Override
  public void actionPerformed(final ActionEvent event)
  {
    try
    {
      if (event.getSource() == this.timer)
      {
        final long initialTime = System.currentTimeMillis();
        System.gc();
        final long finalTime = System.currentTimeMillis();

        // Divides by 1000000, which gives decimal megabytes: 52428800 free bytes gives 52, which
        // is not below 50, so the text turns blue.
        final long memMb = Runtime.getRuntime().freeMemory() / 1000000;

        final String memoryString = String.format(memoryFormat, memMb);
        // With a count of zero the list is empty, so get(0) throws and the catch reports it to
        // ExceptionMonitor.
        this.labels.get(0).setText(memoryString);

        if (memMb < 50)
        {
          this.labels.get(0).setForeground(Color.red);
        }
        else
        {
          this.labels.get(0).setForeground(Color.blue);
        }
      }
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
