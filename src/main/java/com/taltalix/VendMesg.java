/*
 * Holds a vendor message's code and text, with a selection flag and an edit state. The no-argument
 * constructor marks the message NEW, and the two-argument one marks it OLD. Either setter marks it
 * CHANGED, and setDeleted or setState overrides the state directly.
 */
package com.taltalix;

/**
 * class used to represent a vendor message field.
 */
public class VendMesg {

    protected static final int OLD = 0;
    protected static final int NEW = 1;
    protected static final int DELETED = 2;
    protected static final int CHANGED = 3;

    protected boolean m_bSelected = false;

    private String m_sCode;
    private String m_sMessage;
    private int m_nState;

    protected VendMesg() {
        m_sMessage = "";
        m_sCode = "";
        m_nState = NEW;
    }

    protected VendMesg(String sCode, String sMessage) {
        m_sCode = sCode;
        m_sMessage = sMessage;
        m_nState = OLD;
    }

    public String toString() {
        // The code and the message are joined with no separator, and a null field prints as
        // "null".
        return "" + m_sCode + m_sMessage;
    }

    protected void setCode(String sCode) {
        m_sCode = sCode;
        // Every call marks the message CHANGED, even for a NEW message or an unchanged value.
        m_nState = CHANGED;
    }

    protected String getCode() {
        return m_sCode;
    }

    protected void setMessage(String sMessage) {
        m_sMessage = sMessage;
        m_nState = CHANGED;
    }

    protected String getMessage() {
        return m_sMessage;
    }

    protected void setDeleted() {
        m_nState = DELETED;
    }

    protected void setState(int nState) {
        m_nState = nState;
    }

    protected int getState() {
        return m_nState;
    }

    protected boolean isComplete() {
        // Both parts must be non-empty. A null code or message passed to the two-argument
        // constructor throws NullPointerException here.
        return m_sCode.length() > 0 && m_sMessage.length() > 0;
    }

    protected void setSelected(boolean bValue) {
        m_bSelected = bValue;
    }

    protected boolean isSelected() {
        return m_bSelected;
    }
}
