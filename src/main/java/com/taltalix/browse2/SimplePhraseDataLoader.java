/*
 * Loads browse-table rows for a phrase search. loadEntries starts a SimpleHitLoader, either on the
 * shared executor or through its own execute. That loader's _doLoad finds matching phrases,
 * fetches citations for their record keys, and publishes one SimpleBibEntryPro for each phrase
 * that has a citation. The normalized search key holds an index tag in its first character and the
 * search term after it. The server name held here is copied into each entry built, so
 * setServerName only affects loads started afterwards.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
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
import java.util.Map;

import org.apache.log4j.Logger;

public class SimplePhraseDataLoader extends PhraseDataLoader {

	 private static Logger logger = Logger.getLogger(SimplePhraseDataLoader.class);		

	 /**
	  * Server name handed to each SimpleBibEntryPro that a load creates; replaced by
	  * setServerName.
	  */
	 private String m_server;
	 
	 public SimplePhraseDataLoader(String server) {
		 m_server = server;
     }

	 public void setServerName(String server) {
		 m_server = server;
     }
	 
     public void loadEntries(BasicBrowseTableModel model) { 
		    // The new loader is stored in m_loader and replaces any earlier one.
		    m_loader = new SimpleHitLoader(model);
			if (AppContext.isWebSkin())
				AppContext.getExecutor().submit(m_loader);
            else {
                m_loader.execute();
            }
			// hasMore is cleared as soon as the load is launched rather than when it finishes, so
			// this loader never offers further pages.
			model.setHasMore(false);
     }

     public void loadCount(BasicBrowseTableModel model) {
     
     }
	
     
     public void loadFacets(BasicBrowseTableModel model) {
	}
     
     abstract class SimpleLoader extends EntryLoader {
	     public SimpleLoader(BasicBrowseTableModel model) {
	    	 super(model);
	     }
	     
	     protected void _doLoad(BasicBrowseTableModel model) {
		   	 Collection<FacetLimit> limits = model.getFacetLimits();
      	  	 // Precondition: the search key must be at least one character long, or the substring
      	  	 // calls below throw StringIndexOutOfBoundsException.
      	  	 NormalizedSearch normSearch = _getNormSearchTerm(model);
      	  	 String sSearch = normSearch.getSearchKey();
	       	 // The first character is the index tag and the rest is the term. For the key "tsmith"
	       	 // the call gets tag "t", term "smith" and "smith~" as the other bound, along with the
	       	 // facet, phrase and record-type limits.
	       	 List<PhraseIndexEntry> phrases = getPhraseManager().getMatchesLimited(sSearch.substring(0, 1), sSearch.substring(1), sSearch.substring(1) + "~", 0, 
	       	         100, limits, model.getPhraseLimits(), RecordBridge.convertRecordType(model.getRecordTypes()), normSearch.getNormRule());
	           Collection<PhraseVarFieldData> fields = getPhraseManager().getVarFieldDataForEntries(phrases);
	           Map<String, VarFieldData> hFieldMap = new HashMap<String, VarFieldData>();
	           
	           for (PhraseVarFieldData phraseField : fields) {
	                VarFieldData field = phraseField.getVarFieldData();
	                if (field != null && field.getRecordKey().getRecordNumber() != 0)
	                    hFieldMap.put(_getKey(phraseField.getPhraseEntry()), field);
	                 
	            }
	            
	            Collection<RecordKey> lRecordKeys = new ArrayList<RecordKey>();
	      	  	// Only phrases under the searched index tag contribute record keys to the citation
	      	  	// request.
	      	  	for (PhraseIndexEntry phrase : phrases) {
	      	    	if (phrase.getIndexTag().equals(sSearch.substring(0, 1)))
	      	    		lRecordKeys.add(phrase.getRecordKey());
	      	    }
	      	  	
	            //also find entries where insertTitleOccurence > 0
	            ArrayList<PhraseIndexEntry> titlePhrase = new ArrayList<PhraseIndexEntry>();
	            for (PhraseIndexEntry phrase : phrases) {
	             RecordKey recordKey = phrase.getRecordKey();
	             if (recordKey.getRecordType() == RecordType.BIB && phrase.getInsertTitleOccurence() > 0)
		              titlePhrase.add(phrase);
	            }
	             
	            Collection<PhraseVarFieldData> ifields = getPhraseManager().getInsertTitleFieldsForEntries(titlePhrase);
	            Map<String, VarFieldData> hTitleMap = new HashMap<String, VarFieldData>();

	            for (PhraseVarFieldData phraseField : ifields) {
	                VarFieldData field = phraseField.getVarFieldData();
	                if (field != null && field.getRecordKey().getRecordNumber() != 0)
	                    hTitleMap.put(_getKey(phraseField.getPhraseEntry()), field);
	            }
       


            // Citations for all collected keys are fetched in one call, using the profile named
            // for this model.
            CitationResponse response = getRecordProfileManager().getCitations(lRecordKeys, ProfileUtil.getProfileMap(_getProfileName(m_model)));
            Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);

       
	       	// Rows already in the model are counted before publishing. new_rows is counted here
	       	// rather than read back from the model after publishing.
	       	int existing_rows = model.getRowCount(), new_rows = 0;

	          // convert PhraseIndexEntry into indexentryPro & load table via SwingWorker  
	          for (PhraseIndexEntry phrase : phrases) {
	              // A phrase without a citation is skipped with a warning. This includes a phrase
	              // whose tag differed from the searched tag, unless another phrase with the same
	              // record key got a citation.
	              Citation citation = hCitations.get(phrase.getRecordKey());
	              
	              if (citation != null)
	              {
	            	  indexentryPro entry = new SimpleBibEntryPro(phrase.getRecordKey().toString(), m_server);
	            	  // The entry's search string is the term without its index tag.
	            	  entry.m_sSearchString = sSearch.substring(1);
	            	  new_rows++;
	            	  publish(new indexentryPro[] {entry});	              
	              }
	              else {
	              	logger.warn("No record found for " + phrase.getRecordKey());
	              }
	          }

	      
	            // Both totals are set to one whenever any row exists, whatever the number of hits.
	            model.setTotalGroups(1);
	            model.setTotalEntries(1);
       
	    	  int total_row = existing_rows + new_rows;
				// Example: an empty model and no cited phrases give 0 + 0 = 0, so a single no-hit
				// row for the term is added and both totals are reset to zero.
				if (total_row == 0)
				{
					model.add(EntryProFactory.getNoHitEntry(sSearch.substring(1), false));
					model.setTotalGroups(0);
					model.setTotalEntries(0);
				}

	      	  
	     }
     }  
     
     /**
      * Loader started by loadEntries. doInBackground runs the load on the worker thread, while
      * doLoadNow runs the same _doLoad on the calling thread.
      */
     class SimpleHitLoader extends SimpleLoader {

        public SimpleHitLoader(BasicBrowseTableModel model) {
             super(model);
        }
        
        public Void doInBackground() {
           _doLoad(m_model);
           return null;        	   
        }
        
        public void doLoadNow()
        {
          _doLoad(m_model);
        }
        
     }   
     
}
