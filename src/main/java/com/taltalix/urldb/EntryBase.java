package com.taltalix.urldb;

/**
 * EntryBase
 *
 * @see UrldbManager#getBlockList getBlockList()
 * @see UrldbManager#addBlockPatterns( List ) addBlockPatterns()
 * @see UrldbManager#deleteBlockPatterns( Entry ) deleteBlockPatterns()
 * @see UrldbManager#updateBlockPatterns( Entry ) updateBlockPatterns()
 */
public class EntryBase implements Entry
{
    /**
     * List told about pattern changes through markChanged(); setPattern creates one when none has
     * been set.
     */
    protected URLDBBlockListBase m_parent;
    
    protected int m_entryId;
    protected String m_sOrigPattern;
    protected String m_sPattern;
    
    /**
     * Creates EntryBase.
     */
    public EntryBase()
    {
        super();
    }

    /**
     * Creates EntryBase.
     * @param entryId
     * @param pattern
     */
    public EntryBase(int entryId, String pattern)
    {
        // Both patterns start from the same text, so hasChanged() is false until setPattern gives
        // different text.
        m_entryId = entryId;
        m_sPattern = pattern; 
        m_sOrigPattern = pattern; 
    }

    /**
     * @return Returns the being unique block list entry id.
     */
    public int getEntryId()
    {
        return m_entryId;
    }
    
    /**
     * @param n The being unique block list entry id to set.
     */
    public void setEntryId(int n)
    {
        m_entryId = n;
    }
    
    /**
     * Returns original pattern text; never <code>null</code> 
     * (may be empty if new).
     * @return Returns the original pattern text.
     */
    public String getOriginalPattern()
    {
        return m_sOrigPattern;
    }
    
    /**
     * @param s The original pattern text to set.
     */
    public void setOriginalPattern(String s)
    {
        m_sOrigPattern = s;
    }
    
    /**
     * Returns (possibly) modified pattern text; never <code>null</code>.
     * @return Returns the pattern text.
     */
    public String getPattern()
    {
        return m_sPattern;
    }
    
    /**
     * @param s The text to set.
     */
    public void setPattern(String s)
    {
        m_sPattern = s;
        // Only text that differs from the original marks the parent. Setting the original text
        // back does not clear the parent's flag.
        if ( hasChanged() )
        {
            if ( m_parent == null )
            {
                // URLDBBlockListBase.addEntry and addPattern never set m_parent, so the entries
                // they create reach this branch.
                m_parent = new URLDBBlockListBase();
            }
            m_parent.markChanged();
        }
    }
    
    /**
     * Returns <code>true</code> if the pattern has changed.
     *  
     * @return Returns <code>true</code> if the pattern has changed;
     * otherwise returns <code>false</code>.
     */
    public boolean hasChanged()
    {
        // The original pattern must be non-null. For example, original "a*" and pattern "a*" gives
        // false; pattern "b*" gives true.
        return getOriginalPattern().equals( m_sPattern ) == false;
    }
}
