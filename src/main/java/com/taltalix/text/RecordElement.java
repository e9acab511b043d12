package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

/**
 * Abstract superclass of all members of a record document.
 * Child elements are created with their parent RecordElement;
 * elements without a parent are created with the record document.
 */
public abstract class RecordElement implements Element, ElementVisitor.Visitable,
                                               FieldSpec, MutableAttributeSet,
                                               TreeNode
{
    /**
     * Null for elements created without a parent. Such an element counts as editable and not
     * system-generated unless a subclass overrides those methods.
     */
    private RecordElement parent;
    private RecordDocument document;
    /**
     * Holds an immutable set from the document's AttributeContext. Every mutator below replaces
     * this reference rather than changing the set. Transient, so it is not serialized with the
     * element.
     */
    private transient AttributeSet attributes;
    private Validator validator;
    /**
     * Cached validator outcome for the current text; null means not yet computed. Cleared by
     * setValidator and setRange.
     */
    private Boolean validResult;
    /**
     * Must stay non-null, because getTextAttributes and getTextAttributesForText unbox it.
     */
    private Boolean isLabel = false; 

    /**
     * Create a record element.
     *
     * @param parent the parent, specified as a RecordElement
     */
    public RecordElement(RecordElement parent) {
        // The parent must be non-null. A child always shares its parent's document.
        this(parent, parent.getRecordDocument());
    }

    /**
     * Create a record element with no parent.
     *
     * @param document  the document containing this element
     */
    public RecordElement(RecordDocument document) {
        this(null, document);
    }

    /**
     * Create a record element.
     *
     * @param parent the parent, specified as a RecordElement
     * @param document the record document containing this element 
     */
    private RecordElement(RecordElement parent, RecordDocument document) {
        this.parent = parent;
        this.document = document;

        // Must be set before getBaseAttributes and setResolveParent run, since setResolveParent
        // builds on this set. getBaseAttributes is overridable and runs before any subclass
        // constructor body, so overrides must not depend on subclass fields.
        attributes = document.getAttrContext().getEmptySet();
        AttributeSet resolveParent = getBaseAttributes();
        // With no base attributes the element stores no resolve parent of its own, and
        // getResolveParent falls back to the parent element.
        if (resolveParent != null) {
            setResolveParent(resolveParent);
        }
    }

    /**
     * Attributes from which to get this element's other attributes.
     * The default implementation returns the "default" attributes of
     * the record document. Subclasses may override this to specify
     * alternate resolve parents.
     *
     * @see #getRecordDocument
     */
    protected AttributeSet getBaseAttributes() {
        // May be null if the document has no style with this name; the constructor then skips
        // setting a resolve parent.
        return getRecordDocument().getStyle("default");
    }

  //////////////////////
  // RecordElement
  //////////////////////


    /**
     * Get the record document.
     *
     * @see #getDocument
     */
    public RecordDocument getRecordDocument() {
        // The cast holds because both public constructors only accept a RecordDocument, unless a
        // subclass overrides getDocument.
        return (RecordDocument)getDocument();
    }

    /**
     * Return the record type of this element's document
     */
    public RecordType getRecordType() {
        RecordDocument doc = getRecordDocument();
        RecordID recID = doc.getRecordID();
        return recID.getRecordType();
    }

    /**
     * A RecordElement is traversable if it makes sense to traverse
     * (visit) its child elements.
     */
    public boolean isTraversable() {
        return true;
    }

    /**
     * Returns true if the element can be split or joined with
     * adjacent elements.
     */
    public boolean isBreakable() {
        return true;
    }

    /**
     * Return true if this element, or one of its parents,
     * is system-generated and therefore not editable.
     *
     * @see #isEditable
     */
    public boolean isSystemGenerated() {
        // A parentless element is never system-generated here, so the flag has to come from a
        // subclass override on this element or an ancestor.
        return parent != null && parent.isSystemGenerated();
    }

    /**
     * Returns true if this element has no parent or if its parent
     * is editable.
     */
    public boolean isEditable() {
        // Likewise, a non-editable element needs an override on itself or an ancestor.
        return parent == null || parent.isEditable();
    }

    /**
     * By default, a RecordElement is focusable only when it is editable.
     */
    public boolean isFocusable() {
        return isEditable();
    }

    /**
     * Returns the Validator.
     * Subclasses may override this to return null,
     * or modify the validator before returning it.
     */
    public Validator getValidator() {
        return validator;
    }

    /**
     * Set the validator to be used to determine the validity
     * of this element.
     */
    public void setValidator(Validator val) {
        // Drops the cached result so the next isValid call runs the new validator.
        validResult = null;
        validator = val;
    }

    /**
     * Returns true if the contents of the Element are valid.
     */
    public boolean isValid() {
        Validator val = getValidator();

        if (val == null)
            return true;
        else {
            // The validator runs at most once until setValidator or setRange clears the cache.
            if (validResult == null) {
                validResult = val.isValid(this) ? Boolean.TRUE : Boolean.FALSE;
            }
            return validResult.booleanValue();
        }
    }

    /**
     * Returns true if the specified contents of the Element are valid.
     */
    public boolean isValid(String text) {
        // Checks the given text instead of the element's content, and neither reads nor updates
        // the cached result. text must not be null.
        Validator val = getValidator();

        if (val == null)
            return true;
        else {
            // create segment from text to call validator
            char[] chars = text.toCharArray();
            Segment segment = new Segment(chars, 0, chars.length);
            
            return val.isValid(segment);
        }
    }
    
    public void setIsLabel(Boolean isLabel) {
    	this.isLabel = isLabel;
    }
    
    public Boolean isLabel() {
    	return isLabel;
    }

    /**
     * Returns true if this element expects
     * a fixed amount of data, minus escape sequences.
     */
    public boolean hasFixedLength() {
        Validator val = getValidator();
        // No validator means variable length.
        return val != null && val.hasFixedLength();
    }

    /**
     * Gets the default attributes for displaying text for this field.
     * Validates the field if necessary.
     *
     * @see #getTextAttributesForText
     */
    protected Object getTextAttributes() {
        // The checks run in priority order: system-generated, Z39, label, invalid, editable. Null
        // means none applies, i.e. a valid, non-editable element.
        if (isSystemGenerated())
            return RecordConstants.SystemAttributes;
        
        // Starts from the parent, not this element, and stops at the nearest enclosing VarField.
        // Only that one is tested for Z39Field, so a Z39Field further up is not seen.
        Element e = getParentElement();
        while (e != null && !(e instanceof VarField))
            e = e.getParentElement();

        if (e instanceof Z39Field)
            return RecordConstants.Z39Attributes;

		if (isLabel)
			return RecordConstants.LabelAttributes;

        // May run the validator, whose result is then cached.
        if (!isValid())
            return RecordConstants.ErrorAttributes;

        if (isEditable())
            return RecordConstants.EditableAttributes;

        return null;
    }

    /**
     * Gets the default attributes for displaying specified text for this field.
     * Validates the specified text rather than the field's contents.
     *
     * @see #getTextAttributes
     */
    public Object getTextAttributesForText(String text) {
        // Same priority order as getTextAttributes, but validates the given text and does not
        // cache the outcome.
        if (isSystemGenerated())
            return RecordConstants.SystemAttributes;
        Element e = getParentElement();
        while (e != null && !(e instanceof VarField))
            e = e.getParentElement();

        if (e instanceof Z39Field)
            return RecordConstants.Z39Attributes;
        
        if (isLabel)
        	return RecordConstants.LabelAttributes;
        
        if (!isValid(text))
            return RecordConstants.ErrorAttributes;

        if (isEditable())
            return RecordConstants.EditableAttributes;

        return null;
    }

    /**
     * Get the element editor (auxiliary editor) used for editing
     * this element. By default, null is returned.
     * Subclasses may override to return an editor if needed.
     */
    public ElementEditor getAuxiliaryEditor() {
        return null;
    }

  ////////////////////
  // new package interfaces
  ////////////////////

    /**
     * Check to see if this element can be replaced.
     * Returns false if the element is not editable and the request
     * was invoked by the user.
     * Calls getValidator to get the validator object, if any,
     * to check the request. Returns true if there's no validator.
     * <p>
     * Special case: if the replace request adds a new line at the end of
     * the document, the replacement will be allowed and the validator
     * will not be consulted.
     * <p>
     * Subclasses may perform additional checks before calling this method.
     *
     * @return true if the replace should be allowed
     */
    public boolean canReplace(ReplaceRequest req) {
        // Only user-initiated requests are refused for a non-editable element; other requests go
        // on to the validator. The request is flagged so the caller can report why.
        if (req.userInitiated && !isEditable()) {
            req.rejected = true;
            req.errorMsg = "element not editable";
            return false;
        } else {
            String str = req.str;
            // Compares against the whole document's length. Any insertion at the very end that
            // starts with a newline is accepted without consulting the validator.
            if (req.offset == getDocument().getLength() &&
                str != null && str.length() > 0 &&
                str.charAt(0) == '\n') {

                return true;
            }
        }

        Validator val = getValidator();
        return val == null || val.canReplace(this, req);
    }

  ////////////////////
  // text
  ////////////////////

    /**
     * Return the element's text as a string.
     */
    public String getText() {
        // Returns null if the element's range is not inside the document, so callers must handle
        // null.
        try {
            Segment txt = new Segment();
            getText(txt);
            return new String(txt.array, txt.offset, txt.count);
        } catch (BadLocationException e) {
            System.err.println("RecordElement.getText() error: " + e);
            return null;
        }
    }

    /**
     * Fetch the text contained within this element.
     * A trailing field separator is excluded.
     *
     * @param txt a Segment for temporary storage
     * @see Document#getText
     */
    public void getText(Segment txt) throws BadLocationException {
        // Reads from the start to the end offset, then drops one trailing char if it is '\n' or
        // any control char below it. Example: a range holding "abc\n" yields "abc"; an empty range
        // stays at count 0.
        int offs0 = getStartOffset();
        getDocument().getText(offs0, getEndOffset() - offs0, txt);

	// set count for single field separator
	if (txt.count > 0) {
	    char lastChar = txt.array[txt.offset + txt.count - 1];
	    if (lastChar == '\n' || lastChar < '\n') txt.count--;
	}
    }

    /**
     * Fetches a portion of the text represented by this element.
     * @throws BadLocationException Some portion of the given range
     *   was not a valid part of the document.
     *   The location in the exception is the first bad position.
     */
    public void getText(int offs, int len, Segment txt) throws BadLocationException {
        // offs is relative to the element's start. Only the end of the range is checked here; a
        // bad start is left to the document. Example: start 10, offs 2, len 3 reads 12 to 15, and
        // 15 must not pass getEndOffset.
        int pos = offs + getStartOffset();
	if (pos + len > getEndOffset()) {
            throw new BadLocationException("outside of element", pos + len);
	}
        getDocument().getText(pos, len, txt);
    }

    /**
     * Sets this element's text to the specified string.
     */
    public void setText(String str) throws BadLocationException {
        setText(str, false);
    }

    /**
     * Sets this element's text to the specified string.
     */
    public void setText(String str, boolean isUserInitiated) throws BadLocationException {
        Segment txt = new Segment();
        // getText(Segment) already dropped the single trailing separator, which stays out of
        // the replaced range.
	getText(txt);

        int offs0 = getStartOffset();
        // Replaces from the element's absolute start over the trimmed length, so the trailing
        // separator survives the replacement.
        ReplaceRequest req = new ReplaceRequest(offs0, txt.count, str, false);
        // web skin: set userInitiated flag
        if (AppContext.isWebSkin() && isUserInitiated)
            req.userInitiated = true;
        // Outside the web skin the request is never user-initiated, so canReplace skips the
        // editability check.
        getRecordDocument().replace(req);
    }

    /**
     * Called when the range of this element changes.
     * Clears the cached validity result.
     *
     * @param startOffs start offset
     * @param endOffs end offset
     * @return an UndoableEdit for the change; null by default
     */
    UndoableEdit setRange(int startOffs, int endOffs) {
        // Any range change may alter the text, so the cached validity is discarded. The base class
        // records no undoable edit and returns null.
        validResult = null;
        return null;
    }

  ////////////////////
  // Visitable
  ////////////////////

    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A base element starts no traversal of children.
     */
    public void startVisitor(ElementVisitor visitor) {
    }

    /**
     * Returns true only when verification failed; the base element never reports a failure.
     */
    public boolean verify(RecordVerifier.Result result) {
        return false;
    }

  ////////////////////
  // ElementProxy/Element
  ////////////////////

    /**
     * Get the element's text content.
     */
    public String getContent() {
        return getText();
    }

    /**
     * Fetch the document that contains this element.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Get the parent of the element.
     *
     * @return the parent element, null if none
     */
    public Element getParentElement() {
        return parent;
    }

    /**
     * Get the element name.
     *
     * @return the element name
     */
    public abstract String getName();

    /**
     * Get the attributes for this field.
     */
    public AttributeSet getAttributes() {
        // The element is its own AttributeSet, so lookups go through getAttribute below. That
        // includes the reserved text attributes key and the parent fallback.
        return this;
    }

    /**
     * Get the starting offset in the model for this element.
     *
     * @return the offset >= 0
     */
    public abstract int getStartOffset();

    /**
     * Get the ending offset in the model for this element.
     * The offset returned points to a field separator.
     *
     * @return the offset >= 0
     */
    public abstract int getEndOffset();

    /**
     * Get the child element index closest to the given model offset.
     *
     * @param offset  the offset from the start of the document >= 0.
     *  When calling this method directly, this value should be greater
     *  than or equal to the start offset of this element and less than
     *  or equal to the end offset of this element.
     * @return the element index >= 0
     */
    public abstract int getElementIndex(int offset);

    /**
     * Get the number of child elements contained by this element.
     *
     * @return the number of child elements >= 0
     */
    public abstract int getElementCount();

    /**
     * Get the child element at the given
     * index. If there are no children
     * the return value is undefined.
     *
     * @param index  the index of the child >= 0
     * @return the child
     */
    public abstract Element getElement(int index);

    /**
     * Check for leaf node. There are no child
     * Elements beneath a leaf element.
     *
     * @return true if this is a leaf node.
     */
    public abstract boolean isLeaf();

  ////////////////////
  // AttributeSet
  ////////////////////

    public int getAttributeCount() {
        return attributes.getAttributeCount();
    }

    public boolean isDefined(Object name) {
        return attributes.isDefined(name);
    }

    public boolean isEqual(AttributeSet attr) {
        return attributes.isEqual(attr);
    }

    public AttributeSet copyAttributes() {
        return attributes.copyAttributes();
    }

    public Object getAttribute(Object name) {
        // the internal text property constant is a reserved name that
        // resolves to a method call to get text attributes
        Object value;
        // Identity comparison: only the exact constant object selects the computed attributes.
        // They are recalculated on each call and never stored.
        if (name == RecordConstants.TextAttributes)
            value = getTextAttributes();
        else {
            value = attributes.getAttribute(name);
            // Falls back to the parent element, which falls back to its own parent in turn, up to
            // the root.
            if (value == null) {
                AttributeSet a = (parent != null) ? parent.getAttributes() : null;
                if (a != null)
                    value = a.getAttribute(name);
            }
        }

        return value;
    }

    public Enumeration getAttributeNames() {
        return attributes.getAttributeNames();
    }

    public boolean containsAttribute(Object name, Object value) {
        return attributes.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attr) {
        return attributes.containsAttributes(attr);
    }

    public AttributeSet getResolveParent() {
        // Uses its own resolve parent first, normally the base attributes set in the constructor,
        // and the parent element only when none is set.
        AttributeSet a = attributes.getResolveParent();
        if (a == null && parent != null)
            a = parent.getAttributes();
        return a;
    }

    /**
     * Returns the AttributeContext being used by this element.
     *
     * @see RecordDocument#getAttrContext
     */
    public AbstractDocument.AttributeContext getAttributeContext() {
        return getRecordDocument().getAttrContext();
    }

    public void addAttribute(Object name, Object value) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        attributes = context.addAttribute(attributes, name, value);
    }

    public void addAttributes(AttributeSet attr) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        attributes = context.addAttributes(attributes, attr);
    }

    public void removeAttribute(Object name) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        attributes = context.removeAttribute(attributes, name);
    }

    public void removeAttributes(Enumeration names) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        attributes = context.removeAttributes(attributes, names);
    }

    public void removeAttributes(AttributeSet attr) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        // Removing the element's own attributes clears everything, including the resolve parent.
        if (attr == this) {
            attributes = context.getEmptySet();
        } else {
            attributes = context.removeAttributes(attributes, attr);
        }
    }

    public void setResolveParent(AttributeSet parent) {
        AbstractDocument.AttributeContext context = getAttributeContext();
        // A null parent removes the resolve attribute rather than storing null.
        if (parent != null) {
            attributes = context.addAttribute(attributes, StyleConstants.ResolveAttribute, parent);
        } else {
            attributes = context.removeAttribute(attributes, StyleConstants.ResolveAttribute);
        }
    }

  ////////////////////
  // TreeNode
  ////////////////////

    public TreeNode getChildAt(int index) {
        // Children must be TreeNodes, which holds when they are RecordElements.
        return (TreeNode)getElement(index);
    }

    public int getChildCount() {
        return getElementCount();
    }

    public TreeNode getParent() {
        return (TreeNode)getParentElement();
    }

    public int getIndex(TreeNode node) {
        // Compares by identity, not equals, and returns -1 when node is not a child.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) == node)
                return i;
        }
        return -1;
    }

    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    public abstract Enumeration children();

  ////////////////////
  // Utility methods
  ////////////////////

    /** Prints n levels of indentation. */
    private static final void indent(PrintWriter pw, int n) {
        for (int i = 0; i < n; i++) {
            pw.print("  ");
        }
    }

    /** Pretty-print this element for debugging. */
    public void dump(PrintStream ps, int indentAmount) {
        PrintWriter pw;
        try {
            // Falls back to the platform default encoding when this charset is not available.
            // Autoflush is on, and the writer is never closed, so ps stays open.
            pw = new PrintWriter(new OutputStreamWriter(ps, "JavaEsc"), true);
        }
        catch (UnsupportedEncodingException e) {
            pw = new PrintWriter(ps, true);
        }
        indent(pw, indentAmount);
        if (getName() != null) {
            pw.print("<");
            pw.print(getName());
        }
        else {
            pw.print("<??");
        }
        // Shadows the field. getAttributes returns this, so names come from the local set only,
        // while values go through the overriding getAttribute.
        AttributeSet attributes = getAttributes();
        if (attributes.getAttributeCount() > 0) {
            pw.println("");
            Enumeration names = attributes.getAttributeNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                indent(pw, indentAmount+1);
                pw.print(name);
                pw.print("=");
                pw.println(attributes.getAttribute(name));
            }
            indent(pw, indentAmount);
        }
        pw.println(">");
        if (isLeaf()) {
            indent(pw, indentAmount+1);
            pw.print("[");
            pw.print(getStartOffset());
            pw.print(",");
            pw.print(getEndOffset());
            pw.print("]");

// try printing text
try {
    // Prints the raw text, including any trailing separator, cut to 40 chars plus "...". A bad
    // range just omits the text.
    AbstractDocument doc = (AbstractDocument)getDocument();
    Segment txt = new Segment();
    int offs0 = getStartOffset();
    doc.getText(offs0, getEndOffset() - offs0, txt);
    pw.print("[");
    if (txt.count > 40) {
        pw.write(txt.array, txt.offset, 40);
        pw.print("...");
    }
    else {
        pw.write(txt.array, txt.offset, txt.count);
    }
    pw.println("]");
} catch (BadLocationException bex) {}

        }
        else {
            int n = getElementCount();
            for (int i = 0; i < n; i++) {
                // All children must be RecordElements, or the cast throws.
                RecordElement e = (RecordElement)getElement(i);
                e.dump(ps, indentAmount+1);
            }
        }
    }

} // RecordElement
