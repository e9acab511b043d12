/*
 * Reports whether record-hash lookup is available, which is true only when the system flavor is
 * InnReach.
 */
package com.taltalix.record2.dao.util;

import com.taltalix.record2.SystemFlavor;

public final class IncrementalDeployments {
    private IncrementalDeployments() {}

    public static boolean hasRecordHashLookup() {
        return SystemFlavor.isInnReach();
    }
}
