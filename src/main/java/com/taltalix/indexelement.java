package com.taltalix;

/**
 * Represents an 'element' in an ordered index.
 *
 */
public abstract class indexelement implements Cloneable {
    /**
     * One shared milstring instance is used by all elements.
     */
    public static milstring m_String = milstring.getInstance();
    
    public String m_sDisplayString;
    public String m_sSearchString;
    /**
     * Identifies this item in the database.
     */
    public String m_sRecnum; // unique identifier of this item in db.

    /**
     * Both the page number and the offset stay -1 until set.
     */
    private int m_nPageNum = -1;
    private int m_nPageOffset = -1;
    
    public indexelement () {}
    
    // set the basic fields needed
    public indexelement (String display, String search, String recnum) {
        m_sDisplayString = display;
        m_sSearchString = search;
        m_sRecnum = recnum;
    }
    
    // get the unique identifier of this item in db.
    public String getRecnum() {
        return m_sRecnum;
    }
    
    public void setRecnum(String recnum) {
        m_sRecnum = recnum;
    }
    
    // return the string that would be used to retrieve this item.
    public String getSearchString() {
        return m_sSearchString;
    }
    
    // the string identifiable by humans
    public String getDisplayString() {
        return m_sDisplayString;
    }
    
    @Override
    public String toString() {
        // Lists and other toString users show the display string.
        return getDisplayString();
    }
    
    public void setPageNum(int nPageNum) {
        m_nPageNum = nPageNum;
    }
    
    public int getPageNum() {
        return m_nPageNum;
    }
    
    public void setPageOffset(int nOffset) {
        m_nPageOffset = nOffset;
    }
    
    public int getPageOffset() {
        return m_nPageOffset;
    }
}
