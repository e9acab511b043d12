package com.taltalix.service.ws.client;

import com.taltalix.service.message.Version;

/**
 * Supplies a message version.
 * 
 * 
 */
public interface VersionSupplier
{
	/**
	 * Supplies a message version.
	 * 
	 * @return version, or null if unknown
	 */
	Version get();
}
