/*
 * Action that opens the config editor for the panel it was built with; the name and tooltip go
 * only to iiiaction.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * EditConfigAction shows the config editor.
 */
class EditConfigAction extends iiiaction
{

    private final milmainpanel panel;


    EditConfigAction(final milmainpanel panel,
                     final String name,
                     final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
        EditConfigEditor.show(panel);
    }
}
