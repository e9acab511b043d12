/*
 * Serves fixed-field code lists from the local fixcodes table, taking the model for a spec from
 * the fixcodes singleton. From that model it either builds a list of code-and-description infos or
 * reads the description for the spec's current content.
 */
package com.taltalix.resources.standalone;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.resources.FixCodeInfoImpl;
import com.taltalix.resources.FixCodesResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandaloneFixCodesResource implements FixCodesResource {

    private StandaloneFixCodesResource() {}

    @SuppressWarnings("unchecked")
    public List getFixCodesInfo(FieldSpec.Fix spec) {
        ArrayList list = new ArrayList();

        fixcodes oFixcodes = fixcodes.getInstance();
        PopModel model = oFixcodes.getModel(spec);
        // A spec with no model yields an empty list, not null.
        if (model == null)
            return list;

        Iterator iter = model.iterator();
        while (iter.hasNext()) {
            PopModel.Entry entry = (PopModel.Entry)iter.next();
            // Each info gets a null first argument plus the entry's code and description, added in
            // the model's iteration order.
            FixCodeInfo info = FixCodeInfoImpl.createInfo(null, entry.getCode(), entry.getDescription());
            list.add(info);
        }

        return list;
    }

    /**
     * Unlike getFixCodesInfo there is no null check here, so a model and an entry for the spec's
     * content must exist.
     */
    public String getFixCodeDescription(FieldSpec.Fix fieldSpec) {
        fixcodes oFixcodes = fixcodes.getInstance();
        PopModel model = oFixcodes.getModel(fieldSpec);
        PopModel.Entry entry = model.getEntry(fieldSpec.getContent());
        return entry.getDescription();
    }

    // singleton
    private static StandaloneFixCodesResource INSTANCE;
    public static synchronized StandaloneFixCodesResource getInstance() {
        if (INSTANCE == null)
            INSTANCE = new StandaloneFixCodesResource();
        return INSTANCE;
    }
}
