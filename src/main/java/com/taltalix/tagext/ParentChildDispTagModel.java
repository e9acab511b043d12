package com.taltalix.tagext;

import java.util.List;

/**
 * <p>Container class holding the data to be displayed by the ParentChildDispTag class.</p>
 *
 */

public class ParentChildDispTagModel {

    // List of data which needs to be printed in the parents table
    private List parentLabels;

    // List of data to be entered in the parent table
    private List parentValues;

    // List of data which needs to be printed in the child table
    private List childLabels;

    // List of data to be entered in the child table
    private List childValues;

    /**
     * This is an optional caption. The tag HTML-filters it and shows it as a two-column header
     * cell above each table.
     */
    private String sHeader;

    public void setParentLabels(List l) {
        parentLabels = l;
    }

    /**
     * A flat list with one value per parent label, paired in order.
     */
    public void setParentValues(List l) {
        parentValues = l;
    }

    public void setChildLabels(List l) {
        childLabels = l;
    }

    /**
     * Each element is one child row and must itself be iterable, e.g. a List or an array.
     */
    public void setChildValues(List l) {
        childValues = l;
    }

    public void setHeader(String s) {
        sHeader = s;
    }

    public List getParentLabels() {
        return parentLabels;
    }

    public List getParentValues() {
        return parentValues;
    }

    public List getChildLabels() {
        return childLabels;
    }

    public List getChildValues() {
        return childValues;
    }

    public String getHeader() {
        return sHeader;
    }

}
