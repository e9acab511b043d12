package com.taltalix.urldb;

import java.util.List;

/**
 * URLDBQuery is used to encapsulate a specialized query of the URLDB.
 * The initial use is to query for all query results of a specific type
 * or types.
 *
 */
public class URLDBQuery
{
    private List<UrldbResponseType.Type> m_types;
    
    /**
     * Creates URLDBQuery.
     */
    public URLDBQuery()
    {
        super();
    }

    /**
     * Creates URLDBQuery.
     * @param types
     */
    public URLDBQuery( List<UrldbResponseType.Type> types )
    {
        // The list is kept by reference, so later changes by the caller show through the getters.
        m_types = types;
    }

    /**
     * @return Returns the m_types.
     */
    public List<UrldbResponseType.Type> getResponseTypes()
    {
        return m_types;
    }
    
    /**
     * 0 when no list was given.
     */
    public int getResponseTypeCount()
    {
        return m_types != null ? m_types.size() : 0;
    }
    
    /**
     * Returns the response type.
     * @param index
     * @return response type
     */
    public UrldbResponseType.Type getResponseTypeAt( int index )
    {
        // Returns null, not an exception, when there is no list or the index is out of range.
        if ( m_types != null && index >= 0 && index < m_types.size() )
        {
            return m_types.get( index );
        }
        return null;
    }
    
}
