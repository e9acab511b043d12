/*
 * One result row, linking a journal, a holding and a rule, with string fields filled in by package
 * code through the setters. Provider and database names are queried from the shared database by
 * journal ID on each call. The nested Model names a result set on the database. It creates the
 * set, adds rules' results to it and clears it. It keeps the row count and hands out rows page by
 * page. Each page holds up to 2000 rows and is loaded once, then cached until the count is set
 * again.
 */
package com.taltalix.cas;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public
class CASEResult
	extends CASEObject
{
    private int m_nJournalID;
    private int m_nHoldingID;
    private int m_nRuleID;

    private boolean m_bBrief;
    private String m_sURL;
    private String m_sISBN;
    private String m_sISSN;
    private String m_sEISSN;
    private String m_sJSID;
    private String m_sEmbargo;
    private String m_sCoverage;
    private String m_sEnumStart;
    private String m_sEnumEnd;
    private String m_sHoldingStartDate;
    private String m_sHoldingEndDate;
    private String m_sRuleStartDate;
    private String m_sRuleEndDate;
    private String m_sTitle;
    private String m_sContentType;
    private String m_sStartDate;
    private String m_sEndDate;

    
	CASEResult( CASEDatabase database,
                int journalID,
                int holdingID,
                int ruleID )
	{
        super( database );

        m_nJournalID = journalID;
        m_nHoldingID = holdingID;
        m_nRuleID = ruleID;
	}


    public
    int getJournalID()
    {
        return m_nJournalID;
    }
    
    public
    int getHoldingID()
    {
        return m_nHoldingID;
    }

    public
    int getRuleID()
    {
        return m_nRuleID;
    }
    
    public
    boolean isBrief()
    {
        return m_bBrief;
    }

    void setBrief( boolean b )
    {
        m_bBrief = b;
    }
    

    /**
     * These three lookups go to the database by journal ID on every call; nothing is cached on the
     * result.
     */
    public
    String getProvider()
        throws CASEException
    {
        return getDatabase().findProviderByJournal( getJournalID() );
    }

    public
    String getDbID()
        throws CASEException
    {
        return getDatabase().findDbIDByJournal( getJournalID() );
    }

    public
    String getDbName()
        throws CASEException
    {
        return getDatabase().findDbNameByJournal( getJournalID() );
    }
    
        
    public
    String getURL()
    {
        return m_sURL;
    }

    void setURL( String s )
    {
        m_sURL = s;
    }
    
    public
    String getISBN()
    {
        return m_sISBN;
    }

    void setISBN( String s )
    {
        m_sISBN = s;
    }
    
    public
    String getISSN()
    {
        return m_sISSN;
    }

    void setISSN( String s )
    {
        m_sISSN = s;
    }

    public
    String getEISSN()
    {
        return m_sEISSN;
    }

    void setEISSN( String s )
    {
        m_sEISSN = s;
    }
    
    public
    String getJSID()
    {
        return m_sJSID;
    }

    void setJSID( String s )
    {
        m_sJSID = s;
    }
    
    public
    String getEmbargo()
    {
        return m_sEmbargo;
    }

    void setEmbargo( String s )
    {
        m_sEmbargo = s;
    }
    
    public
    String getCoverage()
    {
        return m_sCoverage;
    }

    void setCoverage( String s )
    {
        m_sCoverage = s;
    }
    
    public
    String getEnumStart()
    {
        return m_sEnumStart;
    }

    void setEnumStart( String s )
    {
        m_sEnumStart = s;
    }
    
    public
    String getEnumEnd()
    {
        return m_sEnumEnd;
    }

    void setEnumEnd( String s )
    {
        m_sEnumEnd = s;
    }

    public
    String getHoldingStartDate()
    {
        return m_sHoldingStartDate;
    }

    void setHoldingStartDate( String s )
    {
        m_sHoldingStartDate = s;
    }
    

    public
    String getHoldingEndDate()
    {
        return m_sHoldingEndDate;
    }

    void setHoldingEndDate( String s )
    {
        m_sHoldingEndDate = s;
    }


    public
    String getRuleStartDate()
    {
        return m_sRuleStartDate;
    }

    void setRuleStartDate( String s )
    {
        m_sRuleStartDate = s;
    }
    

    public
    String getRuleEndDate()
    {
        return m_sRuleEndDate;
    }

    void setRuleEndDate( String s )
    {
        m_sRuleEndDate = s;
    }
        
    
    public
    String getTitle()
    {
        return m_sTitle;
    }

    void setTitle( String s )
    {
        m_sTitle = s;
    }
    
    public
    String getContentType()
    {
        return m_sContentType;
    }
    
    void setContentType( String s )
    {
        m_sContentType = s;
    }
    
    public
    String getStartDate()
    {
        return m_sStartDate;
    }

    void setStartDate( String s )
    {
        m_sStartDate = s;
    }
    
    public
    String getEndDate()
    {
        return m_sEndDate;
    }

    void setEndDate( String s )
    {
        m_sEndDate = s;
    }
    
    
    public static
    class Model
        extends CASEObject
    {
        /**
         * Rows per page, used both to size the page array and to split an index into page and
         * offset.
         */
        private static final int PAGE_SIZE = 2000;
        
        private String im_sName;
        private boolean im_bBrief;

        private int im_nResultCnt;
        /**
         * Set by addResults and cleared by getResultCount, which then asks the database for a
         * fresh count.
         */
        private boolean im_bStaleResultCnt;

        /**
         * One slot per page; a null slot means that page is not loaded yet.
         */
        private List[] im_pages;
        

        /**
         * The database result set is created before the count is set to 0, so a model that fails
         * in createResults is never returned.
         */
        public
        Model( CASEDatabase database,
               String name,
               boolean brief )
            throws CASEException
        {
            super( database );

            im_sName = name;
            im_bBrief = brief;

            getDatabase().createResults( this );
            setResultCount( 0 );
        }


        public static
        Model createBrief( CASEDatabase database,
                           String name )
            throws CASEException
        {
            return new Model( database, name, true );
        }

        public static
        Model createFull( CASEDatabase database,
                          String name )
            throws CASEException
        {
            return new Model( database, name, false );
        }


        public
        String getName()
        {
            return im_sName;
        }


        public
        boolean isBrief()
        {
            return im_bBrief;
        }


        /**
         * Only this method checks the stale flag, so after addResults the count and the page array
         * catch up only when it is called.
         */
        public
        int getResultCount()
            throws CASEException
        {
            if ( im_bStaleResultCnt )
            {
                setResultCount( getDatabase().getResultCount( this ) );
                im_bStaleResultCnt = false;
            }

            return im_nResultCnt;
        }


        /**
         * This replaces the page array, so every cached page is dropped. The array has count /
         * 2000 + 1 slots: 4500 rows give 3 slots, and 4000 rows also give 3, with the last slot
         * never used. With 0 rows, slot 0 gets an empty list, so reading index 0 does not go to
         * the database.
         */
        private
        void setResultCount( int n )
        {
            im_nResultCnt = n;
            im_pages = new List[ im_nResultCnt / PAGE_SIZE + 1 ];

            if ( im_nResultCnt == 0 )
            {
                im_pages[ 0 ] = Collections.EMPTY_LIST;
            }
        }
        


        /**
         * Reads the cached count without checking the stale flag. Index 4100 gives page 2, which
         * starts at 4000. With 4500 rows that page is loaded with size min(500, 2000) = 500, and
         * the row is read at offset 100. An index past the page array throws
         * ArrayIndexOutOfBoundsException, and one past a loaded page fails in List.get. Brief or
         * full rows are chosen by the model's flag.
         */
        public
        CASEResult
        getResultAt( int index )
            throws CASEException
        {
            int pageIndex = index / PAGE_SIZE;
            List page = im_pages[ pageIndex ];
            if ( page == null )
            {
                // load the whole page the index falls in
                int pageStart = pageIndex * PAGE_SIZE;
                int pageSize = Math.min( im_nResultCnt - pageStart, PAGE_SIZE );

                CASEDatabase database = getDatabase(); 
                page = ( isBrief() ?
                         database.getBriefResults( this, pageStart, pageSize ) :
                         database.getFullResults( this, pageStart, pageSize ) );
                
                im_pages[ pageIndex ] = page;
            }

            return (CASEResult)page.get( index - ( pageIndex * PAGE_SIZE ) );
        }


        /**
         * Only marks the count stale; loaded pages stay as they were until the count is set again.
         */
        public
        void addResults( CASERule rule )
            throws CASEException
        {
            getDatabase().updateResults( this, rule );
            im_bStaleResultCnt = true;
        }


        public
        int getJournalCount()
            throws CASEException
        {
            return getDatabase().getJournalCount( this ); 
        }
        
        
        /**
         * Clears the set with false and resets the count first, so with a null client or db the
         * model ends up empty. Otherwise the client's rules for that db are added one by one, and
         * the count is then read once. The stale flag left by addResults stays set, so the next
         * getResultCount asks the database again.
         */
        public
        void reset( CASEClient client,
                    CASEDb db )
            throws CASEException
        {
            CASEDatabase database = getDatabase();
            database.clearResults( this, false );
            setResultCount( 0 );

            if ( client != null && db != null )
            {
                List rules = client.getRules( db );

                for ( Iterator i = rules.iterator(); i.hasNext(); )
                {
                    addResults( (CASERule)i.next() );
                }

                setResultCount( database.getResultCount( this ) );
            }
        }

        
        /**
         * Unlike reset, this passes true to clearResults and adds nothing back.
         */
        public
        void close()
            throws CASEException
        {
            getDatabase().clearResults( this, true );
            setResultCount( 0 );
        }

    }
}
