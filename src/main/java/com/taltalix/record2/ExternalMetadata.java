/*
 * Holds descriptive data for an external file (id, type, size, checksum, compressed size and
 * compressed checksum) and converts it to and from one delimited string. The string starts with
 * the external id, followed by segments that each hold a '|' delimiter, a one-letter tag and a
 * value. format writes only the parts that are set, and parse reads them back, so a round trip
 * keeps the set values while zero sizes and empty strings are dropped.
 */
package com.taltalix.record2;

import java.text.ParseException;

public class ExternalMetadata {

	private String externalId;
	private String type;
	private long size;
	private String checksum;
	private long comprSize;
	private String comprChecksum;

	/**
	 * Separator placed before each tagged segment; a value that contains it is split apart when
	 * parsed.
	 */
	private static final char  DELIMITER = '|';
	private static final char  EXTERNAL_ID_TAG = 'a';       // extern id before tags
	private static final char  TYPE_TAG = 'b';
	private static final char  SIZE_TAG = 'c';
	private static final char  CHECKSUM_TAG = 'd';
	private static final char  COMPRESSED_SIZE_TAG = 'e';
	private static final char  COMPRESSED_CHECKSUM_TAG = 'f';

	public String getExternalId() {
		return externalId;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public String getChecksum() {
		return checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public long getCompressedSize() {
		return comprSize;
	}
	
	public void setCompressedSize(long comprSize) {
		this.comprSize = comprSize;
	}
	
	public String getCompressedChecksum() {
		return comprChecksum;
	}
	
	public void setCompressedChecksum(String comprChecksum) {
		this.comprChecksum = comprChecksum;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof ExternalMetadata) {
			ExternalMetadata that = (ExternalMetadata) obj;
			return nullSafeEquals(this.getExternalId(), that.getExternalId())
					&& nullSafeEquals(this.getType(), that.getType())
					&& this.getSize() == that.getSize()
					&& nullSafeEquals(this.getChecksum(), that.getChecksum())
					&& this.getCompressedSize() == that.getCompressedSize()
					&& nullSafeEquals(this.getCompressedChecksum(), that.getCompressedChecksum());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Only the external id is hashed, which still agrees with equals, because equal objects
		// have equal ids.
		String s = getExternalId();	// sufficient
		return s != null ? s.hashCode() : 0;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getClass().getName());
		buf.append('[');
		buf.append("externalId=").append(getExternalId());
		buf.append(']');
		return buf.toString();
	}
	
	/**
	 * A leading segment that does not start with '|' is the external id. Each later segment uses
	 * the character after '|' as its tag and the rest as its value. For example, "f1|btext|c200"
	 * gives id "f1", type "text" and size 200. Null or empty content yields an empty object, and a
	 * repeated tag keeps its last value.
	 */
	public static ExternalMetadata parse(String content) throws ParseException {
		ExternalMetadata metadata = new ExternalMetadata();
		int p1 = 0;
		int p2 = 0;
		int len = content == null ? 0 : content.length();
		if (len > 0 && content.charAt(0) != DELIMITER) {
			p2 = content.indexOf(DELIMITER, p1+1);
			p2 = p2 < 0 ? len : p2;
			metadata.setExternalId(content.substring(0, p2));
			p1 = p2;
		}
		String val;
		char tag;
		while (p1 < len) {
			p2 = content.indexOf(DELIMITER, p1+1);
			p2 = p2 < 0 ? len : p2;
			// A trailing '|' with nothing after it yields the tag '\0', which no case matches, so
			// it is skipped.
			tag = p1+1 < len ? content.charAt(p1+1) : '\0';
			// A segment that holds only a tag, such as "|b", gives an empty value.
			val = p1+2 < p2 ? content.substring(p1+2, p2) : "";
			p1 = p2;
			switch(tag) {
				case EXTERNAL_ID_TAG:
					metadata.setExternalId(val);
					break;
				case TYPE_TAG:
					metadata.setType(val);
					break;
				case SIZE_TAG:
					try {
						// An empty size value leaves the size at 0 instead of failing.
						if (val.length() > 0) metadata.setSize(Long.parseLong(val));
					}
					catch(NumberFormatException e) {
						// The error offset is one past the end of the segment, because p1 has
						// already moved to the next delimiter.
						throw new ParseException("Invalid file size: " + val, p1+1);
					}
					break;
				case CHECKSUM_TAG:
					metadata.setChecksum(val);
					break;
				case COMPRESSED_SIZE_TAG:
					try {
						if (val.length() > 0) metadata.setCompressedSize(Long.parseLong(val));
					}
					catch(NumberFormatException e) {
						throw new ParseException("Invalid compressed file size: " + val, p1+1);
					}
					break;
				case COMPRESSED_CHECKSUM_TAG:
					metadata.setCompressedChecksum(val);
					break;

				// Unhandled tags are ignored.

				default:
					break;
			}
		}
		return metadata;
	}
	
	public static String format(ExternalMetadata metadata) {
		String s;
		long l;
		// Without an external id there is nothing to start the string, so the result is null.
		if (metadata == null || metadata.getExternalId() == null) return null;
		StringBuffer buf = new StringBuffer();
		buf.append(metadata.getExternalId());
		if ((s = metadata.getType()) != null && s.length() > 0) {
			buf.append(DELIMITER).append(TYPE_TAG).append(s);
		}
		// Sizes of 0 or below are left out, so parse reads them back as 0.
		if ((l = metadata.getSize()) > 0) {
			buf.append(DELIMITER).append(SIZE_TAG).append(l);
		}
		if ((s = metadata.getChecksum()) != null && s.length() > 0) {
			buf.append(DELIMITER).append(CHECKSUM_TAG).append(s);
		}
		if ((l = metadata.getCompressedSize()) > 0) {
			buf.append(DELIMITER).append(COMPRESSED_SIZE_TAG).append(l);
		}
		if ((s = metadata.getCompressedChecksum()) != null && s.length() > 0) {
			buf.append(DELIMITER).append(COMPRESSED_CHECKSUM_TAG).append(s);
		}
		return buf.toString();
	}
	
	/**
	 * Two nulls are equal, while a null and a non-null are not.
	 */
	public static boolean nullSafeEquals(Object o1, Object o2) {
		if (o1 == null || o2 == null) return o1 == o2;
		return o1.equals(o2);
	}
}
