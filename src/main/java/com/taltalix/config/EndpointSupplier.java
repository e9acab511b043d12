/*
 * Names the supplier of an optional endpoint; absent means no endpoint was found.
 */
package com.taltalix.config;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;

public interface EndpointSupplier extends Supplier<Optional<Endpoint>> {
    
}
