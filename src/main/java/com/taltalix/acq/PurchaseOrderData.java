/*
 * Holds the fields of one purchase order as plain strings, plus a flag for printing the claim or
 * cancel text and three arrays of address lines. Source gives indexed access to a set of such
 * orders. Each setter stores its argument as given and each getter returns the stored reference,
 * so arrays are shared rather than copied. Any field that is never set reads as null, and the flag
 * reads as false.
 */
package com.taltalix.acq;

/**
 * Container for data concerning a purchase.
 */
public class PurchaseOrderData
{
    /**
     * All the purchase orders in this source.
     */
    public interface Source
    {
        /**
         * Indices run from 0 to count minus one; PurchaseOrderDoc adapts a List to this interface.
         */
        int getPurchaseOrderCount();
        PurchaseOrderData getPurchaseOrder(int index);
    }

    private String m_sPONumber;
    private String m_sDate;
    private String m_sSection1;
    private String m_sSection2;
    private String m_sSection3;
    private String m_sLocations;
    private String m_sISBN;
    private String m_sListPrice;
    private String m_sFund;
    private String m_sVendor;
    private String m_sRLoc;
    private String m_sOCLC;
    private String m_sClaimCancel;
    /**
     * Kept apart from m_sClaimCancel, which holds the text itself; this flag defaults to false.
     */
    private boolean m_isPrintClaimCancel;
    private String m_sVendMesg;
    private String m_sClaimNote;
    /**
     * Address lines for RLoc, the vendor and BLoc, one string per element; each holds whatever
     * array the caller passed.
     */
    private String[] m_saRLocAddress;
    private String[] m_saVendorAddress;
    private String[] m_saBLocAddress;

    public String getPONumber()
    {
        return m_sPONumber;
    }

    public void setPONumber(String s)
    {
        m_sPONumber = s;
    }

    public String getDate()
    {
        return m_sDate;
    }

    public void setDate(String s)
    {
        m_sDate = s;
    }

    public String getSection1()
    {
        return m_sSection1;
    }

    public void setSection1(String s)
    {
        m_sSection1 = s;
    }

    public String getSection2()
    {
        return m_sSection2;
    }

    public void setSection2(String s)
    {
        m_sSection2 = s;
    }

    public String getSection3()
    {
        return m_sSection3;
    }

    public void setSection3(String s)
    {
        m_sSection3 = s;
    }

    public String getLocations()
    {
        return m_sLocations;
    }

    public void setLocations(String s)
    {
        m_sLocations = s;
    }

    public String getISBN()
    {
        return m_sISBN;
    }

    public void setISBN(String s)
    {
        m_sISBN = s;
    }

    public String getListPrice()
    {
        return m_sListPrice;
    }

    public void setListPrice(String s)
    {
        m_sListPrice = s;
    }

    public String getFund()
    {
        return m_sFund;
    }

    public void setFund(String s)
    {
        m_sFund = s;
    }

    public String getVendor()
    {
        return m_sVendor;
    }

    public void setVendor(String s)
    {
        m_sVendor = s;
    }

    public String getRLoc()
    {
        return m_sRLoc;
    }

    public void setRLoc(String s)
    {
        m_sRLoc = s;
    }

    public String getOCLC()
    {
        return m_sOCLC;
    }

    public void setOCLC(String s)
    {
        m_sOCLC = s;
    }

    public String getClaimCancel()
    {
        return m_sClaimCancel;
    }

    public void setClaimCancel(String s)
    {
        m_sClaimCancel = s;
    }

    public void setIsPrintClaimCancel(boolean b)
    {
        m_isPrintClaimCancel = b;
    }

    public boolean isPrintClaimCancel()
    {
        return m_isPrintClaimCancel;
    }

    public String getClaimNote()
    {
        return m_sClaimNote;
    }

    public void setClaimNote(String s)
    {
        m_sClaimNote = s;
    }

    public String getVendMesg()
    {
        return m_sVendMesg;
    }

    public void setVendMesg(String s)
    {
        m_sVendMesg = s;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this order's data.
     */
    public String[] getRLocAddress()
    {
        return m_saRLocAddress;
    }

    /**
     * Keeps the caller's array without copying, so later edits by the caller are seen here.
     */
    public void setRLocAddress(String[] sa)
    {
        m_saRLocAddress = sa;
    }

    public String[] getVendorAddress()
    {
        return m_saVendorAddress;
    }

    public void setVendorAddress(String[] sa)
    {
        m_saVendorAddress = sa;
    }

    public String[] getBLocAddress()
    {
        return m_saBLocAddress;
    }

    public void setBLocAddress(String[] sa)
    {
        m_saBLocAddress = sa;
    }

}
