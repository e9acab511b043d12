package com.taltalix.text;

/**
 * Differs here from RecordContentElement only in its name. getName always returns Name, which
 * identifies it in the Document/Style system.
 */
public class HiddenContentElement extends RecordContentElement {

	/**
		Identifies the HiddenContentElement within the Document/Style system. */

	public static final String		Name = "hidden_content";

	/**
		Call super-class constructor. */

    public HiddenContentElement(RecordElement parent, int offs0, int offs1) {
        super(parent, offs0, offs1);
    }

	/**
		Return string representation for debugging. */

	public String toString() {
		return "HiddenContentElement(" + getName() + ") " + 
			getStartOffset() + "," + getEndOffset();
	}

    /**
     	Return the name of this AttributeSet and AttributeContext. */

    public String getName() {
        return Name;
    }
}
