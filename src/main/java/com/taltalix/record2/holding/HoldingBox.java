/*
 * Holds the properties of one holding box: enumeration levels A–H, chronology levels I–M, notes,
 * and the 963-side status, claim and copy counts, transaction dates, URL and suppression flag.
 * Each property pairs with a HoldingBoxDef constant of the same name and type. DefFormatter uses
 * that constant to convert the property to and from its subfield. The box is tied into the holding
 * structure through its owning cardlink and its list of box items.
 */
package com.taltalix.record2.holding;

import java.util.List;

/**
 * Public interface to holding box field data.
 */
public interface HoldingBox extends HoldingInfoField<HoldingBox> {
	/**
	 * The box formatter reads this cardlink's link count to build the stored box count, so it must
	 * be present whenever a box count is formatted.
	 */
	public HoldingCardlink getHoldingCardlink();

	public List<HoldingBoxItem> getHoldingBoxItems();
	public void setHoldingBoxItems(List<HoldingBoxItem> holdingBoxItems);

	/**
	 * Written to subfield 8 of both 863 and 963 as "<cardlink link count>.<count>", then parsed
	 * back from the part after the dot.
	 */
	public Integer getBoxCount();
	public void setBoxCount(Integer boxCount);

	public String getEnumLevelA();
	public void setEnumLevelA(String enumLevelA);

	public String getEnumLevelB();
	public void setEnumLevelB(String enumLevelB);

	public String getEnumLevelC();
	public void setEnumLevelC(String enumLevelC);

	public String getEnumLevelD();
	public void setEnumLevelD(String enumLevelD);

	public String getEnumLevelE();
	public void setEnumLevelE(String enumLevelE);

	public String getEnumLevelF();
	public void setEnumLevelF(String enumLevelF);

	public String getEnumLevelG();
	public void setEnumLevelG(String enumLevelG);

	public String getEnumLevelH();
	public void setEnumLevelH(String enumLevelH);

	public String getChronLevelI();
	public void setChronLevelI(String chronLevelI);

	public String getChronLevelJ();
	public void setChronLevelJ(String chronLevelJ);

	public String getChronLevelK();
	public void setChronLevelK(String chronLevelK);

	public String getChronLevelL();
	public void setChronLevelL(String chronLevelL);

	public String getChronLevelM();
	public void setChronLevelM(String chronLevelM);

	public String getNote();
	public void setNote(String note);

	/**
	 * Parsed from a subfield that must hold exactly one character.
	 */
	public Character getBoxStatusCode();
	public void setBoxStatusCode(Character boxStatusCode);

	public Integer getClaimCnt();
	public void setClaimCnt(Integer claimCnt);

	public Integer getCopiesCnt();
	public void setCopiesCnt(Integer copiesCnt);

	/**
	 * These transaction dates sit on the 963 side and reuse subfield codes i–m, matching the
	 * chronology levels I–M on 863.
	 */
	public String getChronLevelItransDate();
	public void setChronLevelItransDate(String chronLevelItransDate);

	public String getChronLevelJtransDate();
	public void setChronLevelJtransDate(String chronLevelJtransDate);

	public String getChronLevelKtransDate();
	public void setChronLevelKtransDate(String chronLevelKtransDate);

	public String getChronLevelLtransDate();
	public void setChronLevelLtransDate(String chronLevelLtransDate);

	public String getChronLevelMtransDate();
	public void setChronLevelMtransDate(String chronLevelMtransDate);

	public String getUrl();
	public void setUrl(String url);

	/**
	 * DefFormatter writes true as "1" and false as "0", and parses only "1" as true.
	 */
	public Boolean isSuppressed();
	public void setSuppressed(Boolean suppressed);

	public String getStaffNote();
	public void setStaffNote(String staffNote);
}
