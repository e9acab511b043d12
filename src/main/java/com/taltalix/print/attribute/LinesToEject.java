package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;

public final class LinesToEject extends IntegerSyntax implements DocAttribute,
        PrintRequestAttribute, IIIPrintAttribute {

	public LinesToEject(int value) {
        // Zero is accepted, and negative values make IntegerSyntax throw IllegalArgumentException.
        super(value, 0, Integer.MAX_VALUE);
    }

    /**
     * Tests if object is equivalent to this attribute.
     * 
     * @param object Object to compare.
     * @return <CODE>true</CODE> if two objects are equal
     *         otherwise <CODE>false</CODE>.
     */
    public boolean equals(Object object) {
        // Both value and class must match, so an equal-valued CharacterMargin or FontSize is not
        // equal to this.
        return super.equals(object) && object instanceof LinesToEject;
    }

    /**
     * Returns the category of this class.
     * 
     * @return The class <CODE>LinesToEject</CODE>
     * itself.
     */
    public final Class getCategory() {
        return LinesToEject.class;
    }

    /**
     * Returns the name of this attribute.
     * 
     * @return The name is "lines-to-eject".
     */
    public final String getName() {
        return "lines-to-eject";
    }

}
