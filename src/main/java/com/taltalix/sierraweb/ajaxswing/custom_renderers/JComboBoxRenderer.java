/*
 * Renders a JComboBox as an HTML select through combobox.ftl. The final getComponentData collects
 * position, bounds, popup height, selected index, enabled and editable flags, items and editor id
 * into the map the template reads. Each value comes from its own protected method, so a subclass
 * can change one piece without touching the rest. Item is the per-entry record the template
 * iterates over.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.creamtec.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Renderer for JComboBox component. Render JComboBox as select HTML element.
 */
public class JComboBoxRenderer extends AbstractTemplateRenderer {
    private static final String TEMPLATE_NAME = "combobox.ftl";

    @Override
    protected String getTemplateName() {
        return TEMPLATE_NAME;
    }

    @Override
    protected Class<?> getTargetClass() {
        return JComboBox.class;
    }

    @Override
    protected final Map<String, Object> getComponentData(Component component) {
        if (component instanceof JComboBox) {
            JComboBox<?> comboBox = (JComboBox<?>) component;
            Map<String, Object> data = new HashMap<>();
            data.put("position", getPosition(comboBox));
            data.put("bounds", getBounds(comboBox));
            data.put("maxPopupHeight", getMaxPopupHeight(comboBox));
            data.put("selectedIndex", getSelectedIndex(comboBox));
            data.put("enabled", isComboBoxEnabled(comboBox));
            data.put("editable", isComboBoxEditable(comboBox));
            data.put("items", getItems(comboBox));
            data.put("editorId", getEditorId(comboBox));
            return data;
        } else {
            // Any component that is not a JComboBox is rejected here, even if a subclass widens
            // getTargetClass.
            throw new RenderCustomComponentException("ComboBoxTemplateRenderer is used for non JComboBox object");
        }
    }

    protected Point getPosition(JComboBox<?> comboBox) {
        // Always the origin, regardless of where the combo box sits in its parent.
        return new Point(0, 0);
    }

    protected Rectangle getBounds(JComboBox<?> comboBox) {
        return comboBox.getBounds();
    }

    /**
     * Get max popup viewport height of the select element of JComboBox component
     */
    protected int getMaxPopupHeight(JComboBox<?> comboBox) {
        ComboBoxUI ui = comboBox.getUI();
        // Casts accessible child 0 of the combo's UI to ComboPopup; a UI that exposes something
        // else there throws ClassCastException.
        ComboPopup popupElement = (ComboPopup) ui.getAccessibleChild(comboBox, 0);
        JList<?> list = popupElement.getList();

        @SuppressWarnings("unchecked")
        ListCellRenderer<Object> renderer = (ListCellRenderer<Object>) comboBox.getRenderer();
        int maxRowCount = comboBox.getMaximumRowCount();
        int height = 0;

        // Row height is measured from the first item only, rendered unselected and without focus.
        if (list.getModel().getSize() > 0) {
            Object value = list.getModel().getElementAt(0);
            Component c = renderer.getListCellRendererComponent(list, value, 0, false, false);
            height = c.getPreferredSize().height;
        }

        // A zero height (empty model or zero-height cell) falls back to 100 px per row. For
        // example, a 20 px row with a maximum row count of 8 gives 160, while an empty model with
        // 8 rows gives 800.
        return (height == 0 ? 100 : height) * maxRowCount;
    }

    /**
     * Get selected item index in JComboBox
     */
    protected int getSelectedIndex(JComboBox<?> comboBox) {
        return comboBox.getSelectedIndex();
    }

    /**
     * Check if JComboBox is enabled
     */
    protected boolean isComboBoxEnabled(JComboBox<?> comboBox) {
        return comboBox.isEnabled();
    }

    /**
     * Check if JComboBox is enabled and editable
     */
    protected boolean isComboBoxEditable(JComboBox<?> comboBox) {
        // A disabled combo box reports false even when setEditable(true) was called.
        return comboBox.isEnabled() && comboBox.isEditable();
    }

    /**
     * Get list of Items to render select element of JComboBox
     */
    protected List<Item> getItems(JComboBox<?> comboBox) {
        ComboBoxModel<?> model = comboBox.getModel();
        int amount = model.getSize();
        List<Item> items = new ArrayList<>(amount);

        for (int i = 0; i < amount; i++) {
            Object entry = model.getElementAt(i);
            // Null entries become empty text; every item's code is empty in this renderer.
            String text = entry == null ? "" : entry.toString();

            if (!text.isEmpty()) {
                items.add(new Item(text, ""));
            } else {
                items.add(new Item("", ""));
            }
        }

        return items;
    }

    /**
     * Builds the client id of the editor field from the editor component's name, adding the combo
     * box's postfix when it has one and appending "Input".
     */
    protected String getEditorId(JComboBox<?> comboBox) {
        Component editorComponent = comboBox.getEditor().getEditorComponent();
        String namePostfix = extractNamePostfixIfAny(comboBox);
        String editorId;

        if (namePostfix != null) {
            editorId = NameUtils.getComponentName(editorComponent, namePostfix);
        } else {
            editorId = NameUtils.getComponentName(editorComponent);
        }

        return editorId + "Input";
    }

    /**
     * Finds the postfix by comparing the component's full id with the id built using a blank
     * postfix and trimmed. As a sample trace, a full id "a7" against a basic id "a" yields "7".
     * The method also records the full id on the component as a side effect.
     */
    private String extractNamePostfixIfAny(JComponent comp) {
        String postfix = null;

        String componentId = NameUtils.getComponentName(comp);
        String componentBasicId = NameUtils.getComponentName(comp, " ");
        //here we store name in the client property
        comp.putClientProperty("ajaxswing.name", componentId);

        // the basic name is built with a blank postfix, which is trimmed off here
        componentBasicId = componentBasicId.trim();

        // Equal lengths, or a full id that does not start with the basic id, leave the postfix
        // null.
        if (componentBasicId.length() != componentId.length()) {
            if (componentId.startsWith(componentBasicId)) {
                postfix = componentId.substring(componentBasicId.length());
            }
        }

        return postfix;
    }

    /**
     * Immutable entry that the template reads through its getters: text is the shown label, code
     * is an optional value, and isDivider marks a separator row. The two-argument constructor sets
     * isDivider to false.
     */
    public static class Item {
        public final String text;
        public final String code;
        public final boolean isDivider;

        protected Item(String text, String code) {
            this(text, code, false);
        }

        protected Item(String text, String code, boolean isDivider) {
            this.text = text;
            this.code = code;
            this.isDivider = isDivider;
        }

        public String getText() {
            return text;
        }

        public String getCode() {
            return code;
        }

        public boolean getIsDivider() {
            return isDivider;
        }
    }
}
