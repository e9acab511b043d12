/*
 * Converts library-hours entries between pipe-separated genrec text and LibraryCalendarStub
 * objects, as location|day, ??? or date|open HHmm|close HHmm|role|editable location. toDSObject
 * runs parse to build a pending stub for the base class edit methods. toGenrecString rebuilds the
 * shared static libCalList from branchManager and prints it, and saveAll uploads that list. A
 * named day is stored as its map key minus one, the ??? wildcard as -2 and a calendar date as -1.
 */
package com.taltalix.genrec.libcal;

import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.LibraryCalendarStub;

import java.time.LocalTime;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class to manage genrec Library Hours.
 */
public class HOpenGenrecable extends LibCalGenrecable {
    private static final Logger logger = Logger.getLogger(HOpenGenrecable.class);

    public static final String DFILE_NAME = "libhours";

    /**
     * Negative, so toGenrecString's 0 to 6 check lets it fall through to the wildcard branch.
     */
    private static final int i_wildcardDayOfWeek = -2;
    private static final String s_wildcardDayOfWeek = "???";

    private DaysClosedDateParser dateParser = new DaysClosedDateParser();

    private static final ArrayList<LibraryCalendarStub> libCalList = new ArrayList<LibraryCalendarStub>();

    @Override
    protected ArrayList<LibraryCalendarStub> getLibCalList() {
        return libCalList;
    }

    /**
     * Left-pads short values with zeros to four digits and reads two digits of hours and two of
     * minutes: 930 becomes 0930, i.e. 09:30; 5 becomes 00:05; 12345 is read as 12:34.
     */
    private LocalTime textElemToTime(String element) {
        String tmpHour = element;
        if (tmpHour.length() < 4) {
            tmpHour = "0000".substring(0, 4 - tmpHour.length()) + tmpHour;
        }
        LocalTime time = null;
        try {
            // Non-digit text gives null with a log line, but an out-of-range value such as 2500
            // throws DateTimeException from LocalTime.of, which reaches toDSObject's catch and
            // drops the line.
            time = LocalTime.of(Integer.valueOf(tmpHour.substring(0, 2)), Integer.valueOf(tmpHour.substring(2, 4)));
        } catch (NumberFormatException nfe) {
            logger.info("failed Integer.valueOf for substringgs of tmpHour=[" + tmpHour + "]");
        }
        return time;
    }

    /**
     * Parse day of week or specific date and set corresponding field in the
     * stub.
     */
    private void setDayOfWeekAndAbsDate(LibraryCalendarStub libCalImpl, String tmpDayOrDate) {
        boolean isDayOfWeek = false;

        // A matching day name sets the day to its map key minus one, the mapping toGenrecString
        // reverses with plus one.
        for (Map.Entry<Integer, String> me : LibCalUtils.getDayOfWeekMap().entrySet()) {
            if (me.getValue().equalsIgnoreCase(tmpDayOrDate)) {
                libCalImpl.setDayOfWeek(me.getKey() - 1);
                isDayOfWeek = true;
            }
        }

        if (s_wildcardDayOfWeek.equalsIgnoreCase(tmpDayOrDate)) {
            libCalImpl.setDayOfWeek(i_wildcardDayOfWeek);
            isDayOfWeek = true;
        }

        // Neither a day name nor ???, so the field is a date: the day becomes -1, a blank field
        // leaves the start day null, and a malformed one throws WrongDateException.
        if (!isDayOfWeek) {
            libCalImpl.setDayOfWeek(-1);
            MonthDay monthDay = dateParser.parseMonthDay(tmpDayOrDate);
            libCalImpl.setDaysClosedStartDay(monthDay);
        }
    }

