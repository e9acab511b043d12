/*
 * Base for the days-closed and library-hours genrec handlers: subclasses supply a list through
 * getLibCalList and a storage call through saveAll, and this class edits that list by position.
 * Each subclass toDSObject records one pending stub with its index, and save, delete and
 * insertEntry act on that stub, so a parse must come first; copyEntry builds its own pending stub.
 * saveAllEnries renumbers the display order and passes the whole list to saveAll.
 */
package com.taltalix.genrec.libcal;

import com.taltalix.branch.LibraryCalendarStub;
import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrecrule;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.util.IIIDateFormat;

import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Base genrec class for library calendar data (library hours and days closed).
 */
public abstract class LibCalGenrecable implements DSGenrecable {
    private static final Logger logger = Logger.getLogger(LibCalGenrecable.class);

    /**
     * The one pending entry and its target index; null until the first parse or copy, then
     * replaced by each later one.
     */
    private IndexedLibCalStub indexedLibCalStub;

    protected ClientBranchManager branchManager;

    public LibCalGenrecable() {
        RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
        // Looked up by bean name once per instance; subclasses use it to load and upload entries.
        branchManager = (ClientBranchManager) beanFinder.findBeanByName("branchManager");
    }

    protected void setIndexedDayClosed(LibraryCalendarStub libCalStub, int index) {
        indexedLibCalStub = new IndexedLibCalStub(libCalStub, index);
    }

    abstract protected ArrayList<LibraryCalendarStub> getLibCalList();

    /**
     * Save ALL entries, after renumbering their display order to match their
     * position in the list.
     * 
     * @return - integer status, using DSGenrecable status codes.
     */
    @Override
    public int saveAllEnries() {
        // Display order follows list position, e.g. three entries get 0, 1 and 2, which
        // toGenrecString sorts on when it reloads.
        int displayOrder = 0;
        for (LibraryCalendarStub lc: getLibCalList()) {
        	lc.setDisplayOrder(displayOrder++);
        }

        try {
        	saveAll(getLibCalList());
        } catch (Exception e) {
            logger.error("saveAllEntries failed, return DSGenrecable.FAILED.", e);
            return 0;
        }
        
        return 1;
    }

    protected abstract void saveAll(Collection<LibraryCalendarStub> libraryCalendarList);

    /**
     * Remove an entry from libCaLList
     */
    @Override
    public int delete(boolean force) {
        int result = 0;

        // Returns 0 without a pending stub or when its index is at or past the end of the list.
        if (indexedLibCalStub != null) {
            int index = indexedLibCalStub.getIndex();
            if (index < getLibCalList().size()) {
                getLibCalList().remove(index);
                result = 1;
            }
        }
        return result;
    }

    /**
     * Save a single entry into libCaLList.
     * 
     * @param newEntry - true if this entries original source was inserted by the
     *            genrec client.
     * @param force - not used.
     * @return 1 on success, otherwise 0.
     */
    @Override
    public int save(boolean newEntry, boolean force) {
        int result = 0;

        if (indexedLibCalStub == null) {
            return result;
        }

        LibraryCalendarStub lcs = indexedLibCalStub.getLibraryCalendarStub();

        // A closed entry that is not a day of week needs a start date, so a days-closed line with
        // an empty date field is refused here.
        if (lcs.isClosed() && !lcs.isInfoTypeIsDayOfWeek() && lcs.getDaysClosedStartDay() == null) {
            return 0;
        }
        // check if updating an existing entry
        int index = indexedLibCalStub.getIndex();
        // An index inside the list replaces that entry, e.g. index 1 in a list of three; an index
        // equal to the size appends, and on an empty list any index becomes 0.
        if (index < getLibCalList().size()) {
            getLibCalList().remove(index);
        } else if (getLibCalList().isEmpty()) {
            index = 0;
        }
        getLibCalList().add(index, lcs);

        result = 1;

        return result;
    }

    @Override
    public int copyEntry(int fromIndex, int toIndex) {
        if (fromIndex >= getLibCalList().size()) {
            return 0;
        }

        LibraryCalendarStub srcEntry = getLibCalList().get(fromIndex);

        LibraryCalendarStub newEntry = new LibraryCalendarStub(srcEntry);
        // The copy becomes the pending stub and is placed by save, so a toIndex inside the list
        // replaces the entry there: copying 0 to 2 in [A, B, C] gives [A, B, copy of A].
        indexedLibCalStub = new IndexedLibCalStub(newEntry, toIndex);
        return save(true, false);
    }

