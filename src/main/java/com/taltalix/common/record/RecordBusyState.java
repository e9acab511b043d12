/*
 * Defines the three busy states a record can be left in during commit as shared instances, each
 * holding a lowercase code; getBusyState maps a code back to its instance, so callers can compare
 * states with ==.
 */
package com.taltalix.common.record;

/**
 * An enumeration for types of record locking during commit.
 */
public final class RecordBusyState
{
    private String code;
    private RecordBusyState(String code)
    {
        this.code = code;
    }


    /**
     * Matching is exact and case-sensitive against each constant's code; null or any other string,
     * such as "Unbusy", yields null.
     */
    public static RecordBusyState getBusyState(String s)
    {
        if (s != null)
        {
            if (s.equals(UNBUSY.toString()))
                return UNBUSY;
            else if (s.equals(LEAVEBUSY.toString()))
                return LEAVEBUSY;
            else if (s.equals(LEAVEBUSY_CLEAR.toString()))
                return LEAVEBUSY_CLEAR;
        }
        return null;
    }

    public String toString()
    {
        return code;
    }

    /** UNBUSY */
    public static final RecordBusyState UNBUSY =
        new RecordBusyState("unbusy");
    /** LEAVEBUSY */
    public static final RecordBusyState LEAVEBUSY =
        new RecordBusyState("leavebusy");
    /** LEAVEBUSY_CLEAR */
    public static final RecordBusyState LEAVEBUSY_CLEAR =
        new RecordBusyState("leavebusy_clear");

} //class RecordBusyState
