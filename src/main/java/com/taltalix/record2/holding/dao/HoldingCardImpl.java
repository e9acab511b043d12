/*
 * Models a holding card: single-character codes, flags and an order record key are stored in the
 * inherited property map, and the card's cardlinks form the inherited child list. When a card is
 * built from a holding record it is tied to that record, and the record's key is captured at that
 * moment. Accessors are thin typed wrappers. Setters call the base setProperty directly because
 * this class adds no per-property checks.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.HoldingRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.holding.HoldingCard;
import com.taltalix.record2.holding.HoldingCardDef;
import com.taltalix.record2.holding.HoldingCardlink;
import com.taltalix.record2.holding.HoldingInfoDef;
import com.taltalix.util.Maps;

import java.util.List;
import java.util.Map;

/**
 * This class represents Holding information: the card's properties and its
 * cardlinks.
 */
public class HoldingCardImpl
		extends
			HoldingCardFieldBase<HoldingCard, HoldingCardlink>
		implements
			HoldingCard {
	/**
	 * Copied once in the record constructor, so later changes to the record's key are not
	 * reflected; it stays null for the no-argument constructor.
	 */
	private RecordKey holdingKey;

	HoldingCardImpl() {
	}

	/**
	 * The record must not be null, since its key is read right after setRecord.
	 */
	HoldingCardImpl(HoldingRecord record) {
		this();
		setRecord(record);
		holdingKey = record.getRecord2Key();
	}

	@Override
	public RecordKey getHoldingRecordKey() {
		return holdingKey;
	}

	@Override
	protected Map<HoldingInfoDef<HoldingCard>, Object> newPropsMap() {
		return Maps.newEnumMap(HoldingCardDef.class);
	}

	@Override
	public List<HoldingCardlink> getHoldingCardlinks() {
		return super.getChildren();
	}

	/**
	 * Copies the links into the existing child list; the list returned by getHoldingCardlinks
	 * stays the same object.
	 */
	@Override
	public void setHoldingCardlinks(List<HoldingCardlink> links) {
		super.setChildren(links);
	}

	@Override
	public Character getStatusCode() {
		return this.getProp(HoldingCardDef.StatusCode);
	}

	@Override
	public void setStatusCode(Character c) {
		super.setProperty(HoldingCardDef.StatusCode, c);
	}

	@Override
	public Character getDisplayFormatCode() {
		return this.getProp(HoldingCardDef.DisplayFormatCode);
	}

	@Override
	public void setDisplayFormatCode(Character c) {
		super.setProperty(HoldingCardDef.DisplayFormatCode, c);
	}

	/**
	 * Boolean flags come back as null, not false, when never set.
	 */
	@Override
	public Boolean isSuppressOpacDisplay() {
		return this.getProp(HoldingCardDef.SuppressOpacDisplay);
	}

	@Override
	public void setSuppressOpacDisplay(Boolean b) {
		super.setProperty(HoldingCardDef.SuppressOpacDisplay, b);
	}

	/**
	 * Returns whatever RecordKey was stored, or null when the card has no order key.
	 */
	@Override
	public RecordKey getOrderRecordKey() {
		return this.getProp(HoldingCardDef.OrderRecordKey);
	}

	@Override
	public void setOrderRecordKey(RecordKey key) {
		super.setProperty(HoldingCardDef.OrderRecordKey, key);
	}

	@Override
	public Boolean isCreateItem() {
		return this.getProp(HoldingCardDef.CreateItem);
	}

	@Override
	public void setCreateItem(Boolean b) {
		super.setProperty(HoldingCardDef.CreateItem, b);
	}

	@Override
	public Boolean isUsMarc() {
		return this.getProp(HoldingCardDef.UsMarc);
	}

	@Override
	public void setUsMarc(Boolean b) {
		super.setProperty(HoldingCardDef.UsMarc, b);
	}

	@Override
	public Boolean isMarc() {
		return this.getProp(HoldingCardDef.Marc);
	}

	@Override
	public void setMarc(Boolean b) {
		super.setProperty(HoldingCardDef.Marc, b);
	}

	@Override
	public Boolean isUseDefaultEnum() {
		return this.getProp(HoldingCardDef.UseDefaultEnum);
	}

	@Override
	public void setUseDefaultEnum(Boolean b) {
		super.setProperty(HoldingCardDef.UseDefaultEnum, b);
	}

	@Override
	public Boolean isUseDefaultDate() {
		return this.getProp(HoldingCardDef.UseDefaultDate);
	}

	@Override
	public void setUseDefaultDate(Boolean b) {
		super.setProperty(HoldingCardDef.UseDefaultDate, b);
	}

	@Override
	public Character getUpdateMethod() {
		return this.getProp(HoldingCardDef.UpdateMethod);
	}

	@Override
	public void setUpdateMethod(Character c) {
		super.setProperty(HoldingCardDef.UpdateMethod, c);
	}
}
