/*
 * Provides the "Print Paged Requests" navigation mode, whose panel is built, authorized and
 * started in a SwingWorker. Before the mode is shown, performSpecialInitializationTest runs the
 * shared settings checks and then an UpdatePagedRequestsTask in a progress dialog, which fills the
 * panel's table. The mode is ready only if no connection or access failure was flagged and the
 * task reported success.
 */
package com.taltalix;

import com.taltalix.nr.NRShared;
import com.taltalix.nr.page.NRPageRequestsModePanel;

import java.awt.Component;

public class NRPageRequestsMode extends NRModeImpl
{
  private static final String NAME = "Print Paged Requests";
  private static final String PANEL = "nr print paged reqs panel";
  private transient NRPageRequestsModePanel m_ModePanel = null;
  private transient SwingWorker m_NRPageReqLoader;

  public NRPageRequestsMode()
  {
    super(OptionKey.NONRETURN_PGREQUEST_MODE, "&Print Paged Requests", "&Print Paged Requests", "Print Paged Requests");
  }

  public Object buildPanel()
  {
    this.m_ModePanel = new NRPageRequestsModePanel();
    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();
    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called.
   */
  public void createLoader()
  {
    this.m_NRPageReqLoader = new SwingWorker()
    {
      public Object construct() {
        return NRPageRequestsMode.this.buildPanel();
      } } ;
  }

  public SwingWorker getLoader()
  {
    return this.m_NRPageReqLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRPageRequestsModePanel)panel); } 
  public NRPageRequestsModePanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Print Paged Requests";
  }
  public String getPanelName() {
    return "nr print paged reqs panel";
  }
  public String toString() {
    return milstring.getInstance().getString("Print Paged Requests");
  }
  public boolean doQuit() {
    if (this.m_ModePanel != null)
      this.m_ModePanel.quit();
    return true;
  }

  /**
   * Requires a built panel, whose frame hosts the dialog. The task result is read only when
   * checkWarning passes, so a flagged failure returns false whatever the task did.
   */
  public boolean performSpecialInitializationTest()
  {
    boolean rt = false;
    if (super.performSpecialInitializationTest()) {
      UpdatePagedRequestsTask task = new UpdatePagedRequestsTask(this);
      NRShared.setDialogTask(this.m_ModePanel.getTopLevelFrame(), task);

      rt = checkWarning(false);

      if (rt) {
        rt = task.getResult();
      }
    }

    return rt;
  }

  /**
   * A one-step progress task that refreshes the paged-request table of the mode passed to its
   * constructor.
   */
  private class UpdatePagedRequestsTask extends ProgressDialog.Task
  {
    private transient boolean m_bResult;
    private final transient NRPageRequestsMode m_Prm;

    public UpdatePagedRequestsTask(NRPageRequestsMode prm)
    {
      this.m_Prm = prm;
    }

    public int getMaximumValue()
    {
      return 1;
    }

    public Component getComponent()
    {
      return computil.getJLabel("Updating paged requests list...");
    }

    /**
     * m_bResult becomes true only after initTablePanel returns; if that call throws, it stays
     * false and getResult reports false.
     */
    public void doTask()
    {
      this.m_Prm.getPanel().initTablePanel();
      this.m_bResult = true;
    }

    public boolean getResult()
    {
      return this.m_bResult;
    }
  }
}
