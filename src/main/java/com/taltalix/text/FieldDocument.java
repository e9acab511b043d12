package com.taltalix.text;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.money;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.multilinefield;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * A simple document that has only an editable field line.
 *
 */
public class FieldDocument extends AbstractRecordDocument
{
    /**
     * Only one editing mode is active at a time: m_Element names an existing field, or m_FieldSpec
     * with m_Document describes a field still to be inserted. Each setField variant clears the
     * fields of the other mode.
     */
    private RecordElement  m_Element;
    private FieldSpec.Var  m_FieldSpec;
    private RecordDocument m_Document;
    /**
     * These flags are read by createFieldElement while initialize rebuilds the content. They are
     * set just before initialize and reset in a finally block, so they only affect elements built
     * during that call.
     */
    private boolean forceUserCreated;
    private boolean forceSystemGenerated;


    /**
     * A BadLocationException from setField is logged and not rethrown, so the document may be left
     * partly or wholly empty.
     */
    public FieldDocument (RecordElement elem)
    {
        super(elem.getRecordDocument().getRecordID(),
              RecordStyleContext.getFieldContext());
        try {
            setField(elem);
        }
        catch (BadLocationException e) {
            System.err.println("FieldDocument<init> error: " + e);
            e.printStackTrace(System.err);
        }
    }


    public FieldDocument (FieldSpec.Var fldSpec, RecordDocument doc)
    {
        super(doc.getRecordID(), RecordStyleContext.getFieldContext());
        try {
            setField(fldSpec, doc);
        }
        catch (BadLocationException e) {
            System.err.println("FieldDocument<init> error: " + e);
            e.printStackTrace(System.err);
        }
    }


    /**
     * Overrides to return true if the underlying record document was
     * not null and is editable.
     */
    public boolean isEditable()
    {
        RecordDocument doc = getTargetDocument();
        return doc != null && doc.isEditable();
    }


    /**
     * Returns the record id of the underlying record document that ths
     * document is editing.
     *
     * @return  the id of the edited record, RecordID(BIB, 0) if n/a.
     */
    public RecordID getRecordID ()
    {
        RecordDocument doc = getTargetDocument();
        return (doc != null)?doc.getRecordID()
               :new RecordID(RecordType.BIB, 0);
    }


    /**
     * Returns the record document that this document is editing (if any).
     *
     * @return  the edited record document, null if none.
     */
    public RecordDocument getTargetDocument ()
    {
        // An existing field takes precedence; its record document is used instead of m_Document.
        return (m_Element != null)
               ?m_Element.getRecordDocument()
               :m_Document;
    }


    /**
     * Returns the field being edited by this document.
     *
     * @return  a copy of the field that represents the content of this
     *  document, null if none.  This field is safe to insert into the
     *  record associated with getTargetDocument().
     */
    public RecordElement getField ()
    {
        // Fixed-length fields are searched first and variable fields only when none is found. Only
        // the first element found is returned, or null if there is neither kind. Each selector is
        // closed before it is replaced.
        RecordElement elem = null;
        FieldSelector selector = FieldSelector.getFixFields();
        selector.setDocument(this);
        if ((elem = selector.nextElement()) == null) {
            selector.close();
            selector = FieldSelector.getVarFields();
            selector.setDocument(this);
            elem = selector.nextElement();
        }
        selector.close();
        return elem;
    }


    /**
     * Returns the field in the underlying record document whose content
     * is being edited.
     *
     * @return  the field being edited, null if none.
     */
    public RecordElement getOriginalField ()
    {
        return m_Element;
    }


    /**
     * Returns true if the field being edited is empty, false otherwise.
     */
    public boolean isEmpty ()
    {
        RecordElement elem = getField();

        // Anything other than a VarField, including null or a FixField, is reported as not empty.
        if (!(elem instanceof VarField)) {
            return false;
        }

        VarField fld = (VarField)elem;

        // A multi-line field counts as empty when its content holds only delimiters. For example,
        // two delimiters (three blank lines) is empty, and so is an empty string.
        if (multilinefield.isMultiLineField(fld)) {
            String s = fld.getContent();
            char delimiter = multilinefield.getDelimiter(fld);
            int len = s.length();
            for (int i = 0; i < len; i += 1) {
                if (s.charAt(i) != delimiter) {
                    return false;
                }
            }
            return true;
        }
        else {
            return (fld.getContent().length() == 0);
        }
    }


