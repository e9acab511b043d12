package com.taltalix.common.connect;

import java.io.UnsupportedEncodingException;

/**
 * This class represents http protocol method types.
 */
public abstract class ProtocolMethod
{
	private String type;

	private ProtocolMethod(String type)
	{
		this.type = type;
	}

	public static final ProtocolMethod GET = new GetMethod();
	public static final ProtocolMethod POST = new PostMethod();

	/**
	 * Get the encoding used to parse the raw bytes into Strings or vice versa
	 */
	public static final String ENCODING = "UTF8";

	// ending bytes for a GET request
	private static final byte[] GET_END_BYTES =
	{
			13, 10, 13, 10 //   \r\n\r\n
	};

	private static final byte[] BLANK_BYTES = 
	{
			10, 10 // \n\n
	};

	private static final byte[] RAW_PROTO_VERSION_BYTES =
	{
			32, 72, 10 //   " H\n"
	};

	private static final byte[] COMPR_PROTO_VERSION_BYTES =
	{
			32, 72, 67, 10 //   " HC\n"
	};

	public abstract String getBegin();
	public abstract String getEnd();
	public abstract String getSeparator();


	private static class GetMethod extends ProtocolMethod
	{
		// starting bytes for a GET request
		private static final byte[] GET_BYTES =
		{
				71, 69, 84, 32 //        "GET "
		};

		private GetMethod()
		{
			super("GET");
		}

		public String getBegin()
		{
			return "?";
		}

		public String getEnd()
		{
			return "";
		}

		public String getSeparator()
		{
			return "&";
		}

		public byte[] convert(String sPrefix, ByteWriter byteSource)
		{
			int bytesLen = byteSource.size();

			// nominal estimated max size: the data, the prefix (at most 3 UTF-8 bytes a char)
			// and 64 for the fixed parts
			byte[] buf = new byte[bytesLen + sPrefix.length() * 3 + 64];

			int bufLen = 0;

			// The "GET "
			System.arraycopy(GET_BYTES, 0, buf, bufLen, GET_BYTES.length);
			bufLen += GET_BYTES.length;

			// The sPrefix
			try
			{
				byte[] ba = sPrefix.getBytes(ENCODING);
				System.arraycopy(ba, 0, buf, bufLen, ba.length);
				bufLen += ba.length;
			}
			catch (UnsupportedEncodingException useExc) { }

			// Copy the byteSource bytes
			bufLen += byteSource.copyInto(buf, bufLen);
			// Add the protocol version string
			bufLen += writeProtocolVersion(byteSource, buf, bufLen);
			// Add GET_END_BYTES to the end
			System.arraycopy(GET_END_BYTES, 0, buf, bufLen, GET_END_BYTES.length);
			bufLen += GET_END_BYTES.length;

			// Copy to final byte array
			byte[] req = new byte[bufLen];
			System.arraycopy(buf, 0, req, 0, bufLen);

			return req;
		}
	}

	private static class PostMethod extends ProtocolMethod
	{
		// starting bytes for a POST request
		private static final byte[] POST_BYTES =
		{
				80, 79, 83, 84, 32 //    "POST "
		};

		// bytes that come after the protocol version and before the content-length header value
		private static final byte[] CONTENT_BYTES =
		{
				67, 111, 110, 116, 101, 110, 116, 45, 108, 101, 110, 103, 116, 104, 58, 32 //    "Content-length: "
		};

		private PostMethod()
		{
			super("POST");
		}

		public String getBegin()
		{
			return "begin=";
		}

		public String getEnd()
		{
			return "end=";
		}

		public String getSeparator()
		{
			return "\n";
		}

		public byte[] convert(String sPrefix, ByteWriter byteSource)
		{
			int bytesLen = byteSource.size();

			// nominal estimated max size: the data, the prefix (at most 3 UTF-8 bytes a char)
			// and 64 for the fixed parts
			byte[] buf = new byte[bytesLen + sPrefix.length() * 3 + 64];

			int bufLen = 0;

			// The "POST "
			System.arraycopy(POST_BYTES, 0, buf, bufLen, POST_BYTES.length);
			bufLen += POST_BYTES.length;

			// The sPrefix
			try
			{
				byte[] ba = sPrefix.getBytes(ENCODING);
				System.arraycopy(ba, 0, buf, bufLen, ba.length);
				bufLen += ba.length;
			}
			catch (UnsupportedEncodingException useExc) { }

			// Add the protocol version string
			bufLen += writeProtocolVersion(byteSource, buf, bufLen);
			// Add the "Content-length: " bytes
			System.arraycopy(CONTENT_BYTES, 0, buf, bufLen, CONTENT_BYTES.length);
			bufLen += CONTENT_BYTES.length;
			// Add the length of the given bytes
			bufLen += byteSource.writeLength(buf, bufLen);
			// Add the two new lines bytes
			System.arraycopy(BLANK_BYTES, 0, buf, bufLen, BLANK_BYTES.length);
			bufLen += BLANK_BYTES.length;

			// Copy the actual data bytes
			bufLen += byteSource.copyInto(buf, bufLen);
			// Add the two new lines bytes
			System.arraycopy(BLANK_BYTES, 0, buf, bufLen, BLANK_BYTES.length);
			bufLen += BLANK_BYTES.length;

			// Copy to final byte array
			byte[] req = new byte[bufLen];
			System.arraycopy(buf, 0, req, 0, bufLen);

			return req;
		}
	}

	/*
	 * Default implementation; GET and POST override it.
	 */
	public byte[] convert(String sPrefix, ByteWriter byteSource)
	{
		throw new IllegalArgumentException("unknown method: " + this);
	}

	protected int writeProtocolVersion(ByteWriter byteSource, byte[] ba, int offs)
	{
		byte[] version;

		if(byteSource.isCompressed())
			version = COMPR_PROTO_VERSION_BYTES;
		else
			version = RAW_PROTO_VERSION_BYTES;

		System.arraycopy(version, 0, ba, offs, version.length);

		return version.length;
	}

	public String toString()
	{
		return type;
	}
}
