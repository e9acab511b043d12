package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.symposia.SlideShow;

import java.util.Date;

/**
 * Persistent slide show; the id is assigned when it is saved.
 */
public class SlideShowImpl implements SlideShow {

	private Long id;
	private String name;
	private String desc;
	private Date creationDate;
	private Date lastUpdateDate;

	public SlideShowImpl() {}

	public Long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setLastUpdateDate(Date date) {
		this.lastUpdateDate = date;
	}

	public void setCreationDate(Date date) {
		this.creationDate = date;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	/**
	 * Equal when both have the same id; a slide show not saved yet equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof SlideShowImpl) {
			SlideShowImpl other = (SlideShowImpl) obj;
			return id != null && id.equals(other.getId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (id == null) ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getName() + "[id=" + id + ",name=" + name + "]";
	}
}
