/*
 * Navigation mode for the scoping menu that builds a ScopingMenuAdminPanel around a ScopeManager
 * fetched by bean name, and forwards the pre-show and quit hooks to that panel. The manager lookup
 * is memoized, so whichever of isAvailable or buildPanel runs first performs it, and later calls
 * reuse the same instance. The panel is built only when the SwingWorker from createLoader runs, so
 * panel may be null until then.
 */
package com.taltalix;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.resources.MessageKey;
import com.taltalix.scope.ScopeManager;

/**
 * Mode for administration of the scoping menu.
 */
public class ScopingMenuAdminMode extends milmainpanel.NavModeImpl {

    private static final String NAME = "Scoping Menu";
    public static final String PANEL = "scoping menu admin panel";

    private SwingWorker loader;
    /**
     * Suppliers.memoize defers the lookup until the first get and caches the first successful
     * result, so availability checks and panel building share one manager.
     */
    private final Supplier<ScopeManager> scopeManagerSupplier = Suppliers.memoize(() ->
            (ScopeManager) new RetrieveMillenniumWSBean().findBeanByName("iiiScopeManager"));

    private ScopingMenuAdminPanel panel;


    public ScopingMenuAdminMode() {
        super(
                OptionKey.SCOPING_MENU_ADMIN_MODE,
                new MessageKey("&Scoping Menu"),
                new MessageKey("&Scoping Menu"),
                new MessageKey(NAME));
    }


    @Override
    public Object buildPanel() {
        panel = new ScopingMenuAdminPanel(scopeManagerSupplier.get());
        panel.startPanel();
        return panel;
    }


    @Override
    public void createLoader() {
        loader = new SwingWorker() {
            @Override
            public Object construct() {
                return buildPanel();
            }
        };
    }


    @Override
    public SwingWorker getLoader() {
        return loader;
    }


    @Override
    public String getName() {
        return NAME;
    }


    @Override
    public void setPanel(Object panel) {
        this.panel = (ScopingMenuAdminPanel) panel;
    }


    @Override
    public ScopingMenuAdminPanel getPanel() {
        return panel;
    }


    @Override
    public String getPanelName() {
        return PANEL;
    }


    @Override
    public boolean isAvailable() {
        // Availability follows the manager's own available flag, and the call also forces the
        // first lookup if it has not happened yet.
        return scopeManagerSupplier.get().available();
    }


    @Override
    public boolean authorizationRequiredToEnter() {
        return true;
    }


    @Override
    public void setPermissions() {
        addAuth(new int[]{13});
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


    @Override
    public boolean doQuit() {
        // With no panel built, quitting is not vetoed.
        return panel != null ? panel.exit() : true;
    }


    @Override
    public String toString() {
        return milstring.getInstance().getString(NAME);
    }
}
