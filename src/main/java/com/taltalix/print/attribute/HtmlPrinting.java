/*
 * Defines an HTML printing mode with three fixed instances, with codes 0, 1 and 2, and no public
 * constructor. EnumSyntax looks up each instance's printed name and its deserialized singleton
 * through the two tables below.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.EnumSyntax;

/**
 *
 * The HtmlPrinting class is a printing attribute class, a set of
 * enumeration values, that specify the available HTML printing modes.
 */

public final class HtmlPrinting extends EnumSyntax implements DocAttribute
{

    public static final HtmlPrinting HTML_PRINTING_DISABLE = new HtmlPrinting(0);
    public static final HtmlPrinting HTML_PRINTING_ALLOWED = new HtmlPrinting(1);
    public static final HtmlPrinting HTML_PRINTING_ALWAYS = new HtmlPrinting(2);

    protected HtmlPrinting(int e)
    {
	super(e);
    }

    /**
     * Entry i names the constant with code i, so this order must match the constants' codes.
     */
    private static final String[] htmlStringTable = {
	"HTML printing disable",
	"HTML printing allowed",
	"HTML printing always" };

    private static final HtmlPrinting[] htmlEnumValueTable = {
	HTML_PRINTING_DISABLE,
	HTML_PRINTING_ALLOWED,
	HTML_PRINTING_ALWAYS };

    protected String[] getStringTable()
    {
	// Returns a copy, so callers cannot change the shared table.
	return htmlStringTable.clone();
    }

    protected EnumSyntax[] getEnumValueTable()
    {
	return (EnumSyntax[])htmlEnumValueTable.clone();
    }

    public final Class getCategory()
    {
	// The category is this class itself, so an attribute set holds at most one HtmlPrinting value.
	return HtmlPrinting.class;
    }

    public final String getName()
    {
	return "html-printing";
    }

}
