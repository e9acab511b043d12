/*
 * Coverage-edit navigation mode whose panel is the shared MatchEditPanel from
 * CoverageEditModePanelFactory, built directly or through the loader's construct(), with
 * setAuthorization run again on each build. It keeps the inherited isAvailable, which returns
 * false.
 */
package com.taltalix;

public class CoverageEditModeERM extends CoverageEditModeImpl {
  private MatchEditPanel m_MatchEditPanel;
  private SwingWorker m_CoverageEditModeLoader;

  public CoverageEditModeERM() {
    super(OptionKey.COVERAGE_EDIT_MODE_ERM, "Coverage Edi&t", "Coverage Edi&t", "Coverage Edit" );
  }
  
  public Object buildPanel() {
    m_MatchEditPanel = CoverageEditModePanelFactory.getInstance();
    m_MatchEditPanel.setAuthorization();
    return (Object)m_MatchEditPanel;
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
    
  /**
   * Quits the panel only if one was built; always allows the quit.
   */
  public boolean doQuit() {
    if(m_MatchEditPanel != null) {
      m_MatchEditPanel.quit();
    }
    return true;
  }
}
