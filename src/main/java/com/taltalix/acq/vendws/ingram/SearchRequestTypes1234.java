/*
 * Request bean whose fields, through their get/set pairs, are serialized as the request's
 * properties: a query string, its numeric type, a record range, a sort field and a live-update
 * flag kept as text.
 */
package com.taltalix.acq.vendws.ingram;

/**
 * Request of the Ingram SearchRequestTypes1234 operation (bean): the query ("BN=isbn",
 * "TI=title"), its type, the range of records wanted, the sort field and the live-update flag.
 */
public class SearchRequestTypes1234 implements java.io.Serializable {

    private String query;
    /**
     * The query type is a plain int with no check, and it is 0 until set.
     */
    private int queryType;
    private int startRecord;
    /**
     * Together with startRecord, this bounds the records wanted; both stay 0 until set.
     */
    private int endRecord;
    private String sortField;
    /**
     * Kept as a String rather than a boolean, so the flag is sent as whatever text is set, or left
     * out while null.
     */
    private String liveUpdate;

    public SearchRequestTypes1234() {
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public int getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(int startRecord) {
        this.startRecord = startRecord;
    }

    public int getEndRecord() {
        return endRecord;
    }

    public void setEndRecord(int endRecord) {
        this.endRecord = endRecord;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getLiveUpdate() {
        return liveUpdate;
    }

    public void setLiveUpdate(String liveUpdate) {
        this.liveUpdate = liveUpdate;
    }
}
