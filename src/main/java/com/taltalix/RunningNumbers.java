/*
 * Fills in the running-number feature of RunningNumbersBase with this variant's text, pad
 * character and field-prefix format. One lazily made instance backs the static helpers, which read
 * its record types, entries and field selector. The nested Entry, UI and RecordAction classes
 * route their hooks back to that instance, so the rules live in one place. createEditorAction
 * builds a per-field action. createRecordAction builds a whole-record action.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.RunningNumberAction;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RunningNumbers extends RunningNumbersBase
{
    private static final String ACTION_NAME = "AssignRunningNumbers";
    private static final String ACTION_MENU_STR = "Assign &Running Numbers";
    private static final String DIALOG_TITLE = "Assign Running Numbers";
    private static final String WAITER_MESSAGE = "Validate Running Numbers";
    private static final String MSGBOX_TITLE = "Assign Running Numbers";
    private static final String LABEL_KEY = "&Enter running number:";
    private static final String EXISTS_DIALOG_TITLE = "Running Number Exists";
    private static final String BROWSE_DIALOG_TITLE = "Running number record(s)";
    private static final String ERROR_NUMBER_ASSIGNED = "Running number %0 already assigned.";
    
    /**
     * Made on the first getInstance call; the method is synchronized so concurrent first calls
     * still create only one.
     */
    private static RunningNumbers Instance;
    
    private static synchronized RunningNumbers getInstance()
    {
        if(Instance == null)
            Instance = new RunningNumbers();
        return Instance;
    }
    
    private RunningNumbers() {
    } //end of RunningNumbers::RunningNumbers
    
	/**
	 * Leaves the field unchanged; Entry.addQuestionToField forwards here.
	 */
	protected String addQuestionToField(String field)
	{
	    return field;
	} //end of RunningNumbers::addQuestionToField(String)

    /**
     * Builds the prefix placed before the number, always in a new buffer. A subfield tag 'a' gives
     * "|a". A blank tag gives ";" when isFldWithDigit is true and an empty buffer otherwise.
     */
    protected StringBuffer prepareBuffer(RunningNumbersBase.Entry entry, boolean isFldWithDigit)
    {
        StringBuffer sfldBuf = new StringBuffer();
        if(entry.getSubfieldTag() != ' ')
        {
            sfldBuf.append('|');
            sfldBuf.append(entry.getSubfieldTag());
        }
        else
            if(isFldWithDigit)
                sfldBuf.append(';');
        return sfldBuf;
    } //end of RunningNumbers::prepareBuffer(RunningNumbersBase.Entry, boolean)
    
    protected RunningNumbers.Entry instantiateEntry(FieldSpec.Var.Matcher matcher, char sfldTag, char itag, int length, String sMatch) 
    {
        return new RunningNumbers.Entry(matcher, sfldTag, itag, length, sMatch);
    } //end of RunningNumbers::instantiateEntry(FieldSpec.Var.Matcher, char, char, int, String)
    
    /**
     * A null record type is unavailable without consulting the instance.
     */
    private static boolean isAvailable(RecordType rectype)
    {
        if(rectype == null)
            return false;
        return getInstance().getRectypes().contains(rectype);
    } //end of  RunningNumbers::isAvailable(RecordType)

    /**
     * A field takes running numbers only when getEntry finds an entry matching its spec.
     */
    private static boolean isAvailable(FieldSpec.Var fldSpec)
    {
        return getEntry(fldSpec) != null;
    } //end of RunningNumbers::isAvailable(FieldSpec.Var)
    
    public static RunningNumbersBase.Entry getEntry(FieldSpec.Var fldSpec)
    {
        return getEntry(fldSpec, getInstance().getEntries());
    } //end of RunningNumbers::getEntry(FieldSpec.Var) 
    
    /**
     * With no field selector the result is the immutable empty list, so callers must not add to
     * it.
     */
    private static List getFields(WorkRec rec)
    {
        FieldSelector.VarFieldSelector sel = getInstance().getFieldSelector();
        return sel != null ? sel.getVarFields(rec) : Collections.EMPTY_LIST;
    } //end of RunningNumbers::getFields(WorkRec)

    static editrec.RecordAction createRecordAction(editrec editor)
    {
        return new RecordAction(editor);
    } //end of RunningNumbers::createRecordAction
    
    /**
     * Returns null rather than a disabled action when the record type has no running numbers, so
     * callers must check for null. The enabled state is computed once, at creation, from whether
     * the field has an entry.
     */
    public static NamedAction createEditorAction(RecordEditor editor, VarField fld)
    {
        if(!isAvailable(fld.getRecordType()))
            return null;
        RunningNumberAction actn = new RunningNumberAction(editor, fld);
        actn.setEnabled(isAvailable(fld));
        return actn;
    } //end of RunningNumbers::createEditorAction(RecordEditor, VarField)
    
    /**
     * Pads with '0' unless EOFactory reports running_num_padding as false, in which case it pads
     * with a space.
     */
    protected char getPadChar()
    {
    	char padChar = '0';
    	if(!EOFactory.getEOBoolean("running_num_padding", true))
    		padChar = ' ';
        return padChar;
    } //end of RunningNumbers::getPadChar

	public static class Entry extends RunningNumbersBase.Entry
    {
        protected Entry(FieldSpec.Var.Matcher matcher, char sfldTag, char itag, int length, String sMatch)
        {
            super(matcher, sfldTag, itag, length, sMatch);
        } //end of RunningNumbers.Entry::Entry(FieldSpec.Var.Matcher, char, char, int, String)
        
    	/**
    	 * The UI is made on the first call and kept for this entry. Each call rebinds it to the
    	 * given field, editor and message, so the latest call wins.
    	 */
    	public RunningNumbersBase.UI createUI(VarField fld, Component editor, String message)
    	{
    		if(m_ui == null)
                m_ui = new UI(this);
    	    m_ui.setField(fld, editor, message);
	        return m_ui;
    	}
        /**
         * Delegates to the singleton so Entry uses the same padding rule as RunningNumbers.
         */
        protected char getPadChar()
        {
            return RunningNumbers.getInstance().getPadChar();
        } //end of RunningNumbers.Entry::getPadChar
        protected String addQuestionToField(String field)
		{
			return RunningNumbers.getInstance().addQuestionToField(field);
        } //end of RunningNumbers.Entry::addQuestionToField
        /**
         * Reads the "stand_fld" key of the response; null when the map has no such key.
         */
        protected String retrieveStandFld(Map response)
        {
            return (String) response.get("stand_fld");
        } //end of RunningNumbers.Entry::retrieveStandFld(Map)
    } //end of class RunningNumbers.Entry
    
	/**
	 * Supplies this variant's dialog titles, label and error text to the base UI. It builds field
	 * prefixes through the singleton.
	 */
	public static class UI extends RunningNumbersBase.UI
	{
		public UI(RunningNumbers.Entry entry)
		{
			super(entry);
		} //end of RunningNumbers.UI::UI(Entry entry);
        protected String getBrowseDialogTitle()
        {
            return BROWSE_DIALOG_TITLE;
        } //end of RunningNumbers.UI::getBrowseDialogTitle
        protected String getMsgErrorNumberAssigned()
        {
            return ERROR_NUMBER_ASSIGNED;
        } //end of RunningNumbers.UI::getMsgErrorNumberAssigned
        protected String getExistsDialogTitle()
        {
            return EXISTS_DIALOG_TITLE;
        } //end of RunningNumbers.UI::getExistsDialogTitle
        protected String getLabelKey()
        {
            return LABEL_KEY;
        } //end of RunningNumbers.UI::getLabelKey
        protected StringBuffer prepareBuffer(RunningNumbersBase.Entry entry, boolean isFldWithDigit)
        {
            return RunningNumbers.getInstance().prepareBuffer(entry, isFldWithDigit);
        } //end of RunningNumbers.UI::prepareBuffer(RunningNumbersBase.Entry, boolean)
	} //end of class RunningNumbers.UI

	/**
	 * Whole-record action: available by record type, with fields taken from the field selector and
	 * entries matched through the outer class.
	 */
	public static class RecordAction extends RunningNumbersBase.RecordActionBase
    {
	    public RecordAction(editrec editor)
	    {
	        super(editor, ACTION_NAME, ACTION_MENU_STR);
	    } //end of RunningNumbers.RecordAction::RecordAction(editrec)
		public boolean isAvailable(WorkRec rec)
		{
		    // A null record is never available.
		    if(rec == null)
	            return false;
	        return RunningNumbers.isAvailable(rec.getRecordType()); 
		} //end of RunningNumbers.RecordAction::isAvailable(WorkRec)
		public List getFields(WorkRec rec)
		{
		    return RunningNumbers.getFields(rec);
		} //end of RunningNumbers.RecordAction::getFields(WorkRec)
		public RunningNumbersBase.Entry getEntry(FieldSpec.Var fldSpec)
		{
		    return RunningNumbers.getEntry(fldSpec);
		} //end of RunningNumbers.RecordAction::getEntry(FieldSpec.Var)
	    protected String getMsgboxTitle()
	    {
	        return MSGBOX_TITLE;
	    } //end of RunningNumbers.RecordAction::getMsgboxTitle
	    protected String getWaiterMessage()
	    {
	        return WAITER_MESSAGE;
	    } //end of RunningNumbers.RecordAction::getWaiterMessage
	    protected String getDialogTitle()
	    {
	        return DIALOG_TITLE;
	    } //end of RunningNumbers.RecordAction::getDialogTitle
	} //end of class RunningNumbers.RecordAction

} //end of class RunningNumbers
