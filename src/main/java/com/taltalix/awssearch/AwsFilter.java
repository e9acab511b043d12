package com.taltalix.awssearch;

import com.taltalix.record2.RecordType;

import java.util.Collection;
import java.util.Collections;

/**
 * Restrictions applied to a search. Defaults: limit suppress on, empty scope, access service off,
 * course excluded.
 */
public class AwsFilter {
    private boolean m_bLimitSuppress = true;
    private Collection<RecordType> m_recordTypes;
    private String m_sScope = "";
    private boolean m_bAccessService = false;
    private Collection<AwsQuery> m_queries;
    private boolean m_bIncludeCourse = false;

    public AwsFilter(Collection<RecordType> recordTypes) {
        // Must have recordTypes, always set to the initialized Collections
        setRecordTypes(recordTypes);
        setQueries(null);
    }
    
    /**
     * @return Returns the limitSuppress.
     */
    public boolean isLimitSuppress() {
        return m_bLimitSuppress;
    }
    
    /**
     * @param limitSuppress The limitSuppress to set.
     */
    public void setLimitSuppress(boolean limitSuppress) {
        this.m_bLimitSuppress = limitSuppress;
    }
    
    /**
     * @return Returns the recordTypes.
     */
    public Collection<RecordType> getRecordTypes() {
        return m_recordTypes;
    }
    
    /**
     * @param recordTypes The recordTypes to set.
     */
    public void setRecordTypes(Collection<RecordType> recordTypes) {
        // Null becomes the shared immutable empty list, so getRecordTypes never returns null.
        // Adding to that returned list throws UnsupportedOperationException.
        m_recordTypes = (recordTypes != null) ? recordTypes : Collections.EMPTY_LIST;
    }
    
    /**
     * @return Returns the scope.
     */
    public String getScope() {
        return m_sScope;
    }
    
    /**
     * @param scope The scope to set.
     */
    public void setScope(String scope) {
        // Unlike the collections, null is stored as given, so getScope can return null after this
        // call.
        this.m_sScope = scope;
    }
    
    /**
     * @return Returns the accessService.
     */
    public boolean isAccessService() {
        return m_bAccessService;
    }
    
    /**
     * @param accessService The accessService to set.
     */
    public void setAccessService(boolean accessService) {
        this.m_bAccessService = accessService;
    }
    
    /**
     * @return Returns the queries.
     */
    public Collection<AwsQuery> getQueries() {
        // Never null: an unset query list is the initialized empty Collection
        return m_queries;
    }
    
    /**
     * @param queries The queries to set.
     */
    public void setQueries(Collection<AwsQuery> queries) {
        // Same rule as setRecordTypes: null becomes the immutable empty list, which rejects adds.
        m_queries = (queries != null) ? queries : Collections.EMPTY_LIST;
    }

    /**
     * @return the includeCourse
     */
    public boolean isIncludeCourse() {
        return m_bIncludeCourse;
    }

    /**
     * @param includeCourse the includeCourse to set
     */
    public void setIncludeCourse(boolean includeCourse) {
        this.m_bIncludeCourse = includeCourse;
    }
    
    
}
