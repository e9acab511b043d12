/*
 * Action that opens a new message editor over the panel's top-level frame, but only for a current
 * user who passes the check on authorization 683.
 */
package com.taltalix;

import com.taltalix.acq.MSGEditor;

import java.awt.event.ActionEvent;

/**
 * MsgEditorAction shows the message editor if the current user is authorized.
 */
class MsgEditorAction extends iiiaction
{

    private final milmainpanel panel;


    MsgEditorAction(final milmainpanel panel,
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
        // getAuthorization is tried only when the user lacks 683 directly; a non-null result opens
        // the editor, and otherwise nothing happens.
        if (theUser.hasAuthorization(683)
            || theUser.getAuthorization(683, panel) != null)
        {
            MSGEditor editor = new MSGEditor();
            editor.showDialog(panel.getTopLevelFrame());
        }
    }
}
