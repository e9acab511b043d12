/*
 * Blocks typing in an order ISBN field and offers a pick dialog instead. canReplace sends user
 * edits to the auxiliary editor, and edit lists ISBNs from the linked bib record, or from the
 * record given to setParentRecord. It then writes the chosen ISBN back, keeping any text from the
 * first "|b" onward. getOrderISBNTag reads a one-character tag from an EO setting.
 */
package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.FieldEditorPane;
import com.taltalix.SierraJComboBox;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.milmsgbox;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWFieldEditor;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * This field consists of an ISBN string and possible media info
 *
 * Opens an auxiliary editor listing the ISBNs of the bib record,
 * allows selection of an ISBN and inserts the ISBN, keeping any
 * existing media info, into the field
 *
 */
public class OrderISBNField extends VarField 
{
	/**
	 * Fallback source of ISBN fields, used only when the target document yields no BIB link.
	 */
	private WorkRec m_ParentRecord;
	
    public OrderISBNField(RecordElement parent, int offs0, int offs1){
	super(parent, offs0, offs1);
    }
    
    /**
     * User edits are refused and routed to the auxiliary editor; other replacements follow
     * VarField's rules.
     */
    public boolean canReplace(ReplaceRequest req) {
        if(req.userInitiated) {
          req.setAuxiliaryEditor(getAuxiliaryEditor());
          return false;
        }
        else {
            return super.canReplace(req);
        }
    }
    
    public String getAuxiliaryEditName() {
      return "&Edit Order ISBN";
    }
    
    public void edit(RecordEditor editor) {
    	if(!isAuxiliaryEditAllowed())
    	{
    		editor.beep();
    		return;
    	}
    	// Taken before the dialog so that a web-skin Cancel can put it back.
    	String origElementContent = editor.getVarFieldAtCaret().getContent();
    	milmsgbox msgb = new milmsgbox("Pick ISBN", milmsgbox.PLAIN_DIALOG);
        JComboBox isbns = new SierraJComboBox();
    	RecordDocument doc = getRecordDocument();
        // A field editor supplies its target document, which replaces this field's own document as
        // the place to look up the bib link.
        if (editor instanceof FieldEditorPane) {
        	doc = ((FieldEditorPane)editor).getTargetDocument();
        } else if (editor instanceof SWFieldEditor) {
        	doc = ((SWFieldEditor)editor).getTargetDocument();
        }
        List flds = getISBNFields(doc);
        for(int i = 0; i < flds.size(); i++)
        {
        	VarField vfld = (VarField)flds.get(i);
        	// MARC fields give only subfield a and are skipped without one; non-MARC fields give
        	// their whole content.
        	if(vfld.isMARC())
        	{
        		if(vfld.getSubfield('a') != null)
        		{
      				isbns.addItem(vfld.getSubfield('a').getContent());
        		}
        	}
        	else
        	{
        		isbns.addItem(vfld.getContent());
        	}
        }
        msgb.addObjElement(isbns);
        msgb.setInitFocusElement(isbns);
    	msgb.addOptButton("&OK");
    	msgb.addOptButton("&Cancel");
        // 0 is the first button added (OK) and 1 the second (Cancel).
        final Integer result = (Integer)msgb.showDialog(editor.asComponent());
		if(result.intValue() == 0 && isbns.getSelectedItem() != null)
		{
			String str = getContent();
			String content = (String)isbns.getSelectedItem();
			if(str != null)
			{
				// Media info is everything from "|b" on; current content "111|bpbk." with pick
				// "222" becomes "222|bpbk.".
				if(str.indexOf("|b") >= 0) {
				  content += str.substring(str.indexOf("|b"));
				}
			}
			FieldUtils.setContent(this, content);
		}
		else if(AppContext.isWebSkin() && (result.intValue() == 1))
		{
		    // restore the original content on Cancel
		    FieldUtils.setContent(this, origElementContent);
		} 
    }
 
    public static char getOrderISBNTag()
    {
    	// A missing or empty setting gives a space.
    	String isbntag_eo = EOFactory.getEO("isbnpick_tag","c","");
    	if(isbntag_eo != null && isbntag_eo.length() > 0)
    	{
    		return isbntag_eo.charAt(0);
    	}
    	else
    	{
    		return ' ';
    	}
    }
    
    public void setParentRecord(WorkRec bibrec)
    {
    	m_ParentRecord = bibrec;
    }
    private List getISBNFields(RecordDocument doc)
    {
    	if(!(doc instanceof RecordData))
    		return new Vector();
    	// A BIB link at index 0 takes precedence over m_ParentRecord; fields with spec 'i' of that
    	// record are returned.
    	RecordID recid = LinkUtils.getLink((RecordData)doc, 0, RecordType.BIB);
    	if(recid != null) 
    	{
    		BibRecord bib = (BibRecord)WorkRec.getRecord(this, recid, WorkRec.Op.READ);
    		List flds = FieldUtils.getVarFields(bib, FieldSpecFactory.getVar('i'));
    		return flds;
    	}
    	else if(m_ParentRecord != null)
    	{
    		List flds = FieldUtils.getVarFields(m_ParentRecord, FieldSpecFactory.getVar('i'));
    		return flds;
    	}
    	else
    	{
    		return new Vector();
    	}
    }
}
