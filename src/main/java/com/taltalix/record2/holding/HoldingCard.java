/*
 * Declares the accessors of a holding card: typed getters and setters for its status and display
 * format codes, boolean flags, update method and order record key, plus its list of
 * HoldingCardlink children. Each property pairs by name with a HoldingCardDef constant on MARC tag
 * 950. The inherited getProperty and setProperty reach fields through such a constant.
 */
package com.taltalix.record2.holding;

import com.taltalix.record2.RecordKey;

import java.util.List;

public interface HoldingCard extends HoldingInfoField<HoldingCard> {

    List<HoldingCardlink> getHoldingCardlinks();

    void setHoldingCardlinks(List<HoldingCardlink> holdingCardlinks);

    Character getStatusCode();

    void setStatusCode(Character statusCode);

    Character getDisplayFormatCode();

    void setDisplayFormatCode(Character code);

    Boolean isSuppressOpacDisplay();

    void setSuppressOpacDisplay(Boolean suppressOpacDisplay);

    RecordKey getOrderRecordKey();

    void setOrderRecordKey(RecordKey orderRecordKey);

    Boolean isCreateItem();

    void setCreateItem(Boolean createItem);

    Boolean isUsMarc();

    void setUsMarc(Boolean usMarc);

    Boolean isMarc();

    void setMarc(Boolean marc);

    Boolean isUseDefaultEnum();

    void setUseDefaultEnum(Boolean useDefaultEnum);

    Boolean isUseDefaultDate();

    void setUseDefaultDate(Boolean useDefaultDate);

    Character getUpdateMethod();

    void setUpdateMethod(Character updateMethod);

    /**
     * Read-only here, with no setter and no HoldingCardDef constant.
     */
    RecordKey getHoldingRecordKey();

    List<HoldingCardlink> getChildren();
}
