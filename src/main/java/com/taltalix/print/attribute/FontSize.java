package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;

public final class FontSize extends IntegerSyntax implements DocAttribute,
        PrintRequestAttribute, IIIPrintAttribute {
	
	public FontSize(int value) {
        // Only 6 through 24 are accepted; any other value makes IntegerSyntax throw
        // IllegalArgumentException.
        super(value, 6, 24);
    }

    /**
     * Tests if object is equivalent to this attribute.
     * 
     * @param object Object to compare.
     * @return <CODE>true</CODE> if two objects are equal
     *         otherwise <CODE>false</CODE>.
     */
    public boolean equals(Object object) {
        // The class must match as well, so another integer attribute holding 12 does not equal
        // FontSize 12.
        return super.equals(object) && object instanceof FontSize;
    }

    /**
     * Returns the category of this class.
     * 
     * @return The class <CODE>FontSize</CODE>
     * itself.
     */
    public final Class getCategory() {
        return FontSize.class;
    }

    /**
     * Returns the name of this attribute.
     * 
     * @return The name is "font-size".
     */
    public final String getName() {
        return "font-size";
    }

}
