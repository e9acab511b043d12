/*
 * Read-only record linking a collection to the community that contains it, with the collection's
 * title and item count. Values are boxed Integers stored as given, so a missing number stays null
 * and prints as null in toString, e.g. community=3,collection=null. No equals or hashCode is
 * defined, so two nodes with the same numbers are distinct objects in collections.
 */
package com.taltalix.record2.symposia;

public class CommunityCollectionNode {

	private Integer communityNum;
	private Integer collectionNum;
	private String collectionTitle;
	private Integer itemCount;
	
	public CommunityCollectionNode(Integer communityNum, Integer collectionNum, String collectionTitle, Integer itemCount) {
		this.communityNum = communityNum;
		this.collectionNum = collectionNum;
		this.collectionTitle = collectionTitle;
		this.itemCount = itemCount;
	}
	
	public Integer getCommunityNumber() { return communityNum; }
	public Integer getCollectionNumber() { return collectionNum; }
	public String getCollectionTitle() { return collectionTitle; }
	public Integer getItemCount() { return itemCount; }
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("community=");
		tmp_buff.append(getCommunityNumber());
		tmp_buff.append(",");
		tmp_buff.append("collection=");
		tmp_buff.append(getCollectionNumber());
		tmp_buff.append(",");
		tmp_buff.append("collectionTitle=");
		tmp_buff.append(getCollectionTitle());
		tmp_buff.append(",");
		tmp_buff.append("itemCount=");
		tmp_buff.append(getItemCount());
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}
}
