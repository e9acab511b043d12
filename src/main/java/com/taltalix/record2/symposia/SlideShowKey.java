/*
 * A key for a slide show that cannot change after construction. equals and hashCode rest only on
 * the id, which may be null. Two keys with null ids are equal and both hash to 0.
 */
package com.taltalix.record2.symposia;

/**
 * Identifies a slide show by id; the title is carried along but takes no part in equality.
 */
public class SlideShowKey {

	private Long id;
	private String title;

	public SlideShowKey(Long id, String title) {
		this.id = id;
		this.title = title;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof SlideShowKey) {
			Long otherId = ((SlideShowKey) obj).getId();
			return (id == null) ? otherId == null : id.equals(otherId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		// For id 7 and title "Intro", the result is the class name followed by
		// "[id=7,title=Intro]". A null id prints as "null".
		return new StringBuffer().
			append(getClass().getName()).
			append('[').
			append("id=").
			append(getId()).
			append(",").
			append("title=").
			append(getTitle()).
			append(']').
			toString();
	}
}
