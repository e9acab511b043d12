/*
 * Keeps a record's text in a Swing document as newline-terminated fields, where the character
 * after each field's first character is its tag, and mirrors that text in a tree of root,
 * FieldGroup and field elements. Public edits (replace, insertString, remove) first ask the
 * FieldGroup at the offset to approve the change. They then go through insertContent or
 * removeRange, which lock the document, change the content and let insertUpdate, removeUpdate and
 * postRemoveUpdate split, merge or rebuild groups and fields, logging each tree change as a
 * RecordElementEdit for undo. Undoable edits are either fired at once or held in currentEdit while
 * coalescing. Inserting into an empty document goes through initialize, which rebuilds the whole
 * tree. Right-to-left documents get their bidi runs reshaped around subfield tags after changes,
 * and style listeners stay attached only while document listeners exist.
 */
package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.fixflds;
import com.taltalix.multilinefield;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.recordsorter;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeListener;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Besides the Swing Document contract, it offers record edits (MARC toggling, tag changes,
 * sorting, moving fields) that change content and elements together under the write lock and
 * record both in a single document event.
 */
public class AbstractRecordDocument extends AbstractDocument implements RecordDocument {
    /**
     * Identifier given to the constructor; getRecordType reads the record type from it, and that
     * type steers BIB borders, the ORDER i18n rule and multi-line field detection.
     */
    private RecordID m_Identifier;
    /**
     * Root of the element tree, created once in the constructor and never reassigned; later edits
     * change only its children.
     */
    private RecordRootElement defaultRoot;

    /**
     * Single request object reinitialized by insertString and remove for each validation call, so
     * its fields reflect only the latest of those calls.
     */
    private ReplaceRequest replaceReq;
    /**
     * Open compound edit: replace always appends to it, insertString and remove append only while
     * coalescing, and endCurrentEdit closes it and fires it as one undo step.
     */
    private CompoundEdit currentEdit;
    /**
     * Edit produced when insertUpdate reloads the last fixed field of a FixFields field; the next
     * insertString or replace records it ahead of the insertion's own edit and clears it.
     */
    private UndoableEdit preInsertEdit;
    /**
     * True between coalesceEdits and endCurrentEdit; while set, edits collect in currentEdit
     * instead of being fired one by one.
     */
    private boolean coalesceEdits;
    /**
     * When false, fireUndoableEditUpdate stores the edit in lastUndoableEdit instead of notifying
     * listeners; insertContent clears it only around the base-class insert.
     */
    private boolean fireUndoableEdit;
    private UndoableEdit lastUndoableEdit;
    /**
     * Scratch segment shared by insertUpdate and postRemoveUpdate; both fill it under the write
     * lock, so its contents only mean something within one such call.
     */
    private Segment txt;
    /**
     * Reusable scratch lists: added collects new field elements in insertUpdate, removed collects
     * fields dropped in removeUpdate.
     */
    private Vector added, removed;
    /**
     * Reusable lists of groups to insert into or remove from the root during insertUpdate and
     * removeUpdate; initialize declares its own local lists instead.
     */
    private Vector groupsAdded, groupsRemoved;
    /**
     * Copied from the request for the duration of replace and reset in its finally block, so
     * fields built by insertUpdate or postRemoveUpdate are marked user-created only during
     * user-initiated replaces.
     */
    private boolean userCreated;
    /**
     * Request being applied by replace, exposed through getCurrentRequest; null outside replace.
     */
    private ReplaceRequest currentRequest;

    /**
     * Styles that currently carry styleChangeListener; also the monitor that serializes listener
     * bookkeeping in addDocumentListener, removeDocumentListener and updateStylesListeningTo.
     */
    private transient Vector listeningStyles;
    private transient ChangeListener styleChangeListener;
    private transient ChangeListener styleContextChangeListener;

    /**
     * Created on the first property-listener registration; firePropertyChange does nothing while
     * it is null.
     */
    private SwingPropertyChangeSupport m_ChangeSupport;

    /**
     * Created on first need by fireStateChanged and then reused for every later notification.
     */
    protected transient ChangeEvent changeEvent;

    /**
     * Starts with empty gap content and no record ID.
     */
    public AbstractRecordDocument() {
        this(new GapContent(), (RecordID) null);
    }

    public AbstractRecordDocument(RecordID id) {
        this(new GapContent(), id);
    }

    public AbstractRecordDocument(RecordID id, AttributeContext context) {
        this(new GapContent(), id, context);
    }

    /**
     * Falls back to the default RecordStyleContext for attributes.
     */
    public AbstractRecordDocument(Content content, RecordID id) {
        this(content, id, RecordStyleContext.getDefaultContext());
    }

    /**
     * Every other constructor ends here; scratch state is set up before createDefaultRoot, which
     * takes the write lock.
     */
    public AbstractRecordDocument(Content content, RecordID id, AttributeContext context) {
        super(content, context);
        replaceReq = new ReplaceRequest();
        fireUndoableEdit = true;
        txt = new Segment();
        added = new Vector();
        removed = new Vector();
        groupsAdded = new Vector();
        groupsRemoved = new Vector();

        listeningStyles = new Vector();

        m_Identifier = id;

        // When the default component orientation is right-to-left, the document is marked RTL and
        // i18n; isLTRDominant then returns false, so adjustBidi reshapes runs.
        if (!computil.getDefaultComponentOrientation().isLeftToRight()) {
            putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
            putProperty("i18n", Boolean.TRUE);
        }

        defaultRoot = createDefaultRoot();
    }

    /**
     * Builds a root holding one FieldGroup with tag char 0 whose only child is an
     * EmptyRecordElement, so offset lookups in an empty document still land on a group and an
     * element. The tree is changed under the write lock.
     */
    protected final RecordRootElement createDefaultRoot() {
        RecordRootElement root = new RecordRootElement(this);
        writeLock();

        // We create the default document with a single paragraph
        // containing only the empty record string.
        FieldGroup group = new FieldGroup(root, (char) 0);
        root.replace(0, 0, new Element[] { group });
        Element[] children = new Element[1];
        children[0] = new EmptyRecordElement(group);
        group.replace(0, 0, children);
        writeUnlock();
        return root;
    }

    /**
     * Scratch PlainDocument shared by all instances to work out the i18n property for new text; it
     * is static, so every use synchronizes on it.
     */
    private static Document dummyDocument = new PlainDocument();

    /**
     * Replaces the whole content with buf and builds the element tree from scratch, returning one
     * compound edit holding the removal of old text and the insertion. An empty buf yields only
     * the removal edit; a trailing newline in buf is dropped because the content already ends with
     * the implicit final newline.
     */
    protected UndoableEdit initialize(StringBuffer buf) throws BadLocationException {
        CompoundEdit edits = new CompoundEdit();
        UndoableEdit edit;
        if (getLength() > 0) {
            if ((edit = removeRange(0, getLength())) != null) {
                edits.addEdit(edit);
            }
        }
        if (buf.length() == 0) {
            edits.end();
            return edits;
        }
        int len = buf.length();
        if (len > 0) {
            char lastChar = buf.charAt(len-1);
            if (lastChar == '\n') {
                buf.setLength(len-1);
            }
        }
        // len counts the implicit final newline after the inserted text, so the last line, which
        // has no newline in str, still gets an end one past its last character. For buf "ab\ncd"
        // len is 6 and the lines become fields 0..3 and 3..6.
        len = buf.length() + 1;
        String str = buf.toString();
        writeLock();
        try {
            UndoableEdit u = getContent().insertString(0, str);
            // The whole insertion is described by one INSERT event; element edits are added to it
            // as groups are built.
            DefaultDocumentEvent chng =
                new DefaultDocumentEvent(0, str.length(), DocumentEvent.EventType.INSERT);
            if (u != null) {
                chng.addEdit(u);
            }
            RecordRootElement root = getDefaultRecordRootElement();
            FieldGroup group = null;
            // These locals shadow the fields of the same names, so the scratch lists used by
            // insertUpdate are left alone.
            Vector added = new Vector();
            Vector groupsAdded = new Vector(4);
            int startOffs, endOffs;
            startOffs = 0;
            endOffs = str.indexOf("\n");
            // Each pass takes the next line: endOffs moves past its newline, or to len for the
            // last line, and the line becomes one field.
            while (startOffs < len) {
                if (endOffs < 0) {
                    endOffs = len;
                } else {
                    endOffs++;
                }
                // The group tag is the line's second character, so every line needs at least two
                // characters. Lines join the current group while it contains their tag; any other
                // tag flushes the collected fields into the current group and opens a new one.
                char tag = str.charAt(startOffs + 1);
                if (group == null || !group.contains(tag)) {
                    if (group != null) {
                        Element[] addElems = new Element[added.size()];
                        added.copyInto(addElems);
                        added.clear();
                        // Each group's fields are inserted in one replace and logged as a
                        // RecordElementEdit so undo can take them out again.
                        chng.addEdit(new RecordElementEdit(group, 0, new Element[0], addElems));
                        group.replace(0, 0, addElems);
                    }
                    group = new FieldGroup(root, tag);
                    groupsAdded.add(group);
                }
                added.add(createFieldElement(group, startOffs, endOffs, false));
                startOffs = endOffs;
                endOffs = str.indexOf("\n", endOffs);
            }

            // BIB records get a heavier bottom border on one group before the groups join the
            // tree.
            if (getRecordType() == RecordType.BIB){
                customizeBibFieldGroupBorders(groupsAdded);
            }

            // Flushes the fields collected for the last group, which the loop itself never
            // flushes.
            if (!added.isEmpty()) {
                Element[] addElems = new Element[added.size()];
                added.copyInto(addElems);
                added.clear();
                chng.addEdit(new RecordElementEdit(group, 0, new Element[0], addElems));
                group.replace(0, 0, addElems);
            }
            // All new groups replace element 0, the placeholder group left by createDefaultRoot or
            // removeAll, in a single root edit.
            Element[] addElems = new Element[groupsAdded.size()];
            groupsAdded.copyInto(addElems);
            chng.addEdit(new RecordElementEdit(root, 0,
                                               new Element[] { root.getElement(0) },
                                               addElems));
            root.replace(0, 1, addElems);

            // A scratch document is used to determine the i18n
            // property for this content.
            synchronized(dummyDocument) {
                try {
                    int dummyLen = dummyDocument.getLength();
                    if (dummyLen > 0) {
                        dummyDocument.remove(0, dummyLen);
                    }
                    dummyDocument.putProperty("i18n", Boolean.FALSE);
                    dummyDocument.insertString(0, str, null);
                    putProperty("i18n", dummyDocument.getProperty("i18n"));
                } catch (BadLocationException exc) { }
            }

            // ORDER records are always treated as not needing bidi handling, whatever the scratch
            // document decided.
            if (getRecordType() == RecordType.ORDER) {
                putProperty("i18n", Boolean.FALSE);
            }

            // Calls AbstractDocument.insertUpdate directly, skipping this class's override,
            // because the element tree was already built above.
            super.insertUpdate(chng, null);
            adjustBidi(chng);
            chng.end();
            fireInsertUpdate(chng);
            edits.addEdit(chng);
            edits.end();
            return edits;
        } finally {
            // Runs even when the build fails: the lock is released and the MARC type FieldUtils
            // holds for this document is cleared.
            writeUnlock();

            // clear out the MARC type
            FieldUtils.setMARCType(this, null);
        }
    }

