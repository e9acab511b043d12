/*
 * One request and the times of its build and publish steps, as given to the constructor. The error
 * text for each step is not passed in. It is loaded from the shared database the first time it is
 * read, then cached. A step ID of 0 or less means there is no step to look up.
 */
package com.taltalix.cas;

import java.util.Date;

public
class CASERequest
    extends CASEObject
{
    private int m_nID;
    private Date m_requested;

    private int m_nBuildID;
    private Date m_buildStarted;
    private Date m_buildFinished;
    /**
     * Null means not loaded yet; after the first read it holds the database text, "" or
     * "<exception>".
     */
    private String m_sBuildError;

    private int m_nPublishID;
    private Date m_publishStarted;
    private Date m_publishFinished;
    private String m_sPublishError;


    CASERequest( CASEDatabase database,
                 int id,
                 Date requested,
                 int buildID,
                 Date buildStarted,
                 Date buildFinished,
                 int publishID,
                 Date publishStarted,
                 Date publishFinished )
    {
        super( database );

        m_nID = id;
        m_requested = requested;
        m_nBuildID = buildID;
        m_buildStarted = buildStarted;
        m_buildFinished = buildFinished;
        m_nPublishID = publishID;
        m_publishStarted = publishStarted;
        m_publishFinished = publishFinished;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    Date getRequested()
    {
        return m_requested;
    }


    
    public
    int getBuildID()
    {
        return m_nBuildID;
    }

    public
    Date getBuildStarted()
    {
        return m_buildStarted;
    }

    public
    Date getBuildFinished()
    {
        return m_buildFinished;
    }

    /**
     * Synchronized so the lookup runs once. With a build ID of 0 or less the result is "" and no
     * query is made. If findErrorByBuild throws, "<exception>" is cached and the lookup is not
     * tried again. If the database returns null, the field stays null and the next call queries
     * again.
     */
    public synchronized
    String getBuildError()
    {
        if ( m_sBuildError == null )
        {
            if ( getBuildID() > 0 )
            {
                try
                {
                    m_sBuildError = getDatabase().findErrorByBuild( getBuildID() );
                }
                catch ( CASEException x )
                {
                    m_sBuildError = "<exception>";
                }
            }
            else
            {
                m_sBuildError = "";
            }
        }

        return m_sBuildError;
    }
    
    public
    int getPublishID()
    {
        return m_nPublishID;
    }

    public
    Date getPublishStarted()
    {
        return m_publishStarted;
    }

    public
    Date getPublishFinished()
    {
        return m_publishFinished;
    }

    /**
     * Works the same way as getBuildError but keyed by the publish ID and findErrorByPublish: ""
     * with no query when the ID is 0 or less, a cached "<exception>" when the lookup throws.
     */
    public synchronized
    String getPublishError()
    {
        if ( m_sPublishError == null )
        {
            if ( getPublishID() > 0 )
            {
                try
                {
                    m_sPublishError = getDatabase().findErrorByPublish( getPublishID() );
                }
                catch ( CASEException x )
                {
                    m_sPublishError = "<exception>";
                }
            }
            else
            {
                m_sPublishError = "";
            }
        }

        return m_sPublishError;
    }
    
}
