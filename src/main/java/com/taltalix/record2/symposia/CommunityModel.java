/*
 * Holds a community's subcommunity keys and collection detail keys in two lists that start empty,
 * which CommunityDisplayModel reads to build its pages. The getters return the lists themselves,
 * so callers can change them directly, while the add methods drop null keys.
 */
package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.List;

public class CommunityModel extends RecordModel {

	private List<CommunityKey> subcommunities = new ArrayList<CommunityKey>();
	private List<CollectionDetailKey> collections = new ArrayList<CollectionDetailKey>();

	public CommunityModel(int recordNumber) {
		super(recordNumber);
	}

	public List<CommunityKey> getSubcommunities() {
		return subcommunities;
	}
	
	public void addSubcommunity(CommunityKey key) {
		if (key != null) {
			subcommunities.add(key);
		}
	}

	public List<CollectionDetailKey> getCollections() {
		return collections;
	}
	
	public void addCollection(CollectionDetailKey key) {
		if (key != null) {
			collections.add(key);
		}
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
		tmp_buff.append("subcommunities=");
		// Reports only the sizes of the two lists, not their contents.
		tmp_buff.append(getSubcommunities().size());
		tmp_buff.append(",");
		tmp_buff.append("collections=");
		tmp_buff.append(getCollections().size());
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}
}
