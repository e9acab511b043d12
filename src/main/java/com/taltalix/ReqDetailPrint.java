package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.util.iiitok;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  This operation will generate a printable sheet of the information for a given ILLRequest
 *
 */
public class ReqDetailPrint implements reqoperation, milprintable {
    private Stack m_MsgStack;
    private reqoperationwizard m_Wizard;
    private milillmesgutil m_Mesg;
    private boolean m_bIsCancelled;
    private boolean m_bIsReset = true;
    private boolean m_bIsBatch;
    private iiidialog m_Dialog;
    private boolean m_bDisplayDialog;
    private Map m_PatronMap;
    private milillreq m_Request;
    private PatronRecord m_PatronRec;
    private int m_nCount;
    
    public ReqDetailPrint() {
        m_MsgStack = new Stack();
        m_Mesg = milillmesgutil.getInstance();
        m_PatronMap = new HashMap();
    }
    
    /**
     * Reset the defaults
     */
    public void reset() {
        m_bIsReset = true;
        if (m_Dialog != null) m_Dialog = null;
        m_bDisplayDialog = false;
        m_Request = null;
        m_PatronRec = null;
        this.flush();
    }
    
    /**
     * Return the Patron for the current request
     * @return The requestor record if the request has a patron assigned or a cached
     * version if that is available
     * @see milillreq
     * @see PatronRecord
     */
    private PatronRecord getPatron() {
        PatronRecord prec = null;
        RecordID patronID = milillreq.getPatronID(m_Request);
        if (!m_PatronMap.containsKey(patronID.toString())) {
            this.flush();
            prec = (PatronRecord)WorkRec.getRecord(this, patronID, RecordOp.READ);
            if (prec != null) {
                prec.load();
                m_PatronMap.put(patronID.toString(), prec);
            }
        }
        else prec = (PatronRecord)m_PatronMap.get(patronID.toString());
        
        return prec;
    }
    
    /**
     * Close record object if open and remove it from storage
     */
    public void flush() {
        if (m_PatronMap.size() > 0) {
            Iterator iter = m_PatronMap.keySet().iterator();
            Object key = iter.next();
            PatronRecord prec = (PatronRecord)m_PatronMap.get(key);
            prec.close();
            m_PatronMap.remove(key);
        }
    }
    
    //Implement milprintable interface
    /**
     * Add detail printing data to the output data list. This will represent
     * what will be sent to the printer
     * @param data List receiving each line of the generated output.
     */
    public void addPrintData(List data) {
        // Print header info (as in the details screen)
        data.add(""); // new line
        data.add(milstring.getInstance().format("Detail Print for New ILL Request %0 %1",
                m_Request.getFieldValue("key"), datefield.format(Calendar.getInstance(), true)));
        mililloptions m = mililloptions.getInstance();
        
        milillreqfield f;
        String sLabel, sFieldId, sFieldData, sReqType;
        boolean bPrintVarflds = false;
        Vector fixV;
        Vector varV;
        Vector v;
        if (m_Request == null) return;
        sReqType = m_Request.getField("mtype").toString().toUpperCase();
        Iterator vis = illreqtoworkrec.getVisualFieldIterator();
        fixV = new Vector(40);
        varV = new Vector(20);
        while (vis.hasNext()) {
            sFieldId = vis.next().toString();
            f = m_Request.getField(sFieldId);
            sLabel = m.getDisplayText(sReqType, sFieldId);
            if (sFieldId.equals("fld_author")) bPrintVarflds = true;
            if (f == null || sLabel.length() <= 0) continue;
            sFieldData = milillreqfield.getFieldDisplay(m_Request, sFieldId);
            if (bPrintVarflds) {
                if (sFieldData.length() != 0) {
                    //If note field, read in one-by-one
                    if (sFieldId.equals("note")) {
                        StringTokenizer st = new StringTokenizer(sFieldData, "\u0002");
                        while (st.hasMoreTokens()) {
                            v = new Vector(2);
                            v.add(sLabel);
                            v.add(st.nextToken());
                            varV.add(v);
                        }
                    }
                    else {
                        v = new Vector(2);
                        v.add(sLabel);
                        v.add(sFieldData);
                        varV.add(v);
                    }
                }
            }
            else {
                // Check to see if we need special formatting for dates
                if (f.isDate()) {
                    // If the date is zero (aka not set we'll display the default
                    // otherwise check if it's a date we want to change the format on
                    if (f.toString(true).length() == 0)
                        sFieldData = datefield.formatDisplay((Calendar)null, false);
                    else if (sFieldId.equals("date_req") || sFieldId.equals("date_pro"))
                        sFieldData = datefield.format(f.toString(false), true);
                }
                
                v = new Vector(2);
                v.add(sLabel);
                v.add(sFieldData);
                fixV.add(v);
            }
        }
        // Number of fixed fields, laid out in three columns
        int fixVsize = fixV.size();
        
        // step is the # of lines worth for 1/3 of the fixV (fixedV) data
        int step = fixVsize/3;
        
        // Adjust so that the fixed fields line up into their separate sections
        int nRows = step;
        int nRemainder = fixVsize%3;
        int nRemainderAdj = 0;
        int nRemainderAdj2 = 0;
        if (nRemainder != 0) {
            ++nRows;
            nRemainderAdj = 1;
            // we've already added 1 for the first column so if remainder
            // is 1 we don't need to add an additional amt for the second column
            // or third column either
            if (nRemainder == 1) {
                nRemainderAdj2 = 1;
            }
            else {// if remainder is 2 we need to add 2 rather than 3!!!
                nRemainderAdj2 = 2;
            }
        }
        
        for (int i = 0; i < nRows; i++) {
            v = new Vector(6);
            v.add(((Vector)fixV.get(i)).get(0).toString());
            v.add(((Vector)fixV.get(i)).get(1).toString());
            
            if (nRows - i == 1 && nRemainder == 1) {
                v.add("");
                v.add("");
                v.add("");
                v.add("");
                data.add(v);
                break;
            }
            else {
                if (i + step + nRemainderAdj < fixVsize) {
                    v.add(((Vector)fixV.get(i + step + nRemainderAdj)).get(0).toString());
                    v.add(((Vector)fixV.get(i + step + nRemainderAdj)).get(1).toString());
                }
            }
            if (nRows - i == 1 && nRemainder == 2) {
                v.add("");
                v.add("");
                data.add(v);
                break;
            }
            else {
                if (i + nRemainderAdj2 + step*2 < fixVsize) {
                    v.add(((Vector)fixV.get(i + nRemainderAdj2 + step*2)).get(0).toString());
                    v.add(((Vector)fixV.get(i + nRemainderAdj2 + step*2)).get(1).toString());
                }
            }
            data.add(v);
        }
        // now add varV data
        for (int i = 0; i < varV.size(); i++) {
            data.add(varV.get(i));
        }
        
        // Print patron data (if there is any)
        if (m_PatronRec != null && m_PatronRec.getStatusType() == RecordStatus.OK) {
            m_PatronRec.isLoaded();
            milstring ms = milstring.getInstance();
            v = new Vector();
            
            // Add patron information if there is a patron assigned
            Vector row1 = new Vector(2);
            row1.add(ms.getString("Requester Name:"));
            row1.add(m_PatronRec.getName());
            v.add(row1);
            Vector row2 = new Vector(2);
            row2.add(ms.getString("Telephone:"));
            row2.add(m_PatronRec.getTelephone());
            v.add(row2);
            // This loop will add one address line per row
            iiitok tok = new iiitok(m_PatronRec.getAddress1(), "$");
            for (int i = 0; tok.hasMoreTokens() && i < 5; i++) {
                Vector row = new Vector(2);
                row.add(i == 0 ? ms.getString("Address:") : " "); // only add label for first line
                row.add(tok.nextToken());
                v.add(row);
            }
            Vector row3 = new Vector(2);
            row3.add(ms.getString("Requester ID:"));
            row3.add(m_PatronRec.getRecordID().toString());
            v.add(row3);
            Vector row4 = new Vector(2);
            row4.add(ms.getString("Home Library:"));
            row4.add(m_PatronRec.getLocation().getCode());
            v.add(row4);
            Vector row5 = new Vector(2);
            row5.add(ms.getString("PTYPE:"));
            row5.add(m_PatronRec.getPtype() + "," + m_PatronRec.getPcode1() +
                    "," + m_PatronRec.getPcode2() + "," + m_PatronRec.getPcode3());
            v.add(row5);
            
            data.addAll(v);
        }
        else if (m_PatronRec != null) data.add(m_PatronRec.getErrorMessage());
    }
    
