/*
 * Adapts RunningNumbersBase to Ranganathan-number prediction. A lazily created singleton supplies
 * the customisations: '0' as the pad character, "?" appended to a field, and an empty prepared
 * buffer. The nested Entry, UI and RecordAction classes delegate back to that singleton. A record
 * type is accepted only if it is in the singleton's rectype set. A field additionally needs its
 * content to end in an uppercase letter followed by a digit, and a matching entry must exist.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.PredictRangNumberAction;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
*	Support for Predict Ranganathan function.
*/
public final class PredictRangNumber extends RunningNumbersBase {

	private static final String ACTION_NAME = "PredictRangNumber";

	private static final String ACTION_MENU_STR 
		= "&Predict Ranganathan Number";
	private static final String WAITER_MESSAGE
		= "Validate Ranganathan Number";
	private static final String DIALOG_TITLE
		= "Predict Ranganathan Number";
	private static final String MSGBOX_TITLE
		= "Predict Ranganathan Number";

	private static final String BROWSE_DIALOG_TITLE
		= "Ranganathan number record(s)";	

	private static final String ERROR_NUMBER_ASSIGNED
		= "Ranganathan number %0 already assigned.";
	private static final String LABEL_KEY
		= "&Enter Ranganathan number:";
	private static final String EXISTS_DIALOG_TITLE
		= "Ranganathan Number Exists";

	private static PredictRangNumber Instance;
	
	/**
	 * Private constructor plus synchronized lazy creation, so every nested class shares this one
	 * instance.
	 */
	private static synchronized PredictRangNumber getInstance() {
		if (Instance == null)
			Instance = new PredictRangNumber();
		return Instance;
	}
	
    private PredictRangNumber() {
    }

	/**
	 * Adds the "?" that Entry.retrieveStandFld later strips from a server response.
	 */
	protected String addQuestionToField(String field) {
		return field.concat("?");
	}
	
	/**
	 * Returns a fresh empty buffer whatever the arguments are. UI.prepareBuffer delegates here.
	 */
	protected StringBuffer prepareBuffer(RunningNumbersBase.Entry entry, boolean isFldWithDigit) {
		return new StringBuffer();
	}
    
	protected RunningNumbersBase.Entry instantiateEntry(
		FieldSpec.Var.Matcher matcher, char sfldTag, char itag, int length, String sMatch)
	{
		return new PredictRangNumber.Entry(matcher, sfldTag, itag, length, sMatch);
	}

	public static boolean isAvailable(RecordType rectype)
	{
		if(rectype == null)
			return false;
		return getInstance().getRectypes().contains(rectype);
	}
	

	/**
	 * Needs at least two characters of content, ending in an uppercase letter then a digit:
	 * "...A5" qualifies, while "...a5" and "...AB" do not. getEntry still runs even when this
	 * check fails.
	 */
	public static boolean isAvailable(FieldSpec.Var fldSpec) {
		boolean bEnable = false;

		String sField = fldSpec.getContent();
		int nFldLen = sField.length();
		if (nFldLen < 2)
			return false;
		char first = sField.charAt(nFldLen-2);
		char second = sField.charAt(nFldLen-1);
		if (Character.isUpperCase(first) && Character.isDigit(second))
			bEnable = true;
			
		return getEntry(fldSpec) != null && bEnable ;
	}

	public static RunningNumbersBase.Entry getEntry(FieldSpec.Var fldSpec) {
		return getEntry(fldSpec, getInstance().getEntries());
	}

	private static List getFields(WorkRec rec) {
		FieldSelector.VarFieldSelector sel = getInstance().getFieldSelector();
		// Returns an empty list when the singleton has no field selector.
		return (sel != null) ? sel.getVarFields(rec) : Collections.EMPTY_LIST;
	}

	static editrec.RecordAction createRecordAction(editrec editor) 
	{
		return new RecordAction(editor);
	}

