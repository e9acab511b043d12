/*
 * Checks the exact bytes a request becomes on the wire. Each case fills a Request, writes its
 * fields into a ByteWriter and finishes the writer, deflating when asked. The ProtocolMethod then
 * adds the request line, the headers and the length. GET carries the fields percent-encoded in the
 * query string, joined by '&'. POST sends newline-ended lines after a Content-length header. Two
 * cases read hex-encoded bytes back through the hex input streams.
 */
package com.taltalix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

import org.junit.Test;

/** How a request goes on the wire, as ServerConnection.send joins Request, ByteWriter and ProtocolMethod (protocol.md §1.1, §2). */
public class RequestFramingTest
{
   /**
    * Decoding as ISO-8859-1 maps each byte to one char, so the string keeps every byte, deflated
    * ones included.
    */
   private static String frame(ProtocolMethod method, Request req, boolean compress)
   {
      ByteWriter writer = new ByteWriter();
      req.write(method, writer);
      writer.finish(compress);
      byte[] bytes = method.convert("/MILPERM", req.getHeaders(), writer);
      return new String(bytes, StandardCharsets.ISO_8859_1);
   }

   @Test
   public void getPutsThePayloadInTheRequestLine()
   {
      Request req = new Request("permconnect");
      req.put("pid", "a b");
      // With no headers, only the blank line follows the request line, and the space in "a b" is
      // sent as %20.
      assertEquals("GET /MILPERM?target=permconnect&pid=a%20b&& H\n\r\n\r\n", frame(ProtocolMethod.GET, req, false));

      req.setHeader("X-III-Sequence", "7");
      // A header whose value is a single space is left out of the frame, as the expected string
      // shows.
      req.setHeader("X-Blank", " ");
      assertEquals("GET /MILPERM?target=permconnect&pid=a%20b&& H\nX-III-Sequence: 7\r\n\r\n",
            frame(ProtocolMethod.GET, req, false));
   }

   @Test
   public void postCountsTheTrailingBlankLineInItsLength()
   {
      Request req = new Request("get_eo");
      req.put("eo_name", "darcservice");
      String body = "begin=\ntarget=get_eo\neo_name=darcservice\nend=\n";
      // The body here is 46 chars, so the header says 48: the two extra bytes are the "\n\n" sent
      // after it.
      assertEquals("POST /MILPERM H\nContent-length: " + (body.length() + 2) + "\r\n\r\n" + body + "\n\n",
            frame(ProtocolMethod.POST, req, false));
   }

   @Test
   public void listsMessageListsAndHexHaveTheirMarkers()
   {
      Request req = new Request("placehold");
      // The null item is dropped, and list items are percent-encoded even in POST, unlike plain
      // values (see the last test).
      req.put("lines", Arrays.asList("x|1", null, "a b"));
      req.put("none", Collections.emptyList());
      req.setMessageList(Arrays.asList("3|YES"));
      // Each byte becomes two lowercase hex digits, so 0, 10 and -1 give 000aff.
      req.putHex("img", new byte[] { 0, 10, -1 });
      String s = frame(ProtocolMethod.POST, req, false);
      assertTrue(s, s.contains("\nlines=__listbegin__\nx|1\na%20b\n__listend__\n"));
      assertTrue(s, s.contains("\nnone=__listbegin__\n__listend__\n"));
      assertTrue(s, s.contains("\nmesglist=__mesglistbegin__\n3|YES\n__mesglistend__\n"));
      assertTrue(s, s.contains("\nimg=__hexbegin__\n000aff\n__hexend__\nend=\n"));

      // in GET the separator is '&', also between list items
      Request get = new Request("t");
      get.put("l", Arrays.asList("1", "2"));
      assertTrue(frame(ProtocolMethod.GET, get, false).startsWith("GET /MILPERM?target=t&l=__listbegin__&1&2&__listend__&& H\n"));
   }

