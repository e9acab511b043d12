/*
 * Action that builds a fresh vendor manager panel on every firing and shows its dialog with the
 * stored main panel, not its top-level frame, as parent.
 */
package com.taltalix;

import java.awt.event.ActionEvent;

/**
 * VendorManagerAction shows the vendor manager dialog.
 */
class VendorManagerAction extends iiiaction
{
    private final milmainpanel panel;

    VendorManagerAction(final milmainpanel panel,
                        final String name,
                        final String tooltip)
    {
        super(name,
              tooltip);
        this.panel = panel;
    }


    public void actionPerformed(final ActionEvent e)
    {
	final VendorManagerPanel theVendManPanel = new VendorManagerPanel();
        theVendManPanel.showDialog(panel);  // the parent
    }
}
