/*
 * Address type for vendor records, inheriting its id and code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressType;

public class VendorAddressType extends ContactTypeBase
implements AddressType{
}
