/*
 * Holds a process-wide strict SSL flag, first read from the environment's strict_ssl setting and
 * changeable at runtime; the class cannot be instantiated.
 */
package com.taltalix.junction.status;

import com.taltalix.junction.Environment;

public final class ServiceCheckOptions {

	
	private static boolean strictSsl = Environment.getBoolean("strict_ssl");
	
	
	public static boolean isStrictSsl() {
		return strictSsl;
	}

	
	public static void setStrictSsl(boolean b) {
		ServiceCheckOptions.strictSsl = b;
	}

	private ServiceCheckOptions() {
		throw new AssertionError();
	}
}
