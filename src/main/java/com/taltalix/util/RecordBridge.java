package com.taltalix.util;

import com.taltalix.record.RecordID;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts between the classic record classes (record.RecordType, record.RecordID) and the
 * service record classes (record2.RecordType, record2.RecordKey). Both type sets share the
 * one-letter record code: the classic type's identifier is the record2 type's code.
 */
public final class RecordBridge {

    private RecordBridge() {
    }

    /**
     * The record2 type with the classic type's code, or null for a classic type without one
     * (fund, routing, ...).
     */
    public static RecordType convertRecordType(com.taltalix.record.RecordType type) {
        if (type == null) {
            return null;
        }
        String code = type.getIdentifier();
        return code.length() == 1 ? RecordType.getByCodeString(code) : null;
    }

    /**
     * The record2 types of the given classic types, in their order; types without a record2 type
     * are left out. The collection returned can be changed by the caller.
     */
    public static Collection<RecordType> convertRecordType(com.taltalix.record.RecordType[] types) {
        Collection<RecordType> result = new ArrayList<RecordType>();
        if (types != null) {
            for (com.taltalix.record.RecordType type : types) {
                RecordType converted = convertRecordType(type);
                if (converted != null && !result.contains(converted)) {
                    result.add(converted);
                }
            }
        }
        return result;
    }

    /**
     * The classic type with the record2 type's code, or null when there is none.
     */
    public static com.taltalix.record.RecordType convertRecord2Type(RecordType type) {
        if (type == null) {
            return null;
        }
        try {
            return com.taltalix.record.RecordType.getRecordType(type.getCodeStr());
        } catch (com.taltalix.record.RecordType.UnknownRecordType e) {
            return null;
        }
    }

    /**
     * The record key of a classic record ID: same type, number and campus.
     */
    public static RecordKey getKey(RecordID id) {
        if (id == null) {
            return null;
        }
        return new RecordKey(convertRecordType(id.getRecordType()), id.getRecordNumber(), id.getCampus());
    }
}