    /**
     * Gives the big bottom border to the last group tagged '1' if there is one, otherwise to the
     * last group tagged '_'; with neither, no border changes. For groups tagged '_', 'a', '1' in
     * that order, the third group is chosen.
     */
    private void customizeBibFieldGroupBorders(Vector groupsAdded) {
        if (!(getRecordType() == RecordType.BIB && groupsAdded.size() > 0))
            return;
        boolean hasLeader = false;
        boolean hasMultiField = false;
        int leaderPosition = 0;
        int multiFieldPosition = 0;
        for(int i = 0; i< groupsAdded.size(); i++){
            FieldGroup field = (FieldGroup) groupsAdded.get(i);
            if(field.getFieldTag() == '_'){
                leaderPosition = i ;
                hasLeader = true;
            }
            if(field.getFieldTag()=='1'){
                multiFieldPosition = i;
                hasMultiField = true;
            }
        }
        if (hasMultiField) {
            ((FieldGroup) groupsAdded.get(multiFieldPosition)).setSpecialBorder(FieldGroup.FIELD_GROUP_GRID_BORDER_BIG_BOTTOM);
        } else {
            if(hasLeader&&!hasMultiField) {
                ((FieldGroup) groupsAdded.get(leaderPosition)).setSpecialBorder(FieldGroup.FIELD_GROUP_GRID_BORDER_BIG_BOTTOM);
            }
        }
    }

    public RecordID getRecordID() {
        return m_Identifier;
    }

    public RecordType getRecordType() {
        return getRecordID().getRecordType();
    }

    public boolean isEditable() {
        return true;
    }

    /**
     * Extracts requested document information into a list provided
     * by the caller.
     */
    public void write(List list) throws BadLocationException {
	// Three passes fill list: fixed fields as "fixnum:value", then var fields chosen by "-^" in
	// their own written form, then var fields chosen by '^' as "tagtext:subfieldtext". A local
	// segment shadows the shared txt field, so the scratch state used by insertUpdate is
	// untouched.
	FixField ffld;
	VarField vfld;
	FieldSelector selector;
	StringBuffer buf = new StringBuffer();
	Segment txt = new Segment();
	RecordRootElement root = getDefaultRecordRootElement();
	selector = FieldSelector.getFixFields();
	selector.setRoot(root);
	while (selector.hasNext()) {
	    ffld = (FixField)selector.next();
	    String sFixnum = ffld.getFixnumStr();
	    buf.append(sFixnum);
	    buf.append(':');
	    ffld.getText(txt);
	    // The value's form depends on the fixnum's data type code: code 8 goes through money,
	    // codes 12 and 14 are parsed with the field's DateFormatter and written by
	    // datefield.calendarToMilDenseTime, and other codes copy the raw text. A formatter of
	    // another class or a failed parse leaves the value empty, so the entry is just "fixnum:".
	    switch (fixflds.getDataType(sFixnum)) {
		case 8:
		    String s = new String(txt.array, txt.offset, txt.count);
		    buf.append(new money(s).toString());
		    break;
		case 12:
		case 14:
		    try {
			DateFormatter fmt = (DateFormatter)RecordConstants.getFormatter(ffld);
			buf.append(datefield.calendarToMilDenseTime(fmt.getCalendar(txt)));
		    } catch (ClassCastException e) {
		    } catch (DateFormatter.DateParseException e) {
		    }
		    break;
		default:
		    buf.append(txt.array, txt.offset, txt.count);
		    break;
	    }
	    list.add(buf.toString());
	    buf.setLength(0);
	}

	selector = FieldSelector.getVarFields("-^");
	selector.setRoot(root);
	while (selector.hasNext()) {
	    vfld = (VarField)selector.next();
	    // Only fields whose write call returns true are listed; buf is cleared either way.
	    if (vfld.write(buf)) {
	        String content = buf.toString();

		// Drops runs of U+200F right-to-left marks placed directly before '|' or '[', so the
		// output keeps just the delimiter.
		content = content.replaceAll("\u200f+\\|", String.valueOf('|'));
		content = content.replaceAll("\u200f+\\[", String.valueOf('['));

		// Add the information in a way that is both
		// understandable to humans and can be interpreted
		// by a parser.  The format should not confuse
		// the user but methodically readable.
		list.add(content);
	    }
	    buf.setLength(0);
	}

	selector = FieldSelector.getVarFields('^');
	selector.setRoot(root);
	while (selector.hasNext()) {
	    vfld = (VarField)selector.next();
	    vfld.getTagElement().getText(txt);
	    buf.append(txt.array, txt.offset, txt.count);
	    buf.append(':');
	    vfld.getSubfields().getText(txt);
	    // A trailing newline in the subfield text is left out of the entry.
	    if (txt.array[txt.offset + txt.count - 1] == '\n') {
		buf.append(txt.array, txt.offset, txt.count - 1);
	    } else {
		buf.append(txt.array, txt.offset, txt.count);
	    }
	    list.add(buf.toString());
	    buf.setLength(0);
	}
    }

    /**
     * Extracts requested VarField information into a list provided by the caller.
     * @param selector the field selector to use
     * @param list the list to save the output
     */
    public void write(FieldSelector.VarFieldSelector selector, List list)
            throws BadLocationException {
        // Unlike write(List), every selected field is listed whatever VarField.write returns, and
        // the selector is closed when done.
        StringBuffer buf = new StringBuffer();
        selector.setRoot(getDefaultRecordRootElement());
        while (selector.hasNext()) {
            VarField vfld = (VarField) selector.next();
            vfld.write(buf);
            String content = buf.toString();

            content = content.replaceAll("\u200f+\\|", String.valueOf('|'));
            content = content.replaceAll("\u200f+\\[", String.valueOf('['));

            // Add the information in a way that is both
            // understandable to humans and can be interpreted
            // by a parser.  The format should not confuse
            // the user but methodically readable.
            list.add(content);
            buf.setLength(0);
        }
        selector.close();
    }

    /**
     * Starts grouping: later insertString, remove and replace calls add to currentEdit instead of
     * firing separately.
     */
    public void coalesceEdits() {
        coalesceEdits = true;
    }

    /**
     * Stops grouping and, if anything was collected, closes currentEdit and fires it as one
     * undoable event.
     */
    public void endCurrentEdit() {
        coalesceEdits = false;
        if (currentEdit != null) {
            currentEdit.end();
            fireUndoableEditUpdate(new UndoableEditEvent(this, currentEdit));
            currentEdit = null;
        }
    }

    /**
     * Validation is skipped only for a programmatic request covering the whole document (offset 0,
     * length equal to getLength()); user requests and partial ones must pass the group's
     * canReplace.
     */
    public void replace(ReplaceRequest req) throws BadLocationException {
	if (req.userInitiated ||
		req.offset != 0 ||
		req.length != getLength()) {

	    // An overwrite with no selection that lands on a newline or any lower character becomes a
	    // plain insert, so a field terminator is not overwritten; if that character cannot be
	    // read, overwrite stays on.
	    if (req.overwrite && req.length == 0) {
		try {
		    Segment txt = new Segment();
		    getText(req.offset, 1, txt);
		    if (txt.array[txt.offset] <= '\n') {
			req.overwrite = false;
		    }
		} catch (BadLocationException e) {
		}
	    }

	    // The FieldGroup at the offset decides whether the edit is allowed and supplies errorMsg
	    // when it is not.
	    RecordElement elem = getFieldGroupElement(req.offset);
	    if (!elem.canReplace(req)) {
		throw new BadLocationException("cannot replace: " + req.errorMsg,
						req.offset);
	    }
	}

	// Values are read from req after canReplace, so any change canReplace makes to the request
	// takes effect.
	int offs0 = req.offset;
	int len = req.length;
	String str = req.str;
	boolean overwrite = req.overwrite;
	// Edits of this request join any compound still open from earlier incomplete or coalesced
	// requests.
	if (currentEdit == null) {
	    currentEdit = new CompoundEdit();
	}
	UndoableEdit edit = null;
	try {
	    // These are read by insertUpdate, postRemoveUpdate and getCurrentRequest while the content
	    // changes, and are cleared in finally even if the change fails.
	    userCreated = req.userInitiated; 
	    currentRequest = req;
	    if (overwrite && len == 0) {
		// Overwrite removes as many characters as str has, capped at what remains after the
		// offset. With length 10, offset 8 and str "abc", two characters go.
		int overwriteLen = getLength() - offs0;
		int strLen = str.length();
		if (overwriteLen > strLen) {
		    overwriteLen = strLen;
		}
		if ((edit = removeRange(offs0, overwriteLen)) != null) {
		    currentEdit.addEdit(edit);
		}
	    }
	    if (len > 0) {
		if ((edit = removeRange(offs0, len)) != null) {
		    currentEdit.addEdit(edit);
		}
	    }
	    if (str != null && str.length() > 0) {
		if ((edit = insertContent(offs0, str, null)) != null) {
		    // preInsertEdit, set by insertUpdate during this insertion, is recorded ahead of the
		    // insertion's own edit.
		    if (preInsertEdit != null) {
			currentEdit.addEdit(preInsertEdit);
			preInsertEdit = null;
		    }
		    currentEdit.addEdit(edit);
		}
	    }
	} finally {
	    currentRequest = null;
	    userCreated = false;
	}
	// The compound stays open for later requests unless this one is complete and coalescing is
	// off.
	if (!coalesceEdits && req.complete) {
	    endCurrentEdit();
	}
    }

