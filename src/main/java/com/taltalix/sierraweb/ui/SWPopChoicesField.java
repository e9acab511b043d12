/*
 * Each constructor hands a new SWChoicesField, plus any model, flag or default index, to the
 * matching SWPopField constructor, then enables editing.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;

/**
 * A pop field backed by an editable SWChoicesField.
 *
 */
public class SWPopChoicesField extends SWPopField {
    public SWPopChoicesField() {
        super(new SWChoicesField());
        // Editing is switched on only after the superclass constructor returns, so each
        // constructor below repeats this call.
        setAllowEdit(true);
    }
    public SWPopChoicesField(PopModel model) {
        super(new SWChoicesField(), model);
        setAllowEdit(true);
    }
    public SWPopChoicesField(boolean bEnableEnterOnSelectionChange) {
        super(new SWChoicesField(), bEnableEnterOnSelectionChange);
        setAllowEdit(true);
    }
    public SWPopChoicesField(PopModel model, int defaultIndex) {
        super(new SWChoicesField(), model, defaultIndex);
        setAllowEdit(true);
    }
}
