package com.BrasaLin.Windows.ApplicationFrames;

/**
 * FrameComponent.java a component the main window shows more than once: the window gives each one its page index
 * (the count of the same kind already open), and the component keeps its settings by that index.
 */
public interface FrameComponent
{
   public int getPageIndex();

   public void setPageIndex(int index);
}
