/*
 * Searches records of one record type by code or by description through a VendorManager, and
 * caches the results. A subclass has to set vendorManager, recordType, acctUnit and ranges before
 * any search runs. Code searches are cached for thirty seconds under a one-letter wildcard anchor,
 * and description searches under the whole lowercased term. Every result list passes through
 * internList, so equal entries share one VendorInfo instance for up to an hour. The classic-result
 * methods turn a result into an unmodifiable map of status, counts and pipe-joined lines.
 */
package com.taltalix.ndx;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.RecordHashManager;
import com.taltalix.recordhash.RecordRanges;
import com.taltalix.util.Lists;
import com.taltalix.util.Maps;
import com.taltalix.vendor.VendorCodeSearch;
import com.taltalix.vendor.VendorDescSearch;
import com.taltalix.vendor.VendorInfo;
import com.taltalix.vendor.VendorManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Class <code>NdxLoader</code> uses an underlying <code>VendorManager</code>
 * to search for data to load.
 * 
 */
public abstract class NdxLoader
		{

	/**
	 * Size bound shared by all three cache maps built in makeMap; each map evicts entries past
	 * this count.
	 */
	private static final int SIZE = EOFactory.getEOInt("ndxds_size", 500);

	private volatile boolean isNdxDs = EOFactory.getEOBoolean("use_ndxds", false);

	/**
	 * This is the value used to say, "Do not limit the number of results."
	 */
	private final int NO_LIMIT = -1;

	protected VendorManager vendorManager;

	protected RecordType recordType;

	protected Supplier<RecordRanges> ranges;

	protected int acctUnit;

	/**
	 * Each call builds a new supplier, so clear() drops any loaded ranges. get() loads on its
	 * first call and again once ten minutes have passed since the last load.
	 */
	protected Supplier<RecordRanges> newRanges() {
		Supplier<RecordRanges> s = RecordRanges.newSupplier(BeanLoader.getRecordHashManager());
		// Reload the record ranges every ten minutes:
		return Suppliers.memoizeWithExpiration(s, 10, TimeUnit.MINUTES);
	}

	/**
	 * Returns the application's account unit. It falls back to 0 when that unit is already 0, or
	 * when the record type has at most one range. recordType must already be set.
	 */
	protected int findAcctUnit() {
		int unit = AppContext.getAppContext().getAcctunit();
		if (unit != 0) {
			RecordHashManager man = BeanLoader.getRecordHashManager();
			List<RecordRange> allRanges = man.getRecordRangesByRecordType(this.recordType);
			if (allRanges.size() <= 1) {
				unit = 0;
			}
		}
		return unit;
	}

	/**
	 * Intern table keyed by code: the first VendorInfo stored for a code is reused for equal later
	 * results until it expires an hour after being written or is evicted.
	 */
	private final ConcurrentMap<String, VendorInfo> codeIntern = makeMap(1, TimeUnit.HOURS);
	private final ConcurrentMap<String, List<VendorInfo>> codeSearchCache = makeMap(30, TimeUnit.SECONDS);
	private final ConcurrentMap<String, List<VendorInfo>> descSearchCache = makeMap(30, TimeUnit.SECONDS);

	/**
	 * Builds a size-bounded Guava cache view whose entries expire a fixed time after being
	 * written. Soft values let the garbage collector drop entries under memory pressure, so any
	 * get may return null and callers treat that as a miss.
	 */
	private static <K, V> ConcurrentMap<K, V> makeMap(long n, TimeUnit unit) {
		return CacheBuilder.newBuilder()
				.concurrencyLevel(1)
				.maximumSize(SIZE)
				.expireAfterWrite(n, unit)
				.softValues()
				.<K, V> build()
				.asMap();
	}

	/**
	 * Empties all three caches and replaces the ranges supplier, so the next count is reloaded.
	 */
	public void clear() {
		this.codeSearchCache.clear();
		this.descSearchCache.clear();
		this.codeIntern.clear();
		this.ranges = newRanges();
	}

	/**
	 * Null or blank input gives a new empty list. Otherwise the lowercased term is reduced to an
	 * anchor: "stick" becomes "s*", while "s" stays "s". The anchor key is tried first, then
	 * cached shorter prefixes, and only then the manager. Only a manager result is stored, under
	 * the anchor. The limit applies only when the manager is called, and the returned list is the
	 * cached one shared with other callers.
	 */
	public Collection<VendorInfo> searchCode(String s, int limit) {
		if (s == null || s.trim().length() == 0) {
			return new ArrayList<VendorInfo>();
		}

		s = s.toLowerCase(Locale.ENGLISH);

		// If we search for "Sticks" and "Stickshift", then two separate groups
		// of high code VIs will be returned.
		// So, if there is more than one character, just search for the first
		// character with a wildcard.
		// "S*" will survive.
		String anchor = s.length() > 1 ? s.substring(0, 1) + "*" : s;

		List<VendorInfo> list = this.codeSearchCache.get(anchor);
		if (list == null) {
			list = searchPrefixes(s);
			if (list == null) {
				list = doSearchCode(anchor, limit);
				this.codeSearchCache.put(anchor, list);
			}
		}
		return list;
	}

	/**
	 * If a prefix of "s" has cached results that can cover "s", then use that cached value.
	 * 
	 * @param s the lowercased search code
	 * @return [result or null]
	 */
	private List<VendorInfo> searchPrefixes(String s) {
		// Tries the prefixes of s from the empty string up to all but its last character. For
		// "stick" the keys tried are "", "s", "st", "sti" and "stic", so a list cached under "s"
		// by an earlier one-character search can match.
		for (int i = 0; i < s.length(); ++i) {
			String prefix = s.substring(0, i);
			List<VendorInfo> l = this.codeSearchCache.get(prefix);
			if (l != null && l.isEmpty() == false) {
				// this is our leading codeInfo value:
				VendorInfo codeInfo = l.iterator().next();
				// if the first value is bigger than us, then we can use
				// these results
				boolean equalsOrGreaterLexically = codeInfo.getCode().compareToIgnoreCase(s) >= 0;
				// The list is reused only when its first code sorts at or after s, ignoring case.
				// With s as "stick", a list starting with "sticks" qualifies, while one starting
				// with "sa" does not.
				if (equalsOrGreaterLexically) {
					return l;
				}
			}
		}
		return null;
	}

	private List<VendorInfo> doSearchCode(String s, int limit) {
		// A blank term passes only with NO_LIMIT, which is how getAll asks for every record.
		if ((s == null || s.trim().length() == 0) && limit != NO_LIMIT) {
			return null;
		}

		VendorCodeSearch vendorSearch = new VendorCodeSearch(this.recordType, this.acctUnit, s, limit);
		List<VendorInfo> result = this.vendorManager.searchCodeExtended(vendorSearch);

		// A null or empty manager result becomes an immutable empty list; internList leaves it
		// untouched because it has no elements.
		if (result == null || result.isEmpty()) {
			result = Collections.emptyList();
		}

		// internList calls set on the list when it finds an equal interned entry, so a non-empty
		// manager result has to accept set.
		internList(result);
		
		return result;
	}

	/**
	 * Passes the empty term with NO_LIMIT, so the result is neither limited nor stored in
	 * codeSearchCache.
	 */
	public List<VendorInfo> getAll() {
		return doSearchCode("", NO_LIMIT);
	}

	public Map<String, Object> searchCodeClassicResult(String term, int limit) {
		Collection<VendorInfo> result = searchCode(term, limit);

		return asClassicResult(result, true);

	}

	/**
	 * Unlike searchCode, s must not be null, and it is cached as the whole lowercased term with no
	 * prefix reuse. A cached list is returned whatever limit the caller passes this time.
	 */
	public Collection<VendorInfo> searchDesc(String s, int limit) {
		s = s.toLowerCase(Locale.ENGLISH);

		List<VendorInfo> list = this.descSearchCache.get(s);
		if (list == null) {
			VendorDescSearch vendorSearch = new VendorDescSearch(this.recordType, this.acctUnit, s, limit);

			list = this.vendorManager.searchDescriptionExtended(vendorSearch);
			if (list == null || list.isEmpty()) {
				list = Collections.emptyList();
			}

			internList(list);

			this.descSearchCache.put(s, list);
		}
		return list;
	}

	/**
	 * Each element with an interned entry of the same code, record key and description is replaced
	 * in place by that entry. Otherwise the new element is stored only if the code has no entry
	 * yet, so a changed record does not displace the older one until that entry expires or is
	 * evicted.
	 */
	private void internList(List<VendorInfo> list) {
		for (int i = 0; i < list.size(); ++i) {
			VendorInfo vi = list.get(i);
			String code = vi.getCode();
			VendorInfo prevInfo = this.codeIntern.get(code);

			boolean isSameInfo = prevInfo != null &&
					prevInfo.getCode().equals(vi.getCode()) &&
					prevInfo.getRecordKey().equals(vi.getRecordKey()) &&
					prevInfo.getDescription().equals(vi.getDescription());

			if (isSameInfo) {
				list.set(i, prevInfo);
			} else {
				// update cache:
				this.codeIntern.putIfAbsent(code, vi);
			}
		}
	}

	public Map<String, Object> searchDescClassicResult(String term, int limit) {
		Collection<VendorInfo> result = searchDesc(term, limit);

		return asClassicResult(result, false);

	}

	private Map<String, Object> asClassicResult(Collection<VendorInfo> result, boolean codeSearch) {
		Map<String, Object> master = Maps.newHashMap();

		master.put("status", "ok");
		// count is the range total for this record type and account unit, and match_addr is the
		// size of this result; both are stored as strings.
		long count = this.ranges.get().getCurrentCountSum(this.recordType, this.acctUnit);
		master.put("count", String.valueOf(count));
		int match_addr = result.size();
		master.put("match_addr", String.valueOf(match_addr));
		master.put("target", codeSearch ? "search_ndx_code" : "search_ndx_desc");

		List<String> descList = Lists.newArrayList();
		StringBuilder buf = new StringBuilder(256);
		for (VendorInfo ci : result) {
			// Codes are left-aligned and padded to five characters, so code "ab" with description
			// "Acme" and offset 3 gives "ab   |Acme|3".
			String code = String.format("%-5s", ci.getCode());
			String desc = ci.getDescription();

			buf.setLength(0);
			String classicDesc = buf.append(code).append("|").append(desc).append("|").append(ci.getOffset()).toString();
			descList.add(classicDesc);
		}
		descList = Collections.unmodifiableList(descList);

		master.put(codeSearch ? "code_list" : "desc_list", descList);

		master = Collections.unmodifiableMap(master);

		return master;
	}

	public boolean isNdxDs() {
		return this.isNdxDs;
	}
	
	public RecordType getRecordType() {
		return this.recordType;
	}
}
