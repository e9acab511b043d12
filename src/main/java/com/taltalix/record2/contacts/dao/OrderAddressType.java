/*
 * Address type for order records, inheriting its id and code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressType;

public class OrderAddressType extends ContactTypeBase
implements AddressType{
}
