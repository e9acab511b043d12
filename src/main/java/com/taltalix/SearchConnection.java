/*
 * Talks to a search server through pipe-delimited text requests and responses, routing every
 * request through the registered application context. Concrete subclasses build each request with
 * createRequest, and every reply is read back as a list of strings. open sends HELLO and then
 * caches the index tags and their entry displays. sendSearch starts, resumes or finishes a search
 * and records group and entry counts and server-side handle names in a caller-owned SearchHandle;
 * loadGroups, loadEntries and loadEntryFields then page through results using that handle. Public
 * operations that touch shared fields are synchronized on the instance, while lastProgram is
 * static and shared by all instances.
 */
package com.taltalix;

import com.taltalix.aws.AWSSliceUtil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.util.iiitok;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchConnection
{
    /**
     * Static, so one value is shared by every connection; sendHello sets it after a HELLO reply
     * that is not "NO", and getLastProgram reads it.
     */
    private static String lastProgram = null;

    /**
     * Per-search state owned by the caller: the current server handle, the saved handle plus a
     * type that saveSearchHandle uses to choose KCLOSE (type 1) or LCLOSE (any other type), group
     * and entry counts, and the limited flag; sendSearch also writes the count fields directly.
     */
    public static class SearchHandle
    {
        /**
         * Both names start empty, so saveSearchHandle sends no close request until a name has been
         * saved.
         */
        private String m_sCurrentSearchHandle = "";
        private String im_sSaveSearchHandle = "";
        /**
         * Types set in this file are 0 for index results, 1 for an unlimited keyword search and 2
         * for a limited keyword search.
         */
        private int    im_nLastSearchType   = 0;
        private int    m_nGroups;
        private int    m_nEntries;
        private boolean m_bLimited;

        public String getCurrentSearchHandle()   { return m_sCurrentSearchHandle; }
        public int    getLastSearchType()        { return im_nLastSearchType; }
        public String getSavedSearchHandle() {  return im_sSaveSearchHandle; }

        public void setCurrentSearchHandle( String handle ) { m_sCurrentSearchHandle = handle; }
        /**
         * Name and type always change together; every caller in this file first calls
         * saveSearchHandle so that the name being replaced is closed on the server.
         */
        public void setSaveSearchHandle( String handle, int type )
        {
            im_sSaveSearchHandle = handle;
            im_nLastSearchType = type;
        }

        public int  getGroupCount()                         { return m_nGroups;              }
        public int  getEntryCount()                         { return m_nEntries;             }

        public void     setGroupEntryCount( int GroupCnt, int EntryCnt )
        {
            m_nGroups = GroupCnt; m_nEntries = EntryCnt;
        }

        public void incrementGroupCount( int n ) { m_nGroups += n; }
        public void decrementGroupCount( int n ) { m_nGroups -= n; }

        public boolean  isLimited()             { return m_bLimited;             }
        public void     setLimited( boolean b ) { m_bLimited = b;                }
    }

    // Command to sending search
    public static class SearchCommand
    {
        private int im_nID;
        /**
         * The private constructor limits instances to the three constants below, which lets
         * sendSearch compare commands with ==.
         */
        private SearchCommand( int id ) { im_nID = id; }
    }

    public static final SearchCommand START  = new SearchCommand( 0 ); // NEW SEARCH
    public static final SearchCommand RESUME = new SearchCommand( 1 ); // RESUME PREVIOUS SEARCH
    public static final SearchCommand FINISH = new SearchCommand( 2 ); // RESTORE CANCELLED SEARCH

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String PIPE = "|";

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private String        m_sLastGroup;
    /**
     * Run counter for consecutive groups in loadGroups that share the same heading key; sendSearch
     * and the end of each loadGroups call reset the key it depends on.
     */
    private int           m_nLastGroupEntryNum;
    private boolean       m_bKeywordTitleSort;
    /**
     * Stays null until getIndexTags runs; because findIndexTags can return null, a failed load is
     * retried on the next call.
     */
    private List          m_indexTags;
    /**
     * Cleared by every sendSearch that is not FINISH and filled from a "STANDARDIZED|" line in an
     * index search reply.
     */
    private String        m_sStandTarget;
    /**
     * Tri-state: null means SETXREF has never been sent, so the first suppressAuthorities call
     * always sends it.
     */
    private Boolean       m_SuppressAuthorities;
    private SearchHandle  m_CurrentSearchHandle;

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected SearchConnection()
    {
        // Empty key and zero counter mean loadGroups starts with no group in progress.
        m_sLastGroup = "";
        m_nLastGroupEntryNum = 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected final ApplicationContext getApplicationContext()
    {
        // Looked up on each call rather than cached, so a context registered later is picked up.
        return ApplicationContext.Registry.lookup();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected abstract Request createRequest( String protocol );

    /**
     * Every request in this class goes through this overridable method.
     */
    protected Response sendRequest( Request req )
    {
        return getApplicationContext().sendRequest( req );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected final List getResponse( String protocol )
    {
        // Builds a bare request for the protocol and sends it with no parameters.
        return getResponse( createRequest( protocol ), protocol );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected final List getResponse( Request req, String protocol )
    {
        // Callers never receive null: a missing list becomes the immutable empty list, so callers
        // test isEmpty or size instead.
        List response = sendRequest( req ).getList( protocol );
        return response != null ? response : Collections.EMPTY_LIST;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean isKeywordTag( char tag )
    {
        // This test decides between the keyword and index request families throughout the class.
        return browse.isKeywordSearch( tag );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void open( String lang )
    {
        // Reuses cached index tags rather than fetching them again.
        open( lang, false );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void open( String lang, boolean reload )
    {
        // HELLO goes out first; loadEntryDisplays then fetches the index tags, reloading them when
        // asked, so open also fills the tag cache.
        sendHello( lang );
        loadEntryDisplays( reload );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void close()
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private void sendHello( String lang )
    {
        Request req = createRequest( "HELLO" );
        req.put( "LANG", lang );

        ApplicationContext context = getApplicationContext();
        String programName = context.getProgramName();

        String programMode = null;
        if ( context instanceof AppContext )
            programMode = ((AppContext)context).getProgramMode();

        // A non-empty program mode takes the place of the program name in PROG, but VER is always
        // looked up by the program name.
        req.put( "PROG", programMode != null && ! programMode.equals("") ? programMode : programName );
        req.put( "VER", version.getVersion( programName ) );

        // LABEL is sent only when the context is an AppContext.
        if ( context instanceof AppContext )
            req.put( "LABEL", ((AppContext)context).getCSDirLabel() );

        List response = getResponse( req, "HELLO" );
        // Only a first line equal to "NO" counts as refusal; an empty reply falls to the else
        // branch and still records the program.
        if ( response.size() > 0 && ((String)response.get(0)).equals("NO") )
            System.err.println( "SearchConnection: YES not found in HELLO response" );
        else
        {
            setLastProgram( programMode != null && ! programMode.equals("") ? programMode : programName );
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private void loadEntryDisplays( boolean reload )
    {
        int nIndex;
        // Tags are fetched before ENTRYDISPLAY is requested; if either is missing, no displays are
        // attached.
        List indexTags = getIndexTags( reload );
        List response = getResponse( "ENTRYDISPLAY" );
        if ( response.isEmpty() || indexTags == null )
            return;

        // Only the first reply line is read, as segments each ended by '|'; text after the last
        // pipe is dropped. In each segment the first character is the tag, everything up to the
        // first comma is skipped, and the remaining comma-separated values are added. For example,
        // "a,X,Y|k,Z|" gives tag a the values X and Y and tag k the value Z. A segment with no
        // comma is added whole, because indexOf returns -1 and +1 makes the cut start at 0.
        String s = (String)response.get( 0 );
        while ( (nIndex = s.indexOf( PIPE.charAt( 0 ) )) != -1 )
        {
            String sSubStr = s.substring( 0, nIndex );
            s = s.substring( nIndex + 1 );

            String sTag = sSubStr.substring( 0, 1 );
            IndexTagModel.Entry std = null;

            // Linear scan in which the first entry with a matching tag wins; segments whose tag is
            // unknown are skipped.
            for ( int i = 0; i < indexTags.size(); i++ )
            {
                IndexTagModel.Entry e = (IndexTagModel.Entry)indexTags.get( i );
                if ( e.getTag().equals( sTag ) )
                {
                    std = e;
                    break;
                }
            }

            if ( std != null )
            {
                sSubStr = sSubStr.substring( sSubStr.indexOf( ',' ) + 1 );

                nIndex = sSubStr.indexOf( ',' );
                while ( nIndex != -1 )
                {
                    std.addEntryDisplay( sSubStr.substring( 0, nIndex ) );
                    sSubStr = sSubStr.substring( nIndex + 1 );
                    nIndex = sSubStr.indexOf( ',' );
                }

                std.addEntryDisplay( sSubStr );
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized List getIndexTags()
    {
        return getIndexTags( false );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized List getIndexTags( boolean reload )
    {
        // reload forces a new SEARCHTAGS request even when a list is cached.
        if ( m_indexTags == null || reload )
            m_indexTags = findIndexTags();
        return m_indexTags;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected List findIndexTags()
    {
        // Only the first reply line is parsed; an empty reply yields null rather than an empty
        // list.
        List response = getResponse( "SEARCHTAGS" );
        if ( response.isEmpty() )
            return null;

        List indexes = iiitok.split( (String)response.get( 0 ), PIPE );
        if ( indexes == null )
            return null;

        String index;
        String itag;
        String names;
        List indexTags = new ArrayList( indexes.size() );

        for ( int i = 0; i < indexes.size(); i++ )
        {
            // Each trimmed item must be at least three characters long: the first is the tag, the
            // second is skipped, and the rest is split at its first colon. For example, "x
            // Foo:Bar" becomes an Entry of x, Foo and Bar, while "x Foo:" is dropped because
            // nothing follows the colon.
            index = ((String)indexes.get( i )).trim();
            if ( index != null && index.length() > 2 )
            {
                itag  = index.substring( 0, 1 );
                names = index.substring( 2 );
                int colon = names.indexOf( ':' );
                if ( colon >= 0 && colon + 1 < names.length() )
                {
                    IndexTagModel.Entry std = new IndexTagModel.Entry( itag, names.substring( 0, colon ), names.substring( colon + 1 ) );
                    indexTags.add( std );
                }
            }
        }

        return indexTags;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void setKeywordRectypes( String rectypes )
    {
        // The reply is not read.
        Request req = createRequest( "SETKWSEARCH" );
        req.put( "RECTYPES", rectypes );
        sendRequest( req );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized void suppressAuthorities( boolean b )
    {
        // Do nothing if the request suppression state matches the current state
        if ( m_SuppressAuthorities != null && m_SuppressAuthorities.booleanValue() == b )
            return;

        // The cached state is updated only after the request is sent, so a repeated call with the
        // same value sends nothing.
        Request req = createRequest( "SETXREF" );
        req.put( "SETTING", b ? "1" : "0" );
        sendRequest( req );
        m_SuppressAuthorities = b ? Boolean.TRUE : Boolean.FALSE;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized String getStandardizedTarget()
    {
        return m_sStandTarget;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch      Search information (ex. "a smith")
    // command      START, RESUME or FINISH
    // handle       Previous search handle

    public synchronized boolean sendSearch( String sSearch, SearchCommand command, SearchHandle handle )
    {
        String sSearchString = sSearch;      // Search information (ex. "a smith")
        Request req;
        String protocol;
        // sSearch must be non-empty: its first character is the index tag that selects keyword or
        // index handling.
        boolean isKeyword = isKeywordTag( sSearchString.charAt( 0 ) );

        // Resets the heading tracking that loadGroups uses, so a new search never continues an old
        // group run.
        m_sLastGroup = "";
        m_nLastGroupEntryNum = 0;

        // Limited index searches only. START closes the saved handle and clears it; FINISH closes
        // it and promotes the current handle to saved with type 0.
        if ( handle.isLimited() && ! isKeyword )
        {
            if ( command == START )
            {
                saveSearchHandle(handle);
                handle.setSaveSearchHandle("" , 0);
            }
            else
            if ( command == FINISH )
            {
                saveSearchHandle(handle);
                handle.setSaveSearchHandle( handle.getCurrentSearchHandle(), 0 );
            }
        }
        
        // FINISH sends no search and leaves the counts as they were, always reporting true.
        if ( command == FINISH )
            return true;

        // Counts are zeroed before the request, so an empty or unrecognised reply leaves the
        // handle at zero.
        handle.m_nEntries = 0;
        handle.m_nGroups  = 0;
        m_sStandTarget    = null;

        // One of four protocols is chosen: KLSEARCH (limited keyword, string prefixed with "^"),
        // ILSEARCH (limited index), KSEARCH (keyword, with RANK added when title sort is on) or
        // SEARCH (index). RESUME is sent only with the index protocols.
        if ( handle.isLimited() )
        {
            if ( isKeyword )
            {
                protocol = "KLSEARCH";
                req = createRequest( protocol );
                req.put( "STRING", "^" + sSearchString );
                req.put( "LIMIT", createLimit() );
            }
            else
            {
                protocol = "ILSEARCH";
                req = createRequest( protocol );
                req.put( "STRING", sSearchString );
                if ( command == RESUME )
                    req.put( "RESUME", true );
            }

            // LIMIT comes from createLimit, which is an empty string unless overridden.
            req.put( "LIMIT", createLimit() );
        }
        else
        {
            if ( isKeyword )
            {
                protocol = "KSEARCH";
                req = createRequest( protocol );
                req.put( "STRING", sSearchString );

                if ( m_bKeywordTitleSort )
                    req.put( "RANK", AWSSliceUtil.getSortTitle( getApplicationContext() ) );
            }
            else
            {
                protocol = "SEARCH";
                req = createRequest( protocol );
                req.put( "STRING", sSearchString );
                if ( command == RESUME )
                    req.put( "RESUME", true );
            }
        }

        List response = getResponse( req, protocol );
        if ( response.isEmpty() )
            return false;

        // Keyword reply: the first field is skipped. When limited, the second field is also
        // skipped, the third is the group count and the remainder is saved as type 2; for example,
        // "X|Y|7|H2" gives 7 groups and handle H2. When unlimited, the second field is saved as
        // type 1 and the third is the count; for example, "X|H1|25|..." gives handle H1 and 25
        // groups. The count field must be followed by a pipe.
        String sRecvString = (String)response.get( 0 );
        if ( isKeyword )
        {
            int pipe = sRecvString.indexOf( PIPE );
            sRecvString = sRecvString.substring( pipe + 1 );
            pipe = sRecvString.indexOf( PIPE );

            if ( handle.isLimited() )
            {
                sRecvString = sRecvString.substring( pipe + 1 );
                pipe = sRecvString.indexOf( PIPE );
                handle.m_nGroups = Integer.parseInt( sRecvString.substring( 0, pipe ) );
                saveSearchHandle( handle );
                handle.setSaveSearchHandle( sRecvString.substring( pipe + 1 ), 2 );
            }
            else
            {
                saveSearchHandle( handle );
                handle.setSaveSearchHandle( sRecvString.substring( 0, pipe ), 1 );
                sRecvString = sRecvString.substring( pipe + 1 );

                pipe = sRecvString.indexOf( PIPE );
                handle.m_nGroups = Integer.parseInt( sRecvString.substring( 0, pipe ) );
            }

            // Keyword searches report one entry per group, and loadEntries uses this count to
            // clamp KENTRY ranges.
            handle.m_nEntries = handle.m_nGroups;
            // A keyword search never reports INCOMPLETE.
            return false;
        }

        // Index reply: the first line holds status|groups|entries, followed by the current handle
        // when limited.
        List elems = iiitok.split( sRecvString, PIPE );
        int  elemCnt = elems.size();
        String sStatus = "";
        
        if ( elemCnt > 0 )
        {
            sStatus = (String)elems.get( 0 );

            // Any other status leaves the counts at zero and returns false. Every reply line is
            // scanned, so the last "STANDARDIZED|" line wins.
            if ( sStatus.equals( "COMPLETED" ) || sStatus.equals( "INCOMPLETE" ) )
            {
                String s;
                for ( int i = 0, cnt = response.size(); i < cnt; ++i )
                {
                    s = (String)response.get( i );
                    if ( s != null && s.startsWith( "STANDARDIZED|" ) )
                        m_sStandTarget = s.substring( "STANDARDIZED|".length() );
                }

                if ( elemCnt > 1 )
                {
                    handle.m_nGroups = Integer.parseInt( (String)elems.get( 1 ) );

                    if ( elemCnt > 2 )
                    {
                        handle.m_nEntries = Integer.parseInt( (String)elems.get( 2 ) );

                        // The current handle is replaced only for limited searches that send a
                        // fourth field.
                        if ( handle.isLimited() && elemCnt > 3 )
                            handle.setCurrentSearchHandle( (String)elems.get( 3 ) );

                        // On COMPLETED, the saved name is closed and replaced by the current
                        // handle as type 0; for an unlimited search this copies whatever current
                        // handle the caller holds, possibly "".
                        if ( sStatus.equals( "COMPLETED" ) )
                        {
                            saveSearchHandle( handle );
                            handle.setSaveSearchHandle( handle.getCurrentSearchHandle(), 0 );
                        }
                    }
                }
            }
        }

        // true means the server reported INCOMPLETE.
        return sStatus.equals( "INCOMPLETE" );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private void saveSearchHandle( SearchHandle handle )
    {
        // Closes the saved server name before callers overwrite it: type 1 sends KCLOSE and types
        // 0 and 2 send LCLOSE. An empty name sends nothing.
        if ( handle.getSavedSearchHandle().length() > 0 )
        {
            Request req = createRequest( handle.getLastSearchType() == 1 ? "KCLOSE" : "LCLOSE" );
            req.put( "NAME", handle.getSavedSearchHandle() );
            sendRequest( req );
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void reset( SearchHandle handle )
    {
        // Client-side only: the saved handle and the limited flag are kept and no request is sent.
        handle.setCurrentSearchHandle( "" );
        handle.setGroupEntryCount( 0, 0 );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public List readRecord( String sRecnum )
    {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized int findNoHitLimits( String sSearch, int start, int stop, boolean bShowAuthorities )
    {
        // No hit limits only work with non-keyword search types
        if ( isKeywordTag( sSearch.charAt( 0 ) ) )
            return -1;

        // Builds DATA as flag|start|stop; for example, start 5, stop 20 with authorities shown
        // gives "A|5|20". It returns -1 for keyword tags or an empty reply and otherwise parses
        // the first line as an int, so a non-numeric line throws NumberFormatException.
        StringBuffer dataBuf = new StringBuffer();

        Request req = createRequest( "NO_HIT_LIMITS" );

        dataBuf.append( bShowAuthorities ? "A" : "B" );
        dataBuf.append( "|" ).append( start );
        dataBuf.append( "|" ).append( stop );

        req.put( "NAME", sSearch );
        req.put( "DATA", dataBuf.toString() );

        List response = getResponse( req, "NO_HIT_LIMITS" );
        if ( response.size() == 0 )
            return -1;

        String result = (String)response.get(0);
        return Integer.parseInt(result);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch          Search string, first character is the index tag
    // groups           List to return groups
    // nStart           1-n: first group to load
    // nEntries         Number of groups to load
    // bSearchFound     KENTRY if true, KGROUP if false for keyword search
    // bShowAuthorities Authority Records shown if true, else not
    // handle           LGROUP if limited

    public synchronized int loadGroups( String sSearch, List groups, int nStart, int nEntries, boolean bSearchFound, boolean bShowAuthorities, SearchHandle handle )
    {
        System.out.println("Start = " + nStart + ", nEntries = " + nEntries);
        boolean isKeyword = isKeywordTag( sSearch.charAt( 0 ) );
        boolean isIGROUP = false, isAuthorSearch = false;
        StringBuffer dataBuf = new StringBuffer();
        
        String sName, protocol, previousSearchString = "";

        // Limited handles take precedence and use LGROUP with the saved name. Keyword searches use
        // KENTRY with the saved name when bSearchFound is true and KGROUP with the search string
        // otherwise. All other searches use IGROUP with the search string and an A| or B| prefix.
        if ( handle.isLimited() )
        {
            protocol = "LGROUP";
            sName = handle.getSavedSearchHandle();
        }
        else if ( isKeyword )
        {
            if ( bSearchFound )
            {
                protocol = "KENTRY";
                sName = handle.getSavedSearchHandle();
            }
            else
            {
                protocol = "KGROUP";
                sName = sSearch;
            }
        }
        else
        {
            protocol = "IGROUP";
            sName = sSearch;
            dataBuf.append( bShowAuthorities ? "A" : "B" );
            dataBuf.append( PIPE );
            isIGROUP = true;
            // Author searches are IGROUP searches whose string starts with 'a'; only these get the
            // one-group back-off below.
            isAuthorSearch = sName.charAt(0) == 'a';
        }

        // An empty name, for example before any saved handle exists, returns -1 without sending.
        if ( sName.length() == 0 )
            return -1;
        
        // This is the case where we need to load up a group that was broken up.
        // So we load one previous group which will contain the rest.
        if((isIGROUP && isAuthorSearch) && nStart > 1) {
            // Asks for one extra group before nStart; for example, nStart 11 and nEntries 10 with
            // authorities shown send "A|10|11".
            dataBuf.append( nStart - 1 );
            dataBuf.append( PIPE );
            dataBuf.append( nEntries + 1);
        }
        else {
            dataBuf.append( nStart );
            dataBuf.append( PIPE );
            dataBuf.append( nEntries );
        }

        Request req = createRequest( protocol );
        req.put( "NAME", sName );
        req.put( "DATA", dataBuf.toString() );

        List response = getResponse( req, protocol );
        // Keyword parsing also applies to limited keyword searches sent as LGROUP. Each non-empty
        // line drops its first field. With bSearchFound, the rest is the group text with one
        // entry; otherwise the next field is the entry count, so "x|3|Title" gives a group Title
        // with 3 entries. The group number is i+1 within this reply, and skipped empty lines still
        // use up a number.
        if ( isKeyword )
        {
            String s;
            int index;

            for ( int i = 0; i < response.size(); i++)
            {
                s = (String)response.get( i );
                if (s.length() == 0) continue;
                index = s.indexOf( PIPE );
                s = s.substring( index+1 );
                if ( bSearchFound )
                    groups.add( new indexgroup( s, i+1, 1 ) );
                else
                {
                    index = s.indexOf( PIPE );
                    String sEntryCnt = s.substring( 0, index );
                    s = s.substring( index+1 );
                    int entryCnt = Integer.parseInt( sEntryCnt );
                    groups.add( new indexgroup( s, i+1, entryCnt ) );
                }
            }
        }
        else
        {
            int index;

            for ( int i = 0; i < response.size(); i++)
            {
                int groupNum;
                int entryCnt;
                String s = (String)response.get( i );

                if ( s.length() == 0 )
                    continue;

                // Lines of the form groupNum|entryCnt|text; a line with no pipe or a leading pipe
                // is skipped.
                index = s.indexOf( PIPE );
                if (index < 1)
                    continue;
                String sSubstr = s.substring( 0, index );
                // The group number arrives as text and has to be parsed.
                s = s.substring( index + 1 );
                groupNum = Integer.parseInt( sSubstr );

                index = s.indexOf( PIPE );
                sSubstr = s.substring( 0, index );
                s = s.substring( index + 1 );
                entryCnt = Integer.parseInt( sSubstr );

                // The heading key is the text up to the next pipe, cut just after a
                // backslash-space that precedes "A"; for example, "Smith, J\ A title" gives the
                // key "Smith, J\ ". Consecutive lines with the same key belong to one broken-up
                // group.
                index = s.indexOf( PIPE );
                sSubstr = index > -1 ? s.substring( 0, index ) : s;

                index = sSubstr.indexOf( "\\ A" );
                if ( index > -1 )
                    sSubstr = sSubstr.substring( 0, index + 2 );

                // The following cases should be accounted for:
                //    1.  We are loading a new group
                //    2.  We are loading the next entry of an existing group
                //    3.  We are loading one entry deep into a group for the first time
                //    (because we started at one entry deep into a group)
                //    4. Case 3 but at a time when the search string preceeding the \
                //    is different from the previously loaded group.  We need to make
                //    a note of this because we "skipped" some groups.

                // In case 3 when loading a new group
                if (i == 0 && nStart > 1 && isIGROUP && isAuthorSearch)
                    previousSearchString = sSubstr;
                else {
                    // A repeated key increments the run counter that is passed as the fourth
                    // indexgroup argument, and a new key resets it to 0. In the back-off case the
                    // first line is not added and only records its key; the next line then meets
                    // an empty m_sLastGroup and continues the count if it matches that key.
                    if(sSubstr.equals(m_sLastGroup))
                        ++m_nLastGroupEntryNum; // Note this may not have to always be one!!
                    else if(m_sLastGroup == "" && (nStart > 1) && isIGROUP && isAuthorSearch) {
                        // Case 4
                        if(sSubstr.equals(previousSearchString))
                            ++m_nLastGroupEntryNum;
                        else
                            m_nLastGroupEntryNum = 0;
                    }
                    else
                        m_nLastGroupEntryNum = 0;

                    // Remembered so the next line of this reply can be compared with it.
                    m_sLastGroup = sSubstr;
                    groups.add( new indexgroup( s, groupNum, entryCnt, m_nLastGroupEntryNum ) );
                }
            }
        }
        
        // The key is cleared so the next call starts fresh; runs that continue across calls are
        // picked up through the back-off group instead.
        m_sLastGroup = "";
        
        // Don't count the previous group that we added into our list if we did.
        if((isIGROUP && isAuthorSearch) && nStart > 1 && response.size() > 0)
            return response.size() - 1;
        else
            return response.size();      // and 0 if none
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch            Search string
    // nStart             First field to load
    // nEntries           Number of fields to load
    // fields             List to return fields
    // sProtocolConst     Format sent ahead of the range
    // nSameEntryGroupNum Number of entries to skip, if positive

    public synchronized int loadEntryFields( String sSearch, int nStart, int nEntries, List fields, String sProtocolConst, int nSameEntryGroupNum )
    {
        // DATA is sProtocolConst|nStart|nEntries, and a SKIPNUM below 1 is sent as 0.
        System.out.println("loadEntryFields nStart = " + nStart + ", nEntries = " + nEntries);
        Request req = createRequest( "IENTRYFLD" );

        req.put( "NAME", sSearch );

        StringBuffer dataBuf = new StringBuffer();

        dataBuf.append( sProtocolConst );
        dataBuf.append( PIPE ).append( nStart );
        dataBuf.append( PIPE ).append( nEntries );      

        req.put( "DATA", dataBuf.toString() );
        req.put( "SKIPNUM", nSameEntryGroupNum > 0 ? nSameEntryGroupNum : 0 );

        List response = getResponse( req, "IENTRYFLD" );

        // Cleared first, so the list holds only this reply; an empty reply leaves it empty.
        fields.clear();
        fields.addAll( response );

        return fields.size();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch      Search string
    // nStart       0 or 1: first entry, n: entry to start at
    // nEntries     Number of entries to load
    // entries      List to return entries
    // chSearchType '0' loads the entries of group nGroupNumber
    // nGroupNumber Group number

    public synchronized int loadEntries( String sSearch, int nStart, int nEntries, List entries, char chSearchType, String sProtocolConst, int nGroupNumber, int nSameEntryGroupNum, SearchHandle handle )
    {
        // Sends no FLDS parameter and builds plain indexentry objects.
        return loadEntries( sSearch, nStart, nEntries, entries, chSearchType, sProtocolConst, nGroupNumber, nSameEntryGroupNum, handle, null, false );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch      Search string
    // nStart       0 or 1: first entry, n: entry to start at
    // nEntries     Number of entries to load
    // entries      List to return entries
    // chSearchType '0' loads the entries of group nGroupNumber
    // nGroupNumber Group number
    // proStyle     indexentry or indexentryPro

    public synchronized int loadEntries( String sSearch, int nStart, int nEntries, List entries, char chSearchType, String sProtocolConst, int nGroupNumber, int nSameEntryGroupNum, SearchHandle handle, boolean proStyle )
    {
        // Same as the full overload without FLDS.
        return loadEntries( sSearch, nStart, nEntries, entries, chSearchType, sProtocolConst, nGroupNumber, nSameEntryGroupNum, handle, null, proStyle );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch      Search string
    // nStart       0 or 1: first entry, n: entry to start at
    // nEntries     Number of entries to load
    // entries      List to return entries
    // chSearchType '0' loads the entries of group nGroupNumber
    // nGroupNumber Group number
    // displayFlds  Fields to be displayed by server, sent when not null

    public synchronized int loadEntries( String sSearch, int nStart, int nEntries, List entries, char chSearchType, String sProtocolConst, int nGroupNumber, int nSameEntryGroupNum, SearchHandle handle, String displayFlds )
    {
        // Builds plain indexentry objects.
        return loadEntries( sSearch, nStart, nEntries, entries, chSearchType, sProtocolConst, nGroupNumber, nSameEntryGroupNum, handle, displayFlds, false );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // PARAMETERS
    //
    // sSearch      Search string
    // nStart       0 or 1: first entry, n: entry to start at
    // nEntries     Number of entries to load
    // entries      List to return entries
    // chSearchType '0' loads the entries of group nGroupNumber
    // nGroupNumber Group number
    // displayFlds  Fields to be displayed by server, sent when not null
    // proStyle     indexentry or indexentryPro

    public synchronized int loadEntries( String sSearch, int nStart, int nEntries, List entries, char chSearchType, String sProtocolConst, int nGroupNumber, int nSameEntryGroupNum, SearchHandle handle, String displayFlds, boolean proStyle )
    {
        System.out.println("loadEntry nStart = " + nStart + ", nEntries = " + nEntries);
        Request req;
        String protocol;
        boolean isKeyword = false;

        // A null or empty sSearch is handled as a non-keyword search.
        if ( sSearch != null && sSearch.length() > 0 )
            isKeyword = isKeywordTag( sSearch.charAt( 0 ) );
        
        String sName;
        StringBuffer dataBuf = new StringBuffer();
        // Keyword searches use LGENTRY (saved name, "1|" prefix) when limited and KENTRY (saved
        // name) otherwise. Other searches use LGENTRY (saved name, group number prefix) for type
        // '0' or a limited handle, and IENTRY (search string, sProtocolConst prefix) otherwise.
        if ( isKeyword )
        {
            if ( handle.isLimited() )
            {
                protocol = "LGENTRY";
                sName = handle.getSavedSearchHandle();
                dataBuf.append( "1" ).append( PIPE );
            }
            else
            {
                protocol = "KENTRY";
                sName = handle.getSavedSearchHandle();
            }
        }
        else
        {
            if ( chSearchType == '0' || handle.isLimited() )
            {
                protocol = "LGENTRY";
                sName = handle.getSavedSearchHandle();
                dataBuf.append( nGroupNumber ).append( PIPE );
            }
            else
            {
                protocol = "IENTRY";
                sName = sSearch;
                dataBuf.append( sProtocolConst ).append( PIPE );
            }
        }
        req = createRequest( protocol );
        req.put( "NAME", sName );

        if ( displayFlds != null )
            req.put( "FLDS", displayFlds );

        // 0 and 1 both mean the first entry.
        if (nStart == 0)
            nStart = 1;

        // KENTRY ranges are clamped to the handle's entry count. For example, with 25 entries,
        // nStart 21 and nEntries 10 give nEnd 30, so nEntries becomes 5 and DATA is "21|5". A
        // start past the end zeroes everything, then nStart is raised to 1, giving "1|0".
        if ( protocol.equals( "KENTRY" ) )
        {
            int nEnd;

            nEnd = nStart - 1 + nEntries;
            if ( nEnd < 1 || nStart > handle.getEntryCount() )
                nStart = nEntries = nEnd = 0;

            if ( nStart < 1 )
                nStart = 1;

            if ( nEnd > handle.getEntryCount() )
                nEntries = handle.getEntryCount() - ( nStart - 1 );
        }

        dataBuf.append( nStart );
        dataBuf.append( PIPE ).append( nEntries );

        req.put( "DATA", dataBuf.toString() );
        req.put( "SKIPNUM", nSameEntryGroupNum > 0 ? nSameEntryGroupNum : 0 );
        List response = getResponse( req, protocol );

        // Each line normally begins with a number, which becomes j. Only a limited non-keyword
        // load with group 0 uses the whole line with j = 1. Lines lacking a usable number are
        // skipped, but i, which is passed as the position, still advances, and the return value
        // counts every reply line.
        for (int i = 0; i < response.size(); i++)
        {
            int j = 1;

            String s = (String)response.get( i );
            if (nGroupNumber != 0 || !handle.isLimited() || ( handle.isLimited() && isKeyword ) )
            {
                int index = s.indexOf( PIPE );

                if (index < 1)
                    continue;

                j = Integer.parseInt( s.substring( 0, index ) );
                s = s.substring( index+1 );
            }

            if ( proStyle )
                entries.add( new indexentryPro( s, j, i ) );
            else
                entries.add( new indexentry (s, j, i) );
        }

        return response.size();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setKeywordSortByTitle( boolean b )
    {
        // Affects only unlimited keyword searches, where it adds RANK.
        m_bKeywordTitleSort = b;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isLimited()
    {
        // The base connection never reports itself as limited; these limit hooks are public and
        // non-final so that a subclass can supply real behaviour.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setLimited( boolean b )
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void applyLimits( Container parent, boolean bShowDialog, SearchHandle handle )
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isApplyLimitsAlways()
    {
        // The base connection does not apply limits automatically.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    protected String createLimit()
    {
        // Sent as LIMIT with limited searches, so the base connection sends an empty limit.
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setCurrentSearchHandle( SearchHandle handle )
    {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public String getLastProgram()
    {
        // Static, so every instance returns the same value.
        return lastProgram;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setLastProgram( String program )
    {
        // sendHello also calls this after a HELLO reply that is not "NO".
        lastProgram = program;
    }

}
