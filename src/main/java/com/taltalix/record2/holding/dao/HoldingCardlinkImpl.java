/*
 * Implements the card link node of the holding tree: it belongs to a HoldingCard, owns a list of
 * HoldingBox children, and keeps its named fields in a property map inherited from
 * HoldingCardFieldBase, keyed by HoldingCardlinkDef. Each typed getter reads its key through
 * getProp and casts the result. Each typed setter goes through the overridden setProperty, which
 * maps LinkCount_8 onto LinkCount and refuses a non-null limit or rollover value whose parent def
 * is still unset. The card type alone is kept in a plain field, so callers must set a parent
 * subfield before its limit or rollover.
 */
package com.taltalix.record2.holding.dao;

import com.taltalix.record2.holding.HoldingBox;
import com.taltalix.record2.holding.HoldingCard;
import com.taltalix.record2.holding.HoldingCardlink;
import com.taltalix.record2.holding.HoldingCardlinkDef;
import com.taltalix.record2.holding.HoldingInfoDef;
import com.taltalix.util.Maps;

import java.util.List;
import java.util.Map;

/**
 * Binds the base class to HoldingCardlink as the def owner type and HoldingBox as the child type,
 * so the inherited property and child methods are typed to those.
 */
public class HoldingCardlinkImpl extends HoldingCardFieldBase<HoldingCardlink, HoldingBox> implements HoldingCardlink { 
	
	/**
	 * Card that owns this link, given by the public constructor; the no-arg constructor leaves it
	 * null.
	 */
	private HoldingCard parent;
	/**
	 * Kept outside the property map, so setCardType runs none of the alias or parent checks in
	 * setProperty.
	 */
	private Character cardType;
	
	/**
	 * Package-private, so only code in this package can build a link without a parent card; the
	 * public constructor chains to it before storing the card.
	 */
	HoldingCardlinkImpl() { }	
	public HoldingCardlinkImpl(HoldingCard card) {
		this();
		this.parent = card;
	}
	
	/**
	 * Lets callers read through either link count key: LinkCount_8 is swapped for LinkCount, so
	 * both reach the one stored entry.
	 */
	@Override
	public Object getProperty(HoldingInfoDef<HoldingCardlink> def) {
		if (def == HoldingCardlinkDef.LinkCount_8) {
			def = HoldingCardlinkDef.LinkCount;
		}
		return super.getProperty(def);
	}
	
	@Override
	public void setProperty(HoldingInfoDef<HoldingCardlink> def, Object v) {
		// The alias branch ends the if chain, so a LinkCount_8 write is never checked as a limit
		// or rollover and is stored under LinkCount.
		if (def == HoldingCardlinkDef.LinkCount_8) {
			def = HoldingCardlinkDef.LinkCount;
		} else if (def instanceof HoldingCardlinkDef) {
			@SuppressWarnings("rawtypes")
			HoldingCardlinkDef linkDef = (HoldingCardlinkDef) def;
			// A limit or rollover subfield depends on the def returned by getParent(), and writing
			// it needs that parent to hold a value already.
			if (linkDef.isLimitOrRollover()) {				
				@SuppressWarnings("rawtypes")
				HoldingCardlinkDef parentDef = linkDef.getParent();
				// Null writes skip the check, so a limit or rollover can always be cleared, even
				// after its parent was cleared first.
				if (v != null) {
					// Reads the parent from the same property map, so the order of writes matters:
					// setting the parent and then its limit succeeds, while the reverse order
					// throws.
					Object parentV = getProperty(parentDef);
					if (parentV == null) {
						final String msgFormat = "attempt to set subfield def %s with value %s "
								+ "while parent subfield def %s is null";
						String msg = String.format(msgFormat, def, v, parentDef);
						// Thrown before super.setProperty, so a rejected value is not stored and
						// the previous value stays.
						throw new NullPointerException(msg);
					}
				}
			}
		}
		// Every write that was not rejected, aliased or checked, is stored in the base map here.
		super.setProperty(def, v);
	}
	
	/**
	 * Returns the list held by the base class as children; setHoldingBoxes replaces it through
	 * setChildren.
	 */
	@Override
	public List<HoldingBox> getHoldingBoxes() {
		return super.getChildren();
	}
	
	@Override
	public void setHoldingBoxes(List<HoldingBox> items) {
		super.setChildren(items);
	}
	
	@Override
	public Character getCardType() {
		return cardType;
	}
	
