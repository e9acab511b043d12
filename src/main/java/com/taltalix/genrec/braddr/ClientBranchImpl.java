/*
 * Holds a branch's address, coordinates, email settings, id, code number and per-language names as
 * a plain mutable object. Names live in a map keyed by language code strings. The map is filled
 * through either setName overload or replaced whole by setNames, and read back through getName.
 * Instances order by code number via compareTo, and blankEntry resets the text fields to empty
 * strings.
 */
package com.taltalix.genrec.braddr;

import com.taltalix.branch.Branch;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Client-side implementation of the Branch interface.
 */
public class ClientBranchImpl implements Branch,Comparable<Object> {


	
	private String m_address;
	private String m_addressLat;
	private String m_addressLong;
	private String m_emailReply;
	private String m_emailSource;
	private Long m_id;
	private int m_codeNum;
	
	/**
	 * Keys are language codes, either from IIILanguage.getCode() or passed directly to
	 * setName(String, String). Every constructor supplies a map, so getName and setName need no
	 * null check unless setNames later stores null.
	 */
	private Map<String,String> m_names;

	private Date lastModified;
	private Date creationDate;

	private boolean m_isCourseReserve;
	private boolean m_isILL;
	private boolean m_isInnReach;
	
	/** Constructor. */
	public ClientBranchImpl() {
		m_names = new HashMap<String, String>();
		
	}
	
	public ClientBranchImpl(Long id) {
		m_id = id;
		m_names = new HashMap<String, String>();
		
	}
	
	public ClientBranchImpl(int codeNum) {
		// The id is set to -1 rather than left null, so getId() returns a value for objects built
		// only from a code number.
		m_id = new Long(-1);
		m_codeNum=codeNum;
		m_names = new HashMap<String, String>();
		
	}
	
	public ClientBranchImpl(Branch b) {
		m_id = b.getId();
		m_address = b.getAddress();
		m_addressLat = b.getAddressLatitude();
		m_addressLong = b.getAddressLongitude();
		m_emailReply = b.getEmailReplyTo();
		m_emailSource = b.getEmailSource();
		// Takes the map returned by b.getNames() as its own names map without copying it here, so
		// setName on this object writes into that same map. When b's code number is 0, b.getId()
		// must not be null. The cast keeps only the low 32 bits, so id 42 gives code 42 but id
		// 4294967297 gives 1.
		m_names = b.getNames();
		// fall back to the id when the branch has no code number
		if(b.getCodeNum()!=0)
		m_codeNum=b.getCodeNum();
	else
		m_codeNum=(int)b.getId().longValue();
		
	}
	
	
	/** {@inheritDoc} */
	@Override
	public String getAddress() {
		return m_address;
	}
	
	@Override
	public String getAddressLatitude() {
		return m_addressLat;
	}
	
	@Override
	public String getAddressLongitude() {
		return m_addressLong;
	}
	
	
	/** {@inheritDoc} */
	@Override
	public String getEmailReplyTo() {
		return m_emailReply;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getEmailSource() {
		return m_emailSource;
	}
	
	/** {@inheritDoc} */
	@Override
	public Long getId() {
		return m_id;
	}
	
	/** {@inheritDoc} */
	@Override
	public int getCodeNum() {
		return m_codeNum;
	}
	
	/** {@inheritDoc} */
	@Override
	public String getName(IIILanguage lang) {
		// Returns null when no name is stored under lang's code; lang itself must not be null.
		return m_names.get(lang.getCode());
	}
	
	/** {@inheritDoc} */
	@Override
	public Map<String,String> getNames() {
		return m_names;
	}
	public boolean isCourseReservesType() {
		return m_isCourseReserve;
	}
	
	public boolean isILLType() {
		return m_isILL;
	}
	
	public boolean isInnReachType() {
		return m_isInnReach;
	}
	public void setID(Long id) {
		m_id = id;
	}
	
	public void setCodeNum(int codeNum) {
		
		m_codeNum=codeNum;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setAddressLatitude(String latitude) {
		m_addressLat = latitude;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setAddressLongitude(String longitude) {
		m_addressLong = longitude;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setName(IIILanguage lang, String name) {
		m_names.put(lang.getCode(), name);
	}
	
	public void setName(String langStr, String name) {
		m_names.put(langStr, name);
	}
	
	public void setNames(Map<String,String> names) {
		m_names = names;
	}
	
	public void setAddress(String address) {
		m_address = address;
	}
	
	public void setEmailReply(String emailReply) {
		m_emailReply = emailReply;
	}
	
	public void setEmailSource(String emailSource) {
		m_emailSource = emailSource;
	}	
	
	/** 
	 * {@inheritDoc}
	 * @param  obj BranchImpl to which we are comparing
	 * @return the compareTo on code nums.	 
	 */
	@Override
	public int compareTo(Object obj) {
		// A null argument also fails this instanceof test, so it gets IllegalArgumentException
		// rather than NullPointerException.
		if(! (obj instanceof ClientBranchImpl)) {
			throw new IllegalArgumentException("obj must be an instance of BranchImpl");
		}
		ClientBranchImpl bI = (ClientBranchImpl) obj;
		
			// Sorts ascending by code number: code 3 against code 7 gives a negative result, and
			// equal codes give 0.
			return new Integer(this.getCodeNum()).compareTo(new Integer(bI.getCodeNum()));
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("names:");
		result.append("\n");
		// Prints each name as its language code, a space and the name. HashMap iteration order is
		// not fixed, so the order of these lines can differ between runs. Latitude, longitude, id
		// and code number are not printed.
		for (Map.Entry<String, String> entry : m_names.entrySet()) {
		    
			result.append(entry.getKey() + " " + entry.getValue());
			result.append("\n");
		}
		result.append("Address: "+m_address);
		result.append("\n");
		result.append("emailSource: "+m_emailSource);
		result.append("\n");
		result.append("emailReply: "+m_emailReply);
		result.append("\n");
		return result.toString();
		
	}

	/**
	 * Replaces the names map with a new one holding only an empty "eng" name and sets every text
	 * field to the empty string. The id and code number keep their values.
	 */
	public void blankEntry() {
		m_names = new HashMap<String, String>();
		m_names.put("eng", "");
		m_address="";
		m_addressLat="";
		m_addressLong="";
		m_emailReply="";
		m_emailSource="";
		
		
	}
}
