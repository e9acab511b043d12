package com.taltalix.text;

import com.taltalix.common.fields.ElementVisitor;

/**
 * A document element that manages the root fields.
 */
public class RecordRootElement extends RecordBranchElement {

    /** Element name. */
    public static final String Name = "record";

    /**
     * Create a root element.
     *
     * @param doc  A reference to the record document.
     */
    public RecordRootElement(RecordDocument doc) {
        // The root has no parent element.
        super(doc);
    }


    /**
     * Returns the string representation of this element.
     */
    public String toString() {
        return "RecordRootElement(" + getName() + ") " + getStartOffset()
                + "," + getEndOffset();
    }

    /**
     * Returns the name of the element.
     *
     * @see #Name
     */
    public String getName() {
        return RecordRootElement.Name;
    }

    /**
     * Starts visiting the FieldGroups in this root element.
     */
    public void startVisitor(ElementVisitor visitor) {
        // The visitor walks this element's field groups through the iterator handed to it here.
        visitor.setFieldGroups(iterator());
    }

} // RecordRootElement
