/*
 * Reads bytes decoded from a string of hex digits, two characters per byte with the high digit
 * first. pos counts characters consumed and count is the string length, so every read, skip and
 * available turns character counts into byte counts by halving. A single trailing character that
 * cannot form a byte is never returned.
 */
package com.taltalix.metadata;

import java.io.InputStream;

//--------------------------------------------------------------------------

public class HexInputStream extends InputStream
{
   //--------------------------------------------------------------------------

   protected String   buffer;
   protected int      pos;
   protected int      count;

   //--------------------------------------------------------------------------

   public HexInputStream( String s )
   {
      super();
      this.buffer = s;
      // count is fixed here; the string is never re-read for its length.
      this.count = s.length();
   }

   //--------------------------------------------------------------------------

   public synchronized int read()
   {
      byte b;

      // Fewer than two characters left means end of stream, so for "4A7" the final '7' is dropped.
      if( pos + 2 > count )
         return -1;

      b = convert( buffer.charAt( pos ), buffer.charAt( pos + 1 ) );

      pos += 2;

      // Masking maps the signed byte to 0..255, so "FF" returns 255 rather than -1.
      return b & 0xFF;
   }

   //--------------------------------------------------------------------------

   public synchronized int read( byte b[], int off, int len )
   {
      if( b == null )
         throw new NullPointerException();

      if( off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0 )
         throw new IndexOutOfBoundsException();

      if( pos + 2 > count )
         return -1;

      // Clamps len to the whole bytes left: with count 10, pos 4 and len 5, only 3 bytes are
      // decoded.
      if( pos + len * 2 > count )
         len = ( count - pos ) / 2;

      if( len <= 0 )
         return 0;

      String s = buffer;

      int cnt = len;

      while( --cnt >= 0 )
      {
         b[ off++ ] = convert( s.charAt( pos ), s.charAt( pos + 1 ) );

         pos += 2;
      }

      return len;
   }

   //--------------------------------------------------------------------------

   public synchronized long skip( long n )
   {
      if( n < 0 )
         return 0;

      // Skipping is limited to whole bytes left; a negative n skips nothing and returns 0.
      int availChars = count - pos;

      if( n * 2 > availChars )
         n = availChars / 2;

      // two hex characters per byte
      pos += n * 2;

      return n;
   }

   //--------------------------------------------------------------------------

   public synchronized int available()
   {
      return ( count - pos ) / 2;
   }

   //--------------------------------------------------------------------------

   public synchronized void reset()
   {
      // Always rewinds to the first character; no mark position is kept.
      pos = 0;
   }

   //--------------------------------------------------------------------------

   private static byte convert( char hi, char lo )
   {
      byte b = 0;

      // For '4' and 'A' this gives 16*4+10 = 74.
      b = ( byte ) ( 16 * convert( hi ) + convert( lo ) );

      return b;
   }

   //--------------------------------------------------------------------------

   private static short convert( char c )
   {
      if( c >= '0' && c <= '9' )
         return ( short ) ( c - '0' );

      if( c >= 'A' && c <= 'F' )
         return ( short ) ( 10 + ( c - 'A' ) );

      if( c >= 'a' && c <= 'f' )
         return ( short ) ( 10 + ( c - 'a' ) );

      // Any character that is not a hex digit decodes as 0, so "G1" reads as byte 1.
      return 0;
   }

   //--------------------------------------------------------------------------
}
