package com.taltalix.print_templates.gui;

 /**
 * Holds the information about the selection of PromptMethod and
 * template family.
 *
 */
public class PromptingInfo {

    private PromptMethod promptMethod;
    private String templateFamilyName;

    /* Constructor taking an explicit PromptMethod; no template family is selected */
    public PromptingInfo(PromptMethod promptMethod) {
        // No family is chosen here, so getSelectedTemplateFamilyName returns null.
        this.promptMethod = promptMethod;
        templateFamilyName = null;
    }

    /* Constructor if PromptMethod.USE_TEMPLATE_FAMILY */
    public PromptingInfo(String templateFamilyName) {
        this.templateFamilyName = templateFamilyName;
        // Giving a family name always sets USE_TEMPLATE_FAMILY, so callers need not pass the
        // method.
        promptMethod = PromptMethod.USE_TEMPLATE_FAMILY;
    }

    public PromptMethod getPromptMethod() {
        return promptMethod;
    }

    public String getSelectedTemplateFamilyName() {
        return templateFamilyName;
    }
}
