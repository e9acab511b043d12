/*
 * Pairs a session and a registration with an attended count.
 */
package com.taltalix.record2.program;

public interface SessionAttendance
{
    public SessionKey getSessionKey();
    public RegistrationKey getRegistrationKey();
    public int getTotalAttended();
}
