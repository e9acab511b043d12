/*
 * Shared base for the Funds navigation modes: it fixes the mode name and panel name and passes the
 * option key and action labels up to NavModeImpl, leaving panel building, loading and availability
 * to subclasses.
 */
package com.taltalix;

public abstract class FundsModeImpl extends milmainpanel.NavModeImpl {

    private static final String NAME = "Funds";
    private static final String PANEL = "funds panel";

    public FundsModeImpl(OptionKey key, String sActionID, String sActionName, 
                        String sDesc) {
        super(key, sActionID, sActionName, sDesc);
    }

    ////////////////////////////////////////////////////////////////////////
    // abstract methods

    public abstract Object buildPanel();
    public abstract void createLoader();
    public abstract SwingWorker getLoader();
    public abstract void setPanel(Object panel);
    public abstract iiipanel getPanel();

    public String getName() {
        return NAME;
    }

    public String getPanelName() {
        return PANEL;
	}

    // used for displaying panel name.
    public String toString() {
        // The display name is the localized form of NAME, while getName returns it unchanged.
        return milstring.getInstance().getString(NAME);
    }

    public abstract boolean isAvailable();
}