    private LibraryCalendarStub parse(String[] elements) {
        LibraryCalendarStub libCalImpl = new LibraryCalendarStub(null);

        // Each field is set only if present; split drops trailing empty fields, so a line ending
        // in || leaves those setters uncalled.
        if (elements.length > 0) { // LOCATION PATTERN
            libCalImpl.setLocationCodePattern(elements[0]);
        }

        if (elements.length > 1) { // DAY/DATE
            setDayOfWeekAndAbsDate(libCalImpl, elements[1]);
        }

        if (elements.length > 2) { // TIME OPEN
            LocalTime time = textElemToTime(elements[2]);
            libCalImpl.setTimeOpen(time);
        }

        if (elements.length > 3) { // TIME CLOSE
            LocalTime time = textElemToTime(elements[3]);
            libCalImpl.setTimeClose(time);
        }

        if (elements.length > 4) { // EDITABLE BY ROLE
            int roleCodeNum;
            try {
                roleCodeNum = Integer.parseInt(elements[4]);
            } catch (NumberFormatException nfe) {
                logger.info("parse int failed for [" + elements[4] + "]");
                // Bad role text falls back to 0 and the line is still kept.
                roleCodeNum = 0;
            }
            libCalImpl.setEditableByRoleCodeNum(roleCodeNum);
        }

        if (elements.length > 5) { // EDITABLE BY LOCATIONS
            String locCode = elements[5];
            // The editable location is cut to five characters.
            if (locCode.length() > 5) {
                locCode = locCode.substring(0, 5);
            }
            libCalImpl.setEditableByLocationCode(locCode);
        }

        return libCalImpl;
    }

    /**
     * Process dataset objects into the genrec GUI arraylist.
     * 
     * @param line - dataset object string representation.
     * @param index - index of the current line.
     * @param newEntry - if true, then this object represents a newly inserted
     *            entry.
     */
    @Override
    public void toDSObject(String line, int index, boolean newEntry) {
        // result is 1, or -9 when parsing throws; in that case nothing is recorded. Hours entries
        // are always marked not closed.
        int result = 1;
        String elements[] = line.split("\\|");
        try {
            LibraryCalendarStub libCalStub = parse(elements);
            libCalStub.setClosed(false);
            // Becomes the pending stub that save, delete and insertEntry in the base class act on.
            setIndexedDayClosed(libCalStub, index);
        } catch (Exception e) {
            result = -9;
            logger.info("branch string to object failed", e);
        }
    }

    /**
     * Return a string representation of this entity, for the GUI.
     * 
     * @param offset - not used.
     * @return string representation of the entity.
     */
    @Override
    public String toGenrecString(int offset) {
        // Fill the libCalList from branchManager
        libCalList.clear();
        // libCalList was cleared first, so edits held in it that were not yet saved are dropped;
        // the hours are then sorted by the display order saveAllEnries last wrote.
        List<LibraryCalendar> source = branchManager.getAllLibraryHours();

        source.sort(Comparator.comparing(LibraryCalendar::getDisplayOrder));

        LibCalUtils.convertPercentsAndAsterisks(libCalList, source);
        StringBuilder genrecBuf = new StringBuilder();

        for (LibraryCalendarStub libcal : libCalList) {
            genrecBuf.append(libcal.getLocationCodePattern()).append("|");

            // Only 0 to 6 prints as a day name, looked up with the key day plus one; -2 prints ???
            // and anything else, including -1, prints the start date.
            if ((libcal.getDayOfWeek() >= 0) && (libcal.getDayOfWeek() <= 6)) { // Day of Week business data
                genrecBuf.append(LibCalUtils.getDayOfWeekMap().get(libcal.getDayOfWeek() + 1));
            } else if (libcal.getDayOfWeek() == i_wildcardDayOfWeek) { // Day of Week wildcard
                genrecBuf.append(s_wildcardDayOfWeek);
            } else { // Absolute date business data
                genrecBuf.append(libcal.getDaysClosedStartDay().format(dateParser.getFormatter()));
            }

            // Times print as zero-padded HHmm, e.g. 09:30 as 0930, the form textElemToTime reads
            // back.
            genrecBuf.append("|")
                .append(String.format("%02d", libcal.getLocalTimeOpen().getHour()))
                .append(String.format("%02d", libcal.getLocalTimeOpen().getMinute()))
                .append("|")
                .append(String.format("%02d", libcal.getLocalTimeClose().getHour()))
                .append(String.format("%02d", libcal.getLocalTimeClose().getMinute()))
                .append("|");
            genrecBuf.append(libcal.getEditableByRoleCodeNum())
                .append("|")
                .append(libcal.getEditableByLocationCode())
                .append("\n");
        }

        return genrecBuf.toString();
    }

    @Override
    protected void saveAll(Collection<LibraryCalendarStub> libraryCalendarList) {
        // Each stub's location is adjusted for storage before one upload of the whole list.
        libraryCalendarList.forEach(LibraryCalendarStub::fixLocationForStorage);
        branchManager.uploadAllLibraryHours(libraryCalendarList);
    }
}
