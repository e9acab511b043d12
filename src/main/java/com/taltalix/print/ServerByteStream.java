/*
 * Reads a print document stored on the server as an InputStream, fetching byte ranges through
 * "server_print_image" requests. The public class is a FilterInputStream with a 64k buffer. Each
 * refill asks the wrapped stream for a full buffer, and the wrapped stream turns that into one
 * "get" request starting at its own offset. Two unbuffered streams can sit under it: one joins the
 * list of byte arrays the server returns with a line separator, and the other decodes a hex
 * string. Each unbuffered stream sends a one-byte probe in its constructor to learn the document's
 * total length, and closing the outer stream closes the inner one, which asks the server to delete
 * the document.
 */
package com.taltalix.print;

import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.util.HexInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Buffered input stream over a print document held on the server,
 * read through milstdprotocol requests.
 */
public class ServerByteStream extends FilterInputStream
{
    //a default page size of 64k
    public static int DEFAULT_PAGE_SIZE = 65536;

    /**
     * Carriage return then line feed; only the createStream overload taking an ID uses it, while
     * the String overload uses a lone line feed.
     */
    private static byte[] DEFAULT_LINE_SEPARATOR = new byte[]{13, 10};

    /**
     * The internal buffer array where the data is stored.
     */
    private byte buf[];

    /**
     * The index one greater than the index of the last valid byte in
     * the buffer.
     * This value is always
     * in the range <code>0</code> through <code>buf.length</code>;
     * elements <code>buf[0]</code>  through <code>buf[count-1]
     * </code>contain buffered input data obtained
     * from the underlying  input stream.
     */
    private int count;

    /**
     * The current position in the buffer. This is the index of the next
     * character to be read from the <code>buf</code> array.
     * <p>
     * This value is always in the range <code>0</code>
     * through <code>count</code>. If it is less
     * than <code>count</code>, then  <code>buf[pos]</code>
     * is the next byte to be supplied as input;
     * if it is equal to <code>count</code>, then
     * the  next <code>read</code> or <code>skip</code>
     * operation will require more bytes to be
     * read from the contained  input stream.
     */

    private int pos;

    /**
     * Private, so instances come only from the factory methods below; size fixes the buffer
     * length, which is also the largest byte count one refill requests from the wrapped stream.
     */
    private ServerByteStream(InputStream in, int size)
    {
        super(in);

        if (size <= 0)
        {
            throw new IllegalArgumentException("buffer size <= 0");
        }
        buf = new byte[size];
    }

    public static InputStream createStream(ServerPrintDoc.ID documentID)
    {
        // Each list entry after the first in a server response is preceded by CR LF in the bytes
        // read.
        UnbufferedByteStream ubs = new UnbufferedByteStream(documentID.getID(), DEFAULT_LINE_SEPARATOR);
        return new ServerByteStream(ubs, DEFAULT_PAGE_SIZE);
    }

    public static InputStream createStream(String documentID)
    {
        // Same as the ID overload except that lines are joined with LF alone.
        UnbufferedByteStream ubs = new UnbufferedByteStream(documentID, new byte[]{10});
        return new ServerByteStream(ubs, DEFAULT_PAGE_SIZE);
    }

    public static InputStream createByteStream(String documentID)
    {
        // The hex variant inserts no separators; the server sends one hex string that is decoded
        // to bytes.
        return new ServerByteStream(new UnbufferedHexStream(documentID), DEFAULT_PAGE_SIZE);
    }

    public synchronized int read()
            throws IOException
    {
        // An exhausted buffer is refilled first; if the refill stored nothing, end of stream is
        // reported.
        if (pos >= count)
        {
            _fill();
            if (pos >= count)
            {
                return -1;
            }
        }
        // Masking gives 0 to 255, so a stored byte of -1 is not mistaken for end of stream.
        return buf[pos++] & 0xff;
    }

