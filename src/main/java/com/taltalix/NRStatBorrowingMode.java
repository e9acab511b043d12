/*
 * Provides the "Borrowing & Lending Report" navigation mode, whose NRStatReportPanel is built in a
 * SwingWorker. This mode checks settings before the panel is built rather than after.
 * performBuildPanelInitializationTest validates settings and, if the report panel has no first
 * statistics date yet, runs NRStatInitializeTask in a dialog to fetch the LLR flag and the date.
 * Both values are stored statically on NRStatReportPanel. buildPanel sets the first statistics
 * date again before it constructs the panel.
 */
package com.taltalix;

import com.taltalix.nr.NRShared;
import com.taltalix.nr.stat.NRStatReportPanel;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;

public class NRStatBorrowingMode extends NRModeImpl
{
  private static final String NAME = "Borrowing & Lending Report";
  private static final String PANEL = "nr stat borrowing and lending panel";
  private transient NRStatReportPanel m_ModePanel = null;
  private transient SwingWorker m_NRStatLoader;

  public NRStatBorrowingMode()
  {
    super(OptionKey.NONRETURN_BORROWING_STAT_MODE, "&Borrowing & Lending Report", "&Borrowing & Lending Report", "Borrowing & Lending Report");
  }

  /**
   * The first statistics date is stored statically before the panel is constructed, so the new
   * panel can read it.
   */
  public Object buildPanel()
  {
    NRStatReportPanel.setFirstStatDate(new MilDenseTimestamp(MilNRProtocol.getFirstStatDate(true)).toCalendar());

    this.m_ModePanel = new NRStatReportPanel();
    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();

    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called.
   */
  public void createLoader()
  {
    this.m_NRStatLoader = new SwingWorker()
    {
      public Object construct() {
        return NRStatBorrowingMode.this.buildPanel();
      } } ;
  }

  public SwingWorker getLoader()
  {
    return this.m_NRStatLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRStatReportPanel)panel); } 
  public NRStatReportPanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Borrowing & Lending Report";
  }
  public String getPanelName() {
    return "nr stat borrowing and lending panel";
  }
  public String toString() {
    return milstring.getInstance().getString("Borrowing & Lending Report");
  }
  public boolean doQuit() {
    if (this.m_ModePanel != null)
      this.m_ModePanel.quit();
    return true;
  }
  public boolean hasBuildPanelInitializationTest() {
    return true;
  }

  /**
   * The main panel's frame is used, not this mode's, because this check runs before buildPanel and
   * m_ModePanel may still be null. When the date is already set, the task is skipped and no
   * failure flags are checked.
   */
  public boolean performBuildPanelInitializationTest() {
    boolean rt = false;

    if (validateNonReturnableSettings()) {
      if (NRStatReportPanel.isFirstStatDateSet())
        rt = true;
      else {
        NRShared.setDialogTask(AppContext.getAppContext().getMainPanel().getTopLevelFrame(), new NRStatInitializeTask());

        rt = checkWarning(true);
      }
    }

    return rt;
  }

  protected class NRStatInitializeTask extends ProgressDialog.Task
  {
    protected NRStatInitializeTask()
    {
    }

    public int getMaximumValue()
    {
      return 1;
    }

    public Component getComponent()
    {
      return computil.getJLabel("Initializing data...");
    }

    public void doTask()
    {
      // 0 clears the LLR flag and 1 sets it. Any other value marks a connection failure and
      // returns before the date is set, so checkWarning(true) then shows the central-server
      // warning.
      switch (MilNRProtocol.borrowingInstitutionHasLLR())
      {
      case 0:
        NRStatReportPanel.setHasLLR(false);
        break;
      case 1:
        NRStatReportPanel.setHasLLR(true);
        break;
      default:
        MilNRProtocol.setFailToConnect(true);

        return;
      }

      NRStatReportPanel.setFirstStatDate(new MilDenseTimestamp(MilNRProtocol.getFirstStatDate(true)).toCalendar());
    }
  }
}
