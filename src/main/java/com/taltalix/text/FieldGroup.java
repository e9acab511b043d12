/*
 * Groups the field elements that share a tag in a record document and enforces that group's
 * editing rules. The constraint built in the constructor from the record type and tag drives most
 * behaviour: whether the group can be viewed, counts as user-created, holds fixed-length fields,
 * and which grid border it starts with. canReplace checks a text replace request against field
 * boundaries before a child field judges it, and verify adds singleton-tag and check-in card
 * failures to a shared result. Borders are kept as element attributes through RecordConstants.
 */
package com.taltalix.text;

import com.taltalix.cardmodel;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.varflds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

/**
 * Element that represents a group of fields.
 *
 */
public class FieldGroup extends RecordBranchElement
                        implements FieldGroupSpec
{
    public static final String Name = "fields";
    protected static final Border FIELD_GROUP_GRID_BORDER_DEFAULT =
        BorderFactory.createEmptyBorder(1, 0, 3, 0);
    /**
     * Insets are top, left, bottom, right; the constructor uses this one for groups without
     * fixed-length fields.
     */
    protected static final Border FIELD_GROUP_GRID_BORDER_SMALL_BOTTOM_RIGHT =
        BorderFactory.createEmptyBorder(0, 0, 3, 3);
    protected static final Border FIELD_GROUP_GRID_BORDER_SMALL_BOTTOM =
        BorderFactory.createEmptyBorder(0, 0, 3, 0);
    protected static final Border FIELD_GROUP_GRID_BORDER_BIG_BOTTOM =
        BorderFactory.createEmptyBorder(0, 0, 18, 3);

    public static varflds varfldsInfo = varflds.getInstance();

    /**
     * Created once per group from the record type and tag, and consulted for regular status, tag
     * membership and fixed-field content.
     */
    private FieldGroupSpec.Constraint constraint;
    private boolean canView = true;
    /**
     * Remembers the last editability applied so that a repeated call with the same value skips
     * walking the children.
     */
    private boolean m_bEditable = true;
    /**
     * Kept exactly as passed to the constructor; contains() asks the constraint, which may accept
     * other tags.
     */
    private char m_FieldTag;


    public FieldGroup (RecordElement parent, char cTag)
    {
        super(parent);

        RecordDocument doc = getRecordDocument();
        RecordID recID = doc.getRecordID();
        // With no record id the record type is null, and the constraint is created for a null
        // type.
        RecordType rectype = (recID != null)?recID.getRecordType():null;

        constraint = FieldGroupSpec.Constraint.create(rectype, cTag);
        m_FieldTag = cTag;

        // A numeric constraint is hidden unless the record type lists this tag among its display
        // tags; for example, tag '5' in a type whose display tags lack '5' gives canView false.
        if (constraint.isNumeric()
         && !varfldsInfo.getDisplayTags(rectype).contains(cTag)) {
            canView = false;
        }

        if (!containsFixFields()) {
            RecordConstants.setGridBorder(this,
                                FIELD_GROUP_GRID_BORDER_SMALL_BOTTOM_RIGHT);
        }
        else {
            RecordConstants.setGridBorder(this,
                                FIELD_GROUP_GRID_BORDER_DEFAULT);
        }
    }


    public boolean canView ()
    {
        return canView;
    }


    public boolean isUserCreated ()
    {
        return constraint.isRegular();
    }


    /**
     * 	Sets whether the field group can be edited. In case that
     * the field group does not contain user-created fields this
     * method performs no action.
     *
     */	
    public void setEditable(boolean editable) {
        // Groups that are not user-created ignore the call, so their flag stays true.
        if (!isUserCreated())
            return;
	if (m_bEditable == editable)
		return;
	m_bEditable = editable;

	// Set editability for all fields in the field group.
	int cnt = getElementCount();
	for (int i = 0; i < cnt; i++) {
		Element elem = getElement(i);
		if (elem instanceof VarField) {
			VarField fld = (VarField)elem;
			// Enabling calls resetEditable on each field rather than forcing true; disabling
			// forces false. Only VarField children are touched.
			if (m_bEditable) {
				fld.resetEditable();
			} else {
				fld.setEditable(m_bEditable);
			}	
		}
	}
    }


    /**
     * Reorders the children by start offset and records the change on the given event as an
     * undoable edit holding both orders, so the event can undo and redo the reordering.
     */
    protected void sortFields (AbstractDocument.DefaultDocumentEvent e)
    {
        List fields = new ArrayList(getElementCount());
        int cnt = getElementCount();
        for (int i = 0; i < cnt; i++) {
            fields.add(getElement(i));
        }

        // The snapshot is taken before sorting because Collections.sort reorders the list in
        // place.
        Element[] unsorted = new Element[fields.size()];
        fields.toArray(unsorted);
        Collections.sort(fields, CMP_ELEMENT);
        Element[] sorted = new Element[fields.size()];
        fields.toArray(sorted);

        e.addEdit(new AbstractRecordDocument.RecordElementEdit
            (this, 0, unsorted, sorted));
        replace(0, unsorted.length, sorted);
    }


    private static class ElementComparator implements Comparator
    {
        public int compare (Object a, Object b)
        {
            // Ascending by start offset: children at 40 and 12 give 28, so the one at 12 comes
            // first.
            return ((Element)a).getStartOffset() -
                   ((Element)b).getStartOffset();
        }
    }

    private static final Comparator CMP_ELEMENT = new ElementComparator();


    public String toString ()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("FieldGroup(");
        buf.append(getName());
        buf.append(") ");
        buf.append(getStartOffset());
        buf.append(',');
        buf.append(getEndOffset());
        buf.append(' ');
        buf.append(constraint);
        return buf.toString();
    }


    public Border getBorder ()
    {
        return RecordConstants.getGridBorder(this);
    }


    public void setBorder (Border border)
    {
        // Setting a non-null normal border clears any special border; passing null leaves the
        // special border as it is.
        if (border != null) {
            RecordConstants.setSpecialGridBorder(this, null);
        }
        RecordConstants.setGridBorder(this, border);
    }


    public Border getSpecialBorder ()
    {
        return RecordConstants.getSpecialGridBorder(this);
    }


    public void setSpecialBorder (Border border)
    {
        if (border != null) {
            RecordConstants.setSpecialGridBorder(this, null);
        }
        RecordConstants.setSpecialGridBorder(this, border);
    }


    public char getFieldTag ()
    {
        return m_FieldTag;
    }


    public boolean contains (char tag)
    {
        return constraint.contains(tag);
    }


    public boolean containsFixFields ()
    {
        return constraint.containsFixFields();
    }


    public String getName ()
    {
        return Name;
    }


    /**
     * Finds the element index of the given element in this field group.
     */
    public int whichElement (Object el)
    {
        int cnt = getElementCount();

        for (int i = 0; i < cnt; i += 1) {
            // Matches by equals; returns -1 if the element is not a child.
            if (getElement(i).equals(el)) {
                return i;
            }
        }
        return -1;
    }


    public void replace (int offs, int len, Element[] elems)
    {
        super.replace(offs, len, elems);

        // After every structural change to a group with tag '0' in an order record, each PaidField
        // child is told whether it is now the first child, so only the child at index 0 gets true.
        if (contains('0') && getRecordType() == RecordType.ORDER) {
            int cnt = getElementCount();
            for (int i = 0; i < cnt; i++) {
                Element child = getElement(i);
                if (child instanceof PaidField) {
                    ((PaidField)child).setBorder(i == 0);
                }
            }
        }
    }


    public void accept (ElementVisitor visitor)
    {
        visitor.visitFieldGroup(this);
    }


    public void startVisitor (ElementVisitor visitor)
    {
        // The visitor receives an iterator over this group's children.
        visitor.setVarFields(iterator());
    }


    /**
     * Verifies the the given text request is valid in this element
     * in it's current state.
     *
     * @param req  the text change request that contains the new text.
     * @return  true if the given text is valid in this element, false
     *  otherwise.  if a failure occurs then additional information about
     *  the failure will be added to the <i>errorMsg</i> field of
     *  the given request.
     */
    public boolean canReplace (ReplaceRequest req)
    {
        int startOffs = req.offset;
        int endOffs = startOffs + req.length;

        // A request whose end goes past this group's end is rejected.
        if (endOffs > getEndOffset()) {
            req.rejected = true;
            req.errorMsg = "replace cannot span field groups";
            return false;
        }

        int startIndex = getElementIndex(startOffs);
        RecordElement startField = (RecordElement)getElement(startIndex);
        // The request ends inside the field where it starts. Text beginning with a newline that
        // ends exactly one before the field's end is accepted without asking the field; for a
        // field spanning 10..20, a request ending at 19 with "\n..." passes. Otherwise the field
        // decides.
        if (endOffs < startField.getEndOffset()) {
            if (endOffs == startField.getEndOffset() - 1
             && req.str.startsWith("\n")) {
                return true;
            }
            return startField.canReplace(req);
        }

        // From here the request reaches at least the end of the starting field, which groups
        // holding fixed-length fields never allow.
        if (containsFixFields()) {
            req.rejected = true;
            req.errorMsg = "cannot delete fixed-length fields";
            return false;
        }
        
        int endIndex = getElementIndex(endOffs);
        RecordElement endField = (RecordElement)getElement(endIndex);
        // A request that ends right at the start of a field really ends at the previous field's
        // end. If that field is the starting field and the request began inside it, the field
        // itself judges.
        if (endOffs == endField.getStartOffset()) {
            endIndex -= 1;
            endField = (RecordElement)getElement(endIndex);
            if (endField == startField && startOffs > startField.getStartOffset()) {
                return startField.canReplace(req);
            }
        }
        else if (endOffs != endField.getEndOffset()) {
            req.rejected = true;
            req.errorMsg = "replace cannot include field fragments";
            return false;
        }

        // Only user-initiated requests check canDelete on each VarField in the range; programmatic
        // ones skip this.
        if (req.userInitiated) {
            for (int i = startIndex; i <= endIndex; i++) {
                Element e = getElement(i);
                if (e instanceof VarField
                 && !((VarField)e).canDelete()) {
                    req.rejected = true;
                    req.errorMsg = "cannot delete non-editable fields";
                    return false;
                }
            }
        }

        // When the range reaches the group's end and that end lies past the document length, the
        // request moves back one character. At offset 0 it is clamped: offset 0 becomes -1, is
        // reset to 0, and a length of 5 becomes 4. adjusted marks the change.
        if (endOffs == getEndOffset()
                && endOffs > getDocument().getLength()) {
            req.offset -= 1;
            if (req.offset < 0) {
                req.offset = 0;
                req.length -= 1;
            }
            req.adjusted = true;
        }

        return true;
    }


    public boolean verify (RecordVerifier.Result result)
    {
        super.verify(result);

        RecordType rectype = getRecordType();

        // In user-created groups of types that allow singleton fields, the first repeat of a
        // singleton tag is reported and the loop stops, so at most one such failure is added per
        // group. Unknown '?' tags are skipped.
        if (isUserCreated() && varflds.canContainSingletonFields(rectype)) {
            Set tags = new HashSet();
            int cnt = getElementCount();
            for (int i = 0; i < cnt; i++) {
                // Every child of a user-created group must be a VarField, or this cast throws.
                VarField fld = (VarField)getElement(i);
                char tag = fld.getTag();
                if (tag != FieldGroupTag.UNKNOWN_TAG
                 && varflds.isSingletonField(rectype, tag)) {
                    if (tags.contains(String.valueOf(tag))) {
                        // The message spans the duplicate field from its start to one before its
                        // end.
                        result.addFailure
                            (new RecordVerifier.Message
                                        (fld,
                                        fld.getStartOffset(),
                                        fld.getEndOffset() - 1,
                                        milstring.getInstance().format
                                        ("%0 record cannot contain more than one %1 field.",
                                        rectype.getDisplay(),
                                        varflds.getName(rectype, tag))));
                        break;
                    }
                    tags.add(String.valueOf(tag));
                }
            }
        }

        // A check-in group containing tag '2' also gets card verification; a null message means
        // the card passed.
        if (getRecordType() == RecordType.CHECKIN
         && contains('2')) {
            RecordVerifier.Message msg = cardmodel.verifyCard(this);
            if (msg != null) {
                result.addFailure(msg);
            }
        }
        // The result is shared with super.verify and any earlier callers, so the return value
        // covers everything already in it, not only this group's findings.
        return !result.isEmpty();
    }
}
