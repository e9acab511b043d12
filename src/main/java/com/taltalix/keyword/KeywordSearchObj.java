/*
 * Holds one limit with its entered value and renders them as a clause of the keyword search
 * string. The date constructor first turns the range into bracketed text, so both constructors end
 * with the same trimmed text field. getSearchString then prefixes the field and prepend text and
 * can append public-only clauses.
 */
package com.taltalix.keyword;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class - Passed up to Keyword search containing processed search information.
 **/
public class KeywordSearchObj {
    private KeywordConfig.Limit m_limit;
    private String m_sText;
    
    /**
     * When true, getSearchString appends the public and no-suppress clauses.
     */
    private boolean m_bPublic = false;
    
    public KeywordSearchObj(KeywordConfig.Limit limit, Date dStart, Date dEnd) {
        this(limit, convertDatesToString(dStart, dEnd));
    }
    
    /**
     * Null text stays null and other text is trimmed; null or blank text makes getSearchString
     * return "".
     */
    public KeywordSearchObj(KeywordConfig.Limit limit, String sText) {
        m_limit = limit;
        if (sText != null) {
            m_sText = sText.trim();
        }
    }
    
    public void setPublic(boolean bPublic) {
        m_bPublic = bPublic;
    }
    
    public String getSearchString() {
        if (m_sText == null || m_sText.equals("")) {
            return "";
        }
        
        String sField = m_limit.getField();
        String sLimitString = null;
        // Without a field, the field name and colon are left out; with field "t", an empty prepend
        // and text "cats", the result is "t:cats".
        if (sField != null && !sField.equals("")) {
            sLimitString = m_limit.getField() + ":" + m_limit.getPrepend() + m_sText;
        } else {
            sLimitString = m_limit.getPrepend() + m_sText;
        }
        if (m_bPublic) {
            sLimitString += " and {zzzzzpublic} and {zzzzznosuppress}";
        }
        return sLimitString;
    }
    
    private static String convertDatesToString(Date dStart, Date dEnd) {
        // Both ends missing gives "", which makes getSearchString return "" so the limit adds
        // nothing.
        if (dStart == null && dEnd == null) {
            return "";
        }
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // An open end is left blank inside the brackets, so a range with only a start renders as
        // "[dd/MM/yyyy-]".
        String sOut = "["
            + (dStart != null ? dateFormat.format(dStart) : "")
            + "-"
            + (dEnd != null ? dateFormat.format(dEnd) : "")
            + "]";
        return sOut;
    }
}
