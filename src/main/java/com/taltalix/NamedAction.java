package com.taltalix;

import javax.swing.Action;

/**
 * This interface is a mix-in to the Action interface, and adds a method to get the
 * action's ID.
 */
public interface NamedAction extends Action
{
    /**
     * Identifies the action apart from its display name.
     */
    public String getID();
}
