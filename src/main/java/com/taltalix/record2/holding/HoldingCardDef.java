/*
 * Maps each holding card property to its subfield code on MARC tag 950 and to the Java type of its
 * value. resolveDef turns a tag and subfield code back into a constant. No constant has a parent
 * subfield, so parentSubFieldTag always returns null.
 */
package com.taltalix.record2.holding;

import com.taltalix.record2.RecordKey;

import java.util.Map;

public enum HoldingCardDef implements HoldingInfoDef<HoldingCard> {
    StatusCode("1", Character.class),
    DisplayFormatCode("2", Character.class),
    SuppressOpacDisplay("d", Boolean.class),
    OrderRecordKey("o", RecordKey.class),
    CreateItem("p", Boolean.class),
    UsMarc("u", Boolean.class),
    Marc("x", Boolean.class),
    UseDefaultEnum("y", Boolean.class),
    UseDefaultDate("z", Boolean.class),
    UpdateMethod("h", Character.class)
    ;

    /**
     * Maps subfield code to constant; it is built by HoldingBoxDef.buildInverseMap for tag 950 and
     * read by resolveDef.
     */
    static private Map<String, HoldingCardDef> inverse =
            HoldingBoxDef.buildInverseMap(HoldingCardDef.class, 950);

    private Class typeClass;
    private String subFieldTag;

    HoldingCardDef(String tag, Class typeClass) {
        this.subFieldTag = tag;
        this.typeClass = typeClass;
    }

    public Class propertyClass() {
        return typeClass;
    }

    @Override
    public String subFieldTag() {
        return subFieldTag;
    }

    @Override
    public int marcTag() {
        return 950;
    }

    @Override
    public String parentSubFieldTag() {
        return null;
    }

    @Override
    public HoldingInfoDef<HoldingCard> resolveDef(int marcTag, String subTag, String parentSubFieldTag) {
        // Any other tag gives null, and so does a code the map lacks. The parent subfield argument
        // plays no part.
        return 950 == marcTag ? inverse.get(subTag) : null;
    }

}
