/*
 * A client record holding site, affiliation, active flag and a few editable settings. Dates,
 * rules, journal counts and publish files are fetched from the shared database on each call. The
 * four date getters format their results through one cached SimpleDateFormat that takes the
 * client's time zone. save() writes the current field values back through updateClient.
 */
package com.taltalix.cas;

import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public
class CASEClient
    extends CASEObject
{
    private int m_nID;
    private String m_sSite;
    private String m_sTimeZone;
    private String m_sAffil;
    private boolean m_bActive;
    private String m_sURLRewrite;
    private String m_sEmail;
    private String m_sFTPUser;
    private String m_sWebUser;

    
    /**
     * Created on first use by getDateFormat and reused after that; its time zone is reapplied on
     * each getDateFormat call.
     */
    private DateFormat m_dateFormat;

    
    CASEClient( CASEDatabase database,
                int id,
                String site,
                String affil,
                boolean active )
    {
        super( database );

        m_nID = id;
        m_sSite = site;
        m_sAffil = affil;
        m_bActive = active;
    }


    public
    int getID()
    {
        return m_nID;
    }

    public
    String getSite()
    {
        return m_sSite;
    }

    public
    String getTimeZone()
    {
        return m_sTimeZone;
    }

    public void setTimeZone(String timeZone) {
        m_sTimeZone = timeZone;
    }
    
    
    public
    String getAffiliation()
    {
        return m_sAffil;
    }

    public
    boolean isActive()
    {
        return m_bActive;
    }

    public
    String getURLRewrite()
    {
        return m_sURLRewrite;
    }

    public
    void setURLRewrite( String rewrite )
    {
        m_sURLRewrite = rewrite;
    }

    public
    String getEmail()
    {
        return m_sEmail;
    }

    public
    void setEmail( String email )
    {
        m_sEmail = email;
    }


    public
    String getFTPUser()
    {
        return m_sFTPUser;
    }

    void setFTPUser( String ftpUser )
    {
        m_sFTPUser = ftpUser;
    }


    public
    String getWebUser()
    {
        return m_sWebUser;
    }

    void setWebUser( String webUser )
    {
        m_sWebUser = webUser;
    }

    /**
     * The display name is the site and the affiliation joined by a colon, for example site "north"
     * and affiliation "med" give "north:med"; a null part is appended as the text "null".
     */
    public
    CASEObject.NameProxy createNameProxy()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( getSite() );
        buf.append( ':' );
        buf.append( getAffiliation() );
        return createNameProxy( buf.toString() );
    }

    
    /**
     * Passing null as the db asks findRules for this client's rules without narrowing them to one
     * database.
     */
    public
    List getRules()
        throws CASEException
    {
        return getDatabase().findRules( this, null );
    }

    public
    List getRules(CASEDb db)
        throws CASEException
    {
        return getDatabase().findRules( this, db );
    }

    
    /**
     * Like the other date getters below, this declares no checked exception and returns whatever
     * string the database builds with this client's date format.
     */
    public 
    String getReleaseDate()
    {
        return getDatabase().findReleaseDateByClientID( getID(), getDateFormat() );
    }
    
    public
    String getProfileDate()
    {
        return getDatabase().findProfileDateByClientID
        ( getID(), getDateFormat() );
    }

    public
    String getRequestDate()
    {
        return getDatabase().findRequestDateByClientID
        ( getID(), getDateFormat() );
    }

    public
    String getBuildDate()
    {
        return getDatabase().findBuildDateByClientID
        ( getID(), getDateFormat() );
    }

    /**
     * The pattern is fixed, but the time zone comes from the client on each call, so a zone set
     * with setTimeZone applies to the next formatted date. A null or empty zone leaves the
     * format's current zone in place, which on first creation is the JVM default.
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise.
     */
    private
    DateFormat getDateFormat()
    {
        if (m_dateFormat == null) {
            m_dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        }

        String id = getTimeZone();
        if (id != null && id.length() > 0) {
            TimeZone tz = TimeZone.getTimeZone( id );
            if (tz != null) {
                m_dateFormat.setTimeZone( tz );
            }
        }
        
        return m_dateFormat;
    }

    
    public
    int getJournalCount()
    {
        return getDatabase().findJournalCountByClientID( getID() );
    }

    
    /**
     * Only this call persists what setTimeZone, setURLRewrite, setEmail and the package-private
     * setters changed; until then those values live only in this object.
     */
    public
    void save()
        throws CASEException
    {
        getDatabase().updateClient( this );
    }

    public
    boolean getUploadInfo( ServerInfo serverInfo,
                           UserInfo userInfo )
        throws CASEException
    {
        return getDatabase().findUploadInfoByClientID( getID(), serverInfo, userInfo );
    }

    /**
     * Resolved by the database from the whole client object rather than from its ID alone.
     */
    public
    String getLatestPublishFile()
        throws CASEException
    {
        return getDatabase().findLatestPublishFile( this );
    }

}
