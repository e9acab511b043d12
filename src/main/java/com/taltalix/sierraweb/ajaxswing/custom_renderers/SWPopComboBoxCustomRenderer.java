/*
 * Renders a pop combo box as HTML by filling a FreeMarker template with a data map and appending
 * the output to the page graphics. The map holds two groups of values: the input box (name, size,
 * selected index and text) and the dropdown (the maximum popup height and one combined string per
 * model entry). The template is loaded once on the first render and kept in a field for later
 * calls. Subclasses can change the template through getTemplateName while reusing getTemplateData.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

import com.creamtec.ajaxswing.rendering.TemplateEngine;
import com.creamtec.ajaxswing.rendering.html.HTMLPage;
import com.creamtec.ajaxswing.v4.ComponentGraphics;
import com.creamtec.ajaxswing.v4.render.TemplateRenderer;
import com.taltalix.core.PopListCellRenderer;
import com.taltalix.core.PopModel;
import com.taltalix.sierraweb.ui.SWPopComboBox;

import freemarker.template.Template;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class SWPopComboBoxCustomRenderer implements TemplateRenderer {

    /**
     * Stays null until the first renderComponent call or an explicit setTemplateName call, and is
     * reused after that.
     */
    Template template;

    public static final String TEMPLATE_FILE_NAME = "SWPopComboBoxCustomRenderer.ftl";

    @Override
    public void initialize() {
    }

    @Override
    public void renderComponent(ComponentGraphics g, Component component) throws Exception {
        Map<String, Object> data = getTemplateData(g.getPage(), component);
        // The custom-component folder is tried first, and default-component is used only when that
        // throws FileNotFoundException. Any other exception from loading propagates out of
        // renderComponent.
        if ( template == null ) {
            String fileName = File.separator + getTemplateName();
            try {
                setTemplateName("custom-component" + fileName);
            }
            catch ( FileNotFoundException ex ) {
                setTemplateName("default-component" + fileName);
            }

        }
        StringWriter writer = new StringWriter();
        template.process(data, writer);
        g.append(writer.toString());
    }

    /**
     * The template file this renderer renders with; subclasses render the same data through
     * their own template.
     */
    protected String getTemplateName() {
        return TEMPLATE_FILE_NAME;
    }

    public void setTemplateName( String templateName ) throws Exception {
        this.template = TemplateEngine.getInstance().getConfiguration().getTemplate(templateName);
    }

    /**
     * The input is placed at 0,0 within its container and sized from the combo box's own bounds.
     */
    private void addInput(Map<String, Object> data, HTMLPage page, SWPopComboBox comboBox) {
        data.put("parent_cb_name", page.getComponentName(comboBox));
        Rectangle bounds = comboBox.getBounds();
        data.put("position_top", 0);
        data.put("position_left", 0);
        data.put("input_width", bounds.width);
        data.put("input_height", bounds.height);
        // This is the selected index, not the selected value, so -1 is passed on when nothing is
        // selected.
        data.put("selected_item", comboBox.getSelectedIndex());
        data.put("content_text", comboBox.getText());
    }

    private void addDropdown(Map<String, Object> data, SWPopComboBox comboBox) {

        PopListCellRenderer renderer = (PopListCellRenderer) comboBox.getRenderer();
        ComboBoxUI ui = comboBox.getUI();
        // The code casts accessible child 0 of the UI to ComboPopup, so the combo's UI must expose
        // its popup there. The renderer must also be a PopListCellRenderer, or a
        // ClassCastException is thrown.
        ComboPopup popupElement = (ComboPopup)ui.getAccessibleChild(comboBox, 0);
        JList list = popupElement.getList();

        PopModel popModel = comboBox.getPopModel();
        data.put("dropdown_max_size", getPopupHeightForRowCount(renderer, list, comboBox.getMaximumRowCount()));

        // The options come from the PopModel, while the popup height is measured from the popup
        // JList, so the two sources must agree for the dropdown to fit.
        ArrayList<String> entryList = new ArrayList<String>();
        for ( int i = 0; i < popModel.size(); i++ ) {
            PopModel.Entry entry = popModel.getEntry(i);
            entryList.add(renderer.getCombinedString(entry));
        }
        data.put("options", entryList);
    }

    protected Map<String, Object> getTemplateData(HTMLPage page, Object component) throws Exception {
        Map<String, Object> root = new HashMap<String, Object>();
        SWPopComboBox comboBox = (SWPopComboBox)component;

        addInput(root, page, comboBox);
        addDropdown(root, comboBox);

        return root;
    }

    // Height of the first row times the row count; 100 per row when no row height is known
    private int getPopupHeightForRowCount( PopListCellRenderer renderer, JList list, int maxRowCount ) {
        Object value = null;
        int height = 0;
        if ( list.getModel().getSize() > 0 ) {
            value = list.getModel().getElementAt(0);
            Component c = renderer.getListCellRendererComponent(list, value, 0, false, false);
            height = c.getPreferredSize().height;
        }

        // For example, a first row 18 pixels high with a maximum row count of 8 gives 144. An
        // empty list, or a row whose preferred height is 0, gives 100 * 8 = 800.
        height = height == 0 ? 100 : height;
        return height * maxRowCount;
    }
}
