/*
 * A build record that keeps its own ID and client ID and reads everything else through the shared
 * database object from CASEObject. The client is looked up once and then cached. The date and
 * upload lookups are delegated straight to that database on each call. createModel starts a full
 * result model on the same database.
 */
package com.taltalix.cas;

import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.text.DateFormat;

public
class CASEBuild
    extends CASEObject
{
    private int m_nID;
    private int m_nClientID;
    private String m_sFilename;

    private CASEClient m_client;
    private int m_nJournalCnt;


    CASEBuild( CASEDatabase database,
               int id,
               int clientID )
    {
        super( database );

        m_nID = id;
        m_nClientID = clientID;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    int getClientID()
    {
        return m_nClientID;
    }

    /**
     * Synchronized so that concurrent first calls run findClientByID once and every caller sees
     * the same cached client; a lookup that throws leaves the cache empty, so the next call tries
     * again.
     */
    public synchronized
    CASEClient getClient()
        throws CASEException
    {
        if ( m_client == null )
        {
            m_client = getDatabase().findClientByID( getClientID() );
        }

        return m_client;
    }

    public
    String getFilename()
    {
        return m_sFilename;
    }

    void setFilename( String s )
    {
        m_sFilename = s;
    }

    public
    int getJournalCount()
    {
        return m_nJournalCnt;
    }

    public
    void setJournalCount( int n )
    {
        m_nJournalCnt = n;
    }

    
    /**
     * Always builds a full (non-brief) model; constructing it already calls createResults on the
     * database, so the model is ready to fill or page through.
     */
    public
    CASEResult.Model createModel( String name )
        throws CASEException
    {
        return CASEResult.Model.createFull( getDatabase(), name );
    }

    /**
     * Passes no build to the database, so the result depends only on the database and the format,
     * not on this build's ID.
     */
    public
    String getCreateDate( DateFormat fmt )
        throws CASEException
    {
        return getDatabase().getCreateDate( fmt );
    }

    /**
     * Unlike getCreateDate, this passes the build itself, so the database can pick the date for
     * this particular build.
     */
    public
    String getRequestDate( DateFormat fmt )
        throws CASEException
    {
        return getDatabase().getRequestDate( this, fmt );
    }

    public 
    String getReleaseDate( DateFormat fmt )
        throws CASEException
    {
        return getDatabase().getReleaseDate( fmt );        
    }
    
    public
    String getProfileDate( DateFormat fmt )
        throws CASEException
    {
        return getDatabase().getProfileDate( this, fmt );
    }

    /**
     * Looks up by the build's client ID, not the build ID, so every build of one client gets the
     * same answer; the database fills the two holder objects and the boolean it returns comes from
     * findUploadInfoByClientID.
     */
    public
    boolean getUploadInfo( ServerInfo serverInfo,
                           UserInfo userInfo )
        throws CASEException
    {
        return getDatabase().findUploadInfoByClientID
        ( getClientID(), serverInfo, userInfo );
    }

}
