/*
 * Wraps another browse entry, passing its record id and title through unchanged and adding an
 * image and abstract that start null until set. Its truncated title is computed here from the
 * wrapped title with a 40-character limit instead of being taken from the wrapped entry.
 */
package com.taltalix.record2.symposia;

import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.RecordId;

public class CommunityCollectionBrowseEntry implements BrowseEntry {

	private BrowseEntry base;
	private String image;
	private String _abstract;
	
	/**
	 * A shorter limit than CommCollKey's 80 characters.
	 */
	private final static int CHAR_LIMIT = 40;
	private final static String ELLIPSE = "...";
	
	public CommunityCollectionBrowseEntry(BrowseEntry base) {
		this.base = base;
	}

	@Override
	public RecordId getRecordId() {
		return base.getRecordId();
	}

	@Override
	public String getTitle() {
		return base.getTitle();
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String s) {
		image = s;
	}
	
	public String getAbstract() {
		return _abstract;
	}
	
	public void setAbstract(String s) {
		_abstract = s;
	}
	
	@Override
	public String getTitleTruncated() {
		
		String title = base.getTitle();
		int length = title.length();
		boolean addEllipse = false;
		
		// First ensure the requested length is within bounds
		if (length > CHAR_LIMIT) {
			length = CHAR_LIMIT;
			addEllipse = true;
		}
		
		// Build return string, with "..." if requested via the bool flag
		if (addEllipse) {
			return title.substring(0, length) + ELLIPSE;
		}
		else {
			return title.substring(0, length);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recordId=");
		tmp_buff.append(getRecordId());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(",");
		tmp_buff.append("image=");
		tmp_buff.append(getImage());
		tmp_buff.append(",");
		tmp_buff.append("abstract=");
		tmp_buff.append(getAbstract());
		tmp_buff.append(']');

		return(tmp_buff.toString());

	}

}
