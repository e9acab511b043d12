/*
 * Abstract navigation mode that fixes three behaviours for its subclasses: entering needs
 * authorization, it offers a special operation, and it shows a special sub-navbar label. Building
 * and loading its scan panel, clearing and property updates are all left to the subclass.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

/**
 * Class for ILL check out mode.
 *
 */
abstract public class illcheckoutmode extends milmainpanel.NavModeImpl
{
    static public milstring m_String = milstring.getInstance();

    public illcheckoutmode(OptionKey option, String id, String label, String sPermission)
    {
        super(option, id, label, sPermission);
    }

    // Delegate (implemented in subclasses)
    //=====================================================================
    public abstract Object buildPanel();

    public abstract void createLoader();

    public abstract SwingWorker getLoader();

    public abstract String getName();

    public abstract void setPanel(Object object);

    public abstract scanpanel getPanel();

    public abstract String getPanelName();

    public abstract String toString();

    public abstract HashSet<authfunc> getPermissionsListToEnter();

    // Authorization to enter mode
    public boolean authorizationRequiredToEnter()
    {
        return true;
    }

    public boolean hasSpecialOperation()
    {
        return true;
    }

    public abstract void performSpecialOperation();

    public abstract void clear();

    public abstract void updateProperty(String propName, Object value);

    public abstract void requestFocus();

    public boolean hasSpecialSubNavbarLabel()
    {
        return true;
    }

    public String getSpecialSubNavbarLabel()
    {
        // Returned as a literal, not passed through m_String.
        return "Check-Out";
    }

}
