package com.taltalix.urldb;

/**
 * URLDBEntry
 *
 */
public class URLDBEntry
{
    private int m_nID;
    private String m_sURL;
    
    /**
     * Creates URLDBEntry.
     */
    public URLDBEntry()
    {
        super();
    }

    /**
     * Creates URLDBEntry.
     * @param url
     */
    /**
     * An entry of the URL table: its row id and the URL.
     */
    public URLDBEntry( int id, String url )
    {
        this( url );
        m_nID = id;
    }

    public URLDBEntry( String url )
    {
        // Stored as given. The no-arg constructor leaves it null, and toString() then prints
        // "url=null".
        m_sURL = url;
    }

    /**
     * @return Returns the URL.
     */
    public int getID()
    {
        return m_nID;
    }

    public String getURL()
    {
        return m_sURL;
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.urldb.URLDBEntry#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "URLDBEntry[" );
        buf.append( "url=" + this.getURL() );
        buf.append( "]" );
        return buf.toString();
    }
    
}