    /**
     * Non-null only while replace is running.
     */
    ReplaceRequest getCurrentRequest() {
	return currentRequest;
    }

    /**
     * Always validated, even at offset 0 of an empty document, and the offset and string
     * canReplace adjusts are used in place of the arguments.
     */
    public void insertString(int offs, String str, AttributeSet attr)
	throws BadLocationException
    {
	RecordElement elem = getFieldGroupElement(offs);
	replaceReq.initialize(offs, 0, str, false);
	if (!elem.canReplace(replaceReq)) {
	    throw new BadLocationException("cannot insert '" + str + "': " +
							replaceReq.errorMsg,
							offs);
	}
	if (replaceReq.adjusted) {
	    offs = replaceReq.offset;
	    str = replaceReq.str;
	}
	UndoableEdit edit = insertContent(offs, str, attr);

	if (edit != null) {
	    // Joins preInsertEdit with the insertion edit so a single undo reverts both.
	    if (preInsertEdit != null) {
		CompoundEdit newEdit = new CompoundEdit();
		newEdit.addEdit(preInsertEdit);
		newEdit.addEdit(edit);
		newEdit.end();
		edit = newEdit;
		preInsertEdit = null;
	    }
	    // While coalescing the edit waits in currentEdit; otherwise it is fired at once.
	    if (coalesceEdits) {
		if (currentEdit == null) {
		    currentEdit = new CompoundEdit();
		}
		currentEdit.addEdit(edit);
	    } else {
		fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
	    }
	}
    }

    /**
     * Returns the undoable edit for the insertion without firing it, or null for a null or empty
     * string.
     */
    public UndoableEdit insertContent(int offs, String str,
						AttributeSet attr)
	throws BadLocationException
    {
	if (str == null || str.length() == 0){
	    return null;
	}

	int index;
	// Removes every tab (char 9). Walking back from the last tab keeps earlier indexes valid as
	// characters are deleted; "a\tb\t" becomes "ab".
	if ((index = str.lastIndexOf(9)) > -1) {
	    StringBuffer buf = new StringBuffer(str);
	    for (int i = index; i >= 0; i--) {
		if (str.charAt(i) == '\t') {
		    buf.deleteCharAt(i);
		}
	    }
	    str = buf.toString();
	}
	// Into an empty document the text goes through initialize, which builds all groups and fields;
	// one leading newline is dropped first.
	if (offs == 0 && this.getLength() == 0) {
	    StringBuffer buf = null;
	    if (str.charAt(0) == '\n') {
		buf = new StringBuffer(str.substring(1));
	    } else {
		buf = new StringBuffer(str);
	    }

	    return initialize(buf);
	} else {
	    // A string starting with a newline may only go just before the end of the leaf at offs,
	    // where it splits off new fields; anywhere else it is refused.
	    if (str.charAt(0) == '\n') {
		Element field = getRecordElement(offs);
		if ((offs + 1) != field.getEndOffset()) {
		    throw new BadLocationException("can't insert newline in middle of field", offs);
		}
	    }
	    // With the flag cleared, the edit AbstractDocument would fire is captured in
	    // lastUndoableEdit and returned, and the caller decides whether to fire or coalesce it.
	    // The finally block restores the flag even when the insert fails.
	    fireUndoableEdit = false;
	    try {
		super.insertString(offs, str, attr);
	    } finally {
		fireUndoableEdit = true;
	    }
	    return lastUndoableEdit;
	}
    }

    /**
     * Removing the whole document skips validation; any other range must pass canReplace, whose
     * adjusted offset and length replace the arguments.
     */
    public void remove(int offs, int len) throws BadLocationException {
	if (offs != 0 || len != getLength()) {
	    RecordElement elem = getFieldGroupElement(offs);
	    replaceReq.initialize(offs, len, (String) null, false);
	    if (!elem.canReplace(replaceReq)) {
		throw new BadLocationException("cannot remove " + len +
						" chars: " + replaceReq.errorMsg,
						offs);
	    }
	    if (replaceReq.adjusted) {
		offs = replaceReq.offset;
		len = replaceReq.length;
	    }
	}

	// The resulting edit is coalesced or fired the same way as in insertString.
	UndoableEdit edit = removeRange(offs, len);

	if (edit != null) {
	    if (coalesceEdits) {
		if (currentEdit == null) {
		    currentEdit = new CompoundEdit();
		}
		currentEdit.addEdit(edit);
	    } else {
		fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
	    }
	}
    }

    /**
     * Removes content and updates elements under the write lock, returning the edit or null when
     * nothing was removed. Whole-document removal goes to removeAll; other ranges may not take a
     * field's trailing newline while leaving the start of that field behind.
     */
    private UndoableEdit removeRange(int offs, int len)
	throws BadLocationException
    {
	if (len <= 0) {
	    return null;
	}

	if (offs == 0 && len == getLength()) {
	    return removeAll();
	}

	int endOffs = offs + len;

	Element field1 = getVarField(offs);
	Element field2 = getVarField(endOffs);
	// When the range ends exactly where the next field starts, the last removed character belongs
	// to the field before it. If that is the first field and the range does not begin at its
	// start, only its tail and newline would go: a field at 10..20 with removal from 15, length 5,
	// throws.
	if (endOffs == field2.getStartOffset()) {
	    field2 = getVarField(endOffs - 1);
	    if (field1 == field2) {
		if (offs != field1.getStartOffset()) {
		    throw new BadLocationException( "can't remove field boundary",
						    offs );
		}
	    }
	}
	// A range spanning several fields must start at the start of the first, end at the end of the
	// last, or run from the first field's newline (its last character) to the end of the document.
	if (field1 != field2 && offs != field1.getStartOffset() &&
		!(endOffs == field2.getEndOffset() ||
		(offs == field1.getEndOffset() - 1 && endOffs == getLength()))) {
	    throw new BadLocationException("can't remove field boundary", offs);
	}

	UndoableEdit edit = null;
	writeLock();
	try {
	    // removeUpdate runs before the content changes so element offsets still match the old
	    // text; postRemoveUpdate runs after it to fix the field left at the removal point.
	    DefaultDocumentEvent chng =
		new DefaultDocumentEvent(offs, len, DocumentEvent.EventType.REMOVE);
	    removeUpdate(chng);
	    UndoableEdit u = getContent().remove(offs, len);
	    if (u != null) {
		chng.addEdit(u);
	    }
	    postRemoveUpdate(chng);
	    chng.end();
	    fireRemoveUpdate(chng);
	    // An event is returned only when the content produced an undo edit.
	    if (u != null) {
		edit = chng;
	    }
	} finally {
	    writeUnlock();
	}
	return edit;
    }

    /**
     * Replaces all groups with one fresh placeholder group holding an EmptyRecordElement, logs the
     * tree changes, then removes the whole content; returns null for an already empty document.
     */
    private UndoableEdit removeAll() throws BadLocationException {
	int len = getLength();
	if (len <= 0) {
	    return null;
	}
	writeLock();
	try {
	    DefaultDocumentEvent chng =
		new DefaultDocumentEvent(0, len, DocumentEvent.EventType.REMOVE);
	    RecordRootElement root = getDefaultRecordRootElement();
	    FieldGroup group = new FieldGroup(root, (char)0);
	    Element[] addElems = { new EmptyRecordElement(group) };
	    Element[] remElems = new Element[0];
	    chng.addEdit(new RecordElementEdit(group, 0, remElems, addElems));
	    group.replace(0, remElems.length, addElems);
	    addElems[0] = group;
	    remElems = new Element[root.getElementCount()];
	    for (int i = 0, remLen = remElems.length; i < remLen; i++) {
		remElems[i] = root.getElement(i);
	    }
	    chng.addEdit(new RecordElementEdit(root, 0, remElems, addElems));
	    root.replace(0, remElems.length, addElems);
	    // Content is removed after the tree swap, and removeUpdate and postRemoveUpdate are not
	    // called on this path.
	    UndoableEdit u = getContent().remove(0, len);
	    if (u != null) {
		chng.addEdit(u);
	    }
	    chng.end();
	    fireRemoveUpdate(chng);
	    return chng;
	} finally {
	    writeUnlock();
	}
    }

