package com.taltalix;

/**
 * A component that adds components of its own to a popup menu when the menu is attached to it
 * (iiipopupmenu.addPopupComponent) and takes them away when the menu is detached.
 */
public interface popupsupport
{
    public void installComponents(iiipopupmenu popupMenu);
    public void uninstallComponents(iiipopupmenu popupMenu);
}
