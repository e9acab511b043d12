/*
 * Adapts an erm Coverage record to the extlink Coverage interface. The factory from() reads each
 * Property's column from the source record once, passes titles, the URL and the enumeration fields
 * through the cleanup functions in PROPERTY_VALUE_ADJUSTMENT, and stores the results in an EnumMap
 * that the getters read. The id and active flag stay live reads of the wrapped record. Provider
 * name and update time are copied at construction and can be replaced through package-private
 * setters, as can the input source. propertiesProtectedFor reuses the same property-to-column
 * table to report which properties a Provider protects.
 */
package com.taltalix.sda.erm;

import com.google.common.collect.ImmutableMap;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.Provider;
import com.taltalix.extlink.Coverage;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

// Package-private.  This is just used as an implementation detail.  API
// consumers should use the API types.
class CoverageImpl implements Coverage {

    /**
     * Builds the property snapshot once, up front. Each Property is read from the column mapped in
     * PROPERTY_TO_COLUMN, and a value with no adjustment entry is stored exactly as read,
     * including null.
     */
    static CoverageImpl from(com.taltalix.erm.Coverage c) {
        final EnumMap<Property, String> properties = new EnumMap<>(Property.class);

        for (final Property p : Property.values()) {
            String value = c.getValue(PROPERTY_TO_COLUMN.get(p));

            // Only titles, the URL and the enumeration fields have an adjustment. For example, a
            // 300-character ASCII title is cut to its first 255 characters.
            final Function<String,String> valueAdjustment = PROPERTY_VALUE_ADJUSTMENT.get(p);
            if (valueAdjustment != null) {
                value = valueAdjustment.apply(value);
            }

            properties.put(p, value);
        }
        
        // The wrapped record is kept so that the id, active state, provider name and update time
        // come from it rather than from the property map.
        return new CoverageImpl(properties, c);
    }

    /**
     * Copied from the wrapped record in the constructor and replaceable by setProviderName. Later
     * changes to the record are not seen here.
     */
    private String providerName;
    /**
     * Copied from the wrapped record at construction. setUpdateTimeMillis overrides it without
     * touching the record.
     */
    private long updateTimeMillis;
    /**
     * Holds the adjusted value of each Property. The map given to the constructor is stored, not
     * copied, so the caller and this object share it.
     */
    private final EnumMap<Property,String> properties;
    private final com.taltalix.erm.Coverage delegate;

    CoverageImpl(EnumMap<Property,String> properties, com.taltalix.erm.Coverage delegate) {
        this.properties = properties;
        this.delegate = delegate;
        this.providerName = delegate.getValue(CoverageColumn.PROVIDER);
        this.updateTimeMillis = delegate.getUpdateTimeMillis();
    }

    @Override
    public Long getId() {
        // Ids of zero or below are reported as null. For example, 0 gives null and 42 gives 42.
        long id = delegate.getMatchEntryId();
        return id > 0 ? id : null;
    }

    @Override
    public boolean isActive() {
        // Reads the wrapped record on each call rather than a stored copy.
        return delegate.isActive();
    }

    @Override
    public long getUpdateTimeMillis() {
        return this.updateTimeMillis;
    }

    void setUpdateTimeMillis(long millis) {
        this.updateTimeMillis = millis;
    }

    @Override
    public String getProviderName() {
        return this.providerName;
    }

    void setProviderName(String name) {
        // Limits the name to 64 bytes of UTF-8. The name is cut just before the first character
        // that would pass that limit, so a multi-byte character is never split.
        this.providerName = CoverageUtils.truncateUtf8(64).apply(name);
    }

    /**
     * This getter and those below read the map filled in by from(). They return adjusted values
     * and do not see later changes to the wrapped record.
     */
    @Override
    public String getInputSource() {
        return this.properties.get(Property.INPUT_SOURCE);
    }

    /**
     * Writes into the shared property map, so getInputSource returns this value afterwards. No
     * adjustment is applied.
     */
    void setInputSource(String source) {
        this.properties.put(Property.INPUT_SOURCE, source);
    }

    @Override
    public String getUrl() {
        return this.properties.get(Property.URL);
    }

    @Override
    public String getTitle() {
        return this.properties.get(Property.TITLE);
    }

    @Override
    public String getDisplayTitle() {
        return this.properties.get(Property.DISPLAY_TITLE);
    }

    @Override
    public String getStartDate() {
        return this.properties.get(Property.START_DATE);
    }

    @Override
    public String getEndDate() {
        return this.properties.get(Property.END_DATE);
    }

    @Override
    public String getIsbn() {
        return this.properties.get(Property.ISBN);
    }

