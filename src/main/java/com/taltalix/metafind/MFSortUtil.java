package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * MFSortUtil
 *
 */
public class MFSortUtil {

	static Class class$com$iii$metafind$MFSortUtil;

	/** single instance of the logger for this class */
	private static Logger mLog = Logger.getLogger((class$com$iii$metafind$MFSortUtil == null ? (class$com$iii$metafind$MFSortUtil = class$("com.taltalix.metafind.MFSortUtil")) : class$com$iii$metafind$MFSortUtil).getName());

	/** comparator for alphabetical ignoring case strings */
	private final static Comparator ALPHA_COMPARATOR = new AlphaComparator();

	/** comparator for alphabetical ignoring case display */
	private final static Comparator DISPLAYALPHA_COMPARATOR = new DisplayAlphaComparator();

	/** comparator for alphabetical ignoring case short display name */
	private final static Comparator SHORTALPHA_COMPARATOR = new ShortAlphaComparator();

	/** comparator by sort order */
	private final static Comparator SORTORDER_COMPARATOR = new SortOrderComparator();

	/**
	 * Version of this file in SCM format.
	 *
	 * @return The SCM (source control management) version.
	 */
	public static String getVersion() {
		return "320.4";
	}

	/**
	 * getResourcesInOrder
	 *
	 * This returns the expandable and displayable resources for the account,
	 * sorted by sort order when the preference is "sortorder", otherwise
	 * alphabetically by short display name.
	 */
	public static List getResourcesInOrder(String sAccountID, String sSortPreference) {
		MFSearchMap mfSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
		List sortList = new ArrayList();
		// Yields an empty list, not null, when the account has no search map or the account ID is
		// null.
		if ((mfSearchMap) != null && sAccountID != null)
		{
			ListIterator catIter = mfSearchMap.getCategories().listIterator();
			while (catIter.hasNext()) {
				MFCategory category = (MFCategory) catIter.next();
				// categories is a list of categories
				if (category != null && category.isExpandable() && category.isDisplayable() == true) {
					// only include the expandable and displayable resources
					ListIterator resIter = category.getResources().listIterator();
					while (resIter.hasNext()) {
						MFResource resource = (MFResource) resIter.next();
						// make sure a resource is counted only once!
						if (sortList.contains(resource) == false) {
							sortList.add(resource);
						}
					}
				}
			}
			mLog.debug(new StringBuffer().append("getResourcesInOrder (").append(sortList.size()).append(") for account ").append(sAccountID).append(" preference ").append(sSortPreference).toString());
			// Only "sortorder", after trimming and matching case exactly, selects sort order. Null
			// or any other value sorts by short display name.
			if ((sSortPreference != null) && (sSortPreference.trim().equals("sortorder") == true)) {
				// Collections.sort is stable, so resources with equal sort orders keep the order
				// they had in the category walk.
				Collections.sort(sortList, SORTORDER_COMPARATOR);
			} else {
				Collections.sort(sortList, SHORTALPHA_COMPARATOR);
			}
		}
		return (sortList);
	}

	/**
	 * getResourcesInOrder
	 *
	 * This returns the resources for the account in the order of
	 * 	MF_SORT_PREFERENCE
	 */
	public static List getResourcesInOrder(String sAccountID) {
		List sortList = null;
		MFOptions mfOptions = MFOptions.getInstance();
		if ((mfOptions != null) && (sAccountID != null)) {
			// The preference is always read for language "eng". Unlike the two-argument form, this
			// one returns null when options are unavailable or the account ID is null.
			String sSortPreference = mfOptions.getOption("MF_SORT_PREFERENCE", "eng", sAccountID);
			sortList = getResourcesInOrder(sAccountID, sSortPreference);
		}
		return (sortList);
	}

	/**
	 * getCategoryInOrder
	 *
	 * This returns the expandable and displayable categories for the account,
	 * sorted alphabetically by short display name.
	 * @param sAccountID is the accountID
	 * @return List of categories sorted
	 */
	public static List getCategoryInOrder(String sAccountID, String sSortPreference) {
		MFSearchMap mfSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
		List sortList = new ArrayList();
		if ((mfSearchMap) != null && sAccountID != null)
		{
			ListIterator catIter = mfSearchMap.getCategories().listIterator();
			while (catIter.hasNext()) {
				MFCategory category = (MFCategory) catIter.next();
				// categories is a list of categories
				if (category != null && category.isExpandable() && category.isDisplayable() == true) {
					// only include the expandable and displayable categories
					// make sure a category is counted only once!
					if (sortList.contains(category) == false) {
						sortList.add(category);
					}
				}
			}
			Collections.sort(sortList, SHORTALPHA_COMPARATOR);
		}
		return (sortList);
	}

