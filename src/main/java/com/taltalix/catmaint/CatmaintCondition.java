package com.taltalix.catmaint;

/**
 * List of condition codes.
 */
public enum CatmaintCondition {
    /**
     * Ids run 0 to 13 in declaration order and are unique. getCondition maps any other value, such
     * as -1 or 14, to NO_MATCH, so new constants need ids outside 0-13.
     */
    NO_MATCH(0),
    FIRST_TIME_USE(1),
    INVALID_ENTRY(2),
    DUPLICATE(3),
    BLIND_REF(4),
    DUPLICATE_AUTH(5),
    UPDATE_AUTH(6),
    NEAR_MATCH(7),
    BUSY_MATCH(8),
    NON_UNIQUE_4XX(9),
    CROSS_SYSTEM(10),
    AUTH_NO_SUB8(11),
    NO_FORM2(12),
    NEW_CAT_DATE(13);

    /**
     * Numeric code of the condition.
     */
    private int nId;

    private CatmaintCondition(final int nId) {
        this.nId = nId;
    }

    /**
     * Get the numeric code of the condition.
     * @return Returns the integer Id for the code.
     */
    public int getId() {
        return nId;
    }

    /**
     * Retrieve the condition matching a numeric code, see {@link CatmaintCondition#getId()}.
     * @param cond The numeric condition code.
     * @return The condition.
     */
    public static CatmaintCondition getCondition(final int cond) {
        // This is a linear scan over values(). Because ids are unique, the first match is the only
        // match.
        for(CatmaintCondition c:CatmaintCondition.values()) {
            if(c.getId()==cond) {
                return c;
            }
        }

        // Unknown codes fall back to NO_MATCH.
        return NO_MATCH;
    }
}