    // Toggles the MARC flag of the field at pOffs[0]; unless keepMARC is
    // set, the MARC tag space is added or removed and pOffs[0] is adjusted.
    public final void toggleMARC(int[] pOffs, boolean keepMARC) throws BadLocationException {
	// The field at pOffs[0] is found through root and group; its start, first character and end,
	// tracked by a Position so it follows the edits below, drive the rest.
	int offs = pOffs[0];
	RecordElement root = getDefaultRecordRootElement();
	int rootIndex = root.getElementIndex(offs);
	FieldGroup group = (FieldGroup)root.getElement(rootIndex);
	int index = group.getElementIndex(offs);
	Element field = group.getElement(index);

	writeLock();
	try {
	    int offs0 = field.getStartOffset();
	    int offs1 = field.getEndOffset();
	    Position offs1Pos = createPosition(offs1);
	    Segment txt = new Segment();
	    getText(offs0, 1, txt);
	    char firstChar = txt.array[txt.offset];
	    // Bit 0x80 of the first character is the flag; newChar is the first character with that
	    // bit flipped, so 0xff05 becomes 0xff85 and back.
	    boolean wasMARC = (firstChar & 0x80) != 0;
	    char newChar = (char)(firstChar & ~0x80);
	    newChar |= ~firstChar & 0x80;

	    DefaultDocumentEvent evt =
		new DefaultDocumentEvent(offs0, 1, DocumentEvent.EventType.INSERT);

	    // Unless keepMARC is set, five characters after the tag character (from offs0 + 2) are
	    // added as spaces or removed. Removal is capped so the field's newline stays: for a field
	    // at 0..12 it removes min(5, 9) = 5 characters. pOffs[0] moves by the same amount so the
	    // caller's position keeps its place.
	    if (!keepMARC) {
		if (wasMARC) {
		    int removeLen = Math.min(5, offs1 - 1 - (offs0 + 2));
		    if (removeLen > 0) {
			UndoableEdit u = getContent().remove(offs0 + 2, removeLen);
			if (u != null) {
			    evt.addEdit(u);
			    pOffs[0] = offs - removeLen;
			}
		    }
		} else {
		    UndoableEdit u = getContent().insertString(offs0 + 2, "     ");
		    if (u != null) {
			evt.addEdit(u);
			pOffs[0] = offs + 5;
		    }
		}
	    }
	    // The new first character is inserted after the old one before the old one is removed, and
	    // both changes go into the same event.
	    UndoableEdit u = getContent().insertString(offs0 + 1, String.valueOf(newChar));
	    if (u != null) {
		evt.addEdit(u);
	    }
	    u = getContent().remove(offs0, 1);
	    if (u != null) {
		evt.addEdit(u);
	    }

	    // The field element is rebuilt over its updated range, marked user-created, and swapped in
	    // with a logged RecordElementEdit.
	    Element newField = createFieldElement(group, offs0, offs1Pos.getOffset(), true);
	    Element[] added = { newField };
	    Element[] removed = { field };
	    evt.addEdit(new RecordElementEdit(group, index, removed, added));
	    group.replace(index, 1, added);

	    evt.end();

	    fireInsertUpdate(evt);
	    
	    // No undoable edit notification in the web skin
	    if (!AppContext.isWebSkin()){
	    	fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
	    }

	} finally {
	    writeUnlock();
	}
    }

    /**
     * Puts tag at the field's tag position (one past its start) by inserting the new character
     * after the old one and removing the old one, then rebuilds the field element in place. The
     * field stays in its current FieldGroup whatever the new tag is, and the change is fired as
     * one insert event and one undoable edit.
     */
    public final void setFieldGroupTag(int offs, char tag, boolean user) throws BadLocationException {
	RecordElement root = getDefaultRecordRootElement();
	int rootIndex = root.getElementIndex(offs);
	FieldGroup group = (FieldGroup)root.getElement(rootIndex);
	int index = group.getElementIndex(offs);
	Element field = group.getElement(index);
	writeLock();
	try {
	    int offs0 = field.getStartOffset();
	    int offs1 = field.getEndOffset();

	    int tagOffs = offs0 + 1;
	    Segment txt = new Segment();
	    getText(offs0, 1, txt);

	    DefaultDocumentEvent evt =
		new DefaultDocumentEvent(tagOffs, 1, DocumentEvent.EventType.INSERT);
	    
	    UndoableEdit u = getContent().insertString(tagOffs + 1, String.valueOf(tag));
	    if (u != null) {
		evt.addEdit(u);
	    }
	    u = getContent().remove(tagOffs, 1);
	    if (u != null) {
		evt.addEdit(u);
	    }

	    Element newField = createFieldElement(group, offs0, offs1, user);
	    Element[] added = { newField };
	    Element[] removed = { field };
	    evt.addEdit(new RecordElementEdit(group, index, removed, added));
	    group.replace(index, 1, added);

	    evt.end();

	    fireInsertUpdate(evt);
	    fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
	} finally {
	    writeUnlock();
	}
    }

    /**
     * Returns the text from offs to offs + len, separating leaves with tabs: one after a
     * FieldGroupTag, MARCTag or MARCIndicator leaf whose next leaf is in the same var field, and
     * two more after a FieldGroupTag not followed by a MARCTag. insertContent strips tabs, so
     * pasting this text back loses the separators. A range inside one leaf comes back as plain
     * text.
     */
    public String copy(int offs, int len) throws BadLocationException {
	Element elem = getCharacterElement(offs);
	int endOffs = offs + len;
	if (elem == getCharacterElement(endOffs)) {
	    return getText(offs, len);
	}
	StringBuffer buf = new StringBuffer();
	int offs0 = elem.getStartOffset();
	int offs1 = elem.getEndOffset();
	buf.append( getText( offs, offs1 - offs ) );
	Element lastField = getVarField(offs1);
	Element curField;
	while (offs1 < endOffs) {
	    curField = getVarField(offs1);
	    if (((lastField == curField) && (elem instanceof FieldGroupTag
					|| (elem instanceof MARCTag)
					|| (elem instanceof MARCIndicator))))
		buf.append('\t');
	    else
		lastField = curField;
	    boolean lastElemWasFieldGroup = (elem instanceof FieldGroupTag);
	    elem = getCharacterElement(offs1);
	    if (lastElemWasFieldGroup && !(elem instanceof MARCTag))
		buf.append("\t\t");
	    offs0 = elem.getStartOffset();
	    offs1 = elem.getEndOffset();
	    // The last leaf is clipped at endOffs.
	    if (offs1 > endOffs) {
		offs1 = endOffs;
	    }
	    buf.append( getText( offs0, offs1 - offs0 ) );
	}
	return buf.toString();
    }

    public void sortFields() {
	// Snapshot of one var field used for sorting: the FieldSpec copy supplies the sort keys, and
	// getText rebuilds the field's line text for reinsertion in sorted order.
	class SortField implements FieldSpec.Var, FieldSpec.Sortable {
	    private VarField varFld;
	    private FieldSpec.Var spec;
	    private String marcTag;
	    private int offset;
	    private int length;

	    SortField(VarField fld) {
		varFld = fld;
		if (fld.isMARC()) {
		    if (fld.getMARCTagElement() != null) {
			this.marcTag = fld.getMARCTagElement().getText();
		    }
		}
		spec = FieldSpecFactory.copy(fld);
	    }
	    public final char getTag() {
		return spec.getTag();
	    }
	    public final byte getOccNumber() {
		return spec.getOccNumber();
	    }
	    public final boolean isFixFields() {
		return false;
	    }
	    public final boolean isMARC() {
		return spec.isMARC();
	    }
	    public final int getMARCTag() {
		return spec.getMARCTag();
	    }
	    public final char getMARCIndicator1() {
		return spec.getMARCIndicator1();
	    }
	    public final char getMARCIndicator2() {
		return spec.getMARCIndicator2();
	    }

	    /**
	     * MARCField instances supply their own sort tag; other fields fall back to the MARC tag
	     * from the spec.
	     */
	    public int getMARCSortTag() {
	        if (varFld instanceof MARCField) {
	            return ((MARCField)varFld).getMARCSortTag();
	        } else return getMARCTag();
	    }
	    /**
	     * Only MARCField instances can report themselves sortable.
	     */
	    public boolean isSortable() {
	        if (varFld instanceof MARCField) {
	            return ((MARCField)varFld).isSortable();
	        } else return false;
	    }
	    
	    public final String getContent() {
		return spec.getContent();
	    }
	    public final boolean isUserCreated() {
		return spec.isUserCreated();
	    }
	    public final boolean isSystemGenerated() {
		return spec.isSystemGenerated();
	    }
	    public String getText() {
		StringBuffer buf = new StringBuffer();

		// First character: the occurrence number with high byte 0xff, plus bit 0x80 for MARC
		// fields, the same bit toggleMARC flips. Then come the tag, for MARC fields the MARC tag
		// text and any nonzero indicators, and the content.
		char c = (char)(getOccNumber() | 0xff00);

		if (isMARC()) {
		    c |= 0x80;
		}

		buf.append(c);
		buf.append(getTag());
		if (isMARC()) {
		    buf.append(marcTag);
		    char indicator;
		    if ((indicator = getMARCIndicator1()) > 0) {
			buf.append(indicator);
		    }
		    if ((indicator = getMARCIndicator2()) > 0) {
			buf.append(indicator);
		    }
		}
		buf.append(getContent());

		return buf.toString();
	    }
	}

	// Sorts only the first user-created group, and only when recordsorter reports the record
	// unsorted. Nothing happens when there is no such group or it is the first group, since the
	// rebuild borrows the newline of the previous group's last field.
	if (recordsorter.isSorted(this))
	    return;
	RecordRootElement root = getDefaultRecordRootElement();
	FieldGroup group = null;
	int rootIndex = -1;

	int cnt = root.getElementCount();
	for (int i=0; i<cnt; i++) {
	    Element e = root.getElement(i);
	    if (e instanceof FieldGroup) {
		if (((FieldGroup)e).isUserCreated()) {
		    rootIndex = i;
		    group = (FieldGroup)e;
		    break;
		}
	    }
	}
	if (group == null) {
	    return;
	}
	if (rootIndex < 1) {
	    return;
	}
	Element prevGroup = root.getElement(rootIndex - 1);
	int prevGroupCnt = prevGroup.getElementCount();
	VarField prevField = (VarField)prevGroup.getElement(prevGroupCnt - 1);
	// Fields are copied out before the tree changes; a field tagged '?' with empty content is not
	// copied, so sorting also removes blank '?' fields from the text.
	List fields = new ArrayList(group.getElementCount());
	for (int i=0, cnt1=group.getElementCount(); i<cnt1; i++) {
	    VarField fld = (VarField)group.getElement(i);
		// blank '?' fields are left out
		if (fld.getTag() != '?' || fld.getContent().length() != 0) {
			fields.add(new SortField(fld));
		}
	}
	
	recordsorter.sortVarFields(getRecordType(), fields);

	writeLock();
	Content data = getContent();
	CompoundEdit edits = new CompoundEdit();
	try {
	    Element aelems[], relems[];
	    int groupLen, groupOffs0, groupOffs1;
	    AbstractDocument.DefaultDocumentEvent chng;
	    UndoableEdit u;
	    // The removal starts one character before the group, at the newline ending prevField, and
	    // covers groupLen characters, so the group's own last newline survives and becomes
	    // prevField's terminator. Example: prevField ends at 10 and the group spans 10..20;
	    // characters 9..18 go and the old newline at 19 moves to 9.
	    groupOffs0 = group.getStartOffset();
	    groupOffs1 = group.getEndOffset();
	    groupLen = groupOffs1 - groupOffs0;
	    chng = new DefaultDocumentEvent(groupOffs0 - 1,
					    groupLen,
					    DocumentEvent.EventType.REMOVE);

	    aelems = new Element[0];
	    relems = new Element[] { group };
	    // The group leaves the root and loses its children first; the same group object and field
	    // objects are put back later.
	    chng.addEdit( new RecordElementEdit(root, rootIndex, relems, aelems));
	    root.replace(rootIndex, relems.length, aelems);

	    aelems = new Element[0];
	    relems = new Element[group.getElementCount()];
	    for (int k=0; k<relems.length; k++) {
		relems[k] = group.getElement(k);
	    }
	    chng.addEdit(new RecordElementEdit(group, 0, relems, aelems));
	    group.replace( 0, relems.length, aelems );

	    // prevField is reloaded around each content change because its terminating newline lies
	    // inside the changed range.
	    prevField.reloadChildren( chng, prevField.getStartOffset(), groupOffs0 );
	    if ((u = data.remove(groupOffs0 - 1, groupLen)) != null) {
		chng.addEdit( u );
	    }
	    prevField.reloadChildren( chng, prevField.getStartOffset(), groupOffs0 );
	    chng.end();
	    fireRemoveUpdate( chng );
	    edits.addEdit( chng );

	    chng = new DefaultDocumentEvent(groupOffs0 - 1,
					    groupLen,
					    DocumentEvent.EventType.INSERT);
	    // Each field is reinserted as a newline, which ends the previous field, followed by its
	    // rebuilt text; it then spans from just after that newline through the next newline, so
	    // inserting "\nAB" at 9 gives a field at 10..13.
	    int offs = groupOffs0 - 1;
	    int bufLen = 0;
	    StringBuffer buf = new StringBuffer();
	    for (int fieldIdx=0, len=fields.size(); fieldIdx<len; fieldIdx++) {
		SortField f = (SortField)fields.get(fieldIdx);
		buf.setLength(0);
		buf.append('\n');
		buf.append(f.getText());
		bufLen = buf.length();
		if ((u = data.insertString(offs, buf.toString())) != null) {
		    chng.addEdit(u);
		}
		f.offset = offs + 1;
		f.length = bufLen;
		offs += bufLen;
	    }

	    prevField.reloadChildren(chng, prevField.getStartOffset(), groupOffs0);

	    aelems = new Element[fields.size()];
	    relems = new Element[0];
	    for (int j=0, cnt2=fields.size(); j<cnt2; j++) {
		SortField f = (SortField)fields.get(j);
		// The existing VarField objects are reloaded over their new ranges rather than recreated,
		// then the group is refilled and returned to its old root index.
		f.varFld.reloadChildren(chng, f.offset, f.offset + f.length);
		aelems[j] = f.varFld;
	    }
	    chng.addEdit(new RecordElementEdit(group, 0, relems, aelems));
	    group.replace(0, relems.length, aelems);

	    aelems = new Element[1];
	    relems = new Element[0];
	    aelems[0] = group;
	    chng.addEdit(new RecordElementEdit(root, rootIndex, relems, aelems));
	    root.replace(rootIndex, relems.length, aelems);
	    chng.end();

	    fireInsertUpdate(chng);

	    edits.addEdit(chng);
	    edits.end();
	    // Removal and insertion are fired as separate document events but as one undoable
	    // compound.
	    fireUndoableEditUpdate(new UndoableEditEvent(this, edits));
	} catch (BadLocationException e) {
	    // A bad location prints the error and ends the sort; the finally block still releases the
	    // lock.
	    System.err.println("Error sorting document: " + e);
	    e.printStackTrace();
	    return;
	} finally {
	    writeUnlock();
	}
    }

