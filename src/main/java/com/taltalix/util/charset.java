/*
 * Holds a set of printable ASCII characters in a BitSet, built from a pattern that may contain
 * ranges such as "a-z" and may start with '^' for negation. For a non-empty pattern with no range
 * and no negation, the order array keeps the members in first-appearance order, and iteration and
 * toString follow it. Otherwise order is null and iteration walks the bits in ascending code
 * order. add and remove update both structures and bump modCount, which both iterators check so
 * they fail fast.
 */
package com.taltalix.util;

import java.util.BitSet;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/** charset is an efficient way to specify and test character sets.
 *  It handles ranges efficiently and sorts them properly after a range:
 *  <pre>
 *  0123456789abcdefghijklmnopqrstuvwxyz ==> "a-z0-9" e.g.
 *  </pre>
 */
public class charset
{
    /**
     * Membership bits indexed by character code; contains ignores any bit outside 0x20..0x7e.
     */
    private BitSet chars = new BitSet( 128 );
    /**
     * Members in insertion order, or null after a range, a negation or an empty pattern;
     * iterator() picks its implementation from this field.
     */
    private char[] order = null;

    // "constructor"
    public charset( String s )
    {
        initialize( s );
        modCount = 0;
    }

    /**
     * Printable ASCII only: space (0x20) through tilde (0x7e); contains, add and the pattern
     * parser reject everything else.
     */
    private static final boolean isValidChar( char c )
    {
        return c >= (char) 0x20 && c <= (char) 0x7e;
    }

    // initialize from a string
    private void initialize( String s )
    {
        // A null or empty pattern gives an empty set with order left null.
        int len = ( s != null ? s.length() : 0 );
        if ( len == 0 )
            return;

        // A '^' counts as negation only at position 0: all printable characters are set, every
        // further leading '^' is skipped, the rest is parsed as an ordinary pattern and each of
        // its members is cleared; e.g. "^a-z" keeps everything printable except lowercase letters.
        // In "ab^c-g" the '^' is just a member.
        if ( s.charAt( 0 ) == '^' )
        {
            // negation
            for ( int i = (int) '\u0020'; i <= (int) '\u007e'; i++ )
                chars.set( i );
            int i = 0;
            while ( i < len && s.charAt( i ) == '^' )
                i++;
            charset negated = new charset( ( i < len ) ? s.substring( i ) : "" );
            for ( Iterator iter = negated.iterator(); iter.hasNext(); )
                chars.clear( iter.next() );
            return;
        }

        // optimistic use of an array parallel to the foregoing
        // bitset, so we get an ordered list (intuitive to a perceptive user)
        order = new char[len];
        int orderIndex = 0;
        int i = 0;
        while ( i < len )
        {
            char c = s.charAt( i );
            // Non-printable pattern characters are skipped and never become members.
            if ( !isValidChar( c ) )
            {
                i++;
                continue;
            }
            // A repeated character is recorded in order once, so "bbaadd" iterates as b, a, d.
            if ( !(chars.get( c ) ) )
            {
                chars.set( c );
                if ( order != null )
                    order[orderIndex++] = c;
            }
            if ( i + 1 >= len )
                break; // c was last char
            // '-' forms a range only when a character follows it; a trailing '-' as in "a-", or a
            // leading one as in "-a-z", is added literally on its own pass.
            if ( s.charAt( i + 1 ) == '-' && i + 2 < len )
            {
                // range
                order = null;
                // Sets codes from the end character down to c+1, since c is already set; e.g.
                // "a-z0-9" fills a..z and 0..9, and with order dropped it prints as 0-9 then a-z.
                // If the end is below c, the loop sets only the end character.
                char nextChar = s.charAt( i + 2 );
                // reverse order sets, since sorted backwards, don't want
                // to order this range
                do
                {
                    chars.set( nextChar );
                }
                while ( --nextChar > c );
                // With the increment below, this moves i onto the range's end character, which the
                // next pass sees as already set and may use to start another range.
                i++; // skip '-' char
            }
            i++; // move past the single char, or onto the end char of a range
        }
        // if an order was maintained, condense it into an array of correct size
        if ( order != null && orderIndex != order.length )
        {
            // order was sized to the full pattern length; this trims it to the number of distinct
            // members recorded.
            char[] tmp = new char[orderIndex];
            System.arraycopy( order, 0, tmp, 0, orderIndex );
            order = tmp;
        }
    }

    public boolean contains( char c )
    {
        return ( isValidChar( c ) && chars.get( c ) );
    }

