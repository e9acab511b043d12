/*
 * Phone type for patron records, inheriting its id and code.
 */
package com.taltalix.record2.contacts.dao;

import com.taltalix.record2.contacts.PhoneType;

public class PatronPhoneType extends ContactTypeBase
implements PhoneType{
}
