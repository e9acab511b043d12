/*
 * Spring FactoryBean that creates a MilprotoSavedSearchManager around a memoized supplier, so
 * milproto(1) is built on first use and then reused by that manager. isSingleton returning true
 * lets Spring cache the manager it gets.
 */
package com.taltalix.bool;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.milproto;

import org.springframework.beans.factory.FactoryBean;

public class SavedSearchManagerFactoryBean implements FactoryBean<SavedSearchManager> {
    public boolean isSingleton() {
        return true;
    }

    public Class<?> getObjectType() {
        return SavedSearchManager.class;
    }

    public SavedSearchManager getObject() {
        // Each call makes a new manager with its own supplier, so a caller outside Spring's
        // caching would get separate milproto instances.
        return new MilprotoSavedSearchManager(Suppliers.memoize(new Supplier<milproto>() {
            public milproto get() {
                return new milproto(1);
            }
        }));
    }
}
