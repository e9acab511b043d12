/*
 * Address type for holding records, inheriting its id and code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressType;

public class HoldingAddressType extends ContactTypeBase
        implements AddressType {
}
