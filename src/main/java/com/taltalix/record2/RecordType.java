/*
 * Maps each record type to a one-character code, its record class and the system flavor it belongs
 * to, and converts types between the Java side and the C side. A static block fills lookup maps by
 * code, by class and by flavor once the constants exist, and the lookup methods read only those
 * maps. The conversions read the current system mode on every call, so their results depend on
 * that global setting.
 */
package com.taltalix.record2;

import com.taltalix.util.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Enumeration of all record types
 */
public enum RecordType implements Serializable {

    /**
     * Codes are case-sensitive and unique: lower-case 'b' is BIB, while upper-case 'B' is
     * LOCALBIB.
     */
    BIB('b', BibRecord.class), ORDER('o', OrderRecord.class), HOLDING('c', HoldingRecord.class), AUTHORITY('a',
            AuthorityRecord.class), ITEM('i', ItemRecord.class), PATRON('p', PatronRecord.class), COURSE('r',
            CourseRecord.class), 
            INVOICE('n', InvoiceRecord.class), VENDOR('v', VendorRecord.class), 
            RESOURCE('e', ResourceRecord.class), LICENSE('l', LicenseRecord.class), CONTACT('t', ContactRecord.class), 
            PROGRAM('g', ProgramRecord.class), SECTION('s', SectionRecord.class),
            EXTERNAL('x', ExternalRecord.class), VOLUME('j', VolumeRecord.class), TRANSITBOX('y', null),

            // Symposia-only types
            COMMUNITY('u', CommunityRecord.class, SystemFlavor.SYMPOSIA), COLLECTION('k',
                    CollectionRecord.class, SystemFlavor.SYMPOSIA), DIGITEM('d',
                    DigitalItemRecord.class, SystemFlavor.SYMPOSIA), MEMBER('m',
                    MemberRecord.class, SystemFlavor.SYMPOSIA),

            // InnReach types
            LOCALBIB('B', null, SystemFlavor.INNREACH), INST('Z', InstRecord.class,
                    SystemFlavor.INNREACH), LOCALHOLDING('C', LocalHoldingRecord.class, SystemFlavor.INNREACH), LOCALITEM(
                    'I', LocalItemRecord.class, SystemFlavor.INNREACH), LOCALORDER('O', LocalOrderRecord.class,
                    SystemFlavor.INNREACH);

    private static final Map<Character, RecordType> BY_CODE = new HashMap<Character, RecordType>();
    private static final Map<Class, RecordType> BY_CLASS = Maps.newHashMap();
    /**
     * Pre-seeded with an empty set for each flavor, so the static block can add to it without
     * checking for a missing entry.
     */
    private static final Map<SystemFlavor, EnumSet<RecordType>> BY_SYSFLAVOR = Maps
            .buildMap(SystemFlavor.STANDARD, EnumSet.noneOf(RecordType.class)) //
            .put(SystemFlavor.INNREACH, EnumSet.noneOf(RecordType.class)) //
            .put(SystemFlavor.SYMPOSIA, EnumSet.noneOf(RecordType.class)) //
            .finish();

    protected static Logger logger = Logger.getLogger(RecordType.class);

    /**
     * The same EnumSet instance the flavor map holds for INNREACH, not a copy.
     */
    private static EnumSet<RecordType> INNREACH_TYPES = null;

    static {
        // Runs after the map initializers above, because static initialization follows the order
        // of the source.
        for (RecordType recType : values()) {
            BY_CODE.put(recType.getCode(), recType);
            // TRANSITBOX and LOCALBIB have no class and both map under a null key, so the later
            // one, LOCALBIB, wins and getByRecordClass(null) returns it.
            BY_CLASS.put(recType.getRecordClass(), recType);
            BY_SYSFLAVOR.get(recType.getSystemFlavor()).add(recType);
        }
        INNREACH_TYPES = BY_SYSFLAVOR.get(SystemFlavor.INNREACH);
    }

    private char m_cCode;
    private Class m_recordClass;
    private SystemFlavor m_flavor;

