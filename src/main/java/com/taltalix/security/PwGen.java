package com.taltalix.security;

import com.taltalix.milstdprotocol;

/**
 * Generates the shared web-service password for a key (the current GMT hour, formatted
 * "yyyyMMddHH"). The hash is made by the central server (doHash), the same way
 * ClientServerPwInterceptor gets it.
 */
public class PwGen
{
	/**
	 * @param sKey the key to hash
	 * @return the password for the key, or null if the server gave none
	 */
	public static String get(String sKey)
	{
		return milstdprotocol.doHash(sKey);
	}
}
