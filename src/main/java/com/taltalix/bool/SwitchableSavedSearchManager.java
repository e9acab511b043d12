/*
 * Chooses, on first use, one of two saved-search managers and forwards every SavedSearchManager
 * call to it. between wraps the choice in a memoizing supplier, so the first call to any method
 * runs the availability check and later calls reuse the same manager. The first manager wins when
 * both are available. If neither is available the check throws IllegalStateException, and that
 * error reaches whichever method started the choice.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.bool.domain.SavedSearch;

public class SwitchableSavedSearchManager implements SavedSearchManager
{
    /*
     * Delegates every call to whichever of two managers is available. The choice is made on first use and then
     * remembered.
     */

    public static SavedSearchManager between(final SavedSearchManager mgr1, final SavedSearchManager mgr2)
    {
        // Memoizing is what makes the choice stick. Guava's memoizing supplier keeps no result
        // when get throws, so a failed choice is tried again on the next call.
        return new SwitchableSavedSearchManager(Suppliers.memoize(supplierFor(mgr1, mgr2)));
    }

    private static Supplier<SavedSearchManager> supplierFor(final SavedSearchManager mgr1, final SavedSearchManager mgr2)
    {
        return new Supplier<SavedSearchManager>()
        {
            @Override
            public SavedSearchManager get()
            {
                // mgr1 is asked first, so mgr2 is used only when mgr1 reports itself unavailable.
                final SavedSearchManager manager = (mgr1.available()) ? mgr1 : (mgr2.available()) ? mgr2 : null;
                Preconditions.checkState(manager != null, "configuration error: neither manager is available");
                return manager;
            }
        };
    }

    /**
     * The supplier is called on every delegated call, so a supplier that is not memoized would
     * make its choice again each time.
     */
    public SwitchableSavedSearchManager(final Supplier<SavedSearchManager> managerSupplier)
    {
        this.managerSupplier = managerSupplier;
    }

    @Override
    public boolean available()
    {
        // Forces the choice; returns true once a manager is chosen, and throws instead of
        // returning false when neither manager is available.
        activeManager();
        return true;
    }

    @Override
    public boolean setAvailable(final boolean available)
    {
        return activeManager().setAvailable(available);
    }

    @Override
    public boolean supportsEnhancedQueries()
    {
        return activeManager().supportsEnhancedQueries();
    }

    @Override
    public int count()
    {
        return activeManager().count();
    }

    @Override
    public int maximum()
    {
        return activeManager().maximum();
    }

    @Override
    public boolean setMaximum(final int maximum)
    {
        return activeManager().setMaximum(maximum);
    }

    @Override
    public Iterable<SavedSearch> list(final int offset, final int count)
    {
        return activeManager().list(offset, count);
    }

    @Override
    public Iterable<String> listNames()
    {
        return activeManager().listNames();
    }

    @Override
    public Optional<SavedSearch> findByName(final String name)
    {
        return activeManager().findByName(name);
    }

    @Override
    public boolean update(final SavedSearch savedSearch)
    {
        return activeManager().update(savedSearch);
    }

    @Override
    public boolean delete(final SavedSearch savedSearch)
    {
        return activeManager().delete(savedSearch);
    }

    private SavedSearchManager activeManager()
    {
        return this.managerSupplier.get();
    }

    private final Supplier<SavedSearchManager> managerSupplier;

}
