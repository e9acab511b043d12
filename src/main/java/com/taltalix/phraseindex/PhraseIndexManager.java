/*
 * Declares the phrase index operations: reading, updating and deleting a record's phrases, match
 * lookups, paging from an anchor entry, match and facet counts, storing and fetching results by
 * tag, phrase type and rule maintenance, and series and shelflist lookups. Many lookups come in a
 * plain form and a Limited form that adds facet, scope and record-type or FieldFilter limits.
 * Several newer methods take one SortedPhraseSearchParams object in place of loose arguments.
 */
package com.taltalix.phraseindex;

import com.google.common.base.Optional;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.phraseindex.series.SeriesBibRequestCriteria;
import com.taltalix.phraseindex.series.SeriesDisplayBib;
import com.taltalix.phraseindex.series.SeriesInitialRequestCriteria;
import com.taltalix.phraseindex.series.SeriesResponse;
import com.taltalix.record2.RecordCatmaintInfo;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PhraseIndexManager {

    /**
     * Interface constants are implicitly public static final, so these ints are shared by every
     * implementation and caller.
     */
    int NONE = 0;
    /**
     * A value to use for totals (such as results) to represent diacritics only
     */
    int DIAC_ONLY = 999;

    List<? extends PhraseIndexEntry> getPhrases(RecordKey rk);

    void updatePhrases(RecordKey rk, Collection<java.lang.String> values, java.lang.String fieldTag, java.lang.String indexFlag, int i);

    void deletePhrases(RecordKey rk);

    void deletePhrases(RecordKey rk, RecordCatmaintInfo ci);

    List<PhraseIndexEntry> getExactMatches(java.lang.String fieldTag, java.lang.String exactText, int from);

    SortedPhraseIndexResult getExactMatchesLimitedSorted(SortedPhraseSearchParams searchParams);

    List<PhraseIndexEntry> getMatches(java.lang.String fieldTag, java.lang.String keyTerm, int offset, int limit, int threshold);

    /**
     * backward picks the direction from the anchor entry; getUniqueBibMatchesFrom takes the same
     * two arguments in the opposite order, so check the order when calling either.
     */
    List<PhraseIndexEntry> getMatchesFrom(PhraseIndexEntry entry, boolean backward, int searchByteLength);

    List<PhraseIndexEntry> getUniqueBibMatches(java.lang.String fieldTag, java.lang.String keyTerm, java.lang.String finalTerm, int offset, int limit, boolean include005,
            java.lang.String usercode);

    List<PhraseIndexEntry> getUniqueBibMatchesFrom(PhraseIndexEntry phraseIndexEntry, int searchByteLength, boolean backward, boolean include005, java.lang.String usercode);

    Collection<FacetList> getFacetCounts(java.lang.String fieldTag, java.lang.String keyTerm, java.lang.String finalTerm, int offset, int i, Collection<FacetType> facets,
            int max);

    MatchCount getMatchCount(java.lang.String fieldTag, java.lang.String keyTerm, int matchCount);

    SortedPhraseIndexResult getMatchCountAndSomeEntries(java.lang.String fieldTag, java.lang.String exactText, boolean includeDiacCount, int requestedEntryCount);

    MatchCount getMatchCountLsearchLimited(SortedPhraseSearchParams searchParams);

    /**
     * Deprecated overload that filters only by record types; the FieldFilter overload below also
     * carries one tag and MARC tags, and FieldFilter.EMPTY has no record types, a '\0' tag and no
     * MARC tags.
     */
    @Deprecated
    List<PhraseIndexEntry> getMatchesLimited(java.lang.String fieldTag, java.lang.String keyTerm, java.lang.String finalTerm, int offset, int limit,
            Collection<FacetLimit> facets, Collection<PhraseLimit> scope, Collection<RecordType> recordTypes, int threshold);

    List<PhraseIndexEntry> getMatchesLimited(java.lang.String fieldTag, java.lang.String keyTerm, java.lang.String finalTerm, int offset, int limit,
            Collection<FacetLimit> facets, Collection<PhraseLimit> scope, FieldFilter fieldFilter, int threshold);

    List<PhraseIndexEntry> getMatchesLsearchLimited(SortedPhraseSearchParams phraseSearchParams);

    SortedPhraseIndexResult getMatchesLimitedSorted(SortedPhraseSearchParams phraseSearchParams, Map<Feature, Boolean> features);

    /**
     * Same pattern as above: the overload after this one swaps the record-type collection for a
     * FieldFilter.
     */
    @Deprecated
    List<PhraseIndexEntry> getMatchesFromLimited(PhraseIndexEntry from, java.lang.String finalTerm, boolean previous, int i, Collection<FacetLimit> sqfl,
            Collection<PhraseLimit> scope, Collection<RecordType> recordTypes);

    List<PhraseIndexEntry> getMatchesFromLimited(PhraseIndexEntry from, java.lang.String finalTerm, boolean previous, int i, Collection<FacetLimit> sqfl,
            Collection<PhraseLimit> scope, FieldFilter fieldFilter);

    List<PhraseIndexEntry> getMatchesFromLsearchLimited(PhraseIndexEntry anchorPhrase, SortedPhraseSearchParams phraseSearchParams);

    /**
     * Unlike the match-list methods, this and getMatchCountLimited take record types as a
     * collection and have no FieldFilter overload here.
     */
    Collection<FacetList> getFacetCountsLimited(java.lang.String fieldTag, java.lang.String keyTerm, java.lang.String finalTerm, int startPosition, int number,
            Collection<FacetType> facetTypes, Collection<FacetLimit> sqfl, Collection<PhraseLimit> scope, Collection<RecordType> recordTypes, int max);

    MatchCount getMatchCountLimited(java.lang.String fieldTag, java.lang.String keyTerm, Collection<FacetLimit> sqfl, Collection<PhraseLimit> scope,
            Collection<RecordType> recordTypes, int matchCountThreshold);

    PhraseIndexBrowse browseFor(SortedPhraseSearchParams searchParams);

    /**
     * storeResults, countResults and both fetch methods all take a String tag; the Optional
     * returns allow a number to be absent.
     */
    Optional<Number> storeResults(String tag, SortedPhraseSearchParams searchParams, Optional<Integer> limit);

    Optional<Number> countResults(String tag);

    Iterable<RecordKey> fetchRecordKeys(String tag, int offset, int count);

    Iterable<PhraseIndexEntry> fetchEntries(String tag, int offset, int count);

    /**
     * Augment a collection of {@link PhraseIndexEntry} with the optional var
     * field information.
     * 
     * @param phraseIndexEntries
     *            the source phrase index entries
     * @return the optional var field data
     */
    Collection<PhraseVarFieldData> getVarFieldDataForEntries(Collection<PhraseIndexEntry> phraseIndexEntries);

    /**
     * Takes a collection of entries like getVarFieldDataForEntries and returns the same
     * PhraseVarFieldData type, for the entries' insert-title fields.
     */
    Collection<PhraseVarFieldData> getInsertTitleFieldsForEntries(Collection<PhraseIndexEntry> entries);

    Collection<PhraseType> getAllPhraseTypes();

    /**
     * Paired with getAllPhraseTypes; getAllPhraseRules and uploadAllPhraseRules follow the same
     * get and upload shape for rules.
     */
    void uploadAllPhraseTypes(Collection<PhraseType> uploadedPhraseTypes);

    Collection<PhraseRule> getAllPhraseRules();

    void uploadAllPhraseRules(Collection<PhraseRule> uploadedPhraseRules);

    /**
     * Returns the DisplayablePhraseRule view, not PhraseRule objects.
     */
    Collection<DisplayablePhraseRule> getPhraseRules();

    int getRuleNumber(RecordType n, java.lang.String tag);

    /**
     * Both take a list of request strings and return a map keyed by String; this one maps to
     * record key collections, the next to a single string each.
     */
    Map<String, Collection<RecordKey>> exactMatches2RecordKeys(List<String> requests);

    Map<String, String> exactMatches2RecordKeyStr(List<String> requests);

    SeriesResponse getSeriesMatches(SeriesInitialRequestCriteria seriesRequestCriteria);

    List<SeriesDisplayBib> getSeriesBibs(SeriesBibRequestCriteria seriesRequestCriteria);

    /**
     * Takes a from and a to record key plus a limit, and returns strings.
     */
    Iterable<String> shelflistFor(RecordKey from, RecordKey to, int limit);
}