   @Test
   public void hexPayloadReadsBackByteForByte() throws Exception
   {
      byte[] bytes = new byte[300];
      for (int i = 0; i < bytes.length; i++)
         bytes[i] = (byte) i;
      // The 300 bytes, 0..255 then 0..43, become four hex lines, and the stream must read across
      // the line ends to give all 300 back.
      java.util.List lines = Request.encode(bytes);
      assertEquals(4, lines.size());
      byte[] back = new byte[300];
      java.io.InputStream in = new com.taltalix.util.HexListInputStream(lines);
      int n = 0;
      for (int b; (b = in.read()) != -1; )
         back[n++] = (byte) b;
      assertEquals(300, n);
      assertTrue(Arrays.equals(bytes, back));
   }

   @Test(timeout = 5000)
   public void bulkHexReadsPassALoneTrailingChar() throws Exception
   {
      byte[] back = new byte[4];
      // The odd third char of "0a1" is passed over, so the bulk reads give two bytes, 0x0a then
      // 0xff.
      java.io.InputStream in = new com.taltalix.util.HexListInputStream(Arrays.asList("0a1", "ff"));
      int n = 0;
      for (int k; (k = in.read(back, n, back.length - n)) != -1; )
         n += k;
      assertEquals(2, n);
      assertEquals((byte) 0xff, back[1]);
      in = new com.taltalix.util.HexInputStream("0a1");
      assertEquals(1, in.read(back, 0, 4));
      assertEquals(-1, in.read(back, 0, 4));
   }

   @Test
   public void compressedPostSendsDeflatedBodyAndBothLengths() throws Exception
   {
      Request req = new Request("properties");
      req.put("os.name", "Linux");
      String body = "begin=\ntarget=properties\nos.name=Linux\nend=\n";
      ByteWriter writer = new ByteWriter();
      req.write(ProtocolMethod.POST, writer);
      writer.finish(true);
      byte[] bytes = ProtocolMethod.POST.convert("/MILPERM", req.getHeaders(), writer);
      // Compression adds C after H. Content-length gives the deflated size plus 2, then a slash,
      // then the plain body length, which is 44 here.
      String head = "POST /MILPERM HC\nContent-length: " + (writer.size() + 2) + "/" + body.length() + "\r\n\r\n";
      assertEquals(head, new String(bytes, 0, head.length(), StandardCharsets.ISO_8859_1));

      Inflater inflater = new Inflater();
      inflater.setInput(bytes, head.length(), writer.size());
      byte[] out = new byte[200];
      int n = inflater.inflate(out);
      assertEquals(body, new String(out, 0, n, StandardCharsets.UTF_8));
      // The closing "\n\n" follows the deflated bytes uncompressed.
      assertEquals("\n\n", new String(bytes, bytes.length - 2, 2, StandardCharsets.ISO_8859_1));
   }

   @Test
   public void basicConnectionFramesAPostWithALongPrefix()
   {
      com.taltalix.common.connect.Request req = new com.taltalix.common.connect.Request("t");
      com.taltalix.common.connect.ByteWriter writer = new com.taltalix.common.connect.ByteWriter();
      req.write(com.taltalix.common.connect.ProtocolMethod.POST, writer);
      writer.finish(false);
      String prefix = "/iii/ws/darc/message/basicconnection";
      // This convert takes no header list, and its header block ends in "\n\n" instead of
      // "\r\n\r\n"; the body is 21 chars, so the length is 23.
      byte[] bytes = com.taltalix.common.connect.ProtocolMethod.POST.convert(prefix, writer);
      String body = "begin=\ntarget=t\nend=\n";
      assertEquals("POST " + prefix + " H\nContent-length: " + (body.length() + 2) + "\n\n" + body + "\n\n",
            new String(bytes, StandardCharsets.ISO_8859_1));
   }

   @Test
   public void getValueKeepsItsAmpersandAndEquals()
   {
      Request req = new Request("get_file");
      req.put("name", "a&b=c");
      // In GET, '&' and '=' inside a value become %26 and %3D so they cannot split fields, while
      // in POST the value goes as is.
      assertEquals("GET /MILPERM?target=get_file&name=a%26b%3Dc&& H\n\r\n\r\n", frame(ProtocolMethod.GET, req, false));
      assertTrue(frame(ProtocolMethod.POST, req, false).contains("\nname=a&b=c\n"));
   }
}
