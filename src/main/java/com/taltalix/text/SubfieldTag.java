package com.taltalix.text;

import com.taltalix.MARCFormatManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;

/**
 * The tag portion of a subfield, represented by the pipe and subfield code
 * (example:  |a), or on rare occasions, just the pipe (example:  |)
 */
public class SubfieldTag extends RecordContentElement {
	/**
	 * Name of this element, which is used for display in the 3-line display.
	 */
	public static final String Name = "subfield_tag";

	/* ************************************************************ */
	/*                      constructor                             */
	/* ************************************************************ */
	public SubfieldTag(RecordElement parent, int offs0, int offs1) {
		super(parent, offs0, offs1);
		setValidator(MARCFormatManager.getValidator(this));
		if (!((AbstractRecordDocument) getDocument()).isLTRDominant()) {
			// Add a left indent to the subfield tag for record documents
			// with RTL dominant text (e.g. Arabic)
			StyleConstants.setLeftIndent(this, 3);
		}
	} // constructor

	/* ************************************************************ */
	/*                      getTag                                  */
	/* ************************************************************ */
	public char getTag() {
		char tag = 0;
		int offs0 = getStartOffset();
		// A full tag is two characters, as in "|a". A zero-length tag, like the one in front of a
		// field's first subfield, fails this test.
		if ((offs0 + 2) > getEndOffset()) {
			// Default to 'a' in case of bad data
			tag = 'a';
		} else {
			try {
				Segment txt = new Segment();
				// Position 1 is the character after the pipe.
				getText(1, 1, txt);
				tag = txt.array[txt.offset];
			} catch (BadLocationException e) {
				// If the read fails, the tag stays 0.
				System.err.println("Subfield.getTag failed: " + e);
			}
		}
		return tag;
	} // getTag

	/* ************************************************************ */
	/*                      getSubfieldCode                         */
	/* ************************************************************ */
	public char getSubfieldCode() {
		// Returns 0 when the character before the code is not DELIMITER or the read fails.
		char tag = 0;
		int offs0 = getStartOffset();
		if ((offs0 + 2) > getEndOffset()) {
			// Default to 'a' in case of bad data
			tag = 'a';
		} else {
			try {
				Segment txt = new Segment();
				getText(1, 1, txt);
				if (txt.array[txt.offset - 1] == Subfield.DELIMITER) {
					// The character at offset1 is only considered a tag
					// if preceded by the subfield delimiter (|)
					tag = txt.array[txt.offset];
				}
			} catch (BadLocationException e) {
				System.err.println("Subfield.getTag failed: " + e);
			}
		}
		return tag;
	} // getSubfieldCode

	/* ************************************************************ */
	/*                      toString                                */
	/* ************************************************************ */
	public String toString() {
		return "SubfieldTag(" + getName() + ") " + getStartOffset() + "," + getEndOffset() + "\n";
	} // toString

	/* ************************************************************ */
	/*                      getName                                 */
	/* ************************************************************ */
	public String getName() {
		return Name;
	} // getName

	/* ************************************************************ */
	/*                      getTextAttributes                       */
	/* ************************************************************ */
	protected Object getTextAttributes() {
		/* ************************************************************ */
		/*  If this RecordElement uses the default attributes for       */
		/*  editable data, replace them with the subfield tag           */
		/*  attributes to change the color.                             */
		/* ************************************************************ */
		Object name = super.getTextAttributes();
		// This is a reference comparison. Only the shared EditableAttributes object is swapped;
		// any other attribute object passes through unchanged.
		if (name == RecordConstants.EditableAttributes) {
			name = RecordConstants.SubfieldTagAttributes;
		}
		return name;
	} // getTextAttributes

} // class SubfieldTag
