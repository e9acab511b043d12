package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.util.Map;

/**
 * @undocumented Provides worker methods for performing duplicate checks
 */
public class dupcheck implements recordlistener {

    /**
     * One shared instance carries the dialog, the chosen record and the cancel flag between
     * showDuplicates and recordAction; showDuplicates resets all three before each dialog.
     */
    private static dupcheck m_Instance;

    private ShowRecord                  m_showRecord;
    private WorkRec                     m_duplicate;
    private boolean                     m_bCancelled;
    public static String                DUPCHECK_CANCELLED = "DUPCHECK_CANCELLED";

    private dupcheck() {

    }

    private static synchronized dupcheck getInstance() {
        if (m_Instance == null) {
            m_Instance = new dupcheck();
        }
        return m_Instance;
    }


    /**
     * Evaluates whether a duplicate record check should be performed for a given record type.
     * -- presently based on the presence of a matching variable field type.
     * 
     * @param rectype the record type to test for.
     */
    public static boolean requiresCheck(RecordType rectype) {
        return editoptions.sharedInstance().isDupCheck(rectype);
    }

    /**
     * Evaluates whether a duplicate record check should be performed based off a given var field.
     * -- For example, call a dup chk on bib if user just performed multiple ISBN field edit
     * -- Another example - call a dup chk on invoice when user edits invoice #
     * 
     * @param fld the field to evaluate.
     */
    public static boolean requiresCheck(VarField fld) {

        // Blank or whitespace-only content never triggers a check, and the options are not
        // consulted for it; content must be non-null or trim throws.
        return (fld.getContent().trim().length() > 0) && 
                editoptions.sharedInstance().isDupCheck(fld);
        
    }
    
    /**
     * Pings the gateway to determine if any duplicate records exist.
     * 
     * <p>This is generally more convenient that using showDuplicates(), because
     * it is generally easier to update a display if there are duplicates, than
     * it is to prompt the user about the set of duplicates.
     * 
     * @param fld the field that triggered this duplicate check.
     * @return a duplicate key, or null if no duplicates are found
     */
    public static String findDuplicates(VarField fld) {
        
        if (!requiresCheck(fld)) {
            return null;
        }
        
        // Only a "status" of exactly "true" counts as a match; a missing or different status
        // yields null.
        Map response = milstdprotocol.duplicateCheck(fld);
        String status = (String)response.get("status");
        if (status != null && status.equals("true")) {
            return (String)response.get("key");
        }
        
        return null;
    }

    
    /**
     * Requests a list of duplicate records and shows the selected
     * record or the list of duplicate records in a record panel.
     *
     * @param fld the field that triggered this duplicate check.
     * @param er  parent panel for the record panel.
     * @param useRecord if true, then allow a record from the duplicates list
     *                    to be selected and return it.
     * @return null if no duplicates,
     *         else record allocated by WorkRec (the caller must deallocate).
     */
    public static WorkRec showDuplicates(VarField fld, iiipanel er, boolean useRecord) {
        return showDuplicates(fld, er, useRecord, null);
    }
    
