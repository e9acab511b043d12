/*
 * Base class for the non-returnable request modes. It holds the settings checks and failure
 * handling that every subclass runs before showing its panel. validateNonReturnableSettings checks
 * the central server and the item and patron institutions once per process, guarded by a static
 * flag. checkWarning reads the connection and access failure flags kept by MilNRProtocol, and it
 * turns them into a false result and, on request, a warning dialog.
 */
package com.taltalix;

import java.util.Map;

public abstract class NRModeImpl extends milmainpanel.NavModeImpl
{
  /**
   * Filled by the static block at the end of the class. showWarning uses it to look up each
   * message text.
   */
  public static milstring m_String;
  private static final String CANT_CONNECT_CENTRAL = "Cannot Connect to Central Server %s";
  private static final String MUST_SET_CENTRAL = "You must set the central server in the Login Manager for this ArticleReach client, and then restart the client.";
  private static final String MUST_SET_REQUESTING_AGENCY = "You must set the requesting agency in the Login Manager for this ArticleReach client, and then restart the client.";
  private static final String MUST_SET_SUPPLYING_AGENCY = "You must set the supplying agency in the Login Manager for this ArticleReach client, and then restart the client.";
  private static final String NR_INST_ITEM = "nr_inst_item";
  private static final String NR_INST_PATRON = "nr_inst_patron";
  /**
   * Static, so it is shared by all modes. The first mode that validates sets it, and every later
   * call skips the checks.
   */
  private static boolean m_bHaveSettingsBeenChecked = false;

  public NRModeImpl(OptionKey key, String sActionID, String sActionName, String sDesc)
  {
    super(key, sActionID, sActionName, sDesc);
  }

  public abstract Object buildPanel();

  /**
   * A connection failure returns false; the flag is cleared only when bShowWarning is true,
   * because showCentralWarning resets it. An access failure returns false and clears its flag at
   * once, with no dialog.
   */
  public boolean checkWarning(boolean bShowWarning)
  {
    if (MilNRProtocol.getFailToConnect()) {
      if (bShowWarning) {
        loginOptions managerOpts = optionscache.getInstance();

        showCentralWarning(managerOpts);
      }
      return false;
    }if (MilNRProtocol.getFailToAccess()) {
      MilNRProtocol.setFailToAccess(false);
      return false;
    }

    return true;
  }

  public abstract void createLoader();

  public abstract boolean doQuit();

  public abstract SwingWorker getLoader();

  public abstract String getName();

  public abstract iiipanel getPanel();

  public abstract String getPanelName();

  public boolean hasSpecialInitializationTest()
  {
    return true;
  }

  public boolean performSpecialInitializationTest()
  {
    return validateNonReturnableSettings();
  }

  public abstract void setPanel(Object panel);

  /**
   * An empty or missing central setting gives the "must set" message. A value such as "host:port"
   * gives "Cannot Connect to Central Server host:port".
   */
  protected void showCentralWarning(loginOptions managerOpts)
  {
    String sCentral = managerOpts.getValue(OptionKey.NR_CENTRAL);

    if ((sCentral == null) || (sCentral.isEmpty()))
    {
      showWarning("You must set the central server in the Login Manager for this ArticleReach client, and then restart the client.");
    }
    else {
      showWarning(String.format("Cannot Connect to Central Server %s", new Object[] { sCentral }));
    }

    // Reset here so the same failure is not reported again by the next check.
    MilNRProtocol.setFailToConnect(false);
  }

  /**
   * The English text is used as the lookup key for the translated message, so message strings must
   * match their translation entries.
   */
  private void showWarning(String sMessage) {
    milmsgbox dlg = new milmsgbox();

    dlg.addMessage(m_String.getString(sMessage));

    dlg.showDialog(AppContext.getAppContext().getMainPanel());
  }

  public abstract String toString();

  /**
   * The flag is set before any check runs. After a failed first attempt, later calls return true
   * without checking again.
   */
  public boolean validateNonReturnableSettings()
  {
    if (!m_bHaveSettingsBeenChecked)
    {
      m_bHaveSettingsBeenChecked = true;

      Map response = milproto.getDataConnection().sendGet(new milproto.Request("getillcentral"));

      // A ':' in the server's "getillcentral" value means a central server is in use, so the Login
      // Manager must name one before MilNRProtocol.setCentral is called.
      if (((String)response.get("value")).indexOf(':') != -1) {
        String sCentral = optionscache.getInstance().getValue(OptionKey.NR_CENTRAL);

        if ((sCentral == null) || (sCentral.length() == 0))
        {
          showWarning("You must set the central server in the Login Manager for this ArticleReach client, and then restart the client.");
          return false;
        }
        MilNRProtocol.setCentral();
      }

      loginOptions managerOpts = AppContext.getAppContext().getMainPanel().getLoginOptions();

      // A false result from setInst means the option could not be applied for that institution
      // key, and validation stops at the first such failure.
      if (!MilNRProtocol.setInst(managerOpts.getValue(OptionKey.NR_ITEM_INST), "nr_inst_item")) {
        showWarning("You must set the supplying agency in the Login Manager for this ArticleReach client, and then restart the client.");
        return false;
      }

      if (!MilNRProtocol.setInst(managerOpts.getValue(OptionKey.NR_PATRON_INST), "nr_inst_patron")) {
        showWarning("You must set the requesting agency in the Login Manager for this ArticleReach client, and then restart the client.");
        return false;
      }

      // Checked after the calls above, since those may set the connection failure flag.
      if (MilNRProtocol.getFailToConnect()) {
        showCentralWarning(managerOpts);
        return false;
      }
    }

    return true;
  }
  static {
    m_String = milstring.getInstance();
  }
}
