/*
 * Keeps one invoice record in step with the editable invoice model of the Invoice base class. The
 * static factories open or build the record, copy the options onto it and busy it for editing.
 * setData then rebuilds the line objects, the vendor groups, the totals, the tax type and the
 * currency from the record's variable fields; it runs again on every change event from the record.
 * Working lines from processGroup are copied onto trailing blank lines, finalized against their
 * order record to get a status and a disencumbrance, and saved through updateInvoiceRecord. finish
 * assigns voucher IDs per vendor group, re-finalizes every group and saves; suspend saves with
 * status 's'; close unbusies and releases the record; cancel frees the orders and deletes the
 * record.
 */
package com.taltalix.acq.invoice;

import com.taltalix.EOFactory;
import com.taltalix.FieldEditorPane;
import com.taltalix.acq.EpriceUnit;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.amountdata;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.core.PopModel;
import com.taltalix.currency;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.forcurinfo;
import com.taltalix.hasusetax;
import com.taltalix.iiilog;
import com.taltalix.milinvoiceoptions;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.record.InvoiceRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.XMLUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Invoicing in the WorkRec format. */
public class WorkRecInvoice extends Invoice
    implements ChangeListener {
    
    //Left to right, using this to see whether vendorName should be truncated
    protected static boolean ltr;

    /**
     * Source and sink of all invoice data. close and cancel set it to null, so no other call
     * should follow them.
     */
    private InvoiceRecord m_Record;
    /**
     * Created on first use by getCurrency or setCurrency. setData resets it so the currency is
     * read again from the record's 'f' field.
     */
    private InvoiceForCur m_ForCur;
    /**
     * Wraps the record's 't' field. Its setters write each value back into the record as well as
     * caching it.
     */
    private InvoiceTotals m_InvTotals;
    /**
     * Null while the record has no 'u' field. setUsetaxType and setUsetaxRate create the field
     * when they need it.
     */
    private UsetaxRec m_UsetaxRec;
    private InvoiceTaxType m_TaxType;
    /**
     * Holds one FieldEditor per fix field that is set up for the division. setData reloads them
     * from the record and updateInvoiceRecord flushes their edits back into it.
     */
    private Vector m_vSupplementalEditors;
    /**
     * Maps each vendor code to its VendorField group. It is rebuilt from the record's 'v' fields
     * on every setData.
     */
    private Hashtable m_Vendors;
    /**
     * A single handler is shared by every line, so that completing or removing a line updates the
     * vendor groups.
     */
    private InvoiceLine.LineUpdateHandler m_LineUpdateHandler;
    private boolean m_bWantCurPosting;
    /**
     * When set, close returns at once without unbusying or closing the record.
     */
    private boolean m_bAutopost;

    /**
     * Read once when the class loads. When the default orientation is right-to-left, vendor codes
     * and subfield contents are cut at the first right-to-left mark (U+200F).
     */
    static
    {
        if(computil.getDefaultComponentOrientation().isLeftToRight())
        {
            ltr = true;
        }
        else
        {
            ltr = false;
        }
    }


    /**
     * Keys for boolean settings read through EOFactory. The constructor reads both with a default
     * of false.
     */
    private static String WANT_CUR_POSTING = "want_cur_posting";
    private static String AUTOPOST = "autopost";
    
    /**
     * Upper bound on the length of getModifiedInvoiceNum's result, counting the backslash and the
     * total it appends.
     */
    private static int MAX_INVNUM_LEN = 19;
    
    /**
     * Constructor.  Private.  Wrapper for instantiation of Acquisitions
     * invoice.
     */
    private WorkRecInvoice(InvoiceRecord rec) {
        // The editor vector and the line handler must exist before setData runs, because setData
        // walks the editors and makeInvoiceLine registers the handler on each line. The editors
        // are added after that first setData, but each FieldEditor loads its field in its own
        // constructor.
        m_Record = rec;
        m_vSupplementalEditors = new Vector();
        m_LineUpdateHandler = new MyLineUpdateHandler();
        setData();
        m_Record.addChangeListener(this);

        addSupplementalEditor("133");
        addSupplementalEditor("134");
        addSupplementalEditor("135");
        // The invoice starts out suspended only when the record's status character is 's'.
        setSuspended(m_Record.getInvStatus() == 's');
        m_bAutopost = EOFactory.getEOBoolean(AUTOPOST,false);
        m_bWantCurPosting = EOFactory.getEOBoolean(WANT_CUR_POSTING, false); 

    }
    
    /**
     * Add a fix field specified by sFixNum to the list of supplemental
     * editable fields associated with this invoice, if the field is
     * set up for the division.
     */
    private void addSupplementalEditor(String sFixNum) {
	// Fix fields that are not set up for the division get no editor, so the vector may stay empty.
	if( fixflds.isDivisionSet(sFixNum))
		{
	    FieldEditor fEdit = new FieldEditor(FieldSpecFactory.getFix(
                                              sFixNum), m_Record);
            fEdit.pack();
            m_vSupplementalEditors.add(fEdit);
        }
    }
    
    /**
     * Init the invoice.  Note that setData() does not replace the data
     * in the invoice record, but rather updates the cached copy in 
     * the invoice line.  This is sometimes necessary for consistency.
     * <BR>
     * Also, it is important to remember to call InvoiceLine.
     * removeLineUpdateHandler() before clearing an existing vector
     * of invoice lines, and initiating a call to setData().
     */
    private synchronized void setData() {

        // Line items are read before the currency is rebuilt, but every InvRecLine is built later
        // with the currency returned by getCurrency.
        List Lines = m_Record.getLineItems();
        // Clearing the cached currency makes getCurrency below build a new InvoiceForCur from the
        // record's current 'f' field.
        m_ForCur = null;
        m_InvTotals = makeTotals(m_Record);
        m_UsetaxRec = makeUsetax(m_Record,false);
        currency cur = getCurrency();
        m_TaxType = new InvoiceTaxType();

        m_nMaxItems = 500;
        m_vLineItems = new Vector();

        // Each 'v' field becomes one group keyed by its vendor code. If two fields carry the same
        // code, the one read last replaces the earlier one in the map.
        m_Vendors = new Hashtable();
        List vendorFields = FieldUtils.getVarFields(m_Record,
            FieldSpecFactory.getVar('v'));
        if(vendorFields != null) {
            Iterator i = vendorFields.iterator();
            while(i.hasNext()) {
                VendorField vend = new VendorField(
                    (SubfieldContainerField)i.next());
                m_Vendors.put(vend.getVendor(),vend);
            }
        }
        
        // makeInvoiceLine appends each stored line to m_vLineItems. insertVendorGroup then joins
        // it to an existing group, or inserts a new 'v' field when its vendor code has no group
        // yet.
        if(Lines != null) {
            Iterator i = Lines.iterator();
            while(i.hasNext()) {
                InvRecLine line =
                    makeInvoiceLine((SubfieldContainerField)i.next());
                insertVendorGroup(line);
            }
        }
        
        // The base-class setters are called directly because the overrides in this class would
        // write the same values back into the 't' field.
        super.setTotal(m_InvTotals.getGrandTotal());
        super.setShipping(m_InvTotals.getShipping());
        super.setTax(m_InvTotals.getTax());
        super.setDiscount(m_InvTotals.getDiscount());
        super.setSubtotal(m_InvTotals.getSubtotal());
        super.setCurrency(cur);
        // The result is discarded. The call only ensures that an editable invoice ends with
        // exactly one unfilled line.
        getIncompleteLine();
                
        Iterator i = m_vSupplementalEditors.iterator();
        while(i.hasNext()) {
            FieldEditor editor = (FieldEditor)i.next();
            editor.reloadEditor();
        }
        
        calculateSubTotals();

    }

    /** Update the record without additional pomp. */
    private synchronized boolean updateInvoiceRecord() {
        // Every supplemental editor writes its edits into the record before the record is saved.
        // The result is whether RecordUtils.updateRecord succeeded.
        debug("updateInvoiceRecord()");

	Iterator i = m_vSupplementalEditors.iterator();
	while(i.hasNext()) {
	    FieldEditor editor = (FieldEditor)i.next();
	    editor.im_Editor.update();
	}

        return RecordUtils.updateRecord(m_Record,
                                        m_UpdateHandler);
    }
    
    protected synchronized boolean removeLine(int begin,int end,
                                              Component parent) {
        debug("removeLine: ["+begin+"-"+end+"]");
        Vector Lines = new Vector();
        for(int i=begin; i<end; i++) {
            if(getLineItemAt(i) == null)
                return false;
            Lines.add(getLineItemAt(i));
        }

        // Orders are released once, as a batch, before any line is removed from the record.
        if(!freeOrders(Lines))  //release orders with invoice status
        {
                return false;
        }

        for(int i=0; i<Lines.size(); i++) {
            InvRecLine line = (InvRecLine)Lines.elementAt(i);
            if(!line.remove(parent)) {
                debug("removeline failed");
                return false;
            }                
            // Detaching the handler stops the removed line from sending further vendor-group
            // updates to this invoice.
            line.removeLineUpdateHandler(m_LineUpdateHandler);
        }
        m_vLineItems.removeAll(Lines);
        // Keeps each line's stored index equal to its position in m_vLineItems after the removal.
        reIndex();
	fireiiievent(new iiievent(this, 104));
        return true;
    }

    /**
     * Writes each line's position in m_vLineItems into the line as its index.
     */
    private void reIndex() {
        for(int i=0; i<m_vLineItems.size(); i++) {
            InvoiceLine data = (InvoiceLine)m_vLineItems.elementAt(i);
            data.setIndex(i);
        }
    }

    public Vector getSupplementalEditors() {
	return m_vSupplementalEditors;
    }

    /**
     * The editors are enabled only when the caller asks for it and the invoice is also editable.
     */
    public void setEnabledSupplementalEditors(boolean bValue) {
	if(m_vSupplementalEditors.isEmpty())
	    return;
	
	boolean bEnabled = bValue && isEditable();
	debug("enabling supplemental editors: "+bEnabled);
	Iterator i = m_vSupplementalEditors.iterator();
	while(i.hasNext()) {
	    FieldEditor editor = (FieldEditor)i.next();
	    editor.setEnabled(bEnabled);
	}
	
    }

    //this implementation takes advantage of the fact that
    //there is always exactly one incomplete line, but that
    //it can be filled at any time.
    public boolean processGroup(Vector vLines) {
	// A null or empty vector counts as success and saves nothing.
	if(vLines == null || vLines.size()==0) return true;
	debug("processGroup");
        InvRecLine line;
        Vector Lines;
        boolean hasMulti;
        Collection fundEntries;
        Iterator i = vLines.iterator();
        while(i.hasNext()) {
            Lines = new Vector();
            WorkingInvoiceLine currentLine 
                = (WorkingInvoiceLine)i.next();
            // Working lines that were not accepted are skipped entirely.
            if(!currentLine.isAccepted()) continue;

            fundEntries = currentLine.getFundEntries();
            // Each accepted working line must carry at least one fund entry, because the first
            // entry is taken without a hasNext check.
            hasMulti = (fundEntries.size()>1);
            // transferData marks the line filled, so each later getIncompleteLine call appends a
            // fresh line for the next fund entry.
            line = (InvRecLine)getIncompleteLine();
            Iterator j = fundEntries.iterator();
            
            Lines.add(line);
            transferData((WorkingInvoiceLine.FundEntry)j.next(),line);
            
            // With three fund entries, the lines get the flags '!', '*' and '1' in that order. A
            // single entry leaves the flag of the new line as it was set.
            if(hasMulti) {
                //header line
                line.setMultiFlag('!');
                
                while(j.hasNext()) {
                    line = (InvRecLine)getIncompleteLine();
                    transferData((WorkingInvoiceLine.FundEntry)j.next(),line);
                    Lines.add(line);
                    if(j.hasNext())
                        line.setMultiFlag('*');
                    else
                        line.setMultiFlag('1');
                }
            }
            
            // Each working line is finalized as its own group against its own order, before the
            // single save of the whole invoice.
            finalizeLineItems(Lines);
        }
        
        // commitChanges returns null on success, so any message means the save failed.
        if(commitChanges() != null)
            return false;
        
	return true;

    }

    /**
     * Null arguments are ignored. setFilled is called last, after every value has been copied.
     */
    private void transferData(WorkingInvoiceLine.FundEntry entry,
                              InvRecLine line) {
        if(entry == null || line == null) return;
        line.setOrderNumber(entry.getOrderNum(false));
        line.setFund(entry.getFund());
        line.setPaidAmount(entry.getAmount());
        line.setTitle(entry.getTitle(false));
        line.setVendor(entry.getVendor(false));
        line.setCopies(entry.getCopy());
        debug("transferData: line.setFilled(true)");
        line.setFilled(true);
        
    }

    //transform the params so that the lines have appropriate final
    //values for their invoice lines.
    public void finalizeLineItems(Vector vItems) {

        WorkRec oRec=null;
        int subFundNum=1;
        int tot_copies = 0;
        // The copy total includes XY lines. For example, lines with 2 and 1 copies give 3, which
        // is passed to set_status_lien_info for each line.
        for(int i = 0; i < vItems.size(); i++)
        {
            InvRecLine line = (InvRecLine)vItems.get(i);
            tot_copies += line.getCopies();
        }

        for(int i = 0; i < vItems.size(); i++) {
            InvRecLine line = (InvRecLine)vItems.get(i);

            // XY lines need no order record: they get status 'a' and a sub-fund number derived
            // from their own sub-fund.
            if(line.isXYRecord())
            {
                line.setStatus('a');
                line.setSubFundNum(FinanceUtil.getSubFundNum(line.getSubFund()));
                continue;
            }
                    
            if(oRec == null) {
                oRec = (WorkRec)RecordManager.Utils.openRecord(
                    this,line.getRecID(),RecordOp.READ);
                subFundNum =  FinanceUtil.getSubFundNum((OrderRecord)oRec);
                debug("finalize: order: "+
                      oRec.getRecordID().getRecordNumber());
            }
            else {
                debug("finalize: cached order: "+
                      oRec.getRecordID().getRecordNumber());
            }
            set_status_lien_info(line,oRec,tot_copies);
            line.setSubFundNum(subFundNum);
        }
        // The order record is closed only if some line opened it.
        if(oRec != null)
            oRec.close();

    }
    
    /**
     * Returns null on success, or a fixed error message when the record could not be saved.
     */
    public String commitChanges() {
	if(updateInvoiceRecord()) {
	    return null;
	}
	return "Unable to save Invoice Record";
    }

    //this is a legacy method; if you get errors from done,
    //the vector is reflected by the line items, which can
    //be reloaded, if the function returns false
    //(we no longer support unfiring events)
    public String commitChanges(Vector Lines)
    {
	return commitChanges();
    }

    //this method reproduces legacy functionality, in that
    //when a group of such lines is updated, all currently
    //existing lines are harmonized to reflect any new details;
    //keep in mind, that although this method may do the work,
    //the status records affected will be for the lines last
    //enumerated by the done process.
    private void refinalize()
    {
        // The count excludes the trailing incomplete line.
        int totalLines = (getNumLineItem()-1);
        int count = 0;
        debug("refinalize: total lines: "+totalLines);
        // countNumberOfLines gives the length of the group that starts at i, and the loop advances
        // by that length. For example, groups of 1 and 3 lines are finalized as [0-0] and then
        // [1-3].
        for(int i=0; i<totalLines; i+=count) {
            Vector lines = new Vector();
            count = countNumberOfLines(i,m_vLineItems.size());
            debug("refinalize: lines ["+
                  i+"-"+(count+i-1)+"]");
            for(int x=i; x<(count+i); x++) {
                lines.add(m_vLineItems.elementAt(x));
            }
            finalizeLineItems(lines);
        }        
    }

    /**
     * Lines that are not filled are skipped. Each filled line must return content for the voucher
     * ID, fund and vendor subfields, or the result is false.
     */
    public boolean goodLines()
    {
        for(int i = 0; i< m_vLineItems.size(); i++)
        {
            InvRecLine line = (InvRecLine)m_vLineItems.elementAt(i);
            if(line.isFilled())
            {
                if(line == null) return false;
                
                String sContent = line.checkContent(InvRecLine.VOUCHER_ID_SUBFLD);
                if(sContent == null) return false;

                sContent = line.checkContent(InvRecLine.FUND_SUBFLD);
                if(sContent == null) return false;

                sContent = line.checkContent(InvRecLine.VENDOR_SUBFLD);
                if(sContent == null) return false;
                
            }
        }
        return true;
        
    }
    
    /** Validate and record all data for the Invoice. */
    public boolean finish() {
        debug("finish()");
	m_Record.setInvStatus('f');
	m_Record.setPaidDate(datefield.getDateFromServer());
        // Drops the trailing blank line, so that only real lines are grouped, finalized and
        // validated.
        removeIncompleteLine();

        // The extra charge and the fund from hasusetax are copied only when a use tax type is set.
        // An unset fund leaves the record's value unchanged.
        String sUsetaxType = getUsetaxType();
        if(sUsetaxType != null && sUsetaxType.length() > 0) {
            m_UsetaxRec.setOtherCharge(hasusetax.getUsetaxAddCharge());
            if(hasusetax.getUsetaxFund() != null)
                m_UsetaxRec.setFund(hasusetax.getUsetaxFund());
        }
       
        // Groups are sorted by their stored index and renumbered from 0. An empty group is deleted
        // and its number goes to the next group. For example, indexes 0, 2 and 5 with the group at
        // 2 empty become 0 and 1.
        if(!m_Vendors.isEmpty()) {
            // Iterating over a copy of the values lets groups be removed from m_Vendors inside the
            // loop.
            Vector values = new Vector(m_Vendors.values());
            Collections.sort(values,new VendorField.VendorFieldComparator());
            int vIndex = 0;
            Iterator i = values.iterator();
            while(i.hasNext()) {
                VendorField field = (VendorField)i.next();
                field.setIndex(vIndex++);
                if(!field.assignVoucherIDs()) {
                    //get rid of this group that got emptied
                    m_Vendors.remove(field.getVendor());
                    field.remove();
                    vIndex--;
                }
            }
        }
        
        // Recomputes status and disencumbrance for every line group now that the blank line is
        // gone and the voucher IDs are set.
        refinalize();
        Iterator i = m_vLineItems.iterator();
        InvRecLine line;
        while(i.hasNext()) {
            line = (InvRecLine)i.next();

            if(line != null) //protective just in case
	    {
                line.setLienFlag();
	    }
	    else
	    {
                debug("finish: null line item found");
	    }

        }
        
        // goodLines runs after assignVoucherIDs because it requires the voucher ID subfield to
        // have content.
        if(!goodLines())
        {
            iiilog.sysprint("milacq:invoicing: error finishing invoice -- hardstop1:"+
                            m_Record.getInvoiceNumber());
            return false;
        }
	return updateInvoiceRecord();
    }
    
    /** Suspend the invoice and record its data. */
    public boolean suspend() {
	// Suspending sets status 's', drops the trailing blank line and saves. Unlike finish, it does
	// not validate or renumber anything.
	m_Record.setInvStatus('s');
        removeIncompleteLine();
        return updateInvoiceRecord();
    }


    /**
     * Retrieves the <CODE>currency</CODE> field representing the currency
     * used in the invoice record.
     */
    public synchronized currency getCurrency() {
        // Built on first use from the record's 'f' field.
        if(m_ForCur == null) {
            m_ForCur = new InvoiceForCur();
        }
        return m_ForCur.getCurrency();
    }
    
    
    /**
     * A null or local currency removes the record's 'f' field. A foreign currency writes its rate,
     * code and format into that field.
     */
    public synchronized void setCurrency(currency cur) {
        super.setCurrency(cur);
        if(m_ForCur == null)
            m_ForCur = new InvoiceForCur();
        m_ForCur.setCurrency(cur);
    }
    
    /**
     * Returns a blank line to use for the invoice if all accessible
     * lines have been filled.
     */
    public synchronized InvoiceLine getIncompleteLine() {
        // Returns null when the invoice is not editable.
        if(!isEditable()) return null;
	debug("getIncompleteLine");
        if(m_vLineItems == null)
            m_vLineItems = new Vector();
        InvRecLine line;
        int index = 0;
        // Returns the last line if it is still unfilled. Otherwise it creates a new line with
        // index equal to the current size and multi flag '9', and fires an event. At most one line
        // is added per call.
        if(m_vLineItems.isEmpty()) {
            line = makeInvoiceLine(m_Record.makeNewLine());
            line.setIndex(index);
            line.setMultiFlag('9');
            fireiiievent(new iiievent(this,103));
        } else {
            index = m_vLineItems.size();
            line = (InvRecLine)m_vLineItems.elementAt(index-1);
            if(line.isFilled()) {
                line = makeInvoiceLine(m_Record.makeNewLine());
                line.setIndex(index);
                line.setMultiFlag('9');
                fireiiievent(new iiievent(this,103));
            }
        }
        return line;
    }

    /**
     * The new line is appended to m_vLineItems and wired to the shared update handler. setData and
     * getIncompleteLine rely on both.
     */
    private InvRecLine makeInvoiceLine(SubfieldContainerField field) {
        debug("makeInvoiceLine: creating InvRecLine");
        InvRecLine line = new InvRecLine(field,getCurrency());
        line.addLineUpdateHandler(m_LineUpdateHandler);
        m_vLineItems.add(line);
        return line;
    }
    
    /** Returns the user specified invoice number. */
    public String getInvoiceNum() {
        return m_Record.getInvoiceNumber();
    }
    
    
    /** Sets the user specified invoice number. */
    public void setInvoiceNum(String sInvNum) {
        m_Record.setInvoiceNumber(sInvNum);
    }

    /** Returns the invoice date of this invoice. */
    public String getInvoiceDate() {
        // Converts the record's invoice date through MilDenseTimestamp. setInvoiceDate reads the
        // same string form back.
        MilDenseTimestamp dTime = new MilDenseTimestamp(m_Record.getInvoiceDate());
        return dTime.toString();
    }
    
        
    
    /**
     * Returns the invoice date of this invoice.  Exact format specified by
     * the boolean parameter 
     * @param bDatefmt whether to send back the date in the user-defined
     * date format or ASCII format
     */
    public String getInvoiceDate(boolean bDatefmt) { 
	// With bDatefmt false the result is the same as getInvoiceDate().
	if (!bDatefmt) {
		return getInvoiceDate();
	}
        return datefield.calendarToFmtString(m_Record.getInvoiceDate(), false, true);
    }
    

    
    
    /** Sets the user specified invoice date. */
    public void setInvoiceDate(String sInvoiceDate) {
        // Used by the XML import to parse the Date attribute that export writes with
        // getInvoiceDate().
        MilDenseTimestamp dTime = new MilDenseTimestamp(sInvoiceDate);
        m_Record.setInvoiceDate(dTime.toCalendar());
    }

    private VendorField createVendorField(String sVendor) {
        // A null or empty vendor code yields no group, so the line stays out of every vendor
        // group.
        if(sVendor != null && sVendor.length() > 0) {

            if (!ltr) {
                int pos = sVendor.indexOf('\u200f');
                if (pos != -1) {
                sVendor = sVendor.substring(0, pos);
                }
            }

	    // A code that is already grouped reuses its group. A new group is inserted as a 'v' field
	    // and takes the next index; for example, with two groups it gets index 2.
	    VendorField cVendor = (VendorField)m_Vendors.get(sVendor);
	    if(cVendor == null) {
		SubfieldContainerField varfld = (SubfieldContainerField)
		    FieldUtils.insertField(m_Record,
					   FieldSpecFactory.getVar('v'));
		cVendor = new VendorField(varfld,sVendor);
		m_Vendors.put(cVendor.getVendor(),cVendor);
                cVendor.setIndex(m_Vendors.size()-1);
                fireiiievent(new iiievent(this,102));
            }
            return cVendor;
        }
        return null;
    }

    public String getVendor() {
	// Returns the vendor of the first line, or "" when there are no lines.
	InvoiceLine line = getLineItemAt(0);
	if(line != null) {
	    return line.getVendor();
	}
        
        return "";
    }

    private VendorField getVendorField(String sCode) {
        if(m_Vendors.isEmpty() || sCode == null) return null;
        return (VendorField)m_Vendors.get(sCode);
    }
    
    private void removeVendorField(VendorField field) {
	if(field == null) return;
	m_Vendors.remove(field.getVendor());
	field.remove();
    }
    
    public void setVendor(String sVendor) {
    }

    public boolean newVendor(String sVendor) {
        // Returns true when the code has no group yet, including when there are no groups at all.
        if(m_Vendors.isEmpty()) return true;

        return !(m_Vendors.containsKey(sVendor));
    }

    public boolean hasVendor() {
        if(m_Vendors == null) return false;
        return !m_Vendors.isEmpty();
    }
    
    /**
     * With several groups, the address comes from whichever group the Hashtable enumerates first.
     */
    public String getVendorAddr() {
        if(m_Vendors.isEmpty()) return "";
        VendorField field = (VendorField)m_Vendors.elements().nextElement();
        return field.getVendAddr();
    }
    
    
    /**
     * Creates the 'u' field when it is missing, and fires an event after setting the type.
     */
    public void setUsetaxType(String sType) {
        if(m_UsetaxRec == null)
            m_UsetaxRec = makeUsetax(m_Record,true);
        m_UsetaxRec.setType(sType);
	fireiiievent(new iiievent(this,104));
    }
    
    public String getUsetaxType() {
        if(m_UsetaxRec == null) return "";
        return m_UsetaxRec.getType();
    }
    
    /**
     * Like setUsetaxType, this creates the 'u' field when it is missing, but it fires no event.
     */
    public void setUsetaxRate(String sRate) {
        if(m_UsetaxRec == null)
            m_UsetaxRec = makeUsetax(m_Record,true);
        m_UsetaxRec.setRate(sRate);
    }
    
    public String getUsetaxRate() {
        if(m_UsetaxRec == null) return "";
        return m_UsetaxRec.getRate();
    }

    
    public String getInitials() {
        return m_Record.getInitials();
    }
    
    public void setInitials(String sInitials) {
        m_Record.setInitials(sInitials);
    }

    /**
     * Each of these setters updates the base-class value and writes the raw amount into the
     * matching subfield of the record's 't' field.
     */
    public void setTotal(money value) {
	super.setTotal(value);
	m_InvTotals.setGrandTotal(value);
    }

    public void setShipping(money value) {
	super.setShipping(value);
	m_InvTotals.setShipping(value);
    }

    public void setDiscount(money value) {
	super.setDiscount(value);
	m_InvTotals.setDiscount(value);
    }

    public void setTax(money value) {
	super.setTax(value);
	m_InvTotals.setTax(value);
    }

    public void setSubtotal(money value) {
	super.setSubtotal(value);
	m_InvTotals.setSubtotal(value);
    }

    /**
     * Sets whether to use paid date as reception date or not.
     * @param bValue true if paid date should be used as reception date
     */
    public void setUsePaidDate(boolean bValue) {
	// Stores the flag in the record as well as in the base class, so that it is saved with the
	// invoice.
	super.setUsePaidDate(bValue);
	m_Record.setPaidDateAsRDate(bValue);
    }

    

    public RecordID getRecordID() {
        return m_Record.getRecordID();
    }

    /**
     * Gets the <CODE>String</CODE> representation of the current status
     * for this invoice.
     */
    public String getStatusString() {
	// Returns "Editing" while the invoice is editable. Otherwise it returns the description of the
	// record's status character from the code list of fix field "130", or "" when that list is
	// missing.
	char cStatus = m_Record.getInvStatus();
	if(isEditable()) return "Editing";
	
	PopModel model = fixcodes.getInstance().getModel(
	    FieldSpecFactory.getFix("130"));
	if(model == null) return "";
	return model.getDescription(String.valueOf(cStatus));
    }

    /**
     * Like getVendorAddr, this reads from whichever group the Hashtable enumerates first.
     */
    public String getVoucherNumber() {
	if(m_Vendors.isEmpty()) return "";
        VendorField field = (VendorField)m_Vendors.elements().nextElement();
        return field.getVoucherNumber();
    }

    /** Descriptive string. */
    
    public String toString() {
        // Returns "Undefined" once the record has been released by close or cancel.
        if(m_Record == null) return "Undefined";
        return m_Record.getRecordID().getName();
    }
    
    /**
     * Ensures the record has a 't' field, inserting an empty one if needed, so that InvoiceTotals
     * always has a field to write to.
     */
    private InvoiceTotals makeTotals(InvoiceRecord rec) {
        if(rec == null) return null;
        SubfieldContainerField varfld =
            (SubfieldContainerField)FieldUtils.getVarField(rec, 't');
        if(varfld == null)
            varfld = (SubfieldContainerField)
                FieldUtils.insertField(rec,FieldSpecFactory.getVar('t'));
        return new InvoiceTotals(varfld);        
    }


    /**
     * With bCreate false a missing 'u' field gives null. With bCreate true the field is inserted.
     */
    private UsetaxRec makeUsetax(InvoiceRecord rec, boolean bCreate) {
        if(rec == null) return null;
        SubfieldContainerField varfld = (SubfieldContainerField)
            FieldUtils.getVarField(rec, 'u');
        if(varfld == null && bCreate) {
            varfld = (SubfieldContainerField)
                FieldUtils.insertField(rec,FieldSpecFactory.getVar('u'));
        } else if (varfld == null) {
	    return null;
	}

        return new UsetaxRec(varfld);
    }
    /**
     * The listener is removed first, so deleting the record does not trigger setData. A record
     * that was never saved needs no orders freed and no delete.
     */
    public boolean cancel(Component parent) {
        m_Record.removeChangeListener(this);
        if(RecordUtils.isNewRecord(m_Record)) return true;
	if(!freeOrders(m_vLineItems))
	    return false;

        // Only a successful delete notifies the handler and releases the record. A false return
        // keeps m_Record, but its change listener is already gone.
        if(RecordUtils.deleteRecord(m_Record, parent)) {
            if(m_UpdateHandler != null) {
                UpdateHandler.Record rec = new UpdateHandler.Record(
                    m_Record.getRecordID().toString() ,"");
                m_UpdateHandler.deleteSucceeded(rec);
            }
            m_Record = null;
            return true;
        }
        return false;
    }

    /**
     * Expects at least one line, and removes the last one only if it holds no data.
     */
    private void removeIncompleteLine() {
        int index = 0;
        index = m_vLineItems.size();
        InvRecLine line = (InvRecLine)m_vLineItems.elementAt(index-1);
	if(line.isEmpty())
	    line.remove(null);
    }
    
    /**
     * Sets the status to 's' and m_nStatus to 2, then ensures there is a trailing blank line.
     */
    private void unfinish() {
	m_nStatus = 2;
	m_Record.setInvStatus('s');
	getIncompleteLine();
    }
    
    private boolean busy(Component parent) {

	// A record whose status is 'n' is neither busied nor checked for ownership. Only m_nStatus is
	// reset, and setData still runs.
	if( m_Record.getInvStatus() == 'n' )
		m_nStatus = 0;
	else {
	    String sInitials = m_Record.getInitials();
	    user theUser = user.getCurrentUser();
	    // When the initials stored on the record differ from the current user's, the user must be
	    // authorized for function 177 before the session is resumed.
	    if (!sInitials.equals(theUser.getInitials())) {
		authfunc function = authfunc.getFunction(
							 177, "resume session");
		if (theUser.getAuthorization(function, parent) == null) {
		    if(m_UpdateHandler != null)
			m_UpdateHandler.InvalidUser();
		    return false;
		}
	    }


	    System.out.println("busying invoice");
	    int oldStatus = m_nStatus;
	    if(m_Record.getInvStatus() ==  'f')
	    {
	    }
	    
	    // unfinish has already changed the record's status to 's'. If busying fails, only
	    // m_nStatus is restored.
	    unfinish();
	    if( ! RecordUtils.busyRecord(m_Record) ) {
		m_nStatus = oldStatus;
		if(m_UpdateHandler != null)
		    m_UpdateHandler.busyFailed();
		return false;
	    }
	    m_nStatus = 2;
	}
	debug("calling setdata from busy");
        setData();
        return true;
    }
    
	public boolean close() {
		// With autopost on, close returns true before any other step.
		if (m_bAutopost) 
			return true;
            
		if( m_Record == null ) return true;
		// The record is unbusied only when busy or createSucceeded set m_nStatus to 2.
		if( m_nStatus == 2 ) {
			System.out.println("unbusying");
			m_Record.setBusyState(RecordBusyState.UNBUSY);
		}
		else
			System.out.println("don't need to unbusy");
		m_Record.removeChangeListener(this);
		m_Record.close();
		m_Record=null;
		return true;
    }

    /**
     * Sets the line's status from the order's old status. Old status '1' leaves a line that is
     * already 'a' alone. 'o' or 'q' becomes 'a' when complete, or 'q' when partial. 'c' or 'e'
     * becomes 'd' when complete, or 'e' when partial. Any other old status is copied unchanged.
     */
    private void setLineStatus(boolean multi,
                               boolean percent_fund,
                               char old_status,
                               InvRecLine line,
                               boolean isPartialCopies) {
            
        boolean isPartialPay = line.isPartialPayment();
        if( old_status == '1' && line.getStatus().equals("a") )
                return;
        line.setStatus(old_status);
        // For a multi-fund line that is not percentage-based, only partial copies count.
        // Elsewhere, a partial payment also makes the line partial.
        if(multi && ! percent_fund) {
            //multiple fund (number of copies specified), and
            //news status for each line would be based on
            //total paid copies, not the copies on order
            if(old_status == 'o' || old_status == 'q')
                line.setStatus(isPartialCopies? 'q': 'a');
            if(old_status == 'c' || old_status == 'e')
		line.setStatus(isPartialCopies? 'e': 'd');
	}
        else
        { 
                if(old_status == 'o' || old_status == 'q') {
                        line.setStatus((!isPartialCopies && !isPartialPay)? 'a': 'q');
                }
                if(old_status == 'c' || old_status == 'e') {
                    line.setStatus((!isPartialCopies && !isPartialPay)? 'd': 'e');
                }
        }
        debug("setLineStatus: status: "+line.getStatus());
    }
    
    /**
     * Finds the entry whose trimmed code equals the trimmed fund, and returns the amount
     * multiplied by that entry's copies-count value, truncated to an int. Returns 0 when no fund
     * matches.
     */
    private int getPercentLien(MultiField twoFld,
                               int nAmt,String fund) {
            money amt = new money(nAmt);
            for(int i = 0; i < twoFld.getCodeCount(); i++)
            {
                    if(fund.trim().equals(twoFld.getCode(i).trim()))
                    {
                            double perc = twoFld.getCopiesCount(i).doubleValue();
                            return (int) ((amt.multiply(perc)).valueOf());
                    }
            }
            return 0;
    }
    
    public boolean isUsTax()
    {
        return m_TaxType.isUsTax();
    }
    
    public boolean isDedicatedFund()
    {
        return m_TaxType.isDedicatedFund();
    }
    
    public String getTaxType()
    {
        return m_TaxType.getTaxType();
    }
    
    public String getDedicatedFund()
    {
        return m_TaxType.getDedicatedFund();
    }
    
    /**
     * Subtracts the amount already paid on the order from its estimated price, with a floor of
     * zero. For example, 5000 with 3000 paid gives 2000, and with 6000 paid gives 0.
     */
    private int calculateSingleCopyPartial(EpriceUnit eprice,
                                           RecordID recid) {
        int pre_paid =
            milpayprotocol.getInstance().getPreviousAmountPaid(recid.toString());
        int amount = (int)(eprice.getEPrice().valueOf()) - pre_paid;
        if(amount < 0) amount = 0;
        debug("set_status_lien: partial payment: previously paid: "+
              pre_paid + " amount left: "+amount);
        return amount;
    }
    
    private void set_status_lien_info(InvRecLine line,
                                      WorkRec oRec,
                                      int totalCopies )
    {

        OrderRecord orec = (OrderRecord)oRec;
        debug("set_status_lien: "+oRec.getRecordID().getRecordNumber());
        EpriceUnit eprice =FinanceUtil.getEprice ((OrderRecord) oRec);

        // The ordered copy count comes from fix field "05" and the old status from the first
        // character of field "20". Both must be present and parse, or this method throws.
        int orderedCopies = Integer.parseInt(FieldUtils.getFixField
                                               (oRec, FieldSpecFactory.getFix("05")).getContent());
        char old_status = FieldUtils.getContent(oRec.getDocument(), "20").charAt(0);

        MultiField twoFld = (((OrderRecord)oRec).hasMultiFund()) ?
                ((OrderRecord)oRec).getMultiFundField() :
                null;
        
        // Copies paid before come from the multi-fund field when there is one, and otherwise from
        // milpayprotocol.
        int pre_recvd = twoFld == null? 0 : twoFld.getNumOfPaidCopies();
        line.isPartialPayment();
        if(twoFld==null)   
        {
        	   pre_recvd = milpayprotocol.getInstance().getPaidCopiesTot(oRec.getRecordID().toString());// for single line fund
        }
        boolean multi = line.isMulti();
        boolean percent_fund = twoFld == null?  
                        false: twoFld.hasPercentValue();
        // For example, 5 copies ordered, 2 paid before and 2 on this invoice give 4 < 5, so the
        // copies are partial.
        boolean isPartialCopies = totalCopies + pre_recvd < orderedCopies;
        
        //orders already in status a, d, f or z get no disencumbrance
        if(old_status !='a' && old_status != 'd' && old_status != 'f' && old_status != 'z'){

        // A percentage multi-fund line takes its share of the order's price. After a partial
        // status ('q' or 'e'), only the remaining unpaid price is shared.
        if(multi && percent_fund) {//percentage based amount
            line.setIsPercentage(true);
            int nAmt;
                if( old_status == 'q' || old_status == 'e' )
                    nAmt = calculateSingleCopyPartial(eprice,oRec.getRecordID());
                else
                        nAmt = (int)(eprice.getEPrice().valueOf());
            int percentLien = getPercentLien(twoFld,
                                             nAmt,
                                             line.getFund());
                line.setDisEncum(percentLien);
            debug("set_status_lien: multi fund percentage: "+percentLien);
        }
        else if (!multi && !percent_fund && orderedCopies == 1 &&
                 (old_status == 'q' || old_status == 'e')) {
            int amount = calculateSingleCopyPartial(eprice,
                                                    oRec.getRecordID());
            line.setDisEncum(amount);
        }                    
        else if( old_status == '1' && line.getStatus().equals("a") )
        {
            //Do not set disencumbrance if setting order from onhold to aquired
            debug("set_status_lien: onhold status, not to set disencumbrance");            
        }
        else {
            // By default the disencumbrance is the unit price times the line's copies; for
            // example, 1200 × 3 = 3600.
            int price = (int)(eprice.getEPrice().valueOf());
            int amount = price * line.getCopies();
            line.setDisEncum(amount);
            debug("set_status_lien: copies: "+
                  line.getCopies()+" lien: "+amount);
        }
        
        }// end if
        else
        {
            debug("set_status_lien: old status is a,d,f,z: setting disencumbrance to 0");
            line.setDisEncum(0);
        }

        // The status is set after the disencumbrance in every branch, including those that set it
        // to zero.
        setLineStatus(multi,percent_fund,old_status,
                      line,isPartialCopies);
    }

    protected static WorkRecInvoice createNewInvoice(milinvoiceoptions options,
                                                Component parent) {
        // Returns null when no record can be opened from the template.
        InvoiceRecord rec = (InvoiceRecord)
            RecordManager.Utils.openFromTemplate(parent,RecordType.INVOICE,
                                                 "_n");

        if(rec == null) return null;
	// The setting is split on ':'. "A:B" sets tax type "A" with "B" as the second value, and "A"
	// alone passes "" as the second value.
	String sTaxTypeEo = EOFactory.getEOString("gst_vat","");
	if (sTaxTypeEo.length()>0)
	{
		String[] sTaxType = sTaxTypeEo.split(":");
		rec.setTaxType(sTaxType[0], (sTaxType.length>1)?sTaxType[1]:"");
	}
        WorkRecInvoice inv = new WorkRecInvoice(rec);
        inv.m_bUseListPrice = options.getUseListPrice();
        inv.m_bKeyNotes = options.getKeyNotes();
        inv.m_bKeySubscriptionDates = options.getKeySubscriptionDates();
        inv.m_bDisplaySubscriptionDates = options.getDisplaySubscriptionDates();
        
        // The use tax type and rate are copied only when hasusetax reports use tax. Other options
        // are always copied.
        if(hasusetax.hasUseTax()) {
            inv.setUsetaxType(options.getUsetaxType());
            inv.setUsetaxRate(options.getUsetaxRate());
        }
        inv.m_bUseReceiveWarning = options.getUseReceivedWarning();
        inv.setCurrency(options.getCurrency());
        inv.setUsePaidDate(options.getUsePaidDateAs());
        inv.setInitials(user.getCurrentUser().getInitials());
        // A new invoice starts suspended. setUpdateHandler must be called before busy, because
        // busy reports failures through the handler.
        inv.m_Record.setInvStatus('s');
	inv.setUpdateHandler(inv.createDefaultUpdateHandler(parent));

	// If busying fails, the record is closed and no invoice is returned.
	if(!inv.busy(parent)) {
	    inv.close();
	    return null;
	}
        return inv;
    }

    /**
     * Options are optional here. The invoice is busied only when write access is requested and the
     * record was not already opened for writing.
     */
    protected static WorkRecInvoice loadInvoice(milinvoiceoptions options,
                                           InvoiceRecord InvRec,
                                           Component parent,
                                           RecordOp op) {
        if(InvRec == null)
            return null;
        WorkRecInvoice inv = new WorkRecInvoice(InvRec);
        if(options != null ) {
            inv.m_bUseListPrice = options.getUseListPrice();
            inv.m_bKeyNotes = options.getKeyNotes();
            inv.m_bKeySubscriptionDates = options.getKeySubscriptionDates();
            inv.m_bDisplaySubscriptionDates = options.getDisplaySubscriptionDates();
            inv.m_bUseReceiveWarning = options.getUseReceivedWarning();
        }

        inv.setUpdateHandler(inv.createDefaultUpdateHandler(parent));
        if(op == RecordOp.WRITE &&
           InvRec.getOpcode() != RecordOp.WRITE) {
            if(!inv.busy(parent)) {
                inv.close();
                return null;
            }
        }
        return inv;
    }
    

    
    /**
     * Builds and finishes a new invoice from an Invoice element with the structure that export
     * writes. Any failure to finalize a line or to finish cancels the invoice and returns null.
     */
    public static WorkRecInvoice loadInvoice(Component parent,Element XMLInv)
    {
        if(XMLInv == null) return null;

        InvoiceRecord rec = (InvoiceRecord)
            RecordManager.Utils.openFromTemplate(parent,RecordType.INVOICE,
                                                 "_n");

        if(rec == null) return null;
        WorkRecInvoice inv = new WorkRecInvoice(rec);
	inv.setUpdateHandler(inv.createDefaultUpdateHandler(parent));
        inv.setInvoiceNum(XMLInv.getAttribute("Number"));
        inv.setInvoiceDate(XMLInv.getAttribute("Date"));
        Element el = XMLUtils.getChildElement(XMLInv,"Currency");
        if(el != null) {
            String sCode = el.getAttribute("Code");
            String sRate = el.getAttribute("Rate");
            // A local currency takes the code from the XML when it is non-empty. Any currency
            // takes the XML rate.
            currency cur = forcurinfo.getInstance().getCurrency(sCode);
            if(cur.isLocal() && sCode != null && sCode.length() > 0)
                cur.setCode(sCode);
            cur.setCurrencyRate(sRate);
            inv.setCurrency(cur);
        }
        el = XMLUtils.getChildElement(XMLInv,"Usetax");
        if(el != null) {
            inv.setUsetaxType(el.getAttribute("Type"));
            inv.setUsetaxRate(el.getAttribute("Rate"));
        }
        el = XMLUtils.getChildElement(XMLInv,"Totals");
        // Each total falls back to zero when its attribute is missing or not a whole number.
        inv.setSubtotal(parseAmount(el,"Subtotal",inv.getCurrency()));
        inv.setTax(parseAmount(el,"Tax",inv.getCurrency()));
        inv.setDiscount(parseAmount(el,"ServiceCharge",inv.getCurrency()));
        inv.setShipping(parseAmount(el,"Shipping",inv.getCurrency()));
        inv.setTotal(parseAmount(el,"GrandTotal",inv.getCurrency()));
        
        //deal with invoice lines
        InvoiceLine line = null;
        NodeList lines = XMLInv.getElementsByTagName("LineItem");
        // Each FundTransaction becomes one invoice line. A LineItem with several transactions gets
        // the flags '!', '*' … '1', as in processGroup.
        for(int i=0; i< lines.getLength();i++) {
            Element node = (Element)lines.item(i);
            NodeList trans = node.getElementsByTagName("FundTransaction");
            boolean multi = trans.getLength()>1?true:false;
            
            for(int j=0; j<trans.getLength();j++) {
                line = inv.getIncompleteLine();
                Element fundtrans = (Element)trans.item(j);
                line.setOrderNumber(node.getAttribute("OrderNumber"));
                line.setNotes(node.getAttribute("Note"));
                if(multi && j == 0) line.setMultiFlag('!');
                else if(multi && j == trans.getLength()-1) line.setMultiFlag('1');
                else if(multi) line.setMultiFlag('*');
                // A DisEncumbrance that is not a whole number leaves the line's value unchanged.
                try {
		    line.setDisEncum(Integer.parseInt(
			fundtrans.getAttribute("DisEncumbrance")));
		} catch(NumberFormatException exp){}
		line.setPaidAmount(parseAmount(fundtrans,
				      "Expenditure",inv.getCurrency()));
                line.setListPrice(parseAmount(fundtrans,
				      "ListPrice",inv.getCurrency()));
                line.setFund(fundtrans.getAttribute("Fund"));
                line.setCopies(fundtrans.getAttribute("NumberOfCopies"));
                line.setFilled(true);
            }
            
            // Only LineItems with exactly one transaction are finalized here. A finalizeLine
            // result above 1 cancels the whole invoice.
            if(trans.getLength() == 1) {
                StringBuffer Err = new StringBuffer();
                if(inv.finalizeLine(line.getIndex(),-1,Err,parent) > 1) {
                    //remove this incomplete invoice
		    inv.cancel(parent);
                    return null;
                }
            }
        }

	//bad assumption here, need to set vendor for each line
	el = XMLUtils.getChildElement(XMLInv,"Vendor");
	if(el != null) {
	    inv.setVendor(el.getAttribute("Code"));
	    el.getAttribute("Address");
	}
	else inv.setVendor("none");
	

        // finish assigns voucher IDs, finalizes the lines and saves. If it fails, the record is
        // deleted again.
        if(!inv.finish()) {
            inv.cancel(parent);
            return null;
        }
        return inv;   
    }

	/**
	 * Lines without a vendor code are left out of every vendor group.
	 */
	private void insertVendorGroup(InvRecLine line)
	{
		VendorField vField = createVendorField(line.getVendor());
                if(vField != null)
                    vField.addLineItem(line);
        }
    
    /**
     * Appends one Invoice element to the given document and returns the document, or returns null
     * when it is null. Currency appears only for a foreign currency and Usetax only when a type is
     * set. Amounts are written as raw foreign-amount values.
     */
    public Document export(Document document) {
        
        if(document == null)
	    return null;
        Element invEl = document.createElement("Invoice");
        document.appendChild(invEl);
        invEl.setAttribute("Number",getInvoiceNum());
        invEl.setAttribute("Date",getInvoiceDate());

        if(getCurrency().isLocal() == false)
	{
            Element curBranch = document.createElement("Currency");
            invEl.appendChild(curBranch);
            curBranch.setAttribute("Code",getCurrency().getCode());
            curBranch.setAttribute("Rate",getCurrency().getRateStr());
        }
        if(getUsetaxType().length() > 0) {
            Element usetaxBranch = document.createElement("Usetax");
            invEl.appendChild(usetaxBranch);
            usetaxBranch.setAttribute("Type",getUsetaxType());
            usetaxBranch.setAttribute("Rate",getUsetaxRate());
        }
        Element totalsBranch = document.createElement("Totals");
        invEl.appendChild(totalsBranch);
        totalsBranch.setAttribute("Subtotal",
                                  String.valueOf(getSubTotal().getForeignAmount().valueOf()));
        totalsBranch.setAttribute("Tax",
                                  String.valueOf(getTax().getForeignAmount().valueOf()));
        totalsBranch.setAttribute("ServiceCharge",
                                  String.valueOf(getDiscount().getForeignAmount().valueOf()));
        totalsBranch.setAttribute("Shipping",
                                  String.valueOf(getShipping().getForeignAmount().valueOf()));
        totalsBranch.setAttribute("GrandTotal",
                                  String.valueOf(getTotal().getForeignAmount().valueOf()));

        Element vendorBranch = document.createElement("Vendor");
	invEl.appendChild(vendorBranch);
	vendorBranch.setAttribute("Code",getVendor());
	if(getVendorAddr() != null)
	    vendorBranch.setAttribute("Address",getVendorAddr());


        // Each group of lines becomes one LineItem with one FundTransaction per line. After a
        // group, i jumps to its last line, so the loop resumes at the next group. For example, a
        // 3-line group at 0 continues at 3.
        if(hasCompletedLine()) {
            int numLines = getNumLineItem();
            for(int i=0; i<numLines; i++) {
                InvoiceLine line = getLineItemAt(i);
                if(line.isFilled()) {
                    Element lineItemNode = document.createElement("LineItem");
                    invEl.appendChild(lineItemNode);
                    int begin = i;
                    int end = begin + countNumberOfLines(begin,
                                                 m_vLineItems.size()-1);
                    lineItemNode.setAttribute("OrderNumber",line.getOrderNumber());
		    lineItemNode.setAttribute("Note",line.getNotes());
                    i = end - 1;
                    for(int j=begin; j<end; j++) {
                        line = getLineItemAt(j);
                        if(line == null)
			    break;
                        Element fundTransNode = document.createElement("FundTransaction");
                        lineItemNode.appendChild(fundTransNode);
			fundTransNode.setAttribute("DisEncumbrance",
						    String.valueOf(line.getDisEncum()));
                        fundTransNode.setAttribute("Expenditure",
                                    String.valueOf(line.getPaidAmount().getForeignAmount().valueOf()));
			fundTransNode.setAttribute("ListPrice",
						   String.valueOf(line.getListPriceAmount().getForeignAmount().valueOf()));
                        fundTransNode.setAttribute("Fund",line.getFund());
                        fundTransNode.setAttribute("NumberOfCopies",line.getCopiesStr());
                    }//end for
                }
            }//end for
        }//end if
        
        return document;
    }

    /**
     * Returns a zero amount when the attribute is missing or empty, since getAttribute then
     * returns "", or when it is not a whole number.
     */
    private static amountdata parseAmount(Element ele,
                                          String attrib,
                                          currency cur) {
        amountdata price;
        try {
            price = new amountdata(cur,
                                   new money(
                                       Long.parseLong(ele.getAttribute(attrib))));
        }
        catch(NumberFormatException exp) {
            price = new amountdata(cur,
                                   new money(0L));
        }
        return price;
    }
    
    
    /**
     * Returns "" when the field or the subfield is missing. For right-to-left layouts, the text is
     * cut at the first U+200F mark.
     */
    private static String getContent(SubfieldContainerField field, char tag) {
        if(field == null) return "";
        ElementSpec.Subfld subfld = field.getSubfield(tag,0);
        if(subfld == null) return "";
        String content = subfld.getContent();
		if (!ltr) {
			int pos = content.indexOf('\u200f');
			if (pos != -1) {
				content = content.substring(0, pos);
			}
		}
        return content;
    }


    /**
     * Collects each distinct order record number, skipping XY lines and lines without an order.
     * The result is whether milpayprotocol freed them all as one batch.
     */
    private boolean freeOrders(Vector lineItems)
    {
	int totalLines = lineItems.size();

        Vector recnums = new Vector();
        //get a list of the unique order record nums
        //will remove the orders from the status sublevel.
        for(int rowIndex = 0; rowIndex < totalLines; rowIndex++) {
            InvoiceLine data=
                (InvoiceLine)lineItems.elementAt(rowIndex);
            
            if(data.isXYRecord())
		continue;
            RecordID orderID = data.getRecID();
            
            if(orderID != null) {
                String sRecnum = String.valueOf(orderID.getRecordNumber());
                if(!recnums.contains(sRecnum)) {
                    recnums.add(String.valueOf(orderID.getRecordNumber()));
                }   
            }
        }
	return
	    milpayprotocol.getInstance().freeOrders(recnums);
    }

    public boolean getHasForcur() {
        return (FieldUtils.getVarField(m_Record,'f') != null);
    }
                    
    /**
     * Only when currency posting is wanted and the record has an 'f' field, the number is cut and
     * followed by '\' and the foreign total. For example, a 17-character number with total 12345
     * keeps min(19-5-1, 17) = 13 characters, giving 19 in all.
     */
    public String getModifiedInvoiceNum() {
        if(m_bWantCurPosting && getHasForcur()) {
            long lTotal = getTotal().getForeignAmount().valueOf();
            String sTotal = String.valueOf(lTotal);
            String sInvNum = getInvoiceNum();
            int invnum_len = Math.min(MAX_INVNUM_LEN - sTotal.length() - 1,
                                      sInvNum.length());
            StringBuffer buf = new StringBuffer();
            buf.append(sInvNum.substring(0,invnum_len));
            buf.append("\\");
            buf.append(sTotal);
            return buf.toString();
        }
        else return getInvoiceNum();
    }
    
    public InvoiceSummary getInvoiceSummary(boolean bSuspend) {
        return new InvoiceSummary(bSuspend);
    }

    /**
     * Snapshot of display strings taken when the summary is built. Later changes to the invoice
     * are not reflected unless a setter is called again.
     */
    public class InvoiceSummary {
        private String im_sLineItems;
        private String im_sModifiedInvNum;
        private String im_sInvDate;
        private String im_sVendor;
        private String im_sLocalTotal;
        private String im_sSuspended;
        private String im_sCancelRecnum;
        private String im_sVoucherNum;
        private String im_sInvRecnum;
        private String im_InvNum;
        
        InvoiceSummary(boolean bSuspend) {
            setLineItems();
            setModifiedInvNum();
            setInvDate();
            setVendor();
            setLocalTotal();
            setSuspended(bSuspend);
            setCancelRecnum();
            setVoucherNum();
            setInvRecnum();
	    setInvNum();
        }
        
        public void setLineItems() {
            // The count excludes the trailing blank line.
            im_sLineItems = String.valueOf(getNumLineItem()-1);
        }
        public void setModifiedInvNum()
        {
            im_sModifiedInvNum = getModifiedInvoiceNum();
        }
        public void setInvDate()
        {
            MilDenseTimestamp dTime 
                = new MilDenseTimestamp(m_Record.getInvoiceDate());
            Calendar cal = dTime.toCalendar();
            im_sInvDate = datefield.calendarToFmtString(cal);
        }
        public void setVendor() {
            im_sVendor = WorkRecInvoice.this.getVendor();
        }
        public void setLocalTotal() {
            amountdata total = getTotal();
            im_sLocalTotal  = total.toLocalString();
        }
        public void setSuspended(boolean bSuspended) {
            im_sSuspended = Boolean.toString(bSuspended);
        }
        public void setCancelRecnum() {
            im_sCancelRecnum = "";
        }
        public void setVoucherNum() {
            String sRecnum = 
                m_Record.getRecordID().toString();
            // The voucher number is the record ID string without its first character.
            im_sVoucherNum = sRecnum.substring(1);
        }
        public void setInvRecnum() {
            im_sInvRecnum = m_Record.getRecordID().toString();
        }
	public void setInvNum() {
		im_InvNum = WorkRecInvoice.this.getInvoiceNum();
	}
        /**
         * The order of the ten entries is fixed, and callers read the values by position.
         */
        public Vector toVector() {
            Vector v = new Vector(10);
            v.add(im_sLineItems);
            v.add(im_sModifiedInvNum);
            v.add(im_sInvDate);
            v.add(im_sVendor);
            v.add(im_sLocalTotal);
            v.add(im_sSuspended);
            v.add(im_sCancelRecnum);
            v.add(im_sVoucherNum);
            v.add(im_sInvRecnum);
	    v.add(im_InvNum);
            return v;
        }
        
    }
    
    /**
     * Reads the currency from the record's 'f' field: 'r' rate, 'c' code, 'f' format. With no
     * field or no code, a default currency is used.
     */
    private class InvoiceForCur {
        SubfieldContainerField im_Varfield;
        currency im_Currency;
        
        private InvoiceForCur() {
            im_Varfield = (SubfieldContainerField)
                FieldUtils.getVarField(m_Record,
                                       'f');
            if(im_Varfield != null) {
                String sRate = getContent(im_Varfield,'r');
                String sCode = getContent(im_Varfield,'c');
                String sFormat = getContent(im_Varfield,'f');
                if(sCode.length() > 0) {
                    im_Currency = forcurinfo.getInstance().getCurrency(sCode);
                    // When the code maps to the local currency, a currency is built from the
                    // stored code, rate and format, but only if both rate and format are present.
                    // A foreign currency only takes the stored rate.
                    if(im_Currency.isLocal()) {
                        if(sFormat.length() > 0 && sRate.length() > 0)
                            im_Currency = new currency(sCode,sRate,new moneyfmt(sFormat));
                    }
                    else im_Currency.setCurrencyRate(sRate);
                }
                else
                    im_Currency = new currency();
            }
            else
                im_Currency = new currency();
        }
        
        public currency getCurrency() {
            return im_Currency;
        }
        
        public void setCurrency(currency cur) {
            if(cur == null || cur.isLocal()) {
                if(im_Varfield != null){
                    FieldUtils.removeField(im_Varfield);
                    im_Varfield = null;
                }
                im_Currency = new currency();
		return;
            }
            
            im_Currency = cur;
	    if(im_Varfield == null) {
                im_Varfield = (SubfieldContainerField)
                FieldUtils.insertField(m_Record,FieldSpecFactory.getVar('f'));
            }
            im_Varfield.setSubfield('r',0,im_Currency.getRateStr());
            im_Varfield.setSubfield('c',0,im_Currency.getCode());
            im_Varfield.setSubfield('f',0,im_Currency.getMoneyFmt().toString());
        }
    }
    

    
    /**
     * Without a 'g' field the invoice counts as US tax with no dedicated fund. Otherwise the type
     * label is looked up from subfield 't' and the dedicated fund is read from 'f'.
     */
    public class InvoiceTaxType
    {
        
        private SubfieldContainerField im_Varfield;
        private boolean bIsUsTax;
        private boolean bIsDedicatedFund;
        private String sDedicatedFund;
        private String sTaxType;

	private InvoiceTaxType()
	{
            milstring ms = milstring.getInstance();
	    im_Varfield = (SubfieldContainerField)FieldUtils.getVarField(m_Record, 'g');
            if(im_Varfield == null)
            {
                bIsUsTax = true; 
                bIsDedicatedFund = false;
                sDedicatedFund = "";
                sTaxType = ms.getString("US Tax");
            }
            else
            {
                bIsUsTax = false; 
                sTaxType = ms.getString(getContent(im_Varfield, 't'));
                sDedicatedFund = getContent(im_Varfield, 'f');
                if(sDedicatedFund.length() == 0){
                    bIsDedicatedFund = false;
                }else {
                    bIsDedicatedFund = true;
                }                
            }
        }
        
        public String getTaxType()
        {
            return sTaxType;
        }
        
        public String getDedicatedFund()
        {
            return sDedicatedFund;
        }
        
        public boolean isUsTax()
        {
            return bIsUsTax;
        }
        
        public boolean isDedicatedFund()
        {
            return bIsDedicatedFund;
        }
    }
    
    /**
     * Caches the five totals from the 't' field subfields: 'g' grand total, 'n' subtotal, 't' tax,
     * 'd' discount and 's' shipping. Each setter turns null into a new money and writes the raw
     * value back.
     */
    public class InvoiceTotals
    {
	private SubfieldContainerField im_Varfield;
	private money im_Grandtotal;
	private money im_Shippingtotal;
	private money im_Discounttotal;
	private money im_Taxtotal;
	private money im_Subtotal;
	
	private InvoiceTotals(SubfieldContainerField varfld)
	{
	    im_Varfield = varfld;
	    
	    String sGrandtotal = getContent(im_Varfield, 'g');
	    String sSubtotal = getContent(im_Varfield, 'n');
	    String sTax = getContent(im_Varfield,'t');
	    String sDiscount = getContent(im_Varfield, 'd');
	    String sShipping = getContent(im_Varfield, 's');

	    im_Grandtotal = new money(sGrandtotal);
	    im_Subtotal = new money(sSubtotal);
	    im_Taxtotal = new money(sTax);
	    im_Discounttotal = new money(sDiscount);
	    im_Shippingtotal = new money(sShipping);
	}
	
	public money getGrandTotal()
	{
	    return im_Grandtotal;
	}

	public void setGrandTotal(money value)
	{

            if(value == null) value = new money();
	    im_Grandtotal = value;
	    im_Varfield.setSubfield('g',0,
				    String.valueOf(value.valueOf()));
	}

	public money getSubtotal()
	{
	    return im_Subtotal;
	}

	public void setSubtotal(money value)
	{
            if(value == null) value = new money();
	    im_Subtotal = value;
	    im_Varfield.setSubfield('n',0,String.valueOf(value.valueOf()));
	}

	public money getShipping()
	{
	    return im_Shippingtotal;
	}

	public void setShipping(money value)
	{
            if(value == null) value = new money();
	    im_Shippingtotal = value;
	    im_Varfield.setSubfield('s',0,String.valueOf(value.valueOf()));
	}

	public money getDiscount()
	{
	    return im_Discounttotal;
	}

	public void setDiscount(money value)
	{
            if(value == null) value = new money();
	    im_Discounttotal = value;
	    im_Varfield.setSubfield('d',0,String.valueOf(value.valueOf()));
	}
	
	public money getTax()
	{
	    return im_Taxtotal;
	}

	public void setTax(money value)
	{
            if(value == null) value = new money();
	    im_Taxtotal = value;
	    im_Varfield.setSubfield('t',0,String.valueOf(value.valueOf()));
	}
    }
    
    /**
     * Reads and writes the 'u' field directly, with no cached copies, so its values always match
     * the record.
     */
    public class UsetaxRec
    {
	private SubfieldContainerField im_Varfield;
	
	UsetaxRec(SubfieldContainerField fld)
	{
	    im_Varfield = fld;
	}

	public String getRate()
	{
	    return getContent(im_Varfield,'r');
	}
	
	public void setRate(String sRate)
	{
	    im_Varfield.setSubfield('r',0,sRate);
	}
	
	public void setOtherCharge(String sValue)
	{
	    im_Varfield.setSubfield('u',0,sValue);
	}
	
	public String getType()
	{
	    return getContent(im_Varfield,'t');
	}
	
	public void setType(String sType)
	{
	    im_Varfield.setSubfield('t',0,sType);
	}
	
        public void setFund(String sFund)
        {
            im_Varfield.setSubfield('f',0,sFund);
        }
    }
    
    
    /**
     * This class is where some of the business logic for the vendor
     * is located.
     */
    public static class VendorField {
        private SubfieldContainerField im_Varfield;
	private Vector im_LineItems;
        
        public VendorField(SubfieldContainerField field) {
            im_Varfield = field;
	    im_LineItems = new Vector();
        }
        
        public VendorField(SubfieldContainerField field,String sCode) {
            this(field);
            setVendor(sCode);
        }
        
	/**
	 * Returns 0 when the index subfield is missing or not a number.
	 */
	public int getIndex() {
	    int index = 0;
	    String sCont = getContent(im_Varfield,'y');
            try {
		index = Integer.parseInt(sCont);
	    }
	    catch(Exception e){}
	    return index;
	}

        public String getVoucherNumber() {
            return getContent(im_Varfield,'c');
        }
            
        public String getVendor() {
            return getContent(im_Varfield,'a');
        }
        
	public String getVendAddr() {
            return getContent(im_Varfield,'b');
        }

	public void setIndex(int nID) {
	    im_Varfield.setSubfield('y',0,String.valueOf(nID));
	}
        
        public void setVendor(String sCode) {
            im_Varfield.setSubfield('a',0,sCode);
        }

        /**
         * Strips every '|' from the address. A null or empty address removes the subfield.
         */
        public void setVendAddr(String sAddr) {
            if(sAddr != null && sAddr.length() > 0) {
                im_Varfield.setSubfield('b',0,sAddr.replace("|",""));
            }
            else {
                Subfield subfld = FieldUtils.getSubfield(im_Varfield,'b',0);
                if(subfld != null)
                    FieldUtils.removeSubfield(subfld);
            }
        }

	/**
	 * A line that is already in the list is ignored. The first line added supplies the address.
	 */
	public void addLineItem(InvRecLine line) {
            if(im_LineItems.contains(line))
		return;
	    im_LineItems.add(line);
            if(im_LineItems.size() == 1) {
                //this will set the vendor address info if we need it
                setVendAddr(line);
            }
	}

	/**
	 * When the first line is removed, the address is cleared and taken again from the new first
	 * line, if any remain.
	 */
	public void removeLineItem(InvRecLine line) {
	    int index = im_LineItems.indexOf(line);
	    im_LineItems.remove(line);

            if(index==0) {
                //reset the vendor data in the event
                //we lost it on the address line
                setVendAddr((String)null);

                if(!im_LineItems.isEmpty())
                    setVendAddr((InvRecLine)im_LineItems.elementAt(0));
            }
	}

        /**
         * Acts only for the vendor code "none " with its trailing space. It fills whichever side
         * is missing: the group takes the line's address, or the line takes the group's address.
         */
        private void setVendAddr(InvRecLine invLine) {
            if(invLine == null) return;
            String sVendor = getVendor();
            if(sVendor.equals("none ")) {
                String sCurAddr = getVendAddr();
                if(sCurAddr == null || sCurAddr.length()==0)
                    setVendAddr(invLine.getVendAddr());
                else
                    invLine.setVendAddr(sCurAddr);
            }
        }
        
        public int getNumLineItems() {
            return im_LineItems.size();
        }
        
        public InvRecLine getLineItem(int index) {
	    if(index >= im_LineItems.size()) return null;
	    return (InvRecLine)im_LineItems.elementAt(index);
	}


	/**
	 * Returns false for an empty group. Otherwise it sorts the lines and numbers them
	 * "group.position"; for example, group 1 with three lines gives 1.0, 1.1 and 1.2.
	 */
	public boolean assignVoucherIDs() {
	    int curIndex = 0;
	    String sID;
            if(!hasLineItem())
                return false;
	    Collections.sort(im_LineItems,new InvoiceLine.LineComparator());
	    sID = String.valueOf(getIndex());
	    Iterator i = im_LineItems.iterator();
	    InvRecLine line;
	    while(i.hasNext()) {
		line = (InvRecLine)i.next();
		line.setVoucherEnum(sID+"."+String.valueOf(curIndex));
		curIndex++;
	    }
            return true;
	}

        public void remove() {
            FieldUtils.removeField(im_Varfield);
        }

	public boolean hasLineItem() {
            return !im_LineItems.isEmpty();
        }

	/**
	 * Orders groups by ascending index, as stored in subfield 'y'.
	 */
	public static class VendorFieldComparator implements Comparator {
	    public int compare(Object vend1, Object vend2) {
		return ((VendorField)vend1).getIndex() -
		    ((VendorField)vend2).getIndex();
	    }
	}
    }
    
    public InvoiceUpdateHandler createDefaultUpdateHandler(Component parent) {
	return new WorkRecInvoiceUpdateHandler(this,parent);
    }
    
    public static class WorkRecInvoiceUpdateHandler
	extends InvoiceUpdateHandler {

	public WorkRecInvoiceUpdateHandler(Invoice inv,Component parent) {
	    super(inv,parent);
	}

	/**
	 * A successful delete is reported as an invoice event.
	 */
	public void deleteSucceeded(UpdateHandler.Record recData) {
	    ((WorkRecInvoice)im_Inv).fireiiievent(
		new iiievent(im_Inv,202));
	}

	/**
	 * After the record is created, the invoice counts as busied, so close will unbusy it, and it
	 * reloads its data before the event fires.
	 */
	public void createSucceeded(WorkRec rec) {
	    im_Inv.m_nStatus = 2;
	    ((WorkRecInvoice)im_Inv).setData();
	    im_Inv.fireiiievent(
		new iiievent(im_Inv,201));

	}

    }

    /**
     * Shows one fix field of the record as a label beside an editor pane.
     */
    static class FieldEditor extends JPanel
    {
	FieldSpec.Fix im_FieldSpec;
	InvoiceRecord im_Record;
	FieldEditorPane im_Editor;
	JLabel im_Label;
	
	private FieldEditor(FieldSpec.Fix spec, InvoiceRecord rec)
	{
	    im_FieldSpec = spec;
	    im_Record = rec;
	    im_Editor = new FieldEditorPane();
	    FixField fField = FieldUtils.getFixField(im_Record, im_FieldSpec);
	    im_Label = computil.getJLabelFor(fField.getLabel(), im_Editor);

	    reloadEditor();
	}

	/**
	 * Clears the panel and adds the label and editor again. The editor is fixed at 80 wide and 4
	 * taller than the label.
	 */
	public void pack()
	{
	    removeAll();
	    Dimension dim = im_Label.getPreferredSize();
	    dim.width = 80;
	    dim.height += 4;

	    im_Editor.setPreferredSize(dim);
	    im_Editor.setBorder(BorderFactory.createEtchedBorder());
	    add(im_Label);
	    add(im_Editor);
	}

	    
	/**
	 * Binds the editor to the record's current copy of the field, which setData needs after the
	 * record has changed.
	 */
	void reloadEditor()
	{
	    im_Editor.setField(FieldUtils.getFixField(im_Record,im_FieldSpec));
	}
	
    }
    
    protected class MyLineUpdateHandler extends DefaultLineUpdateHandler {
        
	protected MyLineUpdateHandler() {
            super();
        }
	
        /**
         * The line joins its vendor group before the base handler is told it is complete.
         */
        public void notifyCompleted(InvoiceLine line) {
            insertVendorGroup((InvRecLine)line);
            super.notifyCompleted(line);
        }
        /**
         * Removes the line from its vendor group, and deletes the group's 'v' field once it has no
         * lines left.
         */
        public void notifyRemoved(InvoiceLine line) {
            VendorField vField = getVendorField(line.getVendor());
            if(vField != null) {
                vField.removeLineItem((InvRecLine)line);
                if(!vField.hasLineItem())
                    removeVendorField(vField);
            }
            super.notifyRemoved(line);
        }
    }

	/**
	 * Every change event from the record rebuilds the invoice's whole cached state through
	 * setData.
	 */
	public void stateChanged(ChangeEvent e) {
		setData();
	}

    /**
     * This is the standard comparison method the collection framework
     * uses to compare two objects.  Record IDs uniquely identify the
     * order, and are equal for two invoices we may want to equate.
     * @param o the Invoice to be compared
     */
    public boolean equals(Object o) {
	// Two invoices are equal when their record IDs are equal. hashCode uses the record number from
	// the same ID.
	if( o == null )
	    return false;
	if( ! (o instanceof WorkRecInvoice) )
	    return false;
	RecordID recID=((WorkRecInvoice)o).getRecordID();
	return getRecordID().equals(recID);
    }

    //implemented with equals in mind, returns the record number.
    public int hashCode(){
	return getRecordID().getRecordNumber();
    }

    private void debug(String msg)
    {
        iiilog.sysprint_abbr(this,
                             "WorkRecInvoice", msg);
    }
    
    
}
