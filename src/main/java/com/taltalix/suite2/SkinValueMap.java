package com.taltalix.suite2;

import java.util.Map;

/**
 * 
 * Map values using this interface will need validation to ensure completeness.
 * 
 */
public interface SkinValueMap extends SkinValue{
	
	/**
	 * Make no assumptions here about the content of the map.  This
	 * may be a multi-valued map, etc.
	 */
	public Map<String, String> getValues();

}
