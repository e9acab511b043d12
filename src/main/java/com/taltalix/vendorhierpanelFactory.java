package com.taltalix;

public class vendorhierpanelFactory {

    private static vendorhierpanel panel  = null;

    /**
     * Returns the shared vendor hierarchy panel, creating and starting
     * it on first use.
     */
    static public vendorhierpanel getInstance() {
        // The panel is started only on creation, and later calls return it without restarting it.
        if (panel == null) {
            panel = new vendorhierpanel();
            panel.startPanel();
        }
        return panel;
    }
}
