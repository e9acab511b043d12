package com.taltalix;

/**
 * Base class for option panels backed by a loginOptions file.
 */
abstract public class miloptpanel extends iiipanel {
  protected loginOptions m_options = null;          //options data
  protected boolean m_bDataChanged = false;         //indicates data has changed
  protected boolean m_bPreviousChangeMade = false;


  public miloptpanel() {
    // Loads the options of the current login through optionscache.
    m_options = optionscache.getInstance(AppContext.getAppContext().getLogin());
  }

  public miloptpanel(loginOptions options) {
    m_options = options;
  }

  public loginOptions getOptionsFile() {
    return m_options;
  }

  /**
   * Replaces the options without touching m_bDataChanged.
   */
  public void reset(loginOptions options) {
    m_options = options;
  }

  public void setDataChanged(boolean bDataChanged) {
    m_bDataChanged = bDataChanged;
  }

  public boolean isDataChanged() {
    return m_bDataChanged;
  }

}
