package com.taltalix.suite2.dao;

import com.taltalix.suite2.SkinValueMap;

import java.util.HashMap;
import java.util.Map;

public class SkinValueMapImpl extends SkinValueImpl implements SkinValueMap {
	private Map<String, String> values;
	
	@Override
	public Map<String, String> getValues() {
		return values;
	}

	@Override
	public Map<String, String> getValue() {
		return values;
	}
	
	
	@Override
	public void setValue(String value) {
		// insert like {a=b, c=d}
		
		value = value.trim();
		// Braces are required here, unlike in BehaviorValueMapImpl, and without them the old map
		// stays. An empty or blank string is rejected the same way.
		if (value.isEmpty() || value.charAt(0) != '{' || value.charAt(value.length() - 1) != '}') {
			return;
		}
		
		// strip off the braces
		String noBraces = value.substring(1, value.length() - 1);
		
		String[] items = noBraces.split(",");
		Map<String, String> newValues = new HashMap<String, String>();
		for (String item : items) {
			// Only a literally empty item is skipped. A space-only item falls through and fails
			// the = check below.
			if (item.length() == 0) {
				// nothing in this one entry
				continue;
			}
			
			String[] itemParts = item.split("=");
			String itemValue;
			// One malformed item discards the whole input and keeps the old map.
			if (itemParts.length < 2) {
				if (item.endsWith("=") && itemParts.length == 1) {
					itemValue = "";
				}
				else {
					// invalid, return with nothing
					return;
				}
			}
			else {
				// Anything after a second = is dropped. Keys are trimmed below, but values are
				// not.
				itemValue = itemParts[1];
			}
			String keyPart = itemParts[0].trim().replaceAll("_COMMA_", ",");
			String valPart = itemValue.replaceAll("_COMMA_", ",");
			
			keyPart = keyPart.replaceAll("_EQUAL_", "=");
			valPart = valPart.replaceAll("_EQUAL_", "=");
			
			newValues.put(keyPart, valPart);
		}
		
		values = newValues;
	}

	public void setValue(Map<String, String> value) {
		values = value;
	}
	
	@Override
	public SkinValueMapImpl newCopy() {
		SkinValueMapImpl copy = new SkinValueMapImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The instance that this object should copy its values to
	 */
	private void copyValuesTo(SkinValueMapImpl copy) {
		super.copyValuesTo(copy);
		// When no map has been set, the copy has no map either.
		copy.setValue(values == null ? null : new HashMap<String, String>(values));
	}
}
