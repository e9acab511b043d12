/*
 * Encodes written bytes as uppercase hex text and collects it as a list of strings. Characters
 * build up in a fixed char buffer; each time the buffer is flushed, its contents become one new
 * string in the list. Each string holds at most size characters, and a byte's two digits are never
 * split across strings. flush or close must be called to move any partial buffer into the list.
 */
package com.taltalix.metadata;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

//--------------------------------------------------------------------------

public class HexOutputStream extends OutputStream
{
   //--------------------------------------------------------------------------

   protected List   lines;
   /**
    * Holds pending hex characters; count is the number in use.
    */
   protected char[] buf;
   protected int   count;

   //--------------------------------------------------------------------------

   public HexOutputStream( int size )
   {
      super();

      if( size <= 0 )
         throw new IllegalArgumentException( "Buffer size <= 0" );

      buf = new char[ size ];
      // getList returns this same list, so strings appended by later flushes show up in a list
      // fetched earlier.
      lines = new Vector();
   }

   //--------------------------------------------------------------------------

   public List getList()
   {
      return lines;
   }

   //--------------------------------------------------------------------------

   private void flushBuffer() throws IOException
   {
      // An empty buffer adds no empty string to the list.
      if( count > 0 )
      {
         lines.add( new String( buf, 0, count ) );
         count = 0;
      }
   }

   //--------------------------------------------------------------------------

   public synchronized void write( int b ) throws IOException
   {
      // Flushes when fewer than two characters are free: with size 5 and count 4, the buffer is
      // flushed before the byte is written.
      if( count + 2 > buf.length )
         flushBuffer();

      writeByte( ( byte ) b );
   }

   //--------------------------------------------------------------------------

   public synchronized void write( byte b[], int off, int len ) throws IOException
   {
      int availChars = buf.length - count;

      // Fills the remaining space with whole bytes, flushes, and repeats. With size 8, count 2 and
      // len 5: 3 bytes fill the buffer to 8, it is flushed, then the last 2 bytes leave count at
      // 4.
      while( len * 2 > availChars )
      {
         int availBytes = availChars / 2;

         for( int i = 0; i < availBytes; i++ )
            writeByte( b[ off + i ] );

         flushBuffer();

         off += availBytes;
         len -= availBytes;
         availChars = buf.length - count;
      }
      for( int i = 0; i < len; i++ )
         writeByte( b[ off + i ] );

      // A buffer filled exactly is flushed at once, unlike write(int), which waits for the next
      // byte.
      if( count == buf.length )
         flushBuffer();
   }

   //--------------------------------------------------------------------------

   public synchronized void flush() throws IOException
   {
      flushBuffer();
   }

   //--------------------------------------------------------------------------

   public synchronized void close() throws IOException
   {
      flush();
   }

   //--------------------------------------------------------------------------

   private static char convert( int nibble )
   {
      if( nibble < 10 )
         return ( char ) ( '0' + nibble );

      if( nibble < 16 )
         return ( char ) ( 'A' + ( nibble - 10 ) );

      // Only reached for values of 16 and above.
      return '0';
   }

   //--------------------------------------------------------------------------

   private synchronized void writeByte( byte b )
   {
      // The high nibble comes first: byte -1 gives 240/16 = 15 and then 15, written as "FF".
      buf[ count++ ] = convert( ( b & 0xF0 ) / 16 );

      buf[ count++ ] = convert( b & 0xF );
   }

   //--------------------------------------------------------------------------
}
