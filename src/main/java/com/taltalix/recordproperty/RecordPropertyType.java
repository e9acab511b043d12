package com.taltalix.recordproperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Enumeration of the different types of properties.
 * 
 * To convert a <code>RecordPropertyType</code> to a String, simply call
 * <code>RecordPropertyType.toString()</code>. To convert from a
 * <code>String</code> use <code>RecordPropertyType.valueOf(String)</code>.
 * <p/>
 * <code>
 * RecordPropertyType.valueOf(RecordPropertyType.BYTE.toString()) == RecordPropertyType.BYTE
 * </code>
 */
public enum RecordPropertyType implements Serializable {
    /**
     * Represents a unsigned byte, and is stored as a Short. (0-255)
     */
    BYTE(Short.class),

    /**
     * Represents an unsigned short (0-65535), and is stored as an Integer.
     */
    SHORT(Integer.class),

    /**
     * Represents a signed int (-2147483648 to 2147483647)
     */
    INT(Integer.class),

    /**
     * Represents a unsigned int (0-4294967295), and is stored as a Long.
     */
    UNSIGNED_INT(Long.class),

    /**
     * Represents a record number, stored as an Integer.
     */
    RECNUM(Integer.class),    

    /**
     * Represents just a character
     */
    CHAR(Character.class),

    /** Three characters, kept as a string */
    CHAR3(String.class),

    /**
     * Five characters kept as a string, parsed by trimming and serialized with a fixed length of
     * 5.
     */
    CHAR5(String.class),

    /**
     * Any string. When parsed, only a null value is replaced by the default.
     */
    STRING(String.class),

    /**
     * Represents a date. Parsed from
     * yyyyMMdd format.
     */
    DATE(Date.class),

    /**
     * Parsed from yyyyMMdd like DATE, but serialized back as yyyyMMdd instead of epoch seconds.
     */
    IIIDATE(Date.class),

    /**
     * Represents a date and time. Parsed from
     * yyyyMMddHHmmss format.
     */
    DATETIME(Date.class),

    /**
     * Represents a decimal number
     */
    BIGDECIMAL(BigDecimal.class),

    /**
     * Represents a boolean where a 1 = true. all others = false
     */
    BOOL_1_0(Boolean.class),

    /**
     * Represents a boolean where Y = true, all others = false
     */
    BOOL_Y_N(Boolean.class),

    /**
     * RecordPropertyParser rejects this type in both parse and serialize.
     */
    LOOKUP(Object.class),

    /**
     * Represents a string value that is kept as is
     */
    AS_IS(String.class),

    /**
     * char, and return a string
     */
    CHAR1(String.class),

    /**
     * bytes which are returned as Integers
     */
    BYTE_AS_SHORT(Integer.class);

    /**
     * The class of the value RecordPropertyParser returns for this type; isNumberType depends on
     * it.
     */
    private Class m_valueClass;

    /**
     * TypeCode represents the old mandt type codes
     *  
     */
    public static enum TypeCode {
        /**
         * Several codes share a property type, but each code string is unique.
         */
        DOT(".", UNSIGNED_INT),
        DOLLAR("$", BIGDECIMAL),
        NUM("#", UNSIGNED_INT),
        B("b", BYTE),
        C("c", CHAR),
        D("d", IIIDATE),
        E("e", BIGDECIMAL),
        H("h", DATETIME),
        I("i", BYTE),
        J("j", SHORT),
        K("k", SHORT),
        L("l", CHAR3),
        M("m", CHAR5),
        N("n", CHAR5),
        S("s", CHAR),         
        T("t", DATETIME);

        private String code;
        private RecordPropertyType propType;

        /**
         * Creates a new TypeCode
         * @param code   the code
         * @param type   the matching property type
         */
        TypeCode(String code, RecordPropertyType type) {
            this.code = code;
            this.propType = type;
        }

        /**
         * Get the code as a string
         * @return the code which is a String
         */
        public String getCode() {
            return this.code;
        }

        /**
         * Gets the associated property type
         * @return the property type
         */
        public RecordPropertyType getPropType() {
            return this.propType;
        }

        /**
         * Returns the property type of a given code.
         * @param code   the code (ie. i, j, etc.)
         * @return the property type
         */
        public static RecordPropertyType getByCode(String code) {
            // Matching is exact and case-sensitive. An unknown or null code ends in
            // IllegalArgumentException.
            for (TypeCode t : TypeCode.values()) {
                if (t.code.equals(code)) {
                    return t.propType;
                }
            }

            throw new IllegalArgumentException("Illegal code " + code);
        }
    }

    /**
     * Initialize to the type's class.
     *
     * @param valueClass the class of the associated property value
     */
    private RecordPropertyType(Class valueClass) {
        m_valueClass = valueClass;
    }

    /**
     *
     * @return the class of the associated property value
     */
    public Class getValueClass() {
        return m_valueClass;
    }

    /**
     * String representation is just the enum name.
     * @return the name of the enum value (BYTE, CHAR, etc.)
     */
    public String toString() {
        // Returning name() keeps valueOf(toString()) a round trip.
        return name();
    }

    /**
     *
     * @param type the property type to evaluate
     * @return if the property represents a number (short, int etc.)
     */
    public static boolean isNumberType(RecordPropertyType type) {
        // True for BIGDECIMAL and all integer types. A null type throws NullPointerException.
        return Number.class.isAssignableFrom(type.getValueClass());
    }

    /**
     *
     * @param type the property type to evaluate
     * @return if the property represents characters (string)
     */
    public static boolean isCharType(RecordPropertyType type) {
        // AS_IS is excluded although its value class is String, and CHAR is included although it
        // holds a Character.
        return (type == CHAR) || (type == CHAR3) || (type == CHAR5)
                || (type == STRING) || (type == CHAR1);
    }
}
