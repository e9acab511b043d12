/*
 * Forwards each action event to the owning editrec's doUpdateFunc, passing key and name to
 * iiiaction.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class UpdateFuncAction extends iiiaction {
    private final editrec owner;

    UpdateFuncAction(editrec owner, String key, String name) {
	super(key, name);
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.doUpdateFunc();
    }
}
