/*
 * Holds the numeric index parsed from an "R" range descriptor, plus an optional record type set
 * after construction. It cannot be iterated here; RangeFactory instead resolves the index to
 * record keys through a BoolMatchFinder.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class BoolRange extends Range {
    static final Logger logger = Logger.getLogger(BoolRange.class);

    private int m_nIndex;
    private RecordType m_oRecordType;

    public BoolRange(String sName) {
        // Skips the first three characters and parses the rest as a decimal number: "bib07" gives
        // 7, and a non-numeric tail throws NumberFormatException.
        m_nIndex = Integer.parseInt(sName.substring(3));
    }

    public int getIndex() {
        return m_nIndex;
    }

    @Override
    public Iterator<RecordKey> iterator() {
        throw new RuntimeException("Not currently supported");
    }

    public void setRecordType(RecordType r) {
        m_oRecordType = r;
    }

    public RecordType getRecordType() {
        return m_oRecordType;
    }

    public String toString() {
        // Pads the index to two digits, so index 7 prints as "Rbib07"; RangeTool strips the "R"
        // and this constructor then reads 7 back. Index 100 prints three digits.
        return "Rbib" + String.format("%02d", m_nIndex);
    }
}
