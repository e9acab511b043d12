package com.taltalix.connect;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
** a class which reads in UTF-8 data, possibly compressed in blocks
**/
public class bufferedutfreader {
	private InputStream in;
	private Buffer buffer;
	private boolean supportsBlock;
	/**
	 * Set once a block header has been seen; after that, bytes without the header bits are skipped
	 * rather than read as plain text.
	 */
	private boolean blockRead;
	private Inflater inflater;
	private byte[] comprBuf;
	private static final int DEFAULT_BUF_SIZE=2048;
	/* ------------------------------------------------------------ */
	/** Construct a bufferedutfreader.
	 * @param in The InputStream to wrap in a bufferedutfreader
	 */
	/* ------------------------------------------------------------ */
	public bufferedutfreader (InputStream in) {
		this(in,true);
	}
	/* ------------------------------------------------------------ */
	/** Construct a bufferedutfreader.
	 * @param in The InputStream to wrap in a bufferedutfreader
	 * @param sb set true if IO should understand special block compresion modes
	 */
	/* ------------------------------------------------------------ */
	public	bufferedutfreader (InputStream in, boolean sb) {
		this.in = in;
		supportsBlock = sb;
		buffer = new Buffer(DEFAULT_BUF_SIZE);
	}
	/* ------------------------------------------------------------ */
	/**
	 * @param b set true if IO should understand special block compresion modes
	 */
	public void setSupportsBlock(boolean b) {
		supportsBlock = b;
	}
	/* ------------------------------------------------------------ */
	/**
     * Read a (UTF) line of text.  A line is terminated by 
	 * \r (return) or \n (new line) or \r\n (return+newline) or EOF character;
     * a return does not return the line terminator character(s).
	 * @return A String containing the contents of the line, not including any
     * line-termination character, or null if the end of the stream has been reached
	 * @exception IOException If an I/O error occurs
	 */
	/* ------------------------------------------------------------ */
	public synchronized String readLine() throws IOException
	{
		// Bytes of a line that runs past the end of the buffer collect here; null means the whole
		// line so far lies in the current buffer.
		byte[] savBuf=null;
		int savLen=0;
        String result=null;

		if (in==null) throw new IOException("Stream closed");

		while (true) {
			if (buffer.isEmpty()) {
				// End of data: return the saved bytes as a final unterminated line, or null if
				// nothing was saved.
				if (fill(buffer)<=0) {
					if (savLen>0)
                        result=new String(savBuf,0,savLen,"UTF8");
					break;
                }
            }

			boolean gotEol=false;
			byte ll=0;
			int pos;
			for (pos=buffer.pos; pos<buffer.end; pos++) {
				ll=buffer.buf[pos];
				if (ll==(byte)'\n' || ll==(byte)'\r') {
					gotEol=true;
					break;
                }
            }

			int l=pos-buffer.pos;

			// The String is built before the \r\n check, because that check may refill and
			// overwrite the buffer.
			if (gotEol && savBuf==null) {
				// Got a line complete in the current buffer.
				result=new String(buffer.buf,buffer.pos,l,"UTF8");
				buffer.pos=pos+1;
				// Check for \r\n next fill.
				if (ll==(byte)'\r' &&
				    (!buffer.isEmpty() || fill(buffer)>0) &&
				    buffer.buf[buffer.pos]==(byte)'\n'
				    ) buffer.pos++;
				break;
            }

			// No EOL yet scan to fill buffer.
			if (savBuf==null) savBuf=new byte[buffer.capacity];
			// Copy the partial line, doubling the save buffer when it would not fit. Example: 2048
			// bytes saved plus 100 more gives a 4096-byte buffer.
			if (savLen+l<savBuf.length) {
				System.arraycopy(buffer.buf,buffer.pos,savBuf,savLen,l);
			} else {
				byte[] newBuf=new byte[Math.max(savBuf.length*2,savLen+l)];
				System.arraycopy(savBuf,0,newBuf,0,savLen);
				System.arraycopy(buffer.buf,buffer.pos,newBuf,savLen,l);
				savBuf=newBuf;
            }

			savLen+=l;
			// Mark the copied bytes consumed; with no EOL, pos now equals end, so the next pass
			// refills.
			buffer.pos=pos; 
					
			if (gotEol) {
				// got a line by scanning to fill buffer
				// skip to next buffer
				buffer.pos++;
				// Check for \r\n next fill.
				if (ll==(byte)'\r' &&
				    (!buffer.isEmpty() || fill(buffer)>0) &&
				    buffer.buf[buffer.pos]==(byte)'\n'
				    ) buffer.pos++;

				result=new String(savBuf,0,savLen,"UTF8");
				break;
            }
        }
		
		return result;
	}
	/* ------------------------------------------------------------ */
	private int fill(Buffer buffer) throws IOException {
		int len=0;

		// keep inflating data left over from the previous compressed block
		if(inflater != null && !inflater.finished() && !inflater.needsInput()) {
		    // Continue inflating
		    try {
			len = inflater.inflate(buffer.buf, 0, buffer.capacity);
		    } catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		    }
		    // Reset if finished.
		    if (inflater.finished())
			inflater.reset();
		    if (len>0) {
			buffer.pos = 0;
			buffer.end = len;
			return buffer.end;
		    }
		}

		// buffer was not decompressed, need to read data

		int first=in.read();
		byte ll=(byte)first;

