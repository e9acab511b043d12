/*
 * Read-only value for one collection in a hierarchy, linking its record number to its parent's
 * record number along with the title and item count. The fields are boxed Integers stored as
 * given, so any of them may be null and then prints as null in toString.
 */
package com.taltalix.record2.symposia;

public class CollectionNode {

	private Integer recordNumber;	
	private Integer parentRecordNumber;
	private String title;
	private Integer itemCount;
	
	public CollectionNode(Integer recordNumber, Integer parentRecordNumber, String title, Integer itemCount) {
		this.recordNumber = recordNumber;
		this.parentRecordNumber = parentRecordNumber;
		this.title = title;
		this.itemCount = itemCount;
	}
	
	public Integer getRecordNumber() { return recordNumber; }
	public Integer getParentRecordNumber() { return parentRecordNumber; }
	public String getTitle() { return title; }
	public Integer getItemCount() { return itemCount; }
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("parent=");
		tmp_buff.append(getParentRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("items=");
		tmp_buff.append(getItemCount());
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}	
}
