package com.taltalix.util;

import java.util.StringTokenizer;
import java.util.Vector;

/** Improved StringTokenizer that correctly handles contiguous delimiter
 *   characters in sequence.
 *  Frankly, I find the JDK StringTokenizer immensely inadequate unless 
 *   you don't care about the difference between:
 *  <pre>
 *      "this is    a test" => {"this", "is", "a", "test"}
 *  and
 *      "this is    a test" => {"this", "is", "", "", "", "a", "test"}
 *  </pre>
 *
 *  The JDK StringTokenizer is the former one.  It "collapses" delimiter
 *   sequences into one, which is innapropriate for parsing TAB delimited
 *   text files, for example.
 *  This one correctly notes in the token list "n - 1" empty tokens when there
 *   are "n" contiguous delimiters.
 */
public class iiitok
{
    StringTokenizer m_sST = null;
    String m_sDelim = null;

    public iiitok( String s, String delim )
    {
        m_sDelim = delim;
        // Delimiters come back as tokens, so nextToken can tell an empty field from a real one.
        m_sST = new StringTokenizer( s, delim, true );
    }

    public iiitok( String s )
    {
        this( s, " \t\n\r" );
    }

    public int countTokens()
    {
        // Delimiter tokens are counted too, so "a,b" gives 3.
        return m_sST.countTokens();
    }

    public boolean hasMoreTokens()
    {
        return m_sST.hasMoreTokens();
    }

    public String nextToken( String delim )
    {
        if ( !m_sST.hasMoreTokens() )
            return null;
        
        String s = null;
        if ( delim == null )
            s = m_sST.nextToken();
        else
        {
            // A non-null delim replaces the delimiter set for all later calls.
            m_sDelim = delim;
            s = m_sST.nextToken( delim );
        }
        // A delimiter here means an empty field, returned as "". Otherwise the following delimiter
        // is swallowed. "a,,b" gives "a", "", "b"; ",a" starts with ""; a trailing "," adds
        // nothing.
        if ( m_sDelim.indexOf( s.charAt( 0 ) ) >= 0 )
            return new String( "" ); // empty String
        if ( m_sST.hasMoreTokens() )
            m_sST.nextToken( m_sDelim ); // throw away delimiter
        return s;
    }

    public String nextToken()
    {
        return nextToken( null );
    }

    public String nthToken( int n )
    {
        // Zero-based; null when there are too few fields.
        for ( int i = 0; i < n; i++ )
            if ( nextToken() == null )
                return null;
        return nextToken(); // n-th token
    }

    /** split a string along a delimiter into a Vector of Strings
     */
    public static Vector split( String s, String delim )
    {
        Vector v = new Vector();
        iiitok tok = new iiitok( s, delim );
        while ( tok.hasMoreTokens() )
            v.addElement( tok.nextToken() );
        return v;
    }

    /**
     * Split a string along an unescaped delimiter into a Vector of Strings, taking
     * into account that the backslash ('\') character is used to escape
     * an intentional delimiter (e.g., a deliberate ';', vs the delimiting ';').
     *
     * Vector contents are unescaped before inserting into the Vector
     */
    public static Vector splitEscaped( String s, String delim )
    {
        // A field ending in an odd number of backslashes had its delimiter escaped. It is joined
        // to the next field with the delimiter put back, so "a\,b,c" split on "," gives "a,b" and
        // "c".
        Vector tokens = split( s, delim );

        // Without a backslash there is nothing to rejoin or unescape.
        if ( s.indexOf( '\\' ) > -1 )
        {
            Vector copy = new Vector( tokens.size() );
            StringBuffer buf = new StringBuffer();

            for ( int i = 0, cnt = tokens.size(); i < cnt; i++ )
            {
                String token = (String) tokens.get( i );
                if ( token.endsWith( "\\" ) )
                {
                    // Count the number of '\\' characters on the end of the token to
                    // see whether the end of this token really should be considered
                    // part of the next token (in which case, we also append the
                    // delimiter back onto this token)
                    int n = 0;
                    for ( int j = token.length() - 1; j >= 0 && token.charAt( j ) == '\\'; j-- )
                        n++;
                    if ( n % 2 > 0 )
                    {
                        buf.append( unescape( token ) );
                        if ( i + 1 < cnt || delim.indexOf( s.charAt( s.length() - 1 ) ) >= 0 )
                            buf.append( delim );
                        continue;
                    }
                }

                buf.append( unescape( token ) );
                copy.add( buf.toString() );
                buf.setLength( 0 );
            }

            // An escaped delimiter on the last field leaves text that no later field flushes.
            if ( buf.length() > 0 )
                copy.add( buf.toString() );

            return copy;
        }
        return tokens;
    }

