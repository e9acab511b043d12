package com.taltalix.common.connect.basic;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * This class provides buffered reading of data read from server
 * communication sessions. The data may be compressed. However, compressed data
 * transfer is transparent to the calling application. I/O operations return
 * only UTF8 strings.
 * 
 *
 */
class BufferedUTF8Reader {
    private static final int DEFAULT_BUF_SIZE = 2048;

    private InputStream in;
    private Buffer	 buffer;
    private boolean      supportsBlock;
    private boolean      blockRead;
    private Inflater     inflater;
    private byte[]	 comprBuf;

    /**
     * Helper class encapsulating buffer byte array and all bookkeeping
     * numbers.
     * 
     *
     */
    public static class Buffer {
	public byte[] buf;
	public int capacity;
	public int pos;
	public int end;

	public Buffer(int size) {
	    buf = new byte[size];
	    capacity = buf.length;
	}


	public boolean isEmpty() {
	    return (pos >= end);
	}
    }


    /**
     * Creates a buffered UTF-8 reader based on the specified input stream. The 
     * buffered reader supports blocks. If a consumer wants to read non-block 
     * data then it needs to call <code>setSupportsBlock(false)</code>.
     * 
     * @param	in
     *		The input stream with UTF8-encoded data.
     */
    BufferedUTF8Reader(InputStream in) {
	this(in, true);
    }


    /**
     * Creates a buffered UTF-8 reader based on the specified input stream. If
     * <code>supportsBlock</code> is true, then the buffered reader expects
     * block encoded data from the input stream.
     * 
     * @param	in
     *		The input stream with UTF8-encoded data.
     * @param	supportsBlock
     *		Flag indicates whether the input stream delivers block
     *		encoded data. 
     */
    BufferedUTF8Reader(InputStream in, boolean supportsBlock) {
	this.in = in;
	this.supportsBlock = supportsBlock;
	this.buffer = new Buffer(DEFAULT_BUF_SIZE);
    }


    /**
     * Sets block support for underlying input stream. If a consumer wants to
     * read non-block data then it needs to call 
     * <code>setSupportsBlock(false)</code>.
     * 
     * @param	supports
     *		Flag indicating whether block support is provided.
     */
    public void setSupportsBlock(boolean supports) {
	this.supportsBlock = supports;
    }


    /**
     * Reads whole line from the server and UTF8 decodes it. Line
     * termination characters are not returned.
     * 
     *
     * @return	Line of text. If null is returned, then no additional lines are
     *		available.
     * @exception IOException
     *		thrown if an I/O error occurs
     */
    public synchronized String readLine() throws IOException {
	byte[] buf = null;
	int bufLength = 0;
	String line = null;

	if (in == null) {
	    throw new IOException("Stream closed");
	}

	for (;;) {
	    byte eolChar = 0;
	    int i = 0;

	    if (buffer.isEmpty()) {
		if (fill(buffer) <= 0) {
		    if (bufLength > 0) {
			return new String(buf, 0, bufLength, "UTF8");
		    } else {
			return null;
		    }
		}
	    }

	    boolean eol = false;
	    for (i = buffer.pos; i < buffer.end; i++) {
		eolChar = buffer.buf[i];
		if (eolChar == '\n' || eolChar == '\r') {
		    eol = true;
		    break;
		}
	    }

            int length = i - buffer.pos;
	    if (eol && buf == null) {
		line = new String(buffer.buf, buffer.pos, length, "UTF8");
		buffer.pos = i + 1;

		if (eolChar == '\r' && 
		    (! buffer.isEmpty() || fill(buffer) > 0)
		) {
		    if (buffer.buf[buffer.pos] == '\n') {
			buffer.pos++;
		    }
		}

		return line;
	    }

	    // copy this part of the line into the line buffer
	    if (buf == null) {
		buf = new byte[buffer.capacity];
	    }

	    if ((bufLength + length) < buf.length) {
		System.arraycopy(buffer.buf, buffer.pos, buf, bufLength, 
				 length);
	    } else {
		byte[] oldBuf = buf;
		buf = new byte[Math.max(oldBuf.length * 2, bufLength + length)];
		System.arraycopy(oldBuf, 0, buf, 0, bufLength);
		System.arraycopy(buffer.buf, buffer.pos, buf, bufLength, 
				 length);
	    }

	    bufLength += length;
	    buffer.pos = i;

	    if (eol) {
		// advance past the eol
		buffer.pos++;

		if (eolChar == '\r' && 
		    (! buffer.isEmpty() || fill(buffer) > 0)
		) {
		    if (buffer.buf[buffer.pos] == '\n') {
			buffer.pos++;
		    }
		}

		return new String(buf, 0, bufLength, "UTF8");
	    }
	}
    }