    public synchronized int read(byte ba[], int offs, int len)
            throws IOException
    {
        // The OR of the four values is negative exactly when one of them is, which catches a
        // negative offset or length, an offs + len that overflows, and a range running past the
        // array end; for example offs 8 and len 4 on a 10 byte array gives 10 - 12 = -2.
        if ((offs | len | (offs + len) | (ba.length - (offs + len))) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0)
        {
            return 0;
        }
        // When the first chunk is -1 it is returned as is, so end of stream propagates without
        // further fetching.
        int n = _read(ba, offs, len);
        if (n <= 0)
        {
            return n;
        }
        // More chunks are pulled only while the wrapped stream reports bytes left; for the
        // unbuffered streams that is total minus their offset, so a large request keeps refilling
        // until len is met or the document ends.
        while ((n < len) && (in.available() > 0))
        {
            int n1 = _read(ba, offs + n, len - n);
            if (n1 <= 0)
            {
                break;
            }
            n += n1;
        }
        return n;
    }

    private int _read(byte ba[], int offs, int len)
            throws IOException
    {
        // Serves only from the buffer and refills only when it is empty, so one call never
        // combines old buffered bytes with newly fetched ones.
        int avail = count - pos;
        if (avail <= 0)
        {
            _fill();
            avail = count - pos;
            if (avail <= 0)
            {
                return -1;
            }
        }
        // Copies the smaller of what is buffered and what was asked; for example 300 buffered and
        // len 1000 gives 300, leaving the caller's loop to fetch the rest.
        int cnt = (avail < len) ? avail : len;
        System.arraycopy(buf, pos, ba, offs, cnt);
        pos += cnt;
        return cnt;
    }

    private void _fill() throws IOException
    {
        // Resetting pos and count before reading discards anything left in the buffer; callers
        // invoke this only when it is already empty.
        pos = 0;
        count = pos;

        int n = in.read(buf, pos, buf.length - pos);
        // A -1 or 0 from the wrapped stream leaves count at 0, which callers treat as end of
        // stream.
        if (n > 0)
        {
            count = n + pos;
        }
    }

    public synchronized long skip(long n)
            throws IOException
    {
        if (n <= 0)
        {
            return 0;
        }
        // Buffered bytes are skipped first and the call stops at the buffer end, so 10 buffered
        // and n 50 returns 10. Only with an empty buffer is the skip passed to the wrapped stream,
        // which moves its server offset without sending a request.
        long avail = count - pos;

        if (avail <= 0)
        {
            return in.skip(n);
        }

        long skipped = (avail < n) ? avail : n;
        pos += skipped;
        return skipped;
    }

    public synchronized int available()
            throws IOException
    {
        int cnt = (count - pos);
        // Adds the wrapped stream's count, so the result includes bytes not yet fetched from the
        // server.
        cnt += in.available();
        return cnt;
    }

    /**
     * Closes this input stream and releases any system resources
     * associated with the stream.
     * <p>
     * Closes the underlying input stream and drops the buffer.
     *
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void close()
            throws IOException
    {
        // A second close returns here because the first one set in to null.
        if (in == null)
        {
            return;
        }
        // Closing an unbuffered stream sends the delete request for the document.
        in.close();
        in = null;
        buf = null;

    }

    /**
     * Each read becomes one "get" request for len bytes from the current offset; the server
     * answers with a list of byte arrays that are copied out back to back, with the separator
     * between them.
     */
    private static class UnbufferedByteStream extends InputStream
    {

        private String documentID;

        /**
         * Offset sent as "start" on the next request; it advances by every byte stored, separators
         * included.
         */
        private long pos;

        /**
         * Document length reported by the probe; reads return -1 once pos reaches it, and it stays
         * 0 when the probe gave none.
         */
        private long total;

        private byte[] lineSeparator;

        /**
         * Non-null when the probe failed; every read then throws with this text.
         */
        private String probeError;

        private UnbufferedByteStream(String documentID, byte[] lineSeparator)
        {
            this.documentID = documentID;
            this.lineSeparator = lineSeparator;
            pos = 0;
            total = 0;

            // This probe asks for one byte only to learn "total". If the status is not "ok" or
            // "total" is missing or not a number, every read throws an IOException.
            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "get");
            req.put("id", documentID);
            req.put("start", 0);
            req.put("cnt", 1);

            Map response = milstdprotocol.sendRequest(req);

