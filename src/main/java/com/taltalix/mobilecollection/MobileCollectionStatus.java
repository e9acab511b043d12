/*
 * Fixed set of collection status values, each built once as a shared constant holding its raw
 * description and the string fetched for it from the shared milstring instance. parseInt maps
 * codes 1 to 5 onto these constants and any other code onto UNKNOWN.
 */
package com.taltalix.mobilecollection;

import com.taltalix.milstring;

/**
 * Mobile Collection status enumeration type object
 */
/* package */
class MobileCollectionStatus {
    private String m_sDescription;
    private String m_IntDescription;   // Internationalized description String
    /**
     * Must stay declared above the constants, since static fields initialize in text order and it
     * would still be null when their constructors call getString.
     */
    private static final milstring m_String = milstring.getInstance();

    private MobileCollectionStatus() {};

    private MobileCollectionStatus ( String status )
    {
        m_sDescription          = status;
        // Fetched once here, so toString returns this stored value without repeating the lookup.
        m_IntDescription        = m_String.getString ( m_sDescription );
    }

    /**
     * Only these six instances are ever built, so statuses can be compared with ==.
     */
    public static final MobileCollectionStatus INACTIVE
                = new MobileCollectionStatus ( "Inactive" );

    public static final MobileCollectionStatus ACTIVE
                = new MobileCollectionStatus ( "Active" );

    public static final MobileCollectionStatus COMPLETED
                = new MobileCollectionStatus ( "Route Complete" );

    public static final MobileCollectionStatus LATE
                = new MobileCollectionStatus ( "Late" );

    public static final MobileCollectionStatus DUE
                = new MobileCollectionStatus ( "Due" );

    public static final MobileCollectionStatus UNKNOWN
                = new MobileCollectionStatus ( "Unknown" );

    /**
     * @return untranslated description string
     */
    public String toDescString() {
        return m_sDescription;
    }

    /**
     * Return the internationalized string representation of this status
     * @return string representation
     */
    @Override
    public String toString () {
        return m_IntDescription;
    }

    /**
     * Return status instance for argument <code>status</code>
     * @param status
     * @return status instance
     */
    public static MobileCollectionStatus parseInt(int status) {
        // For example, 4 yields LATE, while 0, 6 or a negative code falls through to UNKNOWN.
        if (status == 1)
            return INACTIVE;
        if (status == 2)
            return ACTIVE;
        if (status == 3)
            return COMPLETED;
        if (status == 4)
            return LATE;
        if (status == 5)
            return DUE;
        return UNKNOWN;
    }

} // MobileCollectionStatus
