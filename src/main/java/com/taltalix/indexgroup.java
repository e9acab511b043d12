/*
 * Builds one search-page group entry from a raw server string. The constructor strips one trailing
 * NUL, looks up an authority label for the first character, and splits the rest into a search
 * string and a display string at a backslash-space-'A' marker. formatDisplayString then rewrites
 * the display text into a "-->" cross-reference form based on the first subfield marker it finds,
 * and sets the protocol constant to match. The remaining members are plain accessors for the group
 * number, entry count, expansion flag and origin server and database.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

///////////////////////////////////////////////////////////////
// indexgroup class
///////////////////////////////////////////////////////////////
// Root class for any info that belongs in a results group in
// the search page.  It contains information like whether or
// not that entry has been expanded or not, and how many records
// belong to this group.

public class indexgroup extends indexelement implements Cloneable {
///////////////////////////////////////////////////////////////
//  MEMBER DATA
///////////////////////////////////////////////////////////////
    public int m_nGroupNum;              // record group -1 == no group
                                         // >0 == group num
    public int m_nEntries;                // number entries in group -1 == complete list
    /**
     * Starts as "B"; formatDisplayString sets "A" for |A, |G, |H, |S and |T entries and "R" for |R
     * entries, and leaves it alone otherwise.
     */
    public String m_sProtocolConst = "B";        // what group should be sent down get_group
    public boolean m_bUpdateTypeOCLC = false;   // set if this is getting updated in place
    public String m_sOrigServer = "";
	public String m_sOrigDatabase = "";
    public boolean m_bIsExpanded = false;
    /**
     * The three-argument constructor passes 0 here.
     */
    public int m_nSameEntryGroup;

    /**
     * Holds the plural label for the entry's first character under AUTHORITY records, or "" if
     * none is found; it fills the "See Related" text.
     */
    private String m_sInfo;
   	private IndexTagModel m_IndexTags = new IndexTagModel();
	private indexlabelinfo m_Indexlabels;


