/*
 * Declares the accessors of a card link, the element type of a HoldingCard's link list. It covers
 * enumeration levels a to f, alternative levels g and h, chronology levels i to m, scheduling and
 * binding settings, and its HoldingBox children. Each property pairs by name with a
 * HoldingCardlinkDef constant. Values on tag 853 sit beside settings on tag 953, and getProperty
 * and setProperty reach either one through that constant.
 */
package com.taltalix.record2.holding;

import java.util.List;

public interface HoldingCardlink extends HoldingInfoField<HoldingCardlink> {

    /**
     * Redeclares getId from HoldingInfoField with the same type.
     */
    public Long getId();

    public List<HoldingBox> getHoldingBoxes();

    public void setHoldingBoxes(List<HoldingBox> holdingBoxes);

    /**
     * HoldingInfoUtil.cardTypeToMarcTag maps 'b' to 853, 's' to 854 and 'i' to 855, and throws
     * IllegalArgumentException for any other character.
     */
    public Character getCardType();

    public void setCardType(Character cardType);

    /**
     * Two constants carry this value's subfield 8: LinkCount_8 on tag 853 and LinkCount on tag
     * 953.
     */
    public Integer getLinkCount();

    public void setLinkCount(Integer linkCount);

    public String getEnumLevelA();

    public void setEnumLevelA(String enumLevelA);

    /**
     * Display modes for the levels live on tag 953 under the same subfield letter as their level
     * on 853. For example, EnumLevelA is 853 $a and EnumLevelAdispMode is 953 $a.
     */
    public Character getEnumLevelAdispMode();

    public void setEnumLevelAdispMode(Character enumLevelAdispMode);

    public String getEnumLevelB();

    public void setEnumLevelB(String enumLevelB);

    /**
     * Limit and rollover are subfields u and v of tag 853, nested under the level they follow. So
     * the limit for level b is found from subfield u with parent subfield b.
     */
    public Integer getEnumLevelBlimit();

    public void setEnumLevelBlimit(Integer enumLevelBlimit);

    public Character getEnumLevelBrollover();

    public void setEnumLevelBrollover(Character enumLevelBrollover);

    public Character getEnumLevelBdispMode();

    public void setEnumLevelBdispMode(Character enumLevelBdispMode);

    public String getEnumLevelC();

    public void setEnumLevelC(String enumLevelC);

    public Integer getEnumLevelClimit();

    public void setEnumLevelClimit(Integer enumLevelClimit);

    public Character getEnumLevelCrollover();

    public void setEnumLevelCrollover(Character enumLevelCrollover);

    public Character getEnumLevelCdispMode();

    public void setEnumLevelCdispMode(Character enumLevelCdispMode);

    public String getEnumLevelD();

    public void setEnumLevelD(String enumLevelD);

    public Integer getEnumLevelDlimit();

    public void setEnumLevelDlimit(Integer enumLevelDlimit);

    public Character getEnumLevelDrollover();

    public void setEnumLevelDrollover(Character enumLevelDrollover);

    public Character getEnumLevelDdispMode();

    public void setEnumLevelDdispMode(Character enumLevelDdispMode);

    public String getEnumLevelE();

    public void setEnumLevelE(String enumLevelE);

    public Integer getEnumLevelElimit();

    public void setEnumLevelElimit(Integer enumLevelElimit);

    public Character getEnumLevelErollover();

    public void setEnumLevelErollover(Character enumLevelErollover);

    public Character getEnumLevelEdispMode();

    public void setEnumLevelEdispMode(Character enumLevelEdispMode);

    public String getEnumLevelF();

    public void setEnumLevelF(String enumLevelF);

    public Integer getEnumLevelFlimit();

    public void setEnumLevelFlimit(Integer enumLevelFlimit);

    public Character getEnumLevelFrollover();

    public void setEnumLevelFrollover(Character enumLevelFrollover);

    public Character getEnumLevelFdispMode();

    public void setEnumLevelFdispMode(Character enumLevelFdispMode);

    /**
     * Level g has a display mode but no limit or rollover constant.
     */
    public String getAltEnumLevelG();

    public void setAltEnumLevelG(String altEnumLevelG);

    public Character getAltEnumLevelGdispMode();

    public void setAltEnumLevelGdispMode(Character altEnumLevelGdispMode);

    public String getAltEnumLevelH();

    public void setAltEnumLevelH(String altEnumLevelH);

    public Integer getAltEnumLevelHlimit();

    public void setAltEnumLevelHlimit(Integer altEnumLevelHlimit);

    public Character getAltEnumLevelHrollover();

    public void setAltEnumLevelHrollover(Character altEnumLevelHrollover);

    public Character getAltEnumLevelHdispMode();

    public void setAltEnumLevelHdispMode(Character altEnumLevelHdispMode);

    /**
     * Chronology levels i to m, and the frequency (w) and calendar change (x) below them, are
     * plain 853 subfields with no nested limit, rollover or display mode.
     */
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

    public String getFrequency();

    public void setFrequency(String frequency);

    public String getCalendarChange();

    public void setCalendarChange(String calendarChange);

    /**
     * From here to getAltEnumLevelCount, the settings map to tag 953 subfields 1, 2, 4, 5, 6, 7,
     * z, 9, w, y and n, in that order.
     */
    public String getOpacLabel();

    public void setOpacLabel(String opacLabel);

    public Boolean isAdvanced();

    public void setAdvanced(Boolean advanced);

    public Integer getDaysBtwIss();

    public void setDaysBtwIss(Integer daysBtwIss);

    public Integer getClaimDays();

    public void setClaimDays(Integer claimDays);

    public Integer getBindUnit();

    public void setBindUnit(Integer bindUnit);

    public Integer getBindDelay();

    public void setBindDelay(Integer bindDelay);

    public Boolean isBindWithIssue() ;

    public void setBindWithIssue(Boolean bindWithIssue);

    public Integer getEnumLevelCount() ;

    public void setEnumLevelCount(Integer enumLevelCount);

    public Integer getCurrentItem() ;

    public void setCurrentItem(Integer currentItem);

    public Boolean isUseAutumn();

    public void setUseAutumn(Boolean b);

    public Integer getAltEnumLevelCount();

    public void setAltEnumLevelCount(Integer altEnumLevelCount);

    /**
     * Typed as HoldingBox, just as HoldingCard.getChildren returns card links.
     */
    List<HoldingBox> getChildren();
}
