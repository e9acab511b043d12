package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;

/**
 * NOTE: this is a iii extension to the Java Print Service API.
 *
 * This integer-valued attribute specifies the font style,
 * in the range 0 to 2.
 */
public final class FontStyle extends IntegerSyntax
    implements DocAttribute, PrintRequestAttribute, IIIPrintAttribute
{

    public FontStyle(int value) {
	// IntegerSyntax throws IllegalArgumentException for values outside 0 to 2.
	super(value, 0, 2);
    }

    public boolean equals(Object object) {
	// The instanceof check keeps another IntegerSyntax attribute with the same value from
	// comparing equal.
	return super.equals(object) && (object instanceof FontStyle);
    }

    public final Class getCategory() {
	return FontStyle.class;
    }

    public final String getName() {
	return "font-style";
    }
        
}
