/*
 * Loads index entries on a SwingWorker and moves each published batch onto the event queue, where
 * _process adds it to the table model. Each batch picks column names from the model type, then
 * from the search term's index letter or the first row's entry type. It then adds each row in a
 * way chosen by model, loader and row type, and fires an insert or update event over the affected
 * rows. setModifyTable starts a page and resets the count of processed rows. When the worker
 * finishes, _done shrinks a compact model's page to the rows actually processed, unless the search
 * was cancelled. waitUntilDone and notifyDone let another thread block until the load is flagged
 * finished.
 */
package com.taltalix.browse2;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.ClientAgentManager;
import com.taltalix.AppContext;
import com.taltalix.editoptions;
import com.taltalix.indexentryPro;
import com.taltalix.record.RecordType;
import com.taltalix.util.concurrent.ThreadUtils;

import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Load index entries in the background and update the table model
 */
public abstract class EntryLoader extends SwingWorker<Void, indexentryPro> {

   private static Logger logger = Logger.getLogger( EntryLoader.class );
   
   protected BasicBrowseTableModel m_model;
   
   /**
    * -1 means setModifyTable has not been called, and _done then leaves the page size alone.
    */
   protected int m_iExpectedSize = -1;    // Expected Page Size
   protected int m_iPageNum = -1;         // Page Number
   private int m_iStart = -1;
   private int m_iEnd = -1;
   /**
    * The count accumulates over every batch processed since the last setModifyTable, not per
    * batch.
    */
   protected int m_iProcSize = 0;         // Actual Page Size

   /**
    * First characters of the search term that pick barcode or course column names in _process.
    */
   private static final char BARCODE_INDEX = 'b';
   private static final char COURSE_INDEX = 'r';
   private static final char PROF_INDEX = 'p';
   public EntryLoader( BasicBrowseTableModel model ) {
      // the table model for this loader
      m_model = model;
   }

   /**
    * Invoked before processing ALL rows of a page
    */
   protected void setModifyTable(int pagenum, int expectedSize) {
      m_iPageNum = pagenum; 
      m_iExpectedSize = expectedSize;
      m_iProcSize = 0;  // clear processed size for new page
   }
   
   private boolean m_bDone = false;