	/**
	 * dumpList
	 *
	 * This dumps the list
	 *
	 * @param sortedList is a list object
	 */
	public static void dumpList(List sortedList) {
		ListIterator iterList = sortedList.listIterator();

		while (iterList.hasNext()) {
			Object obj = iterList.next();
			// Entries of any other type are skipped without logging.
			if (obj instanceof MFResource) {
				MFResource resource = (MFResource) obj;
				mLog.debug(new StringBuffer().append("shortname ").append(resource.getShortDisplayNameCompletion()).append(" target ").append(resource.getTargetName()).append(" order ").append(resource.getSortOrder()).toString());
			} else if (obj instanceof MFCategory) {
				MFCategory category = (MFCategory) obj;
				mLog.debug(new StringBuffer().append("shortname ").append(category.getShortDisplayNameCompletion()).append(" target ").append(category.getTargetName()).toString());
			} else if (obj instanceof String) {
				mLog.debug(new StringBuffer().append("name ").append(obj.toString()).toString());
			}
		}
	}

	/** getResourcesInOrderMap
	 *
	 * This returns a sorted map for the account in the order of the sort preference
	 *
	 * @param sAccountID accountID
	 * @param sSortPreference sorting preference
	 * @return SortedMap
	 */
	public static SortedMap getResourcesInOrderMap(String sAccountID, String sSortPreference) {
		MFSearchMap mfSearchMap = MFCommonUtil.getSearchMapByAccountID(sAccountID);
		SortedMap sortMap = null;

		if ((mfSearchMap) != null && sAccountID != null)
		{
			if ((sSortPreference != null) && (sSortPreference.trim().equals("sortorder") == true)) {
				// TreeMap treats comparator-equal keys as the same entry. Resources sharing a sort
				// order, or a short name ignoring case, keep only the first one met.
				sortMap = new TreeMap(SORTORDER_COMPARATOR);
			} else {
				sortMap = new TreeMap(SHORTALPHA_COMPARATOR);
			}
			ListIterator catIter = mfSearchMap.getCategories().listIterator();
			while (catIter.hasNext()) {
				MFCategory category = (MFCategory) catIter.next();
				// categories is a list of categories
				if (category != null && category.isExpandable() && category.isDisplayable() == true) {
					// only include the expandable and displayable resources
					ListIterator resIter = category.getResources().listIterator();
					while (resIter.hasNext()) {
						MFResource resource = (MFResource) resIter.next();
						// make sure a resource is counted only once!
						if (sortMap.containsKey(resource) == false) {
							// Key and value are the same resource, so dumpMap sees matching types
							// on both sides.
							sortMap.put((Object) resource, (Object) resource);
						}
					}
				}
			}
		}
		// Null here means the account has no search map or the account ID was null.
		if (sortMap == null)
			mLog.error("getResourcesInSortOrder could not order the resources");
		return (sortMap);
	}

	/**
	 * dumpMap
	 *
	 * This prints out the contents of the sorted map
	 *
	 * @param sortedMap map of objects
	 */
	public static void dumpMap(SortedMap sortedMap) {
		Set mappings = sortedMap.entrySet();
		Iterator i = mappings.iterator();
		Map.Entry me;
		Object ok, ov;

		while (i.hasNext()) {
			me = (Map.Entry) i.next();
			ok = me.getKey();
			ov = me.getValue();
			if (ok instanceof MFResource && ov instanceof MFResource) {
				mLog.debug(new StringBuffer().append("shortname ").append(((MFResource) ok).getShortDisplayNameCompletion()).append(" target ").append(((MFResource) ok).getTargetName()).append(" order ").append(
						((MFResource) ok).getSortOrder()).toString());
			} else if (ok instanceof MFCategory && ov instanceof MFCategory) {
				mLog.debug(new StringBuffer().append("shortname ").append(((MFCategory) ok).getShortDisplayNameCompletion()).append(" target ").append(((MFCategory) ok).getTargetName()).toString());
			} else {
				mLog.debug(new StringBuffer().append("key ").append(ok.toString()).append(" value ").append(ov.toString()).toString());
			}
		}
	}

	/**
	 * resortList
	 *
	 * This takes the original unsorted list of resource target names and sorts them
	 * relative to the passed in sorted list.
	 *
	 * @param sortedList
	 * @param origList
	 * @return original list in sortlist order
	 */
	public static List resortList(List sortedList, List origList) {
		// Output follows sortedList's order and holds only target names that match a resource in
		// it. For example, sorted [B, A] and orig ["A","B","C"] give ["B","A"].
		int sortedSize = sortedList.size();
		int origSize = origList.size();
		List newList = new ArrayList(origSize);

		if (origSize > sortedSize) {
			mLog.debug(new StringBuffer().append("resortList original list (").append(origSize).append(") is larger than sorted list (").append(sortedSize).append(")").toString());
		}
		ListIterator iterSorted = sortedList.listIterator();
		while (iterSorted.hasNext()) {
			Object obj = iterSorted.next();
			if (obj instanceof MFResource) {
				MFResource resource = (MFResource) obj;
				ListIterator iterOrig = origList.listIterator();
				while (iterOrig.hasNext()) {
					// origList must hold Strings; any other element throws ClassCastException.
					String targetName = (String) iterOrig.next();
					if (resource.getTargetName().equals(targetName) == true) {
						// A target name repeated in origList is added once per occurrence.
						newList.add(targetName);
					}
				}
			}
		}
		// A size mismatch is only logged; the shortened list is still returned.
		if (newList.size() != origList.size()) {
			mLog.debug(new StringBuffer().append("resortList size (").append(newList.size()).append(") does not match orignal list size (").append(origList.size()).append(")").toString());
		}

		return (newList);
	}

