/*
 * Navigation mode for coverage editing, offered when any of four EOFactory boolean options is set.
 * Its panel is the shared MatchEditPanel from CoverageEditModePanelFactory, built directly or by
 * the loader's construct(), with setAuthorization run again on each build.
 */
package com.taltalix;

public class CoverageEditModeAdmin extends CoverageEditModeImpl {
  private MatchEditPanel m_MatchEditPanel;
  private SwingWorker m_CoverageEditModeLoader;

  public CoverageEditModeAdmin() {
    super(OptionKey.COVERAGE_EDIT_MODE_ADMIN, "Coverage &Edit", "Coverage &Edit", "Coverage Edit");
  }
  
  public Object buildPanel() {
    m_MatchEditPanel = CoverageEditModePanelFactory.getInstance();
    m_MatchEditPanel.setAuthorization();
    return m_MatchEditPanel;
  }
  
  public void createLoader() {
    m_CoverageEditModeLoader = new SwingWorker() {
      public Object construct() {
        return buildPanel();
      }
    };
  }
  
  public SwingWorker getLoader() {
    return m_CoverageEditModeLoader;
  }
  
  public void setPanel(Object panel) {
    m_MatchEditPanel = (MatchEditPanel)panel;
  }
  
  public MatchEditPanel getPanel() {
    return m_MatchEditPanel;
  }
  
  public boolean isAvailable() {
    // Each option defaults to false when absent, so the mode stays hidden unless at least one is
    // set.
    return EOFactory.getEOBoolean("has_webbridge", false) ||
           EOFactory.getEOBoolean("has_erm", false) ||
           EOFactory.getEOBoolean("has_wblr", false) ||
           EOFactory.getEOBoolean("has_ppro", false);
  }
    
  public boolean doQuit() {
    if(m_MatchEditPanel != null) {
      m_MatchEditPanel.quit();
    }
    return true;
  }
}
