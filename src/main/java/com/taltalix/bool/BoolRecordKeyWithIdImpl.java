/*
 * Holds a RecordKey paired with a Long position id as a value object. Both equals and hashCode use
 * exactly these two fields, so instances built from the same key and id match inside hash-based
 * collections.
 */
package com.taltalix.bool;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordKey;

public class BoolRecordKeyWithIdImpl implements BoolRecordKeyWithId
{
    private RecordKey     m_RecordKey;
    private Long          m_PositionId;

    /**
     * The no-argument constructor leaves both fields null until setRecordKey and setPositionId
     * fill them.
     */
    public BoolRecordKeyWithIdImpl() 
    {
        
    }

    public BoolRecordKeyWithIdImpl(RecordKey theKey, Long thePositionId)
    {
        m_RecordKey = theKey;
        m_PositionId = thePositionId;
    }

    public Long getId()
    {
        return m_PositionId;
    }

    public RecordKey getRecordKey()
    {
        return m_RecordKey;
    }
    
    public void setRecordKey(RecordKey rk)
    {
    	m_RecordKey = rk;
    }
    
    public void setPositionId(Long positionId)
    {
    	m_PositionId = positionId;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hashCode(m_PositionId, m_RecordKey);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj instanceof BoolRecordKeyWithIdImpl)
        {
            BoolRecordKeyWithIdImpl other = (BoolRecordKeyWithIdImpl)obj;
            // Both fields are compared null-safely. A subclass instance also passes the instanceof
            // test.
            return (Objects.equal(this.m_PositionId, other.m_PositionId) && Objects.equal(this.m_RecordKey, other.m_RecordKey));
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        
        buf.append(m_RecordKey.toString());
        // Both the key and the id must be non-null here, because toString is called on each.
        buf.append(" " + m_PositionId.toString());
        
        return buf.toString();
    }
}