    /**
     *  Prints the current request's details
     */
    private boolean printDetails() {
        // Load the request data
        m_Request.load();
        
        boolean b = (milprinter.getStandardPrinter().print(this, false));
        
        if (b == false)
            this.setStatus(m_Mesg.getDetailPrintErrorMesg());
        else this.setStatus(m_Mesg.getDetailPrintSuccessMesg());
        
        return b;
    }
    
    //Implement reqoperation interface
    /**
     *  Runs this operation
     *  @param request The current request
     */
    public boolean run(milillreq request) {
        m_Request = request; // reset the request
        
        // Just a few sanity checks first
        m_MsgStack.clear();
        m_bIsCancelled = false;
        
        if (!reqstatusmanager.getInstance().isValid(request)) {
            setStatus(m_Mesg.getInvalidModeMessage(request));
            if (isBatch()) showBatchDialog();
            return false;
        }
        
        m_PatronRec = this.getPatron();
        if (m_PatronRec == null) {
            reqoperationmesg mesg = m_Mesg.getDetailPrintNoRequesterMesg();
            this.setStatus(mesg);
        }
        
        // Prompt for printer
        if (m_bIsReset || !isBatch()) {
            m_bIsReset = false;
            m_bIsCancelled = !milprinter.getStandardPrinter().select(false, true);
            showBatchDialog();
        }
        if (m_bIsCancelled) {
            setStatus(m_Mesg.getOpCancelledMesg());
            return false;
        }
        
        // Run the operation
        boolean bOk = this.printDetails();
        
        return bOk;
    }
    
    public void addBatchDialog(iiidialog dial) {
        m_Dialog = dial;
        m_bDisplayDialog = true;
    }
    
    /**
     *  Displays the dialog for the lifetime of the batch operation
     */
    private void showBatchDialog() {
        if (m_bDisplayDialog) {
            while (m_Dialog == null) Thread.yield();
            if (m_Dialog != null) {
                m_Dialog.setVisible(true);
                m_bDisplayDialog = false;
            }
        }
    }
    public void isBatch(boolean b) { m_bIsBatch = b; }
    public boolean isBatch() { return m_bIsBatch; }
    public boolean isCancelled() { return m_bIsCancelled; }
    public void useCircScannedPatron(boolean b) {}
    public boolean useCircScannedPatron() { return false;}
    public void setStatus(reqoperationmesg mesg) { m_MsgStack.add(mesg);}
    public Stack status() { return m_MsgStack;}
}
