/*
 * Resolves service methods either by position or by name pattern across a list of endpoint
 * descriptions, reporting each hit to a Callback. Methods are numbered from 1, following the
 * endpoint list and each endpoint's MethodGroup, with the count running on across endpoints.
 * matchesByIdRange scans for the first id and, when more ids follow, builds a map of all positions
 * once and looks the rest up there. matchesByName compares service type and method name using
 * Spring's simple wildcard patterns.
 */
package com.taltalix.dataservice.ego;

import com.google.common.base.Preconditions;
import com.taltalix.service.ServiceType;
import com.taltalix.util.IntegerRange;
import com.taltalix.util.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.PatternMatchUtils;

public final class ServiceMethodMatcher {

	private List<EndpointInfo> endpointInfoList;
	private Callback callback;

	public ServiceMethodMatcher(List<EndpointInfo> endpoints, Callback callback) {
		this.endpointInfoList = endpoints;
		this.callback = callback;
	}

	/**
	 * Ids with no method, such as one past the total count, are skipped without error.
	 */
	public void matchesByIdRange(String idRange) {
		Iterator<Integer> rangeIt = IntegerRange.newRangeIterator(idRange);
		Map<Integer, ListingVal> listingMap = null;

		while (rangeIt.hasNext()) {
			int rangeId = rangeIt.next();

			if (listingMap != null) {
				ListingVal listingVal = listingMap.get(rangeId);			
				if (listingVal != null) {
					callback.accept(listingVal.serviceType, listingVal.method);
				}
				continue;
			}

			// first id: match it directly and, when more ids follow, build
			// a map of all the possible methods, where the id is the key
			boolean buildMap = rangeIt.hasNext();
			// With buildMap false this is the last id, so the null map is never read.
			listingMap = matchById(rangeId, buildMap);
		}
	}

	/**
	 * Example: endpoints with 3 and 2 methods give ids 1 to 5, and id 4 is the second endpoint's
	 * first method. The precondition runs only for the requested id, so an unknown service type
	 * fails there with NullPointerException.
	 */
	private Map<Integer, ListingVal> matchById(int rangeId, boolean buildMap) {
		Map<Integer, ListingVal> listingMap = Maps.newHashMap();
		int listId = 1; // methods are indexed starting from 1		
		
		for (EndpointInfo end : endpointInfoList) {
			ServiceType serviceType = findServiceType(end);
			List<ServiceMethodInfo> methods = getMethodList(end);

			for (ServiceMethodInfo method : methods) {
				if (listId == rangeId) {					
					Preconditions.checkNotNull(serviceType, "unknown service type: %s", end.getServiceType());
					callback.accept(serviceType, method);
					
					// A single id needs no map, so the scan stops at the first hit.
					if (!buildMap) {
						return null;
					}
				}
				
				if (buildMap) {					
					ListingVal listVal = new ListingVal(serviceType, method);
					listingMap.put(listId, listVal);
				}
				
				listId++;
			}
		}
		
		return (buildMap) ? listingMap : null;
	}

	public void matchesByName(String serviceTypeName, String methodName) {
		for (EndpointInfo end : endpointInfoList) {
			ServiceType thisServiceType = findServiceType(end);
			if (thisServiceType == null) {
				// Endpoints whose type cannot be resolved are skipped here, unlike in matchById.
				continue;
			}
			String thisTypeName = thisServiceType.getName();

			// simpleMatch treats "*" as a wildcard, so "*" matches every type and "find*" matches
			// every name starting with find.
			if (!PatternMatchUtils.simpleMatch(serviceTypeName, thisTypeName)) {
				continue;
			}
			
			List<ServiceMethodInfo> methodList = getMethodList(end);		
			
			for (ServiceMethodInfo method : methodList) {
				String thisMethodName = method.getMethodName();
				
				if (PatternMatchUtils.simpleMatch(methodName, thisMethodName)) {
					callback.accept(thisServiceType, method);
				}
			}			
		}
	}

	public static interface Callback {
		public void accept(ServiceType serviceType, ServiceMethodInfo serviceMethod);
	}

	private static class ListingVal {
		ServiceMethodInfo method;
		ServiceType serviceType;

		public ListingVal(ServiceType serviceType, ServiceMethodInfo method) {
			this.method = method;
			this.serviceType = serviceType;
		}
	}

	/**
	 * Builds a new MethodGroup on every call, so each lookup repeats the grouping.
	 */
	private List<ServiceMethodInfo> getMethodList(EndpointInfo info) {
		MethodGroup group = new MethodGroup(info);
		return group.getAllMethods();		
	}

	/**
	 * Tries findTypeByName first, then the enum constant name; valueOf throws for a null or
	 * unknown name, and that exception is swallowed so null is returned.
	 */
	private ServiceType findServiceType(EndpointInfo end) {
		String name = end.getServiceType();
		ServiceType type = ServiceType.findTypeByName(name);

		if (type == null) {
			try {
				type = ServiceType.valueOf(name);
			} catch (Exception ignore) { }
		}

		return type;
	}
}
