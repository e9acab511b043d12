package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;

/**
 * Doc attribute that, when present, instructs the print service not to
 * escape HTML metacharacters.
 */

public class AvoidHtmlEscape implements DocAttribute {

    public AvoidHtmlEscape() {
    }

    /**
     * The category is the class itself, so an attribute set holds at most one; its presence alone
     * carries the meaning.
     */
    public final Class<? extends DocAttribute> getCategory() {
	return AvoidHtmlEscape.class;
    }

    public final String getName() {
	return "avoid-html-escape";
    }
}
