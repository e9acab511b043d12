/*
 * Toggle action that rewrites the text of every variable field in the edited record. When the
 * button is selected, stored Unicode becomes braced form; when it is cleared, braced form becomes
 * Unicode again. All rewrites happen inside one coalesced edit with record change notifications
 * suspended. The chosen mode is kept as a document property, which getInitialState reads back to
 * set the button.
 */
package com.taltalix.text;

import com.taltalix.NamedAction;
import com.taltalix.RecordEditorPane;
import com.taltalix.ToggleAction;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.chars.CharacterUtils;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

/**
 *  an action that toggles the variable fields of the edited record
 *  between stored Unicode characters and their braced form.
 */
public class ToggleUnicodeAction extends RecordEditorKit.EditorAction
                                 implements NamedAction, ToggleAction {

	/**
	 * Document property key; the value is Boolean.TRUE while braced form is shown and null
	 * otherwise.
	 */
	private final static String BRACED_UNICODE = "braced_unicode";

    /**
     * Scratch text and buffer reused by every convertField call.
     */
    private Segment m_sharedTxt = new Segment();
    private StringBuffer m_sharedBuf = new StringBuffer();
    
    
    /** Construct 'this' */
    public ToggleUnicodeAction(String name, RecordEditor editor) {
        super(name, editor);
    }
	
    /** returns true if ToggleUnicodeAction is to be available */
 	public static boolean isAvailable() {
 		return CharacterUtils.isStoreUnicode();
 	}

    public void actionPerformed(ActionEvent evt) {
		// The event source must be an AbstractButton; its selection state picks the conversion
		// direction.
		boolean hideStoredUnicode = ((AbstractButton)evt.getSource()).isSelected();

		RecordEditor editor = getEditor();
		if ( editor == null ) {
			return;
		}

		editor.stopEditing();

		WorkRec rec = editor.getRecord();
		if ( rec == null ) {
			return;
		}

		rec.suspendChanges(); // suspend change notifications

		AbstractRecordDocument doc = rec.getDocument();
		doc.coalesceEdits();

		try {
			List fields = FieldUtils.getVarFields(rec);

			// Fields are walked from last to first, so a replacement that changes a field's length
			// cannot shift the offsets of fields not yet converted.
			for (int i = fields.size()-1; i >= 0; i--) {
				VarField fld = (VarField)fields.get(i);
				convertField(fld, hideStoredUnicode);
			}
			doc.putProperty(BRACED_UNICODE, hideStoredUnicode ? Boolean.TRUE : null);

		} finally {
			doc.endCurrentEdit();
			rec.resumeChanges();
		}
    }
	
	private boolean isStoringBraced(RecordDocument doc) {
		Boolean val = (Boolean) doc.getProperty(BRACED_UNICODE);
		return val != null && val.booleanValue();
	}
	
	private void convertField(VarField fld, boolean hideStoredUnicode) {
		if ( fld instanceof com.taltalix.text.FixFields || fld.isSpecial() ) {
			return;
		}
		// Skips the two-character tag and the trailing EOL. For a field spanning 100 to 120, the
		// range is 102 to 119; for MARC it is 107 to 119.
		int offs0 = fld.getStartOffset() + 2; // tag
		int offs1 = fld.getEndOffset() -1; // eol
		if ( fld.isMARC() ) {
			//
			// skip MARC tag and indicators
			//
			offs0 += 5;
		}
		// For example, a non-MARC field three characters long gives offs0 equal to offs1.
		if ( offs0 >= offs1 ) {
			//
			// skip out if field empty
			//
			return;
		}
		try {
			RecordDocument doc = fld.getRecordDocument();
			doc.getText(offs0, offs1 - offs0, m_sharedTxt);

			boolean contentChanged;

			m_sharedBuf.setLength(0);
			
			if (hideStoredUnicode) {
				contentChanged =  CharacterUtils.convertToBraced(m_sharedTxt, m_sharedBuf);
			} else {
				contentChanged=  CharacterUtils.convertToUnicode(m_sharedTxt.toString(), m_sharedBuf);
			}
			// Replacement happens only when the converter reports a change, so unchanged fields
			// produce no edits.
			if (contentChanged) {

				ReplaceRequest req = new ReplaceRequest(offs0, offs1 - offs0, m_sharedBuf.toString(), true);
				doc.replace(req);
			}
		}
		catch (BadLocationException e) {}
	}
    
    public String getID() { return "ToggleUnicode";}

    /**
     * Returns false when there is no editor or no loaded record.
     */
    public boolean getInitialState() {
        RecordEditorPane editor = (RecordEditorPane)getEditor();
        if (editor == null) {
            return false;
        }

		WorkRec rec = editor.getRecord();
		if (rec == null || !rec.isLoaded()) {
			return false;
		}

		RecordDocument doc =rec.getDocument();
		return isStoringBraced(doc);
    }
}
