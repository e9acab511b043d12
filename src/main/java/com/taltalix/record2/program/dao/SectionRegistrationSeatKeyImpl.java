/*
 * Holds the same registration data as the entity-backed seat, but with the section and patron as
 * raw long ids instead of record objects. Equality and hashing use those two ids and the date
 * string. Ordering works only between keys of the same section and goes by patron id, then date.
 * The registration key is built from the ids and the date on first request, then cached.
 */
package com.taltalix.record2.program.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.program.Payment;
import com.taltalix.record2.program.RegistrationKeyBase;
import com.taltalix.record2.program.SectionRegistrationSeatKey;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class SectionRegistrationSeatKeyImpl implements SectionRegistrationSeatKey
{
    private Long id;

    /**
     * Raw section id, 0 until set; returned boxed by getParentHash.
     */
    private long parent;

    /**
     * Raw patron id, 0 until set; returned boxed by getChildHash.
     */
    private long child;

    private Date regDate;

    private String regDateStr;

    private RegistrationKeyBase regKey;

    private Payment payment;
    
    private boolean isRegistered;
    
    private String seatNote;

    /**
     * The only constructor, so regDate stays null until setRegDate is called, and compareTo and
     * getRegistrationKey need it set.
     */
    protected SectionRegistrationSeatKeyImpl() {
    }
    
    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }
    
    public String getRegDateStr() {
        return regDateStr;
    }

    public void setRegDateStr(String regdate) {
        this.regDateStr = regdate;
    }
    
    public Date getRegDate() {
        return regDate;
    }
    
    protected void setRegDate(Date regisDate) {
        // Stores a copy, so later changes to the caller's Date do not reach this key.
        this.regDate = new Date(regisDate.getTime());
    }
    
    public String getSeatNote(){
    	return seatNote;
    }
    
    public void setSeatNote(String seatNote){
    	this.seatNote = seatNote;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Long getChildHash() {
    	return child;   // form hash
	}

    public RecordType getChildType() {
        return RecordType.PATRON;
    }

    public Long getParentHash() {
        return parent;   // form hash
	}

	public RecordType getParentType() {
		return RecordType.SECTION;
	}

	@Override
    public boolean equals(Object obj) {
	    if (this == obj) return true;
	    
        if (obj instanceof SectionRegistrationSeatKeyImpl) 
        {
            SectionRegistrationSeatKeyImpl other = (SectionRegistrationSeatKeyImpl) obj;
            // Uses the same fields as hashCode, and the date string rather than regDate.
            return new EqualsBuilder().append(parent, other.parent)
                                      .append(child, other.child)
                                      .append(regDateStr, other.regDateStr)
                                      .isEquals();
        }
        
        return false;
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder(61,97)
			.append(parent)
			.append(child)
			.append(regDateStr)
			.toHashCode();
	}
	
	@Override
	public String toString() {
		// Wraps the raw ids in RecordKey so they print as record keys.
		return new ToStringBuilder(this, PersistentProgramManager.getToStringStyle())
			.append(new RecordKey(parent))
			.append(new RecordKey(child))
			.append(regDate)
			.append("(" + regDateStr + ")")
			.toString();
	}
	
	/**
	 * compares order within the same section record.  This method
	 * only works with {@link SectionRegistrationSeatKey}s that share the
	 * same section record.
	 */
	public int compareTo(SectionRegistrationSeatKey o) {
		// The long parent is boxed to Long for this equals call; a key from another section throws
		// IllegalArgumentException.
		Validate.isTrue(o.getParentHash().equals(parent), o + " is not the same as " + parent);
	
		// Orders by patron id, then by date; ids 20 and 15 give a positive result.
		long value = child - o.getChildHash();
		
		if(value != 0) {
			// The long difference only decides zero or not; returning -1 or 1 keeps the result in
			// int range for any pair of ids.
			return child < o.getChildHash() ? -1 : 1;
		}
		// Same patron id falls back to registration date order.
		return regDate.compareTo(o.getRegDate());
	}
	
	
	// a registration seat has no position
	public int getPositionInChild() {
		throw new UnsupportedOperationException();
	}

	
	public int getPositionInParent() {
		throw new UnsupportedOperationException();
	}

    public RegistrationKeyBase getRegistrationKey() {
        if(regKey == null) {
            // Built once; later changes to regDate or regDateStr leave the cached key unchanged.
            _setRegistrationKey();
        }
        return regKey;
    }
    
    private void _setRegistrationKey()
    {
        // Builds the record keys straight from the raw ids, with no record lookup.
        RecordKey sectionRecordKey = new RecordKey(getParentHash().longValue());
        RecordKey patronRecordKey = new RecordKey(getChildHash().longValue());
        Timestamp registrationDateGmt = new Timestamp(getRegDate().getTime());
        regKey = new RegistrationKeyBase(
                sectionRecordKey,
                patronRecordKey,
                registrationDateGmt,
                getRegDateStr());
    }

}
