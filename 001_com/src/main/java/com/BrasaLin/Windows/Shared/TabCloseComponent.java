/*
 * Tab header for a JTabbedPane, made of a label showing the tab's title and a drawn cross button
 * that removes the tab. Both find their tab by asking the pane for this component's index, so they
 * work only once it is installed with setTabComponentAt, and they stay correct as tabs move. The
 * close button reads the pane through a weak reference. One static mouse listener, shared by all
 * buttons, paints a button's border while the pointer is over it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class TabCloseComponent extends JPanel
{
  /**
   * Non-static so that it can reach tabRef and TabCloseComponent.this.
   */
  private class CloseButton extends JButton implements ActionListener
  {
    private BasicStroke stroke;

    public CloseButton()
    {
      super();
      this.stroke = new BasicStroke(2);

      try
      {
        // paintComponent insets the cross from the edges, so its shape depends on this size.
        final int size = 17;

        this.setPreferredSize(new Dimension(size, size));
        this.setUI(new BasicButtonUI());
        this.setContentAreaFilled(false);
        this.setFocusable(false);
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setBorderPainted(false);
        this.addMouseListener(hoverListener);
        this.setRolloverEnabled(true);

        this.addActionListener(this);
      }
      catch (final Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public void actionPerformed(final ActionEvent event)
    {
      try
      {
        final JTabbedPane tabs = tabRef.get();
        if (tabs == null)
        {
          return;
        }

        // The index is looked up at click time rather than stored, since tabs before this one may
        // have been added or removed; -1 means this component is no longer a tab component.
        final int index = tabs.indexOfTabComponent(TabCloseComponent.this);
        if (index != -1)
        {
          tabs.remove(index);
        }
      }
      catch (final Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    /**
     * Left empty so that a look-and-feel change cannot replace the BasicButtonUI. Because the
     * JButton constructor's own call also does nothing, the constructor has to call setUI
     * explicitly.
     */
    @Override
    public void updateUI()
    {
    }

    @Override
    protected void paintComponent(final Graphics graphics)
    {
      try
      {
        super.paintComponent(graphics);

        // Draws on a copy so that the translation and stroke do not leak into the caller's
        // Graphics; the copy is disposed after drawing.
        final Graphics2D g2 = (Graphics2D) graphics.create();

        if (this.getModel().isPressed())
        {
          // Shifts the cross one pixel down and right while the button is held.
          g2.translate(1, 1);
        }

        g2.setStroke(this.stroke);

        g2.setColor(Color.BLACK);

        if (this.getModel().isRollover())
        {
          g2.setColor(Color.MAGENTA);
        }

        // At the 17-pixel size each stroke runs from 6 to 17 - 6 - 1 = 10, so the cross spans 5
        // pixels centred on pixel 8.
        final int delta = 6;
        g2.drawLine(delta, delta, this.getWidth() - delta - 1, this.getHeight() - delta - 1);
        g2.drawLine(this.getWidth() - delta - 1, delta, delta, this.getHeight() - delta - 1);
        g2.dispose();
      }
      catch (final Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
  }

  private static final String nullMessage;

  static
  {
    nullMessage = "".intern();
  }

  protected WeakReference<JTabbedPane> tabRef;

  /**
   * Acts on whichever component raised the event, so one instance serves every button; the
   * instanceof check skips any other component it is attached to.
   */
  private static final MouseListener hoverListener = new MouseAdapter()
  {
    @Override
    public void mouseEntered(final MouseEvent event)
    {
      try
      {
        final Component c = event.getComponent();
        if (c instanceof AbstractButton)
        {
          final AbstractButton button = (AbstractButton) c;
          button.setBorderPainted(true);
        }
      }
      catch (final Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

    @Override
    public void mouseExited(final MouseEvent event)
    {
      try
      {
        final Component c = event.getComponent();
        if (c instanceof AbstractButton)
        {
          final AbstractButton button = (AbstractButton) c;
          button.setBorderPainted(false);
        }
      }
      catch (final Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
  };

  public TabCloseComponent(final JTabbedPane tabs)
  {
    //unset default FlowLayout' gaps
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));

    try
    {
      // The throw is caught below and reported, so construction still finishes, leaving an empty
      // panel with tabRef null.
      if (tabs == null)
      {
        throw new NullPointerException(nullMessage);
      }

      this.tabRef = new WeakReference<JTabbedPane>(tabs);
      this.setOpaque(false);

      //make JLabel read titles from JTabbedPane
      final JLabel label = new JLabel()
      {
        // Returns null while this component is not a tab component of the pane, for example before
        // setTabComponentAt or after its tab is removed. Because the title is read on each call,
        // the label keeps no text of its own that could fall out of step.
        @Override
        public String getText()
        {
          final int i = tabs.indexOfTabComponent(TabCloseComponent.this);
          if (i != -1)
          {
            return tabs.getTitleAt(i);
          }
          return null;
        }
      };

      this.add(label);

      //add more space between the label and the button
      label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

      //tab button
      final JButton button = new CloseButton();
      this.add(button);

      //add more space to the top of the component
      this.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    }
    catch (final Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
