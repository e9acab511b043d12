/*
 * Routes each action event to the owning editrec's doImportOrderInfo, while the key and name go
 * unchanged to iiiaction's constructor.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

class ImportOrderInfoAction extends iiiaction 
{
    private final editrec owner;

    ImportOrderInfoAction(editrec owner, String key, String name) 
    {
    	super(key, name);
    	this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) 
    {
    	owner.doImportOrderInfo();
    }
}