    public void add( char c )
    {
        // Only a printable character that is not yet present changes the set; it is appended to
        // order when order is kept, and modCount rises so any open iterator fails on its next
        // call.
        if ( ( isValidChar( c ) ) && !contains( c ) )
        {
            chars.set( c );
            if ( order != null )
            {
                char[] tmp = new char[order.length + 1];
                System.arraycopy( order, 0, tmp, 0, order.length );
                tmp[order.length] = c;
                order = tmp;
            }
            modCount++;
        }
    }

    public void remove( char c )
    {
        // Removing an absent or non-printable character does nothing and leaves modCount
        // unchanged; otherwise order is rebuilt without c, which it holds at most once.
        if ( contains( c ) )
        {
            chars.clear( c );
            if ( order != null )
            {
                if ( order.length == 1 )
                    order = new char[0]; // empty
                else
                {
                    char[] tmp = new char[order.length - 1];
                    int tmpIndex = 0;
                    for ( int i = 0, len = order.length; i < len; i++ )
                    {
                        if ( order[i] != c )
                            tmp[tmpIndex++] = order[i];
                    }
                    order = tmp;
                }
            }
            modCount++;
        }
    }

    /**
     * Counts successful add and remove calls; each iterator compares it with the value it saw when
     * created.
     */
    private int modCount;

    // in-house Iterator interface
    public interface Iterator
    {
        boolean hasNext();

        char next();
    }

    public Iterator iterator()
    {
        if ( order != null )
            return new OrderedIterator();
        else
            return new PlainIterator();
    }

    private class PlainIterator
        implements Iterator
    {
        /**
         * Starting at -1 lets the constructor's advance land on the lowest member; len 128 bounds
         * the scan to ASCII codes.
         */
        private int cursor = -1;
        private int len = 128;
        private int expectedModCount;

        private PlainIterator()
        {
            advance();
            expectedModCount = modCount;
        }

        public boolean hasNext()
        {
            return ( cursor < len );
        }

        public char next()
        {
            if ( expectedModCount != modCount )
                throw new ConcurrentModificationException();
            if ( cursor >= len )
                throw new NoSuchElementException();
            char c = (char) cursor;
            advance();
            return c;
        }

        private void advance()
        {
            cursor++;
            // Goes through contains, so only codes 0x20..0x7e can be returned.
            while ( cursor < len && !charset.this.contains( (char) cursor ) )
                cursor++;
        }
    }

    private class OrderedIterator
        implements Iterator
    {
        private int cursor = 0;
        private int len;
        private int expectedModCount;

        private OrderedIterator()
        {
            // len is fixed here; add and remove replace order and bump modCount, so the check in
            // next stops a read from an array of a different length.
            len = order.length;
            expectedModCount = modCount;
        }

        public boolean hasNext()
        {
            return ( cursor < len );
        }

        public char next()
        {
            if ( expectedModCount != modCount )
                throw new ConcurrentModificationException();
            // Reading past the end is reported as NoSuchElementException instead of the array
            // index error.
            try
            {
                char c = order[cursor];
                cursor++;
                return c;
            }
            catch ( IndexOutOfBoundsException e )
            {
                throw new NoSuchElementException();
            }
        }
    }

    public String toString()
    {
        // getClass() prints as "class " plus the full class name, so "bbaadd" shows as "class
        // com.taltalix.util.charset=[bad]".
        StringBuffer buf = new StringBuffer( getClass() + "=[" );
        for ( Iterator i = iterator(); i.hasNext(); )
            buf.append( i.next() );
        buf.append( "]" );
        return buf.toString();
    }

    public static void main( String[] args )
    {
        // Self-check: prints each sample pattern's members, then reports on stderr any sample
        // where add('!') or remove('a') did not take effect.
        String[] strs = new String[] { "a-z0-9", "^a-z", "ab^c-g", "-a-z", "bbaadd" };
        for ( int i = 0; i < strs.length; i++ )
            System.out.println( strs[i] + " => " + new charset( strs[i] ).toString() );
        for ( int i = 0; i < strs.length; i++ )
        {
            charset set = new charset( strs[i] );
            set.add( '!' );
            if ( !set.contains( '!' ) )
                System.err.println( "add failed for '" + strs[i] + "'" );
        }
        for ( int i = 0; i < strs.length; i++ )
        {
            charset set = new charset( strs[i] );
            set.remove( 'a' );
            if ( set.contains( 'a' ) )
                System.err.println( "remove failed for '" + strs[i] + "'" );
        }
    }
}
