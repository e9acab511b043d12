/*
 * Provides the "Journal Title" navigation mode, which shows an NRCopyrightPanel built in a
 * SwingWorker. Before the mode is shown, it runs the shared settings checks and, when
 * NRStatReportPanel has no first statistics date, runs a StatDateTask in a progress dialog. That
 * task fetches the first statistics date and stores it statically on NRCopyrightPanel. The mode is
 * then ready only if checkWarning finds no connection or access failure.
 */
package com.taltalix;

import com.taltalix.nr.NRShared;
import com.taltalix.nr.stat.NRCopyrightPanel;
import com.taltalix.nr.stat.NRStatReportPanel;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;

public class NRStatCopyrightMode extends NRModeImpl
{
  private static final String NAME = "Journal Title";
  private static final String PANEL = "nr copyright panel";
  private transient NRCopyrightPanel m_ModePanel;
  private transient SwingWorker m_NRCopyrightLoader;

  public NRStatCopyrightMode()
  {
    super(OptionKey.NONRETURN_COPYRIGHT_STAT_MODE, "&Journal Title", "&Journal Title", "Journal Title");
  }

  public Object buildPanel()
  {
    this.m_ModePanel = new NRCopyrightPanel();
    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();

    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called.
   */
  public void createLoader()
  {
    this.m_NRCopyrightLoader = new SwingWorker()
    {
      public Object construct() {
        return NRStatCopyrightMode.this.buildPanel();
      } } ;
  }

  public SwingWorker getLoader()
  {
    return this.m_NRCopyrightLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRCopyrightPanel)panel); } 
  public NRCopyrightPanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Journal Title";
  }
  public String getPanelName() {
    return "nr copyright panel";
  }
  public String toString() {
    return milstring.getInstance().getString("Journal Title");
  }
  public boolean doQuit() {
    if (this.m_ModePanel != null) {
      this.m_ModePanel.quit();
    }
    return true;
  }

  /**
   * Requires a built panel, whose frame hosts the dialog. The check reads NRStatReportPanel, while
   * the task writes the date to NRCopyrightPanel, so the task runs again on later checks unless
   * the report panel's date has been set elsewhere.
   */
  public boolean performSpecialInitializationTest()
  {
    boolean rt = false;

    if (super.performSpecialInitializationTest()) {
      if (NRStatReportPanel.isFirstStatDateSet())
        rt = true;
      else {
        NRShared.setDialogTask(this.m_ModePanel.getTopLevelFrame(), new StatDateTask());

        rt = checkWarning(true);
      }
    }

    return rt;
  }

  protected class StatDateTask extends ProgressDialog.Task
  {
    protected StatDateTask()
    {
    }

    public int getMaximumValue()
    {
      return 1;
    }

    public Component getComponent()
    {
      return computil.getJLabel("Getting statistics date range...");
    }

    /**
     * Passes false to getFirstStatDate, while the borrowing mode passes true. The result is
     * converted to a Calendar before it is stored.
     */
    public void doTask()
    {
      MilDenseTimestamp mdts = new MilDenseTimestamp(MilNRProtocol.getFirstStatDate(false));

      NRCopyrightPanel.setFirstStatDate(mdts.toCalendar());
    }
  }
}
