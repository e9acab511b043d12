/*
 * Defines each card link property as a MARC tag, a subfield code and a value type, and resolves
 * parsed subfields back to these constants. Limit (u) and rollover (v) subfields repeat under
 * several enumeration levels. So each of those constants names its parent level, which is declared
 * just before it, and the constructor records the parent's code and flags the parent as having
 * children. The static block gathers every u and v constant into two sets, which resolveDef and
 * getParent rely on. Plain subfields are found through per-tag inverse maps.
 */
package com.taltalix.record2.holding;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public enum HoldingCardlinkDef implements HoldingInfoDef<HoldingCardlink> {
    LinkCount_8(853, "8", Integer.class),
    EnumLevelA(853, "a", String.class),

    EnumLevelB(853, "b", String.class),
    EnumLevelBlimit(853, "u", EnumLevelB, Integer.class),
    EnumLevelBrollover(853, "v", EnumLevelB, Character.class),

    EnumLevelC(853, "c", String.class),
    EnumLevelClimit(853, "u", EnumLevelC, Integer.class),
    EnumLevelCrollover(853, "v", EnumLevelC, Character.class),

    EnumLevelD(853, "d", String.class),
    EnumLevelDlimit(853, "u", EnumLevelD, Integer.class),
    EnumLevelDrollover(853, "v", EnumLevelD, Character.class),

    EnumLevelE(853, "e", String.class),
    EnumLevelElimit(853, "u", EnumLevelE, Integer.class),
    EnumLevelErollover(853, "v", EnumLevelE, Character.class),

    EnumLevelF(853, "f", String.class),
    EnumLevelFlimit(853, "u", EnumLevelF, Integer.class),
    EnumLevelFrollover(853, "v", EnumLevelF, Character.class),

    AltEnumLevelG(853, "g", String.class),

    AltEnumLevelH(853, "h", String.class),
    AltEnumLevelHlimit(853, "u", AltEnumLevelH, Integer.class),
    AltEnumLevelHrollover(853, "v", AltEnumLevelH, Character.class),

    ChronLevelI(853, "i", String.class),
    ChronLevelJ(853, "j", String.class),
    ChronLevelK(853, "k", String.class),
    ChronLevelL(853, "l", String.class),
    ChronLevelM(853, "m", String.class),
    Frequency(853, "w", String.class),
    CalendarChange(853, "x", String.class),

    LinkCount(953, "8", Integer.class),

    EnumLevelAdispMode(953, "a", Character.class),
    EnumLevelBdispMode(953, "b", Character.class),
    EnumLevelCdispMode(953, "c", Character.class),
    EnumLevelDdispMode(953, "d", Character.class),
    EnumLevelEdispMode(953, "e", Character.class),
    EnumLevelFdispMode(953, "f", Character.class),
    AltEnumLevelGdispMode(953, "g", Character.class),
    AltEnumLevelHdispMode(953, "h", Character.class),

    OpacLabel(953, "1", String.class),
    Advanced(953, "2", Boolean.class),
    DaysBtwIss(953, "4", Integer.class),
    ClaimDays(953, "5", Integer.class),
    BindUnit(953, "6", Integer.class),
    BindDelay(953, "7", Integer.class),
    BindWithIssue(953, "z", Boolean.class),
    EnumLevelCount(953, "9", Integer.class),
    CurrentItem(953, "w", Integer.class),
    UseAutumn(953, "y", Boolean.class),
    AltEnumLevelCount(953, "n", Integer.class),
   ;

    /**
     * Built by HoldingBoxDef.buildInverseMap for tags 853 and 953. resolveDef uses these maps only
     * when no parent subfield is given.
     */
    static private final Map<String, HoldingCardlinkDef> inverse853 =
            HoldingBoxDef.buildInverseMap(HoldingCardlinkDef.class, 853);
    static private final Map<String, HoldingCardlinkDef> inverse95X =
            HoldingBoxDef.buildInverseMap(HoldingCardlinkDef.class, 953);

    static private final Set<HoldingCardlinkDef> rollovers;
    static private final Set<HoldingCardlinkDef> limits;
    /**
     * Caches the constants in ordinal order for getParent. It must stay above the static block,
     * because static initializers run in text order and the block iterates this array.
     */
    static private final HoldingCardlinkDef[] values = values();

    private Class typeClass;
    private String subFieldTag;
    private int marcTag;
    private String parentTag;
    private boolean hasChild;

    HoldingCardlinkDef(int marc, String tag, Class typeClass) {
        this(marc, tag, null, typeClass);
    }

    HoldingCardlinkDef(int marc, String tag, HoldingCardlinkDef parent, Class typeClass) {
        this.subFieldTag = tag;
        this.typeClass = typeClass;
        this.marcTag = marc;
        if (parent != null) {
            this.parentTag = parent.subFieldTag;
            // Each parent is a constant declared earlier, so it already exists when this runs.
            // hasChild ends true for B, C, D, E, F and AltEnumLevelH.
            parent.hasChild = true;
        }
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
        return marcTag;
    }

    public boolean hasChild() {
        return hasChild;
    }

    @Override
    public String parentSubFieldTag() {
        return parentTag;
    }

    static {
        Set<HoldingCardlinkDef> rolloverSet = EnumSet.noneOf(HoldingCardlinkDef.class);
        Set<HoldingCardlinkDef> limitSet = EnumSet.noneOf(HoldingCardlinkDef.class);
        // Membership is decided by subfield code alone, so any constant added with code u or v
        // becomes a limit or rollover.
        for (HoldingCardlinkDef def : values) {
            if ("u".equals(def.subFieldTag()))
                limitSet.add(def);
            else if ("v".equals(def.subFieldTag()))
                rolloverSet.add(def);
        }

        rollovers = Collections.unmodifiableSet(rolloverSet);
        limits = Collections.unmodifiableSet(limitSet);
    }

    /**
     * Returns the first constant in defs whose parent code equals parent, or null if none matches.
     * Each parent has at most one limit and one rollover, so the match is unique. parent must not
     * be null.
     */
    private HoldingCardlinkDef findByParent(Collection<HoldingCardlinkDef> defs, String parent) {
        for (HoldingCardlinkDef def : defs) {
            if (parent.equals(def.parentTag)) {
                return def;
            }
        }
        return null;
    }

    @Override
    public HoldingInfoDef<HoldingCardlink> resolveDef(int marc, String subTag, String parentSubFieldTag) {
        // For example, marc 853, subTag "u" and parent "c" give EnumLevelClimit through the limits
        // set; the marc tag is not checked on this path. For codes other than u or v, the parent
        // is dropped and resolution retries without it.
        if (parentSubFieldTag != null) {
            if ("u".equals(subTag)) {
                return findByParent(limits, parentSubFieldTag);
            } else if ("v".equals(subTag)) {
                return findByParent(rollovers, parentSubFieldTag);
            } else {
                return resolveDef(marc, subTag, null);
            }
        } else {
            if (HoldingBoxDef.isBetween(marc, 853, 855)) {
                return inverse853.get(subTag);
            } else if (HoldingBoxDef.isBetween(marc, 953, 955)) {
                return inverse95X.get(subTag);
            }
        }
        // Tags outside both ranges give null.
        return null;
    }

    public boolean isLimit() {
        return limits.contains(this);
    }

    public boolean isLimitOrRollover() {
        return limits.contains(this) || rollovers.contains(this);
    }

    public HoldingCardlinkDef getParent() {
        // Relies on declaration order: a limit sits one place after its level and a rollover two
        // places after. For example, EnumLevelCrollover has ordinal 7, and 7 minus 2 gives 5,
        // which is EnumLevelC. Only limit and rollover constants yield their level this way.
        int offset = (limits.contains(this) ? -1 : -2);
        int index = ordinal() + offset;
        return values[index];
    }

}
