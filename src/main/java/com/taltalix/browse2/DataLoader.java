package com.taltalix.browse2;

import com.taltalix.SierraJSplitPane;
import com.taltalix.facetlookup.FacetLookupManager;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.recordprofile.RecordProfileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * A framework for loading data into a BasicBrowseTableModel 
 */
public abstract class DataLoader {

   /**
    * Loaders available for the loads.
    */
   protected List<EntryLoader> m_loaders = Collections.synchronizedList( new ArrayList<EntryLoader>() );
   protected EntryLoader m_loader = null;
   
   /**
    * The first page loads 50 entries and later pages load 500.
    */
   protected static final int INIT_PAGE_SIZE = 50;
   protected static final int MORE_PAGE_SIZE = 500;
   
   /**
    * Page size used by the hit loader
    * @see #ONE_HIT_START
    * @see #ONE_HIT_END
    */
   protected int HIT_LOADER_PSIZE = INIT_PAGE_SIZE;
   
   /**
    * Start offset of the one-hit page
    */
   protected int ONE_HIT_START = -30;
   
   /**
    * End offset of the one-hit page
    * @see #ONE_HIT_START
    */
   protected int ONE_HIT_END = 30;
   
   /** 
    * Page size for no-hit results
    */
   protected static final int NOHIT_PAGE_SIZE = 30;
   
   /**
    * The profile manager
    */
   protected static RecordProfileManager m_recordprofileManager;
   /**
    * Both managers are static, so every loader shares one looked-up instance.
    */
   protected static FacetLookupManager m_facetLookupManager;
   
   private static Logger logger = Logger.getLogger( com.taltalix.browse2.DataLoader.class );

   private static final int MAX_AVAILABLE = 10; 
   /**
    * The semaphore is fair, so waiting threads get permits in request order. At most 10 permits
    * are out at once.
    */
   protected final Semaphore available = new Semaphore(MAX_AVAILABLE, true);  // limit only 10 worker threads can go ahead (fair order) 
   /**
    * Worker thread used for facet loading.
    */
   protected Thread m_facetLoader = null;
   
   public DataLoader()
   {
   }
   
   /**
    * A bean of another type makes cast throw ClassCastException. A null lookup result is returned
    * as null.
    */
   protected <T> T beanNamed(String name, Class<T> beanClass) {
       Object bean = new RetrieveMillenniumWSBean().findBeanByName(name);
       return beanClass.cast(bean);
   }
   
   /**
    * Load entries into table model.
    * @param tm the target table model
    */
   public abstract void loadEntries( BasicBrowseTableModel tm );
      
   /**
    * Does nothing by default. Subclasses that page in the table override it.
    */
   public void loadEntriesInTable( BasicBrowseTableModel tm, boolean isNextBtnClicked ){}
   
   public void loadMoreEntries( BasicBrowseTableModel tm, int nStart ){ logger.info("loadMoreEntries not implemented"); }
   
   public abstract void loadCount( BasicBrowseTableModel tm );

   public abstract void loadFacets( BasicBrowseTableModel tm, FacetPanel fp, SierraJSplitPane spMain ); //load facets for facet panel
   
   public void hibernate() { logger.info("hibernate not implemented"); }
   
   /**
    * Load entries into table model
    * @param tm the target table model
    * @param isVendAWSSelected true if the Vendor AWS type is selected
    */
   public abstract void loadEntries( BasicBrowseTableModel tm, boolean isVendAWSSelected );
   
   public RecordProfileManager getRecordProfileManager()
   {
      // The lookup runs again on each call while it keeps returning null. Once a manager is found
      // it is reused.
      if ( m_recordprofileManager == null ) {
         m_recordprofileManager = beanNamed("recordprofileManager", RecordProfileManager.class);
      }
      
      return m_recordprofileManager;
   }
   
   
   public FacetLookupManager getFacetLookupManager()
   {
      if ( m_facetLookupManager == null ) {
         m_facetLookupManager = beanNamed("facetLookupManager", FacetLookupManager.class);
      }
      
      return m_facetLookupManager;
   }

   
   /**
    * Cancel current load job
    */
   public void cancel()
   {
      // Does nothing if no load has started. Passing true lets SwingWorker interrupt a running
      // worker thread.
      if ( m_loader != null ) {
         m_loader.cancel( true );
      }
   }

   public int getNoHitPageSize()
   {
      return NOHIT_PAGE_SIZE;
   }
   
   /**
    * Check for any customized facet present or not 
    * @param mfacets the facet types to check
    */
   public boolean isFacetsCustmoized(List<FacetTypeDTO> mfacets) {
	   // Returns at the first customized facet. An empty list gives false.
	   boolean isCustom = false;
	   for (FacetTypeDTO facet : mfacets){
		   if(facet.isCustomized()) {
			   isCustom = true;
		   break;
		  }
	   }
	return isCustom;
}
}
