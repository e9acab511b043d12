/*
 * Holds the small set of patron properties a virtual patron carries, plus a transaction number and
 * a remote patron key kept in plain fields. Properties sit in an EnumMap, and setProperty is the
 * single gate into it. That gate rejects any id outside TARGET_FIXNUMS and checks central location
 * codes against a configured list. The typed getters and setters convert and trim values before
 * passing through that gate. Equality and hashing depend only on the transaction number.
 */
package com.taltalix.record2.dao;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.VirtualItemInfo;
import com.taltalix.record2.VirtualPatronInfo;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.util.Maps;
import com.taltalix.util.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds the 'virtual patron' record properties.
 */
public class VirtualPatronInfoImpl implements VirtualPatronInfo, VirtualItemInfo {
    

    /* fixed-length properties */
    private static final RecordPropertyId DL_PICKUP = RecordPropertyId.P_CLRTRND;

    /**
     * Only the ids in this set may be stored; setProperty throws RecordPropertyException for any
     * other.
     */
    private static final RecordPropertyId PICKUP_ANYWHERE = RecordPropertyId.P_FIRM;
    
    /**
     * add fixed-length record properties as needed to this set
     */
    private static final Set<RecordPropertyId>
    TARGET_FIXNUMS = Sets.newFrozenSet(
            RecordPropertyId.P_PTYPE,
            RecordPropertyId.CREATED,
            DL_PICKUP,
            PICKUP_ANYWHERE,
            RecordPropertyId.P_CENTRAL);

    /**
     * Holds only ids accepted by setProperty or copied from another instance's map, so its keys
     * are always a subset of TARGET_FIXNUMS.
     */
    private Map<RecordPropertyId, Object> fixnums = Maps.newEnumMap(RecordPropertyId.class);
    
    private Integer transactionNum;
    private String remotePatronRecordKey;

    public VirtualPatronInfoImpl() {
    }
    
    /**
     * Returns null for any id that was never set, including ids outside TARGET_FIXNUMS. The
     * unchecked cast means a type mismatch shows up as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(RecordPropertyId id) {
    
        return (T) fixnums.get(id);
    }

    public void setProperty(RecordPropertyId id, Object o) {
        if (!TARGET_FIXNUMS.contains(id)) {
            throw new RecordPropertyException("invalid property id " + id);
        }
        // A null central code skips validation. A non-null value must be a String or the cast
        // throws.
        if (id == RecordPropertyId.P_CENTRAL && o != null) {
            IllCentral.validate((String) o);
        }
        fixnums.put(id, o);
    }

    public void clear() {
        fixnums.clear();
        remotePatronRecordKey = null;
        transactionNum = null;  
    }
    
    /**
     * Returns the shared frozen set, not a copy.
     */
    public static Set<RecordPropertyId> getPropertyIds() {
        return TARGET_FIXNUMS;
    }
    
    /**
     * A read-only view, so it reflects later changes to this instance.
     */
    public Map<RecordPropertyId, Object> getProperties() {
        return Collections.unmodifiableMap(fixnums);
    }
    
    /**
     * Stored as an Integer (see setPtype) and narrowed back to a Short on read.
     */
    @Override
    public Short getPtype() {
        Integer n = (Integer) getProperty(RecordPropertyId.P_PTYPE);
        return (n != null) ? n.shortValue() : null;
    }

    @Override
    public void setPtype(Short ptype) {
        setProperty(RecordPropertyId.P_PTYPE, ptype == null ? null : ptype.intValue());
    }

    @Override
    public Date getRequestDate() {
        return (Date) getProperty(RecordPropertyId.CREATED);
    }

    /**
     * Stores a copy of the given Date so later changes to the caller's object do not leak in.
     * getRequestDate returns the stored instance itself.
     */
    @Override
    public void setRequestDate(Date requestGmt) {
        requestGmt = (requestGmt == null) ? null : new Date(requestGmt.getTime());
        setProperty(RecordPropertyId.CREATED, requestGmt);
    }

    @Override
    public Integer getDlPickupLocationCode() {
        return (Integer) getProperty(DL_PICKUP);
    }

