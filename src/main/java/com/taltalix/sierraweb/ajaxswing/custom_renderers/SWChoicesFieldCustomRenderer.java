/*
 * Keeps all of SWPopComboBoxCustomRenderer's behavior and changes only the template, to
 * choices-field.ftl.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

public class SWChoicesFieldCustomRenderer extends SWPopComboBoxCustomRenderer {
    private static final String TEMPLATE_FILE_NAME = "choices-field.ftl";

    @Override
    protected String getTemplateName() {
        return TEMPLATE_FILE_NAME;
    }

}
