/*
 * Runs keyword searches against the AWS search service for a browse table model, then fills the
 * model with result entries and facet lists. The first character of the model's search term picks
 * an index slice, and the filter is built from the model's record types, the account unit and its
 * facet and phrase limits. Entry loads run in the Loader worker, which gets record ids through the
 * single-entry SearchResultHolder cache, fetches citations in batches of 100 and publishes one
 * entry per citation. Facets load on a separate thread that holds the inherited `available` permit
 * for its whole run. That thread composes facet lists in parallel on the application executor and
 * posts split-pane and panel updates to the Swing thread.
 */
package com.taltalix.browse2;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SierraJSplitPane;
import com.taltalix.aws.AWSConfig;
import com.taltalix.aws.AWSConfigClientLoader;
import com.taltalix.aws.elements.SliceElement;
import com.taltalix.awssearch.AwsFilter;
import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsQueryFactory;
import com.taltalix.awssearch.AwsSearchEntry;
import com.taltalix.awssearch.AwsSearchManager;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.awssearch.AwsSort;
import com.taltalix.awssearch.AwsSystemSlice;
import com.taltalix.awssearch.ProgregSearchSlice;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.awssearch.facet.AwsFacet;
import com.taltalix.awssearch.facet.AwsFacetEntry;
import com.taltalix.awssearch.facet.AwsFacetResult;
import com.taltalix.bool.BoolField;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.diac.DiacManager;
import com.taltalix.facetlookup.ApplicationType;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetEntryBase;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetListBase;
import com.taltalix.facetlookup.FacetLookupOptions;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.indexentryPro;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.optionscache;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.suite2.Suite2Lookup;
import com.taltalix.util.RecordBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class KeywordDataLoader extends DataLoader {
    
    /**
     * Static and set lazily by getAwsSearchManager, so every instance of this loader uses the same
     * manager after the first lookup.
     */
    private static AwsSearchManager m_awsSearchManager = null;
    private static DiacManager m_diacManager;
	private static Suite2Lookup m_suite2Lookup;
    
    private static Logger logger = Logger.getLogger(KeywordDataLoader.class);
    
    /**
     * Fraction of the split pane given to the facet side once at least one facet list exists; with
     * none, the divider goes to 0.0 instead.
     */
    private static final double BROWSE_SPLITPANE_DISTRIBUTION = 0.25;

    /*
     * Pre-initialize the diac manager and suite2 lookup used by the AWS query factory.
     */
    static {
        RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
        m_diacManager = (DiacManager) beanFinder.findBeanByName("diacManager");
        AwsQueryFactory.setDiacManager(m_diacManager);

        m_suite2Lookup = (Suite2Lookup) beanFinder.findBeanByName("suite2Lookup");
        AwsQueryFactory.setSuite2Lookup(m_suite2Lookup);
    	
    	// The warm-up query runs on a named background thread so class initialisation does not
    	// wait for it, and any Throwable is only logged, so a failed warm-up never stops the class
    	// from loading.
    	new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					AwsQueryFactory.newRawQuery("init"); // eagerly initialize the AWS query factory
				}
				catch (Throwable t) {
					logger.error("failer to eagerly initialize AwsQueryFactory: " + t, t);
				}
			}
    	}, "init-aws-query-factory").start();
    }
    
    public KeywordDataLoader() {
		super();
	}
    
    /**
     * The bean is looked up only while the static field is still null; after that, every call on
     * any instance returns the cached manager.
     */
    public AwsSearchManager getAwsSearchManager() {
		if (m_awsSearchManager==null) {
			m_awsSearchManager = beanNamed("awsSearchManager", AwsSearchManager.class);
		}
		return m_awsSearchManager;
	}
	
	/**
	 * In the web skin the loader is handed to the shared executor and this method returns at once;
	 * otherwise the loader's own execute() is called, and in both cases rows reach the model
	 * through the loader's publish calls.
	 */
	private void executeLoader(EntryLoader loader) {
 		if (AppContext.isWebSkin()) {
			System.out.println("-- Submitting loader for background processing: "+ loader);
			AppContext.getExecutor().submit( loader );
		}
		else {
			loader.execute();
		}
	}

	/**
     * Load the first page of results for BASIC entries.
     */
    @Override
    public void loadEntries(BasicBrowseTableModel model) {
        // The range is inclusive, so 0..49 is the first 50 rows; hasMore is then true only when
        // more than 50 hits exist, e.g. a total of 50 gives false and 51 gives true.
        if (model.getTotalEntries() > 0) {
            m_loader = new Loader(model, 0, 49);
            executeLoader( m_loader );
            model.setHasMore( 50 < model.getTotalEntries() );
        }
        else {
            // With no hits, no search is run for entries and a single no-hit row for the search
            // term is added instead.
            model.add(EntryProFactory.getNoHitEntry(model.getSearchTerm(), false));
        }
    }

    /**
     * Load the first page of results.
     */
    public void loadEntries(BasicBrowseTableModel model, Vector<indexentryPro> entries, int nStartPage) {
        
        if (model.getTotalEntries() > 0) {
        	
        	//navigate to correct start page for compact
        	int nStartEntry = nStartPage * 50;
            m_loader = new Loader(model, nStartEntry, nStartEntry + 50 - 1, entries);
            executeLoader( m_loader );
        }
        else {
            model.add(EntryProFactory.getNoHitEntry(model.getSearchTerm(), false));
        }
    }
    
    /**
     * Loads the same first page of 50 as the single-argument overload, whatever the value of
     * backFromOneHit.
     */
    @Override
    public void loadEntries(BasicBrowseTableModel model, boolean backFromOneHit) {
        if (model.getTotalEntries() > 0) {
            m_loader = new Loader(model, 0, 49);
            executeLoader( m_loader );
            model.setHasMore( 50 < model.getTotalEntries() );
        }
        else {
            model.add(EntryProFactory.getNoHitEntry(model.getSearchTerm(), false));
        }
    }

    /**
     * Get some more results and append them to the table
     */
    @Override
    public void loadMoreEntries(BasicBrowseTableModel model, int nStart) {
        // Appends up to 500 rows, e.g. nStart 50 requests 50..549, and hasMore stays true only if
        // 550 is below the total.
        m_loader = new Loader(model, nStart, nStart + 499);
        executeLoader( m_loader );
        model.setHasMore(nStart + 500 < model.getTotalEntries());
    }
    
    @Override
    public void loadCount(BasicBrowseTableModel model) {
        // Uses the same query, filter and range 0..49 as the first-page Loader, so a first-page
        // load that follows with an equal query, filter and range can take this cached result
        // instead of searching again.
        AwsSearchResult result = this.searchResultHolder.get(getSearchSliceQuery(model.getSearchTerm()), _getFilter(model), new SearchRange(0, 49));
        int nCount = result.getCount();
        // Groups and entries are both set to the raw hit count.
        model.setTotalGroups(nCount);
        model.setTotalEntries(nCount);
    }
    
    /**
     * Facet types listed here are left out of the facet request built by _getFacets.
     */
    private boolean _skipFacet(FacetType facetType) {
        return facetType == FacetType.SUBJECTTAGS
                || facetType == FacetType.TAGS
                || facetType == FacetType.PUBLISHER
                || facetType == FacetType.SERIES
                || facetType == FacetType.TOPIC_PLACE;
    }
    
    /**
     * One AwsFacet per FacetType, keyed by the type id, in enum order, with the skipped types
     * dropped.
     */
    private Collection<AwsFacet> _getFacets(BasicBrowseTableModel model) {
        Collection<AwsFacet> lFacets = new ArrayList<AwsFacet>();
        for (FacetType facetType: FacetType.values()) {
            if (_skipFacet(facetType))
                continue;
            lFacets.add(new AwsFacet(facetType.getId()));
        }
        return lFacets;
    }
    
    
    @Override
    public void loadFacets(final BasicBrowseTableModel model, final FacetPanel facetPanel, final SierraJSplitPane m_browseSplitPane) {
    	// Interrupting an earlier facet thread makes it stop at its next interruption check and
    	// give back the permit, so only the latest request updates the panel.
    	if (m_facetLoader!=null && m_facetLoader.isAlive())
    		m_facetLoader.interrupt();
    	
        // Reset the facet lists in case we have some results now
    	
    	model.setFacetLists(ImmutableList.<FacetList>of());
    	
    	try {
    		// Acquiring and then releasing at once waits until any running facet thread has
    		// returned the permit, without keeping it; an interrupt during this wait is ignored.
    		available.acquire();
    		available.release();
    	} catch (InterruptedException e) {}
    	
    	m_facetLoader = new Thread() {
    		@Override
    		public void run() {
		    	try {
					// The permit is kept for the whole run and released on every exit path below,
					// except when this acquire is itself interrupted and so never obtained it.
					available.acquire();
			    	
					// This thread is off the Swing event thread, so every panel and split-pane
					// change is posted with invokeLater.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {facetPanel.setLoading();}
					});
					
					
			        // Thread.interrupted clears the interrupt flag as it tests it, so each later
			        // check sees only a new interrupt.
			        if(!Thread.interrupted() && model.getTotalEntries() != 0) {
			            String sSearch = model.getSearchTerm();
			            
						// A single facet request covers all non-skipped types and uses the same
						// search query and filter as the entry search, so the counts match the
						// listed hits.
						Collection<AwsFacetResult> facetResults = getAwsSearchManager().facet(
			            		_getFacets(model),
			            		getSearchSliceQuery(sSearch),
			            		_getFilter(model),
			            		null);
			          
			            // A check after the remote call, which can take a while, so a superseded
			            // request does not go on to compose facets.
			            if(Thread.interrupted()) { available.release(); return; }
				        if (facetResults != null) {
				        	
				        	Map<FacetType, AwsFacetResult> facetResultsByType = Maps.newHashMap();
				            Map<FacetTypeStub, FacetList> facetListsByType = Maps.newLinkedHashMap();
				            
					        // Facet types configured for the SDA application; when the
					        // configuration is customised, only the types marked as displayed are
					        // kept.
					        List<FacetTypeDTO> mfacets = getFacetLookupManager().getAllFacetTypes(ApplicationType.SDA);
					        Map<FacetType, FacetTypeStub> mfacetsMap = Maps.newHashMap();
					        
					        boolean isFacetsCustomized = isFacetsCustmoized(mfacets);
					        
					        for (FacetTypeDTO facetTypeDTO: mfacets) {
					        	
					        	if (isFacetsCustomized && !facetTypeDTO.isDisplayed())
					        		continue;
					        	
					        	FacetTypeStub facetTypeStub = new FacetTypeStub(facetTypeDTO);
					        	mfacetsMap.put(facetTypeStub.getFacetType(), facetTypeStub);
					        }
					        
					        // Only results whose slice maps to a FacetType with a configured stub
					        // are kept; each gets a null placeholder in the linked map, which
					        // keeps the order in which the results arrived.
					        for (AwsFacetResult facetResult: facetResults) {
				            	FacetType facetType = FacetType.getById(facetResult.getFacet().getSlice());
				            	FacetTypeStub facetTypeStub = mfacetsMap.get(facetType);
				            	if (facetType!=null && facetTypeStub!= null) {
				            		facetResultsByType.put(facetType, facetResult);
				            		facetListsByType.put(facetTypeStub, null);
				            	}
					        }
				                    
				                    // Return quickly if there is no matching stuff
				                if (facetListsByType.isEmpty())
				                    { available.release(); return; }
				
				                // One ComposeFacetList task per kept type runs on the application
				                // executor, and take() returns results in the order they finish,
				                // not the submit order.
				                CompletionService<FacetList> completionService = new ExecutorCompletionService<FacetList>(AppContext.getExecutor());
				
				                for (FacetTypeStub facetTypeStub: facetListsByType.keySet()) {
				                    completionService.submit(new ComposeFacetList(facetTypeStub, facetResultsByType.get(facetTypeStub.getFacetType())));
				                }
				                // The loop runs once per submitted task, so each take() has a task
				                // to wait for.
				                for (int i = 0; i < facetListsByType.size(); i++){
				                    if (Thread.interrupted())
				                    	{ available.release(); return; }
				
				                    FacetList facetList;
				                    try {                    
				                        facetList = completionService.take().get();
				                        // The composed list replaces its placeholder; a disabled
				                        // or empty list skips only this round's model update and
				                        // stays in the map, so it is still published with the next
				                        // finished list.
				                        if (facetList != null) {
				                            facetListsByType.put(facetList.getFacetStub(), facetList);
				                            if (!facetPanel.isFacetEnabled(facetList.getType()))
				                            	continue;
				                            if (facetList.getEntries().size() <= 0)
				                            	continue;
				                        }
				                        // Each update publishes every non-null list composed so
				                        // far, in the map's key order, so the panel fills in step
				                        // by step as tasks finish.
				                        model.setFacetsCustomized(isFacetsCustomized);
				                        model.setFacetLists(Lists.newArrayList(Iterables.filter(facetListsByType.values(), new Predicate<FacetList>() {
				                            @Override
				                            public boolean apply(FacetList facetList) {
				                                return facetList != null;
				                            }
				                        })));
				                        
						                // The split pane opens to the 0.25 share when any list
						                // exists; otherwise it is collapsed to 0.0 and one-touch
						                // expansion is turned off.
						                if (model.getFacetLists().size() > 0) {
						            		SwingUtilities.invokeLater(new Runnable() {
						        				@Override
						        				public void run() {
						        					m_browseSplitPane.setDividerLocation(BROWSE_SPLITPANE_DISTRIBUTION);
						        					m_browseSplitPane.setOneTouchExpandable(true);
						        				}
						            		});
				                        } else {
				                    		SwingUtilities.invokeLater(new Runnable() {
				        						@Override
				        						public void run() {
				        							m_browseSplitPane.setDividerLocation(0.0);
				        							m_browseSplitPane.setOneTouchExpandable(false);
				        						}
				                    		});
				                        }
					                    SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
						                        // Refresh runs only when the panel already holds
						                        // something to show.
						                        if (!facetPanel.isEmpty())
						                        	facetPanel.refresh();
											}
					                    });
				                    } catch (InterruptedException e1) {
				                        // An interrupted take ends the run with the permit
				                        // released; an ExecutionException below is only logged,
				                        // the loop moves on, and that type keeps its null
				                        // placeholder, so the filter leaves it out.
				                        logger.error("interrupted while composing facets");
				                        available.release();
				                        return;
				                    } catch (ExecutionException e1) {
				                        logger.error("error while composing facets: " + e1, e1);
				                    }
				                    
				                }
				        } // facetResults != null
			        
			        // A last check before the normal release, so an interrupt that arrives after
			        // composing still ends the run early.
			        if(Thread.interrupted()) { available.release(); return; }
			        	
					available.release();
	
			        } else{
						// Reached when there are no hits or the thread was interrupted before the
						// search; the panel is refreshed so it leaves its loading state.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								facetPanel.refresh();
							}
			            });
						available.release();
			        }
				} catch (InterruptedException e) {
					// The acquire failed, so no permit is held and none is released.
					return;
				} catch (RuntimeException e) {
					// The permit is returned before rethrowing so the next facet load is not
					// blocked forever.
					available.release();
					throw e;
				}
    		}
        };
        AppContext.refreshBrowser();
        m_facetLoader.start();
    }
    
    
    
    /**
     * Worker for asynchronous conversion of AwsFacetResult to FacetList
     */
    private class ComposeFacetList implements Callable<FacetList> {
        private final FacetTypeStub facetTypeStub;
        private final AwsFacetResult facetResult;

        private ComposeFacetList(FacetTypeStub facetTypeStub, AwsFacetResult facetResult) {
            this.facetTypeStub = facetTypeStub;
            this.facetResult = facetResult;
        }
        
        /**
         * Maps each AwsFacetEntry to a FacetEntryBase with its code and count, in the result's
         * order; for types that need a lookup, the list is composed through the facet lookup
         * manager in the application's language before it is returned.
         */
        @Override
        public FacetList call() {
            FacetList facetList = new FacetListBase(facetTypeStub);
            facetList.setEntries(Lists.newArrayList(Iterables.transform(facetResult.getEntries(), new Function<AwsFacetEntry, FacetEntry>() {
                @Override
                public FacetEntry apply(AwsFacetEntry entry) {
                    return new FacetEntryBase(entry.getCode(), entry.getCount());
                }
            })));
            
                // For some facet types we need to perform a lookup to translate the facet code into a localized name.
            if (facetTypeStub.getFacetType().isLookupRequired()) {
            	AppContext.refreshBrowser();
                FacetList facetListOut = getFacetLookupManager().composeList(facetList, AppContext.getAppContext().getLanguage(), new FacetLookupOptions());
                // Copy the composed list into a plain FacetListBase.
                return new FacetListBase(facetListOut, facetTypeStub);
            }
            return facetList;
        }
    }
   
    
    /**
     * Builds the filter from the model's record types, with authorities removed when the
     * show-authorities option is off, and suppression turned off. It then adds an account-unit
     * query, one query per facet limit and one per phrase-limit type. For example, account unit 3
     * adds the raw query (ACCTUNIT:0 || ACCTUNIT:3), while account unit 0 adds no such query.
     */
    private AwsFilter _getFilter(BasicBrowseTableModel model) {
        Collection<RecordType> browseTypes = RecordBridge.convertRecordType(model.getRecordTypes());
        if (!optionscache.getInstance().getBooleanValue(OptionKey.BROWSE_SHOW_AUTHORITIES))
        {
        	browseTypes.remove(RecordType.AUTHORITY);
        }
        AwsFilter filter = new AwsFilter(browseTypes);
        filter.setLimitSuppress(false);
        
        List<AwsQuery> filters = new ArrayList<AwsQuery>();

        if (AppContext.getAppContext().getAcctunit() != 0) {
            filters.add(AwsQueryFactory.newRawQuery("(ACCTUNIT:0 || ACCTUNIT:" + AppContext.getAppContext().getAcctunit() + ")"));
        }

        Collection<FacetLimit> limits = model.getFacetLimits();
        for (FacetLimit limit: limits) {
        
            // Deal with wordsIn limit
            FacetType facetType = limit.getFacetType();
            if (facetType == FacetType.WORDS_IN) {
                // A words-in limit becomes a raw query on the limit code with the search term
                // minus its index key, e.g. code C and term tcats give C:(cats).
                filters.add(AwsQueryFactory.newRawQuery(limit.getCode() + ":" + "(" + model.getSearchTerm().substring(1) + ")"));
                continue;
            }
            
            // Any other limit is a literal slice query on the slice named by the upper-cased facet
            // type id, with the code wrapped in double quotes.
            filters.add(AwsQueryFactory.newLiteralSliceQuery(AwsSystemSlice.getByName(limit.getFacetType().getId().toUpperCase()), "\"" + limit.getCode() + "\""));
        }
        _addPhraseLimits(filters, model.getPhraseLimits());
        
        filter.setQueries(filters);
        return filter;
    }
    
    
    //
    // Phrase limits
    //
    private void _addPhraseLimits(Collection<AwsQuery> filters, Collection<PhraseLimit> limits)
    {
        // Normalize the input collection into a hashmap keyed on the phrase type
        Map<String, Collection<PhraseLimit>> hLimits = new HashMap<String, Collection<PhraseLimit>>();
        // Grouping by type means limits of the same type are ORed inside one query, while
        // different types become separate filter queries and so must all match.
        for (PhraseLimit limit: limits) {
            String limitType = limit.getType();
            Collection<PhraseLimit> limitByType = hLimits.get(limitType);
            if (limitByType == null) {
                limitByType = new ArrayList<PhraseLimit>();
                hLimits.put(limitType, limitByType);
            }
            limitByType.add(limit);
        }
        
        // For each phrase type add a query to the filter where the slice type is the
        // phrase type, the slice value is an OR between all the targets of the values
        // for that phrase type.
        for (String key: hLimits.keySet())
            _addPhraseLimitsByType(filters, hLimits.get(key));
            
    }
    
    /**
     * Builds one bracketed OR over the limits of a single type. For example, language targets eng
     * and fre with no second target give (LANG:"langeng" || LANG:"langfre") as a raw query. A year
     * range 1990 to 1999 gives DOCDATE:[19900000 19990000], and any such range turns the whole
     * group into a literal query.
     */
    private void _addPhraseLimitsByType(Collection<AwsQuery> filters, Collection<PhraseLimit> lLimits)
    {
        boolean bFirst = true;
        boolean bLiteral = false;
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (PhraseLimit limit: lLimits) {
            String sTarget1 = _normPhraseLimit(limit.getType(), limit.getTarget1());
            String sTarget2 = _normPhraseLimit(limit.getType(), limit.getTarget2());
            if (!bFirst)
                sb.append(" || ");
            sb.append(_getSliceType(limit.getType()));
            sb.append(":");
            if (!sTarget2.equals("")) {
                bLiteral = true;
                sb.append("[");
                sb.append(sTarget1);
                sb.append(" ");
                sb.append(sTarget2);
                sb.append("]");
            }
            else {
                sb.append("\"");
                sb.append(sTarget1);
                sb.append("\"");
            }
            bFirst = false;
        }
        sb.append(")");
        // If there are any range queries in this slice then we add it as a 'Literal' query,
        // otherwise we add it as 'Raw' query.
        if (bLiteral)
            filters.add(AwsQueryFactory.newLiteralQuery(sb.toString()));
        else
            filters.add(AwsQueryFactory.newRawQuery(sb.toString()));
    }

    /**
     * An empty target is returned unchanged so the range test in the caller still sees it as
     * empty; material and language targets get their prefix, and a year gets four zeros appended,
     * e.g. 1990 becomes 19900000.
     */
    private String _normPhraseLimit(String sPhraseType, String sTarget)
    {
        if (sTarget.equals(""))
            return sTarget;
        if (sPhraseType.equals(String.valueOf(BoolField.B_PROP_MATERIAL.getCode())))
            return "mattype" + sTarget;
        if (sPhraseType.equals(RecordPropertyId.B_LANG.toString()))
            return "lang" + sTarget;
        if (sPhraseType.equals(String.valueOf(BoolField.B_PROP_PUBLISH_YEAR.getCode())))
            return sTarget + "0000";
        return sTarget;
    }
    /**
     * An unrecognised phrase type throws, and the exception leaves _getFilter, so the count or
     * page load that asked for the filter fails.
     */
    private String _getSliceType(String sPhraseType)
    {
        if (sPhraseType.equals(String.valueOf(BoolField.B_PROP_MATERIAL.getCode())))
            return "MATTYPE";
        if (sPhraseType.equals(RecordPropertyId.B_LANG.toString()))
            return "LANG";
        if (sPhraseType.equals(String.valueOf(BoolField.B_PROP_PUBLISH_YEAR.getCode())))
            return "DOCDATE";
        if (sPhraseType.equals(String.valueOf(BoolField.B_PROP_BIB_LEVEL.getCode())))
            return "FACETBIBLEVEL";
        if (sPhraseType.equals(RecordPropertyId.B_BRANCH.toString()))
            return "FACETLOCATIONS";
        if (sPhraseType.equals("Tp"))
            return "PUBLISH";
        if (sPhraseType.equals("Tt"))
            return "TITLE";
        if (sPhraseType.equals("Td"))
            return "SUBJECT";
        if (sPhraseType.equals("Ta"))
            return "AUTHOR";
        throw new RuntimeException("Unknown phrase type " + sPhraseType);
    }

    
    
    /**
     * Worker for asynchronous load.
     */
    class Loader extends EntryLoader {
        /**
         * Start and max form an inclusive range of result rows; the entries vector is optional and
         * only supplies page numbers and offsets by position.
         */
        private int im_nStart;
        private int im_nMax;
        private Vector<indexentryPro> im_vEntries;

        public Loader(BasicBrowseTableModel model, int nStart, int nMax) {
            this(model, nStart, nMax, null);
        }

        public Loader(BasicBrowseTableModel model, int nStart, int nMax, Vector<indexentryPro> entries) {
            super(model);
            im_nStart = nStart;
            im_nMax = nMax;
            im_vEntries = entries;
        }


        @Override
        public Void doInBackground() { 
        	if (AppContext.isWebSkin()) {
    			System.out.println("-- keyword loader started in background");
    			Thread.currentThread().setName("Keyword Loader");
    		}
        	
		    AwsSearchResult result = searchResultHolder.get(getSearchSliceQuery(m_model.getSearchTerm()), _getFilter(m_model), new SearchRange(im_nStart, im_nMax));
		    _doLoad(result, m_model);
		    // The compact model gets no explicit table-changed event here.
		    if(!(m_model instanceof CompactBrowseTableModel))
		    	m_model.tableChanged(m_model.new STableModelEvent(m_model));
			m_model.setInitialSelection(im_nStart);
			
		    return null;
        }
        

        /**
         * Record keys are sent for citations in batches of 100, with cancellation checked before
         * each full batch; e.g. 250 entries give batches of 100, 100 and then a final 50 after the
         * loop.
         */
        private void _doLoad(AwsSearchResult result, BasicBrowseTableModel model)
        {
            List<RecordKey> lRecordKeys = new ArrayList<RecordKey>();
            int i = 0;
            int nIndex = 0;
            for (AwsSearchEntry entry: result.getEntries()) {
	                // Each entry id is cast to RecordId to build the key.
	                lRecordKeys.add(new RecordKey((RecordId)entry.getId()));
	                i++;
	                nIndex++;
                if (i >= 100) {
                    if (isCancelled())
                        return;

                    if (!_loadData(lRecordKeys, model))
                    	return;
                    lRecordKeys.clear();
                    i = 0;
                }                
            }
            if (!lRecordKeys.isEmpty())
                if (!_loadData(lRecordKeys, model))
                	return;
        }

        /**
         * Fetches citations for one batch with the compact or the standard profile, depending on
         * the model. Keys with no citation are logged and skipped without advancing i, so page
         * data from the vector lines up with published rows rather than requested keys. Returns
         * false only on cancellation, which stops _doLoad.
         */
        private boolean _loadData(List<RecordKey> lRecordKeys, BasicBrowseTableModel model)
        {
            model.getRowCount();
	        CitationResponse response = getRecordProfileManager().getCitations(
	                lRecordKeys,
	                ProfileUtil.getProfileMap(model instanceof CompactBrowseTableModel ? "+=sierracompact" : "+=sierra"));
	            
	        Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);
	        int i = 0;
            for (RecordKey recordKey: lRecordKeys) {
            	Citation citation = hCitations.get(recordKey);
                if (citation == null) {
                	logger.info("Failed to load record " + recordKey);
                    continue;
                }
                if (isCancelled())
                    return false;
                
                indexentryPro entry = EntryProFactory.getEntry(citation);
                entry.setIsCompactEntryLoading(false);
                // The i-th published entry copies page data from the i-th vector entry, e.g. the
                // third published row takes index 2, and only while the vector is long enough.
                if(im_vEntries != null && im_vEntries.size() > i) {
                	entry.setPageNum(im_vEntries.get(i).getPageNum());
                	entry.setPageOffset(im_vEntries.get(i).getPageOffset());
                }
                	
                i++;
                publish(entry);
            }
            return true;
        }
    }

    //
    //AWS Query management
    //
    private class SearchResultHolder {
        
        /**
         * Holds just the last query, filter, range and result, so a repeated identical request
         * reuses the result without a new search.
         */
        private AwsQuery lastQuery;
        private AwsFilter lastFilter;
        private SearchRange lastRange;
        private AwsSearchResult lastResult;
        
        /**
         * Synchronized, so concurrent callers run one after another and a second identical request
         * finds the result the first one cached.
         */
        private synchronized AwsSearchResult get(AwsQuery query, AwsFilter filter, SearchRange range) {
            if (lastResult == null
                    || !Objects.equal(query, this.lastQuery)
                    || !filtersEqual(filter, this.lastFilter)
                    || !Objects.equal(range, this.lastRange))
            {
                // Results are always requested sorted by title.
                AwsSearchResult result = getAwsSearchManager().rightResult(query, filter, AwsSort.TITLE, range);
                lastQuery = query;
                lastFilter = filter;
                lastRange = range;
                lastResult = result;
            }
            return lastResult;
        }
        
        /**
         * Returns the result for the request and then empties the cache, so the next get always
         * runs a fresh search.
         */
        private synchronized AwsSearchResult getAndClear(AwsQuery query, AwsFilter filter, SearchRange range) {
            AwsSearchResult result = get(query, filter, range);
            lastQuery = null;
            lastFilter = null;
            lastRange = null;
            lastResult = null;
            return result;
        }
        
        /**
         * Check for equality between two AwsFilter instances.
         */
        private final boolean filtersEqual(AwsFilter first, AwsFilter second) {
            // Two null filters count as equal and one null does not; otherwise the listed
            // properties are compared one by one.
            if (first == null || second == null)
                return first == second;
            return Objects.equal(first.isLimitSuppress(), second.isLimitSuppress())
                && Objects.equal(first.getRecordTypes(), second.getRecordTypes())
                && Objects.equal(first.getScope(), second.getScope())
                && Objects.equal(first.isAccessService(), second.isAccessService())
                && Objects.equal(first.getQueries(), second.getQueries())
                && Objects.equal(first.isIncludeCourse(), second.isIncludeCourse());
        }
    }

    /**
     * One cache per loader instance, shared by loadCount, the Loader worker and the facet path
     * through _getFilter.
     */
    private final SearchResultHolder searchResultHolder = new SearchResultHolder();

    /**
     * Given a search term, generates an appropriate {@code AwsQuery} instance.
     * 
     * @param sSearch a search term whose first character is the index key
     * @return a slice query when the index key maps to a configured slice (other than X, W and Z),
     * otherwise a raw query on the search term without its index key.
     */
    private AwsQuery getSearchSliceQuery(String sSearch) {
        // The search term must have at least one character, since its first character is read and
        // the rest is searched. For example, with a term aSmith, the raw query Smith is kept
        // unless index key a maps to a configured slice. The AWS configuration is fetched on every
        // call that is not for X, W or Z.
        AwsQuery query = AwsQueryFactory.newRawQuery(sSearch.substring(1));
        char indexKey = sSearch.charAt(0);
        if(indexKey!='X' && indexKey!='W' && indexKey!='Z') {
	        AWSConfig config = AWSConfig.getInstance(new AWSConfigClientLoader(ApplicationContext.Registry.lookup()));
	        
	       	SliceElement sliceE = config.getSliceForName(indexKey);
	       	if (sliceE != null) {
		        ProgregSearchSlice psSlice = new ProgregSearchSlice(sliceE.getName(), sliceE.getName());
		        query = AwsQueryFactory.newSliceQuery(psSlice, sSearch.substring(1));
	       	}
        }

        return query;
}
    
    
}
