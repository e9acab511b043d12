/*
 * Declares behavior key constants for the dpoai application. Each private constructor passes the
 * fixed DPOAI application constant to AbstractBehaviorKeyConstant, along with the key code,
 * category, description, max-values count, customizable flag and a typed default value: Integer,
 * String, Boolean, enum values, strings or map entries. The one constant here is ADMIN_EMAIL, a
 * string key in the general category with one value, not customizable, defaulting to an empty
 * string.
 */
package com.taltalix.suite.apps.dpoai;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Selection of behavior key constants for the dpoai
 * application.
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {

	/**
	 * Static fields initialize in textual order, so this must stay above every constant declared
	 * below. If a constant were moved above it, its constructor would pass a null application.
	 */
	private static final ApplicationConstant app = ApplicationConstant.DPOAI;

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Integer integerValue) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, integerValue);
	}

	/**
	 * ADMIN_EMAIL's single "" argument resolves here rather than to the String... form, because
	 * Java tries non-varargs overloads first.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String stringValue) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValue);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, Boolean booleanValue) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, booleanValue);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, BehaviorEnum... enumValues) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, enumValues);
	}

	/**
	 * Reached only when several strings are passed, or an explicit String array.
	 */
	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, String... stringValues) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, stringValues);
	}

	private BehaviorKeyConstant(String behaviorKeyCode, CategoryConstant category, String description, int maxValues, boolean customizable, MapEntry... mapValues) {
		super(app, behaviorKeyCode, category, description, maxValues, customizable, mapValues);
	}

	/**
	 * Administrator E-Mail address (default: none)
	 */
    public static final BehaviorKeyConstant ADMIN_EMAIL = new BehaviorKeyConstant(
            "admin_email", CategoryConstant.GENERAL,
            "The e-mail address of an administrator of the repository.", 1,
            false, "");


}
