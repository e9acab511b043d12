/*
 * Each constant ties one holding box property to a MARC tag, a subfield code and a value type. Two
 * inverse maps, built once at class initialization, let resolveDef turn a tag and subfield code
 * back into a constant. Tags 863–865 use the 863 map and tags 963–965 use the 963 map. Codes
 * repeat across the two tags (for example "8" and "i"), so the tag range decides which constant a
 * code means.
 */
package com.taltalix.record2.holding;

import com.taltalix.util.Maps;

import java.util.Collections;
import java.util.Map;

/**
 * Maps MARC 863/963 subfields to holding box fields.
 */
public enum HoldingBoxDef implements HoldingInfoDef<HoldingBox> {
    BoxCount(863, "8", Integer.class),
    EnumLevelA(863, "a", String.class),
    EnumLevelB(863, "b", String.class),
    EnumLevelC(863, "c", String.class),
    EnumLevelD(863, "d", String.class),
    EnumLevelE(863, "e", String.class),
    EnumLevelF(863, "f", String.class),
    EnumLevelG(863, "g", String.class),
    EnumLevelH(863, "h", String.class),
    ChronLevelI(863, "i", String.class),
    ChronLevelJ(863, "j", String.class),
    ChronLevelK(863, "k", String.class),
    ChronLevelL(863, "l", String.class),
    ChronLevelM(863, "m", String.class),
    Note(863, "z", String.class),
    StaffNote(863, "x", String.class),
    BoxCount_9(963, "8", Integer.class),
    BoxStatusCode(963, "1", Character.class),
    ClaimCnt(963, "2", Integer.class),
    CopiesCnt(963, "4", Integer.class),
    ChronLevelItransDate(963, "i", String.class),
    ChronLevelJtransDate(963, "j", String.class),
    ChronLevelKtransDate(963, "k", String.class),
    ChronLevelLtransDate(963, "l", String.class),
    ChronLevelMtransDate(963, "m", String.class),
    Url(963, "u", String.class),
    Suppressed(963, "s", Boolean.class);

    /**
     * Enum static fields initialize after all constants exist, so getEnumConstants sees the full
     * set here.
     */
    private static final Map<String, HoldingBoxDef> inverse863 = buildInverseMap(HoldingBoxDef.class, 863);
    private static final Map<String, HoldingBoxDef> inverse963 = buildInverseMap(HoldingBoxDef.class, 963);

    static <T extends HoldingInfoDef> Map<String, T> buildInverseMap(Class<T> clazz, int marcTag) {
        Map<String, T> map = Maps.newLinkedHashMap();

        for (T t : clazz.getEnumConstants()) {
            // Only defs with no parent subfield and exactly this tag are indexed, keyed by
            // subfield code; a repeated code within one tag would keep the later constant.
            if (t.parentSubFieldTag() == null && t.marcTag() == marcTag) {
                map.put(t.subFieldTag(), t);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    private Class typeClass;
    private String subFieldTag;
    private int marcTag;

    HoldingBoxDef(int marc, String tag, Class typeClass) {
        this.subFieldTag = tag;
        this.typeClass = typeClass;
        this.marcTag = marc;
    }

    public Class propertyClass() {
        return typeClass;
    }

    public String subFieldTag() {
        return subFieldTag;
    }

    public int marcTag() {
        return marcTag;
    }

    public String parentSubFieldTag() {
        return null;
    }

    /**
     * The receiver and parentSubFieldTag are ignored. For example, (864, "a") gives EnumLevelA and
     * (963, "8") gives BoxCount_9, while an unknown code or a tag outside both ranges gives null.
     */
    public HoldingInfoDef<HoldingBox> resolveDef(int marc, String subTag, String parentSubFieldTag) {
        if (isBetween(marc, 863, 865)) {
            return inverse863.get(subTag);
        } else if (isBetween(marc, 963, 965)) {
            return inverse963.get(subTag);
        } else {
            return null;
        }
    }

    static boolean isStringBetween(String target, String left, String right) {
        // Inclusive on both ends under String.compareTo, so "b" lies between "a" and "c", and "a"
        // lies between "a" and "a".
        return left.compareTo(target) <= 0 && target.compareTo(right) <= 0;
    }

    static boolean isBetween(int target, int left, int right) {
        return left <= target && target <= right;
    }
}
