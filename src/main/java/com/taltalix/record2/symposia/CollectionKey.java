/*
 * Identifies a collection by record number and carries its title, item count and confidentiality
 * for display. Equality and hash depend only on the record number, so changing the title via
 * setTitle leaves a key's identity and its place in hash collections unaffected.
 */
package com.taltalix.record2.symposia;

public class CollectionKey {

	private int recordNumber;
	private String title;
	private int itemCnt;
	private boolean confidential;
	
	public CollectionKey(int recordNumber) {
		// A bare key has an empty title, zero items and is not confidential.
		this(recordNumber, "", 0, false);
	}
	
	public CollectionKey(int recordNumber, String title, int itemCnt, char confidential) {
		// Converts the flag character: 'y' means confidential, anything else does not.
		this(recordNumber, title, itemCnt, confidential == 'y');
	}	

	public CollectionKey(int recordNumber, String title, int itemCnt, boolean confidential) {
		this.recordNumber = recordNumber;
		this.title = title;
		this.itemCnt = itemCnt;
		this.confidential = confidential;
	}
	
	public int getRecordNumber() {
		return recordNumber;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle( String _title ) { 
		title = _title;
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

		if (obj instanceof CollectionKey) {
			CollectionKey key = (CollectionKey) obj;
			return getRecordNumber() == key.getRecordNumber();
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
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
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("itemCnt=");
		tmp_buff.append(getItemCount());
		// The confidential flag is written only when true, giving e.g.
		// [recnum=5,title=Maps,itemCnt=12,confidential].
		tmp_buff.append( isConfidential() ? ",confidential" : "" );
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}

}
