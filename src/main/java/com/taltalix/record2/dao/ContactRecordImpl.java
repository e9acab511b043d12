/*
 * Contact record that adds a list of addresses and a code to the state kept by RecordImpl. The
 * padded accessors convert the stored code: reads right-pad it with spaces to five characters, and
 * writes trim it before storing.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ContactRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.contacts.Address;
import com.taltalix.util.Lists;

import java.util.List;

/**
 * Implementation of the ContactRecord interface.
 * 
 */
public class ContactRecordImpl extends RecordImpl implements ContactRecord {

	//---------- Attributes

	private List<Address> addresses = Lists.newArrayList();
	private String code;

	//---------- Constructors

	protected ContactRecordImpl() {
		super();
	}

	/**
	 * Create a ContactRecordImpl object.
	 * 
	 * @param recId
	 *            the id of the record
	 */
	ContactRecordImpl(RecordId recId) {
		super(recId);
	}

	//---------- Public/Default Methods

	/**
	 * @see com.taltalix.record2.ContactRecord#getAddresses()
	 */
	@Override
	public List<Address> getAddresses() {
		return addresses;
	}

	/**
	 * @see com.taltalix.record2.ContactRecord#setAddresses(java.util.List)
	 */
	@Override
	public void setAddresses(List<Address> addr) {
		// The addresses field is never reassigned, so a list obtained earlier from getAddresses is
		// the same object handed to setChildren here.
		PatronRecordImpl.setChildren(addresses, addr);
	}

	/**
	 * @see com.taltalix.record2.ContactRecord#getCode()
	 */
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String s) {
		code = s;
	}
	@Override
	public String getPaddedCode() {
		String rawCode = getCode();
		// Example: "ab" is returned as "ab   ". A null code, or one of five or more characters, is
		// returned unchanged.
		if (rawCode != null && rawCode.length() < 5) {
			StringBuilder s = new StringBuilder(rawCode);
			while (s.length() < 5) {
				s.append(' ');
			}
			return s.toString();
		}
		return rawCode;
	}

	@Override
	public void setPaddedCode(String s) {
		if (s == null) {
			setCode(s);
		} else {
			// Trimming also drops leading spaces, so " ab  " is stored as "ab". Null skips the
			// trim because trim cannot be called on it.
			setCode(s.trim());
		}
	}

}
