/*
 * Forwards each action event to the owning editrec's doViewVendor without reading it; key, name,
 * description, uri and icon proxy go to iiiaction's constructor.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class ViewVendorAction extends iiiaction {
    private final editrec owner;

    ViewVendorAction(editrec owner, String key, String name,
		     String description, String uri, IconProxy iconProxy)
    {
        super(key, name, description, uri, iconProxy);
	this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
	owner.doViewVendor();
    }
}
