/*
 * Action, shown with the given icon, that hands each firing to the panel's doSettings method
 * without consulting the event.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

/**
 * SettingsAction opens the settings of a milmainpanel.
 */
class SettingsAction extends iiiaction
{

    private final milmainpanel panel;


    SettingsAction(final milmainpanel panel,
                   final String name,
                   final String tooltip,
                   final IconProxy icon)
    {
        // The icon goes to iiiaction along with the name and tooltip.
        super(name,
              tooltip,
              icon);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        panel.doSettings();
    }
}
