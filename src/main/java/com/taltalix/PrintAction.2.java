package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

/**
 * Menu action that hands every invocation to the owning editrec's print and keeps no state of its
 * own.
 */
class PrintAction extends iiiaction {

    private final editrec owner;

    PrintAction(editrec owner, String key, String name,
		String description, String uri, IconProxy iconProxy)
    {
        super(key, name, description, uri, iconProxy);
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent event) {
        owner.print();
    }
}
