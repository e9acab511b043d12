package com.taltalix;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/** The <code>EOGroups</code> class is responsible for keeping
 *  track of the option groups that can be used for eo_values.
 *  It obtains this list from the server and provides a set
 *  of Entry specific methods to get values and labels. This
 *  class follows the <i>Lazy Instantiation</i> pattern in
 *  that it is not instantiated until some component requests
 *  it via getInstance().
 */

public class EOGroups implements Comparator
{
	private Map m_EOGroups;

	private static EOGroups m_Instance;

	/** Private constructor to prevent outside instantiation. */
	private EOGroups()
	{
		init();
	}

	/** Loads the data structure with the EO Group's
	 *  numbers and descriptions. The map holds
	 *  <Integer, Entry> tuple values, and the
	 *  Entry class provides group num description
	 *  tuple data.
	 */
	private void init()
	{
		Map results = milstdprotocol.getEOGroups();
		String status = (String) results.get("status");

		m_EOGroups = new HashMap();
		// Any status other than "ok" leaves the map empty, so getEntry returns null and
		// getEOGroups returns an empty Vector. The singleton keeps that empty result, and the
		// server is not asked again.
		if (!status.equals("ok"))
			return;

		Vector groups = (Vector) results.get("eogroups");
		if (groups != null)
		{
			for (int i=0; i<groups.size(); i++)
			{
				StringTokenizer st = new StringTokenizer((String)groups.get(i), "|");
				// An empty line yields num "0" and desc "". A line without "|" yields desc "".
				// Tokens after the second are ignored, so "5|Books|x" gives 5 and "Books".
				String num = st.hasMoreTokens() ? st.nextToken() : "0";
				String desc = st.hasMoreTokens() ? st.nextToken() : "";
				Entry entry = new Entry(num, desc);
				// A number that fails to parse is stored under key -1. A later line with the same
				// number replaces the earlier Entry, so each number keeps only the last one read.
				m_EOGroups.put(new Integer(entry.getNum()), entry);
			}
		}
	}

	/** Provides access to singleton instance of this class.
	 *
	 *  @return EOGroups a valid singleton hash map of EO
	 *  group values and labels with keys of type <Integer, Entry>.
	 */
	public static synchronized EOGroups getInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new EOGroups();
		}

		return m_Instance;
	}

	/** Returns the desired Entry given its number.
	 *
	 *  @param num integer representing desired group num.
	 *  @return Entry An Entry whose num value matches
	 *  the one passed into this method or null if there
	 *  is not an Entry corresponding to the parms num.
	 */
	public Entry getEntry(int num)
	{
		return getEntry(new Integer(num));
	}

	/** Returns the desired Entry given its number.
	 *
	 *  @param num Integer representing desired group num.
	 *  @return Entry An Entry whose num value matches
	 *  the one passed into this method or null if there
	 *  is not an Entry corresponding to the parms num.
	 */
	public Entry getEntry(Integer num)
	{
		return (Entry) m_EOGroups.get(num);
	}

	/** Compares two Entry objects for implementation
	 *  purposes.
	 *
	 *  @param o1 first of two objects to compare. Arg
	 *  must be of type Entry.
	 *  @param o2 second of two objects to compare. Arg
	 *  must be of type Entry.
	 *  @return int -1 if either object is not of type
	 *  Entry, else value of first objects num val minus second
	 *  objects num val.
	 */
	public int compare(Object o1, Object o2)
	{
		if ((o1 instanceof Entry) && (o2 instanceof Entry))
			return (((Entry)o1).getNum() - ((Entry)o2).getNum());
		else return -1;
	}

	/** Returns a list containing all of the Entries
	 *  stored in this data structure for post-parsing
	 *  and display purposes.
	 *
	 *  @return Vector Returns a vector containing
	 *  Entry values.
	 */
	public Vector getEOGroups()
	{
		Vector v = new Vector(m_EOGroups.values());
		// Sorted ascending by number, so keys 3, 1, 2 come back as 1, 2, 3. Any -1 entries sort
		// ahead of the others.
		Collections.sort(v, this);
		return v;	
	}

	/** The <code>Entry</code> class encapsulates an
	 *  eoGroups num val and the desc for that group.
	 */
	public static class Entry
	{
		private int im_nNum;
		private String im_sDesc;

		/** Creates an Entry object with the given parameters.
		 *
		 *  @param sNum represents the num val for this Entry.
		 *  @param sDesc represents the desc for the group num.
		 */
		private Entry(String sNum, String sDesc)
		{
			try
			{
				im_nNum = Integer.parseInt(sNum);
			}
			catch (NumberFormatException e)
			{
				// A non-numeric group number becomes -1 rather than failing the whole load.
				im_nNum = -1;
			}

			im_sDesc = sDesc;
		}

		/** @return int The num val for this Entry. */
		public int getNum() { return im_nNum; }

		/** @return String The desc of the num val. */
		public String getDescription() { return im_sDesc; }

		/** Returns a string version of this Entry.
		 *
		 *  @return String The same value as <code>getDescription()</code>.
		 */
		public String toString() { return im_sDesc; }
	}
}