	@Override
	public void setCardType(Character c) {
		cardType = c;
	}

	/**
	 * Getters read through getProp, not the overridden getProperty, so they skip the LinkCount_8
	 * alias and pass LinkCount directly. The cast throws ClassCastException if a value of another
	 * type was stored through the Object-typed setProperty.
	 */
	@Override
	public Integer getLinkCount() {
		return (Integer) getProp(HoldingCardlinkDef.LinkCount);
	}
	
	/**
	 * Setters go through this class's setProperty, so each one is subject to the limit and
	 * rollover check.
	 */
	@Override
	public void setLinkCount(Integer i) {
		setProperty(HoldingCardlinkDef.LinkCount, i);
	}
	
	@Override
	public String getEnumLevelA() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelA);
	}
	
	@Override
	public void setEnumLevelA(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelA, s);
	}
	
	@Override
	public Character getEnumLevelAdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelAdispMode);
	}
	
	@Override
	public void setEnumLevelAdispMode(Character s) {
		setProperty(HoldingCardlinkDef.EnumLevelAdispMode, s);
	}
	
	@Override
	public String getEnumLevelB() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelB);
	}
	
	@Override
	public void setEnumLevelB(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelB, s);
	}
	
	@Override
	public Integer getEnumLevelBlimit() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelBlimit);
	}
	
	/**
	 * If EnumLevelBlimit reports isLimitOrRollover, setEnumLevelBlimit(12) throws
	 * NullPointerException while its parent def reads null, whereas setEnumLevelBlimit(null)
	 * always passes the check.
	 */
	@Override
	public void setEnumLevelBlimit(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelBlimit, n);
	}
	
	@Override
	public Character getEnumLevelBrollover() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelBrollover);
	}

	@Override
	public void setEnumLevelBrollover(Character c) {
		// Rollover setters for each level follow the same rule as the limit setters: a non-null
		// value needs the parent def set first when the def reports isLimitOrRollover.
		setProperty(HoldingCardlinkDef.EnumLevelBrollover, c);
	}
	
	@Override
	public Character getEnumLevelBdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelBdispMode);
	}

	@Override
	public void setEnumLevelBdispMode(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelBdispMode, c);
	}
	
	@Override
	public String getEnumLevelC() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelC);
	}
	
	@Override
	public void setEnumLevelC(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelC, s);
	}
	
	@Override
	public Integer getEnumLevelClimit() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelClimit);
	}

	@Override
	public void setEnumLevelClimit(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelClimit, n);
	}
	
	@Override
	public Character getEnumLevelCrollover() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelCrollover);
	}

	@Override
	public void setEnumLevelCrollover(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelCrollover, c);
	}
	
	@Override
	public Character getEnumLevelCdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelCdispMode);
	}

	@Override
	public void setEnumLevelCdispMode(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelCdispMode, c);
	}	

	@Override
	public String getEnumLevelD() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelD);
	}
	
	@Override
	public void setEnumLevelD(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelD, s);
	}
	
	@Override
	public Integer getEnumLevelDlimit() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelDlimit);
	}

	@Override
	public void setEnumLevelDlimit(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelDlimit, n);
	}
	
	@Override
	public Character getEnumLevelDrollover() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelDrollover);
	}

	@Override
	public void setEnumLevelDrollover(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelDrollover, c);
	}
	
	@Override
	public Character getEnumLevelDdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelDdispMode);
	}

	@Override
	public void setEnumLevelDdispMode(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelDdispMode, c);
	}
	
	@Override
	public String getEnumLevelE() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelE);
	}
	
	@Override
	public void setEnumLevelE(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelE, s);
	}
	
	@Override
	public Integer getEnumLevelElimit() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelElimit);
	}

	@Override
	public void setEnumLevelElimit(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelElimit, n);
	}
	
	@Override
	public Character getEnumLevelErollover() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelErollover);
	}

	@Override
	public void setEnumLevelErollover(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelErollover, c);
	}		
	
	@Override
	public Character getEnumLevelEdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelEdispMode);
	}

	@Override
	public void setEnumLevelEdispMode(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelEdispMode, c);
	}
	
	@Override
	public String getEnumLevelF() {
		return (String) getProp(HoldingCardlinkDef.EnumLevelF);
	}
	
	@Override
	public void setEnumLevelF(String s) {
		setProperty(HoldingCardlinkDef.EnumLevelF, s);
	}
	
	@Override
	public Integer getEnumLevelFlimit() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelFlimit);
	}

	@Override
	public void setEnumLevelFlimit(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelFlimit, n);
	}
	
	@Override
	public Character getEnumLevelFrollover() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelFrollover);
	}

	@Override
	public void setEnumLevelFrollover(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelFrollover, c);
	}		
	
	@Override
	public Character getEnumLevelFdispMode() {
		return (Character) getProp(HoldingCardlinkDef.EnumLevelFdispMode);
	}

	@Override
	public void setEnumLevelFdispMode(Character c) {
		setProperty(HoldingCardlinkDef.EnumLevelFdispMode, c);
	}
	
	/**
	 * The alternative G display mode is stored under its own key, independent of AltEnumLevelG;
	 * setting one does not set the other.
	 */
	@Override
	public Character getAltEnumLevelGdispMode() {
		return (Character) getProp(HoldingCardlinkDef.AltEnumLevelGdispMode);
	}
	
	@Override
	public void setAltEnumLevelGdispMode(Character c) {
		setProperty(HoldingCardlinkDef.AltEnumLevelGdispMode, c);
	}
	
	@Override
	public String getAltEnumLevelG() {
		return (String) getProp(HoldingCardlinkDef.AltEnumLevelG);
	}

	@Override
	public void setAltEnumLevelG(String s) {
		setProperty(HoldingCardlinkDef.AltEnumLevelG, s);
	}

	@Override
	public String getAltEnumLevelH() {
		return (String) getProp(HoldingCardlinkDef.AltEnumLevelH);
	}
	
	@Override
	public void setAltEnumLevelH(String s) {
		setProperty(HoldingCardlinkDef.AltEnumLevelH, s);
	}
	
	@Override
	public Character getAltEnumLevelHdispMode() {
		return (Character) getProp(HoldingCardlinkDef.AltEnumLevelHdispMode);
	}

	@Override
	public void setAltEnumLevelHdispMode(Character c) {
		setProperty(HoldingCardlinkDef.AltEnumLevelHdispMode, c);
	}

	@Override
	public Integer getAltEnumLevelHlimit() {
		return (Integer) getProp(HoldingCardlinkDef.AltEnumLevelHlimit);
	}

	/**
	 * Same rule as the main levels: when AltEnumLevelHlimit reports isLimitOrRollover, a non-null
	 * value needs its parent def to be set already.
	 */
	@Override
	public void setAltEnumLevelHlimit(Integer s) {
		setProperty(HoldingCardlinkDef.AltEnumLevelHlimit, s);
	}

	@Override
	public Character getAltEnumLevelHrollover() {
		return (Character) getProp(HoldingCardlinkDef.AltEnumLevelHrollover);
	}

	@Override
	public void setAltEnumLevelHrollover(Character c) {
		setProperty(HoldingCardlinkDef.AltEnumLevelHrollover, c);
	}			
	
	@Override
	public String getChronLevelI() {
		return (String) getProp(HoldingCardlinkDef.ChronLevelI);
	}
	
	@Override
	public void setChronLevelI(String s) {
		setProperty(HoldingCardlinkDef.ChronLevelI, s);
	}
	
	@Override
	public String getChronLevelJ() {
		return (String) getProp(HoldingCardlinkDef.ChronLevelJ);
	}
		
	@Override
	public void setChronLevelJ(String s) {
		setProperty(HoldingCardlinkDef.ChronLevelJ, s);
	}
	
	@Override
	public String getChronLevelK() {
		return (String) getProp(HoldingCardlinkDef.ChronLevelK);
	}
	
	@Override
	public void setChronLevelK(String s) {
		setProperty(HoldingCardlinkDef.ChronLevelK, s);
	}
	
	@Override
	public String getChronLevelL() {
		return (String) getProp(HoldingCardlinkDef.ChronLevelL);
	}
		
	@Override
	public void setChronLevelL(String s) {
		setProperty(HoldingCardlinkDef.ChronLevelL, s);
	}
	
	@Override
	public String getChronLevelM() {
		return (String) getProp(HoldingCardlinkDef.ChronLevelM);
	}
	
	@Override
	public void setChronLevelM(String s) {
		setProperty(HoldingCardlinkDef.ChronLevelM, s);
	}
	
	@Override
	public String getFrequency() {
		return (String) getProp(HoldingCardlinkDef.Frequency);
	}

	@Override
	public void setFrequency(String c) {
		setProperty(HoldingCardlinkDef.Frequency, c);
	}

	@Override
	public String getCalendarChange() {
		return (String) getProp(HoldingCardlinkDef.CalendarChange);
	}

	@Override
	public void setCalendarChange(String c) {
		setProperty(HoldingCardlinkDef.CalendarChange, c);
	}

	@Override
	public String getOpacLabel() {
		return (String) getProp(HoldingCardlinkDef.OpacLabel);
	}

	@Override
	public void setOpacLabel(String s) {
		setProperty(HoldingCardlinkDef.OpacLabel, s);
	}
	
	/**
	 * Returns a boxed Boolean, so a caller that unboxes it, as in if (link.isAdvanced()), gets
	 * NullPointerException when the value is null.
	 */
	@Override
	public Boolean isAdvanced() {
		return (Boolean) getProp(HoldingCardlinkDef.Advanced);
	}

	@Override
	public void setAdvanced(Boolean b) {
		setProperty(HoldingCardlinkDef.Advanced, b);
	}

	@Override
	public Integer getDaysBtwIss() {
		return (Integer) getProp(HoldingCardlinkDef.DaysBtwIss);
	}

	@Override
	public void setDaysBtwIss(Integer n) {
		setProperty(HoldingCardlinkDef.DaysBtwIss, n);
	}

	@Override
	public Integer getClaimDays() {
		return (Integer) getProp(HoldingCardlinkDef.ClaimDays);
	}

	@Override
	public void setClaimDays(Integer n) {
		setProperty(HoldingCardlinkDef.ClaimDays, n);
	}

	@Override
	public Integer getBindUnit() {
		return (Integer) getProp(HoldingCardlinkDef.BindUnit);
	}

	@Override
	public void setBindUnit(Integer n) {
		setProperty(HoldingCardlinkDef.BindUnit, n);
	}

	@Override
	public Integer getBindDelay() {
		return (Integer) getProp(HoldingCardlinkDef.BindDelay);
	}

	@Override
	public void setBindDelay(Integer n) {
		setProperty(HoldingCardlinkDef.BindDelay, n);
	}

	@Override
	public Boolean isBindWithIssue() {
		return (Boolean) getProp(HoldingCardlinkDef.BindWithIssue);
	}

	@Override
	public void setBindWithIssue(Boolean b) {
		setProperty(HoldingCardlinkDef.BindWithIssue, b);
	}
		
	/**
	 * Stored as its own property rather than counted from the EnumLevel fields, so setting
	 * EnumLevelC, for example, leaves it unchanged.
	 */
	@Override
	public Integer getEnumLevelCount() {
		return (Integer) getProp(HoldingCardlinkDef.EnumLevelCount);
	}

	@Override
	public void setEnumLevelCount(Integer n) {
		setProperty(HoldingCardlinkDef.EnumLevelCount, n);
	}

	@Override
	public Integer getCurrentItem() {
		return (Integer) getProp(HoldingCardlinkDef.CurrentItem);
	}

	@Override
	public void setCurrentItem(Integer n) {
		setProperty(HoldingCardlinkDef.CurrentItem, n);
	}	
	
	/**
	 * Supplies the map the base class keeps properties in, built by Maps.newEnumMap over the
	 * HoldingCardlinkDef class, whose constants every getter and setter here use as keys.
	 */
	@Override
	protected Map<HoldingInfoDef<HoldingCardlink>, Object> newPropsMap() {
		return Maps.newEnumMap(HoldingCardlinkDef.class);
	}
	
	@Override
	public Integer getAltEnumLevelCount() {
		return (Integer) getProp(HoldingCardlinkDef.AltEnumLevelCount);
	}

	/**
	 * AltEnumLevelCount is likewise separate from the AltEnumLevelG and AltEnumLevelH fields and
	 * is not updated when they change.
	 */
	@Override
	public void setAltEnumLevelCount(Integer n) {
		setProperty(HoldingCardlinkDef.AltEnumLevelCount, n);
	}

	/**
	 * As with isAdvanced, unboxing a null result here throws NullPointerException.
	 */
	@Override
	public Boolean isUseAutumn() {
		return (Boolean) getProp(HoldingCardlinkDef.UseAutumn);
	}

	@Override
	public void setUseAutumn(Boolean b) {
		setProperty(HoldingCardlinkDef.UseAutumn, b);
	}
	
}
