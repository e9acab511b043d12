package com.taltalix.text;

import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.core.PopModel;
import com.taltalix.fixfldpopupeditor;
import com.taltalix.fixflds;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
    FixCodeField is a detail element that represents
    a coded Fixed Length Field as a code and a description.
  */
public class FixCodeField extends RecordElement implements ElementSpecIterable {
    /**
     * the name of this element *
     */
    public static final String Name = "fixcodefield";

    public static char DELIMITER = 2;

    private static String displayMode;
    private static boolean showCode;
    private static boolean showDesc;

    private Code codeElem;
    private Description descElem;

    /**
     * Constructor
     *
     * @param  parent the parent element
     * @param  offs0 the starting offset
     * @param  offs1 the ending offset
     */
    public FixCodeField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
        super(parent);
        loadChildren(offs0, offs1, entry);
        RecordConstants.setCellBorder(this, FixField.m_CellBorder);
    }

    /**
     * Splits the range at the delimiter. The delimiter ends the code element, and the description
     * starts just after it. Example: offs0=10 with text "ab", delimiter, "Desc" gives
     * delimOffs=13, code 10..13 and description 13..offs1. With no delimiter, or if getText fails
     * and leaves the Segment empty, delimOffs stays offs1 and the description is empty.
     */
    private void loadChildren(int offs0, int offs1, fixflds.Entry entry) {
         // determine the offset of the delimiter character
         Segment txt = new Segment();
         try {
             getDocument().getText(offs0, offs1 - offs0, txt);
         } catch(BadLocationException e) {}
         char[] txtArray = txt.array;
         int txtOffset = txt.offset;
         int txtCount = txt.count;
         int delimOffs = offs1;
         for(int i = 0; i < txtCount; i++) {
             if (txtArray[txtOffset+i] == DELIMITER) {
                 delimOffs = offs0 + i + 1;
                 break;
             }
         }

         codeElem = createCode(offs0, delimOffs, entry);
         descElem = createDescription(delimOffs, offs1);
    }

    private Code createCode(int offs0, int offs1, fixflds.Entry entry) {
         return fixflds.canBeMulti( entry ) ? (Code) new MultiCode(this, offs0, offs1, entry) :
            new Code(this, offs0, offs1, entry);
    }

    private Description createDescription(int offs0, int offs1) {
         return new Description(this, offs0, offs1);
    }

    /**
     * Retrieves the code element for this field.
     * @return FixField  the code element
     */
    public FixField getCodeElement() {
        return codeElem;
    }

    /**
     * Retrieves the description element for this field.
     * @return RecordElement  the description element
     */
    protected RecordElement getDescElement() {
        return descElem;
    }

    /**
     *  Gets a String representation of the element
     *
     *@return    String
     */
    public String toString() {
        return "FixCodeField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
    }

    /**
     * Retrieves the name 'fixcodefield' for this
     * element.
     *
     * @return    String
     */
    public String getName() {
        return Name;
    }

    /**
     * Gets the starting offset of the code portion of the element.
     *
     * @return    int the starting offset
     */
    public int getStartOffset() {
        return codeElem.getStartOffset();
    }

    /**
     * Gets the ending offset of the description portion of the element.
     *
     * @return    int the ending offset
     */
    public int getEndOffset() {
        return descElem.getEndOffset();
    }

    /**
     *  Returns the number of children for the element
     *
     @return the number of children
     */
    public int getElementCount() {
        return 2;
    }

    /**
     * Returns the attributes for this level.
     * @return Object  the attributes for this level.
     */
    protected Object getTextAttributes() {
        Object attributes = super.getTextAttributes();
        if (attributes == null) {
            attributes = RecordConstants.EditableAttributes;
        }
        return attributes;
    }

    /**
     * Gets the child Element at index.
     *
     * @param  index the index of the element
     * @return    Element the child's Element representation
     */
    public Element getElement(int index) {
        switch (index) {
            case 0:
                return codeElem;
            case 1:
                return descElem;
        }

        return null;
    }

    /**
     * Gets the index of the child element representing
     * the position corresponding to the offset <b>offs</b>.<br>
     *
     * @param  offs the offset in the document
     * @return int The index in the range [0, getElementCount() - 1].
     */
    public int getElementIndex(int offs) {
        return offs < codeElem.getEndOffset() ? 0 : 1;
    }

    /**
     * Checks if it is a leaf.
     *
     * @return    false, as we have leaves.
     */
    public boolean isLeaf() {
        return false;
    }

    /**
     * Return the children of this Element.
     */
    public Enumeration children() {
        return new ChildIterator();
    }

    /**
     * @return true if this element can be edited by the user.
     */
    public boolean isEditable() {
        // codeElem is null until loadChildren assigns it. Until then the field counts as editable
        // and valid.
        return codeElem == null || codeElem.isEditable();
    }

    /**
     * @see RecordElement#isValid()
     */
    public boolean isValid() {
        return codeElem == null || codeElem.isValid();
    }

    /**
     * Can this element carry out the specified replace request?
     * An accepted change of the code or description rewrites the
     * whole code/description pair.
      * @param  req the replace request
      * @return boolean true if the replace can take place
      *  false if not
     */
    public boolean canReplace(ReplaceRequest req) {
        int index = getElementIndex(req.offset);
        // Only edits ending before the code's last character, the delimiter, go to the code. An
        // edit reaching the delimiter falls through and is rejected.
        if (index == 0 && req.getEndOffset() < codeElem.getEndOffset()) {
            boolean accepted = codeElem.canReplace(req);

            boolean codeChanged = req.length > 0 || req.str.length() > 0;

            if (accepted && codeChanged) {
                Segment txt = PopModelValidator.getSegment(codeElem, req);
                String sNewCode = txt.toString();
                String sNewDesc = codeElem.getModel().getDescription(sNewCode);

                StringBuffer buf = new StringBuffer();
                buf.append(sNewCode);
                buf.append(DELIMITER);
                // If the model has no description and only descriptions are shown, the code is
                // written as the description so the visible text is not blank.
                if (sNewDesc != null && sNewDesc.length() > 0)
                    buf.append(sNewDesc);
                else if (isDescriptionVisible() && ! isCodeVisible())
                    buf.append(sNewCode);

                req.offset = getStartOffset();
                req.str = buf.toString();
                // The whole pair from the field start is replaced, except the field's last
                // character. Example: a field spanning 10..20 becomes offset 10, length 9.
                req.length = getEndOffset() - req.offset - 1;
                req.adjusted = true;
            }
            // When codes are hidden, the caret is placed at the start of the description.
            if (accepted && ! isCodeVisible())
                req.completedPosition = descElem.getStartOffset();
            return accepted;
        } else if (index == 1 && req.getEndOffset() < descElem.getEndOffset()) {
            // Editing a description needs the reverse model set up in the Description constructor.
            // Without one the request is refused.
            if (descElem.getModel() == null) {
                req.rejected = true;
                req.errorMsg = "cannot edit description";
                return false;
            }

            boolean accepted = descElem.canReplace(req);

            boolean descChanged = req.length > 0 || req.str.length() > 0;

            if (accepted && descChanged) {
                Segment txt = PopModelValidator.getSegment(descElem, req);
                String sNewDesc = txt.toString();
                // The description element's model is the reverse one, so getDescription here maps
                // the typed description to its code.
                String sNewCode = descElem.getModel().getDescription(sNewDesc);
                if (sNewCode == null)
                    sNewCode = "";

                StringBuffer buf = new StringBuffer();
                buf.append(sNewCode);
                buf.append(DELIMITER);
                buf.append(sNewDesc != null ? sNewDesc : "");

                req.offset = getStartOffset();
                req.str = buf.toString();
                req.length = getEndOffset() - req.offset - 1;
                // The completion position is shifted by the difference between the new code length
                // and the current code text length, because the rewritten text begins with the new
                // code.
                if (req.completedPosition > -1) {
                    // fix completions offset after adjustment
                    int n = sNewCode.length() - codeElem.getText().length();
                    req.completedPosition += n;
                }

                req.adjusted = true;
            }
            return accepted;
        }

        // Reached for edits that span both children or touch either child's last character.
        req.rejected = true;
        req.errorMsg = "cannot edit code and description";
        return false;
    }


    /**
     *  Sets the range of text that this element
     *  represents.
     *
     *@param  startOffs the new start offset
     *@param  endOffs the new end offset
     *@return a CompoundEdit that represents the new edit
     */
    UndoableEdit setRange(int startOffs, int endOffs) {
        // determine the offset of the delimiter character
        Segment txt = new Segment();
        try {
            getDocument().getText(startOffs, endOffs - startOffs, txt);

        } catch(BadLocationException e) {}
        char[] txtArray = txt.array;
        int txtOffset = txt.offset;
        int txtCount = txt.count;
        int delimOffs = endOffs;
        for(int i = 0; i < txtCount; i++) {
            if (txtArray[txtOffset+i] == DELIMITER) {
                delimOffs = startOffs + i + 1;
                break;
            }
        }

        // Both child range changes go into one CompoundEdit, so a single undo restores both. end()
        // must be called before the edit can be undone.
        CompoundEdit edit = new CompoundEdit();
        UndoableEdit undo;

        if ((undo = codeElem.setRange(startOffs, delimOffs)) != null)
            edit.addEdit(undo);
        if ((undo = descElem.setRange(delimOffs, endOffs)) != null)
            edit.addEdit(undo);

        edit.end();

        return edit;
    }

    /**
     * Visitors see only the code element, never the description.
     */
    public void accept(ElementVisitor visitor) {
        visitor.visitFixField(codeElem);
    }

    /**
     * The display mode is read once from the login options, defaulting to "code_desc", and shared
     * by all instances. Any value containing "code" shows codes, and any containing "desc" shows
     * descriptions. A value containing neither hides both.
     */
    public static boolean isCodeVisible() {
        if (displayMode == null)
            loadDisplayMode();
        return showCode;
    }

    public static boolean isDescriptionVisible() {
        if (displayMode == null)
            loadDisplayMode();
        return showDesc;
    }

    private static void loadDisplayMode() {
        loginOptions opt = optionscache.getInstance();
        displayMode = opt.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
        showCode = displayMode.indexOf("code") > -1;
        showDesc = displayMode.indexOf("desc") > -1;
    }

    /**
     * Returns a ElementSpecIterator for the [Code | Description] pair.
     */
    public ElementSpecIterator iterator() {
        return new ChildIterator();
    }

    /**
     * Serves both children() and iterator(). It yields the code, then the description, then throws
     * NoSuchElementException.
     */
    private class ChildIterator implements Enumeration, ElementSpecIterator {
        private int im_nCursor = 0;

        public boolean hasMoreElements() {
            return hasNext();
        }

        public Object nextElement() {
            return next();
        }

        public boolean hasNext() {
            return im_nCursor < 2;
        }

        public ElementSpec next() {
            switch (im_nCursor++) {
                case 0:
                    return codeElem;
                case 1:
                    return descElem;
            }
            throw new NoSuchElementException();
        }

    }

    public class Code extends FixField {
        public static final String Name = "fixcodefield_code";

        // hide constructor so we can manage our parent
        private Code(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
            super(parent, offs0, offs1, entry);
        }

        public String getName() {
            return Name;
        }

        private PopModel getModel() {
            Validator val = getValidator();
            // Assumes the code validator is a PopModelValidator. Any other validator makes this
            // cast throw ClassCastException.
            return ((PopModelValidator) val).getModel();
        }

        public boolean verify(RecordVerifier.Result result) {
            // An invalid value in fix 20 is reported as InvalidStatus against the whole field and
            // ends verification. Other fields get FixField's date check.
            if (getFixnumStr().equals("20") && ! isValid()) { // status field
                result.addFailure(new RecordVerifier.InvalidStatus(FixCodeField.this, this));
                return true;
            }
            return super.verify(result);
        }

        public boolean isSystemGenerated() {
            return FixCodeField.this.isSystemGenerated();
        }
        protected Object getTextAttributes() {
            return FixCodeField.this.getTextAttributes();
        }

        public boolean isEditable() {
            // isSystemGenerated comes from the enclosing field, so the outer field decides whether
            // the code is locked.
            if (isSystemGenerated())
                return false; // if system generated, then disallow direct editing.
            return super.isEditable();
        }
    }

    public class Description extends RecordContentElement {
        public static final String Name = "fixcodefield_description";

        // hide constructor so we can manage our parent
        private Description(RecordElement parent, int offs0, int offs1) {
            super(parent, offs0, offs1);
            // Relies on codeElem already being set, which loadChildren guarantees by creating the
            // code first. The paged check sits inside the PopModelValidator check, so a paged
            // validator gets its own paged reverse form.
            Validator val = codeElem.getValidator();
            if (val instanceof PopModelValidator) {
                // Set a reverse PopModelValidator
                if (val instanceof PagedPopModelValidator) {
                    setValidator( PagedPopModelValidator.getReverseValidator( (PagedPopModelValidator)val ) );
                }
                else {
                    setValidator(PopModelValidator.getReverseValidator((PopModelValidator) val));
                }
            }
        }

        public String getName() {
            return Name;
        }

        private PopModel getModel() {
            Validator val = getValidator();
            if (val instanceof PagedPopModelValidator)
                return ((PagedPopModelValidator) val).getModel();
            else if (val instanceof PopModelValidator)
                return ((PopModelValidator) val).getModel();
            else
                return null;
        }

        /**
         * Single-valued codes use the reverse validator's editor. Codes that can be multi-valued
         * defer to the code element's editor.
         */
        public ElementEditor getAuxiliaryEditor() {
            Validator val = getValidator();
            if (val instanceof PopModelValidator && !FieldUtils.canBeMulti(codeElem))
                return ((PopModelValidator) val).getElementEditor(this);
            else
                return codeElem.getAuxiliaryEditor();
        }

        public boolean isBreakable() {
            return false;
        }

        public boolean isValid() {
            return FixCodeField.this.isValid();
        }

        protected Object getTextAttributes() {
            return FixCodeField.this.getTextAttributes();
        }

        public boolean canReplace(ReplaceRequest req) {
            // A user edit of the description, when the code holds multiple values, opens the
            // auxiliary editor instead of changing the text.
            if (req.userInitiated && codeElem instanceof MultiCode &&
                FieldUtils.containsMulti(codeElem) ) {
                req.setAuxiliaryEditor(getAuxiliaryEditor());
                return false;
            }
            return super.canReplace(req);
        }
    } // end inner class Description

    public class MultiCode extends Code {
        // hide constructor so we can manage our parent
        private MultiCode(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
            super(parent, offs0, offs1, entry);
        }

        /**
         *  Gets a String representation of the element
         *
         *@return    String
         */
        public String toString() {
            return "MultiFixField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
        }

        public boolean canReplace(ReplaceRequest req) {
            // A user edit of a code holding multiple values is refused, and this element is handed
            // over as the auxiliary editor.
            if (req.userInitiated && FieldUtils.containsMulti(this)) {
                req.setAuxiliaryEditor(getAuxiliaryEditor());
                return false;
            }

            return super.canReplace(req);
        }

        /**
         * Overridden so that this element edits itself.
         */
        public ElementEditor getAuxiliaryEditor() {
            return this;
        }

        public String getAuxiliaryEditName() {
            return "Select &Code";
        }

        public void edit(RecordEditor editor) {
            if (! isAuxiliaryEditAllowed()) {
                editor.beep();
                return;
            }
            fixfldpopupeditor ffedit = new fixfldpopupeditor(editor.asComponent());
            // When doEdit returns false, and the field can be and is multi-valued but has no multi
            // field, the content is reset to "none ".
            if (!ffedit.doEdit(this) && FieldUtils.canBeMulti(this)
                    && FieldUtils.containsMulti(this)
                    && FieldUtils.getMultiField(this) == null ) {
                FieldUtils.setContent(this, "none ");
            }
        }
    } // end inner class MultiCode

    /**
     * A clear action is offered only when the code validator allows "none". Otherwise this returns
     * null.
     */
    public NamedAction getClearAction(RecordEditor editor) {

        NamedAction action = null;
        RecordElement elem = getCodeElement();
        Validator val = elem.getValidator();
        if (val instanceof PopModelValidator) {
            boolean canBeNone = ((PopModelValidator) val).canBeNone();
            if (canBeNone) {
                action = new ClearAction(editor);
            }
        }
        return action;
    }

    private class ClearAction extends AbstractAction implements NamedAction {
        private RecordEditor im_editor;

        private ClearAction(RecordEditor editor) {
            super("");

            String name = "C&lear field";
            milstring ms = milstring.getInstance();

            putValue(NAME, ms.getString(name));
            char mnemonic = ms.getMnemonic(name);
            // A mnemonic of 0 means the string defines none, so no key is set.
            if (mnemonic != 0)
                putValue(MNEMONIC_KEY, new Integer(mnemonic));
            im_editor = editor;
        }

        public String getID() {
            return "Clear";
        }

        public boolean isEnabled() {
            FixField codeElem = FixCodeField.this.getCodeElement();
            // Disabled while the code holds multiple values, which must be changed through the
            // auxiliary editor.
            return FixCodeField.this.isEditable() && !FieldUtils.containsMulti(codeElem);
        }

        public void actionPerformed(ActionEvent e) {
            Element codeElem = FixCodeField.this.getCodeElement();
            int start = codeElem.getStartOffset();
            int end = codeElem.getEndOffset();

            ReplaceRequest req = new ReplaceRequest(true);
            // The length stops one short of the code's end, so the delimiter is kept and only the
            // code text becomes "none ".
            req.initialize(start, end - start - 1, "none ", false);
            try {
                im_editor.replace(req);
            }
            catch(BadLocationException exc) {
            }
        }
    }
}
