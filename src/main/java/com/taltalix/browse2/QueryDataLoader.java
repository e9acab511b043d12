/*
 * Loads browse-table rows for a single-term search on one record type. loadCount runs first: it
 * builds a review file definition, limited to the accounting unit when one applies, and takes the
 * hit count. On zero hits it also gathers the keys of records sorting just before and after the
 * term. loadEntries then fills the model with either the normal results or those neighbours around
 * a no-hit marker, and picks column names by record type, model type and the current mode.
 * m_bNoHit and the two key lists carry state from loadCount to loadEntries.
 */
package com.taltalix.browse2;

import com.google.common.collect.Lists;
import com.taltalix.AppContext;
import com.taltalix.InvoiceBrowseMode;
import com.taltalix.bool.Operator;
import com.taltalix.bool.SearchParam;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.milcircmainpanel;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class QueryDataLoader extends BoolDataLoader {
    private SearchParam m_searchParam;
    private static Logger logger = Logger.getLogger(QueryDataLoader.class);
    private boolean m_bNoHit = false;
    /**
     * Filled only on a zero-hit count and cleared at the start of each loadCount.
     */
    private List<RecordKey> m_prevRecordKeys, m_nextRecordKeys;
    
    public void setSearchParam(SearchParam searchParam) {
        this.m_searchParam = searchParam;
    }

    @Override
    public void loadEntries(BasicBrowseTableModel model) {

        // m_bNoHit comes from the latest loadCount, so calling this before loadCount sees false
        // and takes the normal path.
        if (!m_bNoHit) {
            super.loadEntries(model);
        } else {
            loadNextEntries(model);
        }
        
        RecordType searchType = m_searchParam.getTarget().record().type();
        
        if (searchType == RecordType.INVOICE) {
    
            // Invoice searches get the compact invoice columns only when the model is compact and
            // the main panel is in invoice browse mode. Otherwise they get the full invoice
            // columns.
            if(model instanceof CompactBrowseTableModel
        			&&  milcircmainpanel.getCurrentMode() instanceof InvoiceBrowseMode )
                model.setColumnNames(CompactBrowseTableModel.INVOICE_COLUMN_NAMES);
            else
            	model.setColumnNames(BrowseTableModel.INVOICE_COLUMN_NAMES);            	
            
        } else if( searchType == RecordType.CONTACT
        			&& model instanceof BrowseTableModel ) {
        	model.setColumnNames(BrowseTableModel.CONTACT_COLUMN_NAMES);
        } else if( searchType == RecordType.VENDOR
        			&& model instanceof BrowseTableModel ) {
        	model.setColumnNames(BrowseTableModel.VENDOR_COLUMN_NAMES);
        } 
    	else if( model instanceof CompactBrowseTableModel) {
    		model.setColumnNames(CompactBrowseTableModel.COLUMN_NAMES);
        } else {
        	model.setColumnNames(BrowseTableModel.COLUMN_NAMES);
        }
        
    }

    /**
     * @return the acctunit for this search, or 0 when the record type has exactly one record range
     */
    private int confirmAcctUnit() {
    	
    	// Without a hash manager there is no range count to check, so the application's accounting
    	// unit is used.
    	if(getRecordHashManager() == null)
    		return AppContext.getAppContext().getAcctunit();
    	
    	List list = getRecordHashManager().getRecordRangesByRecordType(m_searchParam.getTarget().record().type());
    	
    	if(list.size() == 1)
    		return 0;
    	else 
    		return AppContext.getAppContext().getAcctunit();
    	
	}

	@Override
    public void loadCount(BasicBrowseTableModel model) {

        // Resets per-search state so a zero-hit result from an earlier search doesn't carry over.
        m_bNoHit = false;
        m_nextRecordKeys = null;
        m_prevRecordKeys = null;

        // The first character of the search term is dropped, so "xabc" searches for "abc". The
        // term must have at least one character or substring throws.
        String target = model.getSearchTerm().substring(1); 
        
        setReviewFileDefinition(reviewFileDefinitionFor(m_searchParam, target));
        
        super.loadCount(model);
        
        if(model.getTotalEntries() == 0) {
        	m_bNoHit = true;
        	
        	// One builder serves both neighbour searches. The after search keeps the sort order
        	// set here and only swaps in GREATER_THAN.
        	SearchParam.Builder newParamBuilder = SearchParam.builder().copyOf(m_searchParam);
        	
        	String sOrderCol = getOrderKey(m_searchParam.getSortKey());
        	
        	if(sOrderCol!=null)
            	newParamBuilder.orderedBy(sOrderCol);
      	
        	SearchParam beforeParam = newParamBuilder
        								.usingOperator(Operator.LESS_THAN)
        								.build();                  
            
            // Records sorting before the term are fetched with offset -30 and 30, and records
            // after it with 0 and 30. These become pages 0 and 2 in loadNextEntries.
            m_prevRecordKeys = Lists.newArrayList(
            		getBoolManager().findRecordsMatching(reviewFileDefinitionFor(beforeParam, target), -30, 30));
        	SearchParam afterParam = newParamBuilder
        								.usingOperator( Operator.GREATER_THAN)
        								.build();             
            m_nextRecordKeys = Lists.newArrayList(
            		getBoolManager().findRecordsMatching(reviewFileDefinitionFor(afterParam, target), 0, 30));
        }    
    }
    
   private ReviewFileDefinition reviewFileDefinitionFor(SearchParam searchParam,String target) {
       Query query = new TargetQuery(
               searchParam.getTarget(),
               Term.builder().usingOperator(
                       searchParam.getOperator()).withOperands(
                       target).build());
       
       int acctUnit = confirmAcctUnit();
	   	// A positive unit wraps the term in an AND with accountingunit equal to it. With unit 3, a
	   	// record must match both accountingunit = "3" and the term. A 0 from a single record range
	   	// leaves the term query alone.
	   	if(acctUnit > 0) {
	    	query = BooleanQuery.builder().mustInclude(
	    			   new TargetQuery(
		    					TargetSpec.builder().matchingRecordsOfType(searchParam.getTarget().record().type())
		    			    		.matchingCode("accountingunit").build(),
		    			    		Term.builder().usingOperator(Operator.EQUALS).withOperands(String.valueOf(acctUnit)).build()))
		 				.mustInclude(query).build();
	    } 
	   	
       return ReviewFileDefinition.builder().retrievingRecordsOfType(
               searchParam.getTarget().record().type()).matching(
                       query).sortedBy(
                               searchParam.getSortKey()).orderedBy(
                                       searchParam.getOrderKey()).build();

    }

    protected void loadNextEntries(BasicBrowseTableModel model) {
        
    	//prev entries
        _doLoad(m_prevRecordKeys, model,0);

        if (!(model instanceof CompactBrowseTableModel) ) {
        
            /*
             * If src is a list, change selection to resultset No-Hits entry will be added to model at
             * current index. getRowToScrollTo is supposed to return initial row of selection
             */
            int nInitialRow = model.getRowCount();
            
            logger.info("Inital row = " + nInitialRow);
            
            model.setInitialSelection(nInitialRow);
            
            /* Add NO_HIT entry in browse list */
            model.add(EntryProFactory.getNoHitEntry(model.getSearchTerm()));
        }
        
        //next entries
        _doLoad(m_nextRecordKeys, model, 2);

        // The check stops an inserted range of 0 to -1 when nothing was loaded.
        if (model.getRowCount() > 0)
            model.fireTableRowsInserted(0, model.getRowCount() - 1);
        
        if (model instanceof CompactBrowseTableModel) {
            //compact implementation prefers to update entire table to properly paint row images 
            model.tableChanged();
        }
        
    }

    protected void _doLoad(List<RecordKey> keys, BasicBrowseTableModel model,int pagenum) {
        // Compact models ask for the compact citation profile and other models for the full one.
        CitationResponse response = getRecordProfileManager().getCitations(keys, ProfileUtil.getProfileMap(model instanceof CompactBrowseTableModel?"+=sierracompact":"+=sierra"));
        Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);
        
        int i=0;
        
        // A key with no citation is logged and skipped, but i still advances, so i is the key's
        // position in the list, not a count of added entries.
        for (RecordKey key : keys) {
            Citation citation = hCitations.get(key);
            
            if (citation != null) {
                
                if (model instanceof CompactBrowseTableModel) {
                    
                    ((CompactBrowseTableModel) model).add(
                            EntryProFactory.getEntry(citation),i,pagenum);
                    
                }
                
                model.add(EntryProFactory.getEntry(citation));
                
            } else {
                logger.warn("No record found for " + key);
            }
            i++;
        }
        // A short page tells the compact model its real size. For example, 12 keys set that page's
        // size to 12.
        if(keys.size() < 30 && model instanceof CompactBrowseTableModel) {
        	((CompactBrowseTableModel) model).modifyPageSize(pagenum, keys.size());
        }
        logger.info("loaded up to " + keys.size());
    }
    
}