    /**
     * Moves the field at srcOffs to just after the field at insertOffs, within the moved field's
     * group, as one undoable compound of a removal and an insertion. Nothing happens for a field
     * at offset 0 or one already directly after the target.
     */
    public void moveField(int srcOffs, int insertOffs) throws BadLocationException {
	VarField fld = getVarField(srcOffs);
	FieldGroup group = (FieldGroup)fld.getParentElement();
	if (fld.getStartOffset() == 0) {
	    return;
	}

	VarField newPrevFld = getVarField(insertOffs);
	if (fld.getStartOffset() == newPrevFld.getEndOffset()) {
	    return;
	}

	String str = '\n' + fld.getText();
	CompoundEdit edit = new CompoundEdit();

	UndoableEdit u;

	int offs = fld.getStartOffset();
	int len = fld.getEndOffset() - offs;
	// For the last field, whose end reaches the implicit final newline, the removed range starts
	// one character earlier so the preceding newline goes instead. With length 20 and a field at
	// 15..21, characters 14..20 are removed.
	if (offs + len >= getLength()) {
	    offs--;
	}
	if ((u = removeRange(offs, len)) != null) {
	    edit.addEdit(u);
	}

	writeLock();
	try {
	    // The text goes in at the target's newline, so the inserted newline ends the target field;
	    // groupIndex puts the element right after the target, or first when the target lies before
	    // the group.
	    insertOffs = newPrevFld.getEndOffset() - 1;
	    int groupIndex;
	    if (insertOffs < group.getStartOffset()) {
		groupIndex = 0;
	    } else {
		groupIndex = group.getElementIndex(insertOffs) + 1;  
	    }
	    DefaultDocumentEvent chng =
		new DefaultDocumentEvent(insertOffs, str.length(),
					 DocumentEvent.EventType.INSERT);
	    if ((u = getContent().insertString(insertOffs, str)) != null) {
		chng.addEdit(u);
	    }
	    offs = insertOffs + 1;
	    // The target and the reused field element are both reloaded over their new ranges rather
	    // than rebuilt.
	    newPrevFld.reloadChildren(chng, newPrevFld.getStartOffset(), offs);
	    fld.reloadChildren(chng, offs, offs + str.length());
	    Element[] added = { fld };
	    Element[] removed = new Element[0];
	    chng.addEdit(new RecordElementEdit(group, groupIndex, removed, added));
	    group.replace(groupIndex, removed.length, added);
	    chng.end();
	    edit.addEdit(chng);
	    fireInsertUpdate(chng);
	    edit.end();
	    fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
	} finally {
	    writeUnlock();
	}
    }

    /**
     * Reports left-to-right unless i18n is TRUE; then the bidi run at offs decides by even level,
     * provided it reaches endOffs. A range crossing into another run counts as left-to-right.
     */
    boolean _isLeftToRight(int offs, int endOffs) {
	if (!getProperty("i18n").equals(Boolean.TRUE)) {
	    return true;
	}
	Element bidiRoot = getBidiRootElement();
	int index = bidiRoot.getElementIndex(offs);
	Element bidiElem = bidiRoot.getElement(index);
	if (bidiElem.getEndOffset() >= endOffs) {
	    AttributeSet bidiAttrs = bidiElem.getAttributes();
	    return( (StyleConstants.getBidiLevel(bidiAttrs) % 2) == 0 );
	}
	return true;
    }

    public final AttributeContext getAttrContext() {
	return getAttributeContext();
    }

    /**
     * Returns the same root as getDefaultRecordRootElement, typed as a plain Element for the
     * Document interface.
     */
    public Element getDefaultRootElement() {
	return defaultRoot;
    }

    public RecordRootElement getDefaultRecordRootElement() {
	return defaultRoot;
    }

    /**
     * Factory hook used for every new field element in this class; subclasses can override it to
     * choose the field class.
     */
    protected VarField createFieldElement(RecordElement parent, int offs0, int offs1, boolean user) {
	return VarFieldFactory.getField(parent, offs0, offs1, user);
    }

    public void dump( PrintStream out )
    {
	RecordElement root = getDefaultRecordRootElement();
	root.dump( out, 0 );
	super.dump( out );
    }

    /**
     * Top-level FieldGroup containing offs.
     */
    private RecordElement getFieldGroupElement(int offs) {
	Element root = getDefaultRootElement();
	int rootIndex = root.getElementIndex(offs);
	return (RecordElement)root.getElement(rootIndex);
    }

    /**
     * Second-level element containing offs: a field, or the EmptyRecordElement of an empty record.
     */
    private RecordElement getVarFieldElement(int offs) {
	Element root = getDefaultRootElement();
	int rootIndex = root.getElementIndex(offs);
	FieldGroup group = (FieldGroup)root.getElement(rootIndex);
	int groupIndex = group.getElementIndex(offs);
	return (RecordElement)group.getElement(groupIndex);
    }

    /**
     * Null for the empty-record placeholder; any other non-field element raises
     * BadLocationException.
     */
    public VarField getVarField(int offs) throws BadLocationException {
	RecordElement elem = getVarFieldElement(offs);
	if (elem instanceof VarField) {
	    return (VarField)elem;
	} else if (elem instanceof EmptyRecordElement) {
	    return null;
	} else {
	    throw new BadLocationException("not a field", offs);
	}
    }

    /**
     * Returns the fixed field whose leaf is at offs, or, for a leaf inside a FixCodeField, that
     * field's code element; null otherwise.
     */
    public FixField getFixFieldAtOffset(int offs) throws BadLocationException {
	RecordElement elem = getRecordElement(offs);
	if (elem instanceof FixField) {
	    return (FixField)elem;
	} else if (elem != null && elem.getParentElement() instanceof FixCodeField) {
	    return ((FixCodeField)(elem.getParentElement())).getCodeElement();
	} else {
	    return null;
	}
    }

    /**
     * First user-created group in root order, or null; sortFields runs the same search.
     */
    public FieldGroup getUserCreatedGroup() {
	FieldGroup group = null;

	Element root = getDefaultRootElement();
	int cnt = root.getElementCount();
	for (int i=0; i<cnt; i++) {
	    Element e = root.getElement(i);
	    if (e instanceof FieldGroup) {
		if (((FieldGroup)e).isUserCreated()) {
		    group = (FieldGroup)e;
		    break;
		}
	    }
	}
	return group;
    }

    /**
     * Attribute sets are ignored: branches and leaves the base class creates become record element
     * types bound to their record parent.
     */
    protected Element createBranchElement(Element parent, AttributeSet a) {
	return new RecordBranchElement((RecordElement)parent);
    }

