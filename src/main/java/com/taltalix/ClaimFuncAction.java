/*
 * Sends each action event to the owning editrec's doClaimFunc with false, unlike
 * ClaimFuncFlaggedAction, which passes true.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class ClaimFuncAction extends iiiaction {
    private final editrec owner;
    
    ClaimFuncAction(editrec owner, String key, String name) {
	super(key, name);
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.doClaimFunc(false);
    }
}
