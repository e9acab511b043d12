/*
 * A rule tying a client to a database entry, with an include-title flag, a date range, titles and
 * content types. Rules made by newRule get negative IDs from a shared counter, and isNew is true
 * for those. They start with empty titles and content types and make no query. Title and
 * content-type lists are loaded once and cached; their setters write to the database and drop the
 * cache. The flag and date setters record a change only when the value really differs, and save()
 * writes the rule and clears that mark.
 */
package com.taltalix.cas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public
class CASERule
    extends CASEObject
{
    /**
     * One shared empty array, returned when there are no content types, so callers get an array
     * and never null.
     */
    private static String[] EMPTY_ARRAY = new String[ 0 ];
    
    /**
     * Shared by all rules. It starts at -1 and goes down by one with each rule newRule creates, so
     * those IDs are -1, -2, -3 and so on.
     */
    private static int NEXT_NEW_ID = -1;
    
    private int m_nID;
    private int m_nClientID;
    private int m_nDbID;
    private boolean m_bIncludeTitle;

    private List m_titles;
    private String[]  m_contentTypes;
    
    private String m_sStartDate;
    private String m_sEndDate;

    /**
     * Set by the flag and date setters only on a real change, and cleared by a successful save.
     */
    private boolean m_bChanged;
    

    CASERule( CASEDatabase database,
              int id,
              int clientID,
              int dbID,
              boolean includeTitle,
              String startDate,
              String endDate )
    {
        super( database );

        m_nID = id;
        m_nClientID = clientID;
        m_nDbID = dbID;
        m_bIncludeTitle = includeTitle;
        m_sStartDate = startDate;
        m_sEndDate = endDate;
    }


    /**
     * The client and db must be non-null. The new rule includes titles and has both dates set to
     * "0000-00-00", the same value the date setters use for null or empty input.
     */
    public static
    CASERule newRule( CASEDatabase database,
                      CASEClient client,
                      CASEDb db )
    {
        return new CASERule( database,
                             getNextNewID(),
                             client.getID(),
                             db.getID(),
                             true,
                             "0000-00-00",
                             "0000-00-00" );
    }


    /**
     * Synchronized because it reads and then decrements a static counter; two threads could
     * otherwise get the same ID.
     */
    private static synchronized
    int getNextNewID()
    {
        return NEXT_NEW_ID--;
    }


    public
    boolean isNew()
    {
        return getID() < 0;
    }


    public
    int getID()
    {
        return m_nID;
    }

    /**
     * Package-private, so only code in this package can replace the ID; a value of 0 or more makes
     * isNew false, and later title and content-type reads then query the database.
     */
    void setID( int n )
    {
        m_nID = n;
    }
    

    public
    int getClientID()
    {
        return m_nClientID;
    }

    public
    int getDbID()
    {
        return m_nDbID;
    }

    public
    boolean isIncludeTitle()
    {
        return m_bIncludeTitle;
    }

    /**
     * Setting the value the rule already has leaves the change mark untouched.
     */
    public
    void setIncludeTitle( boolean b )
    {
        boolean oldValue = isIncludeTitle();
        if ( b != oldValue )
        {
            m_bIncludeTitle = b;
            m_bChanged = true;
        }
    }


    /**
     * The list is loaded once and cached, and a new rule gets an empty list with no query.
     * setTitles writes through the database and drops this list so the next read reloads it.
     */
    private synchronized
    List getTitles()
        throws CASEException
    {
        if ( m_titles == null )
        {
            if ( isNew() )
            {
                m_titles = new ArrayList();
            }
            else
            {
                m_titles = getDatabase().findTitlesForRule( this );
            }
        }

        return m_titles;
    }

    public
    int getTitleCount()
        throws CASEException
    {
        return getTitles().size();
    }

    /**
     * The index must be from 0 to getTitleCount() - 1; the entry is cast to String, so the
     * database list is expected to hold strings.
     */
    public
    String getTitleAt( int i )
        throws CASEException
    {
        return (String)getTitles().get( i );
    }

    public
    Iterator titles()
        throws CASEException
    {
        return getTitles().iterator();
    }

    /**
     * Dropping the cache after the write makes the next read reload the titles. If
     * updateRuleTitles throws, the old cached list stays.
     */
    public synchronized
    void setTitles( List titles )
        throws CASEException
    {
        getDatabase().updateRuleTitles( this, titles );
        m_titles = null;
    }

    /**
     * These are every title of the rule's database entry, fetched on each call, not this rule's
     * own title list.
     */
    public
    List getDbTitles()
        throws CASEException
    {
        return getDatabase().findTitlesForDb( getDbID() );
    }


    /**
     * Loaded once and then the same array is returned on every call until setContentTypes drops
     * it, so changing the returned array changes the cache. An empty list from the database
     * becomes the shared empty array.
     */
    public synchronized
    String[] getContentTypes()
        throws CASEException
    {
        if ( m_contentTypes == null )
        {
            if ( isNew() )
            {
                m_contentTypes = EMPTY_ARRAY;
            }
            else
            {
                List types = getDatabase().findContentTypesForRule( this );
                int typeCnt = types.size();
                if ( typeCnt > 0 )
                {
                    m_contentTypes = new String[ typeCnt ];
                    for ( int i = 0; i < typeCnt; i++ )
                    {
                        m_contentTypes[ i ] = (String)types.get( i );
                    }
                }
                else
                {
                    m_contentTypes = EMPTY_ARRAY;
                }
            }
        }

        return m_contentTypes;
    }

    /**
     * As with setTitles, the cache is dropped only after the write succeeds, so the next
     * getContentTypes reloads from the database.
     */
    public synchronized
    void setContentTypes( String[] contentTypes )
        throws CASEException
    {
        getDatabase().updateRuleContentTypes( this, contentTypes );
        m_contentTypes = null;
    }
    

    public
    String getStartDate()
    {
        return m_sStartDate;
    }

    /**
     * Null and "" are turned into "0000-00-00" first, so the field is never set to null and the
     * first half of the test below never holds. For example, setStartDate("") on a rule whose
     * start date is already "0000-00-00" changes nothing and leaves the change mark clear.
     */
    public
    void setStartDate( String s )
    {
        if ( s == null || s.length() == 0 )
        {
            s = "0000-00-00";
        }
        
        String oldValue = getStartDate();
        if ( ( s == null && oldValue != null ) ||
             ( s != null && ! s.equals( oldValue ) ) )
        {
            m_sStartDate = s;
            m_bChanged = true;
        }
    }
    
    public
    String getEndDate()
    {
        return m_sEndDate;
    }

    /**
     * Follows the same rule as setStartDate: empty input becomes "0000-00-00", and the change mark
     * is set only when the stored end date really differs.
     */
    public
    void setEndDate( String s )
    {
        if ( s == null || s.length() == 0 )
        {
            s = "0000-00-00";
        }

        String oldValue = getEndDate();
        if ( ( s == null && oldValue != null ) ||
             ( s != null && ! s.equals( oldValue ) ) )
        {
            m_sEndDate = s;
            m_bChanged = true;
        }
    }


    /**
     * The change mark is cleared only after updateRule returns; if it throws, the mark stays set.
     */
    public
    synchronized
    void save()
        throws CASEException
    {
        getDatabase().updateRule( this );
        m_bChanged = false;
    }
}
