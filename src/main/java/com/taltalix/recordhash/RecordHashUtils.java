package com.taltalix.recordhash;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.util.Maps;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Non-instantiable holder of static utility methods.
 */
public final class RecordHashUtils {

    /**
     * Only these types can have accounting-unit subranges; recTypeCanBeMultiUnit is false for
     * every other type.
     */
    private static final EnumSet<RecordType> MULTI_RECTYPES = EnumSet.of(RecordType.ORDER,
            RecordType.HOLDING, RecordType.INVOICE, RecordType.VENDOR, RecordType.LICENSE);

    private static final Map<SystemFlavor, Set<RecordType>> MANAGED_RECTYPES = initManagedRecTypes();

    /**
     * Built once at class load with an entry for every flavor, so a lookup by a non-null flavor
     * never returns null.
     */
    private static Map<SystemFlavor, Set<RecordType>> initManagedRecTypes() {
        Map<SystemFlavor, Set<RecordType>> map = Maps.newEnumMap(SystemFlavor.class);
        for (SystemFlavor sysType : SystemFlavor.values()) {
            EnumSet<RecordType> recset = null;
            if (sysType != SystemFlavor.INNREACH) {
                recset = EnumSet.noneOf(RecordType.class);
                recset.addAll(RecordType.getAllBySystemFlavor(sysType));
                // TRANSITBOX and EXTERNAL are left out even when the flavor lists them.
                recset.remove(RecordType.TRANSITBOX);
                recset.remove(RecordType.EXTERNAL);
            } else {
                // INNREACH uses a fixed set instead of the types its flavor defines.
                recset = EnumSet.of(RecordType.BIB, RecordType.INST);
            }
            map.put(sysType, Collections.unmodifiableSet(recset));
        }
        return map;
    }

    private RecordHashUtils() {
        throw new AssertionError();
    }

    /**
     * @return true if the given record type supports multiple units, false otherwise.
     */
    public static boolean recTypeCanBeMultiUnit(RecordType recType) {
        return MULTI_RECTYPES.contains(recType);
    }

    /**
     * @return The record types managed in the current mode.  Excludes experimental types.
     *         Never null. Sets are immutable.
     */
    public static Set<RecordType> getManagedRecTypes() {
        return getManagedRecTypes(SystemFlavor.getCurrentSystemMode());
    }

    /**
     * @return The managed record types for the given mode.  Excludes experimental types.
     *         Never null. Sets are immutable.
     */
    public static Set<RecordType> getManagedRecTypes(SystemFlavor flavor) {
        return MANAGED_RECTYPES.get(flavor);
    }
}