    /**
     * Escape any occurrences of backslash or the delimiter with a single backslash.
     */
    public static String escape( String s, char c )
    {
        if ( s == null || ( s.indexOf( '\\' ) < 0 && s.indexOf( c ) < 0 ) )
            return s;

        char[] src = s.toCharArray();
        int len = src.length;

        // Allocate worst-case buffer.
        char[] dst = new char[len * 2];

        int srcIndex = 0, dstIndex = 0;
        for ( int i = 0; i < len; i++ )
        {
            char chNow = src[i];
            if ( chNow == '\\' || chNow == c )
            {
                // If there are unescaped characters between the last escaped
                // character and now, then we need to copy them.
                if ( i > 0 )
                {
                    int n = i - srcIndex;
                    System.arraycopy( src, srcIndex, dst, dstIndex, n );
                    dstIndex += n;
                    // The special character stays for the next chunk, right after its backslash:
                    // escape("a,b", ',') gives "a\,b".
                    srcIndex = i;
                }
                dst[dstIndex++] = '\\';
            }
        }

        // Copy remaining unescaped characters.
        if ( srcIndex < len )
        {
            int n = len - srcIndex;
            System.arraycopy( src, srcIndex, dst, dstIndex, n );
            dstIndex += n;
        }

        return new String( dst, 0, dstIndex );
    }

    /**
     * Drops each backslash and keeps the next character literally; a lone trailing backslash is
     * dropped.
     */
    private static String unescape( String s )
    {
        if ( s == null || s.indexOf( '\\' ) < 0 )
            return s;

        char[] src = s.toCharArray();
        int len = src.length;
        char[] dst = new char[len];

        int srcIndex = 0, dstIndex = 0;
        for ( int i = 0; i < len; i++ )
        {
            char chNow = src[i];
            if ( chNow == '\\' )
            {
                int n = i - srcIndex;
                if ( n > 0 )
                {
                    System.arraycopy( src, srcIndex, dst, dstIndex, n );
                    dstIndex += n;
                }

                if ( ++i < len )
                    dst[dstIndex++] = src[i];

                srcIndex = i + 1;
            }
        }

        // Copy remaining unescaped characters.
        if ( srcIndex < len )
        {
            int n = len - srcIndex;
            System.arraycopy( src, srcIndex, dst, dstIndex, n );
            dstIndex += n;
        }

        return new String( dst, 0, dstIndex );
    }

    public void prepareForGc()
    {
    }


    /**
     * Test code for split/splitEscaped.  Pass String args[0] to test
     * splitting along a comma.
     */
    public static void main( String[] args )
    {
        // One argument is required.
        String s = args[0];
        System.out.println( "unescape(" + s + ") = " + unescape( s ) );

        System.out.println( "escape(" + s + ") = " + escape( s, ',' ) );

        System.out.println( "<not escaped>" );
        Vector v = split( s, "," );
        for ( int i = 0, cnt = v.size(); i < cnt; i++ )
            System.out.println( "[" + i + "] = " + v.get( i ) );

        System.out.println( "<escaped>" );
        v = splitEscaped( s, "," );
        for ( int i = 0, cnt = v.size(); i < cnt; i++ )
            System.out.println( "[" + i + "] = " + v.get( i ) );
    }
}
