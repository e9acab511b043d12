/*
 * In-memory ProgramManager whose only working state is ten Program holders keyed 0 to 9, each
 * starting with the exact-result flag false. isRightResultExact and setRightResultExact route a
 * RecordKey to a holder by the last decimal digit of its record number, so records sharing that
 * digit share one flag. isEnabled always returns true and getDaysTillNextSession always returns
 * -42. Every other operation throws UnsupportedOperationException.
 */
package com.taltalix.record2.program;

import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryProgramManager implements ProgramManager
{
    private Map<Integer,Program> programs = new HashMap<Integer,Program>();
    
    /**
     * Keys 0 to 9 match the single digits that getLastDigit returns, so a lookup for any one-digit
     * result finds a holder.
     */
    public InMemoryProgramManager()
    {
        programs.put( 0, new Program( false ) );
        programs.put( 1, new Program( false ) );
        programs.put( 2, new Program( false ) );
        programs.put( 3, new Program( false ) );
        programs.put( 4, new Program( false ) );
        programs.put( 5, new Program( false ) );
        programs.put( 6, new Program( false ) );
        programs.put( 7, new Program( false ) );
        programs.put( 8, new Program( false ) );
        programs.put( 9, new Program( false ) );
    }
        
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * this class acts as a fake program object;
     * the final digit of the record number selects which one is used
     */
    public static class Program
    {
        /**
         * Boxed flag; the constructor calls and setter uses in this class only pass non-null
         * values, so the unboxing at the lookups never meets null.
         */
        private Boolean isRightResultExact;

        public Program(Boolean isRightResultExact)
        {
            this.isRightResultExact = isRightResultExact;
        }

        public Boolean isRightResultExact()
        {
            return isRightResultExact;
        }

        public void setRightResultExact(Boolean rightResultExact)
        {
            isRightResultExact = rightResultExact;
        }
    }

    public List<String> getConflictingSections(String locationCode, String startDate, int durationMins)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isRightResultExact( RecordKey recordKey)
    {
        return programs.get( getLastDigit( recordKey ) ).isRightResultExact();
    }

    public void setRightResultExact( RecordKey recordKey, boolean isRightResultExact )
    {
        // Writes into a shared holder, so setting record 15 also changes what isRightResultExact
        // reports for record 25.
        programs.get( getLastDigit( recordKey ) ).setRightResultExact( isRightResultExact );
    }

    /**
     * Takes the last character of the record number's decimal text, e.g. 1234 becomes "1234", then
     * "4", then 4. A null key maps to holder 0.
     */
    private int getLastDigit( RecordKey recordKey )
    {
        if ( recordKey != null )
        {
            String str = String.valueOf( recordKey.getRecordNumber() );
            return Integer.parseInt( str.substring( str.length() - 1 ) );
        }
        else
        {
            return 0;
        }
    }

    public Set<SessionAttendance> getSessionAttendance( SessionKey sessionKey )
    {
       throw new UnsupportedOperationException();
    }

    public void setSessionAttendance( SessionKey sessionKey, Set<RegistrationKey> regKey, boolean attended )
    {
        throw new UnsupportedOperationException();
    }
    
    public void setSessionAttendanceCount( SessionKey sessionKey, int totalAttended )
    {
        throw new UnsupportedOperationException();
    }

    public void setAttendanceTrackingMode(SessionKey s, String newMode) {
        throw new UnsupportedOperationException();
    }
    
    public List<CalendarEvent> findCalendarEvents(CalendarSearchCriteria searchCriteria)
    {
        throw new UnsupportedOperationException();
    }

    public Collection<SessionAttendance> findAllSessionAttendances( int startIndex, int pageSize )
    {
        throw new UnsupportedOperationException();
    }

    public String uploadSessionAttendances( Collection<SessionAttendance> attendances )
    {
        throw new UnsupportedOperationException();
    }

    public int getDaysTillNextSession( RecordKey recordKey )
    {
        return -42;
    }
}
