package com.taltalix.acq.vendws.generic;

/**
 * Answer of an InventoryExpress search (bean): the number of matches and the records.
 */
public class SearchResult implements java.io.Serializable {

    private int matchCount;
    private RecordInfo[] recordInfo;

    public SearchResult() {
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public RecordInfo[] getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfo[] recordInfo) {
        this.recordInfo = recordInfo;
    }
}
