/*
 * Hands each action event to the owning editrec's doQuit without reading it; description, uri and
 * icon proxy go to iiiaction's five-argument constructor.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.event.ActionEvent;

class QuitAction extends iiiaction {
    private final editrec owner;

    QuitAction(editrec owner, String key, String name,
	       String description, String uri, IconProxy iconProxy)
    {
	super(key, name, description, uri, iconProxy);
	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
	owner.doQuit();
    }
}
