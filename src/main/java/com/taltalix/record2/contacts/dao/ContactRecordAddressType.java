/*
 * Address type for contact records; all its state comes from ContactTypeBase.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.AddressType;

public class ContactRecordAddressType extends ContactTypeBase
implements AddressType{
}
