/*
 * Runs a batch of hold modifications for a hold-info panel and records each subtask's patron.
 * After the batch it reloads the affected record and table if any change succeeded, and releases
 * busy patron records for multi-bib holds on a bib record. It then shows a summary dialog worded
 * for requests when isDCB is set, or for holds otherwise.
 */
package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.util.Vector;

public class MilholdinfoModifyHoldsTaskRunner extends ModifyHoldsTaskRunner
{
    public MilholdinfoModifyHoldsTaskRunner(RecordID hrecid, milholdinfopanel parentPanel,
                                            miltable table, tabpanel.Name tabName, int size,
                                            int limlocCol, int nnbCol, int nnaCol, int dpuCol,
                                            int pickupCol, int noteCol, int indexCol,
                                            boolean isDCB) {
        
        // Two column positions are passed as -1 to the base runner.
        super(parentPanel, table, size, limlocCol, nnbCol, nnaCol, -1, dpuCol, -1, pickupCol, noteCol, indexCol);
        this.hrecid = hrecid;
        this.tabName = tabName;
        this.isDCB = isDCB;
        // The patron list is allocated only for a positive size and is left null otherwise.
        if(size > 0) 
		patronRecnums = new Vector(size);
    }
    
    public milholdinfopanel getMilholdinfoPanel() {
        return (milholdinfopanel) getParentPanel();
    }
    
    public int processSubtask(ModifyOneHoldTask singleModTask) {
	// A patron is added only once, however many of the batch's holds belong to it.
	if(!patronRecnums.contains(singleModTask.getPatron()))
	    patronRecnums.addElement(singleModTask.getPatron());
	return super.processSubtask(singleModTask);
    }

    protected int processSubtaskResult(ModifyOneHoldTask subtask) {
        int result = super.processSubtaskResult(subtask);
        // The table is reloaded after every subtask whose result is 0.
        if (result == 0)
            getMilholdinfoPanel().loadTable();
        return result;
    }
    
    protected void processResults() {
        if (hasSuccessfulSubtask()) {
            WorkRec rec = null;
            // The bib tab reloads the bib record, the volume and item tabs reload the panel's own
            // record, and any other tab reloads none.
            if(tabName.equals(tabpanel.HOLDS_BIB))
                rec = getMilholdinfoPanel().getBibRecord() ;
            else if(tabName.equals(tabpanel.HOLDS_VOLUME) || tabName.equals(tabpanel.HOLDS_ITEM))
                rec = getMilholdinfoPanel().getRecord();
            if(rec != null)
                RecordUtils.reloadRecord(rec);
            getMilholdinfoPanel().loadTable();
        }
	
	// Patron records are released only for a multi-bib hold on a bib record, and only if at least
	// one patron was collected.
	if(milholdqueue.isMultiBibhold() && patronRecnums.size() > 0 && hrecid.getRecordType() == RecordType.BIB)
	    milstdprotocol.unbusyRecords(patronRecnums);
        
        if(isDCB){
            // Both branches build the same dialog from the same counts and differ only in their
            // wording.
            String sSuccess = getMilholdinfoPanel().getResultSuccessMessage( getOkCnt(), getErrCnt() , "The request was modified.", "1 of %0 requests was modified.", "%0 of %1 requests were modified");
            String sError   = getMilholdinfoPanel().getResultErrorMessage( getErrCnt(), "The following reqest was not modified:", "The following requests were not modified:");
	        getMilholdinfoPanel().showResultDialog(sSuccess, sError , getOkCnt(), getErrCnt(), getErrMsgs(), null);
        }
        else{
            String sSuccess = getMilholdinfoPanel().getResultSuccessMessage( getOkCnt(), getErrCnt() , "The hold was modified.", "1 of %0 holds was modified.", "%0 of %1 holds were modified");
            String sError   = getMilholdinfoPanel().getResultErrorMessage( getErrCnt(), "The following hold was not modified:", "The following holds were not modified:");
	        getMilholdinfoPanel().showResultDialog(sSuccess, sError , getOkCnt(), getErrCnt(), getErrMsgs(), null);
        }
    }
	
	
	private RecordID hrecid;
	private tabpanel.Name tabName;
	private Vector patronRecnums = null;
	private boolean isDCB;
}
