/*
 * Base for the coverage-edit navigation modes: fixes the mode name and panel name, localizes the
 * name in toString, and leaves panel building, loading and quitting to subclasses.
 */
package com.taltalix;

/**
 * Implementation for the Coverage Edit mode
 */
public abstract class CoverageEditModeImpl extends milmainpanel.NavModeImpl {
  private static final String NAME = "Coverage Edit";
  private static final String PANEL = "coverage edit panel";

  public CoverageEditModeImpl(OptionKey key, String sActionID, String sActionName, String sDesc)
  {
    super(key, sActionID, sActionName, sDesc);
  }
  
  abstract public Object buildPanel();
  
  abstract public void createLoader();
  
  abstract public SwingWorker getLoader();
  
  public String getName() {
    return NAME;
  }
  
  abstract public void setPanel(Object panel);
  
  abstract public iiipanel getPanel();
    
  abstract public boolean doQuit();
  
  public String getPanelName() {
    return PANEL;
  }

  /**
   * The default hides the mode; a subclass has to override this to appear.
   */
  public boolean isAvailable() {
    return false;
  }
  
  public String toString() {
    return milstring.getInstance().getString( NAME );
  }
}
