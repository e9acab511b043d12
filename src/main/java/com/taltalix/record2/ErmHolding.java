/*
 * Exposes one holding field: its holding record key, field type code, MARC tag and indicators,
 * occurrence and content.
 */
package com.taltalix.record2;

public interface ErmHolding {

    public RecordKey getHoldingRecordKey();

	public char getFieldTypeCode();

    public String getMarcTag();
    public char getInd1();
    public char getInd2();

    public int getOcc();

    public String getContent();
}
