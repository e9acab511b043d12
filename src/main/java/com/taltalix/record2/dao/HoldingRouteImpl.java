/*
 * One entry in a holding record's routing list, holding plain settable values: display order,
 * field position, copy number, patron-routing flag, priority, route file code and initials. The
 * owning holding and the patron id are transient references, while holdingKey is the natural key
 * returned by getHoldingRecordKey. No method here sets holdingKey or derives it from holding. The
 * id is assigned only through a private setter.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.HoldingRoute;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A HoldingRoute is one entry in the routing list of a holding record.
 */
public class HoldingRouteImpl implements HoldingRoute {

	private Long id;
	/**
	 * Transient, so Java serialization skips it and the reflective toString leaves it out.
	 */
	private transient HoldingRecord holding;
	private int displayOrder;
	/**
	 * A nullable Integer, unlike displayOrder, so an unset field position stays null instead of
	 * becoming 0.
	 */
	private Integer fieldPosition;
	private int copyNum;
	private boolean isPatronRouting;
	/**
	 * Transient like holding, so it is excluded from serialization and from toString.
	 */
	private transient RecordId patron;
	private int priority;
	private Integer routeFileCode;
	private String initials;
	
	//-- Natural key
	private RecordKey holdingKey;


	HoldingRouteImpl() {
	}


	/**
	 * Only the holding is set; id and holdingKey remain null until assigned elsewhere.
	 */
	public HoldingRouteImpl(HoldingRecord holding) {
		this.holding = holding;
	}

	//--------------------------------------------------------------------------
	@Override
	public Long getId() {
		return id;
	}


	@Override
	public RecordKey getHoldingRecordKey() {
		return holdingKey;
	}


	@SuppressWarnings("unused")
	private void setId(Long id) {
		this.id = id;
	}


	/** @return the holding record this route list is associated with. */
	public HoldingRecord getHoldingRecord() {
		return holding;
	}


	/**
	 * Order in which the route will be accessed.
	 */
  @Override
	public int getDisplayOrder() {
		return displayOrder;
	}


  @Override
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}


	//--------------------------------------------------------------------------
	@Override
	public Integer getFieldPosition() {
		return fieldPosition;
	}


	@Override
	public void setFieldPosition(Integer fieldPosition) {
		this.fieldPosition = fieldPosition;
	}


	@Override
	public boolean isPatronRouting() {
		return isPatronRouting;
	}


	@Override
	public void setPatronRouting(boolean isPatronRouting) {
		this.isPatronRouting = isPatronRouting;
	}


	@Override
	public int getCopyNum() {
		return copyNum;
	}


	@Override
	public void setCopyNum(int copyNum) {
		this.copyNum = copyNum;
  }


  @Override
	public RecordId getPatronRecordId() {
		return patron;
	}


  @Override
	public void setPatronRecordId(RecordId patronRecordId) {
		this.patron = patronRecordId;
	}


	//--------------------------------------------------------------------------
	@Override
	public int getPriority() {
		return priority;
	}


	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}


	//--------------------------------------------------------------------------
	@Override
	public Integer getRouteFileCodeNum() {
		return routeFileCode;
	}


	@Override
	public void setRouteFileCodeNum(Integer routeFileCode) {
		this.routeFileCode = routeFileCode;
	}


	//--------------------------------------------------------------------------
	@Override
	public String getInitials() {
		return initials;
	}


	@Override
	public void setInitials(String initials) {
		this.initials = initials;
	}


  @Override
	public String toString() {
		// Passing false excludes transient fields, so holding and patron never appear in the
		// output.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE, false);
	}


}
