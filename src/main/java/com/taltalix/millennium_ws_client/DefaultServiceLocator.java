/*
 * A service locator that answers every service type and major version with the same fixed URI,
 * supplied unchanged on each call; a null URI becomes an absent Optional. Two locators are equal
 * when their Optional URIs are equal, and hashCode uses that same Optional so it stays consistent
 * with equals.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.service.ServiceType;
import com.taltalix.service.ws.client.ServiceLocator;

class DefaultServiceLocator implements ServiceLocator
{

    private final Optional<String> uri;

    DefaultServiceLocator(String uri)
    {
        this.uri = Optional.fromNullable(uri);
    }

    @Override
    public Supplier<Optional<String>> uriSupplierFor(ServiceType type, int major)
    {
        return Suppliers.ofInstance(uri);
    }

    @Override
    public boolean equals(Object that)
    {
        if (that == this)
            return true;

        if (that instanceof DefaultServiceLocator)
        {
            DefaultServiceLocator t = (DefaultServiceLocator)that;
            return Objects.equal(uri, t.uri);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return uri.hashCode();
    }

    @Override
    public String toString()
    {
        return Objects.toStringHelper(getClass()).add("uri", uri).toString();
    }
}