   /**
    * Blocks until notifyDone is called on this loader. A notify issued before the wait begins still
    * releases it, and an interrupt returns early.
    */
   public synchronized void waitUntilDone() {
		try {
			while (!m_bDone) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void notifyDone() {
		m_bDone = true;
		notifyAll();
	}
      
   @Override
   public void done()
   {
      // SwingWorker calls done when the background work ends; the completion handling is passed on
      // to the application's event queue rather than run inline.
      AppContext.routeToEventQueue( new Runnable() {
         @Override
         public void run()
         {
            EntryLoader.this._done();
         }
      });
   }
   
   public void _done()
   {
      if (isCancelled()) {
         logger.info("Search cancelled");
         AppContext appContext = AppContext.getAppContext();
         appContext.onSearchCancelled();
      } else {
         
         // modify expected page size if required
         if ( m_model instanceof CompactBrowseTableModel ) {
            // For example, if a page was expected to hold 50 rows but only 37 arrived across all
            // batches, page m_iPageNum is resized to 37.
            if ( m_iExpectedSize != -1 && m_iExpectedSize != m_iProcSize ) {
               ((CompactBrowseTableModel)m_model).modifyPageSize( m_iPageNum, m_iProcSize );
               logger.info( "Modify page " + m_iPageNum + " to size: " + m_iProcSize );
            }
         }

         logger.info("Done Searching");
         AppContext appContext = AppContext.getAppContext();
         appContext.onSearchDone();
      }
   }
   
   @Override
   protected void process( final List<indexentryPro> rows )
   {
      // Only looks up and logs the web client's agent; it has no effect on how rows are processed.
      if ( AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning() ) {
         ClientAgent myAgent = ClientAgentManager.getMyAgent(this);
         logger.debug("-- Agent " + myAgent + " in thread " + Thread.currentThread().getName());
      }  
      AppContext.routeToEventQueue( new Runnable() {
         @Override
         public void run()
         {
            EntryLoader.this._process( rows );
         }
      });
   }
   
   protected void _process( List<indexentryPro> rows )
   {
      if ( AppContext.isWebSkin() )
         logger.debug( "-- Processing " + rows.size() + " rows for model "
                  + m_model + " by " + this + " on thread "
                  + Thread.currentThread().getName() );
      // The check is repeated after the loop, so a cancel that arrives during a batch also skips
      // firing table events.
      if (isCancelled()) {
         return;
      }
      boolean replace = false;

      boolean colNamesSet = false;
      // The exact-class test keeps subclasses of VerifyHeadingsTableModel out of this branch, so
      // they are handled by the later branches.
      if ((m_model instanceof VerifyHeadingsTableModel) && 
               (m_model.getClass() == VerifyHeadingsTableModel.class )) {
         // prev row count, set column name
         m_iStart = m_model.getRowCount();
         m_model.setColumnNames( VerifyHeadingsTableModel.VERIFY_HEADINGS_COLUMN_NAMES);
      } else if ( m_model instanceof BrowseTableModel )
      {
         // prev row count, set column name
         m_iStart = m_model.getRowCount();
         m_model.setColumnNames(
            BrowseTableModel.COLUMN_NAMES);
      }
      else if ( m_model instanceof CompactBrowseTableModel ) {
         if ( m_model.getLoader() != null && m_model.getLoader() instanceof InnViewDataLoader )
            m_model.setColumnNames( CompactBrowseTableModel.INNVIEW_COLUMN_NAMES );
         else
            m_model.setColumnNames( CompactBrowseTableModel.COLUMN_NAMES );

         // Sentinels chosen so that the first min and max in the loop take the real row index.
         m_iStart = Integer.MAX_VALUE;
         m_iEnd = -1;
         colNamesSet = true;
      }
      
      for ( indexentryPro row : rows ) 
      {
         // The browse model's column names are chosen once per batch, from the first row; later
         // rows in the same batch do not change them.
         if ( !colNamesSet && (m_model instanceof BrowseTableModel)) 
         {
            colNamesSet = true;
            
            // The search term must be non-empty. Its first letter wins over the row's type, and
            // course columns also require courses to be the primary record type.
            if ( m_model.getSearchTerm().charAt(0)==BARCODE_INDEX )
            {
               m_model.setColumnNames(
                  BrowseTableModel.BARCODE_COLUMN_NAMES);
            }
            else if((m_model.getSearchTerm().charAt(0)==COURSE_INDEX || m_model.getSearchTerm().charAt(0)==PROF_INDEX) && 
            		editoptions.sharedInstance().isPrimaryRec(RecordType.COURSE) )
            {
               m_model.setColumnNames(
                  BrowseTableModel.COURSE_COLUMN_NAMES);
            }
            else if ( row instanceof BibEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.ITEM_COLUMN_NAMES );
            }
            else if ( row instanceof PatronEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.PATRON_COLUMN_NAMES);
            }
            else if ( row instanceof InnViewEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.INNVIEW_COLUMN_NAMES);
            }
            else if ( row instanceof ResourceEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.RESOURCE_COLUMN_NAMES);
            }
            else if ( row instanceof ContactEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.CONTACT_COLUMN_NAMES);
            }
            else if ( row instanceof VendorEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.VENDOR_COLUMN_NAMES);
            }
            else if ( row instanceof ProgramEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.PROGRAM_COLUMN_NAMES);
            }
            else if ( row instanceof SimpleBibEntryPro)    
            {
               m_model.setColumnNames(
                  BrowseTableModel.VENDORWS_COLUMN_NAMES);	
            }
            else if ( row instanceof OrderEntryPro )    
            {
               m_model.setColumnNames(
                  BrowseTableModel.ORDER_COLUMN_NAMES);	
            }
            else if ( row instanceof CourseEntryPro )
            {
               m_model.setColumnNames(
                  BrowseTableModel.COURSE_COLUMN_NAMES);
            }
         }
         // The index stays -1 for rows added by addToFront or by the plain add, which return no
         // position.
         int index = -1;
         
         // Rows of this type always go to the front of the model, whatever the model type.
         if (row instanceof SimpleBibEntryPro)
         {
            m_model.addToFront(row);		
         }
         else if ( m_model instanceof CompactBrowseTableModel &&
                   row.getCompactGroup() != null &&
                   row.getCompactGroup() instanceof PhraseGroupPro )
         {
            index = ((CompactBrowseTableModel)m_model).add( row, 
                     (PhraseGroupPro)row.getCompactGroup() );
         }
         else if ( m_model instanceof CompactBrowseTableModel &&
                   row instanceof PhraseGroupPro )
         {
            index = ((CompactBrowseTableModel)m_model).add( (PhraseGroupPro)row );
            // Setting replace means the whole batch is reported as updated rows rather than
            // inserted rows.
            replace = true;
         }
         else if ( m_model instanceof CompactBrowseTableModel && 
                  m_model.getLoader() instanceof KeywordDataLoader )
         {
            // For a keyword loader, rows replace existing entries, so the range below is fired as
            // an update.
            index = ((CompactBrowseTableModel)m_model).replaceEntry( row );
            replace = true;
         }
        else if ( m_model instanceof CompactBrowseTableModel && 
                  m_model.getLoader() instanceof InnViewDataLoader && 
                  row instanceof InnViewEntryPro )
        {
            // we know row will be of type InnViewEntryPro
            InnViewEntryPro innviewEntry = (InnViewEntryPro) row;
            int pagenum = innviewEntry.getPageNum();
            // The entry carries its own index and page number, so placement comes from the entry
            // rather than the arrival order.
            index = ((CompactBrowseTableModel)m_model).add( innviewEntry, innviewEntry.getIndex(), pagenum );
            replace = true;
         }
         else 
         {
            m_model.add( row );
         }
         
         if ( m_model instanceof CompactBrowseTableModel ) {
            // Tracks the smallest and largest index touched. A row whose index stayed -1 pulls
            // m_iStart to -1, which sends this batch to the row-count branch below.
            m_iStart = Math.min( m_iStart, index );
            m_iEnd = Math.max( m_iEnd, index );
         }

         // Counts every row in the batch, whatever branch placed it, which is the figure _done
         // compares with the expected size.
         m_iProcSize++;
      }
      if (isCancelled()) {
         return;
      }
      
      if ( m_model instanceof CompactBrowseTableModel 
            && m_iStart != -1 && m_iEnd != -1 ) {
         if ( replace ) {
            logger.info("Loading rows " + m_iStart + " to " + m_iEnd );
            // The compact model's indices are shifted down by one when fired, so indices 5 to 9
            // give a table event for rows 4 to 8.
            m_model.fireTableRowsUpdated(m_iStart -1 , m_iEnd -1 );
         }
         else {
            logger.info("Adding rows " + m_iStart + " to " + m_iEnd );
            m_model.fireTableRowsInserted( m_iStart-1, m_iEnd-1);
         }
         // The range is reset, so the next batch starts its own range.
         m_iStart = Integer.MAX_VALUE;
         m_iEnd = -1;
      }
      else {
         // The range runs from the old row count to the last new row. For example, 40 before and 50
         // after gives 40 to 49.
         m_iEnd = m_model.getRowCount() - 1;
         
         logger.info("Adding rows " + m_iStart + " to " + m_iEnd );
         // The insert event is handed to ThreadUtils for the event-dispatch thread, and the fields
         // are read when run executes.
         ThreadUtils.invokeInEDT(new Runnable() {

			@Override
			public void run() {
				m_model.fireTableRowsInserted( m_iStart, m_iEnd);  
			}
        	 
         });
         
      }
   }
   
   
}
