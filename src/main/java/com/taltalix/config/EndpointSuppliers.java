package com.taltalix.config;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

public class EndpointSuppliers {
    /**
     * Returns the keys to try for the given key, in order of preference.
     */
    public static Iterable<EndpointKey> preferredKeysFor(EndpointKey key) {
        ImmutableList.Builder<EndpointKey> listBuilder = ImmutableList.builder();
        listBuilder.add(key);
        // Keys built by EndpointKey.build store a missing group as "default", so this check also
        // covers keys that were given no group.
        boolean defaultGroup = key.serviceGroup().equals("default");
        if (!defaultGroup) {
            listBuilder.add(EndpointKey.builder().copyOf(key).belongingToGroup("default").build());
        }
        // For ds_x in group g the order is (ds_x, g), (ds_x, default), (sierra, g), (sierra,
        // default). Version and security carry over unchanged.
        if (key.serviceName().startsWith("ds_")) {
            EndpointKey.Builder keyBuilder = EndpointKey.builder().copyOf(key).forServiceNamed("sierra");
            listBuilder.add(keyBuilder.build());
            // keyBuilder still holds the sierra name, so this adds sierra in the default group.
            if (!defaultGroup) listBuilder.add(keyBuilder.belongingToGroup("default").build());
        }
        return listBuilder.build();
    }
    
    /**
     * Returns a supplier backed by an endpoint locator. If the option is present, the
     * endpoint was definitely obtained from the locator; if absent, none of the given keys
     * was found.
     */
    public static EndpointSupplier firstLocatedForKeys(EndpointLocator locator, Iterable<EndpointKey> keys) {
        // Iterables.transform is lazy, so suppliers are created and queried on each get(),
        // stopping at the first key found.
        return usingDelegate(SupplierChain.of(Iterables.transform(keys, EndpointLocators.asFunction(locator))));
    }
    
    private static EndpointSupplier usingDelegate(final Supplier<Optional<Endpoint>> delegate) {
        return new EndpointSupplier() {
            @Override
            public Optional<Endpoint> get() {
                return delegate.get();
            }
        };
    }
}
