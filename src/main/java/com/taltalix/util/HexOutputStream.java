package com.taltalix.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

/**
 * The HexOutputStream writes its output to an internal buffer of char data.
 * The data is 2 hex digits pair for every byte written.
 * When the buffer is full its contents are added as a new String
 * to a list of lines.
 * <p>
 * The data in the output stream can be retrieved later as a Vector of String.
 */
public class HexOutputStream extends OutputStream
{
	/** The buffer where data is stored. */
	protected List lines;

	/** The chars in the currently filling buffer. */
	protected char buf[];

	/** The number of valid char in the currently filling buffer. */
	protected int count;


	/**
	 * Creates a new HexOutputStream.
	 * @param size the size of the char buffer (>0).
	 */
	public HexOutputStream(int size)
	{
		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}
		// Each byte takes two chars, so a buffer of size chars holds size/2 bytes per line.
		buf = new char[size];

		lines = new Vector();
	}

	/**
	 * Returns a Vector of String.
	 */
	public List getList()
	{
		// Returns the live list. Bytes still in buf appear only after flush or close.
		return lines;
	}

	/**
	 * Flush some data to the lines list
	 */
	private void flushBuffer() throws IOException
	{
		// An empty buffer adds no empty line.
		if (count > 0) {
			lines.add(new String(buf, 0, count));
			count = 0;
		}
	}

	/**
	 * Writes a byte to the stream. 
	 * The byte to be written is the 8 low-order bits
	 * of the argument <code>b</code>. The 24 high-order bits of <code>b</code>
	 * are ignored.
	 */
	public synchronized void write(int b) throws IOException
	{
		// Flushes before writing, so a full buffer becomes a line only when more data arrives.
		if (count + 2 > buf.length) flushBuffer();
		writeByte((byte)b);
	}

	/**
	 * Writes <code>len</code> bytes from the specified byte array 
	 * starting at offset <code>off</code> to this stream. 
	 *
	 */
	public synchronized void write(byte b[], int off, int len) throws IOException
	{
		int availChars = buf.length - count;
		// Fills the current line to its end, flushes it, and repeats for the rest in new lines. With
		// size 8, 2 chars used and 5 bytes to write, 3 bytes fill the line, it is flushed, and 2
		// bytes start the next line.
		while (len*2 > availChars) {
			int availBytes = availChars / 2;
			for(int i = 0; i < availBytes; i++) writeByte(b[off+i]);
			flushBuffer();
			off += availBytes;
			len -= availBytes;
			availChars = buf.length - count;
		}

		for(int i = 0; i < len; i++) writeByte(b[off+i]);

		// An exactly full buffer is flushed now rather than on the next write.
		if (count == buf.length) flushBuffer();
	}

	/**
	 * Flushes this data output stream. This forces any buffered output
	 * bytes to be written out to the stream.
	 */
	public synchronized void flush() throws IOException
	{
		flushBuffer();
	}

	/**
	 * Closes this data output stream. This forces any buffered output
	 * bytes to be written out to the stream.
	 */
	public synchronized void close() throws IOException
	{
		// Only flushes; the list stays readable and further writes still work afterwards.
		flush();
	}

	// Convert int to a single hex char (0-15)
	//
	private static char convert(int n)
	{
		if (n<10) return (char)('0'+n);
		else if (n<16) return (char)('A'+(n-10));
		else return '0';
	}
	private synchronized void writeByte(byte b)
	{
		// Masking drops sign extension, so negative bytes give their unsigned digits, for example
		// -1 gives FF. Digits are uppercase.
		buf[count++] = convert(((int)b&0xF0) / 16);
		buf[count++] = convert((int)b & 0x0F);
	}
}
/* End of HexOutputStream.java */
