/*
 * Renders SWFixFieldComboBox through choices-field.ftl, overriding only the accepted class, the
 * editability rule and the item list of JComboBoxRenderer. Each item's text comes from
 * SierraComboBoxHelper and its code from the entry, so unlike the base renderer the code field is
 * filled.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.taltalix.sierraweb.helpers.SierraComboBoxHelper;
import com.taltalix.sierraweb.ui.SWFixFieldComboBox;
import com.taltalix.sierraweb.ui.SelectableItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class SWFixFieldComboBoxCustomRenderer extends JComboBoxRenderer {
    private static final String TEMPLATE_FILE_NAME = "choices-field.ftl";

    @Override
    protected String getTemplateName() {
        return TEMPLATE_FILE_NAME;
    }

    @Override
    protected Class<?> getTargetClass() {
        return SWFixFieldComboBox.class;
    }

    @Override
    protected boolean isComboBoxEditable(JComboBox<?> comboBox) {
        // Editability follows isEditableFixField instead of isEditable, and still requires the
        // combo box to be enabled.
        return ((SWFixFieldComboBox)comboBox).isEditableFixField() && comboBox.isEnabled();
    }

    @Override
    protected List<Item> getItems(JComboBox<?> comboBox) {
        ComboBoxModel<?> comboBoxModel = comboBox.getModel();
        int size = comboBoxModel.getSize();
        List<Item> items = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            // Every model entry must be a SelectableItem; any other type throws ClassCastException
            // during rendering.
            SelectableItem entry = (SelectableItem) comboBoxModel.getElementAt(i);
            items.add(new Item(SierraComboBoxHelper.getComboItemText(entry), entry.getCode()));
        }

        return items;
    }

}