    protected Element createLeafElement(Element parent, AttributeSet attr, int offs0, int offs1) {
	return new RecordContentElement((RecordElement)parent, offs0, offs1);
    }

    /**
     * Placeholder leaf for a record with no fields. It claims the whole document, 0 to getLength()
     * + 1, so offset lookups find it, and has no children; children() returns null rather than an
     * empty enumeration.
     */
    private class EmptyRecordElement extends RecordElement {
	EmptyRecordElement(RecordElement parent) {
	    super(parent);
	}

	public String toString() {
	    return "EmptyRecord(" + getRecordDocument().getRecordID() + ")";
	}

        public String getName() {
	    return "EMPTY_RECORD";
	}

	public int getStartOffset() {
	    return 0;
	}

	public int getEndOffset() {
	    return AbstractRecordDocument.this.getLength() + 1;
	}

	public int getElementCount() {
	    return 0;
	}

	public Element getElement(int index) {
	    return null;
	}

	public int getElementIndex(int offset) {
	    return -1;
	}

	public boolean isLeaf() {
	    return true;
	}

	public Enumeration children() {
	    return null;
	}
    }

    /**
     * Tests whether the half-open ranges [aStart, aEnd) and [bStart, bEnd) meet: a starts before b
     * and reaches past bStart, or a starts inside b. overlap(2, 5, 5, 8) is false and overlap(4,
     * 6, 5, 8) is true; an empty range at 6 inside b also counts.
     */
    static public boolean overlap( int aStart,
				   int aEnd,
				   int bStart,
				   int bEnd ) {
	return ( ( aStart < bStart && aEnd > bStart ) ||
		 ( aStart >= bStart && aStart < bEnd ) );
    }

    /**
     * Runs inside AbstractDocument.insertString after the content has changed. Text not starting
     * with a newline stays inside the field at offs, which is only reloaded or rebuilt; text
     * starting with a newline splits that field into several and may borrow or create a
     * FieldGroup.
     */
    protected void insertUpdate( DefaultDocumentEvent evt, AttributeSet attr ) {

	RecordRootElement root = getDefaultRecordRootElement();
	int offs = evt.getOffset();
	int rootIndex = root.getElementIndex(offs);
	FieldGroup group = (FieldGroup)root.getElement(rootIndex);
	int groupIndex = group.getElementIndex(offs);
	VarField field = (VarField)group.getElement(groupIndex);

	try {
	    getText(offs, 1, txt);
	} catch (BadLocationException e) {
	    throw new Error("Internal error: " + e);
	}
	if (txt.array[txt.offset] != '\n') {
	    boolean recreateField = false;
	    boolean recreatedField = false;
	    MARCTag mtag = field.getMARCTagElement();
	    // The field must be rebuilt when the insertion reaches its MARC tag, or when its tag
	    // character (one past the field start) now calls for a multi-line field and the element is
	    // not an AddressField, or the other way round.
	    recreateField = (mtag != null && offs <= mtag.getEndOffset());
	    if (!recreateField) {
		try {
		    getText(field.getStartOffset() + 1, 1, txt);
		} catch (BadLocationException e) {
		    txt.count = 0;
		}
		if (txt.count > 0) {
		    boolean b = multilinefield.isMultiLineField(getRecordType(), txt.array[txt.offset]);
		    recreateField = (b && !(field instanceof AddressField)) ||
					(!b && (field instanceof AddressField));
		}
	    }
	    if (recreateField) {
		VarField newFld = createFieldElement(group,
						     field.getStartOffset(),
						     field.getEndOffset(),
						     userCreated);
		// The new element replaces the old only when its class differs; otherwise the existing
		// field just reloads its children.
		if (newFld.getClass() != field.getClass()) {
		    Element[] addElems = new Element[] { newFld };
		    Element[] remElems = new Element[] { field };
		    evt.addEdit(new RecordElementEdit(group, groupIndex, remElems, addElems));
		    group.replace(groupIndex, remElems.length, addElems);
		    recreatedField = true;
		}
	    }
	    if (!recreatedField) {
		field.reloadChildren(evt, field.getStartOffset(), field.getEndOffset(), userCreated);
	    }
	    super.insertUpdate(evt, attr);
	    adjustBidi(evt);
	    return;
	}

	added.clear();
	groupsAdded.clear();
	groupsRemoved.clear();

	// Scans from offs to the end of the original field; each newline found ends a field.
	try {
	    getText(offs, field.getEndOffset() - offs, txt);
	} catch (BadLocationException e) {
	    throw new Error("Internal error: " + e);
	}
	char[] txtArray = txt.array;
	int txtOffset = txt.offset;

	int startOffs = field.getStartOffset();
	int endOffs;
	boolean createdField = false;
	int txtCount = txt.count;
	for (int i=0; i<txtCount; i++) {
	    if (txtArray[txtOffset + i] == '\n') {
		endOffs = offs + i + 1;
		// The inserted newline itself ends the original field at offs + 1; a FixFields field also
		// reloads its last fixed field, and that edit waits in preInsertEdit for the caller.
		if (i == 0) {
		    field.reloadChildren(evt, startOffs, endOffs);
		    if (field instanceof FixFields) {
			preInsertEdit = ((FixFields)field).reloadLastField();
		    }
		} else {
		    // Each later newline ends a new field whose tag is its second character, or char 0
		    // when that lies beyond the scanned text.
		    int tagOffs = startOffs + 1 - offs;
		    char tag = (tagOffs < txtCount) ? txtArray[txtOffset + tagOffs] : (char)0;
		    boolean groupContains = group.contains(tag) || (userCreated && group.isUserCreated());
		    // Decided once, for the first new field: if the original field is last in its group
		    // and the group accepts neither the tag nor, for a user edit, user fields, the new
		    // fields go to the next group when it accepts them, else to a new group tagged '?' for
		    // user edits or by the tag. Otherwise they stay in the original group.
		    if (!createdField && groupIndex == group.getElementCount() - 1 && !groupContains) {
			FieldGroup nextGroup = ((rootIndex + 1 < root.getElementCount()) ? (FieldGroup)root.getElement(rootIndex + 1) : null);
			if (nextGroup != null && ((userCreated && nextGroup.isUserCreated()) || nextGroup.contains(tag))) {
			    // Just add this field to the next group...
			    group = nextGroup;
			} else {
			    // Create a new FieldGroup
			    FieldGroup newGroup = new FieldGroup(root, userCreated ? '?' : tag);
			    // The old group is listed as both removed and added so the root replace puts it
			    // back followed by the new group.
			    groupsRemoved.add(group);
			    groupsAdded.add(group);
			    group = newGroup;
			    groupsAdded.add(group);
			}
			groupIndex = 0;
		    }
		    added.add(createFieldElement(group, startOffs, endOffs, userCreated));
		    createdField = true;
		}
		startOffs = endOffs;
	    }
	}
	// When the new fields stay in the original group, the original field is listed first so the
	// group replace swaps it for itself plus the new fields; in a borrowed or new group they go in
	// at index 0 and nothing is removed.
	if (group == field.getParentElement()) {
	    added.add(0, field);
	}
	Element[] addElems = new Element[added.size()];
	added.copyInto(addElems);
	Element[] remElems = ((group == field.getParentElement()) ? new Element[] { field } : new Element[0]);
	evt.addEdit(new RecordElementEdit(group, groupIndex, remElems, addElems));
	group.replace(groupIndex, remElems.length, addElems);
	addElems = new Element[groupsAdded.size()];
	groupsAdded.copyInto(addElems);
	remElems = new Element[groupsRemoved.size()];
	groupsRemoved.copyInto(remElems);
	// Recorded even when no groups changed, as an empty replace.
	evt.addEdit(new RecordElementEdit(root, rootIndex, remElems, addElems));
	root.replace(rootIndex, remElems.length, addElems);
	super.insertUpdate( evt, attr );
	adjustBidi(evt);
    }

    /**
     * Runs before the content is removed and drops elements the range covers entirely. Across
     * groups it drops every group after the first one touched and keeps that first group; within
     * one group it drops whole fields; inside a single field it lets a FixFields or SpecialField
     * check whether it must adjust.
     */
    protected void removeUpdate(DefaultDocumentEvent evt)
    {
	RecordRootElement root = getDefaultRecordRootElement();

	int offs = evt.getOffset();
	int endOffs = offs + evt.getLength();

	int rootIndex0 = root.getElementIndex(offs);
	int rootIndex1 = root.getElementIndex(endOffs);
	Element group1 = root.getElement(rootIndex1);
	// A range ending exactly at a group's start does not reach into that group.
	if (endOffs == group1.getStartOffset()) {
	    rootIndex1--;
	}
	if (rootIndex0 < rootIndex1) {
	    groupsRemoved.clear();
	    for (int i=rootIndex0 + 1; i<=rootIndex1; i++) {
		groupsRemoved.add(root.getElement(i));
	    }
	    Element[] addElems = new Element[0];
	    Element[] remElems = new Element[groupsRemoved.size()];
	    groupsRemoved.copyInto(remElems);
	    evt.addEdit(new RecordElementEdit(root, rootIndex0 + 1, remElems, addElems));
	    root.replace(rootIndex0 + 1, remElems.length, addElems);

	    Element group = root.getElement(rootIndex0);
	    int groupIndex = group.getElementIndex(offs);
	    Element fld = group.getElement(groupIndex);
	    // When the removal starts at the newline ending a FixFields field, its last fixed field is
	    // reloaded and that edit joins the event.
	    if (fld instanceof FixFields && offs == fld.getEndOffset() - 1) {
		UndoableEdit u = ((FixFields)fld).reloadLastField();
		if (u != null) {
		    evt.addEdit(u);
		}
	    }
	} else {
	    FieldGroup group = (FieldGroup)root.getElement(rootIndex0);

	    int groupIndex0 = group.getElementIndex(offs);
	    int groupIndex1 = group.getElementIndex(endOffs);

	    Element elem = group.getElement(groupIndex0);
	    // singleField means the range is exactly one field, newline included.
	    boolean singleField = (offs == elem.getStartOffset() && endOffs == elem.getEndOffset());

	    if (singleField || groupIndex0 < groupIndex1) {
		elem = group.getElement(groupIndex0);
		// The first field is kept when the removal starts inside it, and the last one when the
		// removal ends at its start. For fields 0..10, 10..20 and 20..30 and a removal of 10..20,
		// both indexes end at 1 and only the middle field goes.
		if (offs > elem.getStartOffset()) {
		    groupIndex0++;
		}

		elem = group.getElement(groupIndex1);
		if (endOffs == elem.getStartOffset()) {
		    groupIndex1--;
		}

		removed.clear();
		for (int i=groupIndex0; i<=groupIndex1; i++) {
		    removed.add(group.getElement(i));
		}
		Element[] addElems = new Element[0];
		Element[] remElems = new Element[removed.size()];
		removed.copyInto(remElems);
		evt.addEdit(new RecordElementEdit(group, groupIndex0, remElems, addElems));
		group.replace(groupIndex0, remElems.length, addElems);

		// A group left with no fields is removed from the root as well.
		if (group.getElementCount() == 0) {
		    remElems = new Element[1];
		    remElems[0] = group;
		    evt.addEdit(new RecordElementEdit(root, rootIndex0, remElems, addElems));
		    root.replace(rootIndex0, remElems.length, addElems);
		}
	    } else {
		if (elem instanceof FixFields) {
		    ((FixFields)elem).checkForAdjust(evt);
		} else if (elem instanceof SpecialField) {
		    ((SpecialField)elem).checkForAdjust(evt);
		}
	    }
	}

	super.removeUpdate(evt);
    }

