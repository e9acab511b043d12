package com.taltalix.common.connect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public class ByteWriter extends OutputStream
{
	// ---------------------------- static data ----------------------------
	/**
	 * Used to convert strings into byte arrays
	 */
	public final static String ENCODING = "UTF8";
	// ---------------------------- private / protected data ---------------
	/**
	 * Current raw buffer
	 */
	protected Buffer rawBuffer;

	/**
	 * Current compressed buffer
	 */
	protected Buffer comprBuffer;

	/**
	 * Current send buffer
	 */
	protected Buffer sendBuffer;

	/**
	 * Compresses data
	 */
	private Deflater deflater;

	/**
	 * True if the data in the buffer is compressed
	 */
	private boolean compressed = false;

	/**
	 * True if the output has been closed
	 */
	private boolean isClosed = false;
	// ---------------------------- public methods -------------------------
	public static class Buffer
	{
		public byte[] buf;
		public int capacity;
		public int count;
		// creates a buffer of the specified size
		public Buffer(int size)
		{
			buf = new byte[size];
			capacity = buf.length;
			count = 0;
		}
		// returns the size of the buffer
		public int size()
		{
			return count;
		}
		public void ensureCapacity(int size)
		{
			if (size > capacity) {
				byte[] tmp = new byte[Math.max(capacity << 1, size)];
				if (count > 0)
					System.arraycopy(buf, 0, tmp, 0, count);
				buf = tmp;
				capacity = Math.max(capacity << 1, size);
			}
		}
		public void clear()
		{
			count = 0;
		}
		public void append(byte b)
		{
			ensureCapacity(count + 1);
			buf[count++] = b;
		}
		public void append(byte[] b, int offs, int len)
		{
			ensureCapacity(count + len);
			System.arraycopy(b, offs, buf, count, len);
			count += len;
		}
		public void deflate(Deflater d)
		{
			ensureCapacity(count + 1);
			while (!d.finished()) {
				int cc = d.deflate(buf, count, buf.length - count);
				if (cc > 0) {
					count += cc;
					ensureCapacity(count + 1);
				}
			}
		}
		// returns a copy of the contents of the buffer
		public String toString()
		{
			return new String(buf, 0, count);
		}
	}

	/**
	 * Creates an empty output object
	 */
	public ByteWriter()
	{
		this(32);
	}

	/**
	 * Creates an empty output object with the specified original capacity.
	 * 
	 * @param size
	 *            the initial capacity.
	 */
	public ByteWriter(final int size)
	{
		if (size < 0)
			throw new IllegalArgumentException("Negative initial size: " + size);
		rawBuffer = new Buffer(size);
		sendBuffer = rawBuffer;
	}

	/**
	 * Writes the specified byte to this byte array output stream.
	 * 
	 * @param b
	 *            the byte to be written.
	 */
	public void write(int b)
	{
		rawBuffer.append((byte) b);
	}

	/**
	 * Writes len bytes of the specified array, starting at offs, to this byte array output stream.
	 * 
	 */
	public void write(byte ba[], int offs, int len)
	{
		if (len == 0)
			return;
		if (offs < 0 || offs > ba.length || len < 0 || offs + len > ba.length || offs + len < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		rawBuffer.append(ba, offs, len);
	}

	/**
	 * Closes the output stream
	 */
	public void close() throws IOException
	{
		if (deflater != null)
			deflater.end();
		isClosed = true;
	}

	/**
	 * Returns true if the output stream contains a compressed buffer
	 * 
	 * @return true if the output stream contains a compressed buffer
	 */
	public boolean isCompressed()
	{
		return compressed;
	}

	/**
	 * Writes the specified string.
	 * 
	 * @param str
	 *            a string
	 */
	public void write(String str)
	{
		if (str == null)
			str = "null";
		try {
			byte[] bytes = str.getBytes(ENCODING);
			write(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			System.err.println("ByteWriter: Couldn't convert string '" + str + "'" + " using " + ENCODING + ": " + e);
		} catch (IOException e) {
			System.err.println("ByteWriter: write: " + e);
		}
	}

	/**
	 * Compress the data in the output stream
	 */
	public void finish(final boolean compress)
	{
		this.compressed = compress;
		if (compressed) {
			if (deflater == null)
				deflater = new Deflater();
			if (comprBuffer == null)
				comprBuffer = new Buffer(rawBuffer.buf.length);
			if (!deflater.finished()) {
				deflater.setInput(rawBuffer.buf, 0, rawBuffer.size());
				deflater.finish();
				comprBuffer.deflate(deflater);
			}
			// send the compressed buffer
			sendBuffer = comprBuffer;
		} else {
			// send the raw buffer
			sendBuffer = rawBuffer;
		}
	}

	/**
	 * Reset this byte array output stream.
	 */
	public void reset()
	{
		if (sendBuffer != rawBuffer)
			sendBuffer.clear();
		rawBuffer.clear();
		if (compressed)
			deflater.reset();
		sendBuffer = rawBuffer;
		compressed = false;
	}

	/**
	 * Writes the contents of this object to the specified byte array.
	 */
	public int copyInto(final byte[] copyBuf, final int offs)
	{
		final int cnt = sendBuffer.size();
		System.arraycopy(sendBuffer.buf, 0, copyBuf, offs, cnt);
		return cnt;
	}

	/**
	 * Returns the size in bytes of the object
	 * 
	 * @return size of object
	 */
	public int size()
	{
		return sendBuffer.size();
	}

	/**
	 * Appends the length of the output stream to the buffer
	 */
	public int writeLength(byte[] ba, int offs)
	{
		int len = 0;
		try {
			byte[] tmp = String.valueOf(size() + 2).getBytes("UTF8");
			len = tmp.length;
			System.arraycopy(tmp, 0, ba, offs, len);
			if (compressed) {
				ba[offs + len++] = '/';
				tmp = String.valueOf(rawBuffer.size()).getBytes("UTF8");
				System.arraycopy(tmp, 0, ba, offs + len, tmp.length);
				len += tmp.length;
			}
		} catch (UnsupportedEncodingException e) {
		}
		return len;
	}

	/**
	 * Copy the output buffer to a string
	 * 
	 * @return the output buffer to a string
	 */
	public String toString()
	{
		return rawBuffer.toString();
	}
}
