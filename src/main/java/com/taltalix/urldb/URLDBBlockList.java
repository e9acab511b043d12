package com.taltalix.urldb;

import java.util.List;

/**
 * URLDBBlockList
 *
 */
public interface URLDBBlockList
{
    /**
     * Returns list entries or an empty list.
     * @return Returns list entries or an empty list.
     */
    public List<? extends Entry> getEntries();
    
    /** 
     * Returns an empty list or list of added entries.
     * @return Returns list of added entries.
     */
    public List<? extends Entry> getAdded();
    
    /** 
     * Returns an empty list or list of removed entries.
     * @return Returns list of removed entries.
     */
    public List<? extends Entry> getRemoved();
    
    /**
     * Returns <code>true</code> if a pattern has been added or removed
     * from the block list.
     * @return Returns <code>true</code> if the block list has been modified;
     * otherwise returns <code>false</code>.
     */
    public boolean getChanged();
    
    /**
     * Returns 0, or the number of entries in the knows block list.
     * @return Returns the number of entries.
     */
    public int size();
    
    /**
     * Returns the entry at the specified index.
     * @param index numeric index
     * @return entry
     */
    public Entry getEntryAt( int index );
    
    /**
     * In URLDBBlockListBase this adds to the entry list only. It does not record the entry as
     * added and does not mark the list changed.
     */
    public void addEntry( int entryId, String pattern );
    
    /**
     * In URLDBBlockListBase the new entry gets id -1 and is recorded as added, the list is marked
     * changed, and the result is always true.
     */
    public boolean addPattern( String pattern );
    
    /**
     * Remove the entry at specified index.
     * 
     * @param index
     * @return <code>true</code> if removed.
     */
    public boolean removeEntryAt( int index );
    
    /**
     * Sets the flag that getChanged() reports; nothing shown here clears it.
     */
    public void markChanged();
    
    /**
     * Returns description.
     * @return description
     */
    public String toString();
}
