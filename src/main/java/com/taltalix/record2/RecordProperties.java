package com.taltalix.record2;

import org.apache.commons.lang.StringUtils;

/**
 * This enum is used to define and parse record properties that can be associated to records.
 */
public enum RecordProperties {

    ACCT_UNIT(Integer.class),
    ADDR(Integer.class),
    PARENT_ITEM(Integer.class),
    RECORD_DELTA_GMT(Long.class),
    SCOPES(String.class),
    SUPPRESSED(Boolean.class),
    VERSION(Integer.class);

    /*
     * Private fields.
     */
    private Class<?> type;
    private String displayName;

    /**
     * Constructor for a record property enum.
     *
     * @param inType The property type.
     */
    private RecordProperties(Class<?> inType) {
        this.type = inType;
        // The display name is "@" plus the lower-cased constant, so ACCT_UNIT gives "@acct_unit".
        this.displayName = "@" + name().toLowerCase();
    }

    /**
     * Display name of the property.
     * 
     * @return property display name.
     */
    public String displayName() {
        return displayName;
    }

    /**
     * Returns the property class type.
     *
     * @return The property class type.
     */
    public Class<?> getType() {
        return type;
    }

    /**
     * Returns the parsed property object based on the property class type.
     *
     * @param prop Property to parse.
     * 
     * @return Parsed property object based on the property class type, or string if the type of the property is not
     * defined.
     */
    public Object parse(String prop) {
        // Everything after the first colon is the value: "@version:3" parses to 3 and
        // "@scopes:a:b" to "a:b".
        String value = StringUtils.substringAfter(prop, ":");

        if (type.equals(Integer.class))
            return Integer.parseInt(value);
        if (type.equals(Long.class))
            return Long.parseLong(value);
        // Boolean.valueOf gives true only for "true" in any letter case, and false for any other
        // text.
        if (type.equals(Boolean.class))
            return Boolean.valueOf(value);

        return value;
    }

}
