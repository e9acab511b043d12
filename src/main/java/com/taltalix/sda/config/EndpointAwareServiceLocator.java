/*
 * Resolves a service URI. It asks the KeySupplier for endpoint keys by service type and major
 * version, takes the first endpoint the EndpointLocator finds for them, and maps it to an optional
 * URI string. The configured refresh interval decides whether and how long that supplier caches
 * its answer.
 */
package com.taltalix.sda.config;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.config.Endpoint;
import com.taltalix.config.EndpointKey;
import com.taltalix.config.EndpointLocator;
import com.taltalix.config.EndpointSuppliers;
import com.taltalix.service.ServiceType;
import com.taltalix.service.ws.client.ServiceLocator;

import java.util.concurrent.TimeUnit;

public class EndpointAwareServiceLocator implements ServiceLocator {

	public EndpointAwareServiceLocator(EndpointLocator locator,
	                                   KeySupplier keySupplier,
	                                   Long refreshIntervalInMillis) {
		this.endpointLocator = locator;
		this.keySupplier = keySupplier;
		// A null interval becomes absent, which uriSupplierFor treats as -1.
		this.refreshInterval = Optional.fromNullable(refreshIntervalInMillis);
	}

	@Override
	public Supplier<Optional<String>> uriSupplierFor(
		ServiceType type,
		int majorVersion) {
		Iterable<EndpointKey> keys = keySupplier.keysFor(type, majorVersion);
		Supplier<Optional<Endpoint>> endpointSupplier =
			EndpointSuppliers.firstLocatedForKeys(endpointLocator, keys);
		Supplier<Optional<String>> uriSupplier = Suppliers.compose(optionalToString,
		                                                           endpointSupplier);
		// A negative or absent interval clamps to -1, so the URI is looked up once and cached for
		// good. Zero leaves the supplier uncached, so every get repeats the lookup. A positive
		// value such as 30000 caches for 30 seconds before looking up again.
		long refresh = Math.max(-1, refreshInterval.or(-1L));
		if ( refresh == -1 ) {
			uriSupplier = Suppliers.memoize(uriSupplier);
		} else if ( refresh > 0 ) {
			uriSupplier = Suppliers.memoizeWithExpiration(uriSupplier, refresh,
			                                              TimeUnit.MILLISECONDS);
		}

		return uriSupplier;
	}

	private final EndpointLocator endpointLocator;
	private final KeySupplier keySupplier;
	private final Optional<Long> refreshInterval;

	private static final Function<Endpoint, String> endpointToString =
		new Function<Endpoint, String>() {
			@Override
			public String apply(Endpoint endpoint) {
				return endpoint.uri().toString();
			}
		};

	private static final Function<Optional<Endpoint>, Optional<String>> optionalToString =
		new Function<Optional<Endpoint>, Optional<String>>() {
			@Override
			public Optional<String> apply(Optional<Endpoint> ifEndpoint) {
				// An absent endpoint stays absent instead of failing. Otherwise its URI is turned
				// into a string.
				return ifEndpoint.transform(endpointToString);
			}
		};

	public static interface KeySupplier {
		Iterable<EndpointKey> keysFor(ServiceType type, int majorVersion);
	}
}
