package com.taltalix;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Singleton giving access to the library schedule (open times and days
 * closed) through milproto requests.
 */
public class LibrarySchedule {
	// these are sent as the "flag" of libopenat requests to tell which
	// kind of date is being checked.
	public static final DateType BOOK_TO_TIMESTAMP = new DateType("BookToTimestamp");
	public static final DateType OTHER_TIMESTAMP = new DateType("OtherTimestamp");

	private static LibrarySchedule m_Instance;
	private milproto m_Milproto = new milproto(1);

	// days closed cache
	// maps a location name to a hashtable of month key ("mon1".."mon12") to
	// boolean[] of closed days; the "?????" key holds the Vector of common
	// days closed.
	private Hashtable daysClosedCache = new Hashtable();

	private LibrarySchedule() {
	}

	public static LibrarySchedule getInstance() {
		// Created lazily on the first call.
		if(m_Instance == null) {
			m_Instance = new LibrarySchedule();
		}

		return m_Instance;
	}

	/**
	 * Determines whether the library is open at a given location and calendar date.
	 *
	 * Assume open if we don't know (no data, etc.).
	 *
	 * @param locationName The ID of the <b>Location Name</b> we should check
	 * against library schedule.
	 * @param isOpenCal The date we want to check.
	 * @return Whether the library location is open at the <code>isOpenCal</code>
	 * date.
	 */
	public synchronized boolean isOpenAt(String locationName, Calendar isOpenCal) {
		return(isOpenAt(locationName, isOpenCal, OTHER_TIMESTAMP));
	}

	/**
	 * Determines whether the library is open at a given location and calendar date.
	 *
	 * Assume open if we don't know (no data, etc.).
	 *
	 * @param locationName The ID of the <b>Location Name</b> we should check
	 * against library schedule.
	 * @param isOpenCal The date we want to check.
	 * @param flag Which kind of date is being checked.
	 * @return Whether the library location is open at the <code>isOpenCal</code>
	 * date.
	 */

	public synchronized boolean isOpenAt(String locationName, Calendar isOpenCal, DateType flag) {
		// A missing location or date is treated as open, and no request is sent.
		if(locationName == null || locationName.length() == 0 || isOpenCal == null) {
			return(true);
		}

		milproto.Request req = new milproto.Request("libopenat");
		req.put("location", locationName);
		req.put("timestamp", datefield.calendarToMilDenseTime(isOpenCal));
		req.put("flag", flag.toString());

		Map stMap = m_Milproto.sendPost(req);
		// A null reply or any status other than "ok" counts as open.
		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(true);
		}

		String open = (String) stMap.get("open");