    /**
     * Sets the content of this document to be a copy of the given
     * field.
     */
    public void setField (RecordElement elem) throws BadLocationException
    {
        StringBuffer buf = new StringBuffer();

        m_Element = elem;
        m_FieldSpec = null;
        m_Document = null;

        // This only prints a diagnostic trace; processing continues either way.
        if (getTargetDocument() instanceof FieldDocument) {
            System.out.println("**** Problem?");
            new Exception().printStackTrace();
        }

        if (elem != null) {
            RecordDocument doc = elem.getRecordDocument();
            Segment txt = new Segment();

            // We can't just copy the text that represents the given
            // field since editing this document shouldn't change it.
            if (elem instanceof FixField) {
                // The line is built as the first two characters of the enclosing variable field,
                // then the fixnum string and a space, then the element text without its final
                // character. A one-character element contributes no text.
                VarField fld = doc.getVarField(elem.getStartOffset());
                doc.getText(fld.getStartOffset(), 2, txt);
                buf.append(txt.array, txt.offset, txt.count);
                String sFixnum = ((FixField)elem).getFixnumStr();
                buf.append(sFixnum);
                buf.append(' ');
                int offs0 = elem.getStartOffset();
                if (elem.getEndOffset() > offs0 + 1) {
                    doc.getText(offs0, elem.getEndOffset() - offs0 - 1, txt);
                    buf.append(txt.array, txt.offset, txt.count);
                }
                fixflds.Entry entry = ((FixField)elem).getEntry();
                if (fixcodes.isValidated(entry)) {
                    buf.append(FixCodeField.DELIMITER);
                    String code = ((FixField)elem).getContent();
                    String desc = fixcodes.getInstance().
                                    getDescription(entry, code);
                    // When the description is missing or empty, the raw code is shown instead.
                    buf.append((desc != null && desc.length() > 0)?
                                desc:code);
                }
            }
            else {
                int offs0 = elem.getStartOffset();
                doc.getText(offs0, elem.getEndOffset() - offs0,
                            txt);
                buf.append(txt.array, txt.offset, txt.count);
                // The user-created hint is taken only from a VarField. The system-generated hint
                // is taken from any element. With a null element both stay false and the empty
                // buffer clears the document.
                if (elem instanceof VarField) {
                    // In some cases, the internal content of the VarField
                    // could differ from what the user sees, so we need to
                    // use the field itself to indicate that the new one
                    // also should be user created.
                    forceUserCreated = ((VarField)elem).isUserCreated();
                }
            }
            forceSystemGenerated = elem.isSystemGenerated();
        }

        // The finally block resets the hints even when initialize throws, so later edits do not
        // inherit them.
        try {
            UndoableEdit edit = initialize(buf);
            if (edit != null) {
                fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
            }
        } finally {
            forceUserCreated = false;
            forceSystemGenerated = false;
        }

        // The copy is made editable whatever the editability of the original field.
        if (elem != null) {
            RecordElement fld = getField();
            if (fld instanceof FixField) {
                ((FixField)fld).setEditable(true);
            }
            else if (fld instanceof VarField) {
                ((VarField)fld).setEditable(true);
            }
        }
    }


    /**
     * Sets the contents of this document to be the given field spec.
     *
     * @param fldSpec  the field spec for the current document, null if n/a.
     * @param doc      the document for which the field spec applies, if null
     *  this doc loses its association with any other document.
     */
    public void setField (FieldSpec.Var fldSpec, RecordDocument doc)
        throws BadLocationException
    {
        m_FieldSpec = fldSpec;
        m_Document = doc;
        m_Element = null;

        // Unlike the element variant, content is replaced here through remove and insertString
        // rather than initialize. A null spec leaves the document empty.
        if (getLength() > 0) {
            remove(0, getLength());
        }
        if (fldSpec != null) {
            StringBuffer buf = new StringBuffer();
            // The '\n' ends the single field line.
            buf.append(FieldUtils.getVarFieldStr(fldSpec));
            buf.append('\n');
            insertString(0, buf.toString(), null);
        }
    }