	/**
	 * AlphaComparator
	 *
	 * Sorts words ignoring case
	 */
	private static class AlphaComparator implements Comparator {

		/**
		 * compare
		 *
		 * compares two String objects alphabetically ignoring case
		 *
		 * @param o1 Object 1
		 * @param o2 Object 2
		 * @return an int negative, zero, or positive to denote less than, equal to, or greater than
		 */
		public int compare(Object o1, Object o2) {
			if (o1 != null && o2 != null && o1 instanceof String && o2 instanceof String) {
				return (o1.toString().compareToIgnoreCase(o2.toString()));
			}
			// Returns -1 whenever either argument is null or not a String.
			return (-1);
		}
	}

	/**
	 * DisplayAlphaComparator
	 *
	 * Sorts on the display name
	 */
	private static class DisplayAlphaComparator implements Comparator {

		/**
		 * compare
		 *
		 * compares two resources or categories by display name ignoring case
		 *
		 * @param o1 Object 1
		 * @param o2 Object 2
		 * @return an int negative, zero, or positive to denote less than, equal to, or greater than
		 */
		public int compare(Object o1, Object o2) {
			if (o1 != null && o2 != null) {
				if (o1 instanceof MFResource && o2 instanceof MFResource) {
					String sName1 = ((MFResource) o1).getDisplayName();
					String sName2 = ((MFResource) o2).getDisplayName();
					return (sName1.compareToIgnoreCase(sName2));
				} else if (o1 instanceof MFCategory && o2 instanceof MFCategory) {
					String sName1 = ((MFCategory) o1).getDisplayName();
					String sName2 = ((MFCategory) o2).getDisplayName();
					return (sName1.compareToIgnoreCase(sName2));
				}
			}
			// Mixed or null arguments always compare as less.
			return (-1);
		}
	}

	/**
	 * ShortAlphaComparator
	 *
	 * Sorts on the short display name completion
	 */
	private static class ShortAlphaComparator implements Comparator {

		/**
		 * compare
		 *
		 * compares two resources or categories by short display name ignoring case
		 *
		 * @param o1 Object 1
		 * @param o2 Object 2
		 * @return an int negative, zero, or positive to denote less than, equal to, or greater than
		 */
		public int compare(Object o1, Object o2) {
			// make sure the objects are not null
			if (o1 != null && o2 != null) {
				if (o1 instanceof MFResource && o2 instanceof MFResource) {
					String sName1 = ((MFResource) o1).getShortDisplayNameCompletion();
					String sName2 = ((MFResource) o2).getShortDisplayNameCompletion();
					return (sName1.compareToIgnoreCase(sName2));
				} else if (o1 instanceof MFCategory && o2 instanceof MFCategory) {
					String sName1 = ((MFCategory) o1).getShortDisplayNameCompletion();
					String sName2 = ((MFCategory) o2).getShortDisplayNameCompletion();
					return (sName1.compareToIgnoreCase(sName2));
				}
			}
			return (-1);
		}
	}

	/**
	 * SortOrderComparator
	 *
	 * Sorts resources on their sort order
	 */
	private static class SortOrderComparator implements Comparator {

		/**
		 * compare
		 *
		 * compares two resources by sort order
		 *
		 * @param o1 Object 1
		 * @param o2 Object 2
		 * @return an int negative, zero, or positive to denote less than, equal to, or greater than
		 */
		public int compare(Object o1, Object o2) {
			// make sure the objects are not null resources
			if (o1 != null && o2 != null && o1 instanceof MFResource && o2 instanceof MFResource) {
				// Compared numerically, so lower sort orders come first.
				if (((MFResource) o1).getSortOrder() > ((MFResource) o2).getSortOrder()) {
					return (1);
				} else if (((MFResource) o1).getSortOrder() == ((MFResource) o2).getSortOrder()) {
					return (0);
				} else if (((MFResource) o1).getSortOrder() < ((MFResource) o2).getSortOrder()) {
					return (-1);
				}
			}

			// Reached for null or non-resource arguments, which always compare as less.
			return (-1);
		}
	}

	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}
}
