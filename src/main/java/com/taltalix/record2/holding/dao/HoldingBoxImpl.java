/*
 * Models one box of a holding cardlink: enumeration levels A–H, chronology levels I–M with their
 * trans-date strings, counts, codes, notes, URL and suppression, each kept as an entry in the
 * inherited property map, with the box items as the inherited child list. Typed getters read
 * through getProp, and so through the overridden getProperty. Typed setters call the overridden
 * setProperty, so the BoxCount_9 alias applies on both paths. The owning cardlink is assigned only
 * in the constructor and only read afterwards.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.holding.HoldingBox;
import com.taltalix.record2.holding.HoldingBoxDef;
import com.taltalix.record2.holding.HoldingBoxItem;
import com.taltalix.record2.holding.HoldingCardlink;
import com.taltalix.record2.holding.HoldingInfoDef;
import com.taltalix.util.Maps;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the holding box field; its children are the box items.
 */
public class HoldingBoxImpl extends HoldingCardFieldBase<HoldingBox, HoldingBoxItem>
		implements
			HoldingBox {
	/**
	 * Owning cardlink; it stays null when the no-argument constructor is used, and
	 * getHoldingCardlink then returns null.
	 */
	private HoldingCardlink parent;

	/**
	 * Package-private: only code in this package can create a box with no parent.
	 */
	HoldingBoxImpl() {
	}

	/**
	 * Chains to the no-argument constructor so the base constructor has built the property map and
	 * child list before the parent is stored.
	 */
	public HoldingBoxImpl(HoldingCardlink parent) {
		this();
		this.parent = parent;
	}

	/**
	 * BoxCount and BoxCount_9 read the same map entry. Example: after setProperty(BoxCount_9, 12),
	 * both getBoxCount() and getProperty(BoxCount_9) return 12.
	 */
	@Override
	public Object getProperty(HoldingInfoDef<HoldingBox> def) {
		// BoxCount_9 is stored under BoxCount
		if (def == HoldingBoxDef.BoxCount_9)
			def = HoldingBoxDef.BoxCount;
		return super.getProperty(def);
	}

	/**
	 * Mirrors the alias in getProperty; without it a value written under BoxCount_9 would go to a
	 * separate entry that getBoxCount never sees.
	 */
	@Override
	public void setProperty(HoldingInfoDef<HoldingBox> def, Object v) {
		if (def == HoldingBoxDef.BoxCount_9) {
			def = HoldingBoxDef.BoxCount;
		}
		super.setProperty(def, v);
	}

	/**
	 * Returns the inherited live list, so edits the caller makes to it change this box's items
	 * directly.
	 */
	@Override
	public List<HoldingBoxItem> getHoldingBoxItems() {
		return super.getChildren();
	}

	@Override
	public void setHoldingBoxItems(List<HoldingBoxItem> boxItems) {
		// Copies the given items into the existing list instead of keeping the caller's list; null
		// leaves the box with no items.
		super.setChildren(boxItems);
	}

	@Override
	public Integer getBoxCount() {
		// Returns null until a count is stored; the cast to Integer happens at this call, so a
		// value of another type stored under BoxCount fails here with ClassCastException.
		return this.getProp(HoldingBoxDef.BoxCount);
	}

	@Override
	public void setBoxCount(Integer x) {
		this.setProperty(HoldingBoxDef.BoxCount, x);
	}

	@Override
	public String getEnumLevelA() {
		return this.getProp(HoldingBoxDef.EnumLevelA);
	}

	@Override
	public void setEnumLevelA(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelA, x);
	}

	@Override
	public String getEnumLevelB() {
		return this.getProp(HoldingBoxDef.EnumLevelB);
	}

	@Override
	public void setEnumLevelB(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelB, x);
	}

	@Override
	public String getEnumLevelC() {
		return this.getProp(HoldingBoxDef.EnumLevelC);
	}

	@Override
	public void setEnumLevelC(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelC, x);
	}

	@Override
	public String getEnumLevelD() {
		return this.getProp(HoldingBoxDef.EnumLevelD);
	}

	@Override
	public void setEnumLevelD(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelD, x);
	}

	@Override
	public String getEnumLevelE() {
		return this.getProp(HoldingBoxDef.EnumLevelE);
	}

	@Override
	public void setEnumLevelE(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelE, x);
	}

	@Override
	public String getEnumLevelF() {
		return this.getProp(HoldingBoxDef.EnumLevelF);
	}

	@Override
	public void setEnumLevelF(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelF, x);
	}

	@Override
	public String getEnumLevelG() {
		return this.getProp(HoldingBoxDef.EnumLevelG);
	}

	@Override
	public void setEnumLevelG(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelG, x);
	}

	@Override
	public String getEnumLevelH() {
		return this.getProp(HoldingBoxDef.EnumLevelH);
	}

	@Override
	public void setEnumLevelH(String x) {
		this.setProperty(HoldingBoxDef.EnumLevelH, x);
	}

	/**
	 * Chronology levels follow the enumeration-level pattern: plain string entries that read back
	 * as null until set.
	 */
	@Override
	public String getChronLevelI() {
		return this.getProp(HoldingBoxDef.ChronLevelI);
	}

	@Override
	public void setChronLevelI(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelI, x);
	}

	@Override
	public String getChronLevelJ() {
		return this.getProp(HoldingBoxDef.ChronLevelJ);
	}

	@Override
	public void setChronLevelJ(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelJ, x);
	}

	@Override
	public String getChronLevelK() {
		return this.getProp(HoldingBoxDef.ChronLevelK);
	}

	@Override
	public void setChronLevelK(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelK, x);
	}

	@Override
	public String getChronLevelL() {
		return this.getProp(HoldingBoxDef.ChronLevelL);
	}

	@Override
	public void setChronLevelL(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelL, x);
	}

	@Override
	public String getChronLevelM() {
		return this.getProp(HoldingBoxDef.ChronLevelM);
	}

	@Override
	public void setChronLevelM(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelM, x);
	}

	@Override
	public String getNote() {
		return this.getProp(HoldingBoxDef.Note);
	}

	@Override
	public void setNote(String x) {
		this.setProperty(HoldingBoxDef.Note, x);
	}

	@Override
	public Character getBoxStatusCode() {
		return this.getProp(HoldingBoxDef.BoxStatusCode);
	}

	@Override
	public void setBoxStatusCode(Character x) {
		this.setProperty(HoldingBoxDef.BoxStatusCode, x);
	}

	@Override
	public Integer getClaimCnt() {
		return this.getProp(HoldingBoxDef.ClaimCnt);
	}

	@Override
	public void setClaimCnt(Integer x) {
		this.setProperty(HoldingBoxDef.ClaimCnt, x);
	}

	@Override
	public Integer getCopiesCnt() {
		return this.getProp(HoldingBoxDef.CopiesCnt);
	}

	@Override
	public void setCopiesCnt(Integer x) {
		this.setProperty(HoldingBoxDef.CopiesCnt, x);
	}

	/**
	 * Each trans-date is its own entry, separate from its chronology level; setting ChronLevelI
	 * does not fill ChronLevelItransDate.
	 */
	@Override
	public String getChronLevelItransDate() {
		return this.getProp(HoldingBoxDef.ChronLevelItransDate);
	}

	@Override
	public void setChronLevelItransDate(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelItransDate, x);
	}

	@Override
	public String getChronLevelJtransDate() {
		return this.getProp(HoldingBoxDef.ChronLevelJtransDate);
	}

	@Override
	public void setChronLevelJtransDate(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelJtransDate, x);
	}

	@Override
	public String getChronLevelKtransDate() {
		return this.getProp(HoldingBoxDef.ChronLevelKtransDate);
	}

	@Override
	public void setChronLevelKtransDate(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelKtransDate, x);
	}

	@Override
	public String getChronLevelLtransDate() {
		return this.getProp(HoldingBoxDef.ChronLevelLtransDate);
	}

	@Override
	public void setChronLevelLtransDate(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelLtransDate, x);
	}

	@Override
	public String getChronLevelMtransDate() {
		return this.getProp(HoldingBoxDef.ChronLevelMtransDate);
	}

	@Override
	public void setChronLevelMtransDate(String x) {
		this.setProperty(HoldingBoxDef.ChronLevelMtransDate, x);
	}

	@Override
	public String getUrl() {
		return this.getProp(HoldingBoxDef.Url);
	}

	@Override
	public void setUrl(String x) {
		this.setProperty(HoldingBoxDef.Url, x);
	}

	/**
	 * Boxed Boolean: an unset flag returns null, not false, so callers that unbox it must handle
	 * null.
	 */
	@Override
	public Boolean isSuppressed() {
		return this.getProp(HoldingBoxDef.Suppressed);
	}

	@Override
	public void setSuppressed(Boolean x) {
		this.setProperty(HoldingBoxDef.Suppressed, x);
	}

	/**
	 * Runs inside the base constructor before parent is assigned, so it must not use parent.
	 */
	@Override
	protected Map<HoldingInfoDef<HoldingBox>, Object> newPropsMap() {
		return Maps.newEnumMap(HoldingBoxDef.class);
	}

	@Override
	public HoldingCardlink getHoldingCardlink() {
		return this.parent;
	}

	@Override
	public String getStaffNote() {
		return this.getProp(HoldingBoxDef.StaffNote);
	}

	@Override
	public void setStaffNote(String x) {
		this.setProperty(HoldingBoxDef.StaffNote, x);

	}
}
