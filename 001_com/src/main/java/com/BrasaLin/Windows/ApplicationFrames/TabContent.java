package com.BrasaLin.Windows.ApplicationFrames;

/**
* TabContent.java descriptive information of a component shown as a tab.
*/
public interface TabContent
{
   
   public String       getTitle();
   	    
   public String       getSubtitle();
   	    
   public String       getDescription2();
   	    
   public boolean      isTabEnabled();
   	    
}
