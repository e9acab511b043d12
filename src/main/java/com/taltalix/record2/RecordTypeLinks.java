package com.taltalix.record2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that holds information about how record types are linked to one another.
 */
public class RecordTypeLinks {

    /**
     * Return an array of record types that that the specified record argument can be linked to as a parent.
     *
     * @param recordType record type whose parent record types are to be listed.
     * @return array of records which can be a parent of the specified record argument; may be null if the record is a
     *         root.
     */
    private static RecordType[] _getArrayParentRecordTypes(RecordType recordType) {
        // Null means the type has no parent type and is a root. Any constant not listed falls
        // through to null.
        switch (recordType) {
        case ORDER:
            return new RecordType[]{RecordType.BIB, RecordType.RESOURCE};
        case HOLDING:
            return new RecordType[]{RecordType.BIB,};
        case ITEM:
            return new RecordType[]{RecordType.BIB, RecordType.HOLDING, RecordType.VOLUME,};
        case LOCALITEM:
            return new RecordType[]{RecordType.INST,};
        case VOLUME:
            return new RecordType[]{RecordType.BIB,};
        case LICENSE:
            return new RecordType[]{RecordType.RESOURCE,};
        case COURSE:
            return new RecordType[]{RecordType.BIB, RecordType.ITEM,};
        case BIB:
        case PATRON:
        case INVOICE:
        case VENDOR:
        case RESOURCE:
        case CONTACT:
        case PROGRAM:
        case SECTION:
        case EXTERNAL:
        case TRANSITBOX:
        case COMMUNITY:
        case COLLECTION:
        case DIGITEM:
        case MEMBER:
        case LOCALBIB:
        case INST:
        case LOCALHOLDING:
        case LOCALORDER:
        case AUTHORITY:
        default:
            return null;
        }
    }

    /**
     * Never null, since roots give an empty list. Both list kinds are fixed-size, so callers
     * cannot add or remove.
     */
    public static Collection<RecordType> getParentRecordTypes(RecordType recordType) {
        RecordType[] types = _getArrayParentRecordTypes(recordType);
        if (types == null)
            return Collections.emptyList();

        return Arrays.asList(types);
    }

    private static Map<RecordType, Collection<RecordType>> m_hChild = new ConcurrentHashMap<RecordType, Collection<RecordType>>();

    /**
     * Derived by inverting the parent table and cached per parent. BIB yields ORDER, HOLDING,
     * ITEM, COURSE, VOLUME, in enum order. The cached list itself is returned and shared by all
     * callers.
     */
    public static Collection<RecordType> getChildRecordTypes(RecordType parent) {
        Collection<RecordType> lTypes = m_hChild.get(parent);
        if (lTypes == null) {
            lTypes = new ArrayList<RecordType>();

            // Iterate all record types looking for the current one being a parent. If it is, add it; the
            // filled list is cached after the loop.
            for (RecordType child : RecordType.values()) {
                if (getParentRecordTypes(child).contains(parent)) {
                    lTypes.add(child);
                }
            }
            m_hChild.put(parent, lTypes);
        }

        return lTypes;
    }

    /**
     * Children come first, then parents, in a new list on each call.
     */
    public static Collection<RecordType> getLinkedRecordTypes(RecordType recordType) {
        Collection<RecordType> all = new ArrayList<RecordType>();
        all.addAll(getChildRecordTypes(recordType));
        all.addAll(getParentRecordTypes(recordType));
        return all;
    }

    /**
     * Return an array of record types that the specified record argument can be associated with.
     *
     * @param recordType record type whose associated record types are to be listed.
     * @return array of records which can be associated with the specified record argument; may be null if no
     *         associations for the record type exist
     */
    private static RecordType[] _getArrayAssociatedRecordTypes(RecordType recordType) {
        // Associations are listed in both directions: ORDER and RESOURCE, ITEM and PATRON, COURSE
        // and BIB.
        switch (recordType) {
        case ORDER:
            return new RecordType[]{RecordType.RESOURCE};
        case ITEM:
            return new RecordType[]{RecordType.PATRON,};
        case COURSE:
            return new RecordType[]{RecordType.BIB,};
        case BIB:
            return new RecordType[]{RecordType.COURSE,};
        case PATRON:
            return new RecordType[]{RecordType.ITEM,};
        case RESOURCE:
            return new RecordType[]{RecordType.ORDER,};
        case HOLDING:
        case LOCALITEM:
        case VOLUME:
        case LICENSE:
        case INVOICE:
        case VENDOR:
        case CONTACT:
        case PROGRAM:
        case SECTION:
        case EXTERNAL:
        case TRANSITBOX:
        case COMMUNITY:
        case COLLECTION:
        case DIGITEM:
        case MEMBER:
        case LOCALBIB:
        case INST:
        case LOCALHOLDING:
        case LOCALORDER:
        case AUTHORITY:
        default:
            return null;
        }
    }

    /**
     * Like getParentRecordTypes, this returns an empty list, never null, for types without
     * associations.
     */
    public static Collection<RecordType> getAssociatedRecordTypes(RecordType recordType) {
        RecordType[] types = _getArrayAssociatedRecordTypes(recordType);
        if (types == null)
            return Collections.emptyList();

        return Arrays.asList(types);
    }

}
