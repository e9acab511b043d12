/*
 * Holds a community's record number, fixed at construction, together with a title, image and
 * description that can change. equals and hashCode both use only the record number. Keys therefore
 * keep working in hash sets and maps while their other fields are changed.
 */
package com.taltalix.record2.symposia;

/**
 * Identifies a community by record number; title, image and description are carried along but
 * take no part in equality.
 */
public class CommunityKey {

	private int recordNumber;
	private String title;
	private String image;
	private String description;

	/**
	 * This form uses an empty title, not null; the image and description stay null.
	 */
	public CommunityKey(int recordNumber) {
		this(recordNumber, "");
	}

	public CommunityKey(int recordNumber, String title) {
		this(recordNumber, title, null, null);
	}

	public CommunityKey(int recordNumber, String title, String image, String description) {
		this.recordNumber = recordNumber;
		this.title = title;
		this.image = image;
		this.description = description;
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CommunityKey) {
			// The check uses instanceof, so an instance of a subclass with the same record number
			// is also equal.
			return getRecordNumber() == ((CommunityKey) obj).getRecordNumber();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The record number itself is the hash, which matches equals: two keys for record 42 both
		// hash to 42.
		return getRecordNumber();
	}

	@Override
	public String toString() {
		// Only the number and the title are printed; the image and description are left out.
		StringBuffer tmp_buff = new StringBuffer();

		tmp_buff.append(getClass().getName());
		tmp_buff.append('[');
		tmp_buff.append("recnum=");
		tmp_buff.append(getRecordNumber());
		tmp_buff.append(",");
		tmp_buff.append("title=");
		tmp_buff.append(getTitle());
		tmp_buff.append(']');

		return(tmp_buff.toString());
	}
}
