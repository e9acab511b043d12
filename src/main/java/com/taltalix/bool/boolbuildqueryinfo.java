package com.taltalix.bool;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.record2.RecordType;
import com.taltalix.util.RecordBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Loads, saves and deletes saved searches via SavedSearchManager.
 */
public class boolbuildqueryinfo {

    // the saved searches manager
    private SavedSearchManager m_savedSearchMgr;
    /**
     * Stays null until initialize runs, and is also null when loading fails.
     */
    private List m_lInfo;

    /**
     * Constructs a {@link boolbuildqueryinfo}. {@link #getQueryInfos()} returns
     * nothing until {@link #initialize()} has been called.
     */
    public boolbuildqueryinfo(SavedSearchManager savedSearchMgr) {
        this.m_savedSearchMgr = savedSearchMgr;
    }

    /**
     * Initializes this {@link boolbuildqueryinfo} for usage with
     * {@link #getQueryInfos()}.
     */
    void initialize() {
        // Takes a snapshot; later saves or deletes through this object do not refresh it.
        m_lInfo = getQueryInfoList();
    }

    /**
     * Queries if this object has access to enhanced query functionality
     *
     * @return <code>true</code> if the manager supports enhanced queries
     */
    public boolean supportsEnhancedQueries() {
        return m_savedSearchMgr.supportsEnhancedQueries();
    }

    /**
     * Retrieves the number of saved searches.
     */
    public int getNumberOfQueryInFile() {
        return m_savedSearchMgr.count();
    }

    // returns the list of ALL the boolqueryinfos
    public List getQueryInfos() {
        return m_lInfo;
    }

    // gets a list of the boolqueryinfo of some saved searches
    public List<boolqueryinfo> getQueryInfoList() {
        final int count = m_savedSearchMgr.count();
        // A negative count means the manager failed. A count of zero gives an empty list.
        if (count < 0) {
            // error
            return null;
        }

        List<boolqueryinfo> infos = new ArrayList<>();
        Set<String> seenNames = Sets.newHashSet();
        Iterable<SavedSearch> savedSearches = m_savedSearchMgr.list(0, count);
        for (SavedSearch savedSearch : savedSearches) {
            final String name = savedSearch.name();
            // One repeated name rejects the whole list, not just the repeat.
            if (seenNames.contains(name)) {
                // duplicate names are not allowed
                return null;
            }
            seenNames.add(name);
            infos.add(transformSavedSearchToInfo(savedSearch));
        }
        return infos;
    }

    public int getMaxQueryInFile() {
        return m_savedSearchMgr.maximum();
    }

    // Overwrite an existing searchexp, else add a new search to the list of
    // saved searches
    // return true if successful, false otherwise
    public boolean saveQueryToFile(String queryName,
            boolqueryinfo queryInfo) {
        System.out.println("--->saving... query name is:::" + queryName +
                ":::");

        SavedSearch.Builder savedSearchBuilder =
                SavedSearch.builder()
                        .named(queryName)
                        .matching(queryInfo.getPartialQuery())
                        .asTemplate(queryInfo.isTemplate());

        // Range and record type are stored only when the info was loaded with a range longer than
        // one character. A null range counts as empty, so a null, "" or a one-character range is
        // not saved.
        if (queryInfo.isLoadedWithRange() &&
                Strings.nullToEmpty(queryInfo.getRange()).length() > 1) {
            savedSearchBuilder
                    .retrievingRecordsOfType(
                            RecordBridge.convertRecordType(queryInfo
                                    .getRecordType()))
                    .belongingToRange(queryInfo.getRange());
        }

        return m_savedSearchMgr.update(savedSearchBuilder.build());
    }

    // deletes the named search
    public boolean deleteQueryInFile(String name) {
        // The SavedSearch passed to the manager carries only the name.
        return m_savedSearchMgr.delete(
                SavedSearch.builder().named(name).build());
    }

    @VisibleForTesting
    boolqueryinfo findInfoNamed(String name) {
        boolqueryinfo info = null;
        Optional<SavedSearch> ifSavedSearch =
                m_savedSearchMgr.findByName(name);
        // Returns null when no saved search has that name.
        if (ifSavedSearch.isPresent()) {
            info = transformSavedSearchToInfo(ifSavedSearch.get());
        }
        return info;
    }

    private static boolqueryinfo transformSavedSearchToInfo(
            final SavedSearch savedSearch) {
        boolqueryinfo info;
        if (savedSearch.query().isPresent()) {
            info =
                    boolqueryinfo.Create.withNameAndQuery(savedSearch.name(),
                            savedSearch.query().get());
            // The template flag and record type are copied only for searches saved with a range.
            // Without a range, the record type is cleared.
            if (savedSearch.range().isPresent()) {
                info.setLoadedWithRange(true);
                info.setRange(savedSearch.range().get());
                if (savedSearch.recordType().isPresent()) {
                   info.setRecordType(
                            RecordBridge.convertRecord2Type(savedSearch
                                    .recordType().get()));
                }
                info.setTemplate(savedSearch.isTemplate());
            } else {
                info.clearRecordType();
            }
        } else {
            // Partially saved search (no query contents)
            info = boolqueryinfo.Create.withNameAndAbsentQuery(savedSearch
                    .name());
        }
        return info;
    }
}
