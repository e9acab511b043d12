/*
 * Keeps a table's rows in a Vector whose slots start as null and fills them in chunks of up to
 * LOAD_INCREMENT consecutive rows fetched by the subclass's createData. Rows load synchronously
 * when first read through getDataAtRow, through a low-priority background thread that walks the
 * remaining null slots, or through a refresh thread that polls getIndexesNeedingRefresh with a
 * growing interval. Each chunk is claimed by writing the marker string "true" into its slots,
 * fetched, then written back only if it still targets the current vector. The background and
 * refresh threads claim and submit chunks on the Swing event thread and fetch off it.
 */
package com.taltalix;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class BasicCachedTableModel extends BasicTableModel
{
   private static Logger logger = Logger.getLogger(BasicCachedTableModel.class);

   milproto m_Milproto = null;
   /**
    * One slot per row: null means not loaded, "true" means claimed by a chunk being fetched,
    * anything else is the row's data object. Several methods lock on it, and sort_helper and
    * createNewEmptyDataArray swap in a different vector.
    */
   protected Vector m_Data;
   /**
    * Row count reported by getActualRowCount; most mutators resync it from m_Data's size, but
    * setNumberObjects and deleteRow set it directly.
    */
   private int m_nObjects = 0;
   /**
    * Maximum rows per chunk, read each time newChunkToRetrieve builds one, so a change affects
    * only later chunks.
    */
   public int LOAD_INCREMENT = 20;
   private boolean m_bRefreshing = true;
   /**
    * When false, reading an unloaded row also starts the background loader.
    */
   private boolean m_bContinuousLoad;
   private Thread m_RefreshThread;
   /**
    * Cleared by cleanUp or when getIndexesNeedingRefresh returns null; RefreshThread's loop exits
    * once it is false.
    */
   private boolean m_bAlive = true;
   private Thread m_BackgroundLoadingThread;
   protected String m_sTimeLastUpdated = null;
   /**
    * Shared loading state: it keeps a second background loader from running, carries the stop
    * request from clear and holds the enable flag.
    */
   protected BackgroundThreadInfo m_BackgroundThreadInfo;
   private boolean m_bSortAllowedWhileLoading = true;
   /**
    * Milliseconds: both the refresh thread's starting wait and the step by which that wait grows.
    */
   public final int REFRESH_TIME_INTERVAL = 1000;
   /**
    * Cap on the refresh wait: after fetches that create no rows the wait grows 2000, 3000, ...
    * 15000 ms and then stays there.
    */
   public final int MAX_REFRESH_TIME = 15000;

   public BasicCachedTableModel()
   {
      this(true);
   }
   /**
    * getExpectedNumberObjects is abstract and runs before the subclass constructor body, so an
    * override must not rely on fields the subclass sets there. Continuous loading starts the
    * refresh thread at once; otherwise loading is driven by reads of unloaded rows.
    */
   public BasicCachedTableModel(boolean bContinuousLoad)
   {
      m_nObjects = getExpectedNumberObjects();
      m_Data = new Vector();
      for(int i=0; i<m_nObjects; i++)
         m_Data.addElement(null);
      m_BackgroundThreadInfo = new BackgroundThreadInfo();
      m_bContinuousLoad = bContinuousLoad;

      m_bRefreshing = bContinuousLoad;
      if ( m_bRefreshing )
      {
         m_RefreshThread = new RefreshThread();
         m_RefreshThread.start();
      }
   }

   /**
    * A null vector gives zero rows. No refresh thread is started and continuous loading stays
    * false, so the first read of a null slot starts background loading.
    */
   public BasicCachedTableModel(Vector Data)
   {
      m_Data = Data;
      if (m_Data == null)
         m_nObjects = 0;
      else
         m_nObjects = m_Data.size();
      m_BackgroundThreadInfo = new BackgroundThreadInfo();
      m_bRefreshing = false;
   }

   /**
    * The thread checks again with setLoadingIfNotLoading, so a second start racing this one
    * returns without loading. Priority is lowered just after start.
    */
   public void startBackgroundLoading()
   {
      if ( !m_BackgroundThreadInfo.isLoading() && m_BackgroundThreadInfo.loadingIsEnabled() )
      {
         m_BackgroundLoadingThread = new backgroundloadingthread();
         m_BackgroundLoadingThread.start();
         m_BackgroundLoadingThread.setPriority(Thread.MIN_PRIORITY);
      }
   }

   public void enableBackgroundLoading(boolean bEnable)
   {
      m_BackgroundThreadInfo.setLoadingEnabled(bEnable);
   }

   /**
    * Passing true starts a new RefreshThread on every call; passing false only records the flag,
    * and a running thread keeps polling until cleanUp.
    */
   public void startContinuousRefreshThread(boolean bStart)
   {
      if (bStart)
      {
         m_RefreshThread = new RefreshThread();
         m_RefreshThread.start();
      }
      m_bRefreshing = bStart;
   }

   /**
    * Returns an attribute value for the cell at row,column. Loads the
    * row's data first if it has not been loaded yet.
    */
   public Object getActualValueAt(int iRow, int iColumn)
    {
      Object o = getDataAtRow(iRow);
      return getFieldDataFromObject(o,iColumn);
    }

   /**
    * Returns the current row count. May not be the same as getRowCount()
    */
   public int getActualRowCount()
   {
      return m_nObjects;
   }

    public Vector getDataVector()
    {
        return m_Data;
    }
    /**
     * Replaces the current data and updates the object count.
     */
    public void setDataVector(Vector vData)
    {
      m_Data = vData;
      m_nObjects = vData.size();
    }

   public void addRowToEnd(Object o)
   {
      synchronized(m_Data)
      {
         m_Data.add(o);
         m_nObjects = m_Data.size();
      }
   }

   /**
    * Empties the existing vector in place and refills it with iEntries null slots, so every row,
    * including ones already loaded, is fetched again on its next read.
    */
   public void setNumberObjects(int iEntries)
   {
      synchronized(m_Data)
      {
         m_nObjects = iEntries;
         if (m_Data != null)
            m_Data.clear();
         else
            m_Data = new Vector();
         for(int i=0; i<m_nObjects; i++)
            m_Data.addElement(null);
      }
   }
   protected void setLoadIncrement(int iIncrement)
   {
      LOAD_INCREMENT = iIncrement;
   }

   /**
    * Replaces the vector rather than clearing it, so chunks claimed on the old one are not written
    * into the new one when submitted.
    */
   protected void createNewEmptyDataArray(int iNumObjects)
   {
      if (AppContext.isWebSkin())
         logger.info("Creating new empty data array for " + iNumObjects + " objects");
      m_nObjects = iNumObjects;
      m_Data = new Vector();
      for(int i=0; i<m_nObjects; i++)
         m_Data.addElement(null);
      fireTableDataChanged();
   }

   protected boolean isTheDataArrayEmpty()
   {
      if (m_Data == null) return false;
      if (m_Data.size() > 0) return true;
      else
         return false;
   }

   /**
    * Empties the model first, then asks the loader to stop and polls every two seconds until it
    * reports it has finished, blocking the caller; an interrupt ends the wait early.
    */
   public void clear()
   {
      logger.info("Clearing table model");
      if ( m_BackgroundThreadInfo.isLoading() )
         logger.info("Background thread still running");
      createNewEmptyDataArray(0);
      m_BackgroundThreadInfo.stopLoading();
      try
      {
         while ( m_BackgroundThreadInfo.isLoading() )
         {
            logger.info("Waiting for background thread to finish after clearing table model");
            Thread.sleep(2000);
         }
      }
      catch(InterruptedException e) { e.printStackTrace(); }
   }

    /**
     * Sorting is refused during background loading only after prohibitSortWhileBackgroundLoading;
     * the result is then false and the order is unchanged.
     */
    public boolean sortModel(int iColumn, boolean bAscending)
    {
       if ( m_bSortAllowedWhileLoading || !m_BackgroundThreadInfo.isLoading() )
          return sort_helper(iColumn, bAscending);
       return false;
    }

    protected boolean sort_helper(int iColumn, boolean bAscending)
    {
      synchronized (m_Data)
      {
      // The sort works on a new vector, so a chunk still in flight is not written into the moved
      // rows; its claimed rows become null again and load as they are compared.
      Vector vData = new Vector(m_Data);
      for (int i=0; i<vData.size(); i++)
         if ("true".equals(vData.elementAt(i)))
            vData.setElementAt(null, i);
      m_Data = vData;
      int n = m_Data.size();
      // Shell sort with gaps halving from n/2: for 10 rows the passes use gaps 5, 2 and 1. Rows
      // are read through getDataAtRow, so unloaded rows are fetched on this thread as they are
      // compared.
      for ( int increment = n/2; increment > 0; increment /= 2 )
      {
         for ( int i = increment; i < n; i++ )
         {
            Object current = getDataAtRow(i);
            int j = i;
            // Flipping the sign of compare turns the ascending insertion test into a descending
            // one.
            int nSortAscending = bAscending ? 1 : -1;
            while ( j >= increment && nSortAscending*compare(current,getDataAtRow(j-increment),iColumn) < 0 )
            {
               m_Data.setElementAt(m_Data.elementAt(j-increment), j);
               j -= increment;
            }
            m_Data.setElementAt(current,j);
         }
      }
      }
      return true;
    }

   /**
    * Wakes the refresh thread from its timed wait so it polls now instead of after the current
    * interval; does nothing once cleanUp has cleared the thread.
    */
   public void updateNow()
   {
      if (m_RefreshThread == null)
         return;
      synchronized(m_RefreshThread)
      {
         m_RefreshThread.notify();
      }
   }

   /**
    * Returns the data object at the given row, loading the chunk that
    * contains it if it has not been loaded yet.
    */
   public Object getDataAtRow(int iDisplayRow)
   {
      if ( iDisplayRow == -1 )
         return null;
      try
      {
         // A null slot triggers a synchronous fetch of its chunk on the calling thread. A slot
         // claimed by a chunk still in flight holds "true", is not null, and that marker is what
         // is returned.
         if ( m_Data.elementAt(iDisplayRow) == null )
         {
            createData(iDisplayRow);
            if (!m_bContinuousLoad)
               startBackgroundLoading();
         }
         Object rvalue = m_Data.elementAt(iDisplayRow);
         return rvalue;
      }
      catch(ArrayIndexOutOfBoundsException aioobe)
      {
         logger.warn("Looking for data that doesn't exist in row " + iDisplayRow +
                             ": " + aioobe.getMessage() );
      }
      return null;
   }

    private int createData(int index)
    {
       return createData(index,null);
    }

   /**
    * Returns the number of rows the fetch produced, or 0 when nothing in the window was left to
    * claim or the chunk no longer targets the current vector.
    */
   private int createData(int index, String timeStamp)
   {
      BasicCachedTableChunk chunk = newChunkToRetrieve(index);
      if (chunk==null)
         return 0;
      Vector v = createData(chunk.getStart(), chunk.getAfterLast(), timeStamp);
      chunk.setData(v);
      return submitRetrievedChunk(chunk);
   }

   /**
    * getFirstNullDataIndex returns the size when no slot is null, which yields null and ends the
    * background loader.
    */
   private BasicCachedTableChunk getNextChunkToRetrieve()
   {
      int index = getFirstNullDataIndex();
      if (index < m_Data.size())
         return newChunkToRetrieve(index);
      return null;
   }

   /**
    * The count returned is the fetch's size even when the claimed range is shorter; setDataAtIndex
    * writes no more than the range holds.
    */
   private int submitRetrievedChunk(BasicCachedTableChunk chunk)
   {
      if (chunk.isForTarget(m_Data))
      {
         Vector data = chunk.getData();
         int iNumElements = data.size();
         if (iNumElements > 0)
            setDataAtIndex(data, chunk.getStart(), chunk.getAfterLast());
         return iNumElements;
      }
      return 0;
   }

   /**
    * Takes the first run of null slots in the window from index to index+LOAD_INCREMENT, capped at
    * the vector size and m_nObjects. Example with LOAD_INCREMENT 20 and 50 rows: index 10, rows 10
    * to 12 loaded, 13 to 17 null, 18 loaded gives start 13, window end 30, then end 18, so rows 13
    * to 17 are claimed. A window with no null slot yields null.
    */
   private BasicCachedTableChunk newChunkToRetrieve(int index)
    {
      int iStartInclusive = index;
      int iEndExclusive = iStartInclusive + LOAD_INCREMENT;
      iEndExclusive = Math.min(iEndExclusive,m_Data.size());

      //skip rows that are already fetched or taken
      for (int i=iStartInclusive; i<iEndExclusive && m_Data.elementAt(i) != null; i++)
         iStartInclusive++;

      iEndExclusive = Math.min(iEndExclusive,m_nObjects);

      //search from start for non-null
      for (int i=iStartInclusive; i<iEndExclusive; i++)
         if ( m_Data.elementAt(i) != null )
         {
            iEndExclusive = i;
            break;
         }

      if ( iStartInclusive >= iEndExclusive )
         return null;

      // Claiming before returning keeps other callers from fetching the same rows while this chunk
      // is in flight.
      markThemAsTaken(iStartInclusive, iEndExclusive);
      BasicCachedTableChunk chunk = new BasicCachedTableChunk(m_Data, iStartInclusive, iEndExclusive);
      return chunk;
    }

   /**
    * Copies as many rows as both the range and v allow; slots past the fetched rows keep what they
    * held.
    */
   protected void setDataAtIndex(Vector v, int beginIndexInclusive, int endIndexExclusive)
   {
      int i = beginIndexInclusive;
      int iV = 0;
      while ( i < endIndexExclusive && iV < v.size() )
         m_Data.setElementAt(v.elementAt(iV++), i++);
   }

   protected void markThemAsTaken(int beginIndexInclusive, int endIndexExclusive)
   {
      for (int i=beginIndexInclusive; i<endIndexExclusive; i++)
         m_Data.setElementAt("true",i);
   }

   /**
    * Grows the count by one but, through setNumberObjects, also resets every slot to null, so all
    * rows are fetched again.
    */
   public void addNewRow()
   {
      setNumberObjects(m_nObjects+1);
      fireTableDataChanged();
   }

   public void deleteRow(int index)
   {
      int[] indexes = new int[1];
      indexes[0] = index;
      deleteRow(indexes);
   }

   /**
    * Rows are looked up by position and removed by value with removeAll. Afterwards the count
    * drops by the number of positions given and setNumberObjects resets every slot to null, so the
    * remaining rows reload on their next read; nothing fires if removeAll changed nothing.
    */
   public void deleteRow(int[] rows)
   {
      ArrayList deleteList = new ArrayList();
      for (int i=0; i<rows.length; i++)
         deleteList.add(m_Data.elementAt(rows[i]));
      synchronized(m_Data)
      {
         if (m_Data.removeAll(deleteList))
         {
            m_nObjects -= rows.length;
            setNumberObjects(m_nObjects);
            fireTableDataChanged();
         }
      }
   }

   /**
    * Deletes record and updates table.
    */
   public void deleteOneRow(int iRow)
   {
      synchronized(m_Data)
      {
         // Removing by position shifts every later row up by one.
         m_Data.remove(iRow);
         m_nObjects = m_Data.size();
         fireTableDataChanged();
      }
   }

    public boolean isBackgroundLoading()
    {
       return m_BackgroundThreadInfo.isLoading();
    }
    /**
     * Removes record but doesn't update table.
     */
    public void deleteSingleRowNoFire(int iRow)
    {
      m_Data.remove(iRow);
      m_nObjects = m_Data.size();
    }

    /**
     * No remapping: the display row is the storage index.
     */
    public int getDisplayRowForIndex(int index)
    {
       return index;
    }

   /**
    * Returns the first null slot, or the vector's size when every slot is filled or claimed.
    */
   public int getFirstNullDataIndex()
   {
      int i;
      for (i=0; i<m_Data.size() && m_Data.elementAt(i) != null; i++)
         ;
      return i;
   }

    /**
     * A null slot is fetched again on the next read or loader pass.
     */
    public void clearDataRow(int displayRow)
    {
      m_Data.setElementAt(null, displayRow);
    }

  public void setDataRow(Object o, int displayRow)
    {
      m_Data.setElementAt(o, displayRow);
    }

    /**
     * Gets cell data value
     */
    public Object getValue(Object o, int iColIndex)
    {
      // A column outside 0 to getColumnCount()-1 gives null, which compare treats as the empty
      // string.
      if ( iColIndex > -1 && iColIndex < getColumnCount())
      {
         return getFieldDataFromObject(o, iColIndex);
      }
      else
        return null;
    }

   /**
    * Column sort function
    */
   public int compare(Object  o1, Object  o2, int fieldIndex)
   {
      // Integers and Calendars compare numerically, chosen by the first field's type; anything
      // else compares as lowercased strings, with a null field counting as the empty string, so
      // "b" sorts after "A".
      Object field1= getValue(o1,fieldIndex) ;
      Object field2= getValue(o2,fieldIndex) ;

      if ( field1 instanceof Integer )
      {
         int number1 = ((Integer)field1).intValue();
         int number2 = ((Integer)field2).intValue();

         if (number1 == number2)
           return 0;
         if (number1 < number2)
           return -1;
         else
           return 1;
      }

      if ( field1 instanceof Calendar )
      {
         long number1 = ((Calendar)field1).getTimeInMillis();
         long number2 = ((Calendar)field2).getTimeInMillis();

         if (number1 == number2)
           return 0;
         if (number1 < number2)
           return -1;
         else
           return 1;
      }

      String value1 = "";
      String value2 = "";

      if (field1 != null)
         value1 = field1.toString().toLowerCase();

      if (field2 != null)
         value2 = field2.toString().toLowerCase();

      return value1.compareTo(value2);
   }

   public abstract Object getFieldDataFromObject(Object o, int iColIndex);
   public abstract int getExpectedNumberObjects();
   public abstract Vector createData(int index, int afterLastIndex, String timeStamp);

   /**
    * Hook queued on the Swing thread after a background loader finishes; empty by default.
    */
   public void doEndOfLoadingActivities()
   {
   }

   /**
    * Default for the refresh thread: asks for row 1 each cycle. Returning null from an override
    * stops the refresh thread; indexes at or beyond the vector size are skipped.
    */
   public int[] getIndexesNeedingRefresh()
   {
      int[] refreshIndexes = new int[1];
      refreshIndexes[0] = 1;
      return refreshIndexes;
   }

   /**
    * Unlike getFirstNullDataIndex, a vector with no null slot gives size + 1, not size.
    */
   public int getFirstDataArrayNull()
   {
      for (int i=0; i<m_Data.size(); i++)
      {
         if (m_Data.elementAt(i) == null)
            return i;
      }
      return m_Data.size() + 1; // array of all good data
   }

   public void prohibitSortWhileBackgroundLoading()
    {
      m_bSortAllowedWhileLoading = false;
    }

   /**
    * Ends the refresh loop and interrupts its wait; clearing the field turns later updateNow calls
    * into no-ops. The background loader is not touched here.
    */
   public void cleanUp()
   {
      if ( m_bAlive )
      {
         m_bAlive = false;
         if (m_RefreshThread != null)
            m_RefreshThread.interrupt();
      }
      m_RefreshThread = null;
   }

   /**
    * Refetches null slots near each index the subclass names and fires a full-table update when
    * any row was created; the interval resets on success and grows toward MAX_REFRESH_TIME
    * otherwise.
    */
   private class RefreshThread extends Thread
   {
      private int m_nRefreshTime = REFRESH_TIME_INTERVAL;
      public void run()
      {
         while ( m_bAlive )
         {
            try
            {
               synchronized(this)
               {
                  // A wait rather than a sleep lets updateNow's notify cut the interval short;
                  // cleanUp's interrupt lands here and the loop rechecks m_bAlive.
                  wait(m_nRefreshTime);
               }
               int[] refreshIndexes = getIndexesNeedingRefresh();
               if (refreshIndexes != null)
               {
                  if ( refreshIndexes != null)
                  {
                     String sNextTime = null;
                     for (int i=0; i<refreshIndexes.length; i++)
                     {
                        // An index past the vector is skipped, but if it is the first one the
                        // current timestamp is still carried forward.
                        if (refreshIndexes[i] >= m_Data.size())
                        {
                           if (i==0)
                              sNextTime = m_sTimeLastUpdated;
                           continue;
                        }
                        // Blocks this thread in 500 ms steps until that row has been loaded or
                        // claimed elsewhere.
                        while ( m_Data.elementAt(refreshIndexes[i]) == null )
                           RefreshThread.sleep(500);
                        // Rows are claimed and submitted on the Swing thread, as the background
                        // loader does; the slow fetch runs on this thread.
                        final int iRefreshIndex = refreshIndexes[i];
                        final BasicCachedTableChunk[] chunk = new BasicCachedTableChunk[1];
                        final int[] nCreated = new int[1];
                        try
                        {
                           // newChunkToRetrieve skips the loaded row itself, so the chunk starts
                           // at the first null slot in the window from this row; null means
                           // nothing there needs loading.
                           SwingUtilities.invokeAndWait(new Runnable()
                           {public void run() { chunk[0] = newChunkToRetrieve(iRefreshIndex); } } );
                           if (chunk[0] != null)
                           {
                              // The fetch runs here, off the Swing thread, with the timestamp from
                              // the previous cycle.
                              chunk[0].setData(createData(chunk[0].getStart(), chunk[0].getAfterLast(), m_sTimeLastUpdated));
                              SwingUtilities.invokeAndWait(new Runnable()
                              {public void run() { nCreated[0] = submitRetrievedChunk(chunk[0]); } } );
                           }
                        }
                        catch(InvocationTargetException e)
                        { }
                        // Any created row resets the interval to 1000 ms; none adds 1000 ms up to
                        // the cap, so an idle table is polled every 15 s.
                        if (nCreated[0] > 0)
                        {
                           m_nRefreshTime = REFRESH_TIME_INTERVAL;
                           try
                           {
                              SwingUtilities.invokeAndWait(new Runnable()
                              {public void run() { fireTableRowsUpdated(0,getRowCount()-1); } } );
                           }
                           catch(InvocationTargetException e)
                           { }
                        }
                        else
                        {
                           if (m_nRefreshTime < MAX_REFRESH_TIME)
                              m_nRefreshTime += REFRESH_TIME_INTERVAL;
                        }
                        // Only the timestamp read after the first index is stored for the next
                        // cycle.
                        if (i==0)
                           sNextTime = m_sTimeLastUpdated;
                     }
                     m_sTimeLastUpdated = sNextTime;
                  }
               }
               else
               {
                  m_bAlive = false;
               }
            }
            catch (InterruptedException e)
            {
               continue;
            }
         }
      }
   }

   /**
    * Claiming and submitting run on the Swing thread through invokeLater, each followed by a latch
    * this thread awaits, while the fetch itself runs here.
    */
   public class backgroundloadingthread extends Thread
   {
      /**
       * volatile because the Swing-thread runnables write these and the loader thread reads them.
       */
      private volatile BasicCachedTableChunk chunk;
      private volatile CountDownLatch latch;
      public void run()
      {
         if (AppContext.isWebSkin())
            logger.info("Starting background loading thread");
         // Only one loader holds the loading state; any other returns here without work.
         if (!m_BackgroundThreadInfo.setLoadingIfNotLoading())
            return;
         try
         {
            latch = new CountDownLatch(1);
            SwingUtilities.invokeLater(new Runnable() {
               public void run()
               {
                  chunk = getNextChunkToRetrieve();
                  latch.countDown();
               }
            } );
            // Waits in one-second steps, logging each time, until the Swing thread has claimed the
            // first chunk or a stop is requested.
            while (waitForLatch())
               logger.info("Background thread looking for more chunks to retrieve");

            while (chunk!=null && !m_BackgroundThreadInfo.isStopped())
            {
               try
               {
                  Vector v = createData(chunk.getStart(), chunk.getAfterLast(), null);
                  chunk.setData(v);
               }
               catch (Exception e)
               {
                  logger.error("Failed to retrieve next chunk of data");
                  // The claimed slots go back to null on the Swing thread, if the vector is
                  // unchanged, so a later read or loader can claim them again; this loader then
                  // stops.
                  final BasicCachedTableChunk failed = chunk;
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run()
                     {
                        if (failed.isForTarget(m_Data))
                           for (int i=failed.getStart(); i<failed.getAfterLast(); i++)
                              m_Data.setElementAt(null, i);
                     }
                  } );
                  break;
               }

               // A new latch each round, made before the runnable is queued, so the wait below
               // cannot see the previous round's released latch.
               latch = new CountDownLatch(1);
               SwingUtilities.invokeLater(new Runnable() {
                  public void run()
                  {
                     // Submitting and claiming the next chunk in one Swing-thread step means the
                     // loader ends when no null slot remains.
                     submitRetrievedChunk(chunk);
                     chunk = getNextChunkToRetrieve();
                     latch.countDown();
                  }
               } );
               while (waitForLatch())
                  logger.info("Background thread submitting last retrieved chunk");
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         // The end hook is queued only when setNotLoading returns true.
         if (m_BackgroundThreadInfo.setNotLoading())
         {
            SwingUtilities.invokeLater(new Runnable()
            {public void run() { doEndOfLoadingActivities(); } });
         }
         if (AppContext.isWebSkin())
            logger.info("Background loading thread done");
      }
      /**
       * True means keep waiting: not stopped and the latch still unreleased after one second. A
       * stop request makes it false at once, so the caller's loop ends even if the Swing step
       * never ran.
       */
      private boolean waitForLatch() throws InterruptedException
      {
         return !m_BackgroundThreadInfo.isStopped() && ( ! latch.await(1L, TimeUnit.SECONDS) );
      }
   }

}
