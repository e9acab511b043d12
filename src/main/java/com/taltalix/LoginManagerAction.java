/*
 * Action that asks the panel it holds to show its login manager whenever the action fires, without
 * looking at the event itself.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * LoginManagerAction shows the login manager of a milmainpanel.
 */
class LoginManagerAction extends iiiaction
{

    private final milmainpanel panel;


    LoginManagerAction(final milmainpanel panel,
                       final String name,
                       final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        panel.showLoginManager();
    }
}
