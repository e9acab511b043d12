/*
 * Sends each action event to the owning editrec's doClaimFunc with true; ClaimFuncAction makes the
 * same call with false instead.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class ClaimFuncFlaggedAction extends iiiaction {
    private final editrec owner;
    
    ClaimFuncFlaggedAction(editrec owner, String key, String name) {
	super(key, name);
	this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
	owner.doClaimFunc(true);
    }
}
