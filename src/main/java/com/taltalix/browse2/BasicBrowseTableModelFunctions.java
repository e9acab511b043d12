package com.taltalix.browse2;

import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.record.RecordType;

import java.awt.Point;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;

/**
 * <code>BasicBrowseTableModelFunctions</code> Interface class for
 * <code>BasicBrowseTableModel</code> class which implements the data source for
 * phrase index browsing.
 */
public interface BasicBrowseTableModelFunctions {

	/**
	 * Set the column names for the columns in the table.
	 * 
	 * @param colNames
	 *               The list of column names to use.
	 */
	public abstract void setColumnNames(String[] colNames);

	/**
	 * Get the current term we are browsing if any
	 */
	public abstract String getSearchTerm();

	public abstract void setSearchTerm(String sText);

	/**
	 * In the basic model this is the first character of the search term, or null when the term is
	 * null or shorter than two characters.
	 */
	public abstract String getPhraseTypeCode();

	/**
	 * Get the current loader associated with this data set
	 */
	public abstract DataLoader getLoader();

	/**
	 * Remember the current loader associated with this data set that we should
	 * use to get more data
	 */
	public abstract void setLoader(DataLoader oLoader);

	public abstract Collection<PhraseLimit> getPhraseLimits();

	public abstract void setPhraseLimits(Collection<PhraseLimit> lPhraseLimit);

	public abstract Collection<FacetList> getFacetLists();

	public abstract void setFacetLists(Collection<FacetList> lFacetList);

	public abstract int getTotalGroups();

	public abstract void setTotalGroups(int nGroups);

	public abstract int getTotalEntries();

	public abstract void setTotalEntries(int nEntries);

	public abstract void setUseExtendedBrowse(boolean b);

	/**
	 * With the authority-only flag set, the basic model returns just AUTHORITY regardless of the
	 * stored types.
	 */
	public abstract RecordType[] getRecordTypes();

	public abstract void setRecordTypes(RecordType[] recordTypes);

	public abstract void add(indexentryPro entry);

	public abstract void addToFront(indexentryPro entry);

	public abstract void add(indexentryPro entry, int index);

	/**
	 * In the basic model, out-of-range indexes give null rather than throwing.
	 */
	public abstract indexentryPro getEntry(int i);

	public abstract boolean isVeryifyHeading();

	/**
	 * @param verifyHeading
	 */
	public abstract void setVerifyHeading(boolean verifyHeading);

	public abstract boolean isForceNoHit();

	/**
	 * Set the no hit indicator to forceNoHit
	 * 
	 * @param forceNoHit
	 *               boolean
	 */
	public abstract void setForceNoHit(boolean forceNoHit);

	/**
	 * @return Index of item to auto select for 'type ahead' or return to phrase
	 *         browse from another location.
	 */
	public abstract int getInitialSelection();

	/**
	 * @param nSelection
	 *               the index of item to auto select for 'type ahead' or return
	 *               to phrase browse from another location.
	 */
	public abstract void setInitialSelection(int nSelection);

	/**
	 * @param useAuthOnly
	 *               boolean.
	 */
	public abstract void setAuthorityRecordOnly(boolean useAuthOnly);

	/**
	 * Reset to false by clear() and clearData(), after which the data set cannot be paged further.
	 */
	public abstract void setHasMore(boolean bHasMore);

	public abstract boolean hasMore();

	public abstract void addFacetLimit(FacetLimit facetLimit);

	public abstract void removeFacetLimit(FacetLimit facetLimit);

	public abstract Collection<FacetLimit> getFacetLimits();

	/** Clear all data belonging to this model. */
	public abstract void clear();

	/**
	 * Clear the phrase entry data belonging to this model. Currently differs
	 * from clear() in that it does not clear the facet limits.
	 */
	public abstract void clearData();

	public abstract void cancelBookJacketThreads();

	/** Retrieve a book jacket from the cache */
	public abstract Icon getIcon(indexentryPro entry);

	/**
	 * Given a row and column, compute (and format) the value at that location
	 * 
	 * @param row
	 *               The row requested.
	 * @param column
	 *               The column requested.
	 * @return String - Value for that object, or empty string if not connected
	 *         to anything yet
	 */
	public abstract String getPrintingValueAt(int row, int column,
			List<String> entryDisplay);

	/**
	 * The basic model delegates to the entry's own getBrowsePrintData, so what each column holds
	 * depends on the entry class.
	 */
	public abstract String getPrintingValueAt(int row, int column,
			indexentryPro iEntryPro);

	/** Convert a row number into an (x, y) coordinate */
	public abstract Point rowToPoint(int nRow);

	/**
	 * The basic model fires a whole-table event whose first row is the header row, so JTable
	 * treats it as a structure change.
	 */
	public abstract void tableChanged();

	public abstract void tableChanged(TableModelEvent e);

	/**
	 * @return Returns the browseMode.
	 */
	BrowseMode getBrowseMode();

	/**
	 * @param browseMode
	 *               The browseMode to set.
	 */
	void setBrowseMode(BrowseMode browseMode);

}
