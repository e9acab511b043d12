package com.taltalix.iiimanager.monitor;

import java.io.Serializable;

/**
 * Request counters of a servlet, a context or a request processor: requests served, errors,
 * the longest and the total processing time (ms).
 */
public class RequestStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long requestCount;
    private long errorCount;
    private long maxTime;
    private long processingTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(long requestCount) {
        this.requestCount = requestCount;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public long getProcessingTime() {
        return processingTime;
    }

    public void setProcessingTime(long processingTime) {
        this.processingTime = processingTime;
    }

    /**
     * Sets all counters back to zero; the name is kept.
     */
    public void clear() {
        requestCount = 0;
        errorCount = 0;
        maxTime = 0;
        processingTime = 0;
    }

    public String toString() {
        return name + ": requests=" + requestCount + ", errors=" + errorCount + ", maxTime=" + maxTime
            + ", processingTime=" + processingTime;
    }
}
