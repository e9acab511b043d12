/*
 * Holds one redirect rule as four public string fields, none of them checked.
 */
package com.taltalix.servlet.filter;

public class RedirectRule {
	public String localAddress;
	public String match;
	public String target;
	public String remoteRange;
}
