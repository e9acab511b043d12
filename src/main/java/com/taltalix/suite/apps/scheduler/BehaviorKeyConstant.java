/*
 * Defines Scheduler behavior keys as a subclass of the shared abstract behavior key, where each
 * constructor adds the Scheduler application constant and passes the rest to the base. The six
 * private constructors differ only in the type of the final default-value argument, so the
 * compiler picks one from the value given. Every constructor is private, so only code inside this
 * class can create instances.
 */
package com.taltalix.suite.apps.scheduler;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Behavior keys for Scheduler
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * Every super call below passes this as its first argument, so each key built here belongs to
     * Scheduler. Any static key constant added to this class must be declared after this field,
     * because static fields initialize in source order and a key created earlier would still see
     * null here.
     */
    private static final ApplicationConstant app = ApplicationConstant.SCHEDULER;

    /**
     * An int literal such as 3 boxes to Integer and reaches this constructor before any varargs
     * overload is considered.
     */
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
     * Used for a list of enum choices; maxValues is forwarded unchanged and is separate from how
     * many choices are listed.
     */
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
}
