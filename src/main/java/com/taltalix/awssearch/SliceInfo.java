package com.taltalix.awssearch;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains details about a search slice.
 *
 *<p>
 * <span class="BoldItalic">--&gt;</span>  This class <span class="Strong">does</span>
 * have to be localized.  It contains code values and prefixes that are data.
 * </p>
 */
public class SliceInfo
{
    /**
     * The unique key for this slice
     */
    private String m_sKey;
    
    /**
     * The name for this slice
     */
    private String m_sName;
    
    /**
     * The returned default alias prefix.
     */
    private String m_sDefaultAlias;
    
    /**
     * the search slice alias prefixes
     */
    private Set<String> m_lAliases = null;
    
    /**
     * Create instance tied to indicated key and name.
     * 
     * @param sKey Search slice key.
     * @param sName Search slice name.
     */
    public SliceInfo(String sKey, String sName)
    {
        m_sKey = sKey;
        m_sName = sName;
        
        m_sDefaultAlias = null;
        // Starts empty, so getAliasPrefixes returns an empty set, not null, before any alias is
        // added.
        m_lAliases = new HashSet<String>();
    }
    
    /**
     * Adds an alias prefix to this slice.
     * 
     * @param sPrefix Alias prefix; ignored if <code>null</code>.
     */
    public void addAliasPrefix(String sPrefix)
    {
        if (sPrefix == null)
        {
            return;
        }
        
        if (m_lAliases == null)
        {
            m_lAliases = new HashSet<String>();
        }

        // The set ignores duplicates and has no stable order, so the default is tracked
        // separately.
        m_lAliases.add(sPrefix);
        
        /*
         * If the default alias hasn't been set, make the passed value the default alias
         */
        if (m_sDefaultAlias == null)
        {
            // The first non-null prefix stays the default. Later additions never replace it.
            m_sDefaultAlias = sPrefix;
        }
    }
    
    /**
     * Returns the key for this slice
     */
    public String getSliceKey()
    {
        return m_sKey;
    }
    
    /**
     * Returns the name for this slice
     */
    public String getSliceName()
    {
        return m_sName;
    }

    /**
     * Get the search slice alias prefixes. Returned prefixes
     * are added to search queries to specify the general
     * algorithm it should search. The returned prefixes
     * must be a non-null collection.
     * 
     * @return Search slice aliases prefixes or empty collection.
     */
    public Set<String> getAliasPrefixes()
    {
        // Returns the internal set itself. Adding through it does not set the default alias.
        return m_lAliases;
    }
    
    /**
     * Get the search slice default alias prefix.
     */
    public String getDefaultAlias()
    {
        return m_sDefaultAlias;
    }

    /**
     * Test for equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if ( (obj instanceof SliceInfo==false) || !obj.getClass().equals(this.getClass()) )
        {
            return false;
        }
        
        SliceInfo sliceInfo = (SliceInfo)obj;
        
        return this.getSliceKey().equals(sliceInfo.getSliceKey());
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode()
    {
        // The key must be non-null, because equals and hashCode both dereference it. The same key
        // gives the same hash, matching equals.
        return this.getSliceKey().hashCode() + 37;
    }
}
