/*
 * Renders SierraJComboBox with the base template and picks each item's text by the entry's type.
 * Separators become divider items, RecordType uses its display text, OutputType its name,
 * PromptingInfo a prompt label or the chosen template family name, and anything else its toString.
 * Every item's code is empty.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.taltalix.PrintTemplatesSettingsPanel;
import com.taltalix.SierraJComboBox;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.PromptMethod;
import com.taltalix.print_templates.gui.PromptingInfo;
import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSeparator;

public class SierraJComboBoxCustomRenderer extends JComboBoxRenderer {
    @Override
    protected Class<?> getTargetClass() {
        return SierraJComboBox.class;
    }

    @Override
    protected List<Item> getItems(JComboBox<?> comboBox) {
        ComboBoxModel<?> model = comboBox.getModel();
        int amount = model.getSize();
        List<Item> items = new ArrayList<>(amount);

        for (int i = 0; i < amount; i++) {
            // A null entry matches none of the type checks and reaches toString, which throws
            // NullPointerException.
            Object entry = model.getElementAt(i);

            if (entry instanceof JSeparator) {
                items.add(new Item("", "", true));
            } else {
                String text;
                if (entry instanceof RecordType) {
                    text = ((RecordType)entry).getDisplay();
                } else if (entry instanceof OutputType) {
                    text = ((OutputType)entry).getName();
                } else if (entry instanceof PromptingInfo) {
                    PromptingInfo pi = (PromptingInfo) entry;
                    // ONCE and ALWAYS map to the panel's fixed prompt labels; any other prompt
                    // method shows the selected template family name.
                    if (pi.getPromptMethod() == PromptMethod.ONCE) {
                        text = PrintTemplatesSettingsPanel.PROMPT_FOR_TEMPLATE;
                    } else if (pi.getPromptMethod() == PromptMethod.ALWAYS) {
                        text = PrintTemplatesSettingsPanel.ALWAYS_PROMPT_FOR_TEMPLATE;
                    } else {
                        text = pi.getSelectedTemplateFamilyName();
                    }
                } else {
                    text = entry.toString();
                }

                // A null or empty text from any branch, such as a missing family name, becomes an
                // empty item rather than a null label.
                if (text != null && !text.isEmpty()) {
                    items.add(new Item(text, ""));
                } else {
                    items.add(new Item("", ""));
                }
            }
        }

        return items;
    }
}
