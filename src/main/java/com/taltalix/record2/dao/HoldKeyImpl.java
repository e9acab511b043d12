package com.taltalix.record2.dao;

import com.taltalix.record2.HoldKey;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.util.ToStringStyle;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/** This object holds information about a hold object from the holds list. */
public class HoldKeyImpl implements HoldKey {
	//-- Required for object identity
	private Long id;

	//-- Natural keys
	private RecordKey patronKey;
	private RecordKey parentKey;
	private Integer patronsOrder;
	private Integer parentsOrder;
	private java.util.Date placedGmt;

	//-- Extra data properties
	private int delayDays;
	private String locationCode;
	private java.util.Date expiresGmt;
	private Character status;
	private String pickupLocationCode;
	private String note;

	//-- IR hold properties
	private String irPickupLocationCode;  // I_IRPICKUP
	private String irPrintName;  // I_IRPRINT
	private String irDeliveryStopName;  // I_IRDELIVERY
	private boolean irConvertedRequest;  //-- I_ITEM_CONVERTED_REQ
	//---------------------
	/** Set when this hold is an ILL request. */
	private boolean ill;

	//--------------------------------------------------------------------------
	//- Holdshelf dates
	private java.util.Date onHoldshelfGmt;
	private java.util.Date expireHoldshelfGmt;


	/**
	 * Only code in this package can create instances.
	 */
	HoldKeyImpl() {
	}


	//--------------------------------------------------------------------------
	@Override
	public Long getId() {
	  return id;
	}


	/**
	 * A complete key includes two record keys, one from each side of an associative
	 * entity called a "hold".
	 * @return the patron record key that is associated with the parent record key.
	 */
	@Override
	public RecordKey getChildRecordKey() {
	  // Returns the same key as getPatronRecordKey; the patron is the child side.
	  return patronKey;
	}

	@Override
	public RecordKey getPatronRecordKey() {
	  return patronKey;
	}


	@Override
	public RecordKey getParentRecordKey() {
	  return parentKey;
	}


	@Override
	public Integer getPatronsDisplayOrder() {
	  return patronsOrder;
	}


	@Override
	public Integer getParentsDisplayOrder() {
	  return parentsOrder;
	}


	/**
	 * @return UTC date
	 */
	@Override
	public java.util.Date getPlacedGmt() {
	  return placedGmt;
	}


	/**
	 * The value is derived from the delay days.
	 * @return true if delay days is greater than 180
	 */
	@Override
	public boolean isFrozen() {
	  // Same threshold as HoldImpl: 181 delay days is frozen, 180 is not.
	  return delayDays > 180;
	}


	/** @return the number of days after the placedGmt day before the hold should be activated. */
	@Override
	public int getDelayDays() {
	  return delayDays;
	}


	@Override
	public String getLocationCode() {
	  return locationCode;
	}


	public void setLocationCode(String locationCode) {
	  this.locationCode = StringUtils.trimToNull(locationCode);
	}


	@Override
	public java.util.Date getExpiresGmt() {
	  return expiresGmt;
	}


	//--------------------------------------------------------------------------
	@Override
	public Character getStatus() {
	  return status;
	}


	//--------------------------------------------------------------------------
	//- IR and ILL methods
	//--------------------------------------------------------------------------
	@Override
	public boolean isIr() {
		// Both keys must be set; either being virtual makes this an IR hold.
		return parentKey.isVirtual() || patronKey.isVirtual();
	}


   @Override
	public String getPickupLocationCode() {
		return pickupLocationCode;
	}


	@Override
	public boolean isIll() {
		return ill;
	}


//-----------------
//- NOTE 
/**
 * This field is used for notes and may start with the keyword <code>illreq</code>, which marks this hold
 * as an ILL request.  The keyword is stripped from the stored note.
 */
	@Override
	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		// Same rules as HoldImpl.setNote: "illreq rush" stores "rush" and sets the ILL flag; a
		// repeated keyword keeps the whole text, flag still set.
		if (note != null) {
			this.clearIrNotes();
		}
		this.note = StringUtils.trimToNull(note);
		if (this.note != null && this.note.startsWith("illreq")) {
			this.ill = true;
			String old = this.note;

			this.note = this.note.substring("illreq".length());
			this.note = StringUtils.trimToNull(this.note);

			//-- A repeated keyword keeps the original note unchanged
			if (this.note != null) {
				if (this.note.startsWith("illreq")) {
					this.note = old;
				}
			}
		}
	}


	//-----------------
	@Override
	public String getIrPickupLocationCode() {
		return irPickupLocationCode;
	}


	public void setIrPickupLocationCode(String irPickupLocationCode) {
		// Setting an IR field wipes the note; null leaves it.
		if (irPickupLocationCode != null) {
			this.note = null;
		}
		// A blank code becomes an empty string, not null.
		this.irPickupLocationCode = irPickupLocationCode == null ? null : StringUtils.trimToEmpty(irPickupLocationCode);
	}


	@Override
	public String getIrPrintName() {
		return irPrintName;
	}


	public void setIrPrintName(String irPrintName) {
		if (irPrintName != null) {
			this.note = null;
		}
		this.irPrintName = StringUtils.trimToNull(irPrintName);
	}


	@Override
	public String getIrDeliveryStopName() {
		return irDeliveryStopName;
	}


	//-----------------
	@Override
	public boolean isIrConvertedRequest() {
		return irConvertedRequest;
	}


	//--------------------------------------------------------------------------
	//- Holdshelf dates
	@Override
	public java.util.Date getOnHoldshelfGmt() {
	  return onHoldshelfGmt;
	}


	public void setOnHoldshelfGmt(java.util.Date onHoldshelfGmt) {
	  this.onHoldshelfGmt = onHoldshelfGmt;
	}


	@Override
	public java.util.Date getExpireHoldshelfGmt() {
	  return expireHoldshelfGmt;
	}


	public void setExpireHoldshelfGmt(java.util.Date expireHoldshelfGmt) {
	  this.expireHoldshelfGmt = expireHoldshelfGmt;
	}


	// Object Identity Methods
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HoldKeyImpl)) {
			return false;
		}
		HoldKeyImpl other = (HoldKeyImpl)obj;
		// Identity is parent, patron and placed time; the id is ignored.
		return other.parentKey.equals(this.parentKey) && other.patronKey.equals(this.patronKey) &&
					other.placedGmt.equals(this.placedGmt);
	}


	@Override
	public int hashCode() {
		// The patron number is weighted 17 and the parent 34, the reverse of HoldImpl, so the two
		// classes hash the same hold differently; they never compare equal to each other.
		return 17 * patronKey.getRecordNumber() + 34 * parentKey.getRecordNumber();
	}


	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).append(patronKey).append(parentKey).toString();
	}


	private void clearIrNotes() {
  	// The delivery stop and converted flag have no setter here, so this is the only place they
  	// change.
  	this.irConvertedRequest = false;
		this.irDeliveryStopName = null;
		this.irPickupLocationCode = null;
		this.irPrintName = null;
  }


}
