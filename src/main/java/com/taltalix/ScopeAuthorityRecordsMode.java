/*
 * Navigation mode that builds its ScopeAuthorityRecordsPanel through a SwingWorker loader and
 * forwards entering and quitting to that panel. createLoader has to run before getLoader returns
 * anything. The panel field stays null until buildPanel or setPanel sets it, which is why the
 * pre-show and quit hooks check for null.
 */
package com.taltalix;

import com.taltalix.resources.MessageKey;

public class ScopeAuthorityRecordsMode extends milmainpanel.NavModeImpl {

    private static final String NAME = "Scope Authority Records";
    private static final String PANEL_NAME = "scope authority records panel";

    private ScopeAuthorityRecordsPanel panel;
    private SwingWorker loader;


    public ScopeAuthorityRecordsMode() {
        super(OptionKey.SCOPE_AUTHORITY_RECORDS_MODE, new MessageKey("&Scope Authority Records"),
                new MessageKey("&Scope Authority Records"), new MessageKey(NAME));
    }


    @Override
    public String getName() {
        return NAME;
    }


    @Override
    public String getPanelName() {
        return PANEL_NAME;
    }


    @Override
    public boolean authorizationRequiredToEnter() {
        return true;
    }


    @Override
    public void setPermissions() {
        // Registers the permission list that is checked because authorizationRequiredToEnter
        // returns true.
        addAuth(new int[]{13});
    }


    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public Object buildPanel() {
        panel = new ScopeAuthorityRecordsPanel();
        panel.startPanel();
        return panel;
    }


    @Override
    public void createLoader() {
        // The worker only wraps buildPanel, so the panel is constructed and started by whatever
        // runs this loader; createLoader itself builds nothing.
        loader = new SwingWorker() {
            @Override
            public Object construct() {
                return buildPanel();
            }
        };
    }


    @Override
    public boolean doQuit() {
        // Before any panel exists there is nothing to veto, so quitting is allowed.
        return panel != null ? panel.exit() : true;
    }


    @Override
    public String toString() {
        return milstring.getInstance().getString(NAME);
    }


    @Override
    public SwingWorker getLoader() {
        return loader;
    }


    @Override
    public void setPanel(Object panel) {
        this.panel = (ScopeAuthorityRecordsPanel) panel;
    }


    @Override
    public ScopeAuthorityRecordsPanel getPanel() {
        return panel;
    }


    @Override
    public boolean hasPreShowCardOperations() {
        return true;
    }


    @Override
    public void doPreShowCardOperations() {
        if (panel != null) {
            panel.enter();
        }
    }
}
