/*
 * Holds the settings that choose which parts of a record to load: fixed fields, field group tags,
 * properties, link types and several flags. The three constructor values have no setters.
 * Accounting unit, error stubs, parent item and next-number lookup can be set, while link types
 * stay empty and virtual-link processing stays off.
 */
package com.taltalix.record2;

import java.util.Collection;

public class RecordSpecImpl implements RecordSpec {
    private Collection<Integer> fixflds;
    private String fieldGroupTags;
    private Collection<String> properties;
    private String sLinkTypes = "";
    private boolean procVirtualLinks = false;
    private int acctUnit;
    /**
     * Error stubs are included unless a caller turns them off.
     */
    private boolean includeErrorStubs = true;
    private int parentItemNum;
    private boolean isFindNextRecordNums;

    public RecordSpecImpl(Collection<Integer> fixflds, String fieldtags, Collection<String> properties) {
        this.fixflds = fixflds;
        fieldGroupTags = fieldtags;
        this.properties = properties;
    }

    public static RecordSpecImpl newAllSpec() {
        // Null fixed fields and null properties both stand for all of them.
        return new RecordSpecImpl(null, " -~", null);
    }

    public Collection<Integer> getFixFlds() {
        return fixflds;
    }

    public String getFieldGroupTags() {
        return fieldGroupTags;
    }

    public Collection<String> getProperties() {
        return properties;
    }

    public String getLinkTypes() {
        return sLinkTypes;
    }

    public boolean isProcVirtualLinks() {
        return procVirtualLinks;
    }

    public int getAcctUnit() {
        return acctUnit;
    }

    public void setAcctUnit(int acctUnit) {
        this.acctUnit = acctUnit;
    }

    public boolean isIncludeErrorStubs() {
        return includeErrorStubs;
    }

    public void setIncludeErrorStubs(boolean includeErrorStubs) {
        this.includeErrorStubs = includeErrorStubs;
    }

    public int getParentItemNum() {
        return parentItemNum;
    }

    public void setParentItemNum(int parentItemNum) {
        this.parentItemNum = parentItemNum;
    }

    public boolean isFindNextRecordNums() {
        return isFindNextRecordNums;
    }

    public void setFindNextRecordNums(boolean isFindNextRecordNums) {
        this.isFindNextRecordNums = isFindNextRecordNums;
    }

    /**
     * Creates a copy of the given spec.
     * @param spec the spec to copy
     * @return the new spec
     */
    public static RecordSpecImpl newCopy(RecordSpec spec) {
        // The collections are passed by reference, so the copy shares them with the source spec;
        // link types and the virtual-link flag are not copied and keep their defaults.
        RecordSpecImpl newSpec = new RecordSpecImpl(spec.getFixFlds(), spec.getFieldGroupTags(), spec.getProperties());
        newSpec.setAcctUnit(spec.getAcctUnit());
        newSpec.setIncludeErrorStubs(spec.isIncludeErrorStubs());
        newSpec.setParentItemNum(spec.getParentItemNum());
        newSpec.setFindNextRecordNums(spec.isFindNextRecordNums());
        return newSpec;
    }
}
