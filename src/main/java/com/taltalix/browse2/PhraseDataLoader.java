/*
 * Drives the phrase browse. It normalizes the model's search term into a one-character index tag
 * plus standardized text, and asks the phrase index manager for matching entries, facet counts and
 * match totals. Each match that has a citation becomes an entry row, published to the table model.
 * loadEntries chooses between two loaders: a hit loader, which pages forward through matches, and
 * a no-hit loader, which loads entries around the term, one group's entries or a page of phrase
 * groups. Every loader is registered in m_loaders so cancel can stop them all; loaders are
 * submitted to the shared executor in the web skin and executed directly otherwise. loadFacets
 * runs on its own thread, gated by the available semaphore, and fans out one facet-count task per
 * facet type.
 */
package com.taltalix.browse2;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.AppContext;
import com.taltalix.SierraJSplitPane;
import com.taltalix.diac.Debracer;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.facetlookup.ApplicationType;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetLimitImpl;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetListBase;
import com.taltalix.facetlookup.FacetLookupOptions;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.indexentryPro;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.MatchCount;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.phraseindex.PhraseVarFieldData;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.util.RecordBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

// Loading manager for phrase browse
public class PhraseDataLoader extends DataLoader {

	private static Logger logger = Logger.getLogger(PhraseDataLoader.class);

	/**
	 * Set through setForceBrowse; when true, loadEntries sends a search with 1 to 30 hits down the
	 * no-hit browse path instead of the hit loader.
	 */
	private boolean m_bForceBrowse = false;
	/**
	 * True once loadEntries has chosen a no-hit path (forced, one hit returned from, zero hits).
	 * loadFacets then clears the facet lists and returns without counting anything.
	 */
	private boolean m_bIsForcedBrowse = false;

	/**
	 * Fraction given to setDividerLocation when at least one facet list is present; with none the
	 * divider is set to 0.0 and one-touch expansion is turned off.
	 */
	private static final double BROWSE_SPLITPANE_DISTRIBUTION = 0.25;

	/* helper */
	private indexentryPro.Factory entryFactory = new EntryProFactory();

	/**
	 * Replaces the factory that builds entry rows and the no-hit row; loaders read this field at
	 * publish time, so only rows built after the swap use the new factory.
	 */
	public void useEntryFactory(indexentryPro.Factory f) {
		entryFactory = f;
	}

	public PhraseIndexManager getPhraseManager() {
		return BeanLoader.getPhraseIndexManager();
	}

	/**
	 * Picks the normalization rule number for the model's phrase type. For types other than t and
	 * s, it looks up each record type in the phrase rule map under recordType + ":" + code and
	 * keeps the rule with the lowest display order. For example, rules with display orders 3 and 1
	 * yield the second rule's number. When no rule is found at all, the result is 1.
	 */
	public int getPhraseRuleForSearch(BasicBrowseTableModel model) {
		Collection<RecordType> recordTypes = RecordBridge
				.convertRecordType(model.getRecordTypes());
		String phraseTypeCode = model.getPhraseTypeCode();

		// title and subject phrase types use rule 9
		if (phraseTypeCode.equals("t") || phraseTypeCode.equals("s")) {
			return 9;
		}

		// pick the rule with the lowest display order among the record types
		PhraseRule currentRule = null;
		for (RecordType recordType : recordTypes) {
			PhraseRule rule = PhraseRules.getPhraseRuleMap().get(
					recordType + ":" + phraseTypeCode);
			// A null candidate takes whatever the lookup returned, even null, so a later record
			// type can still supply the first real rule.
			if (currentRule == null) {
				currentRule = rule;
			} else if (rule != null
					&& rule.getDisplayOrder() < currentRule.getDisplayOrder()) {
				currentRule = rule;
			}
		}

		if ((currentRule != null)) {
			return currentRule.getRuleNum();
		}
		return 1;
	}

	/**
	 * The loader is added under the instance lock before it starts, so a concurrent cancel, which
	 * takes the same lock, always sees it.
	 */
	private void executeLoader(EntryLoader loader) {
		synchronized (this) {
			m_loaders.add(loader);
		}

		if (AppContext.isWebSkin()) {
			// background
			logger.debug("-- Submitting loader for background processing ["
					+ loader + "] in thread "
					+ Thread.currentThread().getName());
			// Submission returns at once, so callers cannot assume any rows exist when
			// executeLoader returns.
			AppContext.getExecutor().submit(loader);
		} else {
			// foreground
			loader.execute();
		}
	}

	/**
	 * Loads one phrase group's entries: a hit loader from index 0 to count, or a no-hit loader
	 * that walks count entries in HIT_LOADER_PSIZE chunks. m_loader is replaced, but earlier
	 * loaders stay in m_loaders until cancel.
	 */
	public void loadEntries(BasicBrowseTableModel model, PhraseGroupPro phraseGroup,
			int count, boolean nohit) {
		if (!nohit) {
			m_loader = new HitLoader(model, 0, count, phraseGroup);
			executeLoader(m_loader);
		} else {
			m_loader = new NoHitLoader(model, phraseGroup, count,
					model.getBrowseMode());
			executeLoader(m_loader);
		}
	}

	public void loadPhrases(BasicBrowseTableModel model, int offset, int count,
			int page, Vector<PhraseGroupPro> groups, boolean nohit) {
		loadPhrases(model, offset, count, page, groups, nohit, false);
	}
	
	/**
	 * Fills a page of phrase group nodes from facet counts, starting at offset. backfromonehit
	 * only affects the no-hit loader, which then centers the page on the term and ignores offset.
	 */
	public void loadPhrases(BasicBrowseTableModel model, int offset, int count,
			int page, Vector<PhraseGroupPro> groups, boolean nohit, boolean backfromonehit) {
		if (!nohit) {
			m_loader = new HitLoader(model, offset, count, page, groups);
			executeLoader(m_loader);
		} else {
			m_loader = new NoHitLoader(model, offset, count, page, groups,
					model.getBrowseMode(), backfromonehit);
			executeLoader(m_loader);
		}
	}

	/**
	 * Requests at most two matching phrases and returns an entry only when exactly one comes back,
	 * so zero or several matches both give null. For that phrase it gathers field data,
	 * insert-title data and the citation the same way NoHitLoader._doLoad does for a page. It also
	 * returns null when the field lookup throws or no citation exists.
	 */
	public indexentryPro loadSingleEntry(BasicBrowseTableModel model, PhraseGroupPro phraseGroup,
			boolean nohit) {
		NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);
		String sSearch = normSearch.getSearchKey();

		Collection<FacetLimit> limits;
		if (phraseGroup != null) {
			// In no-hit mode only the index tag is kept, and the group's facet code replaces the
			// term, so the lookup starts at the group itself.
			if (nohit && phraseGroup.getFacetEntry() != null) {
				sSearch = sSearch.substring(0, 1)
						+ phraseGroup.getFacetEntry().getCode();
			}
			limits = new ArrayList<FacetLimit>();
			limits.addAll(model.getFacetLimits());
			// The group's phrase limit goes into a new list holding the model's limits, so the
			// model's own collection is not changed.
			FacetLimitImpl phraseLimit = new FacetLimitImpl(
					FacetType.PHRASE, phraseGroup.getFacetEntry()
							.getCode());
			limits.add(phraseLimit);
		} else {
			limits = model.getFacetLimits();
		}

