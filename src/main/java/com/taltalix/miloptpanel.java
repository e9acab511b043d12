package com.taltalix;

/**
 * Base class for option panels backed by a loginOptions file, or (the per-program manager
 * option panels) by an iiioptfile.
 */
abstract public class miloptpanel extends iiipanel {
  protected loginOptions m_options = null;          //options data
  protected iiioptfile m_OptFile = null;            //options data of the iiioptfile panels
  protected boolean m_bDataChanged = false;         //indicates data has changed
  protected boolean m_bPreviousChangeMade = false;


  public miloptpanel() {
    // Loads the options of the current login through optionscache.
    m_options = optionscache.getInstance(AppContext.getAppContext().getLogin());
  }

  public miloptpanel(loginOptions options) {
    m_options = options;
  }

  public miloptpanel(iiioptfile optFile) {
    m_OptFile = optFile;
  }

  /**
   * The options the panel edits: its iiioptfile when it was given one, else its loginOptions.
   * Subclasses narrow the type.
   */
  public Options getOptionsFile() {
    return (m_OptFile != null) ? m_OptFile : m_options;
  }

  /**
   * Replaces the options without touching m_bDataChanged.
   */
  public void reset(loginOptions options) {
    m_options = options;
  }

  public void reset(iiioptfile optFile) {
    m_OptFile = optFile;
  }

  public void setDataChanged(boolean bDataChanged) {
    m_bDataChanged = bDataChanged;
  }

  public boolean isDataChanged() {
    return m_bDataChanged;
  }

}