    @Override
    public int insertEntry(int index, boolean force) {
        int result = 0;
        if (indexedLibCalStub != null) {
            int expectedIndex = indexedLibCalStub.getIndex();
            // Inserts only when index matches the pending stub's index, and removes nothing, so
            // later entries shift along.
            if (index == expectedIndex) {
                LibraryCalendarStub ccStub = indexedLibCalStub.getLibraryCalendarStub();
                getLibCalList().add(index, ccStub);
                result = 1;
            }
        }

        return result;
    }

    @Override
    public int moveEntry(int fromIndex, int toIndex) {
        // toIndex counts positions after the removal: moving 0 to 2 in [A, B, C] gives [B, C, A].
        LibraryCalendarStub srcEntry = getLibCalList().remove(fromIndex);
        getLibCalList().add(toIndex, srcEntry);
        return 1;
    }

    @Override
    public void redefineGenrecRules(genrecrule rule) {
    }

    @Override
    public boolean mustEditCopy() {
        return false;
    }

    @Override
    public boolean refreshOnOperation() {
        return false;
    }

    @Override
    public boolean canSaveAllEntries() {
        return true;
    }

    @Override
    public Boolean canSaveRowNumber() {
        return null;
    }

    @Override
    public boolean isUsingPagingModel() {
        return false;
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public boolean isStaleData() {
        return false;
    }

    @Override
    public List<String> getChangesOnEntry() {
        return Collections.emptyList();
    }

    final static class IndexedLibCalStub {
        private final LibraryCalendarStub libCalStub;
        private final int index;

        IndexedLibCalStub(LibraryCalendarStub cal, int index) {
            this.libCalStub = cal;
            this.index = index;
        }

        LibraryCalendarStub getLibraryCalendarStub() {
            return libCalStub;
        }

        int getIndex() {
            return index;
        }
    }

    /**
     * Utility class for closed day dates.
     */
    public static class DaysClosedDateParser {
        private final DateTimeFormatter formatter;
        private final String closedDaysDatePattern;

        /**
         * If a lowercase d comes before a lowercase m in the site date format, dates are read as
         * d/M and written as dd/MM; otherwise they are read as M/d and written as MM/dd.
         */
        public DaysClosedDateParser() {
            String dateFmt = new IIIDateFormat().getDateFmt();
            int dIndex = dateFmt.indexOf('d');
            int mIndex = dateFmt.indexOf('m');
            if ((dIndex > -1) && (mIndex > -1) && (dIndex < mIndex)) {
                closedDaysDatePattern = "d/M";
                formatter = DateTimeFormatter.ofPattern("dd/MM");
            } else {
                closedDaysDatePattern = "M/d";
                formatter = DateTimeFormatter.ofPattern("MM/dd");
            }
        }

        /**
         * A blank source yields null with only a log line; other text that does not parse throws
         * WrongDateException.
         */
        private static MonthDay parseDate(String source, String pattern) throws WrongDateException {
            MonthDay monthDay = null;
            try {
                monthDay = MonthDay.parse(source, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception e1) {
                logger.error("date [" + source + "] parse failure. pattern used: " + pattern);
                if (!source.trim().isEmpty()) {
                    throw new WrongDateException();
                }
            }

            return monthDay;
        }

        public DateTimeFormatter getFormatter() {
            return formatter;
        }

        /**
         * Tries the slash pattern, then the same pattern with dashes, and only the second
         * attempt's exception escapes. With M/d, 12/25 and 12-25 both give December 25, a blank
         * string gives null and abc throws.
         */
        public MonthDay parseMonthDay(String source) throws WrongDateException {
            MonthDay parsedDate = null;

            try {
                parsedDate = parseDate(source, closedDaysDatePattern);
            } catch (Exception e) {
                // already logged in the callee.
            }

            if (parsedDate == null) {
                parsedDate = parseDate(source, closedDaysDatePattern.replace('/', '-'));
            }

            return parsedDate;
        }

        /**
         * Case-insensitive lookup giving the map key minus one for a day name and -1 for anything
         * else.
         */
        public static int getDayOfWeek(String tmpDayOrDate) {
            for (Map.Entry<Integer, String> me : LibCalUtils.getDayOfWeekMap().entrySet()) {
                if (me.getValue().equalsIgnoreCase(tmpDayOrDate)) {
                    return me.getKey() - 1;
                }
            }

            return -1;
        }
    }

    /**
     * Unchecked, so it leaves the parse methods without declarations and is caught by the broad
     * catch in each toDSObject.
     */
    public static class WrongDateException extends RuntimeException {
    }
}
