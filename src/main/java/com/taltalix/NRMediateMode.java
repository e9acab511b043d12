/*
 * Provides the "Mediate Requests" navigation mode, whose panel is built, authorized and started in
 * a SwingWorker. Before the mode is shown, it runs the shared settings checks, loads the panel and
 * then checks for connection or access failures.
 */
package com.taltalix;

import com.taltalix.nr.mediate.NRMediateRequestsPanel;

public class NRMediateMode extends NRModeImpl
{
  private static final String NAME = "Mediate Requests";
  private static final String PANEL = "nr mediate panel";
  private transient NRMediateRequestsPanel m_ModePanel = null;
  private transient SwingWorker m_NRMediateLoader;

  public NRMediateMode()
  {
    super(OptionKey.NONRETURN_MEDIATE_MODE, "&Mediate Requests", "&Mediate Requests", "Mediate Requests");
  }

  public Object buildPanel()
  {
    this.m_ModePanel = new NRMediateRequestsPanel();
    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();
    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called.
   */
  public void createLoader()
  {
    this.m_NRMediateLoader = new SwingWorker()
    {
      public Object construct() {
        return NRMediateMode.this.buildPanel();
      }
    };
  }

  public SwingWorker getLoader()
  {
    return this.m_NRMediateLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRMediateRequestsPanel)panel); } 
  public NRMediateRequestsPanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Mediate Requests";
  }
  public String getPanelName() {
    return "nr mediate panel";
  }
  public String toString() {
    return milstring.getInstance().getString("Mediate Requests");
  }
  public boolean doQuit() {
    if (this.m_ModePanel != null)
      this.m_ModePanel.quit();
    return true;
  }
  /**
   * m_ModePanel must already be built, or load() fails with a null reference. checkWarning(false)
   * reports a failure without showing a dialog, and it leaves the fail-to-connect flag set.
   */
  public boolean performSpecialInitializationTest() {
    boolean rt = false;
    if (super.performSpecialInitializationTest()) {
      this.m_ModePanel.load();

      rt = checkWarning(false);
    }

    return rt;
  }
}
