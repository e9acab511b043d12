/*
 * Defines the single item-record-id property, stored as a RecordId in subfield r of tag 963 and
 * converted by DefFormatter. resolveDef accepts tags 963–965 with only the code "r".
 */
package com.taltalix.record2.holding;

import com.taltalix.record2.RecordId;

/**
 * Maps the MARC 963 item subfield to holding box item fields.
 */
public enum HoldingBoxItemDef implements HoldingInfoDef<HoldingBoxItem> {
    ItemRecordId(963, "r", RecordId.class);

    private final Class typeClass;
    private final String subFieldTag;

    HoldingBoxItemDef(int marc, String tag, Class typeClass) {
        this.subFieldTag = tag;
        this.typeClass = typeClass;
    }

    public Class propertyClass() {
        return typeClass;
    }

    public String subFieldTag() {
        return subFieldTag;
    }

    public int marcTag() {
        return DefConstants.MARC_963;
    }

    public String parentSubFieldTag() {
        return null;
    }

    /**
     * For example, (964, "r") gives ItemRecordId, while (963, "a") and (863, "r") give null.
     */
    public HoldingInfoDef<HoldingBoxItem> resolveDef(int marc, String subTag, String parentSubFieldTag) {
        if (HoldingBoxDef.isBetween(marc, 963, 965)) {
            return "r".equals(subTag) ? ItemRecordId : null;
        } else {
            return null;
        }
    }
}