    /**
     * Runs after the content is removed, fixing the field at the removal point when the removal
     * began inside it. A removal reaching the document end reloads that field to getLength() + 1;
     * otherwise the field is rebuilt if the range overlapped its MARC tag or its multi-line kind
     * no longer matches, and reloaded if not.
     */
    protected void postRemoveUpdate(DefaultDocumentEvent evt) {

	int offs = evt.getOffset();
	RecordRootElement root = getDefaultRecordRootElement();
	int rootIndex = root.getElementIndex(offs);
	FieldGroup group = (FieldGroup)root.getElement(rootIndex);
	int groupIndex = group.getElementIndex(offs);
	VarField field = (VarField)group.getElement(groupIndex);

	int fieldOffs0 = field.getStartOffset();
	if (offs > fieldOffs0) {
	    if (offs == getLength()) {
		field.reloadChildren(evt, fieldOffs0, getLength() + 1, false);
	    } else {
		boolean recreateField = false;
		MARCTag mtag = field.getMARCTagElement();
		recreateField = (mtag != null && overlap( offs,
							  offs + evt.getLength(),
							  mtag.getStartOffset(),
							  mtag.getEndOffset() ));
		if (!recreateField) {
		    try {
			getText(field.getStartOffset() + 1, 1, txt);
		    } catch (BadLocationException e) {
			txt.count = 0;
		    }
		    if (txt.count > 0) {
			boolean b = multilinefield.isMultiLineField(getRecordType(), txt.array[txt.offset]);
			recreateField = (b && !(field instanceof AddressField)) ||
					    (!b && (field instanceof AddressField));
		    }
		}
		// Unlike insertUpdate, the rebuilt element replaces the old one even when both have the
		// same class.
		if (recreateField) {
		    VarField newFld = createFieldElement( group,
							  field.getStartOffset(),
							  field.getEndOffset(),
							  userCreated );
		    Element[] addElems = new Element[] { newFld };
		    Element[] remElems = new Element[] { field };
		    evt.addEdit(new RecordElementEdit(group, groupIndex, remElems, addElems));
		    group.replace(groupIndex, remElems.length, addElems);
		} else {
		    field.reloadChildren(evt,
					fieldOffs0,
					field.getEndOffset(), userCreated);
		}
	    }
	}
	super.postRemoveUpdate(evt);
	adjustBidi(evt);
    }

    /**
     * While fireUndoableEdit is false the edit is only remembered, for insertContent to return.
     */
    protected void fireUndoableEditUpdate(UndoableEditEvent e)
    {
	if (!fireUndoableEdit) {
	    lastUndoableEdit = e.getEdit();
	    return;
	}
	super.fireUndoableEditUpdate(e);
    }

    /**
     * No run-direction property, or an explicit left-to-right value, counts as left-to-right
     * dominant.
     */
    public boolean isLTRDominant() {
	Object prop = getProperty(TextAttribute.RUN_DIRECTION);
	return prop == null || prop.equals(TextAttribute.RUN_DIRECTION_LTR);
    }

