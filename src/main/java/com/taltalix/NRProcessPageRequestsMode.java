/*
 * Provides the "Process Paged Requests" navigation mode, which shows an NRFillRequestPanel built,
 * authorized and started in a SwingWorker. Before the mode is shown, it runs the shared settings
 * checks, fills the panel's table and checks for connection or access failures, without showing a
 * warning dialog.
 */
package com.taltalix;

import com.taltalix.nr.fill.NRFillRequestPanel;

public class NRProcessPageRequestsMode extends NRModeImpl
{
  private static final String NAME = "Process Paged Requests";
  private static final String PANEL = "nr process paged reqs panel";
  private transient NRFillRequestPanel m_ModePanel = null;
  private transient SwingWorker m_NRProcessPageLoader;

  public NRProcessPageRequestsMode()
  {
    super(OptionKey.NONRETURN_PROCESSPGREQUEST_MODE, "Process Paged Req&uests", "Process Paged Req&uests", "Process Paged Requests");
  }

  public Object buildPanel()
  {
    this.m_ModePanel = new NRFillRequestPanel();

    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();

    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called.
   */
  public void createLoader()
  {
    this.m_NRProcessPageLoader = new SwingWorker()
    {
      public Object construct() {
        return NRProcessPageRequestsMode.this.buildPanel();
      } } ;
  }

  public SwingWorker getLoader()
  {
    return this.m_NRProcessPageLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRFillRequestPanel)panel); } 
  public NRFillRequestPanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Process Paged Requests";
  }
  public String getPanelName() {
    return "nr process paged reqs panel";
  }
  public String toString() {
    return milstring.getInstance().getString("Process Paged Requests");
  }
  public boolean doQuit() {
    if (this.m_ModePanel != null)
      this.m_ModePanel.quit();
    return true;
  }
  /**
   * The panel must already be built. The table is filled directly on the calling thread, with no
   * progress dialog, before the failure flags are checked.
   */
  public boolean performSpecialInitializationTest() {
    boolean rt = false;
    if (super.performSpecialInitializationTest()) {
      this.m_ModePanel.initTablePanel();

      rt = checkWarning(false);
    }

    return rt;
  }
}
