/*
 * Memoizes another GISManager's lookups in a bounded in-memory map keyed by address. A null
 * delegate result is stored as nullMarker and turned back into null on a hit, so misses are
 * remembered too, until they are evicted or clearCache runs. Null addresses skip the cache and
 * always reach the delegate.
 */
package com.taltalix.gis.dao;

import com.google.common.cache.CacheBuilder;
import com.taltalix.gis.AddressSpec;
import com.taltalix.gis.GISManager;
import com.taltalix.gis.GeocodingInfo;
import com.taltalix.gis.GeocodingInfoImpl;

import java.io.IOException;
import java.util.Map;

public class CachingGISManager implements GISManager {

	private final Map<AddressSpec, GeocodingInfo> cache = CacheBuilder.newBuilder().maximumSize(1000).<AddressSpec, GeocodingInfo>build().asMap();
	/**
	 * Guava cache maps reject null values, so this single instance records a null delegate result.
	 */
	private final GeocodingInfoImpl nullMarker = new GeocodingInfoImpl(null, null);


	private final GISManager delegate;

	public CachingGISManager(GISManager manager) {
		delegate = manager;
	}

	public void clearCache() {
		cache.clear();
	}

	@Override
	public GeocodingInfo getGeocodingInfo(AddressSpec address) throws IOException {

		if (address != null) {
			GeocodingInfo v = cache.get(address);
			if (v != null) {
				return identityEquals(v, nullMarker) ? null : v;
			}
		}

		GeocodingInfo v = delegate.getGeocodingInfo(address);
		if (address != null) {
			cache.put(address, v == null ? nullMarker : v);
		}

		return v;
	}

	/**
	 * Compares by reference, so only the cached null marker itself counts as "no result".
	 */
	@SuppressWarnings("ObjectEquality")
	private static boolean identityEquals(Object left, Object right) {
		return left == right;
	}

}
