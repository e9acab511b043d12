/*
 * Fixed set of eight location properties, each with a code, display order, default value as text,
 * single-value and enabled flags, and a label.
 */
package com.taltalix.branch;

public enum LocationPropertyConstant {
	/**
	 * Every constant is single-valued and disabled; flag properties default to "false" except
	 * IS_ITEM_LOCATION, which defaults to "true", and the three id properties have a null default.
	 */
	IS_ILL("is_ill", 1, "false", true, false, "ILL Location?"), 
	IS_INNREACH("is_innreach", 2, "false", true, false, "Inn-Reach Location?"),
	IS_COURSE_RESERVE("is_course_reserve", 3, "false", true, false, "Course Reserve Location?"), 
	IS_ITEM_LOCATION("is_item_location", 4, "true", true, false, "Item Location?"),
	PHYSICAL_FORMAT("physical_format", 5, null, true, false, "Physical Format in this Location"),
	TARGET_AUDIENCE("target_audience", 6, null, true, false, "Target Audience in this Location"),
	COLLECTION("collection", 7, null, true, false, "Collection in this Location"),
	NON_CIRCULATING("non_circulating", 8, "false", true, false, "Non-circulating?");

	private String code;
	private String name;
	private int displayPrder;
	private String defaultValue;
	private boolean isSingleValue;
	private boolean isEnabled;
	
	/**
	 * Arguments come in a different order from the fields, with the label last: code, order,
	 * default, single-value, enabled, name.
	 */
	private LocationPropertyConstant(String code, int displayPrder, String defaultValue, boolean isSingleValue, boolean isEnabled, String name){
		this.code = code;
		this.displayPrder = displayPrder;
		this.defaultValue = defaultValue;
		this.isSingleValue = isSingleValue;
		this.isEnabled = isEnabled;
		this.name = name;
	}
	public String getCode() {
		return code;
	}

	public int getDisplayPrder() {
		return displayPrder;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isSingleValue() {
		return isSingleValue;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public String getName() {
		return name;
	}
}