		/* search phrases */
		String endTarget;
		// The end target bounds the match range. No-hit uses "~". For a hit, a key ending in the
		// "|" marker from _checkExactSearchNormSearchTerm ends at the term itself; any other key
		// ends at the term plus "~". For example, key "tabc" searches "abc" to "abc~", while
		// "tabc|" searches "abc" to "abc".
		if (nohit) {
			endTarget = "~";
		} else {
			endTarget = sSearch.endsWith("|") ? sSearch.substring(1,
					sSearch.length() - 1) : sSearch.substring(1) + "~";
		}
		List<PhraseIndexEntry> phrases = getPhraseManager().getMatchesLimited(sSearch.substring(0, 1),
								sSearch.endsWith("|") ? sSearch.substring(1, sSearch.length() -1)
								: sSearch.substring(1), endTarget, 0, 2, limits,
								model.getPhraseLimits(), RecordBridge.convertRecordType(model.getRecordTypes()),
								normSearch.getNormRule());

		if (phrases.size() != 1) {
			return null;
		}

		Collection<PhraseVarFieldData> fields = null;
		try {
			fields = this.getPhraseManager()
							.getVarFieldDataForEntries(phrases);
		} catch (Exception ex) {
			logger.error("Unable to get field for entries." + ex.getMessage());
			return null;
		}
		// Keyed by _getKey so each phrase finds its own field; fields whose record number is 0 are
		// left out.
		Map<String, VarFieldData> hFieldMap = new HashMap<String, VarFieldData>();
		for (PhraseVarFieldData phraseField : fields) {
			VarFieldData field = phraseField.getVarFieldData();
			if (field != null && field.getRecordKey().getRecordNumber() != 0) {
				hFieldMap.put(this._getKey(phraseField.getPhraseEntry()),
						field);
			}
		}

		/* create record lookup from results */
		Collection<RecordKey> lRecordKeys = new ArrayList<RecordKey>();
		// Citations are requested only for phrases whose index tag equals the search's tag; other
		// phrases find no citation below and are skipped.
		for (PhraseIndexEntry phrase: phrases) {
			if (phrase.getIndexTag().equals(sSearch.substring(0, 1))) {
				lRecordKeys.add(phrase.getRecordKey());
			}
		}

		/* query for title based entries */
		ArrayList<PhraseIndexEntry> titlePhrase = new ArrayList<PhraseIndexEntry>();
		// Insert-title fields are requested only for BIB records whose phrase has a positive
		// insert-title occurrence.
		for (PhraseIndexEntry phrase: phrases) {
			RecordKey recordKey = phrase.getRecordKey();
			if (recordKey.getRecordType() == RecordType.BIB
					&& phrase.getInsertTitleOccurence() > 0) {
				titlePhrase.add(phrase);
			}
		}
		Collection<PhraseVarFieldData> ifields = getPhraseManager().getInsertTitleFieldsForEntries(titlePhrase);
		Map<String, VarFieldData> hTitleMap = new HashMap<String, VarFieldData>();
		for (PhraseVarFieldData phraseField : ifields) {
			VarFieldData field = phraseField.getVarFieldData();
			if (field != null && field.getRecordKey().getRecordNumber() != 0) {
				hTitleMap.put(this._getKey(phraseField.getPhraseEntry()), field);
			}
		}

