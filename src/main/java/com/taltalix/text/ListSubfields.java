/*
 * Splits a document range into child entries that each end with a semicolon, and checks edits to
 * those entries against a list of allowed values. The constructor picks a ListValidator for the
 * field's entry, then loadChildren scans the text; at each delimiter it asks the validator whether
 * an allowed value containing ';' starts there, so such a value stays in one entry. Every Entry
 * shares the validator and hides its trailing delimiter from getText. canReplace accepts exact
 * values, completes prefixes case-insensitively, and turns a typed ';' into a move to the next
 * entry.
 */
package com.taltalix.text;

import com.taltalix.RecordEditorPane;
import com.taltalix.SierraJComboBox;
import com.taltalix.milmsgbox;
import com.taltalix.multivarfield;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class ListSubfields extends RecordBranchElement {

    /**
     * Ends each child entry, and is the character canReplace treats as a request to move to the
     * next entry.
     */
    public static final char DELIMITER = ';';
    
    private Map cachedValidators = new HashMap();
    /**
     * Null when no entry was given; then no edits are checked, no value matching happens while
     * splitting and no auxiliary editor is offered.
     */
    private ListValidator listValidator;
    
    public ListSubfields(RecordElement parent, int offs0, int offs1, multivarfield.Entry entry) {
        super(parent);
        if (entry != null) {
            listValidator = (ListValidator)cachedValidators.get(entry);
            if (listValidator == null) {
                listValidator = new ListValidator(entry);
                cachedValidators.put(entry, listValidator);
            }
        }
        // Children are built only after the validator is set, since loadChildren and every Entry
        // constructor read it.
        loadChildren(offs0, offs1);
    }

    /**
     * Fills this element with Entry children covering offs0..offs1, each ending just after a
     * delimiter except possibly the last. Example without a validator: "a;b" at 0..3 gives "a;" at
     * 0..2 and "b" at 2..3.
     */
    protected void loadChildren(int offs0, int offs1) {
        Vector children = new Vector(5);
        if (offs0 < offs1) {
            try {
                Segment txt = new Segment();
                getDocument().getText(offs0, offs1 - offs0, txt);
                int lastOffset = offs0;
                for (int i = 0; i < txt.count; i++) {
                    if (txt.array[txt.offset + i] == DELIMITER) {
                        // findMatch gets the current entry start relative to offs0. It returns -1
                        // when no value starts there, txt.count when a value fills the rest of the
                        // range, or the index of the ';' that follows a value.
                        int matchOffs = listValidator != null
                                ? listValidator.findMatch(txt, lastOffset - offs0) : -1;
                        if (matchOffs > -1) {
                            // With values ["a;b"], text "a;b" gives txt.count, so scanning stops
                            // and the whole range becomes one entry after the loop.
                            if (matchOffs >= txt.count) {
                                break;
                            }
                            else {
                                // Jumps to the delimiter after the matched value. With values
                                // ["x;y"], text "x;y;z" jumps from 1 to 3, giving "x;y;" and "z".
                                i = matchOffs;
                            }
                        }
                        // The entry includes its delimiter, so its end is one past the ';'.
                        int realOffs0 = offs0 + i + 1;
                        if (lastOffset < realOffs0
                                || (lastOffset > offs0 && lastOffset == realOffs0)) {
                            children.add(createContent(lastOffset, realOffs0));
                        }
                        lastOffset = realOffs0;
                    }
                }
                // Text after the last delimiter, or the whole range when a value filled it,
                // becomes a final entry with no terminator.
                if (lastOffset < offs1) {
                    children.add(createContent(lastOffset, offs1));
                }
            }
            catch (BadLocationException e) {
            }
        }
        else {
            // An empty or reversed range still yields one zero-length entry at offs0.
            children.add(createContent(offs0, offs0));
        }
        Element[] e = new Element[children.size()];
        children.copyInto(e);
        // Children are inserted at index 0 without removing any existing ones.
        replace(0, 0, e);
    }

    protected Element createContent(int offs0, int offs1) {
        return new Entry(this, offs0, offs1);
    }

    public String getName() {
        return "paragraph";
    }

    public String toString() {
    	return "ListSubfields(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
    }
    
    /**
     * Hands out the validator's single PopupEditor, now pointed at this branch.
     */
    public ElementEditor getAuxiliaryEditor() {
    	if (listValidator != null) {
    		return listValidator.getElementEditor(this);
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Leaf holding one list value; every entry of a branch uses the branch's validator.
     */
    protected class Entry extends RecordContentElement {
    	
    	protected Entry(RecordElement parent, int offs0, int offs1) {
    		super(parent, offs0, offs1);
    		if (listValidator != null) {
    			setValidator(listValidator);
    		}
    	}

        public void getText(Segment txt) throws BadLocationException {
            super.getText(txt);
            // Drops one trailing ';' so validators and comparisons see the bare value, e.g. "Red;"
            // reads as "Red".
            if (txt.count > 0 && txt.array[txt.offset + txt.count - 1] == DELIMITER) {
                --txt.count;
            }
        }
    	
        public ElementEditor getAuxiliaryEditor() {
        	if (listValidator != null) {
        		return listValidator.getElementEditor(this);
        	}
        	else {
        		return null;
        	}
        }
    }
    
    /**
     * Checks edits to list entries against the values of a multivarfield entry, calling getValues
     * on each use.
     */
    public static class ListValidator extends Validator {

        private multivarfield.Entry im_entry;
        private PopupEditor im_popupEditor;
        
        public ListValidator(multivarfield.Entry entry) {
            im_entry = entry;
        }
        
        public List getValues() {
            return im_entry.getValues();
        }
        
        /**
         * Takes the first value, in list order, that starts the text at start and is either the
         * whole remainder or followed by ';'. A value followed by anything else is skipped, so
         * "ab" does not match in "abc;".
         */
        public int findMatch(Segment txt, int start) {
            if (txt.count == 0) {
                return -1;
            }
            
            int txtCnt = txt.count - start;
            // A newline ending the segment is excluded, so a value that ends the line still counts
            // as filling the remainder.
            if (txt.array[txt.offset + txt.count - 1] == '\n') {
                --txtCnt;
            }
            
            String s = new String(txt.array, txt.offset + start, txtCnt);
            int foundOffs = -1;
            List values = getValues();
            int cnt = values.size();
            for (int i = 0; i < cnt; ++i) {
                String sValue = (String)values.get(i);
                if (s.startsWith(sValue)) {
                    int valueLen = sValue.length();
                    if (s.length() == valueLen) {
                        // Returns txt.count rather than an index inside the text, which tells
                        // loadChildren to stop splitting.
                        foundOffs = txt.count;
                        break;
                    }
                    else if (s.charAt(valueLen) == DELIMITER) {
                        foundOffs = start + valueLen;
                        break;
                    }
                }
            }
            
            return foundOffs;
        }
        
        /**
         * One PopupEditor per validator, created lazily and retargeted on each call. The returned
         * editor acts on whichever element asked most recently.
         */
        ElementEditor getElementEditor(RecordElement elem) {
        	if (im_popupEditor == null) {
        		im_popupEditor = new PopupEditor(elem);
        	}
        	else {
        		im_popupEditor.setElement(elem);
        	}
        	return im_popupEditor;
        }
 
        /**
         * Returns true except when elem's text cannot be read. Along the way it may rewrite req
         * into a caret move or into a full replacement with a completed value.
         */
        public boolean canReplace(RecordElement elem, ReplaceRequest req) {
            List values = getValues();
            // An empty value list puts no limits on edits.
            if (values.isEmpty()) {
                return true;
            }
            
            String str = req.str != null ? req.str : "";
            int strLen = str.length();
            if (strLen == 0 && req.length > 0 && req.offset == elem.getEndOffset()-1) {
                // Can always delete the trailing delimiter
                return true;
            }
            
            // Edits reaching past this entry are not checked here.
            if (req.getEndOffset() > elem.getEndOffset()) {
                return true;
            }
            // A ';' typed at or next to the entry end is discarded and the caret moves past the
            // entry's delimiter. For example, an entry at 10..14 with an insert at 13 gives offset
            // 13 and completedPosition 14.
            if ((strLen > 0) && (str.charAt(0) == DELIMITER)) {
	            int elemEndOffs = elem.getEndOffset();
	            if (req.getEndOffset() + 1 >= elemEndOffs) {
	                // Moving to next element
	                req.length = 0;
	                req.overwrite = false;
	                req.offset = elemEndOffs - 1;
	                req.completedPosition = req.offset + 1;
	                req.adjusted = true;
	                return true;
	            }
            }
            
            Segment txt = new Segment();
            try {
                elem.getText(txt);
            }
            catch (BadLocationException e) {
                req.rejected = true;
                req.errorMsg = "couldn't get text: " + e;
                return false;
            }

            char[] txtArray = txt.array;
            int txtOffset = txt.offset;
            int txtCount = txt.count;
            int len = req.length;
            // Builds the text the entry would hold after the edit: left part, inserted string,
            // then the rest. Example: "abc" with relative offset 1, length 0 and "x" gives "axbc",
            // or "axc" in overwrite mode.
            char[] tmp = new char[txtCount - len + strLen];
            int offs = req.offset - elem.getStartOffset();
            if (offs > 0) {
                System.arraycopy(txtArray, txtOffset, tmp, 0, offs);
            }
            if (strLen > 0) {
                System.arraycopy(str.toCharArray(), 0, tmp, offs, strLen);
            }
            int rightOffs = offs + len;
            // In overwrite mode with nothing selected, the inserted chars replace as many
            // following chars, capped at the text end.
            if (len == 0 && req.overwrite) {
            	rightOffs = Math.min(rightOffs + strLen, txtCount);
            }
            int rightLen = txtCount - rightOffs;
            if (rightLen > 0) {
                System.arraycopy(txtArray, txtOffset + rightOffs, tmp, offs + strLen, rightLen);
            }

            // The count can be below the array length in overwrite mode, so only the filled part
            // is read.
            Segment newTxt = new Segment(tmp, 0, offs + strLen + rightLen);
            String s = newTxt.toString();

            // For an exact value, an edit that changes nothing is cut down to a caret move. Any
            // other edit goes through with the caret after the inserted text and autoSelect set.
            if (values.contains(s)) {
                if (stringMatches(s, txt, true)) {
                    moveCaret(req, elem);
                }
                else {
                    req.completedPosition = getCompletedPosition(req);
                    req.autoSelect = true;
                }
            }
            else {
                // Otherwise the first value whose lowercase form starts with the lowercased text
                // is used. With values ["Red","Green"], text "g" gives "Green", which replaces the
                // entry's content. If nothing matches, the request is left as it was and still
                // returns true.
                s = complete(s);
                if (s != null) {
                    if (stringMatches(s, txt, true)) {
                        moveCaret(req, elem);
                    }
                    else {
                        setContent(req, elem, s);
                    }
                }
            }
            return true;
        }
        
        public boolean segmentIsValid(Segment txt) {
            return true;
        }

        public String complete(String s) {
            
            if (s.length() == 0) {
                return null;
            }
            s = s.toLowerCase();
            List values = getValues();
            int cnt = values.size();
            for (int i = 0; i < cnt; ++i) {
                String value = (String)values.get(i);
                if (value.toLowerCase().startsWith(s)) {
                    return value;
                }
            }
            return null;
        }
        
        /**
         * Called here only with equals true, where it is a case-sensitive equality test between s
         * and the segment text.
         */
        private static boolean stringMatches(String s, Segment txt, boolean equals) {
            
            if (txt.count > s.length()) {
                return false;
            }
            if (equals && txt.count != s.length()) {
                return false;
            }
            
            char[] array = txt.array;
            int offset = txt.offset;
            int count = Math.min(txt.count, s.length());
            for (int i = 0; i < count; ++i) {
                if (array[offset + i] != s.charAt(i)) {
                    return false;
                }
            }
            
            return !equals || txt.count == count;
        }
        
        private static void moveCaret(ReplaceRequest req, Element elem) {
            // Computed before str is cleared, so the caret lands after the typed chars rather than
            // at the request offset.
            req.completedPosition = getCompletedPosition(req);
            req.autoSelect = true;
            req.str = "";
            req.length = 0;
            req.adjusted = true;
        }
        
        private static void setContent(ReplaceRequest req, Element e, String s) {
            req.completedPosition = getCompletedPosition(req);
            req.autoSelect = true;
            req.offset = e.getStartOffset();
            req.str = s;
            // Leaves one char at the element end out of the replacement, which is the delimiter
            // for a terminated entry.
            req.length = e.getEndOffset() - req.offset - 1;
            req.adjusted = true;
        }
        
        /**
         * Caret position after the request. It is offset plus the inserted length, or for a pure
         * deletion the offset itself, one less when bias is Backward.
         */
        private static int getCompletedPosition(ReplaceRequest req) {
            int strLen = req.str != null ? req.str.length() : 0;
            if (strLen == 0) {
                if (req.bias == Position.Bias.Backward) {
                    return req.offset - 1;
                }
                return req.offset;
            }
            return req.offset + strLen;
        }

    	
        /**
         * Dialog picker that offers the validator's values for the element set by
         * getElementEditor.
         */
        private class PopupEditor implements ElementEditor {

        	private RecordElement im_element;
        	
        	public PopupEditor(RecordElement elem) {
        		im_element = elem;
        	}
        	
        	private void setElement(RecordElement elem) {
        		im_element = elem;
        	}
        	
			public String getAuxiliaryEditName() {
	            return "Select &Value";
			}

			public boolean isAuxiliaryEditAllowed() {
	            List values = getValues();
				return im_element.isEditable() && !values.isEmpty();
			}

			public void edit(RecordEditor editor) {
				if (!isAuxiliaryEditAllowed()) {
					editor.beep();
					return;
				}

		        Vector values = new Vector(getValues());
		        
		        JComboBox comboBox = new SierraJComboBox(values);
		        
		        milmsgbox dlg = new milmsgbox("Select Value", milmsgbox.PLAIN_DIALOG);
		        dlg.addObjElement(comboBox);
		        
		        final JButton btn = dlg.addOptButton("&OK");
		        dlg.addOptButton("&Cancel");
		        dlg.setInitFocusElement(comboBox);
		        
		        // Choosing an item in the combo box presses OK immediately, so a single selection
		        // closes the dialog.
		        comboBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        btn.doClick();
                    }
		        });
		        
		        Object value = dlg.showDialog(editor.asComponent());
		        // Result 0 is the first option button, OK; any other result, such as Cancel, ends
		        // without a change.
		        if (((Integer)value).intValue() != 0) {
		        	return;
		        }
		        
				Object item = comboBox.getSelectedItem();
				if (item == null) {
					return;
				}
				
		        ReplaceRequest req = new ReplaceRequest(true);
		        
		        int offs = im_element.getStartOffset();
		        // Replaces the entry's content but not its last character, the same span
		        // setContent uses.
		        int len = im_element.getEndOffset() - offs - 1;
		        req.initialize(offs, len, item.toString(), false);
		        
		        try {
		        	// Only these two editor types receive the request; for any other editor the
		        	// selection is dropped.
		        	if (editor instanceof RecordEditorPane) {
		        		((RecordEditorPane)editor).replace(req);
		        	}
		        	else if (editor instanceof SWRecordEditor) {
		        		((SWRecordEditor)editor).replace(req);
		        	}
		        }
		        catch (BadLocationException exc) {
		        	exc.printStackTrace();
		        }
			}
        	
        }
    }

}
