/*
 * Address type for patron records, inheriting its id and code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressType;

public class PatronAddressType extends ContactTypeBase
implements AddressType{
}
