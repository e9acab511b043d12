/*
 * A database entry from a provider, with IDs, names and a source. It carries two flags, new and
 * unique, that callers set. Equality and hashing use only the numeric ID. Sorting uses the
 * normalized name, so sorted order and equality are decided by different fields. The title count
 * is queried from the shared database on each call.
 */
package com.taltalix.cas;

public
class CASEDb
    extends CASEObject
    implements Comparable
{
    private int m_nID;
    private int m_nProviderID;
    private String m_sProviderName;
    private String m_sDbID;
    private String m_sName;
    private String m_sNormName;
    private String m_sAdminName;
    private String m_sSource;

    /**
     * Set only by package code through setNew; there is no public setter.
     */
    private boolean m_bNew;
    /**
     * Defaults to true, so an entry counts as unique until a caller clears it with
     * setUnique(false).
     */
    private boolean m_bUnique = true;
    
    CASEDb( CASEDatabase database,
            int id,
            int providerID,
            String sProviderName,
            String dbID,
            String name,
            String normName,
            String adminName,
            String source )
    {
        super( database );

        m_nID = id;
        m_nProviderID = providerID;
        m_sProviderName = sProviderName;
        m_sDbID = dbID;
        m_sName = name;
        m_sNormName = normName;
        m_sAdminName = adminName;
        m_sSource = source;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    int getProviderID()
    {
        return m_nProviderID;
    }

    public
    String getProviderName()
    {
        return m_sProviderName;
    }

    public
    String getDbID()
    {
        return m_sDbID;
    }

    public
    String getName()
    {
        return m_sName;
    }

    public
    String getNormName()
    {
        return m_sNormName;
    }

    public
    String getAdminName()
    {
        return m_sAdminName;
    }


    public
    String getSource()
    {
        return m_sSource;
    }


    void setNew(boolean b)
    {
        m_bNew = b;
    }

    public
    boolean isNew()
    {
        return m_bNew;
    }
    
    public
    void setUnique(boolean b)
    {
        m_bUnique = b;
    }

    public
    boolean isUnique()
    {
        return m_bUnique;
    }
    
    public
    int getTitleCount()
    {
        return getDatabase().findTitleCountForDb( getID() );
    }


    /**
     * Both names must be non-null. Whitespace is removed from both before the containment test, so
     * name "Health Source Plus" and admin name "HealthSource" match and the name alone is
     * returned. When the admin name is not found inside the name, for example name "Nursing" and
     * admin name "Medline", the result is "Nursing - Medline".
     */
    public
    String getDisplayName()
    {
        String sAdminName = getAdminName();
        String sName = getName();

        if( sName.replaceAll("\\s", "").indexOf( sAdminName.replaceAll("\\s", "") ) >= 0 )
            return sName;
        else
            return new StringBuffer(sName).append( " - " ).append( sAdminName ).toString();
    }


    /**
     * The proxy text is the name followed by the DbID in parentheses, for example "Nursing
     * (NUR1)".
     */
    public
    CASEObject.NameProxy createNameProxy()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( getName() );
        buf.append( " (" );
        buf.append( getDbID() );
        buf.append( ")" );
        return createNameProxy( buf.toString() );
    }

    
    /**
     * Two entries are equal when their numeric IDs match, whatever their names; hashCode returns
     * the same ID, so the two stay consistent in hash collections.
     */
    public
    boolean equals( Object obj )
    {
        if ( obj instanceof CASEDb )
        {
            CASEDb db = (CASEDb)obj;
            return getID() == db.getID();
        }

        return false;
    }

    public
    int hashCode()
    {
        return getID();
    }
    

    // java.lang.Comparable interface

    
    public
    int compareTo( Object obj )
    {
        // Entries are ordered by normalized name with String.compareTo, so two entries with
        // different IDs and the same normalized name compare as 0 but are not equal. Any object
        // that is not a CASEDb makes this return -1, and a null normalized name on this entry
        // throws.
        if ( obj instanceof CASEDb )
        {
            return getNormName().compareTo( ((CASEDb)obj).getNormName() );
        }

        return -1;
    }

}
