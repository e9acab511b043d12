/*
 * Base for parsers of pipe-delimited genrec entries. It holds an optional TranslationParser and
 * offers helpers that detect the deleted marker, split an entry into a fixed number of fields and
 * right-pad text.
 */
package com.taltalix.genrec;

import com.taltalix.translation.TranslationParser;

import java.util.StringTokenizer;

public abstract class AbstractGenrecParser {
	
    private static final String DELETED_ENTRY = "xxxxxxxxxx";
	private TranslationParser m_transParser;
	
	public AbstractGenrecParser() {
	}
	
	public TranslationParser getTranslationParser()
	{
		return m_transParser;
	}
	
	public void setTranslationParser(TranslationParser transParser)
	{
		m_transParser = transParser;
	}
    
    /**
     * True only for an exact match with the marker. equals is called on the constant, so a null
     * entry returns false instead of throwing.
     */
    protected boolean entryIsDeleted(String sEntry)
    {
    	return (DELETED_ENTRY.equals(sEntry));
    }
    
    /**
     * Always returns elemCnt elements. StringTokenizer skips empty tokens, so "a||b" split into 3
     * gives {"a","b",""}: later fields shift left, and missing ones become empty strings.
     */
    protected String[] splitString(String sEntry, int elemCnt)
    {
    	StringTokenizer tokenizer = new StringTokenizer(sEntry, "|" ); 
    	String[] elements = new String[ elemCnt ];

    	for( int i = 0; i < elemCnt; ++i )
    	{
    		elements[i] = tokenizer.hasMoreElements() ? tokenizer.nextToken() : "";  		
    	}

    	return( elements );	
    }
    
    /**
     * Pads with trailing spaces up to nSize, so "ab" with 4 gives "ab  ". A string already at or
     * over nSize is returned unchanged, never truncated.
     */
    protected String padString(String sOriginal, int nSize)
    {

        int nLen = sOriginal.length();
        if( nLen >= nSize )
            return( sOriginal ); 

        StringBuffer buf = new StringBuffer(nSize);
        buf.append(sOriginal);
        
        int nLeft = nSize - nLen;
        for( int i = 0; i < nLeft; ++i )
            buf.append( ' ' );

        return( buf.toString() );
    }
    
}
