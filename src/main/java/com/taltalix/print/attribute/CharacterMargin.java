package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.PrintRequestAttribute;

public final class CharacterMargin extends IntegerSyntax implements DocAttribute,
        PrintRequestAttribute, IIIPrintAttribute {

	public CharacterMargin(int value) {
        // Accepts 0 through Integer.MAX_VALUE; a negative value makes IntegerSyntax throw
        // IllegalArgumentException.
        super(value, 0, Integer.MAX_VALUE);
    }

    /**
     * Tests if object is equivalent to this attribute.
     *
     * @return <CODE>true</CODE> if two attributes are equal, <CODE>false</CODE>
     * otherwise.
     */
    public boolean equals(Object object) {
        // The instanceof check keeps another IntegerSyntax attribute with the same value from
        // comparing equal.
        return super.equals(object) && object instanceof CharacterMargin;
    }

    /**
     * Returns the category of this class.
     *
     * @return The class <CODE>CharacterMargin</CODE> itself.
     */
    public final Class getCategory() {
        return CharacterMargin.class;
    }

    /**
     * Returns the name of this attribute.
     *
     * @return The name is "character-margin".
     */
    public final String getName() {
        return "character-margin";
    }

}