	/**
	 * Returns null for unsupported record types. For a supported type the action is always
	 * created, but it is enabled only when the field itself qualifies.
	 */
	public static NamedAction createEditorAction(RecordEditor editor, 
				VarField fld) 
	{
		if (!isAvailable(fld.getRecordType()))
			return null;
		PredictRangNumberAction actn = new PredictRangNumberAction(editor, fld);
		actn.setEnabled(isAvailable(fld));
		return actn;
	}

	protected char getPadChar() {
		return '0';
	}

	//////////////
    // Inner class definitions

    public static class Entry extends RunningNumbersBase.Entry
    {
    
    	//	Construct the parsed running number info structure
		//
       	protected Entry(
        	FieldSpec.Var.Matcher matcher,
        	char sfldTag, char itag,
        	int length, String sMatch
		)
		{
        	super(matcher, sfldTag, itag, length, sMatch);
        }

		///////////////////////
    	// RunningNumbersBase.Entry methods
    	///////////////////////

    		
		public RunningNumbersBase.UI createUI(VarField fld, Component editor, String message)
		{
            // Creates the UI once per Entry and reuses it, retargeting it to the given field,
            // editor and message on every call.
            if (m_ui == null) 
                m_ui = new UI(this);
			m_ui.setField(fld, editor, message);
            return m_ui;
        }
		
		protected char getPadChar() {
			return PredictRangNumber.getInstance().getPadChar();
		}

		protected String addQuestionToField(String field) {
			return PredictRangNumber.getInstance().addQuestionToField(field);
		}

        /**
         * Expects a "stand_fld" string in the response and removes one trailing "?", so "X123?"
         * becomes "X123".
         */
        protected String retrieveStandFld(Map response)
        {
            String standFld = (String) response.get("stand_fld");
			if (standFld.endsWith("?")) 
				standFld = standFld.substring(0, standFld.length()-1);
			return standFld;
        }

	}

	//////////////
    // Inner class definitions

    public static class UI extends RunningNumbersBase.UI
    {
    	///////////////////////
    	// Constructors
    	///////////////////////
   
    	public UI(Entry entry) {
    		super(entry);
    	}
   
    	///////////////////////
    	// Customization
    	///////////////////////
   
		protected String getBrowseDialogTitle() {
			return BROWSE_DIALOG_TITLE;
		}

		protected String getMsgErrorNumberAssigned() {
			return ERROR_NUMBER_ASSIGNED;
		}	


		protected String getExistsDialogTitle() {
			return EXISTS_DIALOG_TITLE;
		}

		protected String getLabelKey() {
			return LABEL_KEY;
		}

		protected StringBuffer prepareBuffer(RunningNumbersBase.Entry e, 
						boolean b) 
		{
			// Delegates to the singleton, so the UI also gets an empty buffer.
			return PredictRangNumber.getInstance().prepareBuffer(e, b);
		}

	}

	//////////////
    // Inner class definitions

    public static class RecordAction extends RecordActionBase
    {
		public RecordAction(editrec editor) {
			super(editor, ACTION_NAME, ACTION_MENU_STR);
		}

	    ///////////////////////
    	// RecordAction methods
    	///////////////////////

		public boolean isAvailable(WorkRec rec) {
			// Checks only the record type, not the field content. A null record is unavailable.
			if(rec == null)
				return false;
			return PredictRangNumber.isAvailable(rec.getRecordType());
		}


		public List getFields(WorkRec rec) {
			return PredictRangNumber.getFields(rec);
		}

			
		public RunningNumbersBase.Entry getEntry(FieldSpec.Var fldSpec) {
			return PredictRangNumber.getEntry(fldSpec);
		}
			
    	///////////////////////
    	// Customization
    	///////////////////////
    	
		protected String getMsgboxTitle() {
			return MSGBOX_TITLE;
		}
		
		protected String getWaiterMessage() {
			return WAITER_MESSAGE;
		}
	
		protected String getDialogTitle() {
			return DIALOG_TITLE;
		}
	}

}
