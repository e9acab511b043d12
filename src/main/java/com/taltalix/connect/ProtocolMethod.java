/*
 * Turns a request into the raw bytes of a GET or POST message. The two singletons supply the begin
 * marker, end marker and separator that Request.write uses to lay out fields in a ByteWriter.
 * convert then frames those bytes with the method's leading bytes, the prefix, a version marker
 * chosen by the writer's compression flag, header lines and closing line ends. GET puts the fields
 * directly after the prefix, while POST writes a length line and headers first and sends the
 * fields as a body.
 */
package com.taltalix.connect;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/*
	GET and POST constants.
*/
public abstract class ProtocolMethod
{
	public static final ProtocolMethod GET = new GetMethod();
	public static final ProtocolMethod POST = new PostMethod();

	/**
	 * Charset name used by getBytes for the prefix and header text.
	 */
	public static final String ENCODING = "UTF8";

	private static final byte[] NEWLINE_BYTES = { 13, 10 };
	private static final byte[] BLANK_BYTES = { 10, 10 };
	/**
	 * writeProtocolVersion chooses between this marker and the compressed one, based on the
	 * writer's compression flag.
	 */
	private static final byte[] RAW_PROTO_VERSION_BYTES = { 32, 72, 10 };
	private static final byte[] COMPR_PROTO_VERSION_BYTES = { 32, 72, 67, 10 };

	private String type;

	private ProtocolMethod(String type) {
		super();
		this.type = type;
	}

	public abstract String getBegin();
	public abstract String getEnd();
	public abstract String getSeparator();

	/**
	 * Fallback for subclasses that do not override it; GetMethod and PostMethod both do.
	 */
	public byte[] convert( String sPrefix, Iterable<Map.Entry<String,String>> headers, ByteWriter byteSource )
	{
		throw new IllegalArgumentException( "unknown method: " + this );
	}

	/**
	 * Returns the number of bytes copied so the caller can advance its offset.
	 */
	protected int writeProtocolVersion( ByteWriter byteSource, byte[] ba, int offs )
	{
		byte[] version = ( byteSource.isCompressed() )
			? COMPR_PROTO_VERSION_BYTES
			: RAW_PROTO_VERSION_BYTES;
		System.arraycopy( version, 0, ba, offs, version.length );
		return version.length;
	}

	/**
	 * Bytes needed for the prefix and the header lines, each header with its NEWLINE_BYTES.
	 */
	private static int headerSpace( String sPrefix, Iterable<Map.Entry<String,String>> headers )
	{
		int n = 0;
		try {
			// Text that cannot be encoded adds nothing here, matching convert, which also skips
			// it; e.g. prefix "/x" and one header "A: b" give 2 + 2 + 4 = 8.
			n += sPrefix.getBytes( ENCODING ).length;
		} catch( UnsupportedEncodingException exc ) {
		}
		for( Map.Entry<String,String> header : headers ) {
			n += NEWLINE_BYTES.length;
			try {
				n += ( header.getKey() + ": " + header.getValue() ).getBytes( ENCODING ).length;
			} catch( UnsupportedEncodingException exc ) {
			}
		}
		return n;
	}

	public String toString() {
		return type;
	}

	private static class GetMethod extends ProtocolMethod
	{
		private static final byte[] GET_BYTES = { 71, 69, 84, 32 };

		private GetMethod() {
			super( "GET" );
		}

		/**
		 * Fields follow "?" and are joined by "&" with no end marker, in query-string style.
		 */
		public String getBegin() {
			return "?";
		}

		public String getEnd() {
			return "";
		}

		public String getSeparator() {
			return "&";
		}

