/*
 * Action that opens a new vendor message panel over the main panel's top-level frame when the
 * current user passes the check on authorization 682.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * VendorMessageAction shows the vendor message dialog if the current user
 * is authorized.
 */
class VendorMessageAction extends iiiaction
{

    private final milmainpanel panel;


    VendorMessageAction(final milmainpanel panel,
                        final String name,
                        final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        user theUser = user.getCurrentUser();
        // getAuthorization is tried only if hasAuthorization fails; a null result leaves the
        // action doing nothing.
        if (theUser.hasAuthorization(682)
            || theUser.getAuthorization(682, panel) != null)
        {
            VendMesgPanel vendPanel = new VendMesgPanel();
            vendPanel.showDialog(panel.getTopLevelFrame());
        }
    }
}