    @Override
    public String getIssn() {
        return this.properties.get(Property.ISSN);
    }

    @Override
    public String getEissn() {
        return this.properties.get(Property.EISSN);
    }

    @Override
    public String getAltLookup() {
        return this.properties.get(Property.ALT_LOOKUP);
    }

    @Override
    public String getPublicNote() {
        return this.properties.get(Property.PUBLIC_NOTE);
    }

    @Override
    public String getEmbargo() {
        return this.properties.get(Property.EMBARGO);
    }

    @Override
    public String getUser1() {
        return this.properties.get(Property.USER1);
    }

    @Override
    public String getUser2() {
        return this.properties.get(Property.USER2);
    }

    @Override
    public String getUser3() {
        return this.properties.get(Property.USER3);
    }

    @Override
    public String getUser4() {
        return this.properties.get(Property.USER4);
    }

    @Override
    public String getEnumCaption1() {
        return this.properties.get(Property.ENUM_CAPTION1);
    }

    @Override
    public String getEnumStart1() {
        return this.properties.get(Property.ENUM_START1);
    }

    @Override
    public String getEnumEnd1() {
        return this.properties.get(Property.ENUM_END1);
    }

    @Override
    public String getEnumCaption2() {
        return this.properties.get(Property.ENUM_CAPTION2);
    }

    @Override
    public String getEnumStart2() {
        return this.properties.get(Property.ENUM_START2);
    }

    @Override
    public String getEnumEnd2() {
        return this.properties.get(Property.ENUM_END2);
    }

    @Override
    public String getEnumCaption3() {
        return this.properties.get(Property.ENUM_CAPTION3);
    }

    @Override
    public String getEnumStart3() {
        return this.properties.get(Property.ENUM_START3);
    }

    @Override
    public String getEnumEnd3() {
        return this.properties.get(Property.ENUM_END3);
    }

    @Override
    public String getEnumCaption4() {
        return this.properties.get(Property.ENUM_CAPTION4);
    }

    @Override
    public String getEnumStart4() {
        return this.properties.get(Property.ENUM_START4);
    }

    @Override
    public String getEnumEnd4() {
        return this.properties.get(Property.ENUM_END4);
    }

    @Override
    public String getEnumCaption5() {
        return this.properties.get(Property.ENUM_CAPTION5);
    }

    @Override
    public String getEnumStart5() {
        return this.properties.get(Property.ENUM_START5);
    }

    @Override
    public String getEnumEnd5() {
        return this.properties.get(Property.ENUM_END5);
    }

    @Override
    public String getEnumCaption6() {
        return this.properties.get(Property.ENUM_CAPTION6);
    }

    @Override
    public String getEnumStart6() {
        return this.properties.get(Property.ENUM_START6);
    }

    @Override
    public String getEnumEnd6() {
        return this.properties.get(Property.ENUM_END6);
    }

    /**
     * Collects each Property whose mapped column the provider reports as protected. The result is
     * a new set, empty when nothing is protected.
     */
    static Set<Property> propertiesProtectedFor(Provider provider) {
        return PROPERTY_TO_COLUMN
            .entrySet()
            .stream()
            .filter(x -> provider.isProtected(x.getValue()))
            .map(x -> x.getKey())
            .collect(Collectors.toSet());
    }

