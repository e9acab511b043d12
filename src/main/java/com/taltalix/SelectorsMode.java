/*
 * Navigation mode that wraps SelectorModePanel. It builds the panel and applies its authorization,
 * requires function 16 to enter, and decides availability from an option string. Its special
 * operation installs the browse search panel in the frame and connects the panel to the main
 * panel's action manager. Exit and quit clear the panel and remove that search panel.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

public class SelectorsMode extends milmainpanel.NavModeImpl
{
  private SelectorModePanel   m_ModePanel;
  private final static String NAME          = "Selectors";
  public final static String  PANEL         = "selectors mode panel";
  private SwingWorker         m_SelectorsLoader;
  private HashSet<authfunc> m_AuthList;

  public SelectorsMode()
  {
    super(OptionKey.SELECTORS_MODE, "&Selectors", "&Selectors", "Selector Accounts");
  }

  /**
   * Also stores the main panel, which doExit, doQuit and performSpecialOperation dereference.
   */
  public Object buildPanel()
  {
    m_ModePanel = new SelectorModePanel();
    m_ModePanel.setAuthorization();
    m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
    return m_ModePanel;
  }

  /**
   * getLoader returns null until this has run.
   */
  public void createLoader()
  {
    m_SelectorsLoader = new SwingWorker()
    {
      public Object construct()
      {
        return buildPanel();
      }
    };
  }

  public SwingWorker getLoader()
  {
    return m_SelectorsLoader;
  }

  public String getName()
  {
    return NAME;
  }

  public void setPanel(Object panel)
  {
    m_ModePanel = (SelectorModePanel)panel;
  }

  public SelectorModePanel getPanel()
  {
    return m_ModePanel;
  }

  public String getPanelName()
  {
    return PANEL;
  }

  /**
   * Default "n,n" gives false; "n,y" has length 3 and 'y' at index 2, so it gives true.
   */
  public boolean isAvailable()
  {
  	// has_selectors,y/n
  	String sHasSelectors = EOFactory.getEOString("has_selectors", "n,n");
  	return sHasSelectors.length() > 2 && sHasSelectors.charAt(2) == 'y';
  }

  public String toString()
  {
    return milstring.getInstance().getString(NAME);
  }

  public boolean hasSpecialOperation()
  {
    return true;
  }

  /**
   * Built once on first call and reused afterwards.
   */
  public HashSet<authfunc> getPermissionsListToEnter()
  {
    if (m_AuthList == null)
    {
      m_AuthList = new HashSet<authfunc>(1);
      m_AuthList.add(authfunc.getFunction(16));
    }
    return m_AuthList;
  }

  public boolean authorizationRequiredToEnter()
  {
    return true;
  }

  /**
   * Returns true even when clearPanel declines because of unsaved edits.
   */
  public boolean doExit()
  {
    if (m_ModePanel != null)
      m_ModePanel.clearPanel();
    m_MainPanel.m_Frame.setSearchPanel(null);
    return true;
  }

  public boolean doQuit()
  {
    if (m_ModePanel != null)
      m_ModePanel.clearPanel();
    m_MainPanel.m_Frame.setSearchPanel(null);
    return true;
  }

  /**
   * Hides the browse's additional button, puts its search panel in the frame, then sets up actions
   * with the main panel's manager.
   */
  public void performSpecialOperation()
  {
    if (m_ModePanel != null)
    {
      m_ModePanel.getBrowsePanel().setShowAddtionalButton(false);
      m_MainPanel.m_Frame.setSearchPanel(m_ModePanel.getBrowsePanel().getBrowseSearchPanel());
    }
    m_ModePanel.setupActions(iiiactionmanager.getManager(m_MainPanel));
  }
}
