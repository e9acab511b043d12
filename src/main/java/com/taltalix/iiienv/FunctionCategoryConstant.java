/*
 * Fixed set of function categories, each with a code, a display order from 1 to 10 and the
 * behavior key tied to it. A static map indexes the constants by code so that byCode turns a
 * stored code back into a constant. toString returns the code, so the two round-trip.
 */
package com.taltalix.iiienv;

import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;

import java.util.HashMap;
import java.util.Map;

public enum FunctionCategoryConstant {
    ACQ      ("acq",      1, BehaviorKeyConstant.FEATURE_ACQUISITIONS_ENABLED),
    CAT      ("cat",      2, BehaviorKeyConstant.FEATURE_CATALOGING_ENABLED),
    CIRC     ("circ",     3, BehaviorKeyConstant.FEATURE_CIRCULATION_ENABLED),
    SER      ("ser",      4, BehaviorKeyConstant.FEATURE_SERIALS_ENABLED),
    ERM      ("erm",      5, BehaviorKeyConstant.FEATURE_ELECTRONIC_RESOURCES_MANAGEMENT_ENABLED),
    ILL      ("ill",      6, BehaviorKeyConstant.FEATURE_INTER_LIBRARY_LOAN_ENABLED),
    PROGREG  ("progreg",  7, BehaviorKeyConstant.FEATURE_PROGRAMREG_ENABLED),
    ADMIN    ("admin",    8, BehaviorKeyConstant.FEATURE_ADMINISTRATION_ENABLED),
    MEDIA    ("media",    9, BehaviorKeyConstant.FEATURE_MEDIA_ENABLED),
    NR       ("nr",      10, BehaviorKeyConstant.FEATURE_ARTICLEREACH_ENABLED);

    /**
     * The static block below fills this map. Enum constants are created before the static
     * initializers, which run in textual order, so the map exists when the block runs and is
     * complete once the class is initialized.
     */
    private static final Map<String, FunctionCategoryConstant> byCode = new HashMap<String, FunctionCategoryConstant>();

    /**
     * Exact, case-sensitive lookup: byCode("circ") gives CIRC, while "CIRC", an unknown code or
     * null gives null.
     */
    public static FunctionCategoryConstant byCode(String code) {
        return byCode.get(code);
    }

    static {
        // Index the constants by their code.
        for (FunctionCategoryConstant functionCategory : FunctionCategoryConstant.values()) {
            byCode.put(functionCategory.code, functionCategory);
        }
    }

    private final String code;
    private final Integer displayOrder;
    private BehaviorKeyConstant behaviorKey;

    /**
     * Delegates with a null behavior key, so getBehaviorKey returns null for any constant built
     * through this form.
     */
    FunctionCategoryConstant(String code, Integer displayOrder) {
        this(code, displayOrder, null);
    }

    FunctionCategoryConstant(String code, Integer displayOrder, BehaviorKeyConstant behaviorKey) {
        this.code = code;
        this.displayOrder = displayOrder;
        this.behaviorKey = behaviorKey;
    }

    /**
     * @return the function category code; e.g., "acq"
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @return the display order
     */
    public Integer getDisplayOrder() {
        return this.displayOrder;
    }

    /**
     * @return the BehaviorKeyConstant corresponding to the Function Category
     */
    public BehaviorKeyConstant getBehaviorKey() {
        return behaviorKey;
    }

    public String toString() {
        return getCode();
    }
}
