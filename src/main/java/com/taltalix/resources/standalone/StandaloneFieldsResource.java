/*
 * Answers field-definition queries from locally held tables. Fixed-field specs go straight to the
 * fixflds instance, while variable-field specs are looked up in varflds by record type and the
 * spec's tag.
 */
package com.taltalix.resources.standalone;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.fixflds;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.varflds;

public class StandaloneFieldsResource implements FieldsResource {

    private StandaloneFieldsResource() {}

    public FieldsResource.FixInfo getInfo(FieldSpec.Fix spec) {
        return fixflds.getInstance().getEntry(spec);
    }

    public FieldsResource.VarInfo getInfo(RecordType rectype, FieldSpec.Var spec) {
        // The tag is passed as a String, since getEntry takes the tag in that form.
        String tag = String.valueOf(spec.getTag());
        return varflds.getInstance().getEntry(rectype, tag);
    }

    // singleton
    private static StandaloneFieldsResource INSTANCE;
    /**
     * Synchronized so concurrent first calls create just one instance.
     */
    public static synchronized StandaloneFieldsResource getInstance() {
        if (INSTANCE == null)
            INSTANCE = new StandaloneFieldsResource();
        return INSTANCE;
    }
}
