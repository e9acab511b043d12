/*
 * Holds the thirteen parameters of a PubdispOrderParams as mutable fields. An instance is filled
 * either by copying another PubdispOrderParams through its getters or by passing every value to
 * the full constructor. After that, each value can be changed through its setter, and toString
 * renders all of them.
 */
package com.taltalix.bib.stub;

import com.taltalix.bib.PubdispOrderParams;
import com.taltalix.bib.PubdispSuppressionOption;
import com.taltalix.record2.RecordKey;

/**
 * Stub implementation of the <code>PubdispOrderParams</code> interface.
 */
public class PubdispOrderParamsStub implements PubdispOrderParams {

    private RecordKey bibKey;
    private String scopeMask;
    /**
     * inScopeOnly, availsOnly and doSort are independent flags; nothing here makes one depend on
     * another.
     */
    private boolean inScopeOnly;
    private boolean availsOnly;
    /**
     * May be null; toString guards against that, but nothing else here does.
     */
    private PubdispSuppressionOption suppressionOption;
    private boolean doSort;
    /**
     * offset, pageSize and maxLocations are stored as given with no range check, so zero or
     * negative values pass through unchanged.
     */
    private int offset;
    private int pageSize;
    private String langCode;
    private int maxLocations;
    /**
     * ip and port are kept as separate values, and port is a plain int with no check that it falls
     * in a valid port range.
     */
    private String ip;
    private int port;
    private String homeLib;

    /**
     * Takes a snapshot of that by reading each getter once. Reference values such as bibKey and
     * suppressionOption are shared rather than copied, and a null that throws NullPointerException
     * at the first getter.
     */
    public PubdispOrderParamsStub(PubdispOrderParams that) {
        this.bibKey = that.getBibKey();
        this.scopeMask = that.getScopeMask();
        this.inScopeOnly = that.isInScopeOnly();
        this.availsOnly = that.isAvailsOnly();
        this.suppressionOption = that.getSuppressionOption();
        this.doSort = that.isDoSort();
        this.offset = that.getOffset();
        this.pageSize = that.getPageSize();
        this.langCode = that.getLangCode();
        this.maxLocations = that.getMaxLocations();
        this.ip = that.getIp();
        this.port = that.getPort();
        this.homeLib = that.getHomeLib();
    }

    /**
     * Parameters follow the field order, which is also the order toString prints them in. Because
     * several boolean and int parameters sit next to each other, swapping two of them still
     * compiles.
     */
    public PubdispOrderParamsStub(RecordKey bibKey, String scopeMask, boolean inScopeOnly,
            boolean availsOnly, PubdispSuppressionOption suppressionOption, boolean doSort,
            int offset, int pageSize, String langCode, int maxLocations, String ip, int port,
            String homeLib) {
        this.bibKey = bibKey;
        this.scopeMask = scopeMask;
        this.inScopeOnly = inScopeOnly;
        this.availsOnly = availsOnly;
        this.suppressionOption = suppressionOption;
        this.doSort = doSort;
        this.offset = offset;
        this.pageSize = pageSize;
        this.langCode = langCode;
        this.maxLocations = maxLocations;
        this.ip = ip;
        this.port = port;
        this.homeLib = homeLib;
    }

    @Override
    public RecordKey getBibKey() {
        return bibKey;
    }

    /**
     * Setters assign without validation, so a copy made with the other constructor can be adjusted
     * one value at a time without affecting the source object's fields.
     */
    public void setBibKey(RecordKey bibKey) {
        this.bibKey = bibKey;
    }

    @Override
    public String getScopeMask() {
        return scopeMask;
    }

    public void setScopeMask(String scopeMask) {
        this.scopeMask = scopeMask;
    }

    @Override
    public boolean isInScopeOnly() {
        return inScopeOnly;
    }

    public void setInScopeOnly(boolean inScopeOnly) {
        this.inScopeOnly = inScopeOnly;
    }

    @Override
    public boolean isAvailsOnly() {
        return availsOnly;
    }

    public void setAvailsOnly(boolean availsOnly) {
        this.availsOnly = availsOnly;
    }

    @Override
    public PubdispSuppressionOption getSuppressionOption() {
        return suppressionOption;
    }

    public void setSuppressionOption(PubdispSuppressionOption suppressionOption) {
        this.suppressionOption = suppressionOption;
    }

    @Override
    public boolean isDoSort() {
        return doSort;
    }

    public void setDoSort(boolean doSort) {
        this.doSort = doSort;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    @Override
    public int getMaxLocations() {
        return maxLocations;
    }

    public void setMaxLocations(int maxLocations) {
        this.maxLocations = maxLocations;
    }

    @Override
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getHomeLib() {
        return homeLib;
    }

    public void setHomeLib(String homeLib) {
        this.homeLib = homeLib;
    }

    @Override
    public String toString() {
        // Produces the class name followed by each field in declaration order, e.g.
        // "com.taltalix.bib.stub.PubdispOrderParamsStub={bibKey=..., scopeMask=..., ..., homeLib=...}".
        // suppressionOption is printed through getCode(), and like other null fields prints as
        // "null" when it is null.
        final String s = getClass().getName() +
                "={" +
                "bibKey=" + bibKey +
                ", " +
                "scopeMask=" + scopeMask +
                ", " +
                "inScopeOnly=" + inScopeOnly +
                ", " +
                "availsOnly=" + availsOnly +
                ", " +
                "suppressionOption=" + (suppressionOption == null ? null : suppressionOption.getCode()) +
                ", " +
                "doSort=" + doSort +
                ", " +
                "offset=" + offset +
                ", " +
                "pageSize=" + pageSize +
                ", " +
                "langCode=" + langCode +
                ", " +
                "maxLocations=" + maxLocations +
                ", " +
                "ip=" + ip +
                ", " +
                "port=" + port +
                ", " +
                "homeLib=" + homeLib +
                "}";
        return s;
    }

}
