/*
 * Fills a browse table with entries already gathered by the federated search sources given to
 * setSource. Nothing is loaded while no sources are set. loadEntriesInTable also picks the column
 * names and records in a static flag whether the custom vendor column set is shown; any code can
 * read that flag through getAWSColumnReqd. Facets are cleared, and loading the count does nothing.
 */
package com.taltalix.browse2;

import com.taltalix.SierraJSplitPane;
import com.taltalix.core.FederatedSearch;
import com.taltalix.indexentryPro;

import org.apache.log4j.Logger;

/**
 * DataLoader for the Web Services search
 *
 */
public class VendWSearchDataLoader extends DataLoader {

	 private static Logger logger = Logger.getLogger(VendWSearchDataLoader.class);

	 private FederatedSearch.Source[] sources;

         /**
          * Static, so shared by every instance: 1 after a load with the custom columns, 0 after a
          * load without them.
          */
         private static int aws_custom_col_enabled = 0;

	    
	 public void setSource(FederatedSearch.Source[] _sources) {
		sources = _sources;		
	 }

         private void setAWSColumnReqd(int isVendAWSSelected) {
                 aws_custom_col_enabled = isVendAWSSelected;
         }
	    
	 private void loadTableEntries(BasicBrowseTableModel model) {

		  indexentryPro list[];
		  int i, j;
	      // Plain models get totals of one up front; compact models set their totals per source
	      // below.
	      if (!(model instanceof CompactBrowseTableModel)){
                    model.setTotalGroups(1);
	            model.setTotalEntries(1);
              }

		  for (i = 0; i < sources.length; i++) {

			  // Each source's matches must be an indexentryPro array, or the cast throws
			  // ClassCastException.
			  list = (indexentryPro[])sources[i].getMatches();

			  if (list != null && list.length > 0) {

                if (model instanceof CompactBrowseTableModel) {
                  // Totals are overwritten for every non-empty source, so the last one wins.
                  // Sources with 3 and then 5 matches leave totals of 5, not 8.
                  model.setTotalGroups(list.length);
                  model.setTotalEntries(list.length);
                }
			    for (j = 0; j < list.length; j++) {
                      // Compact models receive each entry with its index j within its own source
                      // and 0, so indexes restart at 0 for every source.
                      if (model instanceof CompactBrowseTableModel)
                          ((CompactBrowseTableModel)model).add(list[j], j, 0);
	                  else model.add(list[j]);
			    }
		      }
		  }
		  // The insert event covers every row in the model, including rows that were present
		  // before this load.
		  int rows = model.getRowCount();
		  if (rows > 0)
		      model.fireTableRowsInserted(0, rows - 1);
	 }

         public static int getAWSColumnReqd() {
                 return aws_custom_col_enabled;
         }
	    
         public void loadEntriesInTable(BasicBrowseTableModel model, boolean isVendAWSSelected) {
                 if (sources == null) return;

                 if (isVendAWSSelected) {
                         setAWSColumnReqd(1);
                         model.setColumnNames(BrowseTableModel.VENDORWS_CUSTOM_COLUMN_NAMES);
                 } else {
                         setAWSColumnReqd(0);
                         model.setColumnNames(BrowseTableModel.VENDORWS_COLUMN_NAMES);
                 }
                 loadTableEntries(model);
         }

	 // DataLoader
     public void loadEntries(BasicBrowseTableModel model) {
        if (sources == null) return;

		loadTableEntries(model);
     }
     
     public void loadCount(BasicBrowseTableModel model) {

     }

	 // Tell the FacetPanel that there are no facets
     public void loadFacets(BasicBrowseTableModel model, FacetPanel facetPanel, SierraJSplitPane m_browseSplitPane) {
         model.setFacetLists(null);
     }

    /**
     * The backFromOneHit flag is ignored.
     */
    public void loadEntries(BasicBrowseTableModel model, boolean backFromOneHit) {
        loadEntries(model);
    }

}
