package com.taltalix.awssearch.symposia;

import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.awssearch.SearchSlice;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.symposia.MemberKey;

import java.util.List;

/**
 * Symposia search manager
 */
public interface SymposiaSearchManager
{


	/**
	 * Determine if the search manager is enabled. A disabled search manager should
	 * always return no search results.
	 *
	 * @return		true is enabled. false otherwise.
	 */
	public boolean isEnabled();

	/**
	 * Get collection of public search slices
	 *
	 * @return		public search slices
	 */
	public List<SearchSlice> getPublicSearchSlices();

	/**
	 * Search using the specified query for the given reader and parent id.
	 *
	 * @param query		query. cannot be null.
	 * @param reader	reader member key. could be null.
	 * @param parent	parent comment id. could be null.
	 * @param range		search range
	 * @param lowerFmtQuery	query string in lower case which is to be used for search format, only "n1&n1"
	 *

	 * @param  isContentProSystem indicates if it runs in Content Pro system.
	 * @return			search result. note that this method will only return null if
	 *					an error occurred.
	 */
	public AwsSearchResult searchPublic(AwsQuery query, MemberKey reader, RecordId parent,
			SearchRange range, AwsQuery lowerFmtQuery, boolean isContentProSystem);

	/**
	 * Search using the specified query for the given reader and parent id.
	 *
	 * @param query		query. cannot be null.
	 * @param reader	reader member key. could be null.
	 * @param parent	parent comment id. could be null.
	 * @param range		search range
	 * @param lowerFmtQuery	query string in lower case which is to be used for search format, only "n1&n1"
	 *

	 * @param  isContentProSystem indicates if it runs in Content Pro system.
	 * @param  sortby sort order of the results
	 * @return			search result. note that this method will only return null if
	 *					an error occurred.
	 */
	public AwsSearchResult searchPublic2(AwsQuery query, MemberKey reader, RecordId parent,
			SearchRange range, AwsQuery lowerFmtQuery, boolean isContentProSystem, int sortby);

}
