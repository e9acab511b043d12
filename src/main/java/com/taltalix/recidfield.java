package com.taltalix;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SierraRecIdField;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

/**
 * Fixed-length record id field laid out as PREFIX, one record type character, record number
 * digits, then a check digit or PAD_CHAR filler. All edits go through RecidDocument, so the length
 * stays at m_nFieldLength.
 */
public class recidfield extends javax.swing.JTextField
                             implements SierraRecIdField {

    private static final char PREFIX = '.';
    private static final char PAD_CHAR = '_';

    private List m_validTypes;
    private RecordType m_rectype;
    private int[] m_recnumRange = new int[2];
    /**
     * Derived in changeRecordType. It stays 0 when no valid range is known, and then setText
     * produces only PREFIX plus the type identifier.
     */
    private int m_nFieldLength = 0;
    private boolean m_bManagingFocus = false;
    private ChangeListener m_changeListener;
    /**
     * Nesting depth of edits. It is 0 when idle, and each operation decrements it before working
     * and increments it after. A change fires only when it returns to 0, so nested edits notify
     * once, at the outermost end.
     */
    private int m_nFireChange = 0;

    public recidfield() {
        this(RecordType.BIB);
    }

    public recidfield(RecordType rectype) {
        this(Collections.singletonList(rectype));
    }

    public recidfield(List rectypes) {
        // The null document makes JTextField call createDefaultModel, so the field starts with a
        // RecidDocument.
        super(null, null, 10);
        setRecordTypes(rectypes);
    }

    /**
     * Maximum and minimum both equal the preferred size, so layouts neither stretch nor squeeze
     * the fixed-width field.
     */
    public Dimension getMaximumSize() {
        return super.getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return super.getPreferredSize();
    }

    // use an uneditable document model to intercept insert & delete
    protected final Document createDefaultModel() {
        return new RecidDocument();
    }

    /**
     * Other document types are ignored because the editing rules live in RecidDocument.
     */
    public final void setDocument(Document doc) {
        if (doc instanceof RecidDocument) {
            super.setDocument(doc);
        }
    }

    public void setText(String text) {
        try {
            // potentially sets ./z_______, so avoid notificaiton
            decrementChange();
            RecordID id = null;
            // Null, empty or unparseable text resets the field to the empty pattern for the
            // current type.
            if ((text == null) || (text.length() <= 0)) {
                ;
            } else {
                try {
                    id = RecordID.getRecordID(text);
                } catch (RecordID.ParseException ex) {
                    id = null;
                }
            }

            if (id != null) {
                setRecordID(id);
            } else {
                StringBuffer buf = new StringBuffer(m_nFieldLength);
                buf.append(PREFIX);
                buf.append(m_rectype.getIdentifier());
                // Starts at 2 because PREFIX and the type character fill positions 0 and 1. With a
                // field length of 10 this appends 8 PAD_CHARs.
                for (int i = 2; i < m_nFieldLength; i++) {
                    buf.append(PAD_CHAR);
                }
                // do not call this.setText() -- recursion
                super.setText(buf.toString());
            }
        } finally {
            // NOTE: incrementChange() fires a change
            incrementChange();
        }
    }

    /**
     * Selects from the end back to position 1, leaving PREFIX unselected with the caret at 1. An
     * empty document gets no selection.
     */
    public void selectAll() {
        // Overrode to force handling of empty field
        Document doc = getDocument();
        if (doc != null && doc.getLength() > 0) {
            setCaretPosition(doc.getLength());
            moveCaretPosition(1);
        }
    }

    public void replaceSelection(String content) {
        if (content == null || content.length() == 0) {
            return;
        }
        Document doc = getDocument();
        if (doc == null) {
            return;
        }

        // intercept entry of "." to start entry of new rectype
        // intercept entry of new rectype to clear existing contents
        // intercept entry of numeric digit to: (a) if not previously
        // numeric, clear existing contents, then (b) load new digit
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        // Only selections starting at 0 or 1 get special handling. Positions 2 and up go straight
        // to the fixed-length overwrite below.
        switch (selStart) {
        case 0:
            if (content.charAt(0) != PREFIX) {
                inputError();
                return;
            }
            if (content.length() == 1) {
                setCaretPosition(2);
                return;
            }
            // reset to ignore PREFIX, and fall into set-rectype
            content = content.substring(1);

        case 1:
            // set record type to that of the new non-PREFIX character
            RecordType newType = null;
            try {
                newType = RecordType.getRecordType(content.substring(0, 1));
            } catch (RecordType.UnknownRecordType ex) {
                newType = null;
            }
            if (!isValidType(newType)) {
                inputError();
                return;
            }
            // A different type is applied and the field is cleared only when the selection reached
            // the end of the document.
            if (newType != m_rectype) {
                changeRecordType(newType, selEnd >= doc.getLength());
                setCaretPosition(2);
                return;
            }
            
            // same type entered again: continue after the type character
            setCaretPosition(2);
            selStart = 2;
            if (content.length() == 1 || selEnd <= 2) {
                String s = getText();
                if (s.length() > 1 && s.charAt(1) == content.charAt(0)) {
                    if (selEnd >= doc.getLength()) {
                        setText(null);
                        setCaretPosition(2);
                    }
                    return;
                }
                moveCaretPosition(1);
                selStart = 1;
            } else {
                // selection reaches into the record number; drop the type
                // character and keep the rest of the selection
                content = content.substring(1);
                moveCaretPosition(selEnd);
            }
            break;

        }

        // enforce fixed field length using PAD_CHAR
        try {
            // From here on, every exit must call incrementChange once. A skipped call leaves the
            // counter below 0, and no change would ever fire again.
            decrementChange();
            StringBuffer buf = new StringBuffer(doc.getText(0,
                                                            doc.getLength()));
            // The edited buffer is checked before anything reaches the document.
            if (!willBeWellFormed(buf, selStart, selEnd, content)) {
                incrementChange();
                inputError();
                return;
            }
            if (selStart == selEnd) {
                // null selection, so must remove input space left in
                // the fixed-length field
                // NOTE: removeSelection() will not work here, since
                // we want to remove right of the selected string
                int caretPos = getCaretPosition();
                // Typing without a selection overwrites rather than inserts. Up to
                // content.length() characters right of the caret are removed first. The document's
                // remove pads at the end and its insert trims the excess, so the length stays
                // fixed.
                int remainder = doc.getLength() - caretPos;
                if (remainder > content.length()) {
                    remainder = content.length();
                }
                doc.remove(caretPos, remainder);
            }
        } catch (BadLocationException ex) {
            incrementChange();
            inputError();
            return;
        }

        // set content as indicated, firing change or not
        try {
            // Balances the decrementChange at 191 even if the insert throws.
            super.replaceSelection(content);
        } finally {
            incrementChange();
        }
    }

    public void paste() {
        Clipboard clipboard;
        if (isEditable() && isEnabled()
            && (clipboard = getToolkit().getSystemClipboard()) != null) {
            Transferable content = clipboard.getContents(this);
            if (content != null) {
                try {
                    String s = (String)
                        content.getTransferData(DataFlavor.stringFlavor);
                    if (s != null && s.length() > 0) {
                        // Clipboard text without PREFIX gets one, so "1234" is treated as PREFIX +
                        // "1234".
                        if (s.charAt(0) != PREFIX) {
                            s = PREFIX + s;
                        }
                        StringBuffer buf = new StringBuffer(getText());
                        // Text no longer than the field that forms a valid id is written as an
                        // overwrite from position 0, going through the case-0 handling of
                        // replaceSelection. Otherwise, or after a failure, the default paste runs.
                        if (s.length() <= buf.length()) {
                            if (willBeWellFormed(buf, 0, s.length(), s)) {
                                setCaretPosition(0);
                                moveCaretPosition(s.length());
                                replaceSelection(s);
                                return;
                            }
                        }
                    }
                } catch (Exception ex) {
                    inputError();
                }
            }
        }
        super.paste();
    }

    public void setManagingFocus(boolean bValue) {
            m_bManagingFocus = bValue;
    }

    public boolean isManagingFocus() {
        return m_bManagingFocus;
    }

    /**
     * @return this object's JComponent view.
     */
    @Override
    public JComponent asComponent() {
        return this;
    }

    /**
     * @return this object's JTextField view.
     */
    @Override
    public JTextField asTextField() {
        return this;
    }

    /**
     * Clear the text contents.
     */
    @Override
    public void clear() {
        setText("");
    }

    /**
     * Configure the recordID to only accept RecordID instances of the
     * specified RecordType.
     * @param rectype  record type to accept
     */
    @Override
    public void setRecordType(RecordType rectype) {
        setRecordTypes(Collections.singletonList(rectype));
    }

    /**
     * Configure the recordID to only accept RecordID instances having
     * a RecordType present in the specified collection.
     * @param rectypes  the collection of acceptable RecordType instances
     */
    public void setRecordTypes(List rectypes) {
        // The first element becomes the current type and the field is cleared. An empty list
        // throws IndexOutOfBoundsException.
        changeRecordType((RecordType) rectypes.get(0), true);
        m_validTypes = rectypes;
    }


    private static final Function<RecordType, RecordID[]> defaultValidRangeLookup = new Function<RecordType, RecordID[]>() {
        @Override public RecordID[] apply(RecordType rectype) {
            return RecordID.Utils.getValidRange(null, rectype);
        }
    };

    private static Function<RecordType, RecordID[]> validRangeLookup = defaultValidRangeLookup;

    /** Replaces the valid range lookup; null restores the default. For use during testing. */
    @VisibleForTesting
    public static void supplyValidRangesUsing(final Function<RecordType, RecordID[]> f) {
        // A null argument restores the default lookup.
        validRangeLookup = (f != null) ? f : defaultValidRangeLookup;
    }


    protected void changeRecordType(RecordType rectype, boolean bClear) {
        // set the new range
        m_rectype = rectype;
        RecordID[] minmax = validRangeLookup.apply(m_rectype);
        if (minmax != null) {
            m_recnumRange[0] = minmax[0].getRecordNumber();
            m_recnumRange[1] = minmax[1].getRecordNumber();
            // Leaves room for PREFIX and a trailing check digit around the maximum id's text. A
            // 9-character maximum gives a length of 11.
            m_nFieldLength = minmax[1].toString().length() + 2;
        } else {
            // With no range, the length is 0 and the range is -1..-1.
            m_recnumRange[0] = m_recnumRange[1] = -1;
            m_nFieldLength = 0;
        }

        if (bClear) {
            setText(null);
        } else {
            // The current text is kept, cut to the new length, and given the new type character.
            // setText then reparses it and resets the field if it no longer parses.
            StringBuffer buf = new StringBuffer(getText());
            if (buf.length() > m_nFieldLength) {
                buf.setLength(m_nFieldLength);
            }
            buf.replace(1, 2, m_rectype.getIdentifier());
            setText(buf.toString());
        }
    }

    protected boolean isValidType(RecordType rectype) {
        // An unknown type character arrives here as null and is rejected.
        return ((rectype != null) && m_validTypes.contains(rectype));
    }

    /**
     * Get the record id value 
     *
     * @return a RecordID object representing the last 
     * record id entered in to this field.  Returns null if the 
     * current field contents do not represent a complete record id.
     */
    @Override
    public RecordID getRecordID() {
        String text = getText();
        
        // Any partial entry, including one still holding PAD_CHAR, has the wrong length or fails
        // the parse below.
        if (text == null || text.length() != m_nFieldLength) {
            return null;
        }
        
        RecordType type = null;
        
        try {
            type = RecordType.getRecordType(text.substring(1, 2));
        } catch (RecordType.UnknownRecordType ex) {
            // An unrecognised type character falls back to the field's current type.
            type = m_rectype;
        }
        
        int recnum = -1;
        
        try {
            // The digits lie between the type character and the check digit. With a length of 10
            // that is indices 2 to 8. Non-digits leave recnum at -1.
            recnum = Integer.parseInt(text.substring(2, m_nFieldLength - 1)); 
        } catch (Exception ex) {
        }
      
        RecordID recID = new RecordID(type, recnum);
        
        if (recID.getRecordNumber() < 0) {
            return null;
        }
        
        char checkDigit = text.charAt(m_nFieldLength - 1);
        
        // 'a' as a check digit is accepted without comparison.
        if (checkDigit == 'a' || recID.getCheckDigit() == checkDigit) {
            // ok
        } else {
            return null;
        }

        return recID;
    }

    /**
     * Set this field's record id to the indicated value.
     *
     * @param recID The record id to place into the field.
     */
    public void setRecordID(RecordID recID) {
        // A null id, a negative number or a type other than the current one clears the field.
        if (recID == null
            || recID.getRecordNumber() < 0
            || recID.getRecordType() != m_rectype) {
            setText(null);
        } else {
            StringBuffer buf = new StringBuffer(m_nFieldLength);
            buf.append(PREFIX);
            buf.append(recID.toString());
            int recnum = recID.getRecordNumber();
            // The check digit is appended only for numbers inside the valid range that
            // RecordID.isValid accepts. Otherwise that position is padded.
            if (m_recnumRange[0] <= recnum
                    && recnum <= m_recnumRange[1]
                    && RecordID.isValid(buf.toString(), true) != null) {
                buf.append(recID.getCheckDigit());
            }
            for (int i = buf.length(); i < m_nFieldLength; i++) {
                buf.append(PAD_CHAR);
            }
            Document doc = getDocument();
            // Goes through RecidDocument.setRecordID because the overridden remove refuses offset
            // 0.
            if (doc instanceof RecidDocument) {
                ((RecidDocument) doc).setRecordID(buf.toString());
            } else {
                super.setText(buf.toString());
            }
        }
    }

    /**
     * Get the indicator that a record id is present in this field. 
     *
     * @return boolean represents that a complete record id is present.
     */
    public boolean containsRecordID() {
        Document doc = getDocument();
        if (doc == null) {
            return false;
        }
        try {
            Segment txt = new Segment();
            getDocument().getText(0, doc.getLength(), txt);
            // Any remaining PAD_CHAR means the id is incomplete.
            for (int i = txt.offset; i < txt.count; i++) {
                if (txt.array[i] == PAD_CHAR) {
                    return false;
                }
            }

            // Translate field to record number and check digit
            char cd = txt.array[txt.offset + txt.count - 1];
            int n = 0;
            int offs = txt.count - 2;
            int pow = 1;
            // Reads digits right to left from just before the check digit down to index 2. The
            // digits "1234567" give n = 1234567.
            for (; offs > 1; offs--) {
                n += pow * (txt.array[txt.offset + offs] - '0');
                pow *= 10;
            }
            if (m_recnumRange[0] <= n && n <= m_recnumRange[1]) {
                // 'a' counts as a matching check digit.
                return (cd == 'a')
                    ? true
                    : (cd == RecordID.getCheckDigit(n));
            }

        } catch (BadLocationException ex) {
        }
        return false;
    }

    // force caret to start of recnumber when focus handed to this field,
    // or when a mouse-click occurs
    public void grabFocus() {
        super.grabFocus();
        // Position 2 is the first record number character.
        setCaretPosition(2);
    }
    public void requestFocus() {
        super.requestFocus();
            // With no digits entered, the caret goes to the start of the number. With some digits
            // entered it goes to the first PAD_CHAR; otherwise just past PREFIX plus the id's text.
            String text = getText();
            int pad = text.indexOf(PAD_CHAR, 2);
            if (text.length() <= 2 || text.charAt(2) == PAD_CHAR) {
                setCaretPosition(Math.min(2, text.length()));
            } else if (pad > 2) {
                setCaretPosition(pad);
            } else {
                RecordID id = RecordID.getRecordID(getText());
                setCaretPosition(id.toString().length() + 1);
            }
    }

    // Note: can't rely on selectAll() since it has been redefined to
    // ignore the prefix character
    public void selectRecnum() {
        // Selects everything after the type character.
        select(2, m_nFieldLength);
    }

    protected void inputError() {
        // beep may be nice to do, but only if not headless mode
        if (! GraphicsEnvironment.isHeadless()) { 
            Toolkit.getDefaultToolkit().beep();
        }
    }

    // Checks if the string str, when inserted into buf at start, will 
    // yield a buf which is in the correct format of PREFIX + 
    // currentrectype + numeric recID ending in a check digit
    private boolean willBeWellFormed(StringBuffer buf, int start, int end,
                                     String str) {
        // 1st overwrite the string
        if (start == end) {
            // A zero-length selection means overwrite, so at most str.length() characters after
            // start are replaced.
            int insertPosition = start;
            int remainder = buf.length() - insertPosition;
            if (remainder > str.length()) {
                remainder = str.length();
            }
            buf.replace(insertPosition, insertPosition + remainder, str);
        } else {
            buf.replace(start, end, str);
        }

        // next, scan string for compliance
        boolean foundPadding = false;
        // Rules: PREFIX at 0, the current type character at 1, then digits. Once PAD_CHAR appears,
        // only PAD_CHAR may follow. The last field position may also hold 'x' or 'a'. The buffer
        // is modified in place.
        for (int i = 0; i < buf.length(); i++) {
            char c = buf.charAt(i);
            if (i == 0) {
                if (c != PREFIX) {
                    return false;
                }
            } else if (i == 1) {
                if (c != m_rectype.getIdentifier().charAt(0)) {
                    return false;
                }
            } else if (c == PAD_CHAR) {
                foundPadding = true;
            } else {
                if (foundPadding) {
                    return false;
                }
                if (!Character.isDigit(c)
                    && (i != (m_nFieldLength - 1) 
                        || (c != 'x' && c != 'a'))) {
                    return false;
                }
            }
        }
        return true;
    }

    public void addChangeListener(ChangeListener l) {
        // Holds a single listener, so adding one replaces the previous listener.
        m_changeListener = l;
    }
    public void removeChangeListener(ChangeListener l) {
        if (m_changeListener == l) {
            m_changeListener = null;
        }
    }
    private void incrementChange() {
        m_nFireChange++;
        if (m_nFireChange == 0) {
            fireChange();
        }
    }
    private void decrementChange() {
	m_nFireChange--;
    }
    /**
     * Reports whether the field now holds a complete, in-range id with a matching check digit.
     */
    public void fireChange() {
        if (m_changeListener != null) {
            m_changeListener.recordIDChanged(containsRecordID());
        }
    }

    public interface ChangeListener {
        void recordIDChanged(boolean bPresent);
    }

    /**
     * Flat-model for controlling this recordID's editing behavior
     */
    private class RecidDocument extends PlainDocument {
        /**
         * Calls the superclass remove and insert to bypass the restrictions below, and sends one
         * change notification for the whole replacement.
         */
        public void setRecordID(String s) {
            try {
                decrementChange();
                // do not call this.remove(0, getLength()) -- recursion
                super.remove(0, getLength());
                // do not call this.insertString(0, s, null) -- recursion
                super.insertString(0, s, null);
            } catch (BadLocationException ex) {
                inputError();
            } finally {
                incrementChange();
            }
        }
        public void insertString(int offset, String str, AttributeSet a)
                                                    throws BadLocationException {
            if (str == null || str.length() == 0) {
                return;
            } else if (str.length() > m_nFieldLength
                       || offset >= m_nFieldLength) {
                inputError();
                return;
            }
            // do not insert any keypress if editing would split a number
            Segment txt = new Segment();
            getText(0, getLength(), txt);
            // Inserting right after PAD_CHAR would leave a gap inside the number, so it is
            // refused.
            if (offset > 1 && txt.array[offset - 1] == PAD_CHAR) {
                inputError();
                return;
            }

            try {
                decrementChange();
                writeLock();
                AbstractDocument.DefaultDocumentEvent evt;
                // The insert and any truncation are built by hand so they share a single document
                // event and undoable edit.
                UndoableEdit u = getContent().insertString(offset, str);
                evt = new AbstractDocument.DefaultDocumentEvent(offset, str.length(),
                                                 DocumentEvent.EventType.INSERT);
                if (u != null) {
                    evt.addEdit(u);
                }
                insertUpdate(evt, a);

                // If the number of characters exceeds the max length, we need
                // to remove the extra ones.  Generally this should be one
                // character and straight truncation can be considered correct.
                //
                int extra = getLength() - m_nFieldLength;
                if (extra > 0) {
                    int offs = getLength() - extra;
                    AbstractDocument.DefaultDocumentEvent e;
                    e = new AbstractDocument.DefaultDocumentEvent(offs, extra,
                                                   DocumentEvent.EventType.REMOVE);
                    removeUpdate(e);

                    u = getContent().remove(offs, extra);
                    if (u != null) {
                        evt.addEdit(u);
                    }
                    postRemoveUpdate(e);
                }

                // Finish the event from the insert and notify it
                evt.end();
                fireInsertUpdate(evt);
                if (u != null) {
                    fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
                }
    
            } finally {
                writeUnlock();
                incrementChange();
            }
        }
        public void remove(int offset, int len) throws BadLocationException {
            if (len <= 0)  {
                return;
            }
            // PREFIX at offset 0 cannot be removed.
            if (offset < 1) {
                inputError();
                return;
            }

            try {
                decrementChange();
                writeLock();
                AbstractDocument.DefaultDocumentEvent evt;
                evt = new AbstractDocument.DefaultDocumentEvent(offset, getLength() - offset,
                                                 DocumentEvent.EventType.REMOVE);
                UndoableEdit u = null;
                Segment txt = new Segment();
                getText(0, getLength(), txt);

                // A trailing 'x' or 'a' check digit is dropped first, so the padding added next
                // lands at the end.
                if (txt.count >= m_nFieldLength) {
                    // drop a check digit character in the last position
                    char c = txt.array[m_nFieldLength - 1];
                    if (c == 'x' || c == 'a') {
                        AbstractDocument.DefaultDocumentEvent e;
                        e = new AbstractDocument.DefaultDocumentEvent(m_nFieldLength - 1, 1,
                                                       DocumentEvent.EventType.REMOVE);
                        removeUpdate(e);
                        u = getContent().remove(m_nFieldLength - 1, 1);
                        if (u != null) {
                            evt.addEdit(u);
                        }
                        postRemoveUpdate(e);
                    }
                }
    
                // Padding is appended before removing, so the removed range keeps its offsets. The
                // net length is unchanged, or one shorter if the check digit was dropped. For
                // example, 10 becomes 9, then 10, then 9.
                char[] padding = new char[len];
                for (int i = 0; i < padding.length; i++) {
                    padding[i] = PAD_CHAR;
                }
                int lenBeforePadding = getLength();
                u = getContent().insertString(lenBeforePadding, new String(padding));
                if (u != null) {
                    evt.addEdit(u);
                }
                insertUpdate(new AbstractDocument.DefaultDocumentEvent(lenBeforePadding, len,
                                    DocumentEvent.EventType.INSERT), null);
                        
                // Remove the actual characters and add to the remove event 
                removeUpdate(evt);
                u = getContent().remove(offset, len);
                if (u != null) {
                    evt.addEdit(u);
                }
                postRemoveUpdate(evt);
    
                // Finish the event and notify it
                evt.end();
                fireRemoveUpdate(evt);
                if (u != null) {
                    fireUndoableEditUpdate(new UndoableEditEvent(this, evt));
                }
            } finally {
                writeUnlock();
                incrementChange();
            }
        }
    }
}