		/* get display for index key collection */
		CitationResponse response = getRecordProfileManager().getCitations(lRecordKeys, ProfileUtil.getProfileMap(this._getProfileName(model)));
		Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);
		// Returns the first phrase that has a citation; since exactly one phrase is present, that
		// is the phrase or null.
		for (PhraseIndexEntry phrase: phrases) {
			Citation citation = hCitations.get(phrase.getRecordKey());
			if (citation != null) {
				indexentryPro entry = entryFactory.newEntry(phrase,
						hFieldMap.get(_getKey(phrase)),
						hTitleMap.get(_getKey(phrase)),
						hCitations.get(phrase.getRecordKey()),
						model.isVeryifyHeading());

				if (phraseGroup != null) {
					entry.setCompactGroup(phraseGroup);
				}
				return entry;
			}
		}

		return null;
	}

	/**
	 * Pages forward through hit matches from im_nStart, publishing entry rows chunk by chunk. For
	 * a compact model without a group it fills a page of phrase group nodes instead.
	 */
	class HitLoader extends Loader {

		/**
		 * im_nMax is an end index, not a count: loadMoreEntries passes nStart + 500 and
		 * loadEntries passes 50 with a start of 0. im_nPage is only set by the paging constructor
		 * and stays 0 otherwise.
		 */
		private int im_nStart, im_nMax, im_nPage;
		/**
		 * Group nodes to fill; set only by the paging constructor.
		 */
		private Vector<PhraseGroupPro> im_vGroups = null;
		private Vector<indexentryPro> im_vEntries = null;
		/**
		 * Group whose entries are loaded; null means a plain hit browse or, for compact models, a
		 * group page.
		 */
		private PhraseGroupPro im_phraseGroup = null;

		public HitLoader(BasicBrowseTableModel model, int nStart, int nMax,
				PhraseGroupPro phraseGroup) {
			super(model);
			im_nStart = nStart;
			im_nMax = nMax;
			im_phraseGroup = phraseGroup;

			if (AppContext.isWebSkin()) {
				logger.debug("-- hit loader created");
			}
		}

		/**
		 * Paging constructor: im_phraseGroup stays null, so a compact model takes the group-page
		 * branch in doInBackground.
		 */
		public HitLoader(BasicBrowseTableModel model, int nStart, int nMax,
				int nPage, Vector<PhraseGroupPro> groups) {
			super(model);
			im_nStart = nStart;
			im_nMax = nMax;
			im_nPage = nPage;
			im_vGroups = groups;

			if (AppContext.isWebSkin()) {
				logger.debug("-- hit loader created");
			}
		}

		public HitLoader(BasicBrowseTableModel model, int nStart, int nMax) {
			this(model, nStart, nMax, null);
		}

		@Override
		public Void doInBackground() {
			if (AppContext.isWebSkin()) {
				logger.debug("-- hit loader started in background on thread "
						+ Thread.currentThread().getName());
				Thread.currentThread().setName("Hit Loader");
			}

			// totalEntries can be more than phrases
			int nSize = m_model.getTotalEntries();
			// The end index is capped at the model's total. For example, a total of 30 and im_nMax
			// 50 loads indexes 0 to 29.
			int nMax = Math.min(nSize, im_nMax);

			// Non-compact tables select the starting row before any chunk is loaded.
			if (!(m_model instanceof CompactBrowseTableModel)) {
				m_model.setInitialSelection(im_nStart);
			}

			// compact browse without a group loads the phrase groups only
			if ((m_model instanceof CompactBrowseTableModel)
					&& im_phraseGroup == null) {
				// This branch passes im_nMax unclamped, as the number of groups to request.
				_doPhraseLoad(m_model, im_nStart, im_nMax, im_nPage, im_vGroups);
			} else {
				// Each chunk covers nStart up to min(nStart + HIT_LOADER_PSIZE, nMax).
				// Cancellation is checked after each chunk, so a cancelled loader stops once its
				// current chunk is done.
				for (int nStart = im_nStart; nStart < nMax; nStart += HIT_LOADER_PSIZE) {
					_doLoadWithTiming(nStart,
							Math.min(nStart + HIT_LOADER_PSIZE, nMax),
							m_model, im_phraseGroup, im_vEntries);
					if (isCancelled()) { return null; }
				}

				// Non-compact models get one table-changed event, only after every chunk has
				// loaded.
				if (!(m_model instanceof CompactBrowseTableModel)) {
					m_model.tableChanged(m_model.new STableModelEvent(m_model));
				}
			}

			if (AppContext.isWebSkin()) {
				logger.debug("-- hit loader done");
			}

			return null;
		}
	}

	/**
	 * Loads rows when the search has no hit or browse is forced. doInBackground picks the work by
	 * which fields the constructor set: a page of group nodes when m_groups is set, one group's
	 * entries when m_groupPro is set, and entries around the term otherwise.
	 */
	class NoHitLoader extends EntryLoader {

		private BasicBrowseTableModel m_model;
		/**
		 * When false, doInBackground publishes a no-hit row before loading the entries from the
		 * term on. loadEntries sets it to true on the forced-browse path.
		 */
		private boolean m_bHasHit = false;
		private int m_offset = 0;
		private int m_pagesize = 0;
		private int m_pagenum = 0;
		private int m_iCount; // loading count for a group
		private Vector<PhraseGroupPro> m_groups;
		private PhraseGroupPro m_groupPro;
		private BrowseMode m_browseMode;

		/**
		 * Set when returning from a single-hit view. It adds one row to the after-term window, or
		 * centers the group page on the term.
		 */
		private boolean m_backFromOneHit = false;

		public NoHitLoader(BasicBrowseTableModel model, BrowseMode mode) {
			this(model, mode, false);
		}
		
		/**
		 * Around-the-term constructor: m_groups and m_groupPro stay null, so doInBackground takes
		 * its last branch.
		 */
		public NoHitLoader(BasicBrowseTableModel model, BrowseMode mode, boolean backFromOneHit) {
			super(model);
			m_model = model;
			m_browseMode = mode;
			m_backFromOneHit = backFromOneHit;

			if (AppContext.isWebSkin()) {
				logger.debug("-- no hit loader created");
			}
		}

		// loading a page of phrase groups
		public NoHitLoader(BasicBrowseTableModel model, int offset, int size,
				int page, Vector<PhraseGroupPro> groups, BrowseMode mode) {
			this(model, offset, size, page, groups, mode, false);
		}
		
		/**
		 * Group-page constructor; a non-null groups vector selects the first branch of
		 * doInBackground.
		 */
		public NoHitLoader(BasicBrowseTableModel model, int offset, int size,
				int page, Vector<PhraseGroupPro> groups, BrowseMode mode,
				boolean backfromonehit) {
			super(model);
			m_model = model;
			m_offset = offset;
			m_pagesize = size;
			m_pagenum = page;
			m_groups = groups;
			m_browseMode = mode;
			m_backFromOneHit = backfromonehit;

			if (AppContext.isWebSkin()) {
				logger.debug("-- no hit loader created");
			}
		}

		// loading for 1 group
		public NoHitLoader(BasicBrowseTableModel model, PhraseGroupPro group,
				int count, BrowseMode mode) {
			// m_iCount is how many group entries to load; doInBackground walks it in
			// HIT_LOADER_PSIZE chunks.
			super(model);
			m_model = model;
			m_groupPro = group;
			m_iCount = count;
			m_browseMode = mode;

			if (AppContext.isWebSkin()) {
				logger.debug("-- no hit loader created");
			}
		}

		public void setHasHit(boolean b) {
			m_bHasHit = b;
		}

		/*
		 * handle fast search-n-clicks; don't populate old data to new
		 * mode browse
		 */
		@Override
		protected void process(List<indexentryPro> rows) {
			if (m_browseMode != m_model.getBrowseMode()) { return; }

			super.process(rows);
		}

		@Override
		public Void doInBackground() {
			if (AppContext.isWebSkin()) {
				logger.debug("-- no hit loader started in background");
				Thread.currentThread().setName("No Hit Loader");
			}
			int nSize, nStart, nStop;

			if (m_groups != null) {
				// center the page around the search term
				if (this.m_backFromOneHit) {
					// The offset is minus half the page. For a page size of 20 this gives -10, and
					// _doPhraseLoad then requests 10 groups before the term and 10 from it.
					_doPhraseLoad(m_model, -m_pagesize/2, m_pagesize, m_pagenum,
							m_groups);
				} else {
					_doPhraseLoad(m_model, m_offset, m_pagesize, m_pagenum,
						m_groups);
				}
			} else if (m_groupPro != null) { // phrase browsing (1 group)
				// Chunking trace with a chunk size of 10 and m_iCount 25: the loop loads 0 to 10
				// and 10 to 20, then the final call loads 20 to 25. With m_iCount 5 only the final
				// call, 0 to 5, runs.
				nStart = 0;
				nStop = HIT_LOADER_PSIZE;
				for (int i = nStop; i < m_iCount; i += HIT_LOADER_PSIZE) {
					_doLoad(nStart, nStop, m_model);
					nStart = nStop;
					nStop += HIT_LOADER_PSIZE;
				}
				_doLoad(nStart, m_iCount, m_model);
				System.out.println("Done Searching (No Hit)");
			} else {
				// Loads two windows of 30: nStart -30 fetches up to 30 entries before the term,
				// then nStart 0 fetches from the term on. The loop ends at nStart 30, and the
				// no-hit row, when needed, is published between the two windows.
				nSize = 30;
				for (nStart = -nSize; nStart < nSize; nStart += nSize) {
					if (nStart == 0 && (!m_bHasHit)) {
						/* refresh the message for JPanel */
						publish(new indexentryPro[] { entryFactory
								.newNoHitEntry(m_model.getSearchTerm()) });
					}
					// include the one hit when coming back from it
					if (nStart == 0 && this.m_backFromOneHit) { 
						_doLoad(nStart, nStart + nSize + 1, m_model);
					} else { 
						_doLoad(nStart, nStart + nSize, m_model);
					}
				}
				System.out.println("Done Searching (No Hit)");
			}

			return null;
		}

		// phrases load
		protected void _doPhraseLoad(BasicBrowseTableModel model, int offset,
				int max, int page, Vector<PhraseGroupPro> groups) {

			// Returns before any query when cancelled, and also for non-compact models, which have
			// no group rows.
			if (isCancelled()) { 
				return; 
			}
			if (!(model instanceof CompactBrowseTableModel)) {
				return;
			}
			// Uses the plain normalized key, without the "|" marker that Loader._doPhraseLoad's
			// key can carry.
			NormalizedSearch normSearch = _getNormSearchTerm(model);

			String sSearch = normSearch.getSearchKey();

			Collection<FacetType> facetTypes = new ArrayList<FacetType>();
			facetTypes.add(FacetType.PHRASE);

			Collection<FacetList> facetLists = null;
			
			// Two queries: offset entries before the term with end target "!", then max + offset
			// entries from the term with "~". Their lists are joined into one collection,
			// before-term results first.
			if (this.m_backFromOneHit) {
				facetLists = getPhraseManager().getFacetCountsLimited(sSearch.substring(0, 1),
						sSearch.substring(1),
						"!",
						offset, 0 - offset, // negative offset: entries before the term
						facetTypes, model.getFacetLimits(), 
						model.getPhraseLimits(),
						RecordBridge.convertRecordType(model.getRecordTypes()),
						normSearch.getNormRule());
				facetLists.addAll(getPhraseManager().getFacetCountsLimited(sSearch.substring(0, 1),
						sSearch.substring(1),
						"~",
						0, max + offset, // rest of the page after the term
						facetTypes, model.getFacetLimits(), 
						model.getPhraseLimits(),
						RecordBridge.convertRecordType(model.getRecordTypes()),
						normSearch.getNormRule()));
			} else {
				// A single query; the end target is "!" for a negative offset and "~" otherwise,
				// the same choice _doLoad makes.
				facetLists = getPhraseManager().getFacetCountsLimited(sSearch.substring(0, 1),
						sSearch.substring(1),
						offset < 0 ? "!" : "~",
						offset, max,
						facetTypes, model.getFacetLimits(), 
						model.getPhraseLimits(),
						RecordBridge.convertRecordType(model.getRecordTypes()),
						normSearch.getNormRule());
			}

			if (isCancelled()) { return; }

			// populate phrase groups
			if (this.m_backFromOneHit) {
				// i runs across both facet lists, so before-term and after-term entries land in
				// consecutive nodes. For example, 10 entries from each list fill nodes 0 to 19.
				int i = 0;
				for (FacetList facetList : facetLists) {
						Collection<FacetEntry> entries = facetList.getEntries();
						if (entries == null) { continue; }
	
						// A list whose size differs from the node count is reported to
						// setModifyTable with the page and node count, and the nodes are still
						// filled.
						if (groups.size() != entries.size()) {
							setModifyTable(page, groups.size());
						}
						
						for (FacetEntry facetEntry : entries) {
							PhraseGroupPro phraseNode = groups.get(i++);
							phraseNode.setFacetEntry(facetEntry);
							phraseNode.setPageNum(page);
							phraseNode.setIsLoading(false);
							publish(new indexentryPro[] { phraseNode });
						}
				}
			} else {
				for (FacetList facetList : facetLists) {
					Collection<FacetEntry> entries = facetList.getEntries();
					if (entries == null) { continue; }
	
					if (groups.size() != entries.size()) {
						setModifyTable(page, groups.size());
					}
					// i restarts for each facet list, so every list fills the nodes from the first
					// one.
					int i = 0;
					
					for (FacetEntry facetEntry : entries) {
						PhraseGroupPro phraseNode = groups.get(i++);
						phraseNode.setFacetEntry(facetEntry);
						phraseNode.setPageNum(page);
						phraseNode.setIsLoading(false);
						publish(new indexentryPro[] { phraseNode });
					}
				}
			}
		}

		protected void _doLoad(int nStart, int nStop, BasicBrowseTableModel model) {
			// Loads the window nStart to nStop relative to the search term, builds a row for each
			// phrase that has a citation, and publishes it. Cancellation is checked before each
			// remote call and before each publish.
			if (isCancelled()){ return; }
			Citation citation;
			int nIndex = nStart;
			List<PhraseIndexEntry> phrases;
			indexentryPro entry;
			NormalizedSearch normSearch = _getNormSearchTerm(model);

			String sSearch = normSearch.getSearchKey();
			Collection<FacetLimit> limits;
			// phrase browsing
			if (m_groupPro != null) {
				// Inside a group, only the index tag is kept and the group's facet code replaces
				// the term, as in loadSingleEntry.
				if (m_groupPro.getFacetEntry() != null) {
					sSearch = sSearch.substring(0, 1)
							+ m_groupPro.getFacetEntry().getCode();
				}
				limits = new ArrayList<FacetLimit>();
				limits.addAll(model.getFacetLimits());
				FacetLimitImpl phraseLimit = 
				new FacetLimitImpl(FacetType.PHRASE, m_groupPro
						.getFacetEntry().getCode());
				limits.add(phraseLimit);
			} else {
				limits = model.getFacetLimits();
			}

			if (isCancelled()) { return; }
			// negative start loads entries before the search term
			phrases = getPhraseManager()
					.getMatchesLimited(
							sSearch.substring(0, 1),
							sSearch.substring(1),
							nStart < 0 ? "!" : "~",
							nStart,
							nStop - nStart,
							limits,
							model.getPhraseLimits(),
							RecordBridge.convertRecordType(model
									.getRecordTypes()), normSearch.getNormRule());

			// For a window before the term, the number of phrases returned is the row where the
			// term begins, and plain browse tables select it. For example, a request for 30
			// earlier entries that finds only 12 selects row 12.
			if ((model instanceof BrowseTableModel) && nStart < 0) {
				model.setInitialSelection(phrases.size());
			}

			if (isCancelled()) { return; }
			Collection<PhraseVarFieldData> fields = null;
			try {
				fields = getPhraseManager().getVarFieldDataForEntries(
						phrases);
			} catch (Exception ex) {
				logger.error("Unable to get field for entries."
						+ ex.getMessage());
				// If the field lookup throws, this window ends with nothing published.
				return;
			}
			Map<String, VarFieldData> hFieldMap = new HashMap<String, VarFieldData>();
			for (PhraseVarFieldData phraseField : fields) {
				VarFieldData field = phraseField.getVarFieldData();
				if (field != null && field.getRecordKey().getRecordNumber() != 0) {
					hFieldMap.put(_getKey(phraseField.getPhraseEntry()),
							field);
				}
			}

			/* create record lookup from results */
			Collection<RecordKey> lRecordKeys = new ArrayList<RecordKey>();
			for (PhraseIndexEntry tempPhrase: phrases) {
				if (tempPhrase.getIndexTag().equals(sSearch.substring(0, 1))) {
					lRecordKeys.add(tempPhrase.getRecordKey());
				}
			}

			if (isCancelled()) { return; }

			/* query for title based entries */
			ArrayList<PhraseIndexEntry> titlePhrase = new ArrayList<PhraseIndexEntry>();
			for (PhraseIndexEntry tempPhrase: phrases) {
				RecordKey recordKey = tempPhrase.getRecordKey();
				if (recordKey.getRecordType() == RecordType.BIB
						&& tempPhrase.getInsertTitleOccurence() > 0) {
					titlePhrase.add(tempPhrase);
				}
			}
			Collection<PhraseVarFieldData> ifields = getPhraseManager().getInsertTitleFieldsForEntries(
					titlePhrase);
			Map<String, VarFieldData> hTitleMap = new HashMap<String, VarFieldData>();
			for (PhraseVarFieldData phraseField : ifields) {
				VarFieldData field = phraseField.getVarFieldData();
				if (field != null
						&& field.getRecordKey().getRecordNumber() != 0) {
					hTitleMap.put(_getKey(phraseField.getPhraseEntry()),
							field);
				}
			}

			if (isCancelled()) { return; }
			/* get display for index key collection */
			CitationResponse response = getRecordProfileManager().getCitations(lRecordKeys, ProfileUtil.getProfileMap(_getProfileName(m_model)));
			Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);
			for (PhraseIndexEntry tempPhrase: phrases) {
				// nIndex advances for every phrase examined, with or without a citation. So at
				// most nStop - nStart phrases are considered even if the manager returns more.
				if (nIndex < nStop) {
					citation = hCitations.get(tempPhrase.getRecordKey());
					if (citation != null) {
						entry = entryFactory.newEntry(tempPhrase,
								hFieldMap.get(_getKey(tempPhrase)),
								hTitleMap.get(_getKey(tempPhrase)),	
								hCitations.get(tempPhrase.getRecordKey()),
								m_model.isVeryifyHeading());

						if (m_groupPro != null) {
							entry.setCompactGroup(m_groupPro);
						}

						if (isCancelled()) { return; }

						publish(new indexentryPro[] { entry });
					} else {
						logger.warn("No record found for " + tempPhrase.getRecordKey());
					}
					nIndex++;
				} else {
					break;
				}
			}

			logger.info("loaded up to " + nIndex);
		}
	}

	/**
	 * True only when every registered loader is done. An empty list, as right after cancel clears
	 * it, also gives true.
	 */
	public boolean isDone() {
		for (EntryLoader loader : m_loaders) {
			if (!loader.isDone()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void cancel() {
		// Cancels each loader that is neither done nor already cancelled, allowing interruption,
		// and then empties the list. Later isDone calls therefore see only loaders started
		// afterwards.
		synchronized (this) {
			if (m_loaders != null && !m_loaders.isEmpty()) {
				ListIterator<EntryLoader> iter = m_loaders.listIterator();
				while (iter.hasNext()) {
					EntryLoader loader = iter.next();
					if (!loader.isDone() && !loader.isCancelled()) {
						loader.cancel(true);
					}
				}
				m_loaders.clear();
			}
		}
	}

	@Override
	public void loadEntries(BasicBrowseTableModel model) {
		loadEntries(model, false);
	}
	
	@Override
	public void loadEntries(BasicBrowseTableModel model, boolean backFromOneHit) {
		// The forced flag is reset first, so loadFacets reflects only this call's choice.
		m_bIsForcedBrowse = false;

		// few hits with forced browse, forced no hit, or back from a single hit
		if ((model.getTotalEntries() > 0 && model.getTotalEntries() < 31 && m_bForceBrowse)
				|| model.isForceNoHit()
				|| (model.getTotalEntries() == 1) && backFromOneHit) {
			m_loader = null;
			m_bIsForcedBrowse = true;
			// Only the one-hit return passes backFromOneHit to the loader; the other forced cases
			// use the two-argument constructor.
			if ((model.getTotalEntries() == 1) && backFromOneHit) {
				m_loader = new NoHitLoader(model, model.getBrowseMode(), backFromOneHit);
			} else {
				m_loader = new NoHitLoader(model, model.getBrowseMode());
			}
			((NoHitLoader) m_loader).setHasHit(true);
			executeLoader(m_loader);
			logger.info("done force browse");
		} else if (model.getTotalEntries() > 0) {
			// 50 is an end index, so rows 0 to 49 are loaded, and hasMore is true only when the
			// total exceeds 50.
			m_loader = new HitLoader(model, 0, 50);
			executeLoader(m_loader);
			model.setHasMore(50 < model.getTotalEntries());
		} else {
			m_loader = null;
			m_bIsForcedBrowse = true;
			// With phrase limits no browse runs at all: m_loader stays null and m_bIsForcedBrowse
			// stays true, so loadFacets skips counting as well.
			if (!model.getPhraseLimits().isEmpty()) {
				logger.info("No no hits browse when limited search");
				return;
			}
			m_loader = new NoHitLoader(model, model.getBrowseMode());
			executeLoader(m_loader);
			logger.info("done loading no hit");
		}
	}

	public void setForceBrowse(boolean b) {
		m_bForceBrowse = b;
	}

	public void setIsForcedBrowse(boolean b) {
		m_bIsForcedBrowse = b;
	}

	@Override
	public void loadMoreEntries(BasicBrowseTableModel model, int nStart) {
		// Requests the window nStart to nStart + 500, which the hit loader caps at the total. For
		// example, nStart 50 with 600 entries loads 50 to 549 and leaves hasMore true, because 550
		// is less than 600.
		m_loader = new HitLoader(model, nStart, nStart + 500);
		executeLoader(m_loader);
		model.setHasMore(nStart + 500 < model.getTotalEntries());
	}

	@Override
	public void loadCount(BasicBrowseTableModel model) {
		// Stores the group count and entry count for the current search; loadEntries routes on the
		// entry total set here.
		NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);
		MatchCount matchCount = getPhraseManager().getMatchCountLimited(normSearch.getSearchKey().substring(0, 1),
						normSearch.getSearchKey().substring(1),
						model.getFacetLimits(),
						model.getPhraseLimits(), RecordBridge.convertRecordType(model.getRecordTypes()),
						normSearch.getNormRule());
		model.setTotalGroups(matchCount.getGroupCount());
		model.setTotalEntries(matchCount.getCount());
	}

	// phrase browsing
	public int loadCount(BasicBrowseTableModel model, FacetEntry phraseFacet,
			boolean nohit) {
		// Counts matches inside one phrase group by adding a phrase facet limit for its code. In
		// no-hit mode the search also starts at that code instead of the term.
		NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);
		String sSearch = normSearch.getSearchKey();
		if (nohit) {
			sSearch = sSearch.substring(0, 1) + phraseFacet.getCode();
		}
		Collection<FacetLimit> facetsAndPhrase = new ArrayList<FacetLimit>();
		facetsAndPhrase.addAll(model.getFacetLimits());
		FacetLimitImpl phraseLimit = 
			new FacetLimitImpl(FacetType.PHRASE, phraseFacet.getCode());
		facetsAndPhrase.add(phraseLimit);
		MatchCount matchCount = getPhraseManager().getMatchCountLimited(
				sSearch.substring(0, 1), sSearch.substring(1), facetsAndPhrase,
				model.getPhraseLimits(),
				RecordBridge.convertRecordType(model.getRecordTypes()),
				normSearch.getNormRule());
		return matchCount.getCount();
	}

	@Override
	public void loadFacets(final BasicBrowseTableModel model, final FacetPanel facetPanel,
			final SierraJSplitPane m_browseSplitPane) {

		// Interrupts a facet thread still running from an earlier call. That thread tests its
		// interrupt flag before each result and releases the semaphore when it stops.
		if (m_facetLoader != null && m_facetLoader.isAlive()) {
			m_facetLoader.interrupt();
		}

		// The lists are cleared before the forced-browse check, so a no-hit browse shows no
		// facets.
		model.setFacetLists(ImmutableList.<FacetList>of());

		if (m_bIsForcedBrowse) { return; }

		// wait until the semaphore is free
		try {
			// Acquiring and at once releasing waits until any current holder, such as an earlier
			// facet thread, has released the semaphore.
			available.acquire();
			available.release();
		} catch (InterruptedException e) {}



		m_facetLoader = new Thread("facetLoadingThread") {

			@Override
			public void run() {

				if (AppContext.isWebSkin()) { logger.debug("-- facet loading started on thread " + Thread.currentThread().getName()); }

				try {
					// The thread holds the semaphore for the whole count, and each return below
					// that follows this acquire releases it first.
					available.acquire();
				} catch (InterruptedException e) {
					return;
				}

				// Busy spinner
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						facetPanel.setLoading();
					}
				});

				// Thread.interrupted clears the flag while testing it, so each check sees only
				// interrupts since the previous check.
				if (Thread.interrupted()) {
					available.release();
					return;
				}

				NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);
				String sSearch = normSearch.getSearchKey();

				// A linked map keeps facet types in configuration order. Each key starts with a
				// null list, so the model lists only the types whose counts have arrived.
				Map<FacetTypeStub, FacetList> facetListsByType = Maps.newLinkedHashMap();

				// ----------------------------------------------------
				// Get facet display configurations from facetlookup.
				// ----------------------------------------------------
				List<FacetTypeDTO> mfacets = getFacetLookupManager().getAllFacetTypes(ApplicationType.SDA);
				// When facets are customized, types not marked displayed are skipped. The phrase
				// facet is requested only for BrowseTableModel.
				boolean isFacetsCustomized = isFacetsCustmoized(mfacets);

				// Put the FacetType in the Hashmap
				for(FacetTypeDTO facetTypeDTO : mfacets) {
					FacetTypeStub facetTypeStub = new FacetTypeStub(facetTypeDTO);

					// Skip the phrase facet unless browsing, and hidden facets when customized.
					if (facetTypeStub.getFacetType().equals(FacetType.PHRASE) && !(model instanceof BrowseTableModel)
							|| isFacetsCustomized && !facetTypeDTO.isDisplayed()) {
						continue;
					}

					facetListsByType.put(facetTypeStub, null);
				}

				if (facetListsByType.isEmpty()) {
					available.release();
					return;
				}

				// Results complete in finish order, not submission order; the linked map puts them
				// back in configuration order each time the model is updated.
				CompletionService<FacetList> completionService = new ExecutorCompletionService<FacetList>(AppContext.getExecutor());

				// Count facets for all facet types in a pool
				for (FacetTypeStub facetType: facetListsByType.keySet()) {
					completionService.submit(new GetFacetList(sSearch, model, facetType, normSearch.getNormRule()));
				}

				// Takes exactly one result per submitted type. After each one, the model's lists
				// are rebuilt and the panel is refreshed, so facets appear as they arrive.
				for (int i = 0; i < facetListsByType.size(); i++) {

					if (Thread.interrupted()) {
						available.release();
						return;
					}

					try {
						FacetList facetList = completionService.take().get();

						if (facetList != null) {
							// Replace the type stub with the real facet list.
							facetListsByType.put(facetList.getFacetStub(), facetList);
						}

						model.setFacetsCustomized(isFacetsCustomized);

						model.setFacetLists(Lists.newArrayList(Iterables.filter(facetListsByType.values(),
								new Predicate<FacetList>() {
									@Override
									public boolean apply(FacetList facetList) {
										return facetList != null;
									}
								}))
						);
						// The init size is the number of facet types requested, not the number
						// loaded so far.
						model.setInitSize(facetListsByType.size());

						// manipulate the browse split pane
						if (model.getFacetLists().size() > 0) {
							SwingUtilities.invokeLater(
									new Runnable() {
										@Override
										public void run() {
											m_browseSplitPane.setDividerLocation(BROWSE_SPLITPANE_DISTRIBUTION);
											m_browseSplitPane.setOneTouchExpandable(true);
										}
									});
						} else {
							SwingUtilities.invokeLater(
									new Runnable() {
										@Override
										public void run() {
											m_browseSplitPane.setDividerLocation(0.0);
											m_browseSplitPane.setOneTouchExpandable(false);
										}
									});
						}

						// Loading -> facets transition
						SwingUtilities.invokeLater(
								new Runnable() {
									@Override
									public void run() {
										facetPanel.refresh();
									}
								});
					} catch (InterruptedException e) {
						logger.error("interrupted while counting facets");
						available.release();
						return;
					} catch (ExecutionException e) {
						logger.error("error while counting facets: " + e, e);
					}
				}

				available.release();
				if (AppContext.isWebSkin()) { logger.debug("-- facet loading completed on thread " + Thread.currentThread().getName()); }

			}
		};

		AppContext.refreshBrowser();
		m_facetLoader.start();
	}

	/**
	 * Helper class for obtaining facet counts from index layer on dedicated thread
	 *
	 */
	private class GetFacetList implements Callable<FacetList> {

		/**
		 * Normalized search key: the index tag followed by the standardized term, possibly ending
		 * in the "|" marker.
		 */
		private final String target;
		private final BasicBrowseTableModel model;
		private final FacetTypeStub facetTypeStub;
		private final int normRule;

		private GetFacetList(String target, BasicBrowseTableModel model, FacetTypeStub facetTypeStub, int normRule) {
			this.target = target;
			this.model = model;
			this.facetTypeStub = facetTypeStub;
			this.normRule = normRule;
		}

		/**
		 * Requests counts for this one facet type with offset and count 0, using the same start
		 * and end targets as loadSingleEntry's hit case. The first returned list is wrapped with
		 * the submitted stub; a null first list is wrapped too.
		 */
		@Override
		public FacetList call() {
			// Facet counts for this facet type.
			Iterable<FacetList> facetLists = getPhraseManager().getFacetCountsLimited(
					target.substring(0, 1),
					target.endsWith("|") ? target.substring(1, target.length() - 1)
							: target.substring(1),
							target.endsWith("|") ? target.substring(1, target.length() - 1)
									: target.substring(1) + "~",
									0, 0,
									ImmutableList.of(facetTypeStub.getFacetType()),
									model.getFacetLimits(),
									model.getPhraseLimits(),
									RecordBridge.convertRecordType(model.getRecordTypes()),
									normRule
					);

			// Grab the one facet list from the result
			FacetList facetList = Iterables.getFirst(facetLists, null);

			// Types that need a lookup have their list composed for the application language
			// before wrapping.
			if (facetList != null && facetList.getType().isLookupRequired()) {
				AppContext.refreshBrowser();
				// Need lookup
				FacetList facetListOut = getFacetLookupManager().composeList(
						facetList,
						AppContext.getAppContext().getLanguage(),
						new FacetLookupOptions());

				// Wrap the composed list with the requested type stub
				return new FacetListBase(facetListOut, facetTypeStub);
			}

			// Wrap the list with the requested type stub
			return new FacetListBase(facetList, facetTypeStub);
		}
	}

	/**
	 * Normalize a search term
	 *
	 * @param search
	 * @return Normalized search term
	 */
	protected NormalizedSearch _getNormSearchTerm(String search,
			BasicBrowseTableModel model) {
		// Debracer.apply preprocesses the raw term. An empty result gives an empty key with rule
		// number 0.
		String sSearch = Debracer.apply(search);
		if (sSearch.equals("")) {
			// no search term
			return new NormalizedSearch("", 0);
		}
		// Only the text after the first character is standardized; the tag is prepended again
		// unchanged. For example, "tfoo" becomes tag "t" plus the standardized "foo".
		String sIndexTag = sSearch.substring(0, 1);
		String sSearchTerm = sSearch.substring(1);
		logger.debug("PreNorm = " + sSearch);

		int nNumber = getPhraseRuleForSearch(model);
		RuleId ruleId;
		try {
			// The rule number maps to a RuleId constant by name. A number with no constant falls
			// back to Rule1, and the returned rule number becomes 1 as well.
			ruleId = RuleId.valueOf("Rule" + nNumber);  // If nNumber < 0, IllegalArgumentException.
		} catch (IllegalArgumentException iae) {
			logger.debug("Using Rule1 because rule "+nNumber+" was not found");
			ruleId = RuleId.Rule1;
			nNumber = 1;
		}
		logger.debug("Using "+ruleId);
		String sOut = sIndexTag
				+ BeanLoader.getStandRule().standText(ruleId,
						sSearchTerm, sIndexTag);
		logger.debug("PostNorm = "+sOut);
		// The rule number travels with the key to every manager call made from it, so queries and
		// counts use the same normalization.
		return new NormalizedSearch(sOut, nNumber);
	}

	/**
	 * Perform an "exactSearch" normalization on a search term.
	 *
	 * @param model
	 *            browse table model
	 * @return Normalized search
	 */
	protected NormalizedSearch _checkExactSearchNormSearchTerm(
			BasicBrowseTableModel model) {

		// The raw search term must be non-empty, since its last character is read.
		char sLastChar = model.getSearchTerm().charAt(
				model.getSearchTerm().length() - 1);
		NormalizedSearch normSearch = _getNormSearchTerm(model);
		// When the raw term ends in '\001' and the tag is t or T, "|" is appended to the key.
		// Other methods test endsWith("|") to use the term as both start and end of the match
		// range.
		if (sLastChar == '\001'
				&& normSearch.getSearchKey().substring(0, 1)
						.equalsIgnoreCase("t")) {
			normSearch.setSearchKey(normSearch.getSearchKey() + '|');
		}
		return normSearch;
	}

	/**
	 * Get the normalized search term (without exactSearch preprocessing)
	 * for a BrowseTableModel.
	 * 
	 * @param model browse table model
	 * @return normalized search
	 */
	protected NormalizedSearch _getNormSearchTerm(
			BasicBrowseTableModel model) {
		return _getNormSearchTerm(model.getSearchTerm(), model);
	}

	protected String _getKey(PhraseIndexEntry entry) {
		// Joins field group tag, occurrence and record key with no separator. The field, title and
		// entry lookups all build it the same way, so the maps line up per phrase.
		StringBuilder sb = new StringBuilder();
		sb.append(entry.getFieldGroupTag());
		sb.append(entry.getOccurrence());
		sb.append(entry.getRecordKey());
		return sb.toString();
	}

	protected String _getProfileName(BasicBrowseTableModel model) {
		// Picks the citation profile name: compact models first, then models that verify headings,
		// then the default name.
		if (model instanceof CompactBrowseTableModel) {
			return "+=sierracompact";
		} else if (model.isVeryifyHeading()) {
			return "+=sierrabrief";
		} else {
			return "+=sierra";
		}
	}

	/**
	 * Pairs the normalized key with its rule number; the key can be replaced so the "|" marker can
	 * be appended.
	 */
	protected final class NormalizedSearch {
		private String sSearchKey;
		private int nNormRule;

		NormalizedSearch(String sSearchKey, int nNormRule) {
			this.sSearchKey = sSearchKey;
			this.nNormRule = nNormRule;
		}

		public String getSearchKey() {
			return sSearchKey;
		}

		public void setSearchKey(String key) {
			sSearchKey = key;
		}

		public int getNormRule() {
			return nNormRule;
		}
	}

	/**
	 * Base for HitLoader. Its group and entry loads use the key that may carry the "|" marker, and
	 * each entry chunk fetches field data, insert titles and citations in parallel.
	 */
	abstract class Loader extends EntryLoader {

		public Loader(BasicBrowseTableModel model) {
			super(model);
		}

		protected void _doPhraseLoad(BasicBrowseTableModel model, int offset,
										int max, int page, Vector<PhraseGroupPro> groups) {

			if (isCancelled()){ return; }
			if (!(model instanceof CompactBrowseTableModel)){ return; }
			NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);

			String sSearch = normSearch.getSearchKey();

			Collection<FacetType> facetTypes = new ArrayList<FacetType>();
			facetTypes.add(FacetType.PHRASE);

			// The end target is "~~" after the term, or the bare term when the key ends with "|".
			Collection<FacetList> facetLists =
					getPhraseManager().getFacetCountsLimited(sSearch.substring(0, 1),
									sSearch.endsWith("|") ?
										sSearch.substring(1, sSearch.length() -1)
											: sSearch.substring(1),
											sSearch.endsWith("|") ?
													sSearch.substring(1, sSearch.length() -1)
														: sSearch.substring(1) + "~~",
														offset, max,
														facetTypes, 
														model.getFacetLimits(),
														model.getPhraseLimits(),
														RecordBridge.convertRecordType(model.getRecordTypes()),
														normSearch.getNormRule());

			if (isCancelled()) { return; }

			// populate phrase groups (they should be the same size)
			for (FacetList facetList : facetLists) {
				Collection<FacetEntry> entries = facetList.getEntries();

				if (entries != null && !entries.isEmpty()) {

					if (groups.size() != entries.size()) {
						// A facet list whose size differs from the node count is skipped entirely,
						// leaving those nodes unfilled.
						continue;
					}

					int i = 0;
					for (FacetEntry facetEntry : entries) {
						PhraseGroupPro phraseNode = groups.get(i++);
						phraseNode.setFacetEntry(facetEntry);
						phraseNode.setPageNum(page);
						phraseNode.setIsLoading(false);
						publish(new indexentryPro[] { phraseNode });
					}
				}
			}

		}

		/**
		 * Both methods are synchronized on the loader, so one loader runs at most one chunk at a
		 * time.
		 */
		protected synchronized void _doLoadWithTiming(int nStart, int nStop,
				BasicBrowseTableModel model, PhraseGroupPro phraseGroup,
				Vector<indexentryPro> entries) {
			long start = System.currentTimeMillis();
			_doLoad(nStart, nStop, model, phraseGroup, entries);
			long stop = System.currentTimeMillis();
			System.out.println("phrase load took " + (stop - start) + " millis");
		}

		protected synchronized void _doLoad(final int nStart, final int nStop,
				final BasicBrowseTableModel model, PhraseGroupPro phraseGroup,
				Vector<indexentryPro> entries) {

			if (isCancelled()) { return; }

			int nIndex = nStart;
			NormalizedSearch normSearch = _checkExactSearchNormSearchTerm(model);
			final String sSearch = normSearch.getSearchKey();
			// One call fetches at most 100 phrases. For example, a window of 0 to 250 asks for
			// 100, and HitLoader chunks pass HIT_LOADER_PSIZE-wide windows.
			int nEnd = Math.min(nStop - nStart, 100);

			long start = System.currentTimeMillis();
			System.out.println("loading entry started");

			AppContext.refreshBrowser();

			// A fresh copy, so the group's phrase limit does not change the model's collection.
			Collection<FacetLimit> limits = Lists.newArrayList(model.getFacetLimits());
			if (phraseGroup != null) {
				limits.add(new FacetLimitImpl(FacetType.PHRASE, phraseGroup
						.getFacetEntry().getCode()));
			}

			final List<PhraseIndexEntry> phrases = getPhraseManager().getMatchesLimited(
								sSearch.substring(0, 1),
								sSearch.endsWith("|") ? sSearch.substring(1, sSearch.length() -1)
								: sSearch.substring(1),
								sSearch.endsWith("|") ? sSearch.substring(1, sSearch.length() -1)
								: sSearch.substring(1) + "~",
								nStart,
								nEnd,
								limits,
								model.getPhraseLimits(),
								RecordBridge.convertRecordType(model.getRecordTypes()),
								normSearch.getNormRule());

			if (isCancelled()) { return; }

			long stop = System.currentTimeMillis();
			System.out.println("loading phrases took " + (stop - start) + " millis");

			// fetch indexed fields, insert titles and citations in parallel
			final CountDownLatch countdown = new CountDownLatch(3);

			Future<Map<String, VarFieldData>> fieldsByPhraseFuture =
					AppContext.getExecutor().submit(new Callable<Map<String, VarFieldData>>() {

				@Override
				public Map<String, VarFieldData> call() {
					long start = System.currentTimeMillis();

					Map<String, VarFieldData> map = Maps.newHashMap();
					try {
						Iterable<PhraseVarFieldData> phraseFields = getPhraseManager()
								.getVarFieldDataForEntries(phrases);
						for (PhraseVarFieldData phraseField : phraseFields) {
							VarFieldData field = phraseField.getVarFieldData();
							if (field != null && field.getRecordKey().getRecordNumber() != 0) {
								map.put(_getKey(phraseField.getPhraseEntry()), field);
							}
						}
					} catch (Exception e) {
						logger.error("unable to get fields for entries: " + e.getMessage(), e);
					}

					long stop = System.currentTimeMillis();
					countdown.countDown();
					System.out.println("loading indexed fields took " + (stop - start) + " millis");
					return map;
				}
			});

			Future<Map<String, VarFieldData>> titlesByPhraseFuture =
					AppContext.getExecutor().submit(new Callable<Map<String, VarFieldData>>() {

				@Override
				public Map<String, VarFieldData> call() {

					long start = System.currentTimeMillis();

					Map<String, VarFieldData> map = Maps.newHashMap();
					try {
						List<PhraseIndexEntry> titlePhrases =
								Lists.newArrayList(Iterables.filter(phrases,
										new Predicate<PhraseIndexEntry>() {
									@Override
									public boolean apply(PhraseIndexEntry phrase) {
										return phrase.getRecordKey().getRecordType() == RecordType.BIB
												&& phrase.getInsertTitleOccurence() >= 0;
									}
								}));

						Iterable<PhraseVarFieldData> phraseFields = getPhraseManager()
								.getInsertTitleFieldsForEntries(titlePhrases);
						for (PhraseVarFieldData phraseField : phraseFields) {
							VarFieldData field = phraseField.getVarFieldData();
							if (field != null && field.getRecordKey().getRecordNumber() != 0) {
								map.put(_getKey(phraseField.getPhraseEntry()), field);
							}
						}
					} catch (Exception e) {
						logger.error("unable to get titles for entries: " + e.getMessage(), e);
					}

					long stop = System.currentTimeMillis();
					countdown.countDown();
					System.out.println("loading titles took " + (stop - start) + " millis");
					return map;
				}
			});

			Future<Map<RecordKey, Citation>> citationsFuture =
					AppContext.getExecutor().submit(new Callable<Map<RecordKey, Citation>>() {
				@Override
				public Map<RecordKey, Citation> call() {

					long start = System.currentTimeMillis();

					// Starts empty, so a failed citation call leaves every phrase without a
					// citation and nothing is published.
					Map<RecordKey, Citation> map = ImmutableMap.of();
					try {
						Collection<RecordKey> recordKeys = Lists.newArrayList();
						for (PhraseIndexEntry phrase : phrases) {
							if (phrase.getIndexTag().equals(sSearch.substring(0, 1))) {
								recordKeys.add(phrase.getRecordKey());
							}
						}
						CitationResponse response = getRecordProfileManager().getCitations(
								recordKeys,
								ProfileUtil.getProfileMap(_getProfileName(m_model))
								);
						map = ProfileUtil.responseToMap(response);
					} catch (Exception e) {
						logger.error("unable to get citations: " + e.getMessage(), e);
					}

					long stop = System.currentTimeMillis();
					countdown.countDown();
					System.out.println("loading citations took " + (stop - start) + " millis");
					return map;
				}
			});

			// A cancel seen here returns without waiting; the tasks already submitted keep running
			// on the executor.
			if (isCancelled()) { return; }

			/* block until all our executions have completed */
			try {
				countdown.await();
			} catch (InterruptedException e) {
				// An interrupted wait returns without publishing any row.
				return;
			}

			final Map<String, VarFieldData> fieldsByPhrase;
			final Map<String, VarFieldData> titlesByPhrase;
			final Map<RecordKey, Citation> citations;
			try {
				fieldsByPhrase = fieldsByPhraseFuture.get();
				titlesByPhrase = titlesByPhraseFuture.get();
				citations = citationsFuture.get();
			} catch (Exception e) {
				logger.error("error when computing results: " + e, e);
				return;
			}
			// nIndex advances for every phrase examined, so this chunk considers at most nStop -
			// nStart phrases.
			for (PhraseIndexEntry phrase : phrases) {
				if (nIndex >= nStop) {
					/* don't show more than requested */
					logger.info("loaded too many phrases");
					break;
				}

				RecordKey recordKey = phrase.getRecordKey();
				Citation citation = citations.get(recordKey);
				if (citation != null) {
					String key = _getKey(phrase);
					indexentryPro entry = entryFactory.newEntry(phrase,
							fieldsByPhrase.get(key),
							titlesByPhrase.get(key),
							citations.get(recordKey),
							m_model.isVeryifyHeading());

					if (phraseGroup != null) {
						entry.setCompactGroup(phraseGroup);
					}

					if (isCancelled()) { return; }
					publish(new indexentryPro[] { entry });
				} else {
					/* index entry without a record */
					logger.warn("No record found for " + recordKey);
				}
				nIndex++;
			}

			logger.info("loaded up to " + nIndex);
		}
	}

}