            // A missing status counts as failure, and the server's message, if any, is kept.
            String status = (String) response.get("status");
            if (status == null || !status.equals("ok"))
            {
                probeError = (String) response.get("message");
                if (probeError == null)
                {
                    probeError = "<no message>";
                }
            }
            try
            {
                // Total is parsed even after a failed status; "no total" only fills an empty
                // probeError, but an unparseable total replaces any earlier message with "bad
                // total".
                String s = (String) response.get("total");
                if (s != null)
                {
                    total = Long.parseLong(s);

                }
                else if (probeError == null)
                {
                    probeError = "no total";
                }
            }
            catch (NumberFormatException nfe)
            {
                probeError = "bad total";
            }
        }


        public synchronized int read()
                throws IOException
        {
            byte[] ba = new byte[1];
            // Returns -1 both at end and when the bulk read stores no bytes, as happens with an
            // empty response list.
            return (read(ba, 0, 1) == 1) ? ba[0] & 0xff : -1;
        }

        public synchronized int read(byte ba[], int offs, int len)
                throws IOException
        {
            if (ba == null)
            {
                throw new NullPointerException();
            }
            else if ((offs < 0) || (offs > ba.length) || (len < 0) ||
                    ((offs + len) > ba.length) || ((offs + len) < 0))
            {
                throw new IndexOutOfBoundsException();
            }

            // Probe failure is checked after the argument checks, so bad arguments still raise
            // IndexOutOfBoundsException.
            if (probeError != null)
            {
                throw new IOException("couldn't read:" + probeError);
            }

            // pos at or beyond total means end of stream, and no request is sent.
            if (pos >= total)
            {
                return -1;
            }

            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "get");
            req.put("id", documentID);
            req.put("start", String.valueOf(pos));
            req.put("cnt", len);
            Map response = milstdprotocol.sendRequest(req);


            String status = (String) response.get("status");
            if (status != null && status.equals("ok"))
            {

                //The data is a List of byte[]'s
                List byteArrays = (List) response.get("data");
                if (byteArrays == null)
                {
                    throw new IOException("no data");
                }

                int arrayCnt = byteArrays.size();
                // end is the next write position in ba.
                int end = offs;

                for (int i = 0; i < arrayCnt; i++)
                {
                    // With CR LF, arrays "AB" and "CD" store A B CR LF C D, six bytes, and pos
                    // grows by 6.
                    if (i > 0)
                    {
                        //for multiline responses, tuck in a line separator before each line
                        int n = Math.min(lineSeparator.length, ba.length - end);
                        System.arraycopy(lineSeparator, 0, ba, end, n);
                        end += n;
                    }
                    byte[] byteArray = (byte[]) byteArrays.get(i);
                    // Each copy is cut at the array's end, and the part that does not fit is
                    // dropped rather than kept for the next read.
                    int copyLen = Math.min(byteArray.length, (ba.length - end));

                    System.arraycopy(byteArray, 0, ba, end, copyLen);
                    end += copyLen;
                }

                int bytesStored = end - offs;

                pos += bytesStored;
                return bytesStored;
            }

