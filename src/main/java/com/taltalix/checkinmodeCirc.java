/*
 * No-patron check-in mode registered under the CHECKIN_MODE option key.
 */
package com.taltalix;

public class checkinmodeCirc extends checkinmode
{

    public checkinmodeCirc()
    {
        super(OptionKey.CHECKIN_MODE, "&Check-In (No Patron)",
              "Check-In_CIRC", "CHECK-IN (NO PATRON)");
    }    
}
