/*
 * Tracks paging through a search result that arrives in batches. The current page is derived from
 * a zero-based record offset and a page size, and both are checked against
 * `m_Result.getHitsReceived()`. From that comparison it reports whether another batch must be
 * fetched, where that batch starts, and whether the following two pages are already held.
 * `setResult` and `setPageSize` must be called before the methods that read them.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFPageNavigator {

    private static Logger mLog = Logger.getLogger( MFPageNavigator.class.getName() );
    private MFResult m_Result;
    private int m_nPageSize;
    private int m_nTotalRecords = 0;
    /**
     * Defaults to 1, while `m_nRecordIndex` counts from 0.
     */
    private int m_nStartIndex = 1;
    private int m_nRecordIndex = 0;
    private String m_sStatus;
    private boolean m_bPageDone = false;

    public void setTotalRecords(int nCount) {
        m_nTotalRecords = nCount;
    }

    public int getTotalRecords() {
        return m_nTotalRecords;
    }

    public void setResult(MFResult result) {
        m_Result = result;
    }

    /**
     * With a page size of 10 and a record index of 25, this returns 25/10 + 1 = 3. A page size of
     * 0 throws `ArithmeticException`.
     */
    public synchronized int getPageIndex() {
        return (m_nRecordIndex / m_nPageSize) + 1;
    }

    public synchronized void setStartIndex(int nIndex) {
        m_nStartIndex = nIndex;
    }

    public synchronized int getStartIndex() {
        return m_nStartIndex;
    }

    public synchronized void setRecordIndex(int nIndex) {
        m_nRecordIndex = nIndex;
    }

    public synchronized int getRecordIndex() {
        return m_nRecordIndex;
    }

    /**
     * true when the records retrieved so far
     * don't fill the current page.
     */
    public boolean timeToGetNextBatch() {
        int nRecordsRetrieved = m_Result.getHitsReceived();
        // With a record index of 20, a page size of 10 and 25 hits received, 30 > 25 gives true.
        if ((m_nRecordIndex + m_nPageSize) > nRecordsRetrieved) {
            return true;
        }
        return false;
    }

    public void setPageSize(int nPageSize) {
        m_nPageSize = nPageSize;
    }

    public int getPageSize() {
        return m_nPageSize;
    }

    public int getNextBatchStart() {
        int nRecordsRetrieved = m_Result.getHitsReceived();
        // The start is one-based: after 25 records have been received, the next batch starts at
        // 26.
        return nRecordsRetrieved + 1;
    }

    /**
     * true when the two pages after the current one
     * have already been retrieved.
     */
    public boolean hasNext2PagesCached() {
        int nRecordsRetrieved = m_Result.getHitsReceived();
        // The test is the current page plus two more pages. With an index of 0, a page size of 10
        // and 30 hits, 30 <= 30 gives true.
        if ((m_nRecordIndex + m_nPageSize + (m_nPageSize * 2)) <= nRecordsRetrieved) {
            return true;
        }
        return false;
    }

    public String getStatus() {
        // Requires a result with a non-null message. Any prefix not matched below counts as
        // "Working...".
        String sMessage = m_Result.getStatusMessage();
        if (sMessage.startsWith("Done")) {
            m_sStatus = "Done";
        }
        else if (sMessage.startsWith("Failed")) {
            m_sStatus = "Failed";
        }
        else if (sMessage.startsWith("Stopped")) {
            m_sStatus = "Stopped";
        }
        else {
            m_sStatus = "Working...";
        }
        return m_sStatus;
    }

    public synchronized boolean getPageDone() {
        return m_bPageDone;
    }

    public synchronized void setPageDone(boolean pageDone) {
        m_bPageDone = pageDone;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("pageIndex: "       + getPageIndex());
        s.append("\n");
        s.append("hasNext2PageCached: "    + hasNext2PagesCached());
        s.append("\n");
        s.append("timeToGetNextBatch: "    + timeToGetNextBatch());
        s.append("\n");
        return s.toString();
    }

    public static String getVersion() {
        return "320.15";
    } 
}
