/*
 * Read-only item properties: the record key, call number, its normalized form, and barcode.
 */
package com.taltalix.record2;

public interface ItemRecordProperty {

    RecordKey getRecordKey();

    String getCallnumber();

    String getCallnumberNorm();

    String getBarcode();

 }
