/*
 * Wraps a text field with the given column size and maximum length as a changeable field whose
 * value is its text. Any text is valid.
 */
package com.taltalix.fields;

import com.taltalix.iiitextfield;

public class ChangeableTextField extends ChangeableField {

    private iiitextfield component;

    public ChangeableTextField(String label, int size, int maxLen, String note) {
        super(label);
        component = new iiitextfield(size);
        component.setMaxLength(maxLen);
        component.setAutoSelectAll(false);
        // A non-null note pre-fills the text, and that text becomes the value undo restores.
        if (note != null) {
            component.setText(note);
        }
        setEditableComponent(component);
    }

    protected String getEditedValue() {
        return component.getText();
    }

    protected void setEditedValue(String value) {
        component.setText(value);
    }

    public boolean hasValidValue() {
        return true;
    }
}
