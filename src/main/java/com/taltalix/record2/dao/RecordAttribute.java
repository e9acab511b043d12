/*
 * Base for values owned by a record, holding a database id, the owning record and a display order.
 * Id and record have protected setters for subclasses and loaders, while display order can be set
 * by anyone.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Record;
import com.taltalix.record2.dao.util.ToStringStyle;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.springframework.util.Assert;

public abstract class RecordAttribute<T extends Record> {
	
	private Long id;
	private T record;
	private int displayOrder;
	
	public RecordAttribute() {
		
	}
	
	/**
	 * Assert.notNull throws IllegalArgumentException for a null record, whereas the no-arg
	 * constructor leaves record null until setRecord runs.
	 */
	public RecordAttribute(T record) {
		Assert.notNull(record);
		this.record = record;
	}
	
	public Long getId() {
		return id;
	}
	
	protected void setId(Long id) {
		this.id = id;
	}

	public T getRecord() {
		return record;
	}

	protected void setRecord(T record) {
		this.record = record;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	@Override
	public String toString() {
		// Passing getClass() as the stop class limits output to the concrete subclass's own
		// non-transient fields. The id, record and displayOrder fields declared here are left out,
		// so printing never walks into the owning record.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE, false, getClass());
	}
}