    /**
     * Links each Property to the CoverageColumn it is read from in from() and checked against in
     * propertiesProtectedFor. ImmutableMap's builder rejects a duplicate key when build() runs
     * during class initialisation.
     */
    private static final Map<Property, CoverageColumn> PROPERTY_TO_COLUMN = ImmutableMap
        .<Property, CoverageColumn>builder()
        .put(Property.INPUT_SOURCE, CoverageColumn.INPUT_SOURCE)
        .put(Property.URL, CoverageColumn.URL)
        .put(Property.TITLE, CoverageColumn.TITLE)
        .put(Property.DISPLAY_TITLE, CoverageColumn.DISPLAY_TITLE)
        .put(Property.START_DATE, CoverageColumn.START_DATE)
        .put(Property.END_DATE, CoverageColumn.END_DATE)
        .put(Property.ISBN, CoverageColumn.ISBN)
        .put(Property.ISSN, CoverageColumn.ISSN)
        .put(Property.EISSN, CoverageColumn.EISSN)
        .put(Property.ALT_LOOKUP, CoverageColumn.ALT_LOOKUP)
        .put(Property.PUBLIC_NOTE, CoverageColumn.PUBLIC_NOTE)
        .put(Property.EMBARGO, CoverageColumn.EMBARGO)
        .put(Property.USER1, CoverageColumn.USER1)
        .put(Property.USER2, CoverageColumn.USER2)
        .put(Property.USER3, CoverageColumn.USER3)
        .put(Property.USER4, CoverageColumn.USER4)
        .put(Property.ENUM_CAPTION1, CoverageColumn.ENUM_CAPTION1)
        .put(Property.ENUM_START1, CoverageColumn.ENUM_START1)
        .put(Property.ENUM_END1, CoverageColumn.ENUM_END1)
        .put(Property.ENUM_CAPTION2, CoverageColumn.ENUM_CAPTION2)
        .put(Property.ENUM_START2, CoverageColumn.ENUM_START2)
        .put(Property.ENUM_END2, CoverageColumn.ENUM_END2)
        .put(Property.ENUM_CAPTION3, CoverageColumn.ENUM_CAPTION3)
        .put(Property.ENUM_START3, CoverageColumn.ENUM_START3)
        .put(Property.ENUM_END3, CoverageColumn.ENUM_END3)
        .put(Property.ENUM_CAPTION4, CoverageColumn.ENUM_CAPTION4)
        .put(Property.ENUM_START4, CoverageColumn.ENUM_START4)
        .put(Property.ENUM_END4, CoverageColumn.ENUM_END4)
        .put(Property.ENUM_CAPTION5, CoverageColumn.ENUM_CAPTION5)
        .put(Property.ENUM_START5, CoverageColumn.ENUM_START5)
        .put(Property.ENUM_END5, CoverageColumn.ENUM_END5)
        .put(Property.ENUM_CAPTION6, CoverageColumn.ENUM_CAPTION6)
        .put(Property.ENUM_START6, CoverageColumn.ENUM_START6)
        .put(Property.ENUM_END6, CoverageColumn.ENUM_END6)
        .build();

    private static final Function<String,String> unquote = s -> {
        // Null and empty input both come back as null, so an empty URL column is reported as no
        // URL.
        if (s == null || s.isEmpty()) { return null; }
        int start = 0;
        int len = s.length();
        int end = len;

        if (s.charAt(0) == '"') { start++; }
        // The end > start check keeps a lone quote from being counted twice. A single quote
        // character gives start 1 and end 1, and so yields the empty string.
        if (end > start && s.charAt(len - 1) == '"') { end--; }

        // Input with no surrounding quotes is returned as the same string object rather than a
        // copy.
        return (start == 0 && end == len) ? s : s.substring(start, end);
    };

    /**
     * Trims whitespace, then keeps only the last 12 characters. For example, "  v.1234567890123 "
     * trims to 15 characters and becomes "234567890123"; null passes through unchanged.
     */
    private static final Function<String,String> adjustEnum = s -> {
        if (s != null) {
            s = s.trim();
            int len = s.length();
            s = len > 12 ? s.substring(len - 12) : s;
        }
        return s;
    };

    /**
     * Cleanup applied in from(): titles are capped at 255 UTF-8 bytes, the URL is unquoted, and
     * each enumeration caption, start and end goes through adjustEnum. Properties not listed are
     * kept as read.
     */
    private static final Map<Property, Function<String,String>> PROPERTY_VALUE_ADJUSTMENT = ImmutableMap
        .<Property, Function<String,String>>builder()
        .put(Property.TITLE, CoverageUtils.truncateUtf8(255))
        .put(Property.DISPLAY_TITLE, CoverageUtils.truncateUtf8(255))
        .put(Property.URL, unquote)
        .put(Property.ENUM_CAPTION1, adjustEnum)
        .put(Property.ENUM_START1, adjustEnum)
        .put(Property.ENUM_END1, adjustEnum)
        .put(Property.ENUM_CAPTION2, adjustEnum)
        .put(Property.ENUM_START2, adjustEnum)
        .put(Property.ENUM_END2, adjustEnum)
        .put(Property.ENUM_CAPTION3, adjustEnum)
        .put(Property.ENUM_START3, adjustEnum)
        .put(Property.ENUM_END3, adjustEnum)
        .put(Property.ENUM_CAPTION4, adjustEnum)
        .put(Property.ENUM_START4, adjustEnum)
        .put(Property.ENUM_END4, adjustEnum)
        .put(Property.ENUM_CAPTION5, adjustEnum)
        .put(Property.ENUM_START5, adjustEnum)
        .put(Property.ENUM_END5, adjustEnum)
        .put(Property.ENUM_CAPTION6, adjustEnum)
        .put(Property.ENUM_START6, adjustEnum)
        .put(Property.ENUM_END6, adjustEnum)
        .build();

}
