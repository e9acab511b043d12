/*
 * Holds one patron's registration in one section: the section record as parent, the patron record
 * as child, the registration date with its text form, and payment, note, registered flag and
 * display order. Equality and hashing use parent, child and the date string. Ordering works only
 * between seats of the same section and goes by patron record number, then date. The registration
 * key is built from the section and patron record ids and the date on first request, then cached.
 */
package com.taltalix.record2.program.dao;

import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.program.Payment;
import com.taltalix.record2.program.RegistrationKeyBase;
import com.taltalix.record2.program.SectionRegistrationSeat;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class SectionRegistrationSeatImpl implements SectionRegistrationSeat
{
    private Long id;

    private RecordKey sectionKey;

    private SectionRecord parent;

    private PatronRecord child;

    private Date regDate;

    /**
     * Text form of the registration date; with parent and child it decides equality and hashing,
     * and it is passed into the registration key.
     */
    private String regDateStr;

    /**
     * Filled on the first getRegistrationKey call and reused afterwards.
     */
    private RegistrationKeyBase regKey;

    private Payment payment;
    
    private boolean isRegistered;
    
    private String seatNote;
    
    private Integer displayOrder;

    /**
     * Leaves parent, child and regDate null, so toString, compareTo and getRegistrationKey need
     * them set before use.
     */
    protected SectionRegistrationSeatImpl() {
    }

    public SectionRegistrationSeatImpl(SectionRecord section,
                                       PatronRecord patron,
                                       Date regDate) {
        this.parent = section;
        this.child = patron;
        this.regDate = regDate;

        // The fields are assigned first, so these checks read them; any null argument throws
        // IllegalArgumentException.
        Validate.notNull(parent);
        Validate.notNull(child);
        Validate.notNull(regDate);
    }

    public Long getId() {
        return id;
    }

    public RecordKey getSectionRecordKey()
    {
        return sectionKey;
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
    
    public void setRegDate(Date regisDate) {
        // Stores a copy, so later changes to the caller's Date do not reach this seat; a null
        // argument throws NullPointerException.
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
    
    public PatronRecord getChild() {
		return child;
	}

    public Long getChildHash() {
    	return child.getId();   // form hash
	}

    public RecordType getChildType() {
        return RecordType.PATRON;
    }

	public SectionRecord getParent() {
		return parent;
	}

	public void setParent(SectionRecord sectionRecord)
	{
		this.parent = sectionRecord;
	}

    public Long getParentHash() {
        return parent.getId();   // form hash
	}
    


	public RecordType getParentType() {
		return RecordType.SECTION;
	}



	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
		
	}

	@Override
    public boolean equals(Object obj) {
	    if (this == obj)  {
            return true;
        }
	    
        if (obj instanceof SectionRegistrationSeatImpl) 
        {
            SectionRegistrationSeatImpl other = (SectionRegistrationSeatImpl) obj;
            // Compares regDateStr rather than regDate, so seats with the same section, patron and
            // date string are equal even if their Date values differ.
            return new EqualsBuilder().append(parent, other.parent)
                                      .append(child, other.child)
                                      .append(regDateStr, other.regDateStr)
                                      .isEquals();
        }
        
        return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, which keeps equal seats in the same hash bucket.
		return new HashCodeBuilder(61,97)
			.append(parent)
			.append(child)
			.append(regDateStr)
			.toHashCode();
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, PersistentProgramManager.getToStringStyle())
			.append(getId())
			.append(parent.getRecordId().toDisplayString())
			.append(child.getRecordId().toDisplayString())
			.append(regDate)
			.append("(" + regDateStr + ")")
			.toString();
	}
	
	/**
	 * compares order within the same {@link SectionRecord}.  This method
	 * only works with {@link SectionRegistrationSeat}s that share the
	 * same {@link SectionRecord}.
	 */
	public int compareTo(SectionRegistrationSeat o) {
		// A seat from another section throws IllegalArgumentException instead of returning an
		// order.
		Validate.isTrue(o.getParent().equals(parent), o + " is not the same as " + parent);
	
		// Record numbers 20 and 15 give 5, so this seat sorts after the other.
		int value = child.getRecordNumber() - o.getChild().getRecordNumber();
		
		if(value != 0) {
			return value;
		}
		// Same patron number falls back to registration date order.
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
        // Once built, the key is not rebuilt, so later changes to parent, regDate or regDateStr
        // leave the cached key unchanged.
        if(regKey == null) {
            _setRegistrationKey();
        }
        return regKey;
    }
    
    private void _setRegistrationKey()
    {
        RecordKey sectionRecordKey = new RecordKey(getParent().getRecordId());
        RecordKey patronRecordKey = new RecordKey(getChild().getRecordId());
        // Requires regDate to be set; the Timestamp keeps its millisecond value.
        Timestamp registrationDateGmt = new Timestamp(getRegDate().getTime());
        regKey = new RegistrationKeyBase(
                sectionRecordKey,
                patronRecordKey,
                registrationDateGmt,
                getRegDateStr());
    }

}
