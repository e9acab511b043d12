/*
 * A provider with a numeric ID and a provider-ID string. Its entries are fetched from the shared
 * database on each getDbs call, and its display proxy uses the provider-ID string.
 */
package com.taltalix.cas;

import java.util.List;

public
class CASEProvider
    extends CASEObject
{
    private int m_nID;
    private String m_sProviderID;


    CASEProvider( CASEDatabase database,
                  int id,
                  String providerID )
    {
        super( database );

        m_nID = id;
        m_sProviderID = providerID;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    String getProviderID()
    {
        return m_sProviderID;
    }


    public
    CASEObject.NameProxy createNameProxy()
    {
        return createNameProxy( getProviderID() );
    }


    /**
     * Not cached: each call asks the database again, so a new list comes back every time.
     */
    public
    List getDbs()
        throws CASEException
    {
        return getDatabase().findDbsForProvider( this );
    }

}
