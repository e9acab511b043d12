package com.taltalix.config;

import com.google.common.base.Function;

/** Utility methods for working with endpoint locators. */
class EndpointLocators {
    /** Treats the endpoint locator as a function. */
    static Function<EndpointKey, EndpointSupplier> asFunction(final EndpointLocator locator) {
        // Each apply forwards to the locator and nothing is cached here, so a lazy transform asks
        // again on every pass.
        return new Function<EndpointKey, EndpointSupplier>() {
            @Override
            public EndpointSupplier apply(EndpointKey key) {
                return locator.endpointSupplierFor(key);
            }
        };
    }

}
