/*
 * A phone number with a type and a display order; ContactComparators.patronPhone sorts on the
 * order after the type code.
 */
package com.taltalix.record2.contacts;

public interface Phone {
	public abstract Long getId();

	public abstract PhoneType getPhoneType();

	public abstract void setPhoneType(PhoneType phoneType);

	public abstract int getDisplayOrder();

	public abstract void setDisplayOrder(int displayOrder);

	public abstract String getPhoneNumber();

	public abstract void setPhoneNumber(String phoneNumber);
}