///////////////////////////////////////////////////////////////
//  Class Methods
///////////////////////////////////////////////////////////////
    public indexgroup( String data, int groupNum,
                       int entries ) {
        this( data, groupNum, entries, 0 );
    }

    public indexgroup( String data, int groupNum,
                       int entries, int sameEntryGroup ) {
        super();
        m_nGroupNum = groupNum;
        m_nEntries = entries;
        m_nSameEntryGroup = sameEntryGroup;

		// Data must be non-empty, since charAt(length-1) throws on an empty string; only one
		// trailing NUL is removed here.
		if( data.charAt( data.length()-1 ) == '\0')
         	data = data.substring( 0, data.length()-1 );

		// Creating indexlabelinfo starts the label load if it has not happened yet, and
		// tagToPlural waits for that load, so this constructor can block.
		m_Indexlabels = new indexlabelinfo();	
	    String itag = data.substring( 0, 1 );
	    m_sInfo = m_Indexlabels.tagToPlural( RecordType.AUTHORITY, itag );
	    if( m_sInfo == null )
	    	m_sInfo = "";
                                                
        // The marker is three characters: backslash, space, 'A'.
        int i = data.indexOf( "\\ A" );  // the '\' is definitely a backslash
        // With no marker, or for an ungrouped entry with no entries, the whole string is the
        // search text and the display text drops the first (tag) character; each is then cut at
        // its first NUL.
        if (( groupNum == -1 && entries <= 0 ) || i <= -1 )
        {
            m_sSearchString = data;
            m_sDisplayString = data.substring( 1 );
            int j = m_sSearchString.indexOf( "\0" );
            if( j > -1 )
	            m_sSearchString = m_sSearchString.substring(0, j);
            j = m_sDisplayString.indexOf( "\0" );
            if( j > -1 )
            	m_sDisplayString = m_sDisplayString.substring(0, j);
        }
        else
        {
            // The search text keeps everything through the backslash and space, and the display
            // text starts after the 'A'. For example, "a\ Afoo" gives i=1, search "a\ " and
            // display "foo".
            m_sSearchString = data.substring( 0, i + 2 );
            m_sDisplayString = data.substring( i + 2 + 1 );
        }

        formatDisplayString();
        // account for index exact matches that weren't found
        if (m_sSearchString.endsWith("*\\ ")) {
            // The "no_exact_match" string lists tag characters that are exempt from the star
            // rewrite.
            String sNoStar = EOFactory.getEOString("no_exact_match", "");
            if (!sNoStar.contains(m_sSearchString.substring(0,1))) {
                int nLen = m_sSearchString.length();
                // The last three characters (star, backslash, space) become "**", so "ax*\ " turns
                // into "ax**".
                m_sSearchString = m_sSearchString.substring(0,nLen-3) + "**";
            }
        }
    }

    public int getEntries( )        { return m_nEntries; }
    public int getSameEntryGroup( ) { return m_nSameEntryGroup; }
    public String getProtocolConst( ) { return m_sProtocolConst; }
    public boolean isExpanded( ) { return m_bIsExpanded; }

    public void setExpanded( boolean expanded )
    {
        m_bIsExpanded = expanded;
    }

    public void setEntries( int entries )
    {	m_nEntries = entries;	}

    public void setUpdateTypeOCLC( boolean updateTypeOCLC )
    {   m_bUpdateTypeOCLC = updateTypeOCLC;   }

    public boolean isUpdateTypeOCLC( )
    {   return( m_bUpdateTypeOCLC );   }

    public void setServerName( String name )
    {   m_sOrigServer = name;	}

    public String getServerName( )
    {   return( m_sOrigServer );   }

    public void setDatabaseName( String dbName )
    {   m_sOrigDatabase = dbName;	}

    public String getDatabaseName( )
    {   return( m_sOrigDatabase );   }

    /**
     * Only m_sDisplayString and m_sProtocolConst are changed; a null display string leaves both as
     * they are.
     */
    private void formatDisplayString()
    {
        int i = -1;
        int g = -1;
        int h = -1;
        String right = "";
        if ( m_sDisplayString == null )
        {
            return;
        }
        String display = new String( m_sDisplayString );
        // The && chain stops at the first marker found, so g is set only when |A is absent and h
        // only when both |A and |G are absent. A nonzero g or h therefore names the marker that
        // won.
        if (( i = display.indexOf("|A") ) == -1
          && ( i = g = display.indexOf("|G") ) == -1
          && ( i = h = display.indexOf("|H") ) == -1 )
        {
            if (( i = display.indexOf("|S" )) != -1 )
            {
            	m_sProtocolConst = "A";
                String left =  display.substring( 0, i );
                if( display.length() > i + 2 )
                	right = display.substring( i + 2 );
                if( !right.equals("") )
                {
                	// we are straight see
					i = right.indexOf(",");
					// A leading comma is dropped and the text is cut at |X. Without a comma, the
					// whole right side is used in the same "See" form.
					if( i == 0 )
					{
						// remove ',' and subfield info
						right = right.substring( 1 );
						i = right.indexOf("|X");
						if( i != -1 )
							right = right.substring( 0, i );
						display = m_String.format("%0 --> See %1", left, right );
					}
					else
						display = m_String.format("%0 --> See %1", left, right );
                }
                else
                {
		    		// An |S with nothing after it falls back to "See Related" and the tag label.
		    		display = m_String.format("%0 --> See Related %1", left, m_sInfo );
              	}
                m_sDisplayString = display;
                return;
            }
            else if (( i = display.indexOf("|R" )) != -1 )
            {
            	m_sProtocolConst = "R";
                // The left part ends at the first '|' anywhere, which may come before the |R
                // itself.
                String left =  display.substring( 0, display.indexOf( "|" ) );
				display = m_String.format("%0 --> Authority Record", left );
                m_sDisplayString = display;
                return;
            }
            else if (( i = display.indexOf("|T" )) != -1 )
            {
            	m_sProtocolConst = "A";
				// For |T, only the text before the first '|' is kept, with no "-->" suffix.
				display = display.substring( 0, display.indexOf("|") );
            }

            m_sDisplayString = display;
            return;
        }
        else
        {
        	m_sProtocolConst = "A";
        }

        // looks like we are mapping some string to some other string
        String left =  display.substring( 0, i );
        // The right side is whatever follows the two-character marker; it stays "" when the marker
        // ends the string.
        if( display.length() > i + 2 )
        	right = display.substring( i + 2 );
        if( !right.equals("") )
        {
        	// we are straight see
			i = right.indexOf(",");
			if( i == 0 )
			{
				// remove ',' and subfield info
				right = right.substring( 1 );
				i = right.indexOf("|X");
				if( i != -1 )
					right = right.substring( 0, i );
				// Only a comma-led right side gets "See Also", qualified by which marker won:
				// narrower for |G, broader for |H, plain for |A.
				if( g != -1 )
					display = m_String.format("%0 --> See Also narrower term %1", left, right );
				else if( h != -1 )
					display = m_String.format("%0 --> See Also broader term %1", left, right );
				else
					display = m_String.format("%0 --> See Also %1", left, right );
			}
			else
		    	display = m_String.format("%0 --> See Related %1", left, m_sInfo );
        }
        else
        {
	    	// An empty right side uses the tag label in place of a target.
	    	display = m_String.format("%0 --> See Related %1", left, m_sInfo );
        }
        m_sDisplayString = display;
    }

    /**
     * CloneNotSupportedException is turned into InternalError, so callers need no checked handler.
     */
    public Object clone() 
    {
	  	try
        {
	    	return super.clone();
	    } catch (CloneNotSupportedException e) { throw new InternalError();  }
	}
}
