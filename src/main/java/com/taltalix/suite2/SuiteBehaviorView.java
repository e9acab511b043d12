/*
 * A read-only row of suite, application, code, value and type, all as strings.
 */
package com.taltalix.suite2;

public interface SuiteBehaviorView {
	
	public String getSuite();
	
	public String getApp();
	
	public String getCode();
	
	public String getValue();
	
	public String getType();

}
