/*
 * Exposes a server-side file, identified by an id, as an InputStream by fetching chunks with
 * get_bytes requests through an ApplicationContext. The constructor requests one byte at offset 0
 * only to learn the total size. Each read asks for len bytes from the current position, decodes
 * the hex-digit data reply and advances by the bytes actually returned. skip and available work on
 * the local position and total alone, and close can ask the server to delete the file.
 */
package com.taltalix.connect;

import java.io.IOException;
import java.io.InputStream;

public class RemoteByteStream extends InputStream
{
	private ApplicationContext m_context;
	private String m_sFileID;
	private long m_lPos;
	private long m_lTotal;
	private boolean m_bDeleteOnClose;

	public RemoteByteStream( ApplicationContext context, String fileID )
		throws IOException
	{
		super();

		m_context = context;
		m_sFileID = fileID;
		m_lPos = 0;
		m_lTotal = 0;

		// Establish the total number of bytes.
		Request req = new Request( "get_bytes" );
		req.put( "command", "get" );
		req.put( "id", m_sFileID );
		req.put( "start", 0 );
		req.put( "cnt", 1 );
		Response response = m_context.sendRequest( req );
		if( !response.statusOK() ) {
			throw new IOException( "couldn't read " + m_sFileID );
		}
		try {
			// A missing total counts as 0, so the first read returns -1.
			m_lTotal = Long.parseLong( response.getString( "total", "0" ) );
		} catch( NumberFormatException exc ) {
			throw new IOException( "couldn't determine size for " + m_sFileID );
		}
	}

	public boolean isDeleteOnClose() {
		return m_bDeleteOnClose;
	}

	public void setDeleteOnClose( boolean b ) {
		m_bDeleteOnClose = b;
	}

	/**
	 * Turns each pair of hex digits into one byte, e.g. "4a0F" becomes 0x4A and 0x0F; a trailing
	 * odd character is dropped and null yields an empty array.
	 */
	private byte[] decode( String s )
	{
		int strLen = ((s != null) ? s.length() : 0);
		int byteLen = strLen / 2;
		byte[] bytes = new byte[byteLen];
		for( int i = 0; i < byteLen; ++i )
		{
			bytes[ i ] = (byte)(
				(16 * convert( s.charAt( 2 * i ) )) +
				convert( s.charAt( 2 * i + 1 ) ) );
		}
		return bytes;
	}

	/**
	 * Characters outside 0-9, A-F and a-f map to 0 instead of failing.
	 */
	private static short convert( char c )
	{
		if( (c >= '0' ) && (c <= '9') )
		{
			return (short)(c - '0');
		}
		else if( (c >= 'A') && (c <= 'F') )
		{
			return (short)(10 + (c - 'A'));
		}
		else if( (c >= 'a') && (c <= 'f') )
		{
			return (short)(10 + (c - 'a'));
		}
		else
		{
			return 0;
		}
	}

	public synchronized int read() throws IOException
	{
		// NOTE: this function must be one synchronized IO block.
		byte[] ba = new byte[1];
		return ((read( ba, 0, 1 ) == 1) ? (ba[0] & 0xff) : -1);
	}

	/**
	Reads bytes.
	*/
	public synchronized int read( byte[] ba, int offs, int len ) throws IOException
	{
		// NOTE: this function must be one synchronized operation.
		if( ba == null ) {
			throw new NullPointerException();
		}
		if( (offs < 0) || (offs > ba.length) || (len < 0) ||
			(offs + len > ba.length) || (offs + len < 0) ) {
			throw new IndexOutOfBoundsException();
		}
		// End of stream is detected locally, before any request is sent.
		if( m_lPos >= m_lTotal ) {
			return -1;
		}

		Request req = new Request( "get_bytes" );
		req.put( "command", "get" );
		req.put( "id", m_sFileID );
		req.put( "start", String.valueOf( m_lPos ) );
		req.put( "cnt", len );
		Response response = m_context.sendRequest( req );
		if( !response.statusOK() ) {
			throw new IOException( "couldn't read:" + response.getString( "message", "<no message>" ) );
		}
		byte[] bytes = decode( response.getString( "data", "" ) );
		System.arraycopy( bytes, 0, ba, offs, bytes.length );
		// Advances by the decoded length, which can be less than len when the server returns fewer
		// bytes.
		m_lPos += bytes.length;
		return bytes.length;
	}

	public synchronized long skip( long n )
	{
		// Clamps to the bytes remaining; e.g. total 100, position 90 and n 20 skips 10, while a
		// negative n returns 0 without moving.
		if( m_lPos + n > m_lTotal ) {
			n = (m_lTotal - m_lPos);
		}
		if( n < 0 ) {
			return 0;
		}
		m_lPos += n;
		return n;
	}

	public synchronized int available() {
		return (int)(m_lTotal - m_lPos);
	}

	public void close() throws IOException
	{
		// A null or empty id means there is nothing to delete, which includes the case after a
		// successful delete.
		if( (m_sFileID == null) || (m_sFileID.length() == 0) ) {
			return;
		}

		if( isDeleteOnClose() ) {
			Request req = new Request( "get_bytes" );
			req.put( "command", "delete" );
			req.put( "id", m_sFileID );
			Response response = m_context.sendRequest( req );
			if( response.statusOK()  ) {
				// Clearing the id makes any later close return early.
				m_sFileID = null;
			}
		}
	}
}
