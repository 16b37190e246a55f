package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ProgressPanel extends LinearLayoutWidget implements ActionListener
{
    protected TableWidget table = new TableWidget();
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel progressLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel elapsedLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel rateLabel = new JLabel("", SwingConstants.CENTER);
    protected JLabel etaLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton stopButton = new JButton(strings[5]);
    protected JButton abortButton = new JButton(strings[9]);
    
    protected boolean finished = false;

    protected ActionWorker worker;


    public ProgressPanel(ActionWorker worker)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            this.worker = worker;

            //add the table
            {
                addComponent(table, 10);
               
                table.getTable().setModel(worker.getTableModel());
                table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF); //specify column widths
                {
                  table.getTable().getColumnModel().getColumn(worker.actionColumn).setMinWidth(180);
                  table.getTable().getColumnModel().getColumn(worker.messageColumn).setMinWidth(180);
                  table.getTable().getColumnModel().getColumn(worker.statusColumn).setMinWidth(130);
                  table.getTable().getColumnModel().getColumn(worker.timeColumn).setMinWidth(80);
                }
            }

            //add the status labels
            {
                statusLabel.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
                statusLabel.setForeground(java.awt.Color.blue);

                progressBar.setMinimum(0);
                progressBar.setMaximum(1000);
                progressBar.setStringPainted(true);

                GridLayoutWidget grid = createGridLayoutWidget(3, null, 0);
                int iRow=0;
                {
                  grid.createLabel(strings[0], iRow, 0, 3, 4);
                  grid.addComponent(statusLabel, iRow, 1, 1.0, 10);
                  ++iRow;
                  grid.createLabel(strings[3], iRow, 0, 3, 4);
                  grid.addComponent(progressLabel, iRow, 1, 1.0, 10);
                  ++iRow;
                  grid.createLabel(strings[1], iRow, 0, 3, 4);
                  grid.addComponent(elapsedLabel, iRow, 1, 1.0, 10);
                  ++iRow;
                  grid.createLabel(strings[4], iRow, 0, 3, 4);
                  grid.addComponent(rateLabel, iRow, 1, 1.0, 10);
                  ++iRow;
                  grid.createLabel(strings[6], iRow, 0, 3, 4);
                  grid.addComponent(etaLabel, iRow, 1, 1.0, 10);
                  ++iRow;
                  grid.createLabel(strings[2], iRow, 0, 3, 4);
                  grid.addComponent(progressBar, iRow, 1, 1.0, 10);
                  ++iRow;
                }
                Tools_FontChanger.changeSizeOfFont(grid, 2, null, true);
            }

            //add the abort buttons
            {
                stopButton.addActionListener(this);
                abortButton.addActionListener(this);

                LinearLayoutWidget buttonPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
                buttonPanel.addComponent(stopButton, 0);
                buttonPanel.addComponent(abortButton, 0);
                buttonPanel.addStretch(10);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == stopButton)
            {
                worker.requestStop();
            }
            if (event.getSource() == abortButton)
            {
                worker.abort();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void refresh()
    {
        try
        {
            ActionStatus status = worker.getStatus();

            stopButton.setEnabled(worker.isAlive());
            abortButton.setEnabled(worker.isAlive());

            if (status.isTableChanged())
            {
                worker.getTableModel().fireTableDataChanged();
                status.setTableChanged(false);
            }

            if (worker.isAlive())
            {
              if (status.isChanged(0))
                statusLabel.setText(status.getText(0));

              if (status.isChanged(2))
                progressLabel.setText(status.getText(2));

              if (status.isChanged(3))
                elapsedLabel.setText(status.getText(3));

              rateLabel.setText(status.getRateText());
              etaLabel.setText(status.getEtaText());

              if (status.hasProgress())
              {
                double fraction = status.getPercentComplete();
                int value = (int) (10d * fraction);
                value = Math.max(value, 0);
                value = Math.min(value, 1000);
                progressBar.setValue(value);
                progressBar.setString(Double.toString((double)value/10d) + "" ); //percent
              }			  
            }
            else if (worker.isFinished() && !finished) //signal change after finished
            {
              finished = true;
              Thread.State threadState = worker.getState();
              System.out.println(strings[7] + threadState.name());
              progressBar.setValue(0);
              progressLabel.setText("");
              elapsedLabel.setText("");
              rateLabel.setText("");
              statusLabel.setText(strings[8]);

              worker.getTableModel().fireTableDataChanged();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }


    //=====================================================================
    private static final String[] strings;

    static
    {
        //decode the string table
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u000f';
        int index = -1;
        int key = 65;
        boolean lastBlock = false;
        while (data.length() > 0)
        {
            index++;
            char[] chars = data.substring(index, index + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 23; break;
                    case 1: mask = 81; break;
                    case 2: mask = 105; break;
                    case 3: mask = 68; break;
                    case 4: mask = 102; break;
                    case 5: mask = 22; break;
                    default: mask = 61; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < dataLength)
            {
                segmentLength = data.charAt(index);
                continue;
            }
            if (lastBlock)
                break;
            //the second block uses its own key
            data = "";
            dataLength = data.length();
            segmentLength = '\n';
            index = -1;
            key = 127;
            lastBlock = true;
        }
        strings = decoded;
    }
}
