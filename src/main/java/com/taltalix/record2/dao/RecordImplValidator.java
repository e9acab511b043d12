/*
 * Decides for each RecordType whether records of that type are allowed under the current system
 * flavor, and throws UnsupportedOperationException for any that are not. The allowed set is
 * computed into a static array indexed by enum ordinal when an instance is constructed. Until
 * then, both validate methods do nothing.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.SystemFlavor;
import com.taltalix.util.Lists;

import java.util.Collection;

public class RecordImplValidator
{
    /**
     * Static state shared across instances: the first construction switches checking on, and each
     * later construction recomputes the array.
     */
    private static boolean  initialized = false;
    private static boolean[] isValidType = new boolean[RecordType.values().length];

    public RecordImplValidator()
    {
        initialize();
    }

    private static void initialize()
    {
        initialized = true;

        Collection<RecordType> validTypes = Lists.newArrayList();

        // InnReach servers allow their own flavor's types plus BIB; every other server allows the
        // STANDARD and SYMPOSIA types together.
        if (SystemFlavor.isInnReach())
        {
            validTypes.addAll(RecordType.getAllBySystemFlavor(SystemFlavor.INNREACH));
            validTypes.add(RecordType.BIB);
        }
        else
        {
            validTypes.addAll(RecordType.getAllBySystemFlavor(SystemFlavor.STANDARD));
            validTypes.addAll(RecordType.getAllBySystemFlavor(SystemFlavor.SYMPOSIA));
        }

        // Entries are only ever set to true, so re-running initialize never removes a type that an
        // earlier run allowed.
        for (RecordType validType: validTypes)
            isValidType[validType.ordinal()] = true;
    }

    static void validate(RecordType recType)
    {
        if (initialized)
            checkInnReach(recType, null);
    }

    static void validate(RecordId id)
    {
        if (initialized)
            checkInnReach(id.getRecordType(), id);
    }

    /**
     * A null thisRecId leaves the id off the message. The wording depends on the flavor:
     * non-InnReach servers get the fixed disabled message, and InnReach servers name the current
     * mode and the rejected type.
     */
    private static void checkInnReach(RecordType recType, RecordId thisRecId)
    {
        // Nothing to check
        //
        if (isValidType[recType.ordinal()])
            return;

        // Non-InnReach servers get their own error message
        //
        if (!SystemFlavor.isInnReach())
        {
            String msg = "InnReach Records are disabled on non-InnReach servers.";

            if (thisRecId != null)
                msg += " RecordId=" + thisRecId.toDisplayString();

            throw new UnsupportedOperationException(msg);
        }

        // Otherwise, the record type is not supported by the current system flavor
        //
        String msg = String.format("System flavor '%s' does not support record type '%s'", SystemFlavor.getCurrentSystemMode(), recType);

        if (thisRecId != null)
            msg += " RecordId=" + thisRecId.toDisplayString();

        throw new UnsupportedOperationException(msg);
    }
}
