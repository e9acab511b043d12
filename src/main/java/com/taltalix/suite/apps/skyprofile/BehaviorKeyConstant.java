/*
 * Holds behavior keys for the SkyProfile application, built on the abstract behavior key base.
 * Each private constructor fixes the application to SkyProfile and forwards code, category,
 * description, maxValues, the customizable flag and one default-value form unchanged. The last
 * argument decides which overload is used: a boxed Integer, a String, a Boolean, or a varargs run
 * of enums, strings or map entries.
 */
package com.taltalix.suite.apps.skyprofile;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Behavior keys for SkyProfile
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * Every constructor reads this field. Any static key constant added to this class has to
     * appear after this line, because Java runs static initializers top to bottom and a key
     * created earlier would see null here.
     */
    private static final ApplicationConstant app = ApplicationConstant.SKYPROFILE;

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final Integer integerValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                integerValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final String stringValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final Boolean booleanValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                booleanValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                enumValues);
    }

    /**
     * Varargs form for several strings. A call with a single String still reaches the plain String
     * constructor above, because overloads without varargs are tried first.
     */
    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final String... stringValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValues);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final MapEntry... mapValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                mapValues);
    }
}
