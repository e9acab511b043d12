/*
 * Holds a name and a value string that compare and hash as a pair, with a flag choosing which of
 * the two toString shows; getA and getB are aliases for getName and getValue.
 */
package com.taltalix.util;

public class StringPair {
    private String im_sName;
    private String im_sValue;
    /**
     * Only toString reads this flag; equals and hashCode ignore it, so two pairs that differ only
     * in this flag are equal.
     */
    private boolean m_bUseValue = false;

    public StringPair(String sName, String sValue) {
        this(sName, sValue, false);
    }

    public StringPair(String sName, String sValue, boolean bUseValue) {
        im_sName = sName;
        im_sValue = sValue;
        m_bUseValue = bUseValue;
    }

    public String getName() { return im_sName; }

    public String getValue() { return im_sValue; }

    public String getA() { return getName(); }

    public String getB() { return getValue(); }

    public String toString() {
        if ( m_bUseValue )
            return getValue();
        else
            return getName();
    }

    /**
     * Null-safe hash of both fields, consistent with equals; e.g. a pair with a null name and a
     * null value hashes to 31*(31*1+0)+0 = 961.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((im_sName == null) ? 0 : im_sName.hashCode());
        result = prime * result + ((im_sValue == null) ? 0 : im_sValue.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain StringPair
        // even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        StringPair other = (StringPair) obj;
        if (im_sName == null)
        {
            if (other.im_sName != null)
                return false;
        } else if (!im_sName.equals(other.im_sName))
            return false;
        if (im_sValue == null)
        {
            if (other.im_sValue != null)
                return false;
        } else if (!im_sValue.equals(other.im_sValue))
            return false;
        return true;
    }
}
