/*
 * Returns a new one-element array holding SUMMIT; the constructor throws, so no instance exists.
 */
package com.taltalix.service;

public final class SummitRegistry {
	
	private SummitRegistry() {
		throw new AssertionError();
	}
	
	public static ServiceType[] getSummitServiceTypes() {
		ServiceType[] array = {ServiceType.SUMMIT};
		return array;
	}

}
