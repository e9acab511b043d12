/*
 * Refreshes the requester fields of a request from the patron record it names, as one request
 * operation. run checks that the request is valid for the current mode and locks it if needed. It
 * then fetches the patron record through a map that is flushed before each new load, copies the
 * patron fields into the request and saves them as an overlay. Each outcome is pushed as a message
 * onto a stack that callers read through status(). In batch mode run unlocks the request before
 * returning, and a dialog supplied through addBatchDialog is shown at most once per supply.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class ReqUpdatePatronInfo implements reqoperation {
    
    /**
     * Messages for the latest run only: cleared at the start of run and returned as-is by
     * status().
     */
    public Stack m_MsgStack;
    public milillmesgutil m_Mesg;
    public boolean m_bIsBatch = false;
    /**
     * Set by reset and cleared by the next run that reaches the dialog check, so that run is
     * treated like a first run.
     */
    public boolean m_bIsReset = false;
    public int m_iReqCount = 0;
    /**
     * Loaded patron records keyed by the string form of the patron RecordID.
     */
    public Map m_PatronMap;
    private iiidialog m_Dialog;
    private boolean m_bDisplayDialog = false;
    private boolean m_bFirstTime = true;
    
    /**
     * Static, so one overlay-field map is built lazily and shared by every instance.
     */
    private static Map m_OverlayFields;

    public ReqUpdatePatronInfo() {
        m_MsgStack = new Stack();
        m_Mesg = milillmesgutil.getInstance();
        m_PatronMap = new HashMap();
    }

    public void addBatchDialog(iiidialog dialog) {
        m_Dialog = dialog;
        m_bDisplayDialog = true;
    }

    public void isBatch(boolean bIsBatch) {
        m_bIsBatch = bIsBatch;
    }

    public boolean isBatch() {
        return m_bIsBatch;
    }
    
    public boolean isCancelled()
    {
    	return false;
    }

    /**
     * Reuses the cached record when the request's patron id is already a key. Otherwise it flushes
     * an earlier entry and reads the record with a READ operation, loads it and caches it. For
     * example, two requests for one patron share one loaded record, while a third request for
     * another patron closes the first record before loading its own.
     */
    private PatronRecord getPatron(milillreq request)
    {
        PatronRecord prec = null;
        RecordID patronID = milillreq.getPatronID(request);
        
        if ( !m_PatronMap.containsKey(patronID.toString()) ) {
            flush();
			// With the useCircScannedPatron() shown here returning false, the record always comes
			// from WorkRec. The circulation-state patron is used only if that method reports true,
			// and such a record is not put into the map.
			if(useCircScannedPatron())
			{
			   prec = milcircstates.m_Patron;
			}
			
			if(prec == null)
			{
					prec = (PatronRecord) WorkRec.getRecord(this, patronID, WorkRec.Op.READ);
					prec.load();
					m_PatronMap.put(patronID.toString(), prec);
			}

        }
        else
            prec = (PatronRecord) m_PatronMap.get(patronID.toString());
        
        return prec;
    }
    
    /**
     * Removes the first key the iterator yields. The record is closed only when it was read
     * through WorkRec, not taken from the circulation state.
     */
    public void flush()
    {
        if ( m_PatronMap.size() > 0 ) {
            Iterator iter = m_PatronMap.keySet().iterator();
            Object key = iter.next();
            PatronRecord prec = (PatronRecord) m_PatronMap.get(key);
            if(!useCircScannedPatron())
            {
            	prec.close();
            } 
            m_PatronMap.remove(key);
        }
    }
    
    public void reset() {
        m_bIsReset = true;
        if (m_Dialog != null)
            m_Dialog = null;
        m_bDisplayDialog = false;
        flush();
    }

    /**
     * Busy-waits with Thread.yield until a dialog is present, then clears the display flag. Later
     * calls do nothing until addBatchDialog sets the flag again.
     */
    private void showBatchDialog() {
        if (m_bDisplayDialog == true) {
            while (m_Dialog == null) {
                Thread.yield();
            }
            if (m_Dialog != null) {
                m_Dialog.setVisible(true);
                m_bDisplayDialog = false;
            }
        }
    }

    /**
     * The map's keys name the patron fields passed to saveAsOverlay.
     */
    private Map getOverlayFields() {
        if (m_OverlayFields == null) {
            m_OverlayFields = new HashMap();
            m_OverlayFields.put("patron_homelib", "");
            m_OverlayFields.put("patron_name", "");
            m_OverlayFields.put("patron_id", "");
            m_OverlayFields.put("patron_ptype", "");
            m_OverlayFields.put("patron_pcode1", "");
            m_OverlayFields.put("patron_pcode2", "");
            m_OverlayFields.put("patron_pcode3", "");
        }
        return m_OverlayFields;
    }

    /**
     * Copies patron fields only when the record number matches the request's patron id. The
     * overlay save runs either way, so false comes only from a null argument.
     */
    private boolean updatePatronInfo(milillreq request, PatronRecord prec) {
        if (prec == null || request == null)
            return false;
        RecordID recID = milillreq.getPatronID(request);
        if ( recID.getRecordNumber() == prec.getRecordNumber() ) {
            request.updatePatronFields(prec);
        }
        
        request.saveAsOverlay(getOverlayFields());
        return true;
    }

    public boolean run(milillreq request) {
        boolean bOk;
        m_MsgStack.clear();

        if ( !reqstatusmanager.getInstance().isValid(request)) {
            this.setStatus(m_Mesg.getInvalidModeMessage(request));
            if ( isBatch() )
                showBatchDialog();
            return false;
        }

        // A request locked before run stays locked through the update. In batch mode it is still
        // unlocked at the end.
        if ( !request.isLocked() ) {
            if (!request.lock() ) {
                this.setStatus(m_Mesg.getReqLockMesg(request));
                if ( isBatch() )
                    showBatchDialog();
                return false;
            }
        }

        PatronRecord prec = getPatron(request);

        if (prec == null) {
            // In batch mode a failed patron fetch releases the lock taken above before reporting
            // the busy message.
            if (isBatch())
                request.unlock();
            this.setStatus(m_Mesg.getPatronBusyMesg(prec, true));
            if ( isBatch() )
                showBatchDialog();
            return false;
        }
        // Non-batch runs only reset the flags. Batch runs show the dialog on the first run or the
        // first run after reset.
        if (m_bFirstTime == true || m_bIsReset == true || isBatch() == false) {
            m_bIsReset = false;
            m_bFirstTime = false;
            if (isBatch() == true)
                showBatchDialog();
        }
        bOk = updatePatronInfo(request, prec);
        if (bOk) {
            milstring m = milstring.getInstance();
            reqoperationmesg success = new reqoperationmesg(
                    m.getString("Updated"),
                    m.getString("The requester information was updated successfully."));
            this.setStatus(success);
            
            // After a successful update, a homelib value that indexOf cannot find in the
            // department's formatted campus list marks the request invalid and stale.
            mililldepartment d = milillprotocol.getInstance().getDepartment();
            if (d != null
                    && d.getFormattedCampusList().indexOf(
                            request.getFieldValue("patron_homelib")) == -1) {
                reqstatusmanager.getInstance().setInvalid(request);
                request.isStale(true);
            }
            
        }

        if ( isBatch() )
             request.unlock();
        return bOk;
    }

    public void setStatus(reqoperationmesg msg) {
        m_MsgStack.add(msg);
    }

    public Stack status() {
        return m_MsgStack;
    }
    
	/**
	 * The argument is ignored.
	 */
	public void useCircScannedPatron(boolean bUseCircScannedPatron)
	{
		;//do nothing;
	}

	public boolean useCircScannedPatron()
	{
		return false;
	}

}
