/*
 * Returns six service types as a fixed-size list over a new array per call; the constructor
 * throws, so no instance exists.
 */
package com.taltalix.service;

import java.util.Arrays;
import java.util.List;

public final class RestRegistry {
	
	private RestRegistry() {
		throw new AssertionError();
	}
	
	public static List<ServiceType> getRestServiceTypes() {
		ServiceType[] array = { 
		    ServiceType.COLLECTION,
		    ServiceType.DARC,
		    ServiceType.HOLD,
			ServiceType.SUITE,
			ServiceType.SUITE2,
			ServiceType.PROGREG
			};
		return Arrays.asList(array);
	}
	
}
