/*
 * Wraps an Integer as an exportable cell and converts it to Double on request, passing a missing
 * value through as null.
 */
package com.taltalix.statistics;

import org.apache.log4j.Logger;

/**
 * Exportable cell holding an Integer value.
 */
public class NumericCell extends ExportableCell<Integer> {
    private static final Logger logger = 
        Logger.getLogger(NumericCell.class);
    
    public NumericCell(Integer _data) {
        super(_data);
    }
    
    Double asDouble() {
        Integer data = getData();
        if (data != null) {
            return getData().doubleValue();
        } 
        else {
            // A null Integer yields null rather than 0.0, so an empty cell stays distinct from
            // zero.
            return null;
        }
        
    }

}
