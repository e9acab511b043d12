package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ViewFundAction extends iiiaction {
    private final editrec owner;

    ViewFundAction(editrec owner, String key, String name,
		   String description, String uri, IconProxy iconProxy)
    {
        super(key, name, description, uri, iconProxy);
	this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
	// Always passes null; this action never supplies a value of its own to doViewFund.
	owner.doViewFund(null);
    }
}
