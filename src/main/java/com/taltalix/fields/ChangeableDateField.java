/*
 * Wraps a date entry component, limited to the given date range, as a changeable field whose value
 * is its text.
 */
package com.taltalix.fields;

import com.taltalix.AnyDatefield;
import com.taltalix.datefield;

import java.util.Calendar;

public class ChangeableDateField extends ChangeableField {

    private AnyDatefield component;

    public ChangeableDateField(String label, Calendar first, Calendar last) {
        super(label);
        this.component = datefield.getInstance();
        this.component.setDateRange(first, last);
        component.asComponent().setDoubleBuffered(false);
        setEditableComponent(component.asComponent());
    }

    protected String getEditedValue() {
        return component.getText();
    }

    protected void setEditedValue(String value) {
        component.setText(value);
    }

    public boolean hasValidValue() {
        // Valid when getDate yields a date or the field is blank. Non-blank text for which getDate
        // returns null fails.
        Calendar date = component.getDate();
        return ((date != null) || (component.isDateBlank()));
    }
}
