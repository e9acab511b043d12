package com.taltalix.suite2.dao;

import java.util.HashMap;
import java.util.Map;

public class BehaviorValueMapImpl extends BehaviorValueImpl {
	private Map<String, String> values;

	@Override
	public Map<String, String> getValue() {
		return values;
	}
	
	
	/**
	 * 
	 * @param value The new map value
	 */
	public void setValue(Map<String, String> value) {
		this.values = value;
	}
	
	
	/**
	 * 
	 * @param value The new map value, in the form "{a=b, c=d}" etc.
	 */
	@Override
	public void setValue(String value) {
		String trimmedFullValue = value.trim();
		
		// if started with { and finishes with }, trim these
		if (trimmedFullValue.startsWith("{") &&
			trimmedFullValue.endsWith("}")) {
			// Braces are optional here. Input without them is parsed the same way.
			trimmedFullValue = trimmedFullValue.substring(1, trimmedFullValue.length() - 1);
		}
			
		// do the basic split - commas inside keys and values are escaped as _COMMA_
		Map<String, String> values = new HashMap<String, String>(); 
		String[] inValues = trimmedFullValue.split(",");
		for (String inValue : inValues) {
			String keyPart = null;
			String valPart = "";
			// For example, "{a=1, b=, c}" gives a=1 and b="", while "c" has no = and is skipped.
			String[] itemParts = inValue.trim().split("=");
			if (itemParts.length < 2) {
				if (inValue.trim().endsWith("=") && (itemParts.length == 1)) {
					keyPart = itemParts[0].trim();
					valPart = "";
				}
				else {
					continue;
				}
			}
			else {
				keyPart = itemParts[0].trim();
				// Anything after a second = is dropped, so an = inside a value must be escaped as
				// _EQUAL_.
				valPart = itemParts[1].trim();
				
				// Unescaping runs only after splitting, so escaped commas and equals never act as
				// separators.
				valPart = valPart.replaceAll("_COMMA_", ",");
				valPart = valPart.replaceAll("_EQUAL_", "=");
			}
				
			keyPart = keyPart.replaceAll("_COMMA_", ",");
			keyPart = keyPart.replaceAll("_EQUAL_", "=");
				
			// A later duplicate key overwrites an earlier one.
			values.put(keyPart.trim(), valPart);
		}
		setValue(values);
	}

	
	
	@Override
	public BehaviorValueMapImpl newCopy() {
		BehaviorValueMapImpl copy = new BehaviorValueMapImpl();
		copyValuesTo(copy);
		return copy;
	}

	/**
	 * 
	 * @param copy The new instance that this object should copy its values to
	 */
	protected void copyValuesTo(BehaviorValueMapImpl copy) {
		super.copyValuesTo(copy);
		copy.setValue(new HashMap<String, String>(values));
	}
	
}
