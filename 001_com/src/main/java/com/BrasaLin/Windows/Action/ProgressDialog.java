package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Accepts an ActionManager object and executes an ActionWorker on it, showing its progress.
 */
public class ProgressDialog extends JDialog implements ActionListener
{
    protected Timer timer = new Timer(1 * 1000, this); //fire once a second
    protected boolean workerStarted = false;
    protected int tickCount = 0;

    protected ProgressPanel progressPanel;
    protected JButton closeButton;
    protected ActionWorker worker; //the thread

private static String pendingTitle = null;
public static void setPendingTitle(String title) { pendingTitle = title; }
public static String getPendingTitle() { return pendingTitle; }


    public ProgressDialog(ActionManager actionManager, String title)
    {
        closeButton = new JButton(strings[1]);

        try
        {
            getContentPane().setLayout(new BorderLayout());
            //create the progress panel
            {
                worker = new ActionWorker();
                progressPanel = new ProgressPanel(worker);
                getContentPane().add(progressPanel, strings[5]);
            }

            //create a close button
            {
                LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                buttonPanel.addStretch(10);
                buttonPanel.addComponent(closeButton, 0);
                buttonPanel.addStretch(10);
                closeButton.setEnabled(false);
                closeButton.addActionListener(this);
                getContentPane().add(buttonPanel, strings[2]);
            }

            if (actionManager == null)
              actionManager = RefractionSession2.getInstance().getActionManager();
            worker.setActionManager(actionManager);
            timer.start();

            {
              double displayHeightInPixels = 450 + (14 * actionManager.getActionCount()); //14 pixels per action
              setSize(700, (int) displayHeightInPixels);
            }
            setLocationRelativeTo(null);
            setTitle(strings[6] + title);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public ProgressDialog(ActionManager actionManager)
    {
        closeButton = new JButton(strings[8]);

        try
        {
            getContentPane().setLayout(new BorderLayout());
            //create the progress panel
            {
                worker = new ActionWorker();
                progressPanel = new ProgressPanel(worker);
                getContentPane().add(progressPanel, strings[3]);
            }

            //create a close button
            {
                LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                buttonPanel.addStretch(10);
                buttonPanel.addComponent(closeButton, 0);
                buttonPanel.addStretch(10);
                closeButton.setEnabled(false);
                closeButton.addActionListener(this);
                getContentPane().add(buttonPanel, strings[7]);
            }

            if (actionManager == null)
              actionManager = RefractionSession2.getInstance().getActionManager();
            worker.setActionManager(actionManager);
            timer.start();

            {
              double displayHeightInPixels = 450 + (14 * actionManager.getActionCount()); //14 pixels per action
              setSize(700, (int) displayHeightInPixels);
            }
            setLocationRelativeTo(null);
            setTitle(strings[9] + RefractionSession2.getInstance().projectName());
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == timer) //continue updating the worker's progress info
            {
                ++tickCount;
                if (tickCount <= 1)
                  return;

                if (workerStarted == false)  //start the worker on the second tick
                {
                  System.out.println(strings[0]);
                  workerStarted = true;
                  worker.startWork();
                  return;
                }

                if (worker.isAlive())
                {
                  progressPanel.refresh();
                  return;
                }
                if (worker.isFinished())
                {
                  System.out.println(strings[4]);
                  progressPanel.refresh();
                  timer.stop();
                  closeButton.setEnabled(true);
                  dispose();
                  return;
                }
            }
            if (event.getSource() == closeButton)
            {
              dispose();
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
        char segmentLength = '\u001b';
        int index = -1;
        setPendingTitle(null);
        int key = 116;
        boolean lastBlock = false;
        while (dataLength > 0)
        {
            index++;
            char[] chars = data.substring(index, index + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 85; break;
                    case 1: mask = 121; break;
                    case 2: mask = 91; break;
                    case 3: mask = 23; break;
                    case 4: mask = 9; break;
                    case 5: mask = 116; break;
                    default: mask = 27; break;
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
            segmentLength = '\u0005';
            index = -1;
            key = 45;
            lastBlock = true;
        }
        strings = decoded;
    }
}
