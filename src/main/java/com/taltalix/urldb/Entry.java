package com.taltalix.urldb;

/**
 * Entry encapsulates a block list entry in the URLDB. Note that the 
 * {@link #getPattern pattern} can change, but the 
 * {@link #getOriginalPattern original pattern} will never change. 
 *
 * @see UrldbManager#getBlockList getBlockList()
 * @see UrldbManager#addBlockPatterns( List ) addBlockPatterns()
 * @see UrldbManager#deleteBlockPatterns( Entry ) deleteBlockPatterns()
 * @see UrldbManager#updateBlockPatterns( Entry ) updateBlockPatterns()
 */
public interface Entry
{
    /** @return unique block list entry id */
    public int getEntryId();
    /** @param n unique block list entry id */
    public void setEntryId( int n );
    
    /** 
     * @return original pattern text; never <code>null</code> 
     * (may be empty if new) 
     */
    public String getOriginalPattern();
    /** @param s original pattern text */
    public void setOriginalPattern( String s );
    
    /** @return (possibly) modified pattern text; never <code>null</code> */
    public String getPattern();
    /** @param s text */
    public void setPattern( String s );
    
    /** @return <code>true</code> if the pattern has changed */
    public boolean hasChanged();
    
    /** @return description */
    public String toString();
}