    // Re-runs the bidi adjustment over the whole document.
    public boolean adjustBidi() {
	boolean replaced = false;
	writeLock();
	try {
	    replaced = adjustBidi(new AbstractDocument.DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.INSERT) );
	} finally {
	    writeUnlock();
	}
	return replaced;
    }

    /**
     * Does nothing in a left-to-right dominant document. Otherwise walks the fields overlapping
     * the event range one by one, passes the tag of every Subfield in each SubfieldContainerField
     * to adjustBidiForTag, and returns whether any run was replaced.
     */
    private boolean adjustBidi(AbstractDocument.DefaultDocumentEvent evt) {
	if (isLTRDominant()) {
	    return false;
	}

	BranchElement bidiRoot = (BranchElement)getBidiRootElement();
	int evtStart = evt.getOffset();
	int evtEnd = evt.getOffset() + evt.getLength();
	int len = getLength();

	boolean replaced = false;
	for (int offs=evtStart; offs<evtEnd && offs<len; ) {
	    Element fld = getVarFieldElement(offs);
	    if (fld instanceof SubfieldContainerField) {
		ElementSpecIterator iter = ((SubfieldContainerField)fld).iterator();
		while (iter.hasNext()) {
		    ElementSpec child = iter.next();
		    if (child instanceof Subfield) {
			SubfieldTag tag = ((Subfield)child).getTagElement();
			if (adjustBidiForTag(bidiRoot, tag, evt)) {
			    replaced = true;
			}
		    }
		}
	    }
	    offs = fld.getEndOffset();
	}
	return replaced;
    }

    /**
     * Reshapes the bidi runs around one subfield tag and logs the change in evt; an empty tag
     * changes nothing. Inside a single even-level run the tag gets its own run one level lower: a
     * level-2 run 0..20 with a tag at 5..7 becomes 0..5 at 2, 5..7 at 1 and 7..20 at 2. An
     * odd-level run is left alone.
     */
    private boolean adjustBidiForTag( BranchElement bidiRoot, SubfieldTag tag, AbstractDocument.DefaultDocumentEvent evt ) {

	int tagStart = tag.getStartOffset();
	int tagEnd = tag.getEndOffset();
	if (tagStart == tagEnd) {
	    return false;
	}

	int start = bidiRoot.getElementIndex(tagStart);
	int end = bidiRoot.getElementIndex(tagEnd);

	Element[] removed = null;
	Element[] added = null;
	if (start == end) {

	    // Case 1.
	    // ------
	    // |----- level ---------|

	    Element bidiElem = bidiRoot.getElement(start);
	    int level = StyleConstants.getBidiLevel(bidiElem.getAttributes());
	    if (level % 2 == 0) {
		// even level: split the tag into its own run
		removed = new Element[] { bidiElem };
		added = new Element[3];
		added[0] = new BidiElem(bidiRoot, bidiElem.getStartOffset(), tagStart, level);
		added[1] = new BidiElem(bidiRoot, tagStart, tagEnd, level - 1);
		added[2] = new BidiElem(bidiRoot, tagEnd, bidiElem.getEndOffset(), level);
	    }
	} else {

	    // Case 2
	    // ------
	    // |-- level1---|-- level2---|

	    Element left = bidiRoot.getElement(start);
	    Element right = bidiRoot.getElement(end);

	    int lLevel = StyleConstants.getBidiLevel(left.getAttributes());
	    int rLevel = StyleConstants.getBidiLevel(right.getAttributes());

	    // When the tag spans two runs, the boundary moves to the tag start if the left run is
	    // even, so the tag joins the right run, or to the tag end otherwise, so it joins the left
	    // run. Runs 0..5 at level 0 and 5..10 at level 1 with a tag at 3..5 become 0..3 and 3..10.
	    if (lLevel % 2 == 0) {
		// left to right
		removed = new Element[] { left, right };
		added = new Element[2];
		added[0] = new BidiElem(bidiRoot, left.getStartOffset(), tagStart, lLevel);
		added[1] = new BidiElem(bidiRoot, tagStart, right.getEndOffset(), rLevel);
	    } else {
		// right to left
		removed = new Element[] { left, right };
		added = new Element[2];
		added[0] = new BidiElem(bidiRoot, left.getStartOffset(), tagEnd, lLevel);
		added[1] = new BidiElem(bidiRoot, tagEnd, right.getEndOffset(), rLevel);
	    }
	}

	boolean replaced = false;
	if (removed != null && added != null) {
	    AbstractDocument.ElementEdit edit = new AbstractDocument.ElementEdit(bidiRoot, start, removed, added);
	    evt.addEdit(edit);
	    bidiRoot.replace(start, removed.length, added);
	    replaced = true;
	}
	return replaced;
    }

    /**
     * Leaf of the bidi tree whose only attribute is its bidi level.
     */
    class BidiElem extends LeafElement {

	BidiElem(Element parent, int start, int end, int level) {
	    super(parent, new SimpleAttributeSet(), start, end);
	    addAttribute(StyleConstants.BidiLevel, new Integer(level));
	}

	public String getName() {
	    return "bidi level";
	}
    }

    /**
     * For a var field, the child element holding offs stands for the paragraph; for any other
     * element, such as the empty-record placeholder, the element itself does.
     */
    public Element getParagraphElement(int offs)
    {
	Element elem = getVarFieldElement(offs);
	if (elem instanceof VarField) {
	     int index = elem.getElementIndex(offs);
	     elem = elem.getElement(index);
	}
	return elem;
    }

    public RecordElement getRecordElement(int offs) {
	return (RecordElement)getCharacterElement(offs);
    }

    /**
     * Descends from the root, choosing the child that holds offs at each level, until it reaches a
     * leaf, or null if a branch yields no child.
     */
    public Element getCharacterElement(int offs)
    {
	Element elem;
	for (elem = getDefaultRootElement(); elem != null && !elem.isLeaf(); elem = elem.getElement(elem.getElementIndex(offs)));
	return elem;
    }

    public Style getStyle(String name)
    {
	// The attribute context must be a StyleContext for this and the other style methods, or the
	// cast fails.
	StyleContext styles = (StyleContext)getAttributeContext();
	return styles.getStyle(name);
    }

    public Style addStyle(String name, Style parent)
    {
	StyleContext styles = (StyleContext)getAttributeContext();
	return styles.addStyle(name, parent);
    }

    public void removeStyle(String name)
    {
	StyleContext styles = (StyleContext)getAttributeContext();
	styles.removeStyle(name);
    }

    public Enumeration getStyleNames()
    {
	return ((StyleContext)getAttributeContext()).getStyleNames();
    }

    /**
     * Returns the resolve parent of the paragraph element's attributes when it is a Style, else
     * null.
     */
    public Style getLogicalStyle(int offs)
    {
	Style style = null;
	Element paragraph = getParagraphElement(offs);
	if (paragraph != null) {
	    AttributeSet attr = paragraph.getAttributes();
	    AttributeSet parent = attr.getResolveParent();
	    if (parent instanceof Style) {
		style = (Style)parent;
	    }
	}
	return style;
    }

    /**
     * Has no effect: this document does not change logical styles through this call.
     */
    public void setLogicalStyle(int offs, Style style)
    {
    }

    public Color getForeground(AttributeSet attr)
    {
	StyleContext styles = (StyleContext)getAttributeContext();
	return styles.getForeground(attr);
    }

    public Color getBackground(AttributeSet attr)
    {
	StyleContext styles = (StyleContext)getAttributeContext();
	return styles.getBackground(attr);
    }

    public Font getFont(AttributeSet attr)
    {
	StyleContext styles = (StyleContext)getAttributeContext();
	return styles.getFont(attr);
    }

    /**
     * Has no effect; attributes passed here are not stored.
     */
    public void setCharacterAttributes(int offset, int length, AttributeSet s,
                                       boolean replace)
    {
    }

    /**
     * Has no effect; attributes passed here are not stored.
     */
    public void setParagraphAttributes(int offset, int length, AttributeSet s,
                                       boolean replace)
    {
    }

    /**
     * Keeps styleChangeListener attached to exactly the styles the context now holds: new styles
     * get it, styles still present keep it, and styles no longer in the context lose it. With no
     * styles at all, the listener is dropped.
     */
    private void updateStylesListeningTo() {

	synchronized(listeningStyles) {
	    if (styleChangeListener == null) {
		styleChangeListener = createStyleChangeListener();
	    }
	    StyleContext styles = (StyleContext)getAttributeContext();
	    if (styleChangeListener != null && styles != null) {
		Vector cloned = (Vector)listeningStyles.clone();
		listeningStyles.clear();
		int index;
		for (Enumeration styleNames = styles.getStyleNames(); styleNames.hasMoreElements();) {
		    String name = (String)styleNames.nextElement();
		    Style s = styles.getStyle(name);
		    index = cloned.indexOf(s);
		    listeningStyles.addElement(s);
		    if (index == -1) {
			s.addChangeListener(styleChangeListener);
		    } else {
			cloned.remove(index);
		    }
		}
		// Whatever remains in cloned was listened to before but has left the context.
		for (int i=cloned.size()-1; i>=0; i--) {
		    Style s = (Style)cloned.get(i);
		    s.removeChangeListener(styleChangeListener);
		}

		if (listeningStyles.size() == 0) {
		    styleChangeListener = null;
		}

	    }
	    
	}

    }

    private ChangeListener createStyleChangeListener() {
	return new StyleChangeHandler();
    }
    private ChangeListener createStyleContextChangeListener() {
        return new StyleContextChangeHandler();
    }
    private class StyleChangeHandler implements ChangeListener {
	// Invoked when a Style changes.
	public void stateChanged(ChangeEvent e) {
	    // A change from a source that is not a Style is reported as styleChanged(null).
	    Object source = e.getSource();
	    if (source instanceof Style) {
		styleChanged((Style)source);
	    } else {
		styleChanged(null);
	    }
	}
    }

    private class StyleContextChangeHandler implements ChangeListener {
	// Invoked when the StyleContext changes.
	public void stateChanged(ChangeEvent e) {
	    // The context's set of styles changed, so the style listeners are re-synced before a
	    // refresh is scheduled.
	    updateStylesListeningTo();
	    SwingUtilities.invokeLater(new ChangeUpdateRunnable());
	}
    }

    /**
     * Schedules, on the event dispatch thread, a CHANGE event covering the whole document; the
     * style argument is not used here.
     */
    protected void styleChanged(Style style) {
	SwingUtilities.invokeLater(new ChangeUpdateRunnable());
    }

    /**
     * Fires an empty CHANGE event spanning 0..getLength() while holding the write lock.
     */
    private class ChangeUpdateRunnable implements Runnable {
	public void run() {
	    try {
		writeLock();
		DefaultDocumentEvent dde = new DefaultDocumentEvent(0, getLength(),  DocumentEvent.EventType.CHANGE);
		dde.end();
		fireChangedUpdate(dde);
	    } finally {
	        writeUnlock();
	    }
	}
    }

    /**
     * The first document listener subscribes this document to its style context and to every style
     * in it; later listeners change nothing here.
     */
    public void addDocumentListener(DocumentListener listener) {
	synchronized(listeningStyles) {
	    int oldCnt = listenerList.getListenerCount(DocumentListener.class);
	    super.addDocumentListener(listener);
	    if (oldCnt == 0) {
		if (styleContextChangeListener == null) {
		    styleContextChangeListener = createStyleContextChangeListener();
		}
		if (styleContextChangeListener != null) {
		    StyleContext styles = (StyleContext)getAttributeContext();
		    styles.addChangeListener(styleContextChangeListener);
		}
		updateStylesListeningTo();
	    }
	}
    }

    /**
     * When the last document listener leaves, every style listener and the context listener are
     * detached; the listener objects are kept for reuse.
     */
    public void removeDocumentListener(DocumentListener listener) {
	synchronized(listeningStyles) {
	    super.removeDocumentListener(listener);
	    if (listenerList.getListenerCount(DocumentListener.class) == 0) {
		for (int i=listeningStyles.size()-1; i>=0; i--) {
		    Style s = (Style)listeningStyles.get(i);
		    s.removeChangeListener(styleChangeListener);
		}
		listeningStyles.clear();

		if (styleContextChangeListener != null) {
		    StyleContext styles = (StyleContext)getAttributeContext();
		    styles.removeChangeListener(styleContextChangeListener);
		}
	    }

	}
    }

    /**
     * Change listeners share listenerList with document listeners but are stored under
     * ChangeListener.class.
     */
    public void addChangeListener(ChangeListener l) {
	listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
	listenerList.remove(ChangeListener.class, l);
    }

    public void fireStateChanged() {
	Object[] listeners = listenerList.getListenerList();
	// listenerList holds class and listener in pairs, so the loop steps two at a time from the end
	// and notifies the most recently added listener first.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==ChangeListener.class) {
		// Lazily create the event:
		if (changeEvent == null)
		    changeEvent = new ChangeEvent(this);
		((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
	    }
	}
    }

    /**
     * Creates the support object on the first registration.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	if (m_ChangeSupport == null){
            m_ChangeSupport = new SwingPropertyChangeSupport(this);
	}

	m_ChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * A null listener is ignored before any support object is created.
     */
    public synchronized void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
	if (listener == null) {
	    return;
	}
	if (m_ChangeSupport == null){
	    m_ChangeSupport = new SwingPropertyChangeSupport(this);
	}
	
	m_ChangeSupport.addPropertyChangeListener(propName,listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	if (m_ChangeSupport != null){
	    m_ChangeSupport.removePropertyChangeListener(listener);
	}
    }

    public synchronized void removePropertyChangeListener(String propName, PropertyChangeListener listener) {
	if (listener == null) {
            return;
	}

	if (m_ChangeSupport != null){
            m_ChangeSupport.removePropertyChangeListener(propName, listener);
	}
    }

    /**
     * Reads the old value before storing the new one so listeners receive both; nothing is sent
     * until a property listener has been added, and property change support skips the event when
     * old and new values are equal and non-null.
     */
    public void setDocumentProperty(String propName, Object newValue) {

	Object oldValue = getProperty(propName);
	putProperty(propName, newValue);
	firePropertyChange(propName, oldValue, newValue);
    }

    protected void firePropertyChange(String propName, Object oldValue, Object newValue) {

        if (m_ChangeSupport != null){
            m_ChangeSupport.firePropertyChange(propName, oldValue, newValue);
        }
    }

    /**
     * Undoable record of one replace on a branch element: the children removed and added at index.
     * Undo and redo reapply the replace through RecordBranchElement, so the element must be one.
     */
    public static class RecordElementEdit
                          extends AbstractUndoableEdit
                          implements DocumentEvent.ElementChange {

	private Element e;
	private int index;
	private Element[] removed;
	private Element[] added;

	public RecordElementEdit(Element e, int index, Element[] removed, Element[] added) {
	    this.e = e;
	    this.index = index;
	    this.removed = removed;
	    this.added = added;
	}

	public Element getElement() {
	    return e;
	}

	public int getIndex() {
	    return index;
	}

	public Element[] getChildrenRemoved() {
	    return removed;
	}

	public Element[] getChildrenAdded() {
	    return added;
	}

	/**
	 * Swaps the arrays first, restoring their original meaning after an undo, then reapplies the
	 * original replace.
	 */
	public void redo() throws CannotRedoException {
	    super.redo();
	    Element[] tmp = removed;
	    removed = added;
	    added = tmp;
	    ((RecordBranchElement)e).replace(index, removed.length, added);
	}

	/**
	 * Puts removed back in place of added, then swaps the arrays so they describe the tree as it
	 * now stands and redo can swap them back.
	 */
	public void undo() throws CannotUndoException {
	    super.undo();
	    ((RecordBranchElement)e).replace(index, added.length, removed);
	    Element[] tmp = removed;
	    removed = added;
	    added = tmp;
	}
    }
}
