/*
 * Tests a MARCTag element in one of two ways. Default compares the tag text position by position
 * against a three-character digit pattern in which 'x' matches anything. UsingRange parses the tag
 * number and asks a Range, a linked chain built from a comma list of exact tags, inclusive spans
 * and '.' digit masks, whether any link contains it.
 */
package com.taltalix.text;

import javax.swing.text.Segment;

public interface MARCTagPattern
{

    public boolean matches( MARCTag mtag );

    public static class Default implements MARCTagPattern {
        private char[] m_pattern;
        protected Segment m_segment = new Segment();
        /**
         * The pattern is right-aligned and built from at most the first three characters, with
         * non-digits becoming 'x'. For example, "24" gives "x24" and "2X5" gives "2x5".
         */
        public Default( String s ){
            m_pattern = new char[3];
            for( int i=0; i<3; i++ ){
                m_pattern[i] = 'x';
            }
            int len = s.length();
            if( len > 3 ){
                len = 3;
            }
            for( int i=2, j=len-1; j>=0; j-- ){
                m_pattern[i] = s.charAt(j);
                if( ! Character.isDigit( m_pattern[i] ) ){
                    m_pattern[i] = 'x';
                }
                i--;
            }
        }
        public boolean matches( MARCTag mtag ){
            try {
                // Reuses the instance's single Segment on every call rather than allocating one
                // per call.
                mtag.getText( m_segment );
            } catch( javax.swing.text.BadLocationException e ){
                return false;
            }
            char[] array = m_segment.array;
            int offs = m_segment.offset;
            int count = m_segment.count;
            // An empty tag never matches.
            if( count == 0 ){
                return false;
            }
            // For matching, don't worry whether there are 3 chars
            for( int i=0; i<count; i++ ){
                if( m_pattern[i] == 'x' ){
                    continue;
                }
                if( array[offs+i] != m_pattern[i] ){
                    return false;
                }
            }
            return true;
        }
    }

    public static class UsingRange implements MARCTagPattern {
        private Range m_range;
        public UsingRange( String s ){
            m_range = new Range( s );
        }
        public boolean matches( MARCTag mtag ){
            // A tag that parses to 0, whether non-numeric, short or "000", never matches.
            int i = mtag.getMARC();
            return i > 0 && m_range.contains( i );
        }
    }

    public static class Range
    {
        private int min, max;
        private char[] digits;
        private Range next;

        /**
         * Initialization format: list = "100,200,900-950" or "020,280" or "14.";<br>
         * 100,200,900-950 means fields 100, 200, and 900 thru 950 (inclusive).<br>
         */
        public Range( String s )
        {
            // Splits at the first comma and recurses on the rest, so each comma piece becomes one
            // link of the next chain.
            int index = s.indexOf( ',' );
            if( index > -1 )
            {
                next = new Range( s.substring( index + 1 ) );
                s = s.substring( 0, index );
            }
            index = s.indexOf( '-' );
            if( index > -1 )
            {
                try
                {
                    // Unparsable span bounds collapse to 0-0.
                    min = Integer.parseInt( s.substring( 0, index ) );
                    max = Integer.parseInt( s.substring( index + 1 ) );
                }
                catch( NumberFormatException e )
                {
                    max = min = 0;
                }
            }
            else if( s.length() == 3 )
            {
                boolean isNumeric = true;
                for( int i = 0; i < 3; i++ )
                {
                    if( s.charAt( i ) == '.' )
                    {
                        isNumeric = false;
                        digits = s.toCharArray();
                        break;
                    }
                }
                if( isNumeric )
                {
                    try
                    {
                        max = min = Integer.parseInt( s );
                    }
                    catch( NumberFormatException e )
                    {
                        max = min = 0;
                    }
                }
            }
        }

        public boolean contains( int i )
        {
            boolean result = true;
            // Values outside 0-999 fail this link, but later links are still tried.
            if( i < 0 || i > 999 )
            {
                result = false;
            }
            else if( digits == null )
            {
                result = i >= min && i <= max;
            }
            else
            {
                char digit;
                // Mask digits are checked from ones to hundreds, and '.' matches any digit. For
                // example, "14." contains 145: ones '.' matches, tens (45-5)/10 = 4 matches,
                // hundreds (145-45)/100 = 1 matches. It does not contain 245.
                int ones = (i % 10);
                digit = digits[2] == '.' ? '.' : (char)( ones + '0' );
                if( digits[ 2 ] != digit )
                {
                    result = false;
                }
                else
                {
                    digit = digits[1] == '.' ? '.' : (char)( ( ( (i % 100) - ones ) / 10 ) + '0' );
                    if( digits[1] != digit )
                    {
                        result = false;
                    }
                    else if( digits[0] != '.' )
                    {
                        digit = (char)( ( ( i - (i % 100) ) / 100 ) + '0' );
                        if( digits[0] != digit ){
                            result = false;
                        }
                    }
                }
            }
            // A failed link defers to the next one. For example, with "100,900-950", 920 fails 100
            // and then matches 900-950.
            if( ! result && next != null ){
                result = next.contains( i );
            }
            return result;
        }

        public static void main( String[] args )
        {
            // Expects the range list as the first argument and the number as the second, and
            // prints whether the list contains the number.
            Range r = new Range( args[0] );
            int i = Integer.parseInt( args[1] );
            System.out.println( "contains = " + r.contains( i ) );
        }
    }
}
