/*
 * Provides the "Checkin Requests" navigation mode. createLoader wraps buildPanel in a SwingWorker,
 * and buildPanel creates, authorizes and starts an NRCheckinRequestPanel. Before the mode is
 * shown, performSpecialInitializationTest runs the shared settings checks, then an UpdateTableTask
 * that fetches the in-transit requests and hands them to the panel's table.
 */
package com.taltalix;

import com.taltalix.nr.NRShared;
import com.taltalix.nr.checkin.NRCheckinRequestPanel;

import java.awt.Component;
import java.util.Hashtable;

public class NRCheckinMode extends NRModeImpl
{
  private static final String NAME = "Checkin Requests";
  private static final String PANEL = "nr checkin requests";
  private transient NRCheckinRequestPanel m_ModePanel;
  private transient SwingWorker m_NRCheckinLoader;

  public NRCheckinMode()
  {
    super(OptionKey.NONRETURN_CHECKIN_MODE, "&Checkin Requests", "&Checkin Requests", "Checkin Requests");
  }

  public Object buildPanel()
  {
    this.m_ModePanel = new NRCheckinRequestPanel();
    this.m_ModePanel.setAuthorization();
    this.m_ModePanel.startPanel();
    return this.m_ModePanel;
  }

  /**
   * getLoader returns null until this has been called; each call replaces the previous worker.
   */
  public void createLoader()
  {
    this.m_NRCheckinLoader = new SwingWorker()
    {
      public Object construct()
      {
        return NRCheckinMode.this.buildPanel();
      } } ;
  }

  public SwingWorker getLoader()
  {
    return this.m_NRCheckinLoader; } 
  public void setPanel(Object panel) { this.m_ModePanel = ((NRCheckinRequestPanel)panel); } 
  public NRCheckinRequestPanel getPanel() { return this.m_ModePanel; } 
  public String getName() {
    return "Checkin Requests";
  }
  public String getPanelName() {
    return "nr checkin requests";
  }
  public String toString() {
    return milstring.getInstance().getString("Checkin Requests");
  }

  public boolean doQuit() {
    if (this.m_ModePanel != null)
      this.m_ModePanel.quit();
    return true;
  }

  /**
   * Requires that buildPanel has already run, because the panel's frame and updateTable are used.
   * It returns true only when the settings are valid and checkWarning finds no connection or
   * access failure.
   */
  public boolean performSpecialInitializationTest()
  {
    boolean rt = false;

    if (super.performSpecialInitializationTest()) {
      NRCheckinRequestPanel panel = getPanel();

      UpdateTableTask task = new UpdateTableTask();

      // The task is given to the dialog with the panel's frame, and the same task object goes to
      // updateTable, which can read the fetched data through getTableData.
      NRShared.setDialogTask(panel.getTopLevelFrame(), task);

      panel.updateTable(task, -1);

      // true makes checkWarning show the central-server warning if the fetch set the
      // fail-to-connect flag.
      rt = checkWarning(true);
    }

    return rt;
  }

  /**
   * Runs as a one-step progress-dialog task; its only result is the hashtable kept in m_Ht.
   */
  public class UpdateTableTask extends ProgressDialog.Task
  {
    private transient Hashtable<String, ? extends String> m_Ht;

    public UpdateTableTask()
    {
    }

    public int getMaximumValue()
    {
      return 1;
    }

    public Component getComponent()
    {
      return computil.getJLabel("Getting in-transit requests...");
    }

    public void doTask()
    {
      // m_Ht stays null until this runs, so getTableData returns null before then.
      this.m_Ht = MilNRProtocol.getIntransitRequests();
    }

    public Hashtable<String, ? extends String> getTableData()
    {
      return this.m_Ht;
    }
  }
}
