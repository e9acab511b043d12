package com.taltalix.print_templates.gui;

import com.taltalix.milstring;

/**
 * Helper class for the options dialog to display the possible values for prompting.
 */
public class PromptMethod {
    /**
     * Compared by identity (==); the private constructor limits the values to these three.
     */
    public static final PromptMethod ALWAYS = new PromptMethod("Always");
    public static final PromptMethod ONCE = new PromptMethod("Once");
    public static final PromptMethod USE_TEMPLATE_FAMILY = new PromptMethod("Use Template Family");
    private String name;
    private PromptMethod(String name) {
	this.name = name;
    }
    public String toString() {
	// The displayed name is localised through milstring.
	return milstring.getInstance().getString(name);
    }
}
