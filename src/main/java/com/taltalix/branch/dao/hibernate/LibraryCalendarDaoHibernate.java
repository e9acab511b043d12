package com.taltalix.branch.dao.hibernate;

import com.taltalix.branch.LibraryCalendar;
import com.taltalix.branch.dao.LibraryCalendarDao;
import com.taltalix.branch.dao.LibraryCalendarImpl;
import com.taltalix.dataservice.dao.hibernate.OrderedEntityDaoHibernate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Caches, per location code pattern, the closed days and the open/close hours. Maps are built
 * lazily on first use and emptied by refreshCache.
 */
public class LibraryCalendarDaoHibernate extends OrderedEntityDaoHibernate<LibraryCalendar, Long>
implements LibraryCalendarDao {
    /**
     * Key is a pattern. The value is a list of closed days, holding Integer weekdays 1-7 or
     * absolute Date values.
     */
    private HashMap m_mDaysClosed = null;
    /**
     * Key is a pattern. The value maps a weekday Integer 1-7 or a Date to a two-element list
     * [open, close].
     */
    private HashMap m_mHoursOpen = null;
    
    // initialize m_mDaysClosed
    private void initializeDaysClosedMap(){
        Criteria criteria = getSession().createCriteria(LibraryCalendarImpl.class);
        Collection<LibraryCalendar> entries = criteria.list();
        Iterator it = entries.iterator();
        // The row count only sizes the map, with an initial capacity of half the number of rows.
        // No entries are added here.
        m_mDaysClosed = new HashMap(entries.size()/2);
    }
    
    // initialize m_mHoursOpen
    private void initializeHoursOpenMap(){
        Criteria criteria = getSession().createCriteria(LibraryCalendarImpl.class);
        Collection<LibraryCalendar> entries = criteria.list();
        Iterator it = entries.iterator();
        m_mHoursOpen = new HashMap(entries.size()/2);
    }
    
    // init the days for a facility pattern
    private synchronized void initDays(String key){
        // Lazy creation happens inside the synchronized method, so only one caller builds the map.
        if (m_mDaysClosed == null) initializeDaysClosedMap(); // be sure map is init'd
        if (!m_mDaysClosed.containsKey(key)) {
            Criteria criteria = getSession().createCriteria(LibraryCalendarImpl.class);
            // The key is used as a LIKE pattern, so any wildcards in the key also match.
            criteria.add( Restrictions.like( "locationCodePattern", key ) );
            // Rows are read in descending displayOrder.
            criteria.addOrder( Order.desc( "displayOrder" ) );

            Collection<LibraryCalendar> entries = criteria.list();
            // When no row matches, nothing is cached for the key, so the query runs again on the
            // next call.
            if (!entries.isEmpty()) { // every matching entry is used
                Iterator it = entries.iterator();
                ArrayList daysClosed = new ArrayList(); // days closed starting at 1
                while (it.hasNext()) {
                    LibraryCalendar lc = (LibraryCalendar) it.next();
                    if (lc.isClosed()) {
                        // stored day of week 0-6 maps to Calendar.DAY_OF_WEEK 1-7
                        switch (lc.getDayOfWeek()) {
                        case 0:
                            daysClosed.add(1);
                            break;
                        case 1:
                            daysClosed.add(2);
                            break;
                        case 2:
                            daysClosed.add(3);
                            break;
                        case 3:
                            daysClosed.add(4);
                            break;
                        case 4:
                            daysClosed.add(5);
                            break;
                        case 5:
                            daysClosed.add(6);
                            break;
                        case 6:
                            daysClosed.add(7);
                            break;
                        default:
                            // Any other day value means a specific date, so the absolute date is
                            // stored instead of a weekday.
                            daysClosed.add(lc.getAbsoluteDate());      
                        }
                    }
                }
                m_mDaysClosed.put(key, daysClosed);
            }
        }
    }
    
    // init the hours for a facility pattern
    private synchronized void initHours(String key){
        if (m_mHoursOpen == null) initializeHoursOpenMap(); // be sure map is init'd
        if (!m_mHoursOpen.containsKey(key)) {
            Criteria criteria = getSession().createCriteria(LibraryCalendarImpl.class);
            criteria.add( Restrictions.like( "locationCodePattern", key ) );
            Collection<LibraryCalendar> entries = criteria.list();
            Iterator it = entries.iterator();
            // Keys mix Integer weekdays 1-7 and Date values for specific dates.
            HashMap days = new HashMap(50);
            while (it.hasNext()) {
                // A fresh list for each row. Closed rows leave it unused and add no entry.
                ArrayList timeOpenClose = new ArrayList(2);
                LibraryCalendar lc = (LibraryCalendar) it.next();
                if (!lc.isClosed()) {
                    timeOpenClose.add(lc.getTimeOpen());
                    timeOpenClose.add(lc.getTimeClose());
                    // stored day of week 0-6 maps to Calendar.DAY_OF_WEEK 1-7
                    switch (lc.getDayOfWeek()) {
                    case 0:
                        days.put(1, timeOpenClose);
                        break;
                    case 1:
                        days.put(2, timeOpenClose);
                        break;
                    case 2:
                        days.put(3, timeOpenClose);
                        break;
                    case 3:
                        days.put(4, timeOpenClose);
                        break;
                    case 4:
                        days.put(5, timeOpenClose);
                        break;
                    case 5:
                        days.put(6, timeOpenClose);
                        break;
                    case 6:
                        days.put(7, timeOpenClose);
                        break;
                    default:
                        days.put(lc.getAbsoluteDate(), timeOpenClose);           
                    }
                }
            }
            // Cached even when empty, so a pattern with no open rows is not queried again.
            m_mHoursOpen.put(key, days);
        }
    }
    
    // reset cache
    public synchronized void refreshCache () {
        // Maps are cleared rather than dropped. Later calls re-query each pattern.
        if (m_mDaysClosed != null) m_mDaysClosed.clear();
        if (m_mHoursOpen != null) m_mHoursOpen.clear();
    }
    
    // reset cache for a location
    public synchronized void refreshCache (String key) {
        if (m_mDaysClosed != null) m_mDaysClosed.remove(key);
        if (m_mHoursOpen != null) m_mHoursOpen.remove(key);
    }
    
    // find the key for a location, or "?????" if there is no single matching pattern
    public String findKey(String locationCode) {
        // Reverse LIKE in native SQL: the location code is tested against each stored pattern.
        String query = "select location_code_pattern from library_calendar where :locationCode like location_code_pattern";
        SQLQuery q = getSession().createSQLQuery(query);
        q.setParameter("locationCode", locationCode);
        List l = q.list();
        // Zero or several matching patterns give "?????", the key that getTimeOpen and
        // getTimeClose use for default hours.
        if (l.size() == 1) {
            String loc = (String) l.get(0);
            return loc;
        }

        return "?????";
    }
    
    // is this day open
    public synchronized boolean isDayOpen( String key, Calendar day ) {
        initDays(key); // init the days for this pattern (if necessary)
        // get the daysclosed for the pattern
        ArrayList daysClosedForKey = (ArrayList)m_mDaysClosed.get(key);
        if (daysClosedForKey == null) return true; // no closed days known for the pattern
        // Cloned so the caller's calendar is unchanged. Setting the year to 1970 lets absolute
        // dates stored with year 1970 match the same day in any year.
        Calendar dayClone = (Calendar) day.clone();
        dayClone.set( Calendar.YEAR, 1970 );
        dayClone.set( Calendar.HOUR_OF_DAY, 0 );
        dayClone.set( Calendar.MINUTE, 0 );
        dayClone.set( Calendar.SECOND, 0 );
        dayClone.set( Calendar.MILLISECOND, 0 );

        //	see if the exact date is closed
        if (daysClosedForKey.contains(dayClone.getTime())) {
            return false; // closed
        }
        // see if the day in the week is closed
        int dayofWeek = day.get( Calendar.DAY_OF_WEEK );
        if (daysClosedForKey.contains(dayofWeek)) {
            return false; // closed
        }
        else {
            return true; // not closed
        }
    }


    /*
     * Opening time for the day, falling back to the default "?????" hours.
     */
    public synchronized Date getTimeOpen(String key, Calendar day) {
        // Lookup order: date for this key, then weekday for this key, then date in the "?????"
        // defaults, then weekday in the defaults.
        initHours(key); // init the hours for this pattern (if necessary)
        HashMap daysForKey = (HashMap)m_mHoursOpen.get(key);
        Calendar dayClone = (Calendar) day.clone();
        dayClone.set( Calendar.YEAR, 1970 );
        dayClone.set( Calendar.HOUR_OF_DAY, 0 );
        dayClone.set( Calendar.MINUTE, 0 );
        dayClone.set( Calendar.SECOND, 0 );
        dayClone.set( Calendar.MILLISECOND, 0 );
        // Look up by date
        ArrayList timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.getTime()); 
        if (timeOpenCloseForKeyAndDay == null ){// look up by day
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.get(Calendar.DAY_OF_WEEK));
        }
        // Falls back to defaults only when the key is not already the default key.
        if (timeOpenCloseForKeyAndDay == null && !key.equals("?????")) {
            // use default hours
            initHours("?????"); // init the hours for ????? (if necessary)
            daysForKey = (HashMap)m_mHoursOpen.get("?????"); // find default hours
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.getTime()); // look up by date
        }
        if (timeOpenCloseForKeyAndDay == null ) {// look up by day
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.get(Calendar.DAY_OF_WEEK));
        }
        // Null when neither the pattern nor the defaults have hours for the day. Closed days never
        // have hours.
        if (timeOpenCloseForKeyAndDay == null )return null;
        // Index 0 holds the opening time, as added in initHours.
        Date Time = (Date)timeOpenCloseForKeyAndDay.get(0);
        return Time;
    }


    /*
     * Closing time for the day, falling back to the default "?????" hours.
     */
    public synchronized Date getTimeClose(String key, Calendar day) {
        // Same lookup order as getTimeOpen: key by date, key by weekday, then the "?????"
        // defaults.
        initHours(key); // init the hours for this pattern (if necessary)
        HashMap daysForKey = (HashMap)m_mHoursOpen.get(key);
        Calendar dayClone = (Calendar) day.clone();
        dayClone.set( Calendar.YEAR, 1970 );
        dayClone.set( Calendar.HOUR_OF_DAY, 0 );
        dayClone.set( Calendar.MINUTE, 0 );
        dayClone.set( Calendar.SECOND, 0 );
        dayClone.set( Calendar.MILLISECOND, 0 );
        // Look up by date
        ArrayList timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.getTime()); 
        if (timeOpenCloseForKeyAndDay == null ){// look up by day
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.get(Calendar.DAY_OF_WEEK));
        }
        if (timeOpenCloseForKeyAndDay == null && !key.equals("?????")) {
            // use default hours
            initHours("?????"); // init the hours for ????? (if necessary)
            daysForKey = (HashMap)m_mHoursOpen.get("?????"); // find default hours
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.getTime()); // look up by date
        }
        if (timeOpenCloseForKeyAndDay == null ) {// look up by day
            timeOpenCloseForKeyAndDay = (ArrayList)daysForKey.get(dayClone.get(Calendar.DAY_OF_WEEK));
        }
        if (timeOpenCloseForKeyAndDay == null ){
            return null;
        }
        // Index 1 holds the closing time.
        Date Time = (Date)timeOpenCloseForKeyAndDay.get(1);
        return Time;
    }
    
    /*
     * Delete all the data from the table
     */
    public void deleteTable() {
        // Native delete of every row. The cached maps are not touched, so refreshCache must be
        // called for them to reload.
        getSession().createSQLQuery("DELETE FROM library_calendar").executeUpdate();
        
    }
    
    public Class getPersistentClass() {
        return LibraryCalendarImpl.class;
        
    }

}
