package com.taltalix.record2.symposia;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide show for editing or display: id, title, description and its blob entries in order.
 */
public class SlideShowModel {

	private long slideshow_id;
	private String title;
	private String desc;
	private List<SlideShowBlobBrowseEntry> blobBrowseEntry = new ArrayList<SlideShowBlobBrowseEntry>();

	public SlideShowModel(long slideshow_id, String title, String desc) {
		this.slideshow_id = slideshow_id;
		this.title = title;
		this.desc = desc;
	}

	public long getslideshow_id() {
		return slideshow_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public List<SlideShowBlobBrowseEntry> getBlobBrowseEntry() {
		return blobBrowseEntry;
	}

	/**
	 * A null list is stored as an empty one.
	 */
	public void setBlobBrowseEntry(List<SlideShowBlobBrowseEntry> entries) {
		this.blobBrowseEntry = (entries != null) ? entries : new ArrayList<SlideShowBlobBrowseEntry>();
	}

	@Override
	public String toString() {
		return new StringBuffer().
			append(getClass().getName()).
			append('[').
			append("id=").
			append(getslideshow_id()).
			append(",").
			append("title=").
			append(getTitle()).
			append(",").
			append("entries=").
			append(getBlobBrowseEntry().size()).
			append(']').
			toString();
	}
}