    @Override
    public void setDlPickupLocationCode(Integer codeNum) {
        setProperty(DL_PICKUP, codeNum);
    }

    @Override
    public String getPickupAnywhereLocationCode() {
        return (String) getProperty(PICKUP_ANYWHERE);
    }

    /**
     * Trims before storing; null stays null.
     */
    @Override
    public void setPickupAnywhereLocationCode(String pickupAnywhereLocationCode) {
        pickupAnywhereLocationCode = StringUtils.trim(pickupAnywhereLocationCode);
        setProperty(PICKUP_ANYWHERE, pickupAnywhereLocationCode);
    }

    @Override
    public String getCentralLocationCode() {
        return (String) getProperty(RecordPropertyId.P_CENTRAL);
    }

    /**
     * Trims before validation, so " A " is checked as "A", and all-whitespace input becomes "",
     * which always passes.
     */
    @Override
    public void setCentralLocationCode(String centralLocationCode) {
        centralLocationCode = StringUtils.trim(centralLocationCode);
        setProperty(RecordPropertyId.P_CENTRAL, centralLocationCode);
    }

    @Override
    public Integer getTransactionNum() {
        return transactionNum;
    }

    @Override
    public void setTransactionNum(Integer transactinNum) {
        this.transactionNum = transactinNum;
    }

    @Override
    public String getRemotePatronRecordKey() {
        return remotePatronRecordKey;
    }

    @Override
    public void setRemotePatronRecordKey(String remotePatronRecordKey) {
        this.remotePatronRecordKey = remotePatronRecordKey;
    }

    /**
     * Copies the map directly, bypassing setProperty checks, which holds because the source map
     * can only contain already-accepted ids.
     */
    public void copyFrom(VirtualPatronInfoImpl src) {
        fixnums.clear();
        fixnums.putAll(src.getProperties());
        setRemotePatronRecordKey(src.getRemotePatronRecordKey());
        setTransactionNum(src.getTransactionNum());
    }

    /**
     * Two instances are equal whenever their transaction numbers match, both null included,
     * regardless of the stored properties. hashCode agrees, returning 0 for null and the number
     * itself otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VirtualPatronInfoImpl)) {
            return false;
        }
        VirtualPatronInfo other = (VirtualPatronInfo) o;
        return Objects.equal(other.getTransactionNum(), getTransactionNum());
    }

    @Override
    public int hashCode() {
        return transactionNum == null ? 0 : transactionNum;
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
    
    /**
     * Read once, when this nested class is first used by validate. The system property takes
     * precedence over the ILLCENTRAL environment variable.
     */
    private static class IllCentral {
        private static final String ILLCENTRAL;
        private static List<String> ILLCENTRAL_PARTS;
        static {
            String centralCode = System.getProperty("iii.record2.ill_central");
            if (centralCode == null) {
                centralCode = System.getenv("ILLCENTRAL");
            }
            ILLCENTRAL = centralCode;
            if (ILLCENTRAL != null) {
                // Splits on colons, so a configured "A:B" allows exactly "A" and "B".
                ILLCENTRAL_PARTS = Arrays.asList(ILLCENTRAL.split(":"));
            } else {
                ILLCENTRAL_PARTS = null;
            }
        }

        private IllCentral() {
            throw new RuntimeException();
        }

        public static String getRawValue() {
            return ILLCENTRAL;
        }

        public static boolean containsValue(final String value) {
            return ILLCENTRAL_PARTS != null && ILLCENTRAL_PARTS.contains(value);
        }

        /**
         * If s is not empty, then make sure that it is one of the valid values in ILLCENTRAL
         * @param   s     A central location code, empty, or null
         * @throws  IllegalArgumentException
         *                          If s is not valid as per the ILLCENTRAL rules
         */
        public static void validate(String s) {
            // Empty and null codes are accepted. With no configuration, any non-empty code is
            // rejected, since containsValue returns false.
            if (StringUtils.isNotEmpty(s)) {
                if (!containsValue(s)) {
                    final String msg = String.format("invalid central code=%s for $ILLCENTRAL=%s",
                            s, getRawValue());    
                    throw new IllegalArgumentException(msg);
                }
            }
        }
    } // END class IllCentral
}
