/*
 * Mutable copy of search parameters. The constructor takes every value from any
 * SortedPhraseSearchParams, and setters change them afterwards. Setters store values unchanged, so
 * unlike the interface's Builder they can put back null or untrimmed strings. The limits
 * collection is always a list owned by this object.
 */
package com.taltalix.phraseindex;

import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Collection;

public class SortedPhraseSearchParamsImpl implements SortedPhraseSearchParams {
	private String indexTag;
	private String target;
	private Integer offset;
	private Integer pageSize;
	private Integer maxResults;
	private String scopeMask;
	private Boolean suppress;
	private PhraseIndexAuthMode authMode;
	private String availableStatuses;
	private RecordKey patronKey;
	private Collection<SortedPhraseIndexLimit> limits;
	private PhraseIndexSort sort;
	private String sortMedia;
	private boolean reverse;
	private boolean limited;
	private boolean exact;
	private boolean authSeparateGroup;
	
	public SortedPhraseSearchParamsImpl(SortedPhraseSearchParams src) {
		this.indexTag = src.getIndexTag();
		this.target = src.getTarget();
		this.offset = src.getOffset();
		this.pageSize = src.getPageSize();
		this.maxResults = src.getMaxResults();
		this.scopeMask = src.getScopeMask();
		this.suppress = src.getSuppress();
		this.authMode = src.getAuthMode();
		this.availableStatuses = src.getAvailableStatuses();
		this.patronKey = src.getPatronKey();
		// Copies the source's limits into a new list, so adding or removing here leaves the source
		// collection untouched; the limit objects themselves stay shared. A null source collection
		// makes this constructor throw.
		this.limits = new ArrayList<SortedPhraseIndexLimit>(src.getLimits());
		this.sort = src.getSort();
		this.sortMedia = src.getSortMedia();
		this.reverse = src.getReverse();
		this.limited = src.getLimited();
		this.exact = src.getExact();
		this.authSeparateGroup = src.getAuthSeparateGroup();
	}

	@Override
	public String getIndexTag() {
		return indexTag;
	}

	public void setIndexTag(String indexTag) {
		this.indexTag = indexTag;
	}

	@Override
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public Integer getOffset() {
		return offset;
	}

	/**
	 * Integer, so a null can be set here even though a Builder-made Impl never returns null.
	 */
	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	@Override
	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public Integer getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
	}

	@Override
	public String getScopeMask() {
		return scopeMask;
	}

	public void setScopeMask(String scopeMask) {
		this.scopeMask = scopeMask;
	}

	@Override
	public Boolean getSuppress() {
		return suppress;
	}

	/**
	 * PhraseLimitFactory unboxes this value in an if test, so it must be non-null before the
	 * params reach the factory.
	 */
	public void setSuppress(Boolean suppress) {
		this.suppress = suppress;
	}

	@Override
	public PhraseIndexAuthMode getAuthMode() {
		return authMode;
	}

	public void setAuthMode(PhraseIndexAuthMode authMode) {
		this.authMode = authMode;
	}

	@Override
	public String getAvailableStatuses() {
		return availableStatuses;
	}

	public void setAvailableStatuses(String availableStatuses) {
		this.availableStatuses = availableStatuses;
	}

	@Override
	public RecordKey getPatronKey() {
		return patronKey;
	}

	public void setPatronKey(RecordKey patronKey) {
		this.patronKey = patronKey;
	}

	/**
	 * Returns the owned list itself, so callers can change it directly.
	 */
	@Override
	public Collection<SortedPhraseIndexLimit> getLimits() {
		return limits;
	}

	/**
	 * Always replaces the list with a fresh ArrayList. A null argument gives an empty list, and
	 * later changes to the argument do not reach this object.
	 */
	public void setLimits(Collection<SortedPhraseIndexLimit> limits) {
		this.limits = new ArrayList<SortedPhraseIndexLimit>();
		if (limits != null)
			this.limits.addAll(limits);
	}

	@Override
	public PhraseIndexSort getSort() {
		return sort;
	}

	/**
	 * sortMedia has no setter and keeps the value copied in the constructor.
	 */
	@Override
	public String getSortMedia() {
		return sortMedia;
	}
	
	public void setSort(PhraseIndexSort sort) {
		this.sort = sort;
	}

	@Override
	public boolean getReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	@Override
	public boolean getLimited() {
		return limited;
	}

	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	@Override
	public boolean getExact() {
		return exact;
	}

	public void setExact(boolean exact) {
		this.exact = exact;
	}

	@Override
	public boolean getAuthSeparateGroup() {
		return authSeparateGroup;
	}

	public void setAuthSeparateGroup(boolean authSeparateGroup) {
		this.authSeparateGroup = authSeparateGroup;
	}
}
