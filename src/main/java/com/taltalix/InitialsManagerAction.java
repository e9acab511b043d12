/*
 * Action that opens the initials manager of the panel it was built with each time it fires; the
 * name and tooltip are passed unchanged to iiiaction.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * InitialsManagerAction shows the initials manager of a milmainpanel.
 */
class InitialsManagerAction extends iiiaction
{

    private final milmainpanel panel;


    InitialsManagerAction(final milmainpanel panel,
                          final String name,
                          final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        panel.showInitialsManager();
    }
}
