/*
 * Represents the one-character tag at the start of a field; it reads the tag from the document
 * text and returns it in lowercase. The constructor marks digit tags, and every tag in ILL
 * records, to show the group label, and gives tags under user-created fields a tag validator for
 * the record type. setTag passes changes to the owning AbstractRecordDocument at this element's
 * start offset. The element is fixed-length and unbreakable, is never editable under FixFields,
 * and drops the editable text attributes.
 */
package com.taltalix.text;

import com.taltalix.record.RecordType;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

public class FieldGroupTag extends RecordContentElement
{
    public static final String Name = "field_group";
    public static final char UNKNOWN_TAG = '?';


    public FieldGroupTag (RecordElement parent, int offs0, int offs1)
    {
        super(parent, offs0, offs1);

        char tag = getTag();
        if (Character.isDigit(tag)
         || getRecordType() == RecordType.ILL) {
            RecordConstants.setFieldGroupDisplay(this,
                RecordConstants.ShowFieldGroupLabel);
        }
        if (parent instanceof VarField
         && ((VarField)parent).isUserCreated()) {
            setValidator(FieldGroupTagValidator.getInstance(getRecordType()));
        }
    }


    public char getTag ()
    {
        char tag = '\0';
        // An empty element yields '\0'; if the read fails, the error is printed and '\0' is kept.
        if (getStartOffset() != getEndOffset()) {
            try {
                Segment txt = new Segment();
                getText(0, 1, txt);
                tag = txt.array[txt.offset];
            }
            catch (BadLocationException e) {
                System.err.println("FieldGroupTag.getTag failed: " + e);
            }
        }
        // Uppercase is folded, so 'A' is returned as 'a'.
        if (Character.isUpperCase(tag)) {
            tag = Character.toLowerCase(tag);
        }
        return tag;
    }


    /**
     * Sets the tag of this element to be the given value.
     *
     * @param tag  the tag to assign to this element.
     * @param user  if true, then create a user-created field group.
     */
    public void setTag (char tag, boolean user)
        throws BadLocationException
    {
        int offs = getStartOffset();
        RecordDocument doc = getRecordDocument();
        // For documents that are not AbstractRecordDocument, setTag does nothing.
        if (doc instanceof AbstractRecordDocument) {
            ((AbstractRecordDocument)doc).setFieldGroupTag(offs, tag, user);
        }
    }


    public String toString ()
    {
        return "FieldGroupTag(" + getName() + ") " + getStartOffset()
                + "," + getEndOffset();
    }


    public String getName ()
    {
        return Name;
    }


    public AttributeSet getBaseAttributes ()
    {
        return getRecordDocument().getStyle("fieldGroupStyle");
    }


    protected Object getTextAttributes ()
    {
        // The editable attributes are not used for the tag.
        Object name = super.getTextAttributes();
        // The tag is not given the editable text attributes, so it is not styled as editable
        // content.
        if (name == RecordConstants.EditableAttributes) {
            name = null;
        }
        return name;
    }


    public boolean isEditable ()
    {
        if (getParentElement() instanceof FixFields) {
            return false;
        }
        return super.isEditable();
    }


    public boolean isBreakable ()
    {
        return false;
    }


    public boolean hasFixedLength ()
    {
        return true;
    }
}
