/*
 * Holds the image path for a collection together with its record number, item count and
 * confidentiality. Instances are equal and hash alike when their record numbers match, whatever
 * the path or counts, so a set or map keeps one image per collection.
 */
package com.taltalix.record2.symposia;

public class CollectionImage {

	private int recordNumber;
	private String path;
	private int itemCnt;
	private boolean confidential;
	
	public CollectionImage(int recordNumber) {
		this(recordNumber, "", 0, false);
	}
	
	public CollectionImage(int recordNumber, String path, int itemCnt, char confidential) {
		// Only 'y' sets the confidential flag; every other character leaves it false.
		this(recordNumber, path, itemCnt, confidential == 'y');
	}
	
	public CollectionImage(int recordNumber, String path, int itemCnt, boolean confidential) {
		this.recordNumber = recordNumber;
		this.path = path;
		this.itemCnt = itemCnt;
		this.confidential = confidential;
	}
	
	public int getRecordNumber() {
		return recordNumber;
	}
	
	public String getPath() {
		return path;
	}
	
	public int getItemCount() {
		return itemCnt;
	}
	
	public boolean isConfidential() {
		return confidential;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof CollectionImage) {
			CollectionImage key = (CollectionImage) obj;
			return getRecordNumber() == key.getRecordNumber();
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The record number itself serves as the hash, matching equals, which compares only that
		// number.
		return getRecordNumber();
	}
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("path=");
		tmp_buff.append(getPath());
		tmp_buff.append(",");
		tmp_buff.append("itemCnt=");
		tmp_buff.append(getItemCount());
		tmp_buff.append( isConfidential() ? ",confidential" : "" );
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}

}
