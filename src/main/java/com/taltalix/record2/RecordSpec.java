package com.taltalix.record2;

import java.util.Collection;

/**
 * Selects what a load fetches. Null fixed fields or properties mean all, and an empty link type
 * string means no links are followed.
 */
public interface RecordSpec {
    /**
     * returns a list of fixed field numbers to be loaded.  If null, then all. 
     */
    public Collection<Integer> getFixFlds();
    
    /** 
     * returns a string of field tags to be loaded.
     */
    public String getFieldGroupTags();
    
    /** 
     * returns a list of record properties to be loaded.
     * @return list of properties, if empty list, then none, if null, then getAll.
     */
    public Collection<String> getProperties();
    
    public boolean isProcVirtualLinks(); 
    
    /**
     * A comma delimited list of links that should be followed
     * the "" is returned when none should be followed.
     */ 
    public String getLinkTypes();
    
    /**
     * Returns the default accounting unit for any new links added to the record
     */
    public int getAcctUnit();
    
    /*
     * Whether error stubs are included
     */
    public boolean isIncludeErrorStubs();
    
    /*
     * The parent item number
     */
    public int getParentItemNum();
    
    /*
     * Whether the next record numbers should be looked up
     */
    public boolean isFindNextRecordNums();
}
