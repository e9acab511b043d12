/*
 * Action that opens the preferences editor of the panel it was built with each time it fires; the
 * name and tooltip go unchanged to iiiaction.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * PreferencesAction shows the preferences editor of a milmainpanel.
 */
class PreferencesAction extends iiiaction
{

    private final milmainpanel panel;


    PreferencesAction(final milmainpanel panel,
                      final String name,
                      final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        panel.showPreferencesEditor();
    }
}