    private RecordType(char cCode, Class<? extends Record> recordClass) {
        this(cCode, recordClass, SystemFlavor.STANDARD);
    }

    private RecordType(char cCode, Class<? extends Record> recordClass, SystemFlavor flavor) {
        m_cCode = cCode;
        m_recordClass = recordClass;
        m_flavor = flavor;
    }

    /**
     * Return the record type having the specified code string.
     * @param pValue  Code string
     * @return  Record type or null if none exists
     */
    public static RecordType getByCodeString(String pValue) {
        // Only the first character counts, so "bx" resolves like "b"; null or empty input gives
        // null.
        return pValue == null || pValue.isEmpty() ? null : getByCode(pValue.charAt(0));
    }
    
    /**
     * Return the record type having the specified code.
     * @param cCode  Code
     * @return  Record type or null if none exists
     */
    public static RecordType getByCode(char cCode) {
        return BY_CODE.get(cCode);
    }

    public static RecordType getByRecordClass(Class recordClass) {
        return BY_CLASS.get(recordClass);
    }

    public static Set<RecordType> getAllBySystemFlavor(SystemFlavor flavor) {
        return Collections.unmodifiableSet(BY_SYSFLAVOR.get(flavor));
    }

    /**
     * The record type code is taken from bits 32 to 47 of the record hash.
     */
    public static RecordType getFromRecordHash(long number) {
        // Masks bits 32 to 47 and shifts them down: 0x0000006200000007L yields 0x62, the code of
        // BIB.
        int newVal = (int) ((0x0000ffff00000000l & number) >> 32);
        return getByCode((char) newVal);
    }

    /**
     * Return the code for this record type.
     * @return  The code
     */
    public char getCode() {
        return m_cCode;
    }
    
    public String getCodeStr() {
        return String.valueOf( m_cCode );
    }

    /**
     * Return the class for this record type.
     * @return  The class
     */
    public Class getRecordClass() {
        return m_recordClass;
    }

    public SystemFlavor getSystemFlavor() {
        return m_flavor;
    }

    public String toString() {
        // Prints the code, so BIB shows as "b"; use name() for the constant's name.
        return String.valueOf(getCode());
    }

    /**
     * The following methods determine how record types are converted between Java and C according to the current system mode
     */

    public static RecordType convertForJava(RecordType recType) {
        SystemFlavor flavor = SystemFlavor.getCurrentSystemMode();
        if (flavor == SystemFlavor.INNREACH) {
            // In INNREACH mode the INNREACH types, BIB and EXTERNAL pass through, ITEM becomes
            // INST, and any other type, such as ORDER, becomes null.
            if (INNREACH_TYPES.contains(recType) || recType == BIB || recType == EXTERNAL) {
                return recType;
            } else if (recType == ITEM) {
                return INST;
            }
            return null;
        } else {
            // In other modes INST becomes ITEM, the remaining INNREACH types become null, and all
            // others pass through unchanged.
            if (recType == INST) {
                return ITEM;
            } else if (INNREACH_TYPES.contains(recType)) {
                return null;
            }
            return recType;
        }
    }

    public static RecordType convertForC(RecordType recType) {
        SystemFlavor flavor = SystemFlavor.getCurrentSystemMode();
        if (flavor == SystemFlavor.INNREACH) {
            // This mirrors convertForJava for INST, so in INNREACH mode ITEM becomes INST going
            // into Java and ITEM again coming out; EXTERNAL passes into Java but becomes null
            // here.
            if (recType == INST) {
                return ITEM;
            } else if (INNREACH_TYPES.contains(recType)) {
                return null;
            } else if (recType == BIB) {
                return BIB;
            }
            return null;
        } else {
            // INST is an INNREACH type, so outside INNREACH mode it becomes null here, even though
            // convertForJava turns it into ITEM.
            if (INNREACH_TYPES.contains(recType)) {
                return null;
            }
            return recType;
        }
    }

}
