/*
 * Mutable PatronKey holding one record number, set through the constructor or the setter.
 */
package com.taltalix.record2.patron;

public class SimplePatronKey implements PatronKey {

    /**
     * Leaves the record number at the int default of 0 until setRecordNumber is called.
     */
    public SimplePatronKey() {

    }

    public SimplePatronKey(int nRecordNumber) {

        m_nRecordNumber = nRecordNumber;
    }
    
    public void setRecordNumber(final int nRecordNumber) {

        m_nRecordNumber = nRecordNumber;
    }

    @Override
    public String toString() {
        // For record number 42 this renders SimplePatronKey{recordNumber ='42'}.
        final StringBuilder sb = new StringBuilder("SimplePatronKey{");
        sb.append("recordNumber ='").append(m_nRecordNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getRecordNumber() {

        return m_nRecordNumber;
    }

    // -------------------------------------------------------------------
    //  Attributes
    // -------------------------------------------------------------------

    private int m_nRecordNumber;
}
