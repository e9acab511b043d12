/*
 * Defines the settings of a sorted phrase-index search and two ways to hold them. Builder collects
 * values through fluent methods, and build() creates an Impl with final fields. Along the way it
 * trims strings, maps null strings to empty ones, defaults the auth mode and sort, and stores
 * suppress as the inverse of includeSuppressed. PhraseLimitFactory reads the limits, suppress
 * flag, scope mask, statuses, patron key and auth mode from these params.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface SortedPhraseSearchParams {
    public String getIndexTag();
    public String getTarget();
    public Integer getOffset();
    public Integer getPageSize();
    public Integer getMaxResults();
    public String getScopeMask();
    /**
     * Impl backs this with a primitive, so it is never null there. It is true when the Builder was
     * told not to include suppressed entries.
     */
    public Boolean getSuppress();
    public PhraseIndexAuthMode getAuthMode();
    
    public String getAvailableStatuses();
    
    public RecordKey getPatronKey();
    
    public Collection<SortedPhraseIndexLimit> getLimits();
    
    public PhraseIndexSort getSort();

    public String getSortMedia();
    
    public boolean getReverse();
    
    public boolean getLimited();
    
    public boolean getExact();
    
    public boolean getAuthSeparateGroup();
    
    /**
     * The fields are final, but limits refers to the Builder's own list. limitedBy calls on the
     * same Builder after build() therefore still change this object's limits.
     */
    public static class Impl implements SortedPhraseSearchParams {
	    private final String indexTag;
	    private final String target;
	    private final Integer offset;
	    private final Integer pageSize;
	    private final Integer maxResults;
	    private final String scopemask;
	    private final boolean suppress;
	    private final PhraseIndexAuthMode authMode;
	    private final String availStatuses;
	    private final RecordKey patronKey;
	    private final Collection<SortedPhraseIndexLimit> limits;
	    private final PhraseIndexSort sort;
	    private final String sortMedia;
	    private final boolean reverse;
	    private final boolean limited;
	    private final boolean exact;
	    private final boolean authSeparate;
	    
	    /**
	     * Offset, page size and max results arrive as int and are boxed into the Integer fields,
	     * so their getters never return null.
	     */
	    private Impl(
	        String indexTag,
	        String target,
	        int offset,
	        int pageSize,
	        int maxResults,
	        String scopemask,
	        boolean suppress,
	        PhraseIndexAuthMode authMode,
	        String availStatuses,
	        RecordKey patronKey,
	        Collection<SortedPhraseIndexLimit> limits,
	        PhraseIndexSort sort,
	        String sortMedia,
	        boolean reverse,
	        boolean limited,
	        boolean exact,
	        boolean authSeparate
	    ) {
	        this.indexTag = indexTag;
	        this.target = target;
	        this.offset = offset;
	        this.pageSize = pageSize;
	        this.maxResults = maxResults;
	        this.scopemask = scopemask;
	        this.suppress = suppress;
	        this.authMode = authMode;
	        this.availStatuses = availStatuses;
	        this.patronKey = patronKey;
	        this.limits = limits;
	        this.sort = sort;
	        this.sortMedia = sortMedia;
	        this.reverse = reverse;
	        this.limited = limited;
	        this.exact = exact;
	        this.authSeparate = authSeparate;
	    }
	    
	    public String getIndexTag() {
	        return this.indexTag;
	    }
	    
	    public String getTarget() {
	        return this.target;
	    }
	    
	    public Integer getOffset() {
	        return this.offset;
	    }
	    
	    public Integer getPageSize() {
	        return this.pageSize;
	    }
	    
	    public Integer getMaxResults() {
	        return this.maxResults;
	    }
	    
	    public String getScopeMask() {
	        return this.scopemask;
	    }
	    
	    public Boolean getSuppress() {
	        return this.suppress;
	    }
	    
	    public PhraseIndexAuthMode getAuthMode() {
	        return this.authMode;
	    }
	    
	    public String getAvailableStatuses() {
	    	return this.availStatuses;
	    }
	    
	    public RecordKey getPatronKey() {
	        return this.patronKey;
	    }
	    
	    public Collection<SortedPhraseIndexLimit> getLimits() {
	        return this.limits;
	    }
	    
	    public PhraseIndexSort getSort() {
	        return this.sort;
	    }
	
	    public String getSortMedia() {
	        return this.sortMedia;
	    }
	    
	    public boolean getReverse() {
	        return this.reverse;
	    }
	    
	    public boolean getLimited() {
	        return this.limited;
	    }
	    
	    public boolean getExact() {
	        return this.exact;
	    }
	    
	    public boolean getAuthSeparateGroup() {
	        return this.authSeparate;
	    }
	}
	
	/**
	 * Each build() makes a new Impl from the current values. The Builder can be reused, but every
	 * Impl it builds shares its limits list.
	 */
	public static class Builder {
	    private String indexTag;
	    private String target;
	    /**
	     * Numeric settings left unset stay 0.
	     */
	    private int offset;
	    private int pageSize;
	    private int maxResults;
	    private String scopemask;
	    /**
	     * Defaults to true, so an untouched Builder yields suppress false and the factory adds no
	     * SUPPRESS limit.
	     */
	    private boolean includeSuppressed = true;
	    private PhraseIndexAuthMode authMode;
	    private String itemStatuses;
	    private RecordKey patronKey;
	    private boolean limited;
	    /**
	     * Starts empty. limitedBy appends to it, and nothing in the Builder removes from it.
	     */
	    private List<SortedPhraseIndexLimit> limits =
	        new ArrayList<>();
	    private PhraseIndexSort sort;
	    private String sortMedia;
	    private boolean reverse;
	    private boolean exact;
	    private boolean authSeparate;
	    
	    public Builder withinIndex(String indexTag) {
	        this.indexTag = indexTag;
	        return this;
	    }
	    
	    public Builder forTarget(String target) {
	        this.target = target;
	        return this;
	    }
	    
	    public Builder startingAt(int offset) {
	        this.offset = offset;
	        return this;
	    }
	    
	    public Builder returningAtMost(int pageSize) {
	        this.pageSize = pageSize;
	        return this;
	    }
	    
	    public Builder examiningAtMost(int maxResults) {
	        this.maxResults = maxResults;
	        return this;
	    }
	    
	    public Builder scopedBy(String scopemask) {
	        this.scopemask = scopemask;
	        return this;
	    }
	    
	    public Builder includingSuppressed(boolean include) {
	        this.includeSuppressed = include;
	        return this;
	    }
	    
	    public Builder handlingAuthoritiesAs(PhraseIndexAuthMode authMode) {
	        this.authMode = authMode;
	        return this;
	    }
	    
	    public Builder forItemsWithStatusIn(String itemStatuses) {
	        this.itemStatuses = itemStatuses;
	        return this;
	    }
	    
	    public Builder excludingEntriesReadBy(RecordKey patronKey) {
	        this.patronKey = patronKey;
	        return this;
	    }
	    
	    /**
	     * Only sets the limited flag. It adds no limit, and limitedBy does not set this flag.
	     */
	    public Builder usingLimits() {
	        this.limited = true;
	        return this;
	    }
	    
	    /**
	     * Appends in argument order and accumulates across calls: limitedBy(a) then limitedBy(b,
	     * c) gives [a, b, c]. The factory pairs F1 limits in this order.
	     */
	    public Builder limitedBy(SortedPhraseIndexLimit...limits) {
	        this.limits.addAll(Arrays.asList(limits));
	        return this;
	    }
	    
	    public Builder sortedBy(PhraseIndexSort sort) {
	        this.sort = sort;
	        return this;
	    }
	    
	    public Builder sortMediaBy(String mediaType) {
	        this.sortMedia = mediaType;
	        return this;
	    }
	    
	    public Builder reversingEntries() {
	        this.reverse = true;
	        return this;
	    }
	    
	    public Builder matchingExactly() {
	        this.exact = true;
	        return this;
	    }
	    
	    public Builder returningAuthoritiesSeparately() {
	        this.authSeparate = true;
	        return this;
	    }
	    
	    /**
	     * Every string setting except sortMedia is made non-null and trimmed, so scopedBy(" x ")
	     * gives "x", which the factory treats as no scope mask. authMode falls back to NONE and
	     * sort to SYSTEM. patronKey and sortMedia pass through unchanged and may be null.
	     */
	    public SortedPhraseSearchParams build() {
	        return
	            new Impl(
	                nullToEmpty(this.indexTag).trim(),
	                nullToEmpty(this.target).trim(),
	                this.offset,
	                this.pageSize,
	                this.maxResults,
	                nullToEmpty(this.scopemask).trim(),
	                !this.includeSuppressed,
	                this.authMode != null
		                ? this.authMode
		                : PhraseIndexAuthMode.NONE,
	                nullToEmpty(this.itemStatuses).trim(),
	                this.patronKey,
	                this.limits,
	                this.sort != null
		                ? this.sort
		                : PhraseIndexSort.SYSTEM,
	                this.sortMedia,
	                this.reverse,
	                this.limited,
	                this.exact,
	                this.authSeparate
	            );
	    }
	    
	    /**
	     * Returns "" for null and the argument itself otherwise.
	     */
	    public static String nullToEmpty(String s) {
	    	return (s != null) ? s : "";
	    }
	}
}
