/*
 * Provides a shared sub-mode for the in-transit manager screen, reached through getInstance. enter
 * runs the base class check first and then the server's "ok" check. After both pass, it labels the
 * mode and shows the manager panel. That panel is created lazily by either enter or getPanel, then
 * reused. exit clears the status bar only after the base exit succeeds.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;
import java.util.Hashtable;

public class ShipShelfManageSubMode extends SubMode {

    /**
     * Static, so the permission set is built once and shared by every instance.
     */
    private static HashSet authList = null;
    private static SubMode currentInstance =  null;
    private ShipShelfManagerPanel managerPanel;


      private void ShipShelfManageSubMode()
      {

      }

      public HashSet getPermissionsList() {
        if (authList == null) {
            authList = new HashSet(1);
            authList.add(authfunc.getFunction(372));
        }
        return authList;
    }

    public String getDisplayName() {
        return milstring.getInstance().getString("Manage Items In-Transit");
    }

    public boolean enter() {
        // The server is contacted only after the base check passes.
        if (super.enter() == false) {
            return false;
        }

        milcircmainpanel mainPanel = (milcircmainpanel) AppContext.getAppContext().
                                     getMainPanel();

        Hashtable ht = milcircmainpanel.m_Protocol.enterShipShelfMode();
        if (!ht.get("status").equals("ok")) {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage((String) ht.get("message"));
            mb.showDialog(mainPanel);
            return false;
        }

        mainPanel.getModeLabel().setText(getDisplayName());

        // The panel is kept across entries, but startPanel runs on each entry.
        if (managerPanel == null)
        {
            managerPanel = new ShipShelfManagerPanel();
        }
        managerPanel.startPanel();
        // The card is registered once, so repeated entries don't add duplicate cards under the
        // same name.
        if (!mainPanel.containsCard(managerPanel.getName())) {
            mainPanel.addCard(managerPanel, managerPanel.getName());
        }

        mainPanel.showCard(managerPanel.getName());
        managerPanel.requestFocus();
        mainPanel.revalidate();
        mainPanel.repaint();

        return true;
    }

    public boolean exit() {
        // A refusal from the base exit leaves the status bar untouched.
        if (super.exit() == false) {
            return false;
        }

        // clear status messages
        milmainpanel mainPanel = AppContext.getAppContext().
                                                                          getMainPanel();
        if (mainPanel.m_Frame != null) {
            mainPanel.m_Frame.getStatusBar().clearAll();
        }

        return true;
    }

    public iiipanel getPanel() {
        if (managerPanel == null)
        {
            managerPanel = new ShipShelfManagerPanel();
        }
        return managerPanel;
    }

    public static SubMode getInstance() {
        // Created on the first call; later calls return the same object.
        if (currentInstance == null) {
            currentInstance = new ShipShelfManageSubMode();
        }
        return currentInstance;
    }

}