    /**
     * Sets the tag of the content in this field to the given value.
     *
     * @param tag  the tag to add to the field.
     */
    public void setFieldGroupTag (char tag)
    {
        // Only VarField content is changed. Index 1 of the text holds the field group tag, and
        // index 0 is kept.
        RecordElement elem = getField();
        if (elem instanceof VarField) {
            StringBuffer buf = new StringBuffer(getLength());

            try {
                buf.append(getText(0, getLength()));
            }
            catch (BadLocationException e) {
                // If the text cannot be read, the document is left unchanged.
                return;
            }

            if (!isEmpty()) {
                buf.setCharAt(1, tag);
            }
            else {
                RecordType rectype = elem.getRecordType();

                // An empty field is rebuilt as its first character plus the tag. A multi-line tag
                // then gets one delimiter per extra default line; for example, 3 default lines add
                // 2 delimiters.
                buf.setLength(1);
                buf.append(tag);

                if (multilinefield.isMultiLineField(rectype, tag)) {
                    char delimiter = multilinefield.getDelimiter(rectype, tag);
                    int lines = multilinefield.getDefaultLines(rectype, tag);

                    for (int i = 1; i < lines; i += 1) {
                        buf.append(delimiter);
                    }
                }
            }

            // The hints are copied from the current field so the rebuilt field keeps its
            // user-created and system-generated status.
            forceUserCreated = ((VarField)elem).isUserCreated();
            forceSystemGenerated = ((VarField)elem).isSystemGenerated();
            try {
                UndoableEdit edit = initialize(buf);
                if (edit != null) {
                    fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
                }
            }
            catch (BadLocationException e) {
                return;
            }
            finally {
                forceUserCreated = false;
                forceSystemGenerated = false;
            }
        }
    }


    /**
     * Returns true if the field being edited by this document is different
     * than the field being edited, false otherwise.
     *
     * @return  true if this document has changed vs. the field being edited.
     */
    public boolean hasChanged ()
    {
        boolean b = false;
        RecordElement elem = getField();
        // A change in MARC status alone counts as a change.
        if (m_Element != null && elem != null) {
            boolean isVarField = (m_Element instanceof VarField);
            if (isVarField && ((VarField)elem).isMARC() !=
                        ((VarField)m_Element).isMARC()) {
                return true;
            }

            // For variable fields the first character is left out of the comparison, so a
            // difference there is seen only through the MARC check above. Fixed fields are
            // compared on their full text.
            String s1 = m_Element.getText();
            if (isVarField && s1.length() > 1) {
                s1 = s1.substring(1);
            }
            String s2 = elem.getText();
            if (isVarField && s2.length() > 1) {
                s2 = s2.substring(1);
            }
            b = !s1.equals(s2);
        }
        else if (elem instanceof VarField) {
            // Since creating a document auto populates any variable
            // length structured fields, the actual change must be
            // examined for empty/non-empty.
            elem = ((VarField)elem).getSubfields();
            b = (elem.getContent().length() > 0);
        }
        return b;
    }


    /**
     * Resets the document to edit a copy of the same field.
     */
    public void reset ()
        throws BadLocationException
    {
        if (m_Element != null) {
            setField(m_Element);
        }
        else {
            setField(m_FieldSpec, m_Document);
        }
    }


