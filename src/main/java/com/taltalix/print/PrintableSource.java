package com.taltalix.print;

/**
 * A simple interface for an object that can add itself back to the data that needs to be printed.
 */
public interface PrintableSource {
    
    /**
     * Add the data from this object to the list of data that needs to be printed.
     */
    public void addPrintData(PrintableData data);
}
