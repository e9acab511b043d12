/*
 * Models one variable-length field of a record document as a branch element with three contiguous
 * children: an occurrence number, a one-character group tag and a subfields element. loadChildren
 * slices the field's offset range into these children, and reloadChildren does the same while
 * recording the old and new children in an undoable edit attached to the document event. Editing
 * checks go through canReplace and isEditable, which caches its answer in a three-state Boolean.
 * write serialises the field as tag, occurrence and content separated by colons, and verify checks
 * the tag and the content length. The MARC element getters return null here, so getMARCTag yields
 * 0 and children() lists three elements unless a subclass supplies them.
 */
package com.taltalix.text;

import com.google.gson.JsonObject;
import com.taltalix.FieldEditorPane;
import com.taltalix.MARCFormatManager;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.computil;
import com.taltalix.dupcheck;
import com.taltalix.editoptions;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.util.DiacUtil;
import com.taltalix.varfldpopupeditor;
import com.taltalix.varflds;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Variable-length field.
 */
public class VarField
extends RecordElement
implements FieldSpec.Var, ElementSpecIterable, ElementEditor
{
    /**
     * Element name returned by getName and shown by toString.
     */
    public static final String Name = "field";

    /**
     * Shared lookup that verify uses for the maximum field length per record type and tag.
     */
    public static varflds varfldsInfo = varflds.getInstance();

    // true when the default component orientation is left-to-right
    protected static boolean ltr;

    /**
     * The three children lie back to back in this order; the field's span runs from occNumber's
     * start to subfields' end, so replacing them changes the span.
     */
    protected OccurrenceNumber occNumber;
    protected FieldGroupTag fieldGroup;
    protected RecordElement subfields;

    /**
     * Null means not yet computed; isEditable fills it in, and resetEditable and
     * setSystemGenerated clear it so it is worked out again.
     */
    private Boolean editable;
    private boolean userCreated;
    private boolean systemGenerated;
    /**
     * Set by enableDupCheck and consumed once by getDuplicateKey.
     */
    private boolean needsDupCheck;

    /**
     * Starts as "X" and is only read and written through its getter and setter here.
     */
    private String headingsVerification = "X";
    
    // attribute key marking a field as prompted in a template
    private static final Object PromptInTemplate = new Object();

    /**
     * Runs once when the class loads, so later orientation changes are not seen.
     */
    static
    {
        ltr = computil.getDefaultComponentOrientation().isLeftToRight();
    }

    //constructors
    public VarField(RecordElement parent, int offs0, int offs1)
    {
        // Fields built this way are not marked as user-created.
        this(parent, offs0, offs1, false);
    }

    public VarField(RecordElement parent, int offs0, int offs1, boolean user)
    {
        super(parent);
        // Set before the children load, so isEditable sees it from the start.
        userCreated = user;
        loadChildren(offs0, offs1);
    }

    //methods
    protected void loadChildren(int offs0, int offs1)
    {
        // Gives one character to the occurrence number and one to the tag, clamped to offs1. For
        // offs0=10 and offs1=20: occurrence [10,11), tag [11,12), subfields [12,20); for offs1=11
        // the tag and subfields are both empty at 11.
        int beginOffs = offs0;
        int endOffs = beginOffs + 1;
        if (endOffs > offs1) endOffs = offs1;
        occNumber = new OccurrenceNumber(this, beginOffs, endOffs);
        beginOffs = endOffs;

        endOffs = beginOffs + 1;
        if (endOffs > offs1) endOffs = offs1;
        fieldGroup = createTag(beginOffs, endOffs);
        beginOffs = endOffs;

        endOffs = offs1;
        // The tag must exist before this call, because VarFieldFactory.createSubfields reads the
        // field's tag to choose the subfield type.
        subfields = createSubfields(beginOffs, endOffs);
    }

    protected void reloadChildren(AbstractDocument.DefaultDocumentEvent e, int startOffset, int endOffset, boolean user)
    {
        // Can only raise the flag; passing false keeps a field that is already user-created.
        if (user) userCreated = user;
        reloadChildren(e, startOffset, endOffset);
    }

    protected void reloadChildren(AbstractDocument.DefaultDocumentEvent e, int startOffset, int endOffset)
    {
        // The edit must be built before loadChildren, since its constructor captures the current
        // children as the removed ones; setAddedElements then records the new ones.
        VarFieldEdit edit = new VarFieldEdit(this);
        loadChildren(startOffset, endOffset);
        edit.setAddedElements(this);
        e.addEdit(edit);
    }

    protected FieldGroupTag createTag(int offs0, int offs1)
    {
        return new FieldGroupTag(this, offs0, offs1);
    }

    protected RecordElement createSubfields(int offs0, int offs1)
    {
        return VarFieldFactory.createSubfields(this, offs0, offs1);
    }

    public String getHeadingsVerification()
    {
        return headingsVerification;
    }

    public void setHeadingsVerification(String s)
    {
        headingsVerification = s;
    }

    public boolean isPromptInTemplate()
    {
        // The flag lives in the element attributes under a private key; a field without the
        // attribute counts as not prompted.
        Boolean promptTemplate = (Boolean) getAttribute(PromptInTemplate);
        return promptTemplate != null && promptTemplate.booleanValue();
    }

    public void setPromptInTemplate(boolean b)
    {
        addAttribute(PromptInTemplate, b ? Boolean.TRUE : Boolean.FALSE);
    }

    public FieldGroup getGroup()
    {
        FieldGroup group = null;

        // Walks up the ancestors and returns the nearest FieldGroup, or null when none encloses
        // this field.
        for (Element e = getParentElement(); e != null; e = e.getParentElement())
        {
            if (e instanceof FieldGroup)
            {
                group = (FieldGroup)e;
                break;
            }
        }
        return group;
    }

    public OccurrenceNumber getOccNumberElement()
    {
        return occNumber;
    }

    public FieldGroupTag getTagElement()
    {
        return fieldGroup;
    }

    public String getLabel()
    {
        char tag = getTag();
        String sLabel = String.valueOf(tag);
        // A '?' tag or an invalid tag element keeps the raw tag character as the label; only a
        // valid tag is looked up as a name for the record type.
        if (tag != '?' && getTagElement().isValid())
            sLabel = varflds.getName(getRecordType(), sLabel);
        return sLabel;
    }
    
    public MARCTag getMARCTagElement()
    {
        return null;
    }

    public MARCIndicator getMARCIndicator1Element()
    {
        return null;
    }

    public MARCIndicator getMARCIndicator2Element()
    {
        return null;
    }

    public RecordElement getSubfields()
    {
        return subfields;
    }

    public Subfield getSubfield(char tag)
    {
        // Returns the first subfield matching the tag, or null; the selector is closed in both
        // cases.
        SubfieldSelector sel = new SubfieldSelector(tag);
        sel.setField(this);
        Subfield sfld = sel.hasNext() ? (Subfield) sel.next() : null;
        sel.close();
        return sfld;
    }

    //for use when the subfields are in the composite style, and 
    //the subfields are rendered as PlainSubfield views.
    char getSubfieldTag(int pos)
    {
        // Returns 0 when the subfields are not a Subfields element or when pos falls in none of
        // its children.
        char tag = 0;
        if (subfields instanceof Subfields)
        {
            Subfields subfieldsElem = (Subfields)subfields;
            int index = subfieldsElem.getElementIndex(pos);
            if (index > -1)
            {
                RecordElement elem = (RecordElement)subfieldsElem.getElement(index);
                // The tag element is built to start two characters before the child's start, and
                // the subfield code is read from it.
                SubfieldTag stag = new SubfieldTag(elem, elem.getStartOffset()-2, elem.getEndOffset());
                tag = stag.getSubfieldCode();
            }
        }
        return tag;
    }

    public boolean isSpecial()
    {
        return false;
    }

    void setEditable(boolean b)
    {
        // Skips the assignment when the same value is already cached.
        if (editable != null && editable.booleanValue() == b) return;

        editable = b ? Boolean.TRUE : Boolean.FALSE;
    }

    void resetEditable()
    {
        editable = null;
    }

    public String toString()
    {
        return "VarField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
    }

    public boolean canReplace(ReplaceRequest req)
    {
        String str = req.str;
        // A replacement starting with a newline is accepted without consulting any child.
        if (str.length() > 0 && str.charAt(0) == '\n')
        {
            //allow line breaks
            return true;
        }
        // For a user edit on a non-editable field, every child from the start to the end of the
        // replaced range must be editable; a range from the occurrence number into the subfields
        // checks children 0 to 2.
        if (req.userInitiated && !isEditable())
        {
            boolean canEdit = true;
            int startIndex = getElementIndex(req.offset);
            int endIndex = getElementIndex(req.offset+req.length);
            for (int i=startIndex; i<=endIndex; i++)
                if (!((RecordElement)getElement(i)).isEditable())
                {
                    canEdit = false;
                    break;
                }
            if (!canEdit)
            {
                req.rejected = true;
                req.errorMsg = "element not editable";
                return false;
            }
        }
        // Otherwise the child holding the start offset decides, and it may reject the request
        // itself.
        int index = getElementIndex(req.offset);
        RecordElement child = (RecordElement)getElement(index);
        return child.canReplace(req);
    }

    public boolean canDelete()
    {
        return isEditable();
    }

    public void removeFromDocument()
    {
        RecordDocument doc = getRecordDocument();
        int startOffs = getStartOffset();
        int endOffs = getEndOffset();
        // Replaces the whole field span with an empty string; a failure is only logged and the
        // field stays in the document.
        ReplaceRequest req = new ReplaceRequest(startOffs, endOffs-startOffs, "", false);
        try
        {
            doc.replace(req);
        }
        catch (BadLocationException e)
        {
            System.err.println("could not remove field: "+e);
            e.printStackTrace();
        }
    }

    public boolean write(StringBuffer buf)
    {
        // System-generated fields are not written, except the 'v' field of item records; nothing
        // is appended then.
        if (isSystemGenerated() && !isItemVolumeField())
            return false;
        Segment txt = new Segment();
        try
        {
            getTagElement().getText(txt);
        }
        catch (BadLocationException e)
        {
            System.err.println("VarField.write tag: "+e);
            e.printStackTrace();
            txt.count = 0;
        }
        // Writes only when the tag text is non-empty and not a newline. Tag 'B', occurrence 3 and
        // content "abc" append "b:3:abc", as upper-case tags are folded to lower case.
        if (txt.count != 0 && txt.array[txt.offset] != '\n')
        {
            char tag = txt.array[txt.offset];
            if (Character.isUpperCase(tag))
                tag = Character.toLowerCase(tag);
            buf.append(tag);
            buf.append(':');
            
            writeOccNumber(buf);

            buf.append(':');

            int start = buf.length();
            writeContent(buf);
            int end = buf.length();
            
            //truncate the output at the first embedded newline
            for (int i=start; i<end; i++)
            {
                char c = buf.charAt(i);
                if (c == '\n')
                {
                    System.err.println("VarField.write():found embedded newline in '"+buf+"'");
                    buf.setLength(i);
                    break;
                }
            }
            
            return true;
        }
        return false;
    }
    
    private boolean isItemVolumeField()
    {
        return (getTag() == 'v' && getRecordType().equals(RecordType.ITEM));
    }
    
    protected void writeOccNumber(StringBuffer buf)
    {
        // The occurrence byte is appended as its decimal number.
        buf.append(String.valueOf(getOccNumber()));
    }
    
    protected void writeContent(StringBuffer buf)
    {
        Segment txt = new Segment();
        try
        {
            getSubfields().getText(txt);
        }
        catch (BadLocationException e)
        {
            System.err.println("VarField.writeContent subfields: "+e);
            e.printStackTrace();
            // On a read failure nothing is appended for the content.
            txt.count = 0;
        }
        buf.append(txt.array, txt.offset, txt.count);
    }

    public void enableDupCheck()
    {
        // Arms the one-shot duplicate check only when dupcheck says this field needs it.
        needsDupCheck = dupcheck.requiresCheck(this);
    }

    public boolean needsDupCheck()
    {
        return needsDupCheck;
    }

    public String getDuplicateKey()
    {
        if (needsDupCheck)
        {
            // The flag is cleared before the search, so a second call returns null until
            // enableDupCheck runs again.
            needsDupCheck = false;
            return dupcheck.findDuplicates(this);
        }
        return null;
    }

    //FieldSpec.Var interface
    public char getTag()
    {
        return getTagElement().getTag();
    }

    public byte getOccNumber()
    {
        return getOccNumberElement().getOccNumber();
    }

    public boolean isFixFields()
    {
        return false;
    }

    //MARC interface
    public boolean isMARC()
    {
        return getOccNumberElement().isMARC();
    }

    public int getMARCTag()
    {
        // Returns 0 when there is no MARC tag element or its text is not a number; "245" gives
        // 245, "24a" gives 0.
        MARCTag mtag = getMARCTagElement();
        if (mtag == null)
            return(0);
            
        int nMtag;

        try
        {
            nMtag = Integer.parseInt(mtag.getText());
        }
        catch (NumberFormatException e)
        {
            nMtag = 0;
        }

        return nMtag;
    }

    public char getMARCIndicator1()
    {
        MARCIndicator mind = getMARCIndicator1Element();
        // A missing indicator element gives the character 0.
        return mind != null ? mind.getIndicator() : 0;
    }

    public char getMARCIndicator2()
    {
        MARCIndicator mind = getMARCIndicator2Element();
        return mind != null ? mind.getIndicator() : 0;
    }

    //FieldBase interface
    public String getContent()
    {
        return getSubfields().getText();
    }

    public boolean isUserCreated()
    {
        return userCreated;
    }

    public boolean isSystemGenerated()
    {
        return systemGenerated;
    }

    public void setSystemGenerated()
    {
        systemGenerated = true;
        userCreated = false;
        editable = null;
    }
    
    public void unsetSystemGenerated()
    {
        systemGenerated = false;
    }
    
    public boolean matches(FieldSpec spec)
    {
        // Requires a variable-field spec with the same tag; the MARC tag is compared only when the
        // spec is MARC, so tag 't' with MARC 245 does not match a 't' field with MARC 246.
        if (!(spec instanceof FieldSpec.Var))
            return false;
        FieldSpec.Var varSpec = (FieldSpec.Var)spec;
        if (varSpec.getTag() != getTag())
            return false;
        if (varSpec.isMARC())
        {
            if (varSpec.getMARCTag() != getMARCTag())
                return(false);
        }
            
        return(true);
    }

    //Element interface
    public String getName()
    {
        return Name;
    }

    public int getStartOffset()
    {
        return occNumber.getStartOffset();
    }

    public int getEndOffset()
    {
        return subfields.getEndOffset();
    }

    public int getElementIndex(int offs)
    {
        // Offsets before the occurrence number's end map to 0, before the tag's end to 1, and all
        // others to 2, including offsets past the field end; for a field at 10..20, offset 10
        // gives 0, 11 gives 1 and 12 onward give 2.
        if (offs < occNumber.getEndOffset())
        {
            return 0;
        }
        else if (offs < fieldGroup.getEndOffset())
        {
            return 1;
        }
        else return 2;
    }

    public int getElementCount()
    {
        // Always three children, even when children() lists MARC elements as well.
        return 3;
    }

    public Element getElement(int index)
    {
        switch (index)
        {
        case 0:
            return occNumber;
        case 1:
            return fieldGroup;
        case 2:
            return subfields;
        default:
            return null;
        }
    }

    public boolean isLeaf()
    {
        return false;
    }

    //BranchElementSpec
    public Enumeration children()
    {
        // Unlike getElement, this lists any MARC tag and indicator elements between the tag and
        // the subfields.
        Vector v = new Vector(6);
        v.add(getOccNumberElement());
        v.add(getTagElement());
        RecordElement elem;
        if ((elem = getMARCTagElement()) != null)
        {
            v.add(elem);
        }
        if ((elem = getMARCIndicator1Element()) != null)
        {
            v.add(elem);
        }
        if ((elem = getMARCIndicator2Element()) != null)
        {
            v.add(elem);
        }
        v.add(getSubfields());
        return v.elements();
    }

    public boolean isEditable()
    {
        // Decided once and cached, in this order: user-created fields are editable,
        // system-generated ones are not, a '?' tag is editable, a digit tag is not, and any other
        // tag is decided by the shared edit options.
        if (editable == null)
        {
            //short cut for user created fields, which are always editable
            if (isUserCreated())
            {
                editable = Boolean.TRUE;
            }
            else
            if (isSystemGenerated())
            {
                editable = Boolean.FALSE;
            }
            else
            {
                char tag = '?';
                // The tag is read only when the field spans at least one character; otherwise it
                // is treated as '?'.
                if (getStartOffset() + 1 <= getEndOffset()) tag = getTag();
                if (tag == '?')
                {
                    editable = Boolean.TRUE;
                }
                else
                if (Character.isDigit(tag))
                {
                    editable = Boolean.FALSE;
                }
                else
                {
                    getRecordType();
                    editoptions opts = editoptions.sharedInstance();
                    editable = opts.isEditable(this)
                        ? Boolean.TRUE : Boolean.FALSE;
                }
            }
        }
        return editable;
    }

    public void accept(ElementVisitor visitor)
    {
        visitor.visitVarField(this);
    }

    public void startVisitor(ElementVisitor visitor)
    {
        // The visitor receives an iterator that yields only the subfields element.
        visitor.setSubfields(iterator());
    }

    public ElementEditor getAuxiliaryEditor()
    {
        return this;
    }

    public String getAuxiliaryEditName()
    {
        return "&Edit Field";
    }

    public boolean isAuxiliaryEditAllowed()
    {
        return isEditable();
    }

    public void edit(RecordEditor editor)
    {
        // The popup editor opens only for editable fields and editors that are not a
        // FieldEditorPane; any other case just beeps.
        if (isAuxiliaryEditAllowed()
            && !(editor instanceof FieldEditorPane))
        {
            varfldpopupeditor.getInstance().editField(editor, this);
        }
        else editor.beep();
    }

    public boolean isValid(String text)
    {
        if (super.isValid(text))
        {
            // Without a subfield validator for this field, passing the superclass check is enough.
            Validator val = MARCFormatManager.getSubfieldValidator(this);
            if (val == null) return true;
            char[] chars = text.toCharArray();
            // Each '|' and the character after it go to the validator as one segment, or just the
            // '|' when it is last. For "|aX|b" the segments are "|a" at 0 and "|b" at 3; the next
            // search starts two places on, so "||" is one segment.
            int subPos = text.indexOf('|');
            while (subPos >= 0)
            {
                int len = 2;
                if (subPos == chars.length-1) len = 1;
                Segment subfield = new Segment(chars, subPos, len);
                if (!val.isValid(subfield)) return false;
                subPos = text.indexOf('|', subPos+2);
            }
            return true;
        }
        return false;
    }

    public boolean verify(RecordVerifier.Result result)
    {
        super.verify(result);
        FieldGroupTag tag = getTagElement();
        if (!tag.isValid())
        {
            result.addFailure(new RecordVerifier.InvalidTag(tag, this));
        }
        else
        {
            // The length check runs only for a valid tag with a positive maximum.
            int maxLen = varfldsInfo.getLength(getRecordType(), tag.getText());
            int fldLen = getContent().length();

            // Can check the length in characters approx ...
            if (maxLen > 0)
            {
                // A cheap character count is tried first: with maxLen 800, content of up to 100
                // characters passes; longer content is measured with calcDiacLength and fails only
                // above 800.
                int maxChars = maxLen / 8;
                if (fldLen > maxChars)
                {
                    // may be too big, but need to check the length in bytes to be sure
                    maxChars = DiacUtil.calcDiacLength(getContent());
                    if (maxChars > maxLen)
                    {
                        String s = milstring.getInstance().format("Field %0 is too long.", getLabel());
                        result.addFailure(new RecordVerifier.Message( this, getStartOffset(), getEndOffset() - 1, s ));
                    }
                }
            }
        }
        // Returns true when the shared result holds any failure, including ones added before this
        // call.
        return !result.isEmpty();
    }

    public ElementSpecIterator iterator()
    {
        return new SingleIterator();
    }

    protected class SingleIterator
    implements ElementSpecIterator
    {
        /**
         * Yields the subfields element once; a further next() throws NoSuchElementException.
         */
        private boolean im_bHasNext = true;
        public boolean hasNext()
        {
            return im_bHasNext;
        }
        public ElementSpec next()
        {
            if (im_bHasNext)
            {
                im_bHasNext = false;
                return getSubfields();
            }
            else throw new NoSuchElementException();
        }
    }

    /**
     * Records a full swap of the three children so reloading a field can be undone and redone;
     * getIndex is 0 because all children are replaced.
     */
    protected static class VarFieldEdit
    extends AbstractUndoableEdit
    implements DocumentEvent.ElementChange
    {
        private VarField field;
        private Element[] removed;
        private Element[] added;

        private VarFieldEdit(VarField field)
        {
            this.field = field;
            // Captured at construction, before loadChildren replaces the field's children.
            removed = new Element[] {
                field.occNumber,
                field.fieldGroup,
                field.subfields,
            };
            added = new Element[3];
        }

        private void setAddedElements(VarField field)
        {
            added[0] = field.occNumber;
            added[1] = field.fieldGroup;
            added[2] = field.subfields;
        }

        // DocumentEvent.ElementChange interface
        public Element getElement()
        {
            return field;
        }

        public int getIndex()
        {
            return 0;
        }

        public Element[] getChildrenRemoved()
        {
            return removed;
        }

        public Element[] getChildrenAdded()
        {
            return added;
        }

        // UndoableEdit interface
        public void redo()
            throws CannotRedoException
        {
            // Swaps the arrays back so added again holds the newer children, then puts them into
            // the field.
            super.redo();
            Element[] tmp = removed;
            removed = added;
            added = tmp;
            field.occNumber = (OccurrenceNumber) added[0];
            field.fieldGroup = (FieldGroupTag) added[1];
            field.subfields = (RecordElement) added[2];
        }

        public void undo()
            throws CannotUndoException
        {
            super.undo();
            // Restores the older children, then swaps the arrays so the change reported afterwards
            // is the reverse, and a later redo swaps them back.
            field.occNumber = (OccurrenceNumber) removed[0];
            field.fieldGroup = (FieldGroupTag) removed[1];
            field.subfields = (RecordElement) removed[2];
            Element[] tmp = removed;
            removed = added;
            added = tmp;
        }
    }
    
    public String getCopiedFieldContent()
    {
        JsonObject varfieldJson = new JsonObject();
    
        // The marker and ismarc are written as 1 or 0 rather than as booleans.
        varfieldJson.addProperty("isvarfieldcopied", 1);
        varfieldJson.addProperty("ismarc", isMARC() ? 1 : 0);
        varfieldJson.addProperty("tag", getTag());
        varfieldJson.addProperty("label", getLabel());
        if (isMARC())
        {
            // The MARC tag is zero-padded to three digits, so 20 becomes "020".
            varfieldJson.addProperty("marctag", String.format("%03d", getMARCTag()));
            varfieldJson.addProperty("marcindicator1", getMARCIndicator1());
            varfieldJson.addProperty("marcindicator2", getMARCIndicator2());
        }
        varfieldJson.addProperty("content", getContent());
        return varfieldJson.toString();
    }
}
