/*
 * Acts as a single shared facade over a CatmaintManager bean that is looked up by name when the
 * class first loads. Most methods forward directly to the manager. It adds 200-entry paging for
 * queries, copies the ID list, pages record keys 5000 at a time with a record-type filter, and
 * makes the check-then-lock step synchronized. The panel uses it in a fixed order:
 * removeInvalidEntries, then getKeys, then processQuery for page 0.
 */
package com.taltalix.headrpt;

import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.catmaint.CatmaintManager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * HeadingsReportSQL is responsible for delivering collections that 
 * HeadingsTableModel can use.  
 */
public class HeadingsReportSQL
{
   /**
    * Field-name constants for report entries, grouped by topic; callers that use them depend on
    * these exact strings.
    */
   public final static String CM_KEYFIELD = "nID";
   public final static String CM_LOCK = "bLOCK";
   public final static String CM_VIEWED = "bVIEWED";
   public final static String CM_CONDITION_CODE   = "nConditionCode";
   public final static String CM_INDEX_TAG        = "cIndexTag";
   public final static String CM_INDEX_ENTRY      = "sIndexEntry";
   public final static String CM_RECID            = "sRecid";

   public final static String CM_TERMINAL      = "nTerminal";
   public final static String CM_PROCESSTIME   = "nProcessTime";
   public final static String CM_PROGRAMCODE   = "sProgramCode";
   public final static String CM_USERCODE      = "sUserCode";
   
   public final static String CM_1XXENTRY         = "s1XXEntry";
   public final static String CM_AUTHRECID        = "sAuthRecID";

   public final static String CM_OLDFIELD         = "sOldField";
   public final static String CM_NEW240FIELD      = "sNew240Field";
   public final static String CM_FIELD            = "sField";

   public final static String CM_CATDATE          = "nCatDate";

   public final static String CM_INDEXPREV        = "sIndexPrev";
   public final static String CM_INDEXNEXT        = "sIndexNext";
   
   public final static String CM_BIBLOC           = "sBibLoc";
   public final static String CM_CORRECTHEADING   = "sCorrectHeading";
   public final static String CM_AUTHOR           = "sAuthor";
   public final static String CM_TITLE            = "sTitle";

   /**
    * Created eagerly during class initialisation, so the bean lookup in the constructor runs on
    * the first use of this class.
    */
   private static HeadingsReportSQL headingsReportSQL = new HeadingsReportSQL();
   
   private static Logger logger = Logger.getLogger(HeadingsReportSQL.class);
   
   private CatmaintManager m_manager; 

   public static HeadingsReportSQL getInstance()
   {
      return headingsReportSQL;
   }

   private HeadingsReportSQL()
   {
      RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
      // The cast fails if the bean registered under this name is not a CatmaintManager.
      m_manager = (CatmaintManager) beanFinder.findBeanByName("catmaintManager");
   }
   
   /** processQuery
    * Process the given limit and return one page (200 entries) of results.
    *
    * @param headingsLimit - the search parameters
    * @param nPage - the zero-based page to fetch
    * @return Collection - the catmaint entries that match the criteria
    */
   public synchronized Collection<CatmaintEntry> processQuery(HeadingsLimit headingsLimit, int nPage)
   {
      	// For example, nPage 2 gives nStart 400, so entries 400 to 599 are requested.
      	int nStart = nPage * 200;
      	int nSize = 200;
      	Collection<CatmaintEntry> entries = m_manager.processQuery(headingsLimit, nStart, nSize);
      	// Logs the whole collection through its toString at info level on every page fetch.
      	logger.info("entries = " + entries);
      	return entries;
   }
   
   public List<Long> getKeys(HeadingsLimit headingsLimit) {
	   // A null result is passed back as null, which the report task treats as a retrieval
	   // failure; otherwise the IDs are copied into a new list.
	   Collection<Long> lIds = m_manager.getIds(headingsLimit);
	   if (lIds != null) {
		   return new ArrayList<Long>(lIds);
		}
		return null;
	}
   
   public List<RecordKey> getRecordKeys(HeadingsLimit headingsLimit, RecordType rectype) {
	   // Fetches 5000 keys at a time until a page comes back short. With 12000 keys it fetches at
	   // offsets 0, 5000 and 10000, where 2000 come back, then stops. With exactly 10000 keys, a
	   // third empty fetch ends the loop.
	   int nOffset = 0;
	   int nSize = 5000;
	   List<RecordKey> list = new ArrayList<RecordKey>();
	   Collection<RecordKey> keys;
	   do {
		   keys = m_manager.getRecordKeysAt(headingsLimit, nOffset, nSize);
		   for (RecordKey key : keys) {
			   // Keeps only keys whose record type code equals the first character of rectype's
			   // identifier; an empty identifier throws at charAt(0).
			   if (key.getRecordType().getCode() == rectype.getIdentifier().charAt(0)) {
				   list.add(key);
			   }
		   }
		   nOffset += nSize;
	   } while (keys.size() >= nSize);
	   return list;
   }

   public int countQuery(HeadingsLimit headingsLimit)
   {
	   return m_manager.getCount(headingsLimit);
   }

   public void setViewed(long nId, boolean bViewed)
   {
	   m_manager.setViewed(nId, bViewed);   
   }

   public boolean isViewed(long nId)
   {
	   return m_manager.isViewed(nId);
   }
   public Collection<Long> getViewedIds()
   {
	   return m_manager.getViewedIds();
   }
   public boolean isLocked(long nId)
   {
	   return m_manager.isLocked(nId);
   }
   /**
    * Returns false without locking when the entry is already locked. The check and the lock are
    * two separate manager calls, so this method is synchronized to run them as one step.
    */
   public synchronized boolean lockEntry(long nId)
   {
	   if (isLocked(nId)) 
	   { 
		   return false; 
	   }
	   m_manager.lockEntry(nId);
	   return true;
   }
   public void unlockEntry(long nId)
   {
	   m_manager.unlockEntry(nId);
   }
   public void deleteEntry(long nId) 
   {
	   m_manager.deleteEntry(nId);
   }

   /**
    * Called by the panel's DeleteAllTask after the user confirms clearing all reports.
    */
   public void deleteAllEntries()
   {
	   m_manager.deleteAllEntries();
   }

   
   /** batchDeleteEntriesByIds
    * This will delete the entries with the specified ids
    *
    * @param nIds - list of Long ids to delete
    */
   public void batchDeleteEntriesByIds(Collection<Long> nIds)
   {
	   m_manager.batchDeleteEntriesByIds(nIds);
   }

   /**
    * The report task calls this first, with the same limit it then queries.
    */
   public void removeInvalidEntries(HeadingsLimit limit) {
	   m_manager.removeInvalidEntries(limit);
   }
}
