/*
 * Holding record implementation that combines its own fields (bib link, addresses, routes,
 * accounting unit, holding card) with values kept in the inherited record property store. Leader
 * and control fields are delegated to the object from getRecordBase, and each administrative code
 * goes through a typed property getter or setter keyed by a RecordPropertyId. Both constructors
 * create the three child lists up front, and the list setters pass the existing list and the new
 * one to PatronRecordImpl.setChildren instead of reassigning the field. The holding card is stored
 * in a list but is read and written only through index 0.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.AccountingUnitAware;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.HoldingRoute;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.LocationField;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.holding.HoldingCard;
import com.taltalix.util.Lists;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HoldingRecordImpl extends LocatableRecordBase<LocationField<HoldingRecord>>
			implements HoldingRecord, AccountingUnitAware {

	private BibRecord bibRecord;
	private List<Address> addresses;
	private List<HoldingRoute> routes;
	//--------
	private Integer acctUnit;
	/**
	 * Although this is a list, only one card is exposed: getHoldingCard reads index 0 and
	 * setHoldingCard writes only that slot.
	 */
	private List<HoldingCard> holdingCard;


	/** This is required for Hibernate Object materialization. */
	protected HoldingRecordImpl() {
		// The lists are created here as well as in the RecordId constructor, so the list getters
		// and setters always find a list, whichever constructor ran.
		this.addresses = Lists.newArrayList();
		this.routes = Lists.newArrayList();
		this.holdingCard = Lists.newArrayList();
	}


	HoldingRecordImpl(RecordId id) {
		super(id);
		this.addresses = Lists.newArrayList();
		this.routes = Lists.newArrayList();
		this.holdingCard = Lists.newArrayList();
	}


	//--------------------------------------------------------------------------
	/**
	 * @param bibRecord the bib record this holding belongs to.
	 */
  @Override
	public void setBibRecord(BibRecord bibRecord) {
		this.bibRecord = bibRecord;
	}

	/**
	 * @return required for object navigation.
	 */
  @Override
	public BibRecord getBibRecord() {
		return bibRecord;
	}


	@Override
	public LocationField<HoldingRecord> newLocationInstance() {
		// Each call returns a new location field whose parent is this record.
		return new HoldingLocationFieldImpl(this);
	}


	/**
	 * This field is stored as a record property; it defaults to false.
	 */
  @Override
	public Boolean getInheritLoc() {
		// False is passed as the default, so a record without the C_LOOKUPLOC property reports
		// false rather than null.
		return this.getRecordProperty(RecordPropertyId.C_LOOKUPLOC, false);
	}


	@Override
	public void setInheritLoc(Boolean inheritLoc) {
		setRecordProperty(RecordPropertyId.C_LOOKUPLOC, inheritLoc);
	}

	//--------------------------------------------------------------------------
	// LeaderField Delegation methods
	//--------------------------------------------------------------------------
	@Override
	public LeaderField getLeaderField() {
		// The leader field is held by the record base object, not by this class.
		return getRecordBase().getLeaderField();
	}


	@Override
	public void setLeaderField(LeaderField leaderField) {
		getRecordBase().setLeaderField(leaderField);
	}

	//--------------------------------------------------------------------------
	// ControlFields Delegation methods
	//--------------------------------------------------------------------------
	@Override
	public List<ControlField> getControlFields() {
		return getRecordBase().getControlFields();
	}


	@Override
	public void setControlFields(List<ControlField> controlFields) {
		getRecordBase().setControlFields(controlFields);
	}


	//--------------------------------------------------------------------------
	//--

  @Override
  public List<Address> getAddresses() {
  	return addresses;
  }


	@Override
	public void setAddresses(List<Address> addr) {
		// The addresses field itself is never reassigned here, so a list obtained earlier from
		// getAddresses remains the record's list.
		PatronRecordImpl.setChildren(this.addresses, addr);
	}


	//--------------------------------------------------------------------------
	@Override
	public List<HoldingRoute> getHoldingRoutes() {
		return routes;
	}


	@Override
	public void setHoldingRoutes(List<HoldingRoute> routes) {
		// Same pattern as setAddresses, applied to the routing list.
		PatronRecordImpl.setChildren(this.routes, routes);
	}

	//--------------------------------------------------------------------------
	// AccountingUnitAware Interface Methods
	//--------------------------------------------------------------------------
	/**
	 * This method never returns a null value; zero is returned when no accounting unit is set.
	 */
  @Override
	public int getAccountingUnitCodeNum() {
		// Example: null gives 0 and a stored 12 gives 12, so callers cannot tell a stored 0 from
		// no unit.
		return acctUnit == null ? 0 : acctUnit.intValue();
	}


	@Override
	public void setAccountingUnitCodeNum(int code) {
		// Autoboxing stores the int, so after this call the field is no longer null.
		this.acctUnit = code;
	}


	//==========================================================================
	//- Administrative property methods
	//==========================================================================
	//-- P_LABEL
	@Override
  public Character getLabelCode() {
		// Single-character codes are read through the base class's char accessor, using the
		// property id named in the comment above.
		return this.getCharProperty(RecordPropertyId.C_LABEL);
  }


	@Override
  public void setLabelCode(Character labelCode) {
		this.setCharacterProperty(RecordPropertyId.C_LABEL, labelCode);
  }


	//-- P_SCODE1
	@Override
  public Character getSerialCode1() {
		return this.getCharProperty(RecordPropertyId.C_SCODE1);
  }


	@Override
  public void setSerialCode1(Character serialCode) {
		this.setCharacterProperty(RecordPropertyId.C_SCODE1, serialCode);
  }


	//-- P_SCODE2
	@Override
  public Character getSerialCode2() {
		return this.getCharProperty(RecordPropertyId.C_SCODE2);
  }


	@Override
  public void setSerialCode2(Character serialCode) {
		this.setCharacterProperty(RecordPropertyId.C_SCODE2, serialCode);
  }


	//-- P_CLAIMON
	@Override
  public Date getClaimOnDate() {
		return this.getDateProperty(RecordPropertyId.C_CLAIMON);
  }


	@Override
  public void setClaimOnDate(Date claimOnDate) {
		this.setDateProperty(RecordPropertyId.C_CLAIMON, claimOnDate);
  }


	//-- P_RLOC
	@Override
  public String getReceivingLocationCode() {
		// The default is an empty string, so callers get "" rather than null when no receiving
		// location is stored.
		return this.getStringProperty(RecordPropertyId.C_RLOC, "");
  }


	@Override
  public void setReceivingLocationCode(String receivingLocationCode) {
		// Strips surrounding whitespace and turns null into "", so " ab " is stored as "ab" and
		// null as "", which matches the getter's default.
		receivingLocationCode = StringUtils.stripToEmpty(receivingLocationCode);
		this.setStringProperty(RecordPropertyId.C_RLOC, receivingLocationCode);
  }


	//-- P_VENDOR
	@Override
  public String getVendorCode() {
		return this.getStringProperty(RecordPropertyId.C_VENDOR, "");
  }


	@Override
  public void setVendorCode(String vendorCode) {
		// Same normalization as the receiving location, so the stored vendor code is never null.
		vendorCode = StringUtils.stripToEmpty(vendorCode);
		this.setStringProperty(RecordPropertyId.C_VENDOR, vendorCode);
  }


	//-- P_SCODE3
	@Override
  public Character getSerialCode3() {
		return this.getCharProperty(RecordPropertyId.C_SCODE3);
  }


	@Override
  public void setSerialCode3(Character serialCode3) {
		this.setCharacterProperty(RecordPropertyId.C_SCODE3, serialCode3);
  }


	//-- P_SCODE4
	@Override
  public Character getSerialCode4() {
		return this.getCharProperty(RecordPropertyId.C_SCODE4);
  }


	@Override
  public void setSerialCode4(Character serialCode4) {
		this.setCharacterProperty(RecordPropertyId.C_SCODE4, serialCode4);
  }


	//-- P_UPDCNT
	@Override
  public Character getUpdateCount() {
		// The update count is kept as a single Character property, not as a number.
		return this.getCharProperty(RecordPropertyId.C_UPDCNT);
  }


	@Override
  public void setUpdateCount(Character updateCount) {
		this.setCharacterProperty(RecordPropertyId.C_UPDCNT, updateCount);
  }


	//-- P_PCOUNT
	@Override
  public Integer getPieceCount() {
		// Read through the Integer accessor, so the piece count can be null when it is unset.
		return this.getIntegerProperty(RecordPropertyId.C_PCOUNT);
  }


	@Override
  public void setPieceCount(Integer pieceCount) {
		this.setIntegerProperty(RecordPropertyId.C_PCOUNT, pieceCount);
  }


	//-- P_ECHECKIN
	@Override
  public Character getEcheckinCode() {
		return this.getCharProperty(RecordPropertyId.C_ECHECKIN);
  }


	@Override
  public void setEcheckinCode(Character echeckinCode) {
		this.setCharacterProperty(RecordPropertyId.C_ECHECKIN, echeckinCode);
  }


	//-- P_MEDIA_TYPE
	@Override
  public Character getMediaTypeCode() {
		return getCharProperty(RecordPropertyId.C_MEDIA_TYPE);
	}


	@Override
	public void setMediaTypeCode(Character mediaTypeCode) {
		this.setCharacterProperty(RecordPropertyId.C_MEDIA_TYPE, mediaTypeCode);
	}


	//==========================================================================
	//- HoldingCard, kept as the single element of a list
	//==========================================================================
	@Override
	public HoldingCard getHoldingCard() {
		// Returns null when no card is held; otherwise only the first element is visible.
		return holdingCard.isEmpty() ? null : holdingCard.get(0);
	}


	@Override
	public void setHoldingCard(HoldingCard holdingCard) {
		// A null card empties the list instead of storing a null element.
		if (holdingCard == null) {
			this.holdingCard.clear();
			return;
		}
		// The card is added on the first call and slot 0 is overwritten afterwards, so repeated
		// calls never grow the list.
		if (this.holdingCard.isEmpty()) {
			this.holdingCard.add(holdingCard);
		}
		else {
			this.holdingCard.set(0, holdingCard);
		}
	}
}
