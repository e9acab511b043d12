/*
 * Action that, for a current user cleared for authorization 605, creates a new Web Select review
 * editor and shows it over the panel's top-level frame.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * WebSelectRevAction shows the Web Select review editor if the current user
 * is authorized.
 */
class WebSelectRevAction extends iiiaction
{

    private final milmainpanel panel;


    WebSelectRevAction(final milmainpanel panel,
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
        // Without direct authorization the panel-based getAuthorization is consulted; only a
        // non-null result opens the editor, and otherwise the event is ignored.
        if (theUser.hasAuthorization(605)
            || theUser.getAuthorization(605, panel) != null)
        {
            WebSelectRevEditor wsRevEditor = new WebSelectRevEditor();
            wsRevEditor.showDialog(panel.getTopLevelFrame());
        }
    }
}