		// Once block mode has been seen, bytes without the 11xxxxxx header bits are skipped up to
		// the next header; only the first 1024 are kept for the log.
		if( supportsBlock && (ll & 0xC0 ) != 0xC0 && blockRead){
		    System.err.println("bufferedutfreader:received non-block");
		    byte[] badBytes = new byte[1024];
		    int cnt = 0;
		    while((ll & 0xC0 ) != 0xC0 ){
			if (cnt < badBytes.length)
			    badBytes[cnt] = ll;
			ll=(byte)in.read();
			cnt++;
		    }

		    System.err.println("bufferedutfreader:received bad string:'" + new String(badBytes,0,(cnt>badBytes.length)?badBytes.length:cnt) + "'");
		    
		}

		// compression support 2 block types to support continuation.
		// 1. next length, followed by NEW zlib datagram
		// 2. a datagram may be spread across a number of blocks but
		//    only zlib datagram so no ends until Z_FINISHED

		if(supportsBlock && (ll & 0xC0) == 0xC0) { // block mode
		    blockRead=true;
		    // the block header byte is 11xxxxxx; 0x20 marks the zlib end and 0x10 marks compressed data
		    boolean zend=(ll & 0x20) > 0;
		    boolean zcompressed=(ll & 0x10) > 0;
		    while(true) {
			int bytesRead=0;
			// Each block is a header byte, a big-endian 16-bit length, then that many bytes; a
			// length of 0 ends the read with nothing returned.
			if ((len=readUnsignedShort())==0) {
			    break;
			}
			if (len<0) throw new IOException("Negative block length!");

			// NOT COMPRESSED
			if (!zcompressed) {
			    // The buffer grows to fit a longer plain block, so capacity can exceed
			    // DEFAULT_BUF_SIZE.
			    if (len > buffer.capacity) {
				buffer.buf=new byte[len];
				buffer.capacity=len;
			    }
			    
			    // A short read at end of stream ends the loop, and end then covers only the bytes
			    // that arrived.
			    do {
				int rc = in.read(buffer.buf, bytesRead, len-bytesRead);
				if (rc > 0)
				    bytesRead += rc;
				else
				    break;
			    } while(bytesRead < len);

			    buffer.pos = 0;
			    buffer.end = bytesRead;

			    len = buffer.end;
			    break;
			}  else {
			    // The inflater is made lazily and kept for later blocks, so one zlib stream can
			    // span several blocks.
			    if(inflater == null) {
				inflater=new Inflater();
				comprBuf = new byte[buffer.capacity];
			    }
			    // read compressed data into buffer
			    if(len > comprBuf.length)
				comprBuf = new byte[len];
			    int rc=0;
			    do {
				rc = in.read(comprBuf, bytesRead, len-bytesRead);
				if (rc > 0)
				    bytesRead += rc;
				else {
				    break;
				}
			    } while(bytesRead < len);
			    // set input for inflater
			    inflater.setInput( comprBuf, 0, bytesRead);
			    try {
				len=inflater.inflate(buffer.buf, 0, buffer.capacity);
			    } catch (DataFormatException e) {
				throw new IOException(e.getMessage());
			    }
			    
			    if (len>0) {
				buffer.pos = 0;
				buffer.end = len;
				len = buffer.end;
			    }
			    
			    // Output still held by an unfinished stream is collected by the next call, through
			    // the branch at the top.
			    if(!inflater.finished()) {
				break;
			    }

			    // A finished stream is reset so the next compressed block starts a new one.
			    inflater.reset();

			    // If the inflater has finished and we had no data from this block
			    // we need to get the next block to see if it is an end block or a 
			    // continuation block.  ie Z_FINISH or Z_SYNC_FLUSH.
			    if (len>0)
				break;

			}

			// A finished stream that gave no output: read the next header and go round again.
			ll=(byte)in.read();
			zend=(ll & 0x20) > 0;
			zcompressed=(ll & 0x10) > 0;

		    }
		} else { // plain stream
		    if (first<0) return 0;
		    buffer.buf[0]=ll;
		    int offset=1;
		    int l;
		    // retry while the stream returns nothing
		    do {
			// The read is retried while it returns 0; at end of stream it returns -1 and only the
			// byte already read is kept.
			l=in.read(buffer.buf,offset,buffer.capacity-offset);
			if (l>0) offset+=l;
		    } while(l==0);

		    buffer.pos = 0;
		    buffer.end = offset;
		    len = buffer.end;
		    // After one plain read the stream is treated as plain for good.
		    supportsBlock=false;

		}
		return len;
	}

	/* ------------------------------------------------------------ */
	public int readUnsignedShort() throws IOException {
	    // Big-endian: bytes 0x01 0x02 give 258. Either read at end of stream throws.
	    int ch1 = in.read();
	    int ch2 = in.read();
	    if ((ch1 | ch2) < 0)
	    throw new IOException("Couldn't read unsigned short");
	    return (ch1 << 8) + (ch2 << 0 & 0xff);
	}


	/* ------------------------------------------------------------ */
	public void close() {
	    // Frees the inflater only; the wrapped stream is left open.
	    if(inflater != null)
		inflater.end();
	}

	/**
	 * Unread bytes lie in buf from pos up to end; the buffer is empty once pos reaches end.
	 */
	public static class Buffer
	{
	    public byte[] buf;
	    public int capacity;
	    public int pos;
	    public int end;
	    
	    public Buffer(int size)
	    {
		buf=new byte[size];
		capacity=buf.length;
	    }

	    public boolean isEmpty()
	    {
	        return pos>=end;
	    }
	}
}
