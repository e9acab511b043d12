/*
 * Coded property that also exposes a one-character category code, contact name, four address
 * lines, telephone, a paid-through date, payment info and two notes.
 */
package com.taltalix.recordproperty;

import java.util.Date;

public interface FirmProperty
    extends CodedProperty
{
    Character getCategoryCode();
    String getContactName();
    String getContactAddr1();
    String getContactAddr2();
    String getContactAddr3();
    String getContactAddr4();
    String getTelephone();
    Date getPaidThruDate();
    String getPaymentInfo();
    String getNote1();
    String getNote2();
}
