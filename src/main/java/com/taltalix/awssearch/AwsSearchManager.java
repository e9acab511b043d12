package com.taltalix.awssearch;

import com.taltalix.awssearch.facet.AwsFacet;
import com.taltalix.awssearch.facet.AwsFacetResult;
import com.taltalix.facetlookup.FacetType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The search manager is how the server and library interact with the web-based
 * search server.
 */
public interface AwsSearchManager {
	/**
	 * Whether or not to use this SearchManager instance.
	 * 
	 * @return True if this SearchManager is enabled.
	 */
	boolean isEnabled();

	/**
	 * Get a search result from the web server
	 * 
	 * @param query
	 *            search string in Lucene Query Parser syntax
	 * @param sort
	 *            the sort type
	 * @return a SearchResult containing record IDs
	 */
	AwsSearchResult search(AwsQuery query, AwsSort sort);

	/**
	 * Get a search result from the web server
	 * 
	 * @param query
	 *            search string in Lucene Query Parser syntax
	 * @param filter
	 *            the selections from faceted navigation that should filter this
	 *            search
	 * @param options
	 *            key-value pairs provided by the client to describe what kind
	 *            of search this is
	 * @param sort
	 *            the sort order
	 * @param range
	 *            the range of hits to provided in the results
	 * @return a SearchResult containing record IDs
	 */
	AwsSearchResult search(final AwsQuery query, final AwsFilter filter,
			AwsOptions options, final AwsSort sort, final SearchRange range);

	/**
	 * Calculate the right-tab results counts by serial-segment.
	 * 
	 * @param query
	 *            the query to run
	 * @param filter
	 *            the selections from faceted navigation that should filter this
	 *            search
	 * @param sort
	 *            the sort type
	 * @param range
	 *            the range of hits to provide in the results
	 * @return the right results containing the total count of positive responses
	 *         and a count of positive matches for each group
	 * 
	 */
	AwsSearchRightResult rightResult(AwsQuery query, AwsFilter filter,
			AwsSort sort, SearchRange range);

	/**
	 * return right-tab results
	 * 
	 * @param query
	 *            the query to run
	 * @param filter
	 *            the selections from faceted navigation that should filter this
	 *            search
	 * @param options
	 *            the behavior options
	 * @param sort
	 *            the sort type
	 * @param range
	 *            the range of hits to provide in the results
	 * @return the right results containing the total count of positive responses
	 *         and a count of positive matches for each group
	 * 
	 */
	AwsSearchRightResult rightResultOptions(final AwsQuery query,
			final AwsFilter filter, final AwsOptions options,
			final AwsSort sort, final SearchRange range);

	/**
	 * Run facet lookup and return facet results
	 * 
	 * @param facets
	 *            the requested facets to count
	 * @param query
	 *            the query
	 * @param filter
	 *            the filters
	 * @param options
	 *            the behavior options
	 * @return the facet results
	 */
	Collection<AwsFacetResult> facet(final Collection<AwsFacet> facets,
			final AwsQuery query, final AwsFilter filter, AwsOptions options);

	/**
	 * Ask the Solr Index to return general suggest values for the entered
	 * string.
	 * 
	 * @param term
	 *            the string to determine possible suggestions
	 * @param sSlice
	 *            the search slice to limit the results to
	 * @return a list of matches
	 */
	List<AwsTerm> autoComplete(String term, String sSlice);

	/**
	 * Ask the Solr Index for the most likely search term phrases terms in the
	 * given suggest field.
	 * 
	 * @param query
	 *            the word or phrases for which you want to determine suggested
	 *            corrections
	 * @return The spelling correction if one is to be offered or a null string
	 *         if the entered value is considered spelled correctly.
	 */
	String suggestSpelling(String query);

	/**
	 * Get autocomplete results of author terms as a map. The key is the suggest
	 * field, and the value is a comma separated list of matching author terms.
	 * 
	 * @param term
	 *            the string to match against all authors
	 * @return a map of author terms with their fields as the keys.
	 */
	Map<String, String> suggestAuthTerms(String term);

	/**
	 * Query the Solr Index for the top terms in the given facet field.
	 * 
	 * @param facetType
	 *            the type of facet (e.g. Author, Topic, Date, etc. to list)
	 * @param offset
	 *            the offset of the sorted collection to begin listing
	 * @param nCount
	 *            the number of sorted items to retrieve
	 * @return A list of values sorted by count
	 */
	Collection<AwsTerm> listByFacetType(FacetType facetType, int offset,
			int nCount);

	/**
	 * Query to see which slices can actually be searched without throwing an
	 * exception.
	 * 
	 * @return a collection of the searchable slices.
	 */
	Collection<SliceInfo> getSearchableSlices();

	/**
	 * Query the server to see which facets that can be limited on can actually
	 * be run.
	 * 
	 * @return a collection of the limitable facets
	 */
	Collection<SliceInfo> getLimitableFacets();

	/**
	 * @param eBookId
	 *            the eBook Id to search on.
	 * @return the CatEntryId for the given eBook ID <em>null</em> if not found.
	 */
	String getRecordIdForEBookId(String eBookId);
}
