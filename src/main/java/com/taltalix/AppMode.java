/*
 * Declares an application mode with its option key, action names, description, parent menu and
 * availability flags.
 */
package com.taltalix;

public interface AppMode
{
    public boolean isAvailable();
    public boolean isEnabled();
    public OptionKey getOptionKey();
    public String getActionID();
    public String getActionName();
    public String getDescription();
    public String getParentMenu();
    public void    setParentMenu( String parent );
}
