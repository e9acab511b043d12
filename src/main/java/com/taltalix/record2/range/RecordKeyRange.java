/*
 * Walks record numbers from the start key to the end key inclusive, producing keys that share the
 * start key's record type and campus code. reset rewinds the walk to the start number; the setters
 * do not rewind, so reset should follow them.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Class representing a particular subrange of a range.
 * 
 */
public class RecordKeyRange implements Iterator<RecordKey> {
    static final Logger logger = Logger.getLogger(RecordKeyRange.class);

    private RecordKey m_start;
    private RecordKey m_end;
    /**
     * The next record number to emit; it is set from the start key by reset and grows by one on
     * each next.
     */
    private int m_nCurrent = 0;

    public RecordKeyRange(RecordKey start, RecordKey end) {
        m_start = start;
        m_end = end;
        reset();
    }

    public RecordKeyRange(RecordKey start) {
        // A range of one key, from start to the same key.
        this(start, start);
    }

    public RecordKey getStart() {
        return m_start;
    }

    public void setStart(RecordKey start) {
        m_start = start;
    }

    public void setEnd(RecordKey end) {
        m_end = end;
    }

    public RecordKey getEnd() {
        return m_end;
    }

    public void reset() {
        m_nCurrent = m_start.getRecordNumber();
    }

    @Override
    public boolean hasNext() {
        // Inclusive end: start 5 and end 7 yield 5, 6 and 7, then stop.
        return m_nCurrent <= m_end.getRecordNumber();
    }

    @Override
    public RecordKey next() {
        // The type and campus always come from the start key; the end key supplies only its record
        // number.
        RecordKey nextKey = new RecordKey(m_start.getRecordType(), m_nCurrent, m_start
                .getCampusCode());
        m_nCurrent++;
        return nextKey;
    }

    @Override
    public void remove() {
        throw new RuntimeException("Unsupported operation");
    }

    @Override
    public String toString() {
        return getStart() + "-" + getEnd();
    }
}
