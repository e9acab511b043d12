/*
 * Routes each action event to the owning editrec's doUndo and ignores the event itself; key, name,
 * description, uri and icon proxy are handed to iiiaction.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class UndoAction extends iiiaction {
    private final editrec owner;
    
    UndoAction(editrec owner, String key, String name,
	       String description, String uri, IconProxy iconProxy) {
        super(key, name, description, uri, iconProxy);
	this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
	owner.doUndo();
    }
}