    /**
     * Requests a list of duplicate records and shows the selected
     * record or the list of duplicate records in a record panel.
     *
     * @param fld the field that triggered this duplicate check.
     * @param er  parent panel for the record panel.
     * @param useRecord if true, then allow a record from the duplicates list
     *                    to be selected and return it.
     * @param sbStatus receives DUPCHECK_CANCELLED if the dialog was cancelled.
     * @return null if no duplicates,
     *         else record allocated by WorkRec (the caller must deallocate).
     */
    public static WorkRec showDuplicates(VarField fld, iiipanel er, boolean useRecord, StringBuffer sbStatus) {

        String      sSearchKey  = fld.getDuplicateKey();
        // No key means no dialog: null is returned and sbStatus is left untouched.
        if ((sSearchKey == null) || (sSearchKey.length() == 0)) {
            return null;
        }
        
        // Keys not starting with 'k' keep their first character as a prefix and take the field
        // content as the rest, e.g. key "b12" with content "xyz" becomes "bxyz".
        if (sSearchKey.charAt(0) != 'k') {
            sSearchKey = sSearchKey.charAt(0) + fld.getContent();
        }
        
        RecordType rectype = fld.getRecordType();
        ShowRecord  showRecord = new ShowRecord();

        showRecord.setAllowBrowse(true);
        showRecord.getILSModel().enableAllowView(true);
        showRecord.getILSModel().enableAllowEdit(false);
        showRecord.getILSModel().setAllowEditAny(false);
        showRecord.getILSModel().setAllowCreateAny(false);
        showRecord.getBibPanel().setDefaultDisplayRecType(rectype);

        // Selecting a record is offered only when the caller will receive it.
        if (useRecord)
            showRecord.getILSModel().setAllowSelectRectype(rectype, true);
        
        showRecord.setViewOnly(true, false);
        showRecord.setViewOnlyHolds(true);
        showRecord.setInitialTab(tabpanel.RECORD_SUMMARY);
        showRecord.setEnableSearch(false);
        showRecord.setCanToggleMode(false);
        showRecord.setDefaultSearch(sSearchKey);
    
        if (rectype == RecordType.BIB) {
            showRecord.getILSModel().enableAutoFire(false);
            showRecord.setPrimaryLinkType(RecordType.ALL);
            showRecord.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ITEM});
        }
        else {
            showRecord.setPrimaryLinkType(rectype);
            // && binds tighter than ||, so this reads as (PATRON and 'b') or (ITEM and 'b').
            if ((rectype == RecordType.PATRON) && (sSearchKey.charAt(0) == 'b') ||
                (rectype == RecordType.ITEM) && (sSearchKey.charAt(0) == 'b'))
            {
                showRecord.setRectypes(new RecordType[] {RecordType.PATRON, RecordType.ITEM});
            } else if ((sSearchKey.charAt(0)) == 'c' && ((rectype == RecordType.ITEM) || (rectype == RecordType.BIB))) {
                showRecord.setRectypes(new RecordType[] {RecordType.BIB, RecordType.ITEM});
            } else { 
                showRecord.setRectypes(new RecordType[] {rectype});
            }
        }
        
        // Reset before the listener is attached so a result from an earlier dialog can't carry
        // into this one.
        dupcheck dc = dupcheck.getInstance();
        dc.m_showRecord = showRecord;
        dc.m_duplicate = null;
        dc.m_bCancelled = false;
    
        showRecord.addRecordListener(dc);
        String sTitle = milstring.getInstance().getString("Duplicate record(s) found");
        // Results are read right after this call, so it has to return only once the dialog has
        // closed.
        showRecord.showDialog(er,null,sTitle, sTitle);
        // Clear the search key once the dialog has closed.
        showRecord.setDefaultSearch("");
    
        // Detached so later events from this record panel no longer change the shared instance.
        showRecord.removeRecordListener(dc);
    
        // Return continue status, if requested by caller.
        if (sbStatus != null && dc.m_bCancelled){
            sbStatus.append(dupcheck.DUPCHECK_CANCELLED);
        }

        // Without useRecord the result is always null, even if a record was picked; a returned
        // record was read with WorkRec.Op.READ under this instance.
        return useRecord ? dc.m_duplicate : null;
    }

    // Implement a recordlistener to ingest the return of the user selected duplicate record
    public void recordAction(recordevent e) {
        if (e.getID() == 13) {
            // a record was selected
            if (m_showRecord != null) {
                // The record is re-read by id rather than taken from the event; m_showRecord is
                // then cleared, so any later selection event just stores e.getRecord().
                m_duplicate = WorkRec.getRecord(this, e.getRecordID(), WorkRec.Op.READ);
                m_showRecord.closeDialog();
                m_showRecord = null;
            } else {
                m_duplicate = e.getRecord();
            }
        } else if  (e.getID() == 32) {
            // a record was captured; keep it from being closed by the record panel
            WorkRec rec =  e.getRecord();            
            if ((rec != null) && (m_showRecord != null)){
                m_showRecord.getILSModel().dontCloseRecord(rec);
            } 
        } else if  (e.getID() == 40) {
            // the dialog was left without selecting a duplicate record
            m_duplicate = null;
            m_showRecord.closeDialog();
            m_showRecord = null;
            m_bCancelled = true;
        }
    
    }




}
