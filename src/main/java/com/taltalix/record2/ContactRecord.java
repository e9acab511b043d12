/*
 * Declares a contact record that carries a list of addresses, plus a code and a separately stored
 * padded form of that code.
 */
package com.taltalix.record2;

import com.taltalix.record2.contacts.Address;

import java.util.List;

public interface ContactRecord extends Record {

	public List<Address> getAddresses();
	
	public void setAddresses(List<Address> addresses);

	// custom properties

	public String getCode();
	public void setCode(String code);

	public String getPaddedCode();
	public void setPaddedCode(String paddedCode);

}
