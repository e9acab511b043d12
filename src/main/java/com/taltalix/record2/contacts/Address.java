/*
 * Contract for one postal address attached to a record: its type and style, a display order,
 * structured lines from street to country, an unstructured raw form and the key of the owning
 * record.
 */
package com.taltalix.record2.contacts;

import com.taltalix.record2.RecordKey;

public interface Address {
	public abstract Long getId();

    public abstract AddressType getAddressType();

	public abstract void setAddressType(AddressType addrType);

	public abstract AddressStyle getAddressStyle();

	public abstract void setAddressStyle(AddressStyle addressStyle);

	/**
	 * Display order is the second sort key, after the address type code, in
	 * ContactComparators.address.
	 */
	public abstract int getDisplayOrder();

	public abstract void setDisplayOrder(int displayOrder);

	public abstract String getAddr1();

	public abstract void setAddr1(String addr1);

	public abstract String getAddr2();

	public abstract void setAddr2(String addr2);

	public abstract String getAddr3();

	public abstract void setAddr3(String addr3);

	public abstract String getVillage();

	public abstract void setVillage(String village);

	public abstract String getCity();

	public abstract void setCity(String city);

	public abstract String getRegion();

	public abstract void setRegion(String region);

	public abstract String getPostalCode();

	public abstract void setPostalCode(String postalCode);

	public abstract String getCountry();

	public abstract void setCountry(String country);

	public abstract String getRawAddress();

	public abstract void setRawAddress(String rawAddress);

	/**
	 * AddressBase returns null here; each per-record subclass returns its own key field instead.
	 */
	public abstract RecordKey getRecordKey();
}
