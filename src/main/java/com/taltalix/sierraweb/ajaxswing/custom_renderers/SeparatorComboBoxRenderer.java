/*
 * Renders SeparatorComboBox with the base combobox template, turning JSeparator entries into
 * divider items with empty text and code.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.taltalix.SeparatorComboBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSeparator;

public class SeparatorComboBoxRenderer extends JComboBoxRenderer {
    @Override
    protected Class<?> getTargetClass() {
        return SeparatorComboBox.class;
    }

    @Override
    protected List<Item> getItems(JComboBox<?> comboBox) {
        ComboBoxModel<?> model = comboBox.getModel();
        int amount = model.getSize();
        List<Item> items = new ArrayList<>(amount);

        for (int i = 0; i < amount; i++) {
            Object entry = model.getElementAt(i);

            if( entry instanceof JSeparator) {
                items.add(new Item("", "", true));
            } else {
                // Other entries use toString directly; a null entry throws NullPointerException
                // here.
                String text = entry.toString();
                items.add(new Item(text, ""));
            }
        }

        return items;
    }
}
