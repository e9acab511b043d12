package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

/**
 * Subclass of Common MARCMatcher that overrides matches() method
 * to accept VarField objects when we call matches().
 */
public class MARCMatcher extends com.taltalix.common.fields.MARCMatcher {

    /**
     * Constructor creates MARCMatcher that will accept variable fields that
     * match the tags in the given specs argument enumerated in the fields.
     **/
    public MARCMatcher(String sSpec) {

        super(sSpec);
    }

    /**
     * Returns <b>true</b> if the var field base tag is extracted from
     * the field that matches any of the tags enumerated by the spec.
     * Returns <b>false</b> if the var field base tag is not extracted from
     * the field that matches any of the tags enumerated by the spec.
     * ASSUMES: spec != null.
     **/
    public boolean matches(FieldSpec.Var spec) {

        // Non-MARC fields never match.
        if (!spec.isMARC()) {

            return false;
        }

        // Note: use custom matching algorithm for MARC fields not in Common
        if (spec instanceof VarField) {

            // VarField specs are matched on the MARC information that FieldUtils derives from
            // them, not by the superclass test.
            return matches(FieldUtils.getMARCInfo((VarField) spec));
        }

        return super.matches(spec);
    }

}
