/*
 * Loads one invoice through milpayprotocol into a PayfileInvoice that the rest of the acquisition
 * invoice code can read. loadInvoice stores the keys on a new instance, then calls viewInvoice,
 * and loadGlobalData copies the header values and recomputes the running total. loadInvoiceLines
 * then fetches the line strings and buildData parses each one into a milpayorderdata taken from
 * getIncompleteLine, checking how multi-line groups open and close. The m_bLinesInvalid flag is
 * how loadInvoiceLines tells loadInvoice that parsing failed. Most of the editing and posting
 * overrides only return a fixed value.
 */
package com.taltalix.acq.invoice;

import com.taltalix.connect.money;
import com.taltalix.event.iiievent;
import com.taltalix.milinvoiceoptions;
import com.taltalix.milpayprotocol;
import com.taltalix.user;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class PayfileInvoice extends Invoice {
    protected String m_sInvoiceNum = "";
    protected String m_sVoucherNum = "";
    protected String m_sRecnum = "";
    protected String m_sInvoiceDate;
    protected String m_sInitials;
    protected String m_sUsetaxType = "None";
    protected String m_sUsetaxRate = "";
    private String m_sPayfileSuffix = "";
    private boolean m_bLinesInvalid = false;
    
    /**
     * Seeds the list with one empty line at index 0, so the first getIncompleteLine call in
     * buildData gets this line back unless it already reports isFilled.
     */
    private PayfileInvoice() {
        super();
        getIncompleteLine();
    }

    protected boolean removeLine(int begin, int end, Component parent) {
        return true;
    }

    private void reIndex() {
        for (int i = 0; i < m_vLineItems.size(); i++) {
            InvoiceLine data = (InvoiceLine) m_vLineItems.elementAt(i);
            data.setIndex(i);
        }
    }

	/**
	 * it is expected that ht holds the global invoice data for a milfis
	 * order. This includes vendor/invoice number and shipping/tax/etc.
	 */
	private void loadGlobalData(Hashtable ht) {
		// A missing invoice date becomes an empty string, but a missing invoicenum or vendor
		// leaves the field null.
		m_sInvoiceDate = (String) ht.get("invoicedate");
		if (m_sInvoiceDate == null) {
			m_sInvoiceDate = "";
		}
        m_sInvoiceNum = (String)ht.get("invoicenum");
        m_sVendor = (String)ht.get( "vendor" );
        String sMaxItems = (String)ht.get("maxitems");
        // An absent maxitems gives 0, while a value that is not a plain integer makes parseInt
        // throw NumberFormatException.
        m_nMaxItems = (sMaxItems==null) ? 0 : Integer.parseInt( sMaxItems);
        m_TotalAmount.setLocalAmount(new money((String)ht.get("totamt")));
        m_Shipping.setLocalAmount(new money((String)ht.get("shipping")));
        m_Tax.setLocalAmount(new money((String)ht.get("tax")));
        m_Discount.setLocalAmount(new money((String)ht.get("discount")));
        m_SubTotal.setLocalAmount(new money((String)ht.get("subtotal")));
        m_ListPriceTotal.setLocalAmount(new money((String)ht.get("listpricetotal")));
        // Must run after all six amounts are set, because it works from the loaded values.
        calculateRunningTotal();
	}
	
    public InvoiceLine getIncompleteLine() {
        //if we don't already have a vector,
        //this must be the first time we have been called.
        //we need to create a new empty item.
        int index = 0;
        if (m_vLineItems == null) {
            m_vLineItems = new Vector();
        }
        milpayorderdata line;
        // A new line is added only when the list is empty or its last line reports isFilled;
        // otherwise the last line is returned again. For example, with one filled line, a second
        // line at index 1 is added and events 101 and then 103 fire.
        if (m_vLineItems.size() == 0) {
            //this is the first time we have been called.
            line = new milpayorderdata();        
            line.setIndex(index);
            line.setCurrency(m_Currency);
            line.addLineUpdateHandler(new Invoice.DefaultLineUpdateHandler());
            m_vLineItems.add(line);
        }
        else {
	    index = m_vLineItems.size();          
            line = (milpayorderdata)m_vLineItems.elementAt(index-1);
            if( line.isFilled() )
            {
                line =new milpayorderdata();        
                line.setIndex(index);
                line.addLineUpdateHandler(new Invoice.DefaultLineUpdateHandler());
                m_vLineItems.add(line);
            }
            // Fires whenever the list holds exactly two lines after the check, so a repeated call
            // that reuses the second line fires 101 again.
            if( m_vLineItems.size() == 2 )
            {
                fireiiievent( new iiievent( this, 101 ) );
            }
            fireiiievent( new iiievent( this, 103 ) );

        }
        return( line );
    }
    
    public String getInvoiceNum() {
        return m_sInvoiceNum; 
    }
    public void setInvoiceNum( String sInvoiceNum) {
        m_sInvoiceNum = sInvoiceNum; 
    }
    public String getVendor() {
        return m_sVendor;
    }
    public void setVendor( String sVendor) {
        m_sVendor = sVendor; 
    }
    public boolean newVendor( String sVendor )    {
        // Both the stored vendor and the argument must be non-null; surrounding spaces are ignored
        // in the comparison.
        return ( !m_sVendor.trim().equals( sVendor.trim() ) );
    }
    public String getDedicatedFund() {
        return null;
    }
    public String getInvoiceDate() {
       return m_sInvoiceDate;
    }
    public void setInvoiceDate(String sInvoiceDate) {
       m_sInvoiceDate = sInvoiceDate;
    }
    public boolean isUsTax() {
        return true;
    }
    public String getUsetaxRate() {
       return m_sUsetaxRate;
    }
    public void setUsetaxRate(String sRate) {
       m_sUsetaxRate = sRate;
    }
    public String getUsetaxType() {
       return m_sUsetaxType;
    }
    public void setUsetaxType(String sType) {
       m_sUsetaxType = sType;
    }
   	public boolean isDedicatedFund() {
    		return false;
    }
    
    public void setInitials(String sInitials) {
        m_sInitials = sInitials;
    }
    
    public String getInitials() {
        return m_sInitials;
    }

    public String getTaxType() {
        return null;
    }
	public boolean processGroup(Vector vEntries) 
	{
		return false;
	}
  
	public String commitChanges(Vector vEntries) {
		return null;
	}
    
    public void finalizeLineItems( Vector vItems ) {
        // NOP
    }

    public boolean finish() {
        // NOP
        return (true);
    }
    public boolean suspend() {
        // NOP
        return (true);
    }
    public boolean cancel(Component co) {
        // NOP
        return (true);
    }
    
    /**
     * Returns null for a suspended invoice, when viewInvoice does not report status "ok", or when
     * the fetched line items fail to parse. Fields
     * set above are then discarded with the object.
     */
    protected static PayfileInvoice loadInvoice(milinvoiceoptions options,
            	String payfileSuffix,
                    String invoiceNum, 
                    String sRecnum, 
                    String sVoucher, 
                    boolean bSuspended,
                    JComponent parent) 
    {
    		// The initials are read before anything is checked, but they are stored on the invoice
    		// only once loading succeeds.
    		String sInitials = user.getCurrentUser().getInitials();
        PayfileInvoice inv = new PayfileInvoice();
        inv.m_sInvoiceNum = invoiceNum;
        inv.m_sRecnum = sRecnum;
        inv.m_sVoucherNum = sVoucher;
        inv.m_bSuspended = bSuspended;
        inv.m_sPayfileSuffix = payfileSuffix;
        
        
        if (bSuspended) {
            // suspended invoices are not loaded
            return null;
        }
        
        Hashtable mainInvInfo = milpayprotocol.getInstance().viewInvoice(payfileSuffix, invoiceNum, sVoucher);
        String sStatus = (String)mainInvInfo.get("status");
        if( sStatus == null || !sStatus.equals("ok") )
        {
            String message = (String)mainInvInfo.get("message");
            return null;
        }
            
        // Status 1 makes loadInvoiceLines fetch the lines in "view" mode; status 0 would skip the
        // lines entirely.
        inv.m_nStatus = 1;
        inv.m_bKeyNotes = false;
        inv.m_bDisplaySubscriptionDates = false;
        inv.m_bKeySubscriptionDates = false;
        inv.loadGlobalData(mainInvInfo);
        loadInvoiceLines(inv);
        // Set only when buildData rejects the lines; a non-ok reply from getLineItems leaves it
        // false, so the invoice is still returned with just its seeded line.
        if (inv.m_bLinesInvalid)
        {
            return null;
        }
        inv.setInitials(sInitials);
        return inv;
    }

    private static void loadInvoiceLines(PayfileInvoice inv) 
    {
        if (inv.m_nStatus == 0)
        {
            //there is no invoice.lin data to load.
            return;
        }
        String sMode;
        // Only status 2 asks the service for editable lines.
        if( inv.m_nStatus == 2 )
        {
        	sMode = "edit";
        }
        else
        {
        	sMode = "view";
        }
        Hashtable ht = milpayprotocol.getInstance().getLineItems(sMode,
                inv.m_sPayfileSuffix, inv.getInvoiceNum(), inv.m_sRecnum, inv.m_sVoucherNum);
        String status = (String)ht.get("status");
        // A missing status counts as a failure, and a blank message is replaced by a default text
        // before it is printed.
        if ( status == null || !status.equals("ok"))
        {
            String errorMesg = (String)ht.get("message");
            if (errorMesg == null || errorMesg.length() < 1)
            {
            	errorMesg = "Could not load pay.work file.";
            }
            System.out.println(errorMesg);
            return;
        }
           
        // - get vector of line items       
        Vector vData = (Vector)ht.get("lineitems");
        if( !buildData(vData, inv))
        {
        	System.out.println("Error while parsing data.");
        	inv.m_bLinesInvalid = true;
        }
    }

   

    private static boolean buildData(Vector vData, Invoice inv) 
    {
        // A reply without a lineitems vector counts as a parse failure, so loadInvoiceLines marks
        // the lines invalid.
        if( vData == null )
        {
        	return false;
        }
        int count = vData.size();
	boolean bMultiStarted = false;
        for (int i=0; i<count; i++) 
        {
            String sLineItem =  (String) vData.elementAt(i);
            // Each entry must be a String. The index set here overrides the one getIncompleteLine
            // chose, so the lines follow the order of the reply.
            milpayorderdata Item = (milpayorderdata) inv.getIncompleteLine();
            Item.setIndex( i );
            if( !Item.parseLineItem(sLineItem, inv.getCurrency() ))
            {
                    return false;
            }
            // Tracks multi-line groups. The first member of an open group gets '!' and at least
            // one copy, and a group made only of a last member gets '&'. For example, M1, M2 and
            // then last-M3 flag only M1 and close the group at M3.
            if( Item.isMulti() )
            {
                    if( Item.isLastMemberOfMulti() )
                    {
                            if( !bMultiStarted)
                            {
                                    Item.setMultiFlag( '&' );
                            }
                            bMultiStarted = false;
                    }
                    else
                    {
                            if( !bMultiStarted)
                            {
                                    bMultiStarted = true;
                                    Item.setMultiFlag( '!' );
                                    // Copies below 1 are replaced by a single copy.
                                    if (Item.getCopies() < 1) Item.setCopies(1);
                            }
                    }
            }
            else
            {
                    // A plain line that arrives while a group is still open rejects the whole
                    // list.
                    if( bMultiStarted )
                    {
                            return false;
                    }
            }
        }
        return true;
    }
}