		// A missing or blank "open" counts as open, and so does "true"; any other value, such as
		// "false", means closed.
		return(open == null || open.trim().length() == 0 || open.equals("true"));
	}

	/**
	 * Determines whether the library is open at <b>any</b> location on a given
	 * calendar day.
	 *
	 * Assume open if we don't know (no data, etc.).
	 *
	 * @param isOpenCal The date we want to check.
	 * @return Whether the library is open at the <code>isOpenCal</code> date.
	 */
	public synchronized boolean isAnyLocationOpenAt(Calendar isOpenCal) {
		return(isAnyLocationOpenAt(isOpenCal, OTHER_TIMESTAMP));
	}

	/**
	 * Determines whether the library is open at <b>any</b> location on a given
	 * calendar day.
	 *
	 * Assume open if we don't know (no data, etc.).
	 *
	 * @param isOpenCal The date we want to check.
	 * @param flag Which kind of date is being checked.
	 * @return Whether the library is open at the <code>isOpenCal</code> date.
	 */
	public synchronized boolean isAnyLocationOpenAt(Calendar isOpenCal, DateType flag) {
		// Same request as isOpenAt but with no "location" key, so the answer covers every
		// location.
		milproto.Request req = new milproto.Request("libopenat");
		req.put("timestamp", datefield.calendarToMilDenseTime(isOpenCal));
		req.put("flag", flag.toString());

		Map stMap = m_Milproto.sendPost(req);
		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(true);
		}

		String open = (String) stMap.get("open");

		return(open == null || open.trim().length() == 0 || open.equals("true"));
	}

	/**
	 * Locates the earliest open time during the days that the given location is open.
	 *
	 * @param locname The location to locate an earliest open time for.
	 * @return The earliest open time, or 0 to indicate an error.  For example,
	 * given the open / close range of 900 to 2100, this would return 900.
	 */
	public synchronized int findEarliestOpenTime(String locname) {
		// assume no data, then all times available
		if(locname == null || locname.length()==0) {
			// Unlike the server-failure fallback of findLatestCloseTime, a blank location gives 0
			// here too.
			return(0);
		}

		milproto.Request req = new milproto.Request("earliestopentime");
		req.put("location", locname);

		Map stMap = m_Milproto.sendPost(req);

		// assume all open times if something goes wrong
		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(0);
		}

		// assume all open times if no data (only closed for holidays, etc.
		String time = (String) stMap.get("open");

		// A trimmed blank value counts as no data, so the whole day stays available.
		if(time == null || time.trim().length()==0) {
			return 0;
		}

		try	{
			return Integer.parseInt(time);
		} catch(NumberFormatException nfe) {
			return(0);
		}
	}

	/**
	 * Locates the latest close time during the days that the given location is open.
	 *
	 * @param locname Location to locate a latest close time for.
	 * @return The latest close time, or 2400 to indicate an error (0 if no
	 * location is given).  For example, given the open / close range of 900
	 * to 2100, this would return 2100.
	 */
	public synchronized int findLatestCloseTime(String locname) {
		if(locname == null || locname.length()==0) {
			// A blank location gives 0, but a failed request or bad reply below gives 2400.
			return(0);
		}

		milproto.Request req = new milproto.Request("latestclosetime");
		req.put("location", locname);

		Map stMap = m_Milproto.sendPost(req);
		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(2400);
		}

		String time = (String) stMap.get("close");
		// Not trimmed: a whitespace-only value reaches parseInt, throws, and still ends at 2400.
		if(time == null || time.length() == 0) {
			return 2400;
		}else {
			try{
				return Integer.parseInt(time);
			}catch(NumberFormatException nfe) {
				return(2400);
			}
		}
	}

	/**
	 * Locates the earliest open time during the days that any library is open.
	 *
	 * @return The earliest open time, or 0 to indicate an error.  For example,
	 * given the open / close range of 900 to 2100, this would return 900.
	 */
	public synchronized int findEarliestOpenTimeForAllLocations() {
		milproto.Request req = new milproto.Request("earliestopentime");
		// Sent with GET and no location, while the per-location lookups use POST.
		Map stMap = m_Milproto.sendGet(req);

		// assume all open times available if something goes wrong
		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(0);
		}

		// assume all open times if no data (only closed for holidays, etc.
		String time = (String) stMap.get("open");

		if(time == null || time.length()==0) {
			return 0;
		}
		try {
			return Integer.parseInt(time);
		} catch(NumberFormatException nfe) {
			return(0);
		}
	}

	/**
	 * Locates the latest close time during the days that any library location is open.
	 *
	 * @return The latest close time, or 2400 to indicate an error.  For example,
	 * given the open / close range of 900 to 2100, this would return 2100.
	 */
	public synchronized int findLatestCloseTimeForAllLocations() {
		milproto.Request req = new milproto.Request("latestclosetime");
		Map stMap = m_Milproto.sendGet(req);

		if(stMap == null || !stMap.get("status").equals("ok")) {
			return(2400);
		}

		String time = (String) stMap.get("close");
		if(time == null || time.length() == 0) {
			return 2400;
		}
		try {
			return Integer.parseInt(time);
		} catch(NumberFormatException nfe) {
			return(2400);
		}
	}

	/**
	 * Turns the reply's "mon1".."mon12" comma lists into one boolean[32] per month, indexed by day
	 * of month.
	 */
	private Hashtable processDaysClosedData(Hashtable daysClosed) {
		String calmonth;
		String tdate;
		StringTokenizer st;

		Hashtable daysClosedMonths = new Hashtable();
		// convert days closed str to boolean[]
		for(int i = 1; i <= 12; i++) {
			// boolean [] signifies whether the day is closed by index.
			// i.e closedMonths[1] is true if the 1st is closed.
			boolean [] closedMonths = new boolean[32];

			// closedRaw represents the "1,2,3" dates for the given month,
			// i.e. days that the library's closed on.
			calmonth = "mon" + i;

			String closedRaw = (String) daysClosed.get(calmonth);
			if(closedRaw == null) {
				closedRaw = "";
			}

			// closedRaw is "1,2,3" ...get a tokenizer and go.
			st = new StringTokenizer(closedRaw, ",");
			while(st.hasMoreTokens()) {
				tdate = st.nextToken();
				// Each token must be a whole day number between 1 and 31; for "1,15" indexes 1 and
				// 15 become true.
				closedMonths[Integer.parseInt(tdate)] = true;
			}

			// closedMonths is now in boolean[] form.  cache it
			// into hashtable by month name.
			daysClosedMonths.put(calmonth, closedMonths);
		}

		return(daysClosedMonths);
	}

	public synchronized boolean isOpenOnDate(String location, Calendar cal) {
		if(location != null && location.trim().length() != 0) {
			Hashtable daysClosedMonths;

			// Each location is fetched once and then served from the cache.
			if (!daysClosedCache.containsKey(location)) {
				milproto.Request req = new milproto.Request("getcloseddays");
				req.put("location", location);

				Map stMap = m_Milproto.sendPost(req);
				// A null reply returns open and caches nothing, so the next call asks again.
				if(stMap == null) {
					return(true);
				}

				// The reply map is cast straight to Hashtable.
				daysClosedMonths = processDaysClosedData((Hashtable) stMap);

				// cache days closed under location...
				// this is the processed hashtable of boolean arrays.
				daysClosedCache.put(location, daysClosedMonths);
			} else {
				daysClosedMonths = (Hashtable) daysClosedCache.get(location);
			}

			// Calendar.JANUARY is zero, Calendar.DECEMBER is 11
			// my daysClosedMonths keys are 1 based: January is 1, Dec is 12
			// thus, have to increment the calendar's idea by one before querying
			// the hashtable.
			boolean[] datesForMonth = (boolean[]) daysClosedMonths.get("mon" + (cal.get(Calendar.MONTH) + 1));

			// processDaysClosedData stores all twelve months, so a cached location always has the
			// array. For March 5 this reads mon3[5].
			return(datesForMonth != null && !datesForMonth[cal.get(Calendar.DAY_OF_MONTH)]);
		} else {
			Vector daysClosedList;

			// A blank location uses the common closed days, cached under the "?????" key.
			if (!daysClosedCache.containsKey("?????")) {
				milproto.Request req = new milproto.Request("commoncloseddays");

				Map stMap = m_Milproto.sendGet(req);
				if(stMap == null) {
					return(true);
				}

				Object obj = stMap.get("days_closed");

				// A missing or non-Vector "days_closed" returns open without caching, so the next
				// call retries.
				if (!(obj instanceof Vector))
				{
					// fail.
					return(true);
				}

				daysClosedList = ((Vector) obj);

				daysClosedCache.put("?????", daysClosedList);
			} else {
				daysClosedList = (Vector) daysClosedCache.get("?????");
			}

			// Month*100 + day with no padding: March 5 gives "305" and December 25 gives "1225".
			// Entries are compared with String equals, so they must use this form.
			String MMdd = Integer.toString(((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DAY_OF_MONTH));
			int n = daysClosedList.size();
			for (int i = 0; i < n; i++)
			{
				if (daysClosedList.get(i).equals(MMdd))
				{
					return(false);
				}
			}

			return(true);
		}
	}

	public static class DateType {
		private String name;

		public DateType(String name) {
			this.name = name;
		}

		public String toString() {
			return(name);
		}
	}
}
