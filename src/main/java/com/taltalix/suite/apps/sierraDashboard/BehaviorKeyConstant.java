/*
 * Defines the fixed set of behavior keys for the Sierra dashboard application as static constants,
 * each built through a private constructor that hands the shared application constant and the
 * key's settings to the superclass. Six constructor overloads differ only in the type of default
 * value they pass on.
 */
package com.taltalix.suite.apps.sierraDashboard;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant
{
	/**
	 * Passed by every constructor, so each key below is tied to the same application.
	 */
	private static final ApplicationConstant app = ApplicationConstant.SIERRA_DASHBOARD;

	/**
	 * Private, so the five constants below are the only instances.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Integer integerValue)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, integerValue);
	}

	/**
	 * A single String argument such as "" resolves here rather than to the String... overload,
	 * because Java tries non-varargs overloads before varargs ones.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String stringValue)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValue);
	}

	/**
	 * A boolean literal reaches this overload through boxing, which Java also prefers over any
	 * varargs overload.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Boolean booleanValue)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, booleanValue);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, BehaviorEnum... enumValues)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, enumValues);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String... stringValues)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValues);
	}

	/**
	 * A single MapEntry argument matches only this overload, arriving as a one-element array.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, MapEntry... mapValues)
	{
		super(app, behaviorKeyCode, category, description, maxValues, customizable, mapValues);
	}


	public static final BehaviorKeyConstant LOGO_URL = new BehaviorKeyConstant("logo_url", CategoryConstant.SIERRA_DASHBOARD, "The URL to use for the dashboard logo", 1, true, "");

	public static final BehaviorKeyConstant LOGO_ALT_TEXT = new BehaviorKeyConstant("logo_alt_text", CategoryConstant.SIERRA_DASHBOARD, "The alt text to use for the dashboard logo", 1, true, "");

	/**
	 * Takes 1000 as maxValues, against 1 for the string and boolean keys, with one MapEntry of two
	 * empty strings as the default.
	 */
	public static final BehaviorKeyConstant III_GADGETS = new BehaviorKeyConstant("iii_gadgets", CategoryConstant.SIERRA_DASHBOARD, "The III gadgets available to add", 1000, true, new MapEntry("", ""));

	public static final BehaviorKeyConstant NON_III_GADGETS = new BehaviorKeyConstant("non_iii_gadgets", CategoryConstant.SIERRA_DASHBOARD, "The Non III gadgets available to add", 1000, true, new MapEntry("", ""));

	/**
	 * The literal true selects the Boolean overload.
	 */
	public static final BehaviorKeyConstant ADD_OTHER_GADGETS = new BehaviorKeyConstant("add_other_gadgets", CategoryConstant.SIERRA_DASHBOARD, "Is adding other gadgets which are not already specified in the admin app allowed", 1, true, true);

}
