/*
 * Collects written bytes in a growable buffer and later turns them into a protocol message.
 * finish(compress) either keeps the raw bytes or deflates them into a second buffer, and points
 * sendBuffer at the result. writeLength, size and copyInto then read whichever buffer sendBuffer
 * points to. reset clears both buffers and the deflater so the instance can be reused, giving the
 * call order write, finish, writeLength/copyInto, reset.
 */
package com.taltalix.connect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

/**
 * Output stream that buffers bytes, writes the length field for the protocol,
 * and optionally compresses data for sending across the net.
 */
public class ByteWriter extends OutputStream
{
    /**
     * Charset name used both for string payloads and for the digits of the length field.
     */
    public static final String ENCODING = "UTF8";

    /**
     * Holds every byte written, uncompressed; writeLength still reads its size after compression.
     */
    protected Buffer rawBuffer;
    /**
     * Created lazily on the first finish(true) and kept across resets.
     */
    protected Buffer comprBuffer;
    /**
     * Always an alias of rawBuffer or comprBuffer, never a separate copy.
     */
    protected Buffer sendBuffer;

    private Deflater deflater;
    private boolean compressed;

    private boolean isClosed;

    public ByteWriter() {
        this(32);
    }

    public ByteWriter(int size) {
        compressed = false;
        isClosed = false;
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        this.rawBuffer = new Buffer(size);
        // Until finish(true) runs, size and copyInto report the uncompressed bytes.
        this.sendBuffer = this.rawBuffer;
    }

    public void write(int b) {
        rawBuffer.append((byte) b);
    }

    public void write(byte[] ba, int offs, int len) {
        // Returning before the bounds check means a zero-length write never touches ba, even when
        // it is null.
        if (len == 0) return;

        // The negative-sum test catches int overflow, e.g. offs 10 with len Integer.MAX_VALUE
        // wraps below zero.
        if ((offs < 0) || (offs > ba.length) || (len < 0) ||
            ((offs + len) > ba.length) || ((offs + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }

        rawBuffer.append(ba, offs, len);
    }

    public void close()
        throws IOException
    {
        // Only the deflater is released; buffered bytes remain readable through size and copyInto.
        isClosed = true;
        if (deflater != null) {
            deflater.end();
            deflater = null;
        }
    }

    /**
     * Returns whether stream is compressed or not.
     */
    public boolean isCompressed() { return compressed; }

    public void write(String str) {
        // A null string is sent as the four bytes "null".
        if (str == null) str = "null";

        try {
            byte[] ba = str.getBytes(ENCODING);
            write(ba, 0, ba.length);
        }
        catch (UnsupportedEncodingException e) {
            // On failure nothing is appended, so the message simply lacks this string.
            System.err.println("ByteWriter: Couldn't convert string '" + str + "'" +
                               " using " + ENCODING + ": " + e);
        }
    }

    public void finish(boolean compress) {
        compressed = compress;

        if (compressed) {
            if (deflater == null) {
                deflater = new Deflater();
            }
            if (comprBuffer == null) {
                // Starts at the raw array's length; deflate grows it if output exceeds that.
                comprBuffer = new Buffer(rawBuffer.buf.length);
            }

            // A second finish(true) without reset skips deflating again and reuses the existing
            // compressed bytes.
            if (!deflater.finished()) {
                deflater.setInput(rawBuffer.buf, 0, rawBuffer.size());
                deflater.finish();
                comprBuffer.deflate(deflater);
            }

            sendBuffer = comprBuffer;
        }
        else {
            sendBuffer = rawBuffer;
        }
    }

    public void reset() {
        if (comprBuffer != null) {
            comprBuffer.clear();
        }
        rawBuffer.clear();

        if (deflater != null) {
            // The deflater exists once finish(true) has been called, even if finish(false)
            // followed.
            deflater.reset();
        }

        sendBuffer = rawBuffer;
        compressed = false;
    }

    public int copyInto(byte[] copyBuf, int offs) {
        // The caller's array must hold offs plus size() bytes, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        int cnt = sendBuffer.size();
        System.arraycopy(sendBuffer.buf, 0, copyBuf, offs, cnt);
        return cnt;
    }

    public int size() {
        return sendBuffer.size();
    }

    /**
     * Write length field in string form (followed by
     * optional compression-related information)
     * into given buffer from given offset.  Returns number of
     * bytes written.
     */
    public int writeLength(byte[] ba, int offs) {
        int len = 0;
        try {
            // Example: 100 bytes to send give "102", returning 3; compressed, 40 deflated bytes
            // from 100 raw give "42/100", returning 6.
            byte[] tmp = String.valueOf(size()+2).getBytes(ENCODING);
            len = tmp.length;
            System.arraycopy(tmp, 0, ba, offs, len);

            if (compressed) {
                ba[offs+len] = '/';
                ++len;
                tmp = String.valueOf(rawBuffer.size()).getBytes(ENCODING);
                System.arraycopy(tmp, 0, ba, offs+len, tmp.length);
                len += tmp.length;
            }
        }
        catch (UnsupportedEncodingException e) { }

        return len;
    }

    public String toString() {
        // Always shows the raw bytes decoded with the platform default charset, even after
        // compression.
        return rawBuffer.toString();
    }

    /**
     * Growable byte buffer that can also receive deflated output.
     */
    public static class Buffer {
        public byte[] buf;
        public int    capacity;
        public int    count;

        public Buffer(int size) {
            this.buf = new byte[size];
            this.capacity = buf.length;
            this.count = 0;
        }

        public int size() { return count; }

        public void ensureCapacity(int size) {
            if (size > capacity) {
                // Doubles or jumps to the needed size: capacity 32 needing 33 becomes 64, needing
                // 100 becomes 100.
                byte[] newBuf = new byte[Math.max(capacity << 1, size)];
                if (count > 0) {
                    System.arraycopy(buf, 0, newBuf, 0, count);
                }
                buf = newBuf;
                capacity = Math.max(capacity << 1, size);
            }
        }

        public void clear() { count = 0; }

        public void append(byte by) {
            ensureCapacity(count + 1);
            buf[count++] = by;
        }

        public void append(byte[] ba, int offs, int len) {
            ensureCapacity(count + len);
            System.arraycopy(ba, offs, buf, count, len);
            count += len;
        }

        public void deflate(Deflater deflater) {
            // Keeps at least one free byte so each deflate call has room to write output.
            ensureCapacity(count+1);
            while (!deflater.finished()) {
                // Fills the free tail; a call returning 0 just repeats, since space for one more
                // byte always remains.
                int n = deflater.deflate(buf, count, buf.length-count);
                if (n > 0) {
                    count += n;
                    ensureCapacity(count+1);
                }
            }
        }

        public String toString() {
            return new String(buf, 0, count);
        }
    }
}
