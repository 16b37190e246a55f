package com.BrasaLin.Windows.ApplicationFrames;

/**
 * StatefulTab.java a component shown as a tab that keeps a state of its own.
 */
public interface StatefulTab
{
   public int getState();

   public void setState(int state);
}
