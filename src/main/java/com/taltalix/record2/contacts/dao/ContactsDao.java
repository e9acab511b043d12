/*
 * Lookup contract for address styles, address and phone types, and the addresses of a set of
 * record keys. Address types are looked up per record type and code, while phone types are looked
 * up by code alone.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.AddressStyle;
import com.taltalix.record2.contacts.AddressType;
import com.taltalix.record2.contacts.PhoneType;

import java.util.Collection;
import java.util.List;

public interface ContactsDao {
	AddressStyle getAddressStyle(String code);

	AddressType getAddressType(RecordType recType, char code);

	List<? extends AddressType> getAllAddressTypes(RecordType recType);

    PhoneType getPhoneType(char code);

	List<? extends PhoneType> getAllPhoneTypes();
	
	<T> Collection<Address> getAllAddressForRecordKeys(
			Collection<RecordKey> holdKeys, char c,
			Class<T> clazz, RecordType recType);
}
