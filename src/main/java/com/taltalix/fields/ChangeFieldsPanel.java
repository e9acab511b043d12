/*
 * Shows a list of ChangeableField objects one under another, each row being a label and the
 * field's outer component. It also reports the first invalid value among the fields being edited.
 * setFields must run before getValidationError, because the field list is created there. Each
 * field's outer component is built while the field is added, before disableEdit closes the
 * toggleable ones, because closing a field updates links that exist only after its outer component
 * is built.
 */
package com.taltalix.fields;

import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lays out changeable fields as label and field rows. Every toggleable field starts in the closed,
 * non-editing state; a field that is not toggleable stays open, as it has no modify link.
 */
public class ChangeFieldsPanel extends iiipanel {
    public static milstring m_String = milstring.getInstance();

    private List<ChangeableField> fields;
    private JPanel fieldsPanel;

    public ChangeFieldsPanel() {
        fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridBagLayout());
        fieldsPanel.setDoubleBuffered(false);
        add(fieldsPanel, BorderLayout.CENTER);
    }

    public String getValidationError() {
        // Only fields being edited are checked, so a closed field with a bad value passes. Returns
        // null when every open field is valid or no field is open.
        for (ChangeableField field : fields) {
            if (field.isEditEnabled() && !field.hasValidValue()) {
                return m_String.format("The '%0' field has an invalid value",
                                         field.getLabel());
            }
        }
        return null;
    }

    public void setFields(List<ChangeableField> initialFields) {
        // A new list replaces any earlier fields, but components already added to fieldsPanel are
        // not removed here.
        fields = new ArrayList<ChangeableField>();
        if (initialFields != null)
            for (ChangeableField field : initialFields)
                addField(field);
        // Fixes the preferred size at the value computed once all rows are in place.
        fieldsPanel.setPreferredSize(fieldsPanel.getPreferredSize());
        disableEdit();
    }

    private void addField(ChangeableField field) {
        fields.add(field);
        // The label's constraints have no fill and a 5-pixel right inset, while the field's use
        // HORIZONTAL fill. Both are anchored NORTHWEST with a 10-pixel bottom inset, which spaces
        // the rows.
        iiigbc labelgbc = new iiigbc(0, -1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(0, 0, 10, 5), 0, 0);
        iiigbc fieldgbc = new iiigbc(1, -1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0);
        JLabel label = computil.getJLabel(field.getLabel() + ":");
        fieldsPanel.add(label, labelgbc);
        JComponent component = field.getOuterComponent();
        // The label is tied to the editable component, not to the outer panel, so label focus goes
        // to the input itself.
        label.setLabelFor(field.getEditableComponent());
        fieldsPanel.add(component, fieldgbc);
    }

    private void disableEdit() {
        // Fields marked not toggleable are left open.
        for (ChangeableField field : fields) {
            if (field.isToggleable())
                field.setEditEnabled(false);
        }
    }
}
