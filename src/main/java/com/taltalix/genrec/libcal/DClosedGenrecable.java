/*
 * Converts days-closed calendar entries between pipe-separated genrec text and LibraryCalendarStub
 * objects. toGenrecString reloads the shared libCalList from branchManager and prints one line per
 * stub as location|day or start date|range end|role|editable location. toDSObject parses such a
 * line back into a pending stub that the base class save, delete and insert methods apply to that
 * list, and saveAll uploads the whole list.
 */
package com.taltalix.genrec.libcal;

import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.LibraryCalendarStub;

import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class to manage genrec Days Closed.
 */
public class DClosedGenrecable extends LibCalGenrecable {
    private static final Logger logger = Logger.getLogger(DClosedGenrecable.class);

    public static final String DFILE_NAME = "dclosed";
    public static final String END_RANGE_FIELD_NAME = "Days Closed Range End Date";
    public static final String DCLOSED_FIELD_NAME = "Day Closed";

    private DaysClosedDateParser dateParser = new DaysClosedDateParser();
    /**
     * Static, so every instance of this class edits and saves the same list.
     */
    private static final ArrayList<LibraryCalendarStub> libCalList = new ArrayList<LibraryCalendarStub>();

    @Override
    protected ArrayList<LibraryCalendarStub> getLibCalList() {
        return libCalList;
    }

    /**
     * Process dataset objects into the genrec GUI arraylist.
     * 
     * @param line
     *            - dataset object string representation.
     * @param index
     *            - index of the current line.
     * @param newEntry
     *            - if true, then this object represents a newly inserted entry.
     */
    @Override
    public void toDSObject(String line, int index, boolean newEntry) {
        // result is 1 on success and -9 on failure. An empty day field stores the stub with -9,
        // while a malformed date throws and stores nothing.
        int result = 1;
        // split drops trailing empty fields, so "main|12/25||" yields two elements and the range
        // end, role and editable location setters are skipped.
        String elements[] = line.split("\\|");
        try {
            LibraryCalendarStub libCalStub = new LibraryCalendarStub(null);
            int currElementNumber = 0;
            if (elements.length > currElementNumber) {
                libCalStub.setLocationCodePattern(elements[currElementNumber]);
            }

            boolean isDayOfWeek = false;

            /// DAY CLOSED
            currElementNumber++;
            if (elements.length > currElementNumber) {
                String tmpDayOrDate = elements[currElementNumber];
                // getDayOfWeek returns -1 for anything that is not a day name, and that -1 is
                // stored as the day of week for date entries.
                int dayOfWeek = DaysClosedDateParser.getDayOfWeek(tmpDayOrDate);
                isDayOfWeek = (dayOfWeek >= 0);
                libCalStub.setDayOfWeek(dayOfWeek);
                if (!isDayOfWeek) {
                    MonthDay parsedDate = dateParser.parseMonthDay(tmpDayOrDate);

                    if (parsedDate == null) {
                        result = -9;
                    }

                    libCalStub.setDaysClosedStartDay(parsedDate);
                }
            }

            /// DAYS CLOSED RANGE END DATE
            currElementNumber++;
            if (elements.length > currElementNumber) {
                MonthDay endDate = null;
                String tmpDayOrDate = elements[currElementNumber];
                // Day-of-week entries never get an end date, and an empty field leaves it null
                // instead of failing to parse.
                if (!isDayOfWeek && tmpDayOrDate.length() > 0) {
                    endDate = dateParser.parseMonthDay(tmpDayOrDate);
                }
                libCalStub.setDaysClosedEndDay(endDate);
            }

            /// EDITABLE BY ROLE
            currElementNumber++;
            if (elements.length > currElementNumber) {
                int roleCodeNum;
                try {
                    roleCodeNum = Integer.parseInt(elements[currElementNumber]);
                } catch (NumberFormatException nfe) {
                    logger.info("parse int failed for [" + elements[currElementNumber] + "]");
                    // An unparseable role code becomes 0 rather than rejecting the line.
                    roleCodeNum = 0;
                }
                libCalStub.setEditableByRoleCodeNum(roleCodeNum);
            }

            /// EDITABLE BY LOCATION CODE
            currElementNumber++;
            if (elements.length > currElementNumber) {
                String locCode = elements[currElementNumber];
                // Only the first five characters are kept, e.g. abcdefg is stored as abcde.
                if (locCode.length() > 5) {
                    locCode = locCode.substring(0, 5);
                }
                libCalStub.setEditableByLocationCode(locCode);
            }

            libCalStub.setClosed(true);
            // Replaces the pending stub; if any step above throws, this is skipped and the
            // previous pending stub stays.
            setIndexedDayClosed(libCalStub, index);
        } catch (Exception e) {
            result = -9;
            logger.info("branch string to object failed", e);
        }
    }

    /**
     * Return a string representation of this entity, for the GUI.
     * 
     * @param offset
     *            - not used.
     * @return string representation of the entity.
     */
    @Override
    public String toGenrecString(int offset) {
        // Fill the libCalList from branchManager
        libCalList.clear();
        // libCalList was just cleared, so any edits held in it that were not yet saved are lost on
        // every call.
        List<LibraryCalendar> source = branchManager.getAllLibraryCalendars();

        // Sorting in place by display order restores the order saveAllEnries numbered on the last
        // save.
        source.sort(Comparator.comparing(LibraryCalendar::getDisplayOrder));

        LibCalUtils.convertPercentsAndAsterisks(libCalList, source);

        StringBuilder genrecBuf = new StringBuilder();

        for (LibraryCalendarStub libcal : libCalList) {
            genrecBuf.append(libcal.getLocationCodePattern()).append("|");

            if (libcal.isInfoTypeIsDayOfWeek()) { // Day of Week business data
                // Adding 1 undoes the minus one from getDayOfWeek, so the stored day maps back to
                // the same name; the end field is written empty.
                genrecBuf.append(LibCalUtils.getDayOfWeekMap().get(libcal.getDayOfWeek() + 1));
                genrecBuf.append("|");
                genrecBuf.append("");
            } else { // Days closed business data
                // The formatter always writes two digits, e.g. December 5 becomes 12/05 with
                // month-first order.
                genrecBuf.append(libcal.getDaysClosedStartDay().format(dateParser.getFormatter()));
                genrecBuf.append("|");

                String daysClosedRangeEnd = "";
                try {
                    // A stub with no end date fails here and the field is left empty, giving e.g.
                    // main|12/25||3|abcde.
                    daysClosedRangeEnd = libcal.getDaysClosedEndDay().format(dateParser.getFormatter());
                } catch (Exception e) {
                }
                genrecBuf.append(daysClosedRangeEnd);
            }

            genrecBuf.append("|")
                .append(libcal.getEditableByRoleCodeNum())
                .append("|")
                .append(libcal.getEditableByLocationCode())
                .append("\n");
        }

        return genrecBuf.toString();
    }

    @Override
    protected void saveAll(Collection<LibraryCalendarStub> libraryCalendarList) {
        // Each stub's location is adjusted for storage before the whole collection is uploaded in
        // one call.
        libraryCalendarList.forEach(LibraryCalendarStub::fixLocationForStorage);
        branchManager.uploadAllLibraryCalendars(libraryCalendarList);
    }
}
