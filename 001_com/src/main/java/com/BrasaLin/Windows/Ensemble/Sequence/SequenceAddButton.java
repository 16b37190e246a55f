package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.EnsembleWorkerRegistry;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Tools.IconCatalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SequenceAddButton extends JButton implements ActionListener, MouseListener
  {
  protected EnsembleWorker_Sequence sequence;
  protected WeakReference<WorkerSelectionListener> ownerRef;
  protected JPopupMenu popupMenu = null;
  protected boolean includeHidden = true;
  
  public static interface WorkerSelectionListener
    {
    public void onWorkerChosen(EnsembleWorker_Base worker);
    }
  
  protected static class WorkerMenuItem extends JMenuItem
    {
    public EnsembleWorker_Base worker;
    
    public WorkerMenuItem(EnsembleWorker_Base worker1)
      {
      super();
      boolean advanced = SequenceWidget.isShowAll();                        
      String name = worker1.concat();            
      setText(name);
      worker = worker1;                  
      if (advanced)
        {
        RefractionSession2.applyBuffer(new int[5]);
        }
      }
    } 
    
  public SequenceAddButton(EnsembleWorker_Sequence sequence1, boolean includeHidden1, WorkerSelectionListener ownerRef1)
    {
    super();
    boolean advanced = SequenceWidget.isAdvancedMode();    
    
    try
      {
      sequence = sequence1;
      includeHidden = includeHidden1;
      ownerRef = new WeakReference(ownerRef1);        
      URL iconURL = IconCatalog.findResource(s(2));    

      setToolTipText(s(1));          
      if (iconURL != null)                                  
        {                 
        setIcon(new ImageIcon(iconURL, s(0)));
        }               
      if (iconURL == null || advanced == false)
        {               
        setText(s(0));
        }              
      addMouseListener(this);  
      }          
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }
  
  @Override
  public void actionPerformed(ActionEvent e) 
    {
    try
      {
      if (e.getSource() instanceof WorkerMenuItem)
        {
        WorkerMenuItem item = (WorkerMenuItem) e.getSource();        
        Class workerClass = item.worker.getClass();  
        ClassLoader loader = getClass().getClassLoader();
        
        WorkerSelectionListener owner = ownerRef.get();
        
        try
          {
          if (owner != null)
            owner.onWorkerChosen((EnsembleWorker_Base) workerClass.newInstance());          
          }
        catch (Exception instE)
          {
          throw instE; 
          }
        }      
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }

  @Override
  public void mouseClicked(MouseEvent me) 
    {    
    }

  @Override
  public void mouseEntered(MouseEvent me) 
    {
    }

  @Override
  public void mouseExited(MouseEvent me) 
    {
    }

  protected void showPopup(MouseEvent me)
    {
    boolean showAll = SequenceWidget.isShowAll();    
    
    try
      {
      if (popupMenu == null)
        {
        EnsembleWorkerRegistry registry = EnsembleWorkerRegistry.getInstance();
        ArrayList<String> names = registry.getWorkerNames(includeHidden, sequence.getType());
        
        popupMenu = new JPopupMenu();
        
        for (String name : names)
          {
          JMenu rootMenu = new JMenu(name);
          popupMenu.add(rootMenu);
          
          ArrayList<EnsembleWorker_Base> workers = registry.findWorkersByName(name);          
          
          if (showAll == false)
            {
            for (EnsembleWorker_Base worker : workers)
              {
              WorkerMenuItem mi = new WorkerMenuItem(worker);
              mi.addActionListener(this);
              rootMenu.add(mi);
              if (showAll == true)
                break;
              }
            }          
          else return;
          }        
        }
      
      popupMenu.show(me.getComponent(), me.getX(), me.getY());
      popupMenu.setVisible(true);
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);   
      }
    }
  
  @Override
  public void mousePressed(MouseEvent me) 
    {           
    try
      {
      showPopup(me);      
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }    
    }

  @Override
  public void mouseReleased(MouseEvent me) 
    {
    }

  private static final String[] stringTable;
  static
    {
    String[] table = new String[3];
    unpack("", '\u0003', 116, table, 0);
    stringTable = table;
    }

  // Entries are XOR-coded with the key and a seven-step mask; every entry after the first is preceded by its length.
  private static int unpack(String packed, char firstLength, int key, String[] table, int index)
    {
    int[] mask = { 70, 120, 81, 1, 98, 45, 70 };
    int codeLength = firstLength;
    int phase = -1;
    if (packed.isEmpty()) return index;
    while (true)
      {
      phase++;
      char[] digits = packed.substring(phase, phase + codeLength).toCharArray();
      for (int i = 0; i < digits.length; i++)
        digits[i] = (char) (digits[i] ^ (key ^ mask[i % 7]));
      table[index++] = new String(digits).intern();
      phase += codeLength;
      if (phase >= packed.length())
        return index;
      codeLength = packed.charAt(phase);
      }
    }

private static String s(int i) { return stringTable[i]; }
  }
