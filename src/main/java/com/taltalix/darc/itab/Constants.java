/*
 * Names the itab file, an environment variable and its default path.
 */
package com.taltalix.darc.itab;

class Constants {
	public static final String ENV_IIIDB = "IIIDB";
	public static final String DEFAULT_IIIDB = "/iiidb";
	public static final String ITAB_FILENAME = "itab";
}
