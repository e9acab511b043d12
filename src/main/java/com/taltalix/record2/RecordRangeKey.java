/*
 * Identifies a record range by record type code, accounting unit and start number, with value
 * equality so it can serve as a map or set key.
 */
package com.taltalix.record2;

public class RecordRangeKey {
    private String rectypeCode;
    private int accountingUnitCodeNum;
    private int start;
    
    public String getRectypeCode() {
        return rectypeCode;
    }
    public int getAccountingUnitCodeNum() {
        return accountingUnitCodeNum;
    }
    public int getStart() {
        return start;
    }
    
    public RecordRangeKey(String rectypeCode, int accountingUnitCodeNum, int start){
        this.rectypeCode = rectypeCode;
        this.accountingUnitCodeNum = accountingUnitCodeNum;
        this.start = start;
    }
    public int hashCode(){
        // The start is left out of the hash, so keys with the same type and unit but different
        // starts share a hash and only equals separates them; a null code throws here.
        return rectypeCode.hashCode() + accountingUnitCodeNum;
    }
    public boolean equals(Object in){
        if (!(in instanceof RecordRangeKey)){
            return false;
        }
        RecordRangeKey keyIn = (RecordRangeKey)in;
        return keyIn.getRectypeCode().equals(getRectypeCode()) 
            && keyIn.getAccountingUnitCodeNum() == getAccountingUnitCodeNum()
            && keyIn.getStart() == getStart();
    }
}
