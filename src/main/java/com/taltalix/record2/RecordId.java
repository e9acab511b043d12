package com.taltalix.record2;

import java.io.Serializable;
import java.util.Date;

/**
 * Class representing the identity of a record, optionally on a campus,
 * together with some of its record metadata.
 */
public class RecordId
	implements Serializable, RecordToken
{	
	private Long id;
	private RecordType recordType;
	private int recordNumber;
	/**
	 * An empty string means "no campus". The constructors and setCampusCode turn null into "", and
	 * isVirtual, equals and the display strings depend on it never being null.
	 */
	private String campusCode = "";
	
	private short agencyNum;
	private int numRevisions;
	private Date recordCreationDate;
	private Date recordLastModified;
	private Date recordLastUpdated;
	private Date previousLastUpdated;
	private Date deletionDate;
	
	public RecordId()
	{
	}
	
	public RecordId(RecordType rectype, int recnum)
	{
		// convertForJava may map the type to null for the current system mode. The type must be
		// assigned first so that checkRecType can compare it with the original.
		recordType = RecordType.convertForJava(rectype);
		recordNumber = recnum;
		checkRecType(rectype, recordType);
	}
	
	/**
	 * @param campus campus code or null 
	 * (convenience constructor)
	 */
	public RecordId(RecordType rectype, int recnum, String campus)
	{
		recordType = RecordType.convertForJava(rectype);
		recordNumber = recnum;
		// The campus is trimmed here, but setCampusCode does not trim.
		campusCode = campus != null ? campus.trim() : "";
		checkRecType(rectype, recordType);
	}
	
	/**
	 * Make sure a non-null argument record type has not been converted to null 
	 * for the current system mode
	 */
	private void checkRecType(RecordType argRecType, RecordType convertedType)
	{
		// A null record type is allowed and leaves recordType null; only a non-null type converted
		// to null is rejected.
		if(argRecType == null)
		{
			return;
		}
		if(convertedType == null)
		{
			throw new IllegalArgumentException("Illegal record type " + argRecType.name() +
					" for current system mode " + SystemFlavor.getCurrentSystemMode());
		}
	}
	
	/**
	 * Get the check digit of a record number
	 */
	public static final char getCheckDigit(int recnum)
	{
		return getCheckDigit(String.valueOf(recnum));
	}
	/**
	 * Each digit is weighted by len+1-i. Example "1234": 1*5+2*4+3*3+4*2 = 30, and 30 % 11 = 8,
	 * giving '8'. For "19": 3+18 = 21, and 21 % 11 = 10, giving 'x'.
	 */
	public static final char getCheckDigit(String recnum)
	{
		int len = recnum.length();
		int j = 0;
		
	    for (int i=0; i < len; i++) 
	    { 
	    	j += (recnum.charAt(i) - '0') * (len + 1 - i);
	    }	 
		
	    j %= 11;
	    
	    // A remainder of 10 is written as lower case 'x'
	    
	    return (j < 10 ? (char) (j + '0') : 'x');
	}
	
	/**
	 * Convenience method.
	 */
	public static RecordId fromToken(final RecordToken token)
	{
		// An existing RecordId is returned as the same instance. Any other token yields a new id
		// with only type, number and campus, without dates or counts.
		return
			token instanceof RecordId
				? (RecordId) token
				: new RecordId(token.getRecordType(), token.getRecordNumber(),token.getCampusCode());
	}

	@Override
	public RecordType getRecordType()
	{
		return recordType;
	}
	@Override
	public int getRecordNumber()
	{
		return recordNumber;
	}
	
	public Date getDeletionDate()
	{
		return deletionDate;
	}

	public void setDeletionDate(Date d)
	{
		/* Cannot change deletion date of a virtual record */
		if(!isVirtual())
		{
			// The date is copied, so later changes to the caller's Date do not reach this id.
			// Virtual ids ignore the call.
			deletionDate = (d == null ? null : new Date(d.getTime()));
		}
	}
	
	public Date getRecordCreationDate() {
		return recordCreationDate;
	}

	public void setRecordCreationDate(Date d) {
		// Unlike the other date setters, this stores the caller's Date itself, so later changes to
		// that object show through.
		this.recordCreationDate = d;
	}
	
	public Long getId()
	{
		return id;
	}

	@Override
	public String getCampusCode()
	{
		return campusCode;
	}	

	/**
	 * @param s The new campus code to set, or null to represent "no campus"
	 */
	@Deprecated
	public void setCampusCode(String s)
	{
		// Null maps to "", but a non-null value is kept untrimmed.
		campusCode = (s == null) ? "" : s;
	}

	public Date getRecordLastModified()
	{
		return recordLastModified;
	}

	public boolean isDeleted()
	{
		return getDeletionDate() != null;
	} 

	public boolean isVirtual()
	{
		// Virtual means the id has a non-empty campus code.
		return !"".equals(campusCode);
	}
	
	public void setRecordLastModified(Date recordLastModified)
	{
		this.recordLastModified = recordLastModified != null ? new Date(recordLastModified.getTime()) : null;
	}
	
	public short getAgencyNum(){
		return agencyNum;
	}
	public void setAgencyNum(Short num){
		// Null maps to 0; the same applies to setNumRevisions.
		this.agencyNum =  (num == null ? 0 : num);
	}
	
	public int getNumRevisions(){
		return numRevisions;
	}
	
	public void setNumRevisions(Integer rev){
		this.numRevisions = (rev == null ? 0 : rev);
	}
	
	
	public Date getRecordLastUpdated() {
		return recordLastUpdated;
	}

	public void setRecordLastUpdated(Date date) {
		this.recordLastUpdated = date != null ? new Date(date.getTime()) : null;
	}

	public Date getPreviousLastUpdated() {
		return previousLastUpdated;
	}

	public void setPreviousLastUpdated(Date date) {
		this.previousLastUpdated = date != null ? new Date(date.getTime()) : null;
	}
	
	/**
	 * Equal to any RecordToken with the same record type, record number and campus code
	 */
	public boolean equals(final Object obj)
	{
		// Only type, number and campus count here, not metadata. The shared static helper lets a
		// RecordId equal a RecordKey with the same three values, and the reverse.
		return equals(obj, this);
	}

	@Override
	public int hashCode()
	{
		return hashCode(this);
	}
	
	static boolean equals(final Object obj, final RecordToken token) {
		if (obj == token)
			return true;
		if (obj instanceof RecordToken)
		{
			final RecordToken id = (RecordToken) obj;
			// Requires the other token's campus code to be non-null.
			return id.getRecordType() == token.getRecordType()
				&& id.getRecordNumber() == token.getRecordNumber()
				&& id.getCampusCode().equals(token.getCampusCode());
		}
		else
			return false;
	}

	static int hashCode(final RecordToken token)
	{
		// The campus is left out of the hash. Ids that differ only by campus hash alike but are
		// not equal. RecordKey uses this same hash.
		final RecordType type = token.getRecordType();
		return (type == null ? 0 : type.getCode()) + (37 * token.getRecordNumber());
	}

	public RecordKey asKey()
	{
		return new RecordKey(this);
	}

	public String toDisplayString()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getRecordType());
		buf.append(getRecordNumber());

		if (!getCampusCode().equals(""))
		{
			buf.append("@");
			buf.append(getCampusCode());
		}

		return buf.toString();
	}
	
	/**
	 * Returns a display string not including campus tag, ie one that may not really uniquely describe
	 * a record. Normally use {@link #toDisplayString()}
	 */
	public String toDisplayStringWithoutCampusCode()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getRecordType());
		buf.append(getRecordNumber());
		
		return buf.toString();
	}
		
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();
		
		buf.append(getClass().getName());
		buf.append('[');
		buf.append(getRecordType());
		buf.append(getRecordNumber());

		if (!getCampusCode().equals(""))
		{
			buf.append("@");
			buf.append(getCampusCode());
		}
		buf.append(']');

		return buf.toString();
	}

	
	
}
