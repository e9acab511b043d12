/*
 * Declares SMS Hub behavior keys as static instances of a subclass of the abstract behavior key
 * base, each tied to the SMS Hub application through the shared static field. The private
 * constructors forward everything to the base, one for each default-value form. An extra enum
 * variant leaves out maxValues and calls a different base constructor. The constants come after
 * the field they depend on.
 */
package com.taltalix.suite.apps.smshub;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumStub;

/**
 * Behavior keys for SMS Hub.
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * Must stay above TEST and OPERATIONAL_DISPOSITION. Static initializers run in source order,
     * so moving this below them would pass null to their super calls.
     */
    private static final ApplicationConstant app = ApplicationConstant.SMSHUB;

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
     * Enum form without a maxValues argument; whatever limit applies is left to the matching base
     * constructor.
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
     * The literal 3 boxes to Integer, so this uses the Integer constructor with maxValues 1,
     * customizable false and the TEST category.
     */
    public static final BehaviorKeyConstant TEST = new BehaviorKeyConstant(
            "test", CategoryConstant.TEST, "This is for test only.", 1, false,
            3);

    // App-specific
    public static final BehaviorKeyConstant OPERATIONAL_DISPOSITION = new BehaviorKeyConstant(
            "operational_disposition", CategoryConstant.SMSHUB,
            "Operational disposition of the hub's applications", 1, true,
            new BehaviorEnumStub("0", "Turned off"),
            new BehaviorEnumStub("1", "Domestic ( USA )"),
            new BehaviorEnumStub("2", "International"));
}
