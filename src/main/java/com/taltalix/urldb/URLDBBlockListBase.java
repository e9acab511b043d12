/*
 * Keeps an in-memory block list plus a change log. The entries list holds the current patterns,
 * while added and removed record which entries were created or dropped, and a flag notes any edit.
 * Rows already stored are loaded with addEntry, which logs nothing; edits go through addPattern
 * and removeEntryAt, which update the log and set the flag. Every list is created lazily on first
 * access.
 */
package com.taltalix.urldb;

import java.util.ArrayList;
import java.util.List;

/**
 * URLDBBlockListBase
 *
 */
public class URLDBBlockListBase implements URLDBBlockList
{
    /**
     * Declared with a wildcard but only ever filled with EntryBase objects, which is what lets
     * getEntries cast it back.
     */
    protected List<? extends Entry> m_entries;
    
    protected List<Entry> m_added;
    
    protected List<Entry> m_removed;
    
    protected boolean m_bChanged;
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#getEntries()
     */
    public List<EntryBase> getEntries()
    {
        if ( m_entries == null )
        {
            m_entries = new ArrayList<EntryBase>();
        }
        return (List<EntryBase>) m_entries;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#getAdded()
     */
    public List<Entry> getAdded()
    {
        if ( m_added == null )
        {
            m_added = new ArrayList<Entry>();
        }
        return m_added;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#getRemoved()
     */
    public List<Entry> getRemoved()
    {
        if ( m_removed == null )
        {
            m_removed = new ArrayList<Entry>();
        }
        return m_removed;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#getChanged()
     */
    public boolean getChanged()
    {
        return m_bChanged;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#size()
     */
    public int size()
    {
        // getEntries never returns null, so this always gives the list size; an untouched list
        // yields 0.
        return getEntries() == null ? 0 : getEntries().size();
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#getEntryAt(int)
     */
    public Entry getEntryAt( int index )
    {
        return (Entry) getEntries().get( index );
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#addEntry(int, java.lang.String)
     */
    @Override
    public void addEntry(int entryId, String pattern)
    {
        // Loads a known row: it is not put in added and the changed flag is left alone.
        getEntries().add(new EntryBase( entryId, pattern )); 
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#addPattern(java.lang.String)
     */
    public boolean addPattern( String pattern )
    {
        // New patterns get id -1; the same object goes into both entries and added.
        EntryBase entry = new EntryBase( -1, pattern );
        getEntries().add( entry );
        getAdded().add( entry );
        
        this.markChanged();
        return true;
    }
    
    /**
     * Remove the entry at specified index.
     * 
     * @param index
     * @return <code>true</code> if removed.
     */
    public boolean removeEntryAt(int index)
    {
        // An index outside the list makes remove throw rather than return false.
        EntryBase removed = getEntries().remove( index );
        if ( removed != null )
        {
            // An entry added and then removed is just dropped from added, so it never shows as
            // removed. For example, addPattern("a") and then removing it leaves added and removed
            // empty while getChanged stays true.
            if ( !removeAddedEntry( removed ) )
            {
                getRemoved().add( removed );
            }
            this.markChanged();
            return true;
        }
        return false;
    }
    
    private boolean removeAddedEntry( Entry entry )
    {
        for ( int i = 0; i < getAdded().size(); i++ )
        {
            // Compares by identity, so another entry with the same pattern text is not matched.
            if ( getAdded().get( i ) == entry )
            {
                getAdded().remove( i );
                return true;
            }
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#markChanged()
     */
    public void markChanged()
    {
        // Nothing in this class resets the flag to false.
        m_bChanged = true;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBBlockList#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "URLDBBlockList[" );
        buf.append( "size=" + this.size() );
        buf.append( "]" );
        return buf.toString();
    }
    
}
