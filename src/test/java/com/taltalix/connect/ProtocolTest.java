/*
 * Checks the client's wire format: which characters Request.encode escapes, how Response.create
 * splits reply lines into keys and lists, and that bufferedutfreader returns a long final line
 * without a newline in full.
 */
package com.taltalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** How the client writes request values and reads the central server's reply lines. */
public class ProtocolTest
{
   @Test
   public void requestValuesEscapeOnlyTheProtocolCharacters()
   {
      // Only space, %, +, #, newline and carriage return are escaped, to %20, %25, %2B, %23, %0A
      // and %0D; &, = and ? pass through unchanged.
      assertEquals("a%20b%25c%2Bd%23e%0Af%0Dg&h=i?", Request.encode("a b%c+d#e\nf\rg&h=i?"));
      assertEquals("", Request.encode((String) null));
   }

   @Test
   public void replyLinesBecomeKeysAndLists()
   {
      List<String> lines = Arrays.asList("begin=", "status=ok", "noequals", "a=b=c",
            "file=__listbegin__", "x|1", "end=", "__listend__", "status=warning", "end=", "late=1");
      // The later status line replaces the earlier one. Each value is split at its first '=', and
      // a line with no '=' is dropped. An end= inside a list is just a list item, but after the
      // list end= stops parsing, so late is never read.
      Response r = Response.create(lines);
      assertEquals("warning", r.get("status"));
      assertFalse(r.statusOK());
      assertEquals("b=c", r.get("a"));
      assertEquals(Arrays.asList("x|1", "end="), r.getList("file"));
      assertNull(r.get("late"));
      assertNull(r.get("noequals"));
   }

   @Test
   public void plainReplyKeepsItsLastByte() throws Exception
   {
      // 2049 characters is one more than 2048, with no trailing newline; the reader must return
      // the whole line and then null.
      char[] line = new char[2049];
      Arrays.fill(line, 'x');
      bufferedutfreader in = new bufferedutfreader(new java.io.ByteArrayInputStream(new String(line).getBytes("UTF8")), false);
      assertEquals(2049, in.readLine().length());
      assertNull(in.readLine());
   }
}
