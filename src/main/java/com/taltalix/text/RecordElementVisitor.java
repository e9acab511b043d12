package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementVisitor;

/**
 * Abstract superclass of record element visitors.
 * RecordElementVisitor adds support for visiting ElementSpecs
 * implemented by the RecordElements.
 */
public abstract class RecordElementVisitor extends ElementVisitor {

    /**
     * Returns the next element in this visitor, if there is one.
     */
    public RecordElement nextElement() {
        // Returns null both at the end and when the next spec is not a RecordElement. That spec is
        // consumed either way.
        RecordElement elem = null;
        if (hasNext()) {
            ElementSpec spec = next();
            if (spec instanceof RecordElement) {
                elem = (RecordElement)spec;
            }
        }
        return elem;
    }

} // RecordElementVisitor
