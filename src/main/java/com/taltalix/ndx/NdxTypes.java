/*
 * Integer codes for the ndx types, numbered 1 to 10; the private constructor throws, so the class
 * serves only as a set of constants.
 */
package com.taltalix.ndx;

public final class NdxTypes {

	public static final int NDX_BRANCH = 1;
	public static final int NDX_FUND = 2;
	public static final int NDX_VENDOR = 3;
	public static final int NDX_LANG = 4;
	public static final int NDX_CNTRY = 5;
	public static final int NDX_ROUT = 6;
	public static final int NDX_FIRM = 7;
	public static final int NDX_OLDFUND = 8;
	public static final int NDX_LANGPREF = 9;
	public static final int NDX_CONTACT = 10;

	private NdxTypes() {
		throw new RuntimeException();
	}
}
