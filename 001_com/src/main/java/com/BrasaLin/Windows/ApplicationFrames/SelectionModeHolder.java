package com.BrasaLin.Windows.ApplicationFrames;

/**
 * SelectionModeHolder.java a component with a mode for what a click on it selects.
 */
public interface SelectionModeHolder
{
   public int getSelectionMode();

   public void setSelectionMode(int mode);
}
