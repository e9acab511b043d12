/*
 * Classifies a program section from its status letter, registration mode letter, registration
 * window and seat counts into one private status code. It then renders that code either as a
 * lowercase token (getSectionStatus) or as a display message (getSectionStatusMsg). Both public
 * methods run the same getSectionStatusCode, so for the same inputs the token and the message
 * describe one state. The checks go in a fixed order, with the first match winning: section
 * status, registration mode, dates against the current clock, then capacity. Results depend on the
 * moment of the call, since the date checks use new Date().
 */
package com.taltalix.record2.program;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SectionStatusUtil
{
    /**
     * Internal only; callers see just the strings mapped from these codes.
     */
    private enum SectionStatusCode
    {
        SECTION_INACTIVE,
        SECTION_CANCELED,
        SECTION_REG_CLOSE,
        SECTION_REG_PENDING,
        SECTION_FULL,
        SECTION_REG_OPEN_REGISTER,
        SECTION_REG_OPEN_WAITLIST,
        PROGRAM_NO_REG,
        PROGRAM_SPECIAL_REG,
        PROGRAM_ANNOUNCEMENT,
        PROGRAM_MEDIATED_REG,
        PROGRAM_NEVER_REG
    }


    public static String getSectionStatus(Character sectionStatus,
                                    Character regPossible,
                                    Date regOpenDate,
                                    Date regCloseDate,
                                    int maxRegistrations,
                                    int maxWailists,
                                    int numRegistered,
                                    int numWaitlisted,
                                    Date lastSessionStartDate)
    {
        SectionStatusCode sectionStatusEnum = getSectionStatusCode(sectionStatus, regPossible, regOpenDate, regCloseDate,
                                                               maxRegistrations, maxWailists, numRegistered, numWaitlisted, 
                                                               lastSessionStartDate);
         return getSectionStatusCodeStr(sectionStatusEnum);
    }
    
    public static String getSectionStatusMsg(Character sectionStatus,
                                    Character regPossible,
                                    Date regOpenDate,
                                    Date regCloseDate,
                                    int maxRegistrations,
                                    int maxWailists,
                                    int numRegistered,
                                    int numWaitlisted,
                                    Date lastSessionStartDate)
    {
        SectionStatusCode sectionStatusCode = getSectionStatusCode(sectionStatus, regPossible, regOpenDate, regCloseDate,
                                                               maxRegistrations, maxWailists, numRegistered, numWaitlisted, 
                                                               lastSessionStartDate);
        
        // The seats shown are recomputed as maxRegistrations minus numRegistered, and the waitlist
        // count is passed through as given.
        return getSectionStatusMsgStr(sectionStatusCode, regOpenDate, 
                                     getNumSeatsAvailable(maxRegistrations, numRegistered), numWaitlisted);
    }


    private static SectionStatusCode getSectionStatusCode(Character sectionStatus,
                                                      Character regPossible,
                                                      Date regOpenDate,
                                                      Date regCloseDate,
                                                      int maxRegistrations,
                                                      int maxWaitlists,
                                                      int numRegistered,
                                                      int numWaitlisted,
                                                      Date lastSessionStartDate)
    {
        // Check for an inactive or cancelled section.
        if (sectionStatus != null)
        {
            // A null status skips these checks. Any non-letter, such as a digit or '-', counts as
            // inactive; only lowercase 'i' and 'c' are matched, so 'I' falls through.
            if ((!Character.isLetter(sectionStatus)) || (sectionStatus.equals('i')))
            {
                return SectionStatusCode.SECTION_INACTIVE;
            }
            else if (sectionStatus.equals('c'))
            {
                return SectionStatusCode.SECTION_CANCELED;
            }
        }
        
        // regPossible must be non-null, since equals is called on it. These mode letters win over
        // the dates, so a section with mode 'f' reports no registration even without an open date.
        if ( regPossible.equals('f') )
        {
            return SectionStatusCode.PROGRAM_NO_REG;
        }
        else if ( regPossible.equals('s') )
        {
            return SectionStatusCode.PROGRAM_SPECIAL_REG;
        }
        else if (regPossible.equals('a'))
        {
            return SectionStatusCode.PROGRAM_ANNOUNCEMENT;
        }
        else if ( regPossible.equals('m') )
        {
            return SectionStatusCode.PROGRAM_MEDIATED_REG;
        }
        else if ( regPossible.equals('n') )
        {
            return SectionStatusCode.PROGRAM_NEVER_REG;
        }
        else if (regOpenDate == null)
        {
            // Without an open date, registration is treated as closed.
            return SectionStatusCode.SECTION_REG_CLOSE;
        }
        
        // Unless a section close date has been specified, use the 
        // last session's start date.
        if (regCloseDate == null)
        {
            // After this the close date must be non-null, because compareTo below dereferences it.
            regCloseDate = lastSessionStartDate;
        }

        Date now = new Date();
        // Both bounds are inclusive: exactly at the open time compareTo returns 0, which is not
        // pending, and exactly at the close time 0 is not closed.
        if (now.compareTo(regOpenDate) < 0)                       // Registration has not opened yet.
        {
            return SectionStatusCode.SECTION_REG_PENDING;
        }
        else if (now.compareTo(regCloseDate) > 0)                 // Registration has closed.
        {
            return SectionStatusCode.SECTION_REG_CLOSE;
        }

        // Fullness is checked before seat counts, so a full section never reports register or
        // waitlist.
        if (isRegistrationFull(maxRegistrations, maxWaitlists, numRegistered, numWaitlisted))
        {
            return SectionStatusCode.SECTION_FULL;
        }
        
        int seatsAvailable = getNumSeatsAvailable(maxRegistrations, numRegistered);
        // Direct registration needs a free seat and an empty waitlist; e.g. 2 free seats with 1
        // person waiting still gives waitlist.
        if (seatsAvailable > 0 && numWaitlisted <= 0)
        {
            return SectionStatusCode.SECTION_REG_OPEN_REGISTER;
        }
        else
        {
            // waitlist registration
            return SectionStatusCode.SECTION_REG_OPEN_WAITLIST;
        }
    }
    
  
    /**
     * Can be negative when more are registered than allowed, e.g. 10 max and 12 registered gives
     * -2.
     */
    private static int getNumSeatsAvailable(int maxRegistrations, int numRegistered)
    {
            return maxRegistrations - numRegistered;
    }


    /**
     * With a waitlist cap, only the waitlist decides fullness: 20 of 20 registered with 3 of 5
     * waitlisted is not full. With a cap of 0 or less, 20 registered of 20 is full.
     */
    private static boolean isRegistrationFull(int maxRegistrations, int maxWailists, int numRegistered,
                                              int numWaitlisted)
    {
        if (maxWailists > 0)
        {
            return numWaitlisted >= maxWailists;
        }
        else
        {
            return numRegistered >= maxRegistrations;
        }
        
    }
    
    private static String getSectionStatusMsgStr( SectionStatusCode sectionStatus, Date regOpenDate, int numSeatsAvailable, int numWaitlisted )
    {
        // PROGRAM_ANNOUNCEMENT and PROGRAM_NEVER_REG have no case and fall to the empty message.
        switch ( sectionStatus )
        {
            case SECTION_INACTIVE:
                return "Inactive";
            case SECTION_CANCELED:
                return "Cancelled";
            case SECTION_REG_CLOSE:
                return "Closed";
            case SECTION_REG_PENDING:
            {
                // hh is the 1-12 hour, so half past noon prints as 12:30PM; the AM/PM text follows
                // the default locale.
                SimpleDateFormat format = new SimpleDateFormat( "MM-dd-yy hh:mma" );
                return "Registration Opens " + format.format( regOpenDate );
            }
            case SECTION_FULL:
                return "Program Full";
            case SECTION_REG_OPEN_REGISTER:
                // The count is printed as given, e.g. 3 gives "3 Seats Remaining".
                return numSeatsAvailable + " Seats Remaining";
            case SECTION_REG_OPEN_WAITLIST:
                // Also reached with zero free seats and nobody waiting, which prints "0 on
                // Waitlist".
                return numWaitlisted + " on Waitlist";
            case PROGRAM_NO_REG:
                return "No Registration Required";
            case PROGRAM_SPECIAL_REG:
                return "See Note for Registration Info";
            case PROGRAM_MEDIATED_REG:
                return "Please Contact the Library to Register";
            default:
                return "";
        }
    }
    
    private static String getSectionStatusCodeStr( SectionStatusCode sectionStatus )
    {
        // Every code has a token except PROGRAM_ANNOUNCEMENT, which falls to the empty default.
        switch ( sectionStatus )
        {
            case SECTION_INACTIVE:
                return "inactive";
            case SECTION_CANCELED:
                return "cancelled";
            case SECTION_REG_CLOSE:
                return "regclosed";
            case SECTION_REG_PENDING:
                return "regpending";
            case SECTION_FULL:
                return "sectionfull";
            case SECTION_REG_OPEN_REGISTER:
                return "register";
            case SECTION_REG_OPEN_WAITLIST:
                return "waitlist";
            case PROGRAM_NO_REG:
                return "noreg";
            case PROGRAM_SPECIAL_REG:
                return "specialreg";
            case PROGRAM_MEDIATED_REG:
                return "mediatedreg";
            case PROGRAM_NEVER_REG:
                return "neverreg";
            default:
                return "";
        }
    }
}
