package com.taltalix.print;

import com.taltalix.milprintable;

import java.util.List;

/**
 * Helper class for working with PrintableSource's
 */
public class PrintableSources {
    
    /**
     * Convert a simple PrintableSource into a milprintable.
     */
    public static milprintable toMilPrintable(final PrintableSource ps) {
        return new milprintable()
        {
            public void addPrintData(List prtData) {
                // A fresh PrintableData on each call, so repeated calls do not accumulate. The
                // source's lines are appended to the caller's list, after anything already in it.
                PrintableData printerData = new PrintableData();
                ps.addPrintData(printerData); // Create a new wrapper and put bits back into List
                prtData.addAll(printerData.asList());
            }
        };    
    }
    
    /**
     * Creates a new PrintDoc from the specified object.
     * 
     * <p>This method is important since it allows you to replace PrintDoc construction like this:
     * 
     * <pre>
     * new PrintDoc(new milprintable()
     * {
     *     public void addPrintData(List prtData) {
     *         ps.addPrintData(prtData);
     *     }
     * });    
     * </pre>
     * 
     * With:
     * 
     * <pre>
     * newPrintDoc(ps); 
     * </pre>
     */
    public static PrintDoc newPrintDoc(PrintableSource ps) {
        return new PrintDoc(toMilPrintable(ps));
    }    

}
