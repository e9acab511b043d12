/*
 * Orders registration requests newest first by creation time, the same rule as
 * RegistrationRequest.compareTo, for places that need a separate Comparator.
 */
package com.taltalix.programreg.webapp;

import java.util.Comparator;

public class RegistrationRequestComparator  implements Comparator<RegistrationRequest> {


    public int compare(RegistrationRequest o1, RegistrationRequest o2) {
        final long d1 = o1.getCreationTimeStamp();
        final long d2 = o2.getCreationTimeStamp();
        if (d1 == d2) {
            return 0;
        }
        if (d1 > d2) {
            return -1;
        } else {
            return 1;
        }
    }
}
