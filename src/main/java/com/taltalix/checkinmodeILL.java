/*
 * The same no-patron check-in mode, registered under the CHECKIN_MODE_ILL option key.
 */
package com.taltalix;

public class checkinmodeILL extends checkinmode
{

    public checkinmodeILL()
    {
        super(OptionKey.CHECKIN_MODE_ILL, "&Check-In (No Patron)",
              "Check-In_CIRC", "CHECK-IN (NO PATRON)");
    }    
}
