/*
 * Adds an inherit-location mode to a fixed location code field. The mode is on when another fixed
 * field holds "y": field 265 for item records, 266 otherwise. That result is cached in m_lookupLoc
 * until a change clears it. Typing "=" into the field, or running InheritLocationAction (which
 * sends the same "=" request), either switches the mode off or attaches LookupLocEditor.
 * LookupLocEditor asks the item or checkin record for a location, then writes its code and the "y"
 * flag. While the mode is on, the field reports itself as system generated except inside a
 * FieldDocument.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.NamedAction;
import com.taltalix.RecordEditorPane;
import com.taltalix.ToggleAction;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.fixflds;
import com.taltalix.milstring;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.Location;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class LookupLocationField extends FixCodeField {
    /**
     * Process-wide cache of the "lookup_location" option, read once on first use and defaulting to
     * false.
     */
    private static Boolean LOOKUP_LOCATION_EO;
    
    private Boolean m_lookupLoc;

    public LookupLocationField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
        super(parent, offs0, offs1, entry);
    }

    private static boolean lookupIsEnabled() {
        if (LOOKUP_LOCATION_EO == null) {
            LOOKUP_LOCATION_EO = new Boolean(EOFactory.getEOBoolean("lookup_location", false));
        }
        return LOOKUP_LOCATION_EO;
    }
    
    /**
     * True for fixed fields numbered 40 or 79, but only while the option is on.
     */
    static boolean isRequired(fixflds.Entry entry) {
        if (!lookupIsEnabled()) {
            return false;
        }
        String sFixnum = entry.getNum();
        return "40".equals(sFixnum) || "79".equals(sFixnum);
    }

    /**
     * True only when the option is on and the record's location field sits inside a
     * LookupLocationField whose flag field holds "y".
     */
    public static boolean requiresLookup(WorkRec rec) {
        if (lookupIsEnabled()) {
            FixField locFld = Location.getLocationField(rec);
            if (locFld != null) {
                Element parent = locFld.getParentElement();
                if (parent instanceof LookupLocationField) {
                    return ((LookupLocationField)parent).isLookupLoc();
                }
            }
        }
        return false;
    }
    
    private static FixField getLookupLocField(RecordDocument doc) {
        FixField ffld = null;
        if (doc != null) {
            RecordType rectype = doc.getRecordType();
            FieldSpec.Fix spec = FieldSpecFactory.getFix(
                rectype == RecordType.ITEM
                    ? "265" : "266");
            ffld = FieldUtils.getFixField(doc, spec);
        }
        return ffld;
    }

    private boolean isLookupLoc() {
        // Null means not yet known; each flag change resets it so the next call rereads the flag
        // field, which must hold exactly lowercase "y".
        if (m_lookupLoc == null) {
            m_lookupLoc = Boolean.FALSE;
            FixField ffld = getLookupLocField(getRecordDocument());
            if (ffld != null && (ffld.getContent().equals("y"))) {
                m_lookupLoc = Boolean.TRUE; 
            }
        }
        return m_lookupLoc;
    }
    
    public String toString() {
    	return "LookupLocationField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
    }

    public boolean isSystemGenerated() {
        RecordDocument doc = getRecordDocument();
        if (doc instanceof FieldDocument) {
            return super.isSystemGenerated();
        }
        else {
            return isLookupLoc();
        }
    }
    
    public boolean canReplace(ReplaceRequest req) {
        // A user's "=" acts as a command and is never inserted: every branch for it returns false,
        // including when the flag field is missing.
        if (req.userInitiated && (isEditable() || isSystemGenerated()) && req.str.equals("=")) {
	        FixField ffld = getLookupLocField(getRecordDocument());
	        if (ffld != null) {
	            // If inheriting already, the flag is reset to "n", the cache dropped, the document
	            // restyled and the request rejected. Otherwise the request is given
	            // LookupLocEditor as its auxiliary editor.
	            if (isLookupLoc()) {
	                FieldUtils.setContent(ffld, "n");
	                m_lookupLoc = null;
	                RecordDocument doc = getRecordDocument();
	                if (doc instanceof AbstractRecordDocument) {
	                	((AbstractRecordDocument)doc).styleChanged(null);
	                }
	                req.rejected = true;
	            }
	            else {
	            	req.setAuxiliaryEditor(new LookupLocEditor());
	            }
	        }
            return false;
        }
        else {
            return super.canReplace(req);
        }
    }

    private class LookupLocEditor implements ElementEditor {
    	
    	public LookupLocEditor() {
    	}
    	
        public String getAuxiliaryEditName() {
            return "Inherit location";
        }
        
        public boolean isAuxiliaryEditAllowed() {
            return true;
        }

        /**
         * Records other than item and checkin records, or a lookup returning null, leave
         * everything unchanged.
         */
        public void edit(RecordEditor editor) {
    		WorkRec rec = editor.getRecord();
    		Location location = null;
    		if (rec instanceof ItemRecord) {
    			location = ((ItemRecord)rec).lookupLocation(editor);
    		}
    		else if (rec instanceof CheckinRecord) {
    			location = ((CheckinRecord)rec).lookupLocation(editor);
    		}
    		if (location == null) {
    			return;
    		}

    		FixField ffld = getLookupLocField(rec.getDocument());
    		if (ffld != null) {
    			FieldUtils.setContent(ffld, "y");
    			// Clearing the cache makes isLookupLoc reread the new "y".
    			m_lookupLoc = null;
    		}

    		FieldUtils.setContent(getCodeElement(), location.getCode());
    		
    		RecordDocument doc = rec.getDocument();
    		if (doc instanceof AbstractRecordDocument) {
    			((AbstractRecordDocument)doc).styleChanged(null);
    		}
    	}
    }

    public NamedAction getInheritLocationAction(RecordEditorPane editor) {
        return new InheritLocationAction(editor);
    }    

    private class InheritLocationAction extends AbstractAction implements NamedAction, ToggleAction {

        private RecordEditorPane im_editor;
        
        private InheritLocationAction(RecordEditorPane editor) {
            super("");
            String name = "In&herit Location";
            milstring ms = milstring.getInstance();
            // The label and its mnemonic come from milstring for the "&"-marked name. A mnemonic
            // of 0 means none, so no key is set.
            putValue(NAME, ms.getString(name));
            char mnemonic = ms.getMnemonic(name);
            if (mnemonic != 0) {
                putValue(MNEMONIC_KEY, new Integer(mnemonic));
            }
            im_editor = editor;
        }
        
        public String getID() {
        	return "InheritLocation";
        }

        /**
         * Disabled when there is no record or when the record's location is multi.
         */
        public boolean isEnabled() {
            WorkRec rec = im_editor.getRecord();
            return (rec != null && !rec.getLocation().isMulti());
        }
        
		/**
		 * The toggle starts in the state of the current flag field.
		 */
		public boolean getInitialState() {
			return isLookupLoc();
		}

        /**
         * Sends "=" at the field start through the editor so canReplace performs the toggle as it
         * would for typed input. A BadLocationException is ignored.
         */
        public void actionPerformed(ActionEvent e) {
            ReplaceRequest req = new ReplaceRequest(true);
            req.initialize(getStartOffset(), 0, "=", false);
            try {
                im_editor.replace(req);
            }
            catch (BadLocationException exc) {
            }
        }
    }
}
