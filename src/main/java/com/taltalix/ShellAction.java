/*
 * A toolbar action whose click hands this action's info table to the panel's doShell.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

class ShellAction extends miltoolbarpanel.miltbaction
{
    private final miltoolbarpanel panel;
    
    ShellAction(miltoolbarpanel panel, Hashtable info, String label,
        String tooltip, String iconName, String command)
    {
        // miltbaction is an inner class of miltoolbarpanel, so the panel is given as its enclosing
        // instance.
        panel.super(info, label, tooltip, iconName, command);
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        panel.doShell(m_hInfo);
    }
}