    /**
     * Replaces the content of the underlying field with the content of
     * this document.
     */
    public void update ()
        throws BadLocationException
    {
        // Nothing happens when the content is unchanged or when there is no target document.
        if (!hasChanged()) {
            return;
        }

        RecordDocument doc = getTargetDocument();
        if (doc == null) {
            return;
        }

        if (m_Element != null) {
            Segment txt = new Segment();
            int offs0 = m_Element.getStartOffset();

            // The text of the first fixed field in this document is copied to the original. If
            // there is none, the original is left as it was.
            if (m_Element instanceof FixField) {
                FieldSelector.FixFieldSelector selector =
                    FieldSelector.getFixFields();
                selector.setDocument(this);
                if (selector.hasNext()) {
                    FixField fld = (FixField)selector.next();
                    m_Element.setText(fld.getText());
                }
                selector.close();
            }
            else {
                getText(0, getLength(), txt);
                VarField fld = (VarField)m_Element;
                // The MARC flag of the edited content is the 0x80 bit of its first character.
                boolean marcChanged =
                    ( fld.isMARC() != (txt.array[txt.offset] & 0x80) > 0 );
                // After any trailing newline is dropped, s is the text after the first character.
                // For example, "xaHi\n" has count 5, which becomes 4, and s is "aHi".
                if (txt.array[txt.offset + txt.count - 1] == '\n') {
                    txt.count -= 1;
                }
                String s = new String(txt.array,
                                      txt.offset + 1, txt.count - 1);
                // This reuses txt to measure the original field, so the replace length covers the
                // whole original except its first character.
                m_Element.getText(txt);

                // Replace everything after the leading tag character.
                ReplaceRequest req = new ReplaceRequest
                            (offs0 + 1, txt.count - 1, s, false);
                // For PINField and OrderISBNField the request is not user initiated, so
                // FieldGroup.canReplace skips its canDelete check for them.
                req.userInitiated =
                            !((m_Element instanceof PINField) ||
                                (m_Element instanceof OrderISBNField));
                // A flip in MARC status marks the replace as incomplete; toggleMARC runs
                // afterwards.
                if (marcChanged) {
                    req.complete = false;
                }

                doc.replace(req);

                if (marcChanged) {
                    // Flip the MARC status of the field and pick up the
                    // field element at its possibly new offset.
                    int[] pOffs = { offs0 };
                    doc.toggleMARC(pOffs, true);
                    m_Element = doc.getVarField(pOffs[0]);
                }
            }
        }
        else if (m_FieldSpec != null) {
            // After insertion this document tracks the new element and drops the spec, so a later
            // update edits that field in place and reset reloads it.
            VarField fld = getVarField(0);
            m_Element = FieldUtils.insertField(doc, fld);
            m_FieldSpec = null;
            m_Document = null;
        }
    }


    /**
     * Overrides to use the flag hints that forces the generated field
     * elements to be a particular type.
     */
    protected VarField createFieldElement (RecordElement parent,
                                           int offs0, int offs1,
                                           boolean user)
    {
        // forceUserCreated overrides the user argument. Both hints are true only during initialize
        // calls in setField and setFieldGroupTag.
        VarField v = super.createFieldElement(parent, offs0, offs1,
                                            forceUserCreated?true:user);
        if (forceSystemGenerated) {
            v.setSystemGenerated();
        }
        return v;
    }


    /**
     * Sets the formatter used by this document to the given value.
     *
     * @param formatter  the monetary formatter to install.
     */
    public void setMoneyFormatter (MoneyFormatter formatter)
    {
        // The property is always stored. The current field is only converted when its formatter is
        // already a MoneyFormatter.
        putProperty("defaultMoneyFormatter", formatter);

        RecordElement elem = getField();
        if (RecordConstants.getFormatter(elem) instanceof MoneyFormatter) {
            Object o = FieldUtils.getData(elem);
            // Data that is not money is replaced with zero.
            money amt = (o instanceof money)?(money)o:new money(0L);
            Validator val = new AmountValidator();
            elem.setValidator(val);
            RecordConstants.setFormatter(elem, val.getFormatter(elem));
            // The amount is set again after the new validator and formatter are installed so it is
            // shown in the new format. styleChanged then refreshes the display.
            FieldUtils.setData(elem, amt);
            styleChanged(null);
        }
    }
}