            // Any status other than "ok" ends in an IOException carrying the server message.
            String message = (String) response.get("message");
            if (message == null)
            {
                message = "<no message>";
            }
            throw new IOException("couldn't read:" + message);
        }

        public synchronized long skip(long n)
        {
            // Clamps to the remaining length, so pos 90, total 100 and n 25 moves pos to 100 and
            // returns 10; a negative n returns 0 and leaves pos alone. No request is sent.
            if ((pos + n) > total)
            { //don't sync pos to a line on each skip, this shouldn't be used much anway.
                n = total - pos;
            }
            if (n < 0)
            {
                return 0;
            }
            pos += n;
            return n;
        }

        public synchronized int available()
        {
            // Remaining length from the probe, not the number of bytes already fetched.
            return (int) (total - pos);
        }


        public void close() throws IOException
        {
            // No id, or one cleared by an earlier successful delete, sends nothing.
            if ((documentID == null) || (documentID.length() == 0))
            {
                return;
            }

            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "delete");
            req.put("id", documentID);

            Map response = milstdprotocol.sendRequest(req);

            String status = (String) response.get("status");
            boolean success = status != null && status.equals("ok");

            // Only a successful delete clears the id, so after a failure a later close sends the
            // delete again; a failure does not throw.
            if (success)
            {
                documentID = null;
            }
        }
    }


    /**
     * Same request and offset handling as UnbufferedByteStream but with the hex flag set, so the
     * data is one hex string decoded to bytes, with no separators.
     */
    private static class UnbufferedHexStream extends InputStream
    {

        private String documentID;
        private long pos;
        private long total;
        private String probeError;

        private UnbufferedHexStream(String documentID)
        {
            this.documentID = documentID;
            pos = 0;
            total = 0;

            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "get");
            req.put("id", documentID);
            req.put("hex", true);
            req.put("start", 0);
            req.put("cnt", 1);

            Map response = milstdprotocol.sendRequest(req);

            String status = (String) response.get("status");
            if (status == null || !status.equals("ok"))
            {
                probeError = (String) response.get("message");
                if (probeError == null)
                {
                    probeError = "<no message>";
                }
            }
            try
            {
                String s = (String) response.get("total");
                if (s != null)
                {
                    total = Long.parseLong(s);

                }
                else if (probeError == null)
                {
                    probeError = "no total";
                }
            }
            catch (NumberFormatException nfe)
            {
                probeError = "bad total";
            }
        }


        public synchronized int read()
                throws IOException
        {
            byte[] ba = new byte[1];
            return (read(ba, 0, 1) == 1) ? ba[0] & 0xff : -1;
        }

        public synchronized int read(byte ba[], int offs, int len)
                throws IOException
        {
            if (ba == null)
            {
                throw new NullPointerException();
            }
            else if ((offs < 0) || (offs > ba.length) || (len < 0)
                    || ((offs + len) > ba.length) || ((offs + len) < 0))
            {
                throw new IndexOutOfBoundsException();
            }

            if (probeError != null)
            {
                throw new IOException("couldn't read:" + probeError);
            }

            if (pos >= total)
            {
                return -1;
            }

            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "get");
            req.put("id", documentID);
            req.put("hex", true);
            req.put("start", String.valueOf(pos));
            req.put("cnt", len);

            Map response = milstdprotocol.sendRequest(req);


            String status = (String) response.get("status");
            if (status != null && status.equals("ok"))
            {

                // The data is a hex encoded string.
                String hexLine = (String) response.get("data");
                if (hexLine == null)
                {
                    throw new IOException("no data");
                }

                int end = offs;

                HexInputStream hin = new HexInputStream(hexLine);
                // Decodes into a scratch array of len bytes, so at most len decoded bytes are used
                // even if the string holds more.
                byte bytes[] = new byte[len];
                int bytesRead = hin.read(bytes, 0, bytes.length);
                // The copy is also cut at ba's end; pos then advances by the bytes stored.
                int copyLen = Math.min(bytesRead, (ba.length - end));
                System.arraycopy(bytes, 0, ba, end, copyLen);
                end += copyLen;

                int bytesStored = end - offs;
                pos += bytesStored;
                return bytesStored;
            }

            String message = (String) response.get("message");
            if (message == null)
            {
                message = "<no message>";
            }
            throw new IOException("couldn't read:" + message);
        }

        public synchronized long skip(long n)
        {
            // Clamped the same way as the byte stream's skip; only the offset moves.
            if ((pos + n) > total)
            {
                n = total - pos;
            }
            if (n < 0)
            {
                return 0;
            }
            pos += n;
            return n;
        }

        public synchronized int available()
        {
            return (int) (total - pos);
        }


        public void close() throws IOException
        {
            // Close works as in UnbufferedByteStream: the delete is sent on each close until one
            // succeeds.
            if ((documentID == null) || (documentID.length() == 0))
            {
                return;
            }

            milproto.Request req = new milproto.Request("server_print_image");
            req.put("command", "delete");
            req.put("id", documentID);

            Map response = milstdprotocol.sendRequest(req);

            String status = (String) response.get("status");
            boolean success = status != null && status.equals("ok");

            if (success)
            {
                documentID = null;
            }
        }
    }
}
