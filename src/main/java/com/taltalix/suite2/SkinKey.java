/*
 * Exposes a skin key's code, description, and its application, category and type codes.
 */
package com.taltalix.suite2;

public interface SkinKey {

	public String getCode();
	
	public String getDescription();
	
	public String getApplicationCode();
	
	public String getCategoryCode();
	
	public String getTypeCode();
}
