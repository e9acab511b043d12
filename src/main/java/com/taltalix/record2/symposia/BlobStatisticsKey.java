/*
 * Key for per-media-type blob counts, identified and ordered by media type alone so that entries
 * for one type collapse together and sort alphabetically; the count rides along and plays no part
 * in equality.
 */
package com.taltalix.record2.symposia;

public class BlobStatisticsKey implements Comparable<BlobStatisticsKey> {
		private String mediaType;
		private Integer count;

		public BlobStatisticsKey(String mediaType, Integer count) {
			// A null or empty media type becomes "<Unknown>", so keys built here have a non-null
			// type for hashCode and compareTo.
			if (mediaType == null || "".equals(mediaType)) {
				mediaType = "<Unknown>";
			}
			this.mediaType = mediaType;
			this.count = count;
		}

		public Integer getCount() { return count; }
		public void setCount(Integer i) { this.count = i; }
		
		public String getMediaType() { return mediaType; }
		public void setMediaType(String s) { this.mediaType = s; }
		   
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj instanceof BlobStatisticsKey) {
				BlobStatisticsKey key = (BlobStatisticsKey)obj;
				return getMediaType() == null ? key.getMediaType() == null : getMediaType().equals(key.getMediaType());
			}
			else {
				return false;
			}
		}

		@Override
		public int compareTo(BlobStatisticsKey bsk) {
			// Natural String order, which is case-sensitive: "PDF" sorts before "mp3".
			return getMediaType().compareTo(bsk.getMediaType());
		}
		
		@Override
		public int hashCode() {
			return getMediaType().hashCode();
		}
		
		@Override
		public String toString() {
			StringBuffer tmp_buff = new StringBuffer();
			
			tmp_buff.append(getClass().getName());
			tmp_buff.append('[');
			tmp_buff.append("mediaType=");
			tmp_buff.append(getMediaType());
			tmp_buff.append(",");
			tmp_buff.append("count=");
			tmp_buff.append(getCount());
	        tmp_buff.append(']');
	        
	        return(tmp_buff.toString());
		}
		
}
