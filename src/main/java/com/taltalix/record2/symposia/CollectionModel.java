/*
 * Adds to the record model a list of digital item entries and an indexable flag that starts out
 * true. toString reports the record number, the title and how many items there are, not the items
 * themselves.
 */
package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection with its digital item entries; addItem drops null entries.
 */
public class CollectionModel extends RecordModel {

	/**
	 * getItems hands out this list itself, so anything added through it skips the null check in
	 * addItem.
	 */
	private List<DigitalItemBrowseEntry> items = new ArrayList<DigitalItemBrowseEntry>();
	private boolean indexable = true;

	public CollectionModel(int recordNumber) {
		super(recordNumber);
	}

	public List<DigitalItemBrowseEntry> getItems() {
		return items;
	}

	public void addItem(DigitalItemBrowseEntry item) {
		if (item != null) {
			items.add(item);
		}
	}

	public boolean isIndexable() {
		return indexable;
	}

	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	@Override
	public String toString() {
		// For record 5 titled "Maps" with two items, the result is the class name followed by
		// "[recnum=5,title=Maps,items=2]".
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("items=");
		tmp_buff.append(getItems().size());
		tmp_buff.append(']');

		return(tmp_buff.toString());
	}
}