		public byte[] convert( String sPrefix, Iterable<Map.Entry<String,String>> headers, ByteWriter byteSource )
		{
			int bytesLen = byteSource.size();
			// The prefix and all headers are measured; the extra 1024 bytes hold the method,
			// version and closing line ends. The result is copied to its exact length at the end.
			byte[] buf = new byte[bytesLen + 1024 + headerSpace( sPrefix, headers )];
			int bufLen = 0;

			System.arraycopy( GET_BYTES, 0, buf, bufLen, GET_BYTES.length );
			bufLen += GET_BYTES.length;

			try {
				byte[] ba = sPrefix.getBytes( ENCODING );
				System.arraycopy( ba, 0, buf, bufLen, ba.length );
				bufLen += ba.length;
			} catch( UnsupportedEncodingException exc ) {
			}

			// The field bytes go directly after the prefix and before the version marker, so they
			// become part of the request line.
			bufLen += byteSource.copyInto( buf, bufLen );

			bufLen += writeProtocolVersion( byteSource, buf, bufLen );

			boolean hasHeader = false;
			for( Map.Entry<String,String> header : headers ) {
				try {
					byte[] ba = ( header.getKey() + ": " + header.getValue() ).getBytes( ENCODING );
					System.arraycopy( ba, 0, buf, bufLen, ba.length );
					bufLen += ba.length;
				} catch( UnsupportedEncodingException exc ) {
				}
				hasHeader = true;
				System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
				bufLen += NEWLINE_BYTES.length;
			}
			System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
			bufLen += NEWLINE_BYTES.length;
			// Without headers, a second line end follows the one closing the request line, so the
			// message still finishes with an empty line.
			if( !hasHeader )
			{
				System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
				bufLen += NEWLINE_BYTES.length;
			}
			// Trimmed to the bytes actually written, since buf was sized with slack.
			byte[] req = new byte[bufLen];
			System.arraycopy( buf, 0, req, 0, bufLen );
			return req;
		}
	}

	private static class PostMethod extends ProtocolMethod
	{
		private static final byte[] POST_BYTES = { 80, 79, 83, 84, 32 };
		private static final byte[] CONTENT_BYTES = { 67, 111, 110, 116, 101, 110, 116, 45, 108, 101, 110, 103, 116, 104, 58, 32 };

		private PostMethod() {
			super( "POST" );
		}

		/**
		 * POST wraps the fields in begin= and end= lines separated by newlines, which
		 * Request.write places in the body.
		 */
		public String getBegin() {
			return "begin=";
		}

		public String getEnd() {
			return "end=";
		}

		public String getSeparator() {
			return "\n";
		}

		public byte[] convert( String sPrefix, Iterable<Map.Entry<String,String>> headers, ByteWriter byteSource )
		{
			int bytesLen = byteSource.size();
			byte[] buf = new byte[bytesLen + 1024 + headerSpace( sPrefix, headers )];
			int bufLen = 0;

			System.arraycopy( POST_BYTES, 0, buf, bufLen, POST_BYTES.length );
			bufLen += POST_BYTES.length;

			try {
				byte[] ba = sPrefix.getBytes( ENCODING );
				System.arraycopy( ba, 0, buf, bufLen, ba.length );
				bufLen += ba.length;
			} catch( UnsupportedEncodingException exc ) {
			}

			bufLen += writeProtocolVersion( byteSource, buf, bufLen );

			System.arraycopy( CONTENT_BYTES, 0, buf, bufLen, CONTENT_BYTES.length );
			bufLen += CONTENT_BYTES.length;

			// Whatever writeLength reports as written is added to the offset.
			bufLen += byteSource.writeLength( buf, bufLen );

			System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
			bufLen += NEWLINE_BYTES.length;

			for( Map.Entry<String,String> header : headers ) {
				try {
					byte[] ba = ( header.getKey() + ": " + header.getValue() ).getBytes( ENCODING );
					System.arraycopy( ba, 0, buf, bufLen, ba.length );
					bufLen += ba.length;
				} catch( UnsupportedEncodingException exc ) {
				}
				System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
				bufLen += NEWLINE_BYTES.length;
			}
			// This empty line ends the headers, and the field body follows it.
			System.arraycopy( NEWLINE_BYTES, 0, buf, bufLen, NEWLINE_BYTES.length );
			bufLen += NEWLINE_BYTES.length;

			bufLen += byteSource.copyInto( buf, bufLen );

			// Closes the body after the copied fields.
			System.arraycopy( BLANK_BYTES, 0, buf, bufLen, BLANK_BYTES.length );
			bufLen += BLANK_BYTES.length;

			byte[] req = new byte[bufLen];
			System.arraycopy( buf, 0, req, 0, bufLen );
			return req;
		}
	}
}
