package com.taltalix.config;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

public class SupplierChain<T> implements Supplier<Optional<T>> {
    /** Creates a supplier-of-suppliers that returns the first non-absent value found. */
    public static <T> Supplier<Optional<T>> of(Supplier<Optional<T>>... suppliers) {
        return of(ImmutableList.copyOf(suppliers));
    }
    
    /** Creates a supplier-of-suppliers that returns the first non-absent value found. */
    public static <T> Supplier<Optional<T>> of(Iterable<? extends Supplier<Optional<T>>> suppliers) {
        return new SupplierChain<T>(suppliers);
    }
    
    private final Iterable<? extends Supplier<Optional<T>>> suppliers;

    private SupplierChain(Iterable<? extends Supplier<Optional<T>>> suppliers) {
        // The iterable is kept without copying, so a lazy or mutable one is read again on every
        // get().
        this.suppliers = suppliers;
    }

    /** Returns the first non-absent value found, otherwise absent if not found. */
    @Override
    public Optional<T> get() {
        // Suppliers run in order, and later ones are never called once one returns a value. An
        // empty chain yields absent.
        for (Supplier<Optional<T>> supplier : suppliers) {
            Optional<T> ifValue = supplier.get();
            if (ifValue.isPresent()) return ifValue;
        }
        return Optional.absent();
    }
}
