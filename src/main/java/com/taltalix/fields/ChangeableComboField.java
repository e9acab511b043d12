/*
 * Wraps a combobox as a changeable field whose value is the selected code. An empty selection is
 * reported as the caller's unselectedCode.
 */
package com.taltalix.fields;

import com.taltalix.combobox;

public class ChangeableComboField extends ChangeableField {

    private combobox component;
    private String unselectedCode;

    public ChangeableComboField(String label, combobox choices, String unselectedCode) {
        super(label);
        this.component = choices;
        this.unselectedCode = unselectedCode;
        setEditableComponent(component);
    }

    protected String getEditedValue() {
        String selection = component.getCode();
        // With unselectedCode "NONE", an empty code returns "NONE", while a code "X" is returned
        // unchanged.
        if (selection.equals(""))
            return unselectedCode;
        else
            return selection;
    }

    protected void setEditedValue(String value) {
        component.setCode(value);
    }

    /**
     * Any selection counts as valid.
     */
    public boolean hasValidValue() {
        return true;
    }
}
