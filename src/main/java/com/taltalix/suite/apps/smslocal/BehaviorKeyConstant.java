/*
 * Provides behavior keys for SMS Local through a subclass of the abstract behavior key base. Its
 * private constructors bind each key to the SMS Local application, then pass code, category,
 * description, the customizable flag, an optional maxValues and a default value to the base. The
 * type of the last argument selects the constructor. The only constant, TEST, depends on the
 * static application field declared above it.
 */
package com.taltalix.suite.apps.smslocal;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Behavior keys for SMS Local
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * Every super call reads this field. It is declared before TEST because static initialization
     * follows source order, and a key created first would pass null.
     */
    private static final ApplicationConstant app = ApplicationConstant.SMSLOCAL;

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

    /**
     * Enum choices without maxValues, forwarded to a different base constructor. A call with an
     * int after the description cannot reach it, because its fourth parameter is boolean.
     */
    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final boolean customizable, final BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, customizable, enumValues);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                enumValues);
    }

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

    /**
     * An int literal like 3 is boxed to Integer before any varargs overload is tried, so this goes
     * through the Integer constructor with one value allowed and no customization.
     */
    public static final BehaviorKeyConstant TEST = new BehaviorKeyConstant(
            "test", CategoryConstant.TEST, "This is for test only.", 1, false,
            3);
}
