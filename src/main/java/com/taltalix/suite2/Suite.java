package com.taltalix.suite2;

/**
 * Represents the core of the Suites Infrastructure.  All
 * Suite implementers need to implement this interface.
 */
public interface Suite {  

	/**
	 * Unique only within one application. Pair it with getApplicationCode to identify a suite.
	 */
	public String getCode();
	
	public String getDescription();
	
	/**
	 * The application code contract exists to prevent suite
	 * duplicates with regard to application.  To clarify,
	 * two applications with the same named suite ('training')
	 * will have this in their database as two separate records.
	 */
	public String getApplicationCode();
}