    /**
     * Copies the block, or portion of block, available on the input stream
     * into the buffer underlying the buffered reader.
     * 
     *
     * @param	buf
     *		Buffered reader buffer wrapper class.
     * @exception IOException
     *		thrown if an I/O error occurs
     * @return	Returns the number of bytes copied into the buffered reader
     *		buffer.
     */
    private int fill(Buffer buf) throws IOException {
	int offs, ret;

	// is there data waiting to be inflated?
	if (inflater != null && ! inflater.finished() && ! inflater.needsInput()) {
	    try {
		ret = inflater.inflate(buf.buf, 0, buf.capacity);
	    } catch (DataFormatException e) {
		throw new IOException(e.getMessage());
	    }
	    
	    if (inflater.finished()) {
		inflater.reset();
	    }

	    if (ret > 0) {
		buf.pos = 0;
		buf.end = ret;
		return ret;
	    }
	}

	// data may be sent in blocks
	int first = in.read();
	byte b = (byte)first;

        if (supportsBlock && (b & 0xc0) != 0xc0 && blockRead) {
	    // We recognize improperly formatted (non-block) data by the fact
	    // that the first byte of a block we've received is not correct
	    // startcode / subtype.  Now we just wait until we get the next
	    // block and then throw away all the bytes we've seen (up to and
	    // not including the block start code)
	    System.err.println("BufferedUTF8Reader:received non-block");
	    byte badStartBytes[] = new byte[1024];
	    int numGarbageBytes = 0;
	    while ((b & 0xc0) != 0xc0) {
		if (numGarbageBytes < badStartBytes.length) {
		    badStartBytes[numGarbageBytes] = b;
		}
		b = (byte)in.read();
		numGarbageBytes++;
	    }
	    System.err.println(
    		"BufferedUTF8Reader:received bad string:'" +
		new String(badStartBytes, 0, Math.min(numGarbageBytes, badStartBytes.length)) + "'"); 
        }

	if (supportsBlock && (b & 0xc0) == 0xc0) {
            blockRead = true;
	    boolean lastBlock = (b & 0x20) > 0;
	    boolean compressed = (b & 0x10) > 0;

	    for(;;) {
		int blockLength = readUnsignedShort();
		if (blockLength == 0) {
		    return 0;
		} else if (blockLength < 0) {
		    throw new IOException("Negative block length!");
		}

		if (! compressed) {
		    if (blockLength > buf.capacity) {
			byte[] newBuf = new byte[blockLength];
			buf.buf = newBuf;
			buf.capacity = newBuf.length;
		    }

		    offs = 0;
		    do {
		        ret = in.read(buf.buf, offs, blockLength - offs);

		        if (ret <= 0) {
		            break;
		        }

		        offs += ret;

		    } while (offs < blockLength);

		    buf.pos = 0; buf.end = offs;
		    return buf.end;
		}

		if (inflater == null) {
		    inflater = new Inflater();
		    comprBuf = new byte[buf.capacity];
		}

		if (blockLength > comprBuf.length) {
		    comprBuf = new byte[blockLength];
		}

		offs = 0;  ret = 0;
		do {
		    ret = in.read(comprBuf, offs, blockLength - offs);

		    if (ret <= 0) {
			break;
		    }

		    offs += ret;

		} while(offs < blockLength);

	        inflater.setInput(comprBuf, 0, offs);
	        try {
			ret = inflater.inflate(buf.buf, 0, buf.capacity);
	        } catch (DataFormatException e) {
		    throw new IOException(e.getMessage());
	        }
	        
		if (inflater.finished()) {
		    inflater.reset();
                }

		if (ret > 0) {
		    buf.pos = 0;
		    buf.end = ret;
		    return ret;
                }

	        b = (byte)in.read();
		lastBlock = (b & 0x20) > 0;
		compressed = (b & 0x10) > 0;
	    }
	} else {
	    // old non-blocked data format
	    if (first < 0) {
		return 0;
	    }
	    buf.buf[0] = b;
	    offs = 1; ret = 0;
	    do {
	      ret = in.read(buf.buf, offs, buf.capacity - offs); 
	      offs += Math.max(ret, 0);
	    } while (ret == 0);

	    buf.pos = 0; buf.end = offs;

	    supportsBlock = false;

	    return offs;
	}
    }


    /**
     * Reads two input bytes and returns an unsigned two-byte <code>short</code>
     * value. 
     * The input values are considered unsigned and are not sign extended to
     * another type. The returned values range from <b>0</b> to <b>
     * 65535</b>.
     * 
     * @exception IOException
     *			thrown if an I/O error occurs
     * @return	Unsigned 2 byte short
     */
    public int readUnsignedShort() throws IOException {
	int ch1 = in.read();
	int ch2 = in.read();
	if ((ch1 | ch2) < 0)
	    throw new IOException("Couldn't read unsigned short");
	return (ch1 << 8) + (ch2 << 0 & 0x000000FF);
    }


    /**
     * Close/terminate data compression.
     */
    public void close() {
	if (inflater != null) {
           inflater.end();
        }
    }
}
