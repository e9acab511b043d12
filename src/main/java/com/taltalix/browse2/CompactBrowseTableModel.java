/*
 * Supplies rows for a paged browse table whose rows are groups and, when a group is expanded, the
 * entries shown beneath it. Rows live in a list of Page objects, and a row number is resolved by
 * walking the pages and adding up their sizes; an empty slot found on that walk triggers loadPage
 * and fillPage, which put placeholder rows in place and hand them to the active DataLoader to fill
 * in. setTotalGroups or setTotalEntries sizes the model and builds the pages through createPages,
 * which also lays out no-hit browses around a page holding the no-hit row. Expanding copies a
 * group's cached entries from m_CachedGroups into its page right after the group row, and
 * collapsing removes them again. Most structural changes hold lockObj.
 */
package com.taltalix.browse2;

import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.indexentryPro;
import com.taltalix.util.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CompactBrowseTableModel extends BasicBrowseTableModel
{     
	private static Logger logger = Logger.getLogger(CompactBrowseTableModel.class);
	
   public static final String[] COLUMN_NAMES =
   {
      m_milstring.getString("#"),
      m_milstring.getString("Description"),
      m_milstring.getString("# of Entries")
   };
   
   public static final String[] INNVIEW_COLUMN_NAMES =
	{
		m_milstring.getString("#"),
		m_milstring.getString("Heading")
	};
   public static final String[] Z39_COLUMN_NAMES =
   {
      m_milstring.getString("#"),
      m_milstring.getString("Description"),
      m_milstring.getString("Database"),
      m_milstring.getString("# of Entries")
   };
   public static final String[] INVOICE_COLUMN_NAMES =
   {
      m_milstring.getString("#"),
      m_milstring.getString("Description")
   };
   
   /**
    * Number of full pages that createPages puts before the one-row no-hit page in the phrase
    * no-hit layout; two more full pages follow it, since that loop runs up to page index 4.
    */
   private static final int NOHIT_PAGE_SIZE = 2;	   
   /**
    * Starts with three empty names, so getColumnCount reports 3 until setColumnNames supplies real
    * names.
    */
   private String[] im_aColumns = { "", "", "" };
   /**
    * Maps each group to the entries loaded for it, which expandGroup copies into the page and
    * collapseGroup takes out again. The LinkedHashMap keeps insertion order, which
    * expandAllPhraseGroups(int, int) relies on to pick the most recently added groups by position.
    * setTotalGroups and setTotalEntries empty it.
    */
   private LinkedHashMap<CompactGroupPro,ArrayList <indexentryPro> > m_CachedGroups;
   /**
    * Pages in display order; the first row of page i is the sum of the sizes of pages 0 to i-1
    * (see getPageIndex).
    */
   private List<Page> m_vPages;
   /**
    * Total row count reported by getActualRowCount; insertEntryAt and removeEntry change it by one
    * per expanded entry row.
    */
   private int im_nSize = 0;
   /**
    * Number of expanded entry rows currently sitting in pages, so im_nSize minus this value is the
    * group count used by getPageCount and loadPage.
    */
   private int im_nVisibleEntries = 0;
   private boolean im_bFillEmptyPages = true;
   /**
    * Guards the pages and the group cache. viewToModel takes this object's monitor, then lockObj,
    * then the page, in that order.
    */
   private final Object lockObj = new Object();
   /**
    * Value returned by expandOrCollapseGroup. It is set by any expand and cleared only when no
    * cached group is left in status 2, or by collapseAllPhraseGroups.
    */
   private boolean m_bExpanded = false;
   /**
    * Set by createPages when it builds a no-hit layout. It makes loadPage fill whole pages
    * starting at the page's first row, and it is passed to the phrase loader's calls.
    */
   private boolean m_bNoHitBrowse = false;
   //Grab page number of our NoHitEntry
   private int m_iNoHitEntryIndex = -1;
   /**
    * Page that holds the no-hit row, or -1 when there is none. modifyPageSize never shrinks this
    * page.
    */
   private int m_iNoHitEntryPageNum = -1;
   /**
    * Makes createPages build one page with the selection in its middle. fillPage passes it to
    * loadPhrases once and then clears it.
    */
   private boolean m_bBackFromOneHit = false;

   /**
    * CompactBrowseTableModel constructor.
    * @param nPageSize - the size of the page.
    */
   public CompactBrowseTableModel(int nPageSize)
   {
      super();

      // The page size goes into the inherited field that createPages and loadPage use for page
      // lengths.
      m_nPageSize = nPageSize;
      m_CachedGroups = new LinkedHashMap<CompactGroupPro,ArrayList<indexentryPro> >();
      m_vPages = new ArrayList<Page>();
   }

   /**
    * Gets the value stored in the given row and column.
    * @param nRow - row being accessed.
    * @param nCol - column being accessed.
    */
   public Object getActualValueAt(int nRow, int nCol)
   {
	   // The column is ignored: the whole entry for the row is the cell value. Unlike getEntry,
	   // the row is not first passed through getActualRow.
	   return (Object)viewToModel(nRow);
   }
   
   /**
    * Gets the indexentryPro object of a given row.
    *
    * @param nRow - row being accessed.
    * @return indexentryPro - the indexentryPro object.
    */
   public indexentryPro getEntry(int nRow)
   {
      // The view row is mapped through the inherited getActualRow before the pages are walked, so
      // this call can trigger a page load as described in viewToModel.
      return viewToModel(getActualRow(nRow));
   }

   /**
    * Returns the number of columns.
    * @return int the number of columns.
    */
   public int getColumnCount()
   {
      return im_aColumns.length;
   }

   /**
    * Returns the name of the column at position iPosition.
    * @param iPosition - position of column being accessed.
    * @return String the name of the column specified at iPosition.
    */
   public String getColumnName(int iPosition)
   {
      if (iPosition >= im_aColumns.length)
         return "";
      else
         return im_aColumns[iPosition];
   }

   /**
    * Sets the names of all columns in the table.
    * @param aNames - array of column names.
    */
   public void setColumnNames(String[] aNames)
   {
      setColumnNames(aNames, false);
   }

   public void setColumnNames(String[] aNames, boolean bForce)
   {
      // Arrays are compared by reference here, so any different array instance, even one with
      // equal contents, replaces the names and fires tableChanged. bForce only matters when the
      // same array is passed again.
      if (!im_aColumns.equals(aNames) || bForce)
      {
         im_aColumns = aNames;
         tableChanged();
      }
   }

   public boolean hasMore()
   {
      return false;
   }

   /**
    * Empty method - currently useless.
    * @param useAuthOnly - flag for using only authority records.
    */
   public void setAuthorityRecordOnly(boolean useAuthOnly) {}

   /**
    * Empty method - currently useless.
    * @param entry - entry that would be added.
    */
   public void add(indexentryPro entry) {}

   /**
    * Empty method - currently useless.
    * @param entry - entry that would be added to the front.
    */
   public void addToFront(indexentryPro entry) {}
   
   public void add(indexentryPro entry, int nRow)
   {
		// Delegates with page 0, which covers single page loaders, the only case the
		// three-argument overload acts on.
		add(entry, nRow, 0);
   }

   /**
    * Places the specified entry at the given offset of the given page.
    * Only used by single page loaders.
    * @param entry - entry that should be placed.
    * @param nRow - offset within the page.
    * @param iPageNum - page number.
    * @return the model row of the entry, or -1.
    */
   public int add(indexentryPro entry, int nRow, int iPageNum)
   {
	   // Only single page loaders place entries by page and offset. The returned row is the page's
	   // first row plus the offset; for example, offset 3 on page 0 gives row 3.
	   if (_isSinglePageLoader()) {
		   int nPageIndex = getPageIndex(iPageNum);
		   replaceEntryAt(entry, iPageNum, nRow);
		   return nPageIndex + nRow;
	   }
	   return -1;
   }

   /**
    * Puts the group row at nRow of its page and caches the first getEntryCount() entries of the
    * group, so the Z39 branch of expandGroup finds a cache whose size equals the count.
    */
   public void addZ39Group(Z39GroupPro entry, int nRow)
   {
	   synchronized (lockObj) {
		   Page page = m_vPages.get(entry.getPageNum());
		   page.set(nRow, entry);
		   ArrayList<indexentryPro> entries = new ArrayList<indexentryPro>();
		   for (int i = 0; i < entry.getEntryCount(); i++)
		   {
			   entries.add((indexentryPro)entry.getEntries().get(i));
		   }
		   m_CachedGroups.put(entry, entries);
	   }
   }
   
   /**
    * Uses the page number and offset recorded on the entry (setRow records them for placeholders)
    * and returns the absolute row, or -1 when that page does not exist.
    */
   public int replaceEntry(indexentryPro entry)
   {
	   synchronized (lockObj) {
	   	int nPageIndex = getPageIndex(entry.getPageNum());
		   if (nPageIndex < 0) {
		   	return -1;
		   }
		   replaceEntryAt(entry, entry.getPageNum(), entry.getPageOffset());
		   return nPageIndex + entry.getPageOffset();
	   }
   }
   
   /**
    * Registers an empty entry list for the group, which add(entry, group) fills later. The result
    * is the row just below the group: for a page starting at row 50 with the group at position 3,
    * it returns 54.
    */
   public int add(PhraseGroupPro entry)
   {
	   synchronized (lockObj)
	   {
		   ArrayList<indexentryPro> entries = new ArrayList<indexentryPro>();
		   m_CachedGroups.put(entry, entries);
		   return getPageIndex(entry.getPageNum())+getGroupIndex(entry) + 1;
	   }
   }
   
   /**
    * Receives one loaded entry of a phrase group during an expand that is still loading. It
    * appends the entry to the group's cached list and inserts it into the page after the group row
    * and after the entries that came before it. It returns -1 when the group's page or cache entry
    * is missing.
    */
   public int add(indexentryPro entry, PhraseGroupPro aParentGroup)
   {
	   synchronized(lockObj) 
	   {
		   int nPageIndex = getPageIndex(aParentGroup.getPageNum());
		   if (nPageIndex < 0) {
		   	return -1;
		   }

		   ArrayList<indexentryPro> entries = m_CachedGroups.get(aParentGroup);
		   if (entries == null) {
			   return -1;
		   }
		   entries.add(entry);
		   int parentGroupIndex = getGroupIndex(aParentGroup);
		   // Once the cache holds as many entries as the group expects, the group moves to status
		   // 2, so collapseGroup can act on it and expandGroup will not act on it again. The group
		   // row is repainted through ThreadUtils.invokeInEDT, with the row captured in a final
		   // local for the Runnable.
		   if (aParentGroup.getEntryCount() == entries.size())
		   {
				aParentGroup.setExpandStatus(2);
			   final int updateRow = nPageIndex + parentGroupIndex;
				ThreadUtils.invokeInEDT(new Runnable()
					{
					   public void run()
					   {
							fireTableRowsUpdated(updateRow, updateRow);
					   }
				   });
		   }
		   int retVal = nPageIndex + parentGroupIndex + entries.size() + 1;
		   // The position within the page is parentGroupIndex + entries.size(), taken after the
		   // append, so entries follow the group row in arrival order: for a group at position 2,
		   // the first entry lands at 3 and the second at 4.
		   insertEntryAt(entry, aParentGroup.getPageNum(), parentGroupIndex + entries.size());
		   return retVal;
	   }
   }

   /**
    * nIndex is a position within the page. An index at or past the end appends instead of
    * inserting. Both counters grow only after the page has accepted the element, so an
    * ArrayIndexOutOfBoundsException leaves them unchanged.
    */
   public void insertEntryAt(indexentryPro elem, int nPageIndex, int nIndex)
   {
	   synchronized (lockObj) {
	   	try
	   	{
	   		Page page = m_vPages.get(nPageIndex);
	   		if (page != null) {
		   		if (nIndex >= page.size()) {
		   			page.add(elem);
	   			}
	   			else {
		   			page.insertElementAt(elem, nIndex);
				}
	   			im_nSize++;
	   			im_nVisibleEntries++;
	   		}
	   	} 
	   	catch (ArrayIndexOutOfBoundsException iob) 
	   	{}
	    }
   }
   /**
    * Clears data from this Vector.
    */
   public void clear()
   {
      // A running loader is cancelled and detached before the pages are emptied. Unlike clearData,
      // this also clears the facet limits and resets the initial selection.
      if (m_oLoader != null)
      {
         m_oLoader.cancel();
         setInitialSelection(0);

         setLoader(null);
      }
      
      m_vPages.clear();
      im_nSize = 0;
      m_nGroups = 0;
      m_nEntries = 0;
      m_lFacetLimits.clear();

      tableChanged();
   }
   /**
    * Clears data from this Vector.
    */
   public void clearData()
   {
      // Keeps the loader and the facet limits and only empties the pages and counts.
      m_vPages.clear();
      im_nSize = 0;
      m_nGroups = 0;
      m_nEntries = 0;
      
      tableChanged();
   }
   /**
    * Adds up the sizes of all earlier pages. For example, pages of 25, 25 and 1 rows put page 2 at
    * row 50. An out-of-range page gives -1.
    */
   public int getPageIndex(int nPageNum)
   {
	   synchronized (lockObj)
	   {
		   int nRet = 0;
		   if (nPageNum < 0 || nPageNum >= m_vPages.size()) {
			   return -1;
		   }
		   for (int i = 0; i < nPageNum; i++) 
		   {
      			  nRet += (m_vPages.get(i)).size();
		   }
		   return nRet;
	   }
   }
   
   /**
    * Returns the group's position within its own page, not its absolute row. It gives -1 for
    * non-groups, for groups not found in the page, or when looking up the page throws.
    */
   public int getGroupIndex(indexentryPro entry)
   {		   
	   if ( entry instanceof CompactGroupPro )
	   {
		   try
		   {
			   Page thePage = m_vPages.get(entry.getPageNum());
			   if (thePage == null) return -1;
      			 
			   return thePage.indexOf(entry);
		   }
		   catch (Exception ex){}
	   }
	   return -1;
   }
   
   /**
    * Returns the single entry that stands for a group of at most one entry, or null. For phrase
    * groups it uses a one-element cache if there is one; otherwise it asks the loader for a fresh
    * count, corrects the group's count, and when the count is 1 loads that entry and caches it.
    * For Z39 groups it only reads the cache.
    */
   public indexentryPro cacheAndGetEntry(int aRow)
   {
	   synchronized(lockObj)
	   {
	   	indexentryPro entry = getEntry(aRow);
	   	if ( ! (entry instanceof CompactGroupPro) )
	   		return null;
	   	
	   	//Do not attempt to expand if the group is currently being loaded.
	   	CompactGroupPro group = (CompactGroupPro)entry;
	   	if (group.getEntryCount() > 1 || group.isLoading())
	   		return null;
	   	
	   	DataLoader aLoader = getLoader();
	   	if (aLoader instanceof PhraseDataLoader && (group instanceof PhraseGroupPro))
	   	{
	   		FacetEntry aFacetEntry = ((PhraseGroupPro)group).getFacetEntry();
	   		if (aFacetEntry == null)
	   			return null;

	   		PhraseDataLoader aPhraseLoader = (PhraseDataLoader)aLoader;
	   		ArrayList<indexentryPro> entries = m_CachedGroups.get(group);
	   		if(entries == null)
				return null;

	   		if(entries.size() == 1)
	   			return entries.get(0);

	   		// The fresh count can differ from the count stored on the group, so the group is
	   		// updated before the count is tested for 1.
	   		int entriesCount = aPhraseLoader.loadCount(this,aFacetEntry,m_bNoHitBrowse);

			if (group.getEntryCount() != entriesCount)
			{
				group.setEntryCount(entriesCount);
			}
		     
		     if ( entriesCount == 1 )
	  	  	 {
		    	 entry = aPhraseLoader.loadSingleEntry(this, (PhraseGroupPro)group,m_bNoHitBrowse);
		    	 if ( entry != null )
		    	 {
		    		 entries.add(entry);
		    		 return entry;
		    	 }
	  	  	 }
	   	}
	   	else if (aLoader instanceof Z39DataLoader && group instanceof Z39GroupPro)
   		{	   		
	   		int entriesCount = group.getEntryCount();
	   		ArrayList <indexentryPro> entries = m_CachedGroups.get(group);
	   		if(entriesCount == 1 && entries != null && entries.size() == 1)
	   		{
	   			entry = entries.get(0);
	   			return entry;
	   		}
   		}  
	   	return null;
	   }
   };
   
   /**
    * Acts only on groups in status 1. When the phrase cache already holds exactly the fresh count
    * of entries, they are inserted after the group row and the group moves to status 2. When
    * entries are missing, the partial cache is cleared, the group moves to status 3, and the
    * loader is asked for the entries, which come back through add(entry, group). A fresh count of
    * 0 leaves the group unchanged.
    */
   public void expandGroup(CompactGroupPro aGroup)
   {
	   synchronized(lockObj)
	   {
		   if(aGroup == null || aGroup.getExpandStatus() != 1)
			   return;

		   DataLoader aLoader = getLoader();
		   int entriesCount;
		   
		   if (aLoader instanceof PhraseDataLoader && (aGroup instanceof PhraseGroupPro))
		   {
			   FacetEntry aFacetEntry = ((PhraseGroupPro)aGroup).getFacetEntry();
			   PhraseDataLoader aPhraseLoader = (PhraseDataLoader)aLoader;
			   entriesCount = aPhraseLoader.loadCount(this,aFacetEntry,m_bNoHitBrowse);

			   ArrayList<indexentryPro> entries = m_CachedGroups.get(aGroup);
			   if(entriesCount != 0 && entries != null && entriesCount == entries.size())
			   {
				   int nParentIndex = getPageIndex(aGroup.getPageNum());
				   int groupIndex = getGroupIndex(aGroup);
				   int i = groupIndex;
				   for (indexentryPro anEntry : entries)
				   {	
					   // Each entry goes one position below the previous one. For a group at
					   // position 4 on a page starting at row 20 with 3 cached entries, they land
					   // at positions 5 to 7, i ends at 7 and rows 25 to 27 are reported as
					   // inserted; the log shows 26 to 28, the same rows counted from 1.
					   insertEntryAt(anEntry, aGroup.getPageNum(), ++i);
				   }
				   logger.info("expanding " + (nParentIndex + groupIndex + 2) + " to " + (nParentIndex + i + 1));
				   fireTableRowsUpdated(nParentIndex+groupIndex, nParentIndex+groupIndex);
				   fireTableRowsInserted(nParentIndex + groupIndex + 1, nParentIndex + i);

				   aGroup.setExpandStatus(2);
			   } 
			   else if(entriesCount > 0 )
			   {
				   if (entries != null)
					   entries.clear();

				   aGroup.setExpandStatus(3);
				   aGroup.setEntryCount(entriesCount);
				   aPhraseLoader.loadEntries(this, (PhraseGroupPro)aGroup,entriesCount, m_bNoHitBrowse);
			   }
		   } 
		   // Z39 entries are only ever cached by addZ39Group, so this branch never starts a load;
		   // it expands only a complete cache, and unlike the phrase branch it does not repaint
		   // the group row.
		   if(aLoader instanceof Z39DataLoader && (aGroup instanceof Z39GroupPro))
		   {	
				entriesCount = aGroup.getEntryCount();
				ArrayList <indexentryPro> entries = m_CachedGroups.get(aGroup);
				
				if (entriesCount != 0 && entries != null && entriesCount == entries.size()) 
				{				
					int parentIndex = getPageIndex(aGroup.getPageNum());
					int groupIndex = getGroupIndex(aGroup);
					int i = groupIndex;
					for (indexentryPro anEntry : entries)
					{	
						insertEntryAt(anEntry, aGroup.getPageNum(), ++i);
					}
					logger.info("expanding " + (parentIndex + groupIndex + 2) + " to " + (parentIndex + i + 1));
					fireTableRowsInserted(parentIndex + groupIndex + 1, parentIndex + i);
					aGroup.setExpandStatus(2);
				}
		   }
	   }
   }

   public void collapseGroup(CompactGroupPro aGroup)
   {
	   synchronized(lockObj)
	   {
		   // Only expanded groups with a non-empty cache are collapsed. The cached list itself is
		   // kept, so a later expand can reinsert it without reloading.
		   if (aGroup.getExpandStatus() != 2)
			   return;

		   ArrayList entries = m_CachedGroups.get(aGroup);
		   if (entries == null || entries.size() == 0) return;
		   
		   int nIndex = getGroupIndex(aGroup);

		   // Absolute row of the first entry under the group. For a page starting at row 20 with
		   // the group at position 4, this is 25.
		   int parentIndex = getPageIndex(aGroup.getPageNum())+nIndex + 1;
		   int size = entries.size();
		   
		   // The position just below the group is removed once per cached entry: each removal
		   // shifts the next entry up into that position. This relies on the group's entries
		   // sitting directly after it in the page.
		   for (Iterator iter = entries.iterator(); iter.hasNext();)
		   {
			   iter.next();
			   /*
			    * Collapsing Entries v.s. Collapse Groups
			    * Entries cannot have another array.
			    */
				removeEntry(aGroup, nIndex + 1);
			}

			aGroup.setExpandStatus(1);
			
			logger.info("collapsing " + (parentIndex + 1) + " to " + (parentIndex + size));
			
			// With the example above and 3 entries, row 24 (the group) is repainted and rows 25 to
			// 27 are reported as deleted.
			fireTableRowsUpdated(parentIndex - 1, parentIndex - 1);// parent
			fireTableRowsDeleted(parentIndex, parentIndex + size - 1);
			
			// m_bExpanded stays true while any cached group is still in status 2.
			Iterator i = m_CachedGroups.keySet().iterator();
			while (i.hasNext())
			{
				CompactGroupPro agroup = (CompactGroupPro)i.next();
				if (agroup.getExpandStatus() == 2)
	 				return;
			}
			m_bExpanded=false;
	   }
   }
   
   /**
    * nIndex is a position within the group's page; nStart is always 0 here, so any position from 0
    * to size-1 is removed and others are ignored.
    */
   public void removeEntry(CompactGroupPro group, int nIndex)
   {
	   synchronized (lockObj) {
	   	int nStart = 0;
		   int nEnd = 0;
	   
		   Page thePage = m_vPages.get(group.getPageNum());
		
		   nEnd = nStart + (thePage.size() - 1);
		   if (nIndex >= nStart && nIndex <= nEnd)
		   {
		   	thePage.removeElementAt(nIndex-nStart);
		   	im_nSize--;
	   		im_nVisibleEntries--;
		   }		
	   }
   }
   
	/**
	 * Sets the total number of groups and rebuilds the pages.
	 *
	 * @param 	nGroups - 	the total number of groups.
	 */
	public void setTotalGroups(int nGroups)
	{
		// Resets the row count to the group count and clears the group cache before rebuilding.
		// Single page loaders build their page from setTotalEntries instead. createPages only adds
		// pages and never removes existing ones.
		synchronized (lockObj) {
			im_nSize = nGroups;
			m_nGroups = nGroups;
			m_CachedGroups.clear(); // clear the cached phrase group record / groupid
			im_nVisibleEntries = 0;
			
			if (!_isSinglePageLoader()) 
				createPages();
		}
	}

	/**
	 * Sets the total number of entries; single page loaders rebuild the pages.
	 *
	 * @param 	nEntries - 	the total number of entries.
	 */
	public void setTotalEntries(int nEntries)
	{
		synchronized (lockObj) {
			m_nEntries = nEntries;
			m_CachedGroups.clear();
			// For loaders other than single page loaders only the count is stored; createPages is
			// not run here.
			if (_isSinglePageLoader()) 
			{
				im_nSize = nEntries;
				createPages();
			}	
		}
	}

	/**
	 * Returns the actual number of rows in the model.
	 * 
	 * @return - the number of rows in the model.
	 */
	public int getActualRowCount()
	{
		return im_nSize;
	}
	
	/**
	 * Returns the model's own list, so changes made through it change the model.
	 */
	public List<Page> getPages()
	{
		return m_vPages;
	}
	
	/**
	 * Holds this object's monitor, and expandGroup and collapseGroup then take lockObj. A group
	 * that is loading or in status 3 is left alone. A group in status 1 is expanded and
	 * m_bExpanded is set even when the expand only started a load. A group in status 2 is
	 * collapsed only when aIsClick is true.
	 */
	public synchronized boolean expandOrCollapseGroup(int aRow, boolean aIsClick)
	{
		indexentryPro entry = getEntry(aRow);
		if ( ! (entry instanceof CompactGroupPro) )
			return m_bExpanded;
		CompactGroupPro group = (CompactGroupPro)entry;

		//Assign to local variable for readability
		boolean				blIsLoading	= group.isLoading();
		int					intStatus 		= group.getExpandStatus();

		if (blIsLoading || intStatus == 3)
		{
			//do nothing
		}
		else if(intStatus == 1)
		{
			expandGroup(group);
			m_bExpanded = true;
		}
		else if(intStatus == 2 && aIsClick)
		{		
			collapseGroup(group);
		}
		return m_bExpanded;
	}
	
	/**
	 * collapseGroup changes only pages and status values, not the map's keys, so the key set can
	 * be walked while collapsing.
	 */
	public synchronized void collapseAllPhraseGroups()
	{
		Iterator i = m_CachedGroups.keySet().iterator();
		while (i.hasNext())
		{
			CompactGroupPro group = (CompactGroupPro)i.next();
			if (group.getExpandStatus() == 2)
 				collapseGroup(group);
		}
		m_bExpanded = false;
	}
	public synchronized void expandAllPhraseGroups()
	{
		Iterator i = m_CachedGroups.keySet().iterator();
		while (i.hasNext())
		{
			CompactGroupPro group = (CompactGroupPro)i.next();
			if (group.getExpandStatus() == 1)
 				expandGroup(group);
		}
		// m_bExpanded is set even if some groups only started loading or had no entries.
		m_bExpanded = true;
	}
	
	public void setFillEmptyPages(boolean bFillEmptyPages)
	{
		// When false, viewToModel returns null for unloaded slots instead of triggering loadPage.
		im_bFillEmptyPages = bFillEmptyPages;
	}
	
	public boolean fillEmptyPages()
	{
		return im_bFillEmptyPages; 
	}
	
	public int getNotHitPageNum() {
		return m_iNoHitEntryPageNum;
	}
	/**
	 * This method creates the pages of our table.
	 */
	private void createPages()
	{
		// Each call resets the selection and the no-hit state before choosing a layout.
		setInitialSelection(0);
		m_iNoHitEntryPageNum = -1;
		m_bNoHitBrowse = false;
		// The regular layouts apply when there are groups and neither heading verification nor a
		// forced no-hit is on, or when the loader is not a phrase loader. Otherwise the phrase
		// no-hit layout in the else branch is built.
		if ((m_nGroups != 0 && !isVeryifyHeading() && !isForceNoHit()) || !(getLoader() instanceof PhraseDataLoader)) {
			if (m_bBackFromOneHit)
			{
				int i = 0;
				Page p = new Page(m_nPageSize, i);
				m_vPages.add(p);
				im_nSize = m_nPageSize;
				// One page with the selection in its middle: with a page size of 25 the selection
				// is row 12. No no-hit page number is recorded for this layout.
				m_iNoHitEntryIndex = m_nPageSize/2;
				setInitialSelection(m_iNoHitEntryIndex);
				m_bNoHitBrowse=true;
			}
			else if (_isSinglePageLoader() && m_nEntries != 0) {
				Page p = new Page(m_nEntries, 0);
				m_vPages.add(p);
				setInitialSelection(0);
			} 
			else if (_isSinglePageLoader() && m_nEntries == 0) {
				if (getLoader() instanceof AdvSearchDataLoader||getLoader() instanceof VendWSearchDataLoader)
				{
					Page p = new Page(1,0);
					m_vPages.add(p);
	                im_nSize =1;
					m_iNoHitEntryPageNum = 0;
					setInitialSelection(0);
					m_bNoHitBrowse=true;
					return;
				}
				
				// A full page before and after the one-row no-hit page. With a no-hit page size of
				// 5 the model has 11 rows and the no-hit row is row 5.
				int size = getLoader().getNoHitPageSize();
				
				Page p = new Page(size, 0);
                m_vPages.add(p);
                p = new Page(1, 1);
                m_vPages.add(p);
                m_iNoHitEntryPageNum = 1;
                p = new Page(size, 2);
                m_vPages.add(p);
                im_nSize = size*2 + 1;
                
                m_iNoHitEntryIndex = size;
                setInitialSelection(m_iNoHitEntryIndex);
                m_bNoHitBrowse=true;
			}
			else if (getLoader() instanceof Z39DataLoader && m_nGroups != 0) {
				Page p = new Page(m_nGroups, 0);
                m_vPages.add(p);
                setInitialSelection(0);
			}
			else if (m_nGroups == 0 && getLoader() instanceof KeywordDataLoader)
			{
				Page p = new Page(1, 0);
                m_vPages.add(p);
                
                m_iNoHitEntryPageNum = 0;
                m_iNoHitEntryIndex = 0;
                im_nSize = 1;
                setInitialSelection(m_iNoHitEntryIndex);
                m_bNoHitBrowse = true;
			}
			else { //Regular Browse
			
				for( int i = 0; i < getPageCount(); i++ )
				{
		  	 		if ( i >= m_vPages.size()) 
		  	 		{
		  	 			Page p = new Page( m_nPageSize, i );
		  	 			m_vPages.add( p );
		  	 		}
				}
	
				// With 53 groups and a page size of 25, getPageCount gives 3 pages and the last
				// one is trimmed to 3 rows.
				int nRemainder = im_nSize % m_nPageSize;
					
				if( nRemainder != 0 )
				{
					m_vPages.get(m_vPages.size() - 1).setSize( nRemainder );
				}	
		  }
			
		} else {
		    int i = 0;
			for (i = 0; i < NOHIT_PAGE_SIZE; i++) {
				Page p = new Page(m_nPageSize, i);
				m_vPages.add(p);
			}
			Page p = new Page(1, i);
            m_vPages.add(p);
            m_iNoHitEntryPageNum = i;
            
            for (i = NOHIT_PAGE_SIZE + 1; i < 5; i++) {
            	p = new Page(m_nPageSize, i);
    			m_vPages.add(p);
			}
            // Four full pages plus the no-hit row. With a page size of 25 that is 101 rows, and
            // the no-hit row is 50, the first row of page 2.
            im_nSize = 2*m_nPageSize*2 + 1;
            
            m_iNoHitEntryIndex = 2*m_nPageSize;
            setInitialSelection(m_iNoHitEntryIndex);
            m_bNoHitBrowse = true;	
		}
		// Tells the phrase loader whether the layout just built is a no-hit browse.
		if (getLoader() instanceof PhraseDataLoader)
		{
			((PhraseDataLoader)getLoader()).setIsForcedBrowse(m_bNoHitBrowse);
		}
	}

	/*
	 * Shrinks the given page to the new size.
	 */
	public void modifyPageSize(int pagenum, int nSize) {
		synchronized (lockObj) {
	   		// Only shrinks a page: the no-hit page, unknown pages, negative sizes and sizes that
	   		// are not smaller are ignored. Both the page size and its group count are cut.
	   		if (pagenum >= m_vPages.size() || pagenum == m_iNoHitEntryPageNum || nSize < 0) {
		   		return;
		   	}
		   	
		   	Page page = m_vPages.get(pagenum);
		   	synchronized (page) {
			   	int oldsize = page.size();
			   	if (nSize >= oldsize) {
			   		return;
			   	}
			   	page.setSize(nSize); 
			   	page.setGroupCount(nSize);
				int internalIndex = getPageIndex(pagenum);
				
				im_nSize = im_nSize - (oldsize - nSize); 
				// A page before the no-hit page moves the no-hit row, so that row and the
				// selection are recomputed and the whole table is refreshed. A later page just
				// reports its trimmed rows: page 1 starting at row 25 and shrinking from 25 to 10
				// deletes rows 35 to 49.
				if (pagenum < m_iNoHitEntryPageNum) {
					m_iNoHitEntryIndex = getPageIndex(m_iNoHitEntryPageNum);
					setInitialSelection(m_iNoHitEntryIndex);
					tableChanged();
				}
				else {
					fireTableRowsDeleted(internalIndex+nSize, internalIndex+oldsize-1);
			     }	
			    
			}
		}
	}
	
   /**
    * Calculates the number of pages required to display all search results.
    */
   private int getPageCount()
   {
	  // Z39 results always fit on one page.
	  if (getLoader() instanceof Z39DataLoader){
		  return 1;
	  } else{
	   int nSize = im_nSize - im_nVisibleEntries;
      // nSize / m_nPageSize is integer division and already truncates, so Math.ceil does not round
      // up; the remainder check below adds the partial page. For example, 53 groups with a page
      // size of 25 give 2 + 1 = 3 pages.
      int nPageCount = (int) Math.ceil(nSize / m_nPageSize);

      /*
      * If there is a remainder, add another page. Otherwise, don't bother.
      */
      if (nSize % m_nPageSize != 0)
         nPageCount++; 

      return nPageCount;
	  }
   }
   
   /**
    * Determines how many groups belong on the given page and loads them.
    *
    * @param nStartGroup - the first group of the page.
    * @param nPageIndex - the page to load.
    */
   public void loadPage(int nStartGroup, int nPageIndex)
   {
	   // Groups only, not expanded entries, decide the page's share. No-hit pages take a full
	   // page, Z39 takes all groups, and otherwise the last page takes what is left: 53 groups
	   // from start 50 gives 3.
	   int nTotalGroups = im_nSize - im_nVisibleEntries;
	   int nGroups = 0;
	   if (m_bNoHitBrowse) nGroups = m_nPageSize;
	   else if (getLoader() instanceof Z39DataLoader) nGroups = m_nGroups;
	   else {
		   nGroups = nTotalGroups > nStartGroup + m_nPageSize ? m_nPageSize : nTotalGroups - nStartGroup;
	   }
	   // No-hit layouts place rows from the page's first absolute row, while regular pages use the
	   // start group as the row.
	   int nInsertIndex = m_bNoHitBrowse ? getPageIndex(nPageIndex): nStartGroup; 	
	   fillPage(nStartGroup, nGroups, nInsertIndex, nPageIndex);
   }
   
   private int getGroupCount(int aPageNum)
   {
	   if (aPageNum >=0 && aPageNum < m_vPages.size()) 
	   {
		   // Z39 has one page holding every group, so the total count is used instead of the
		   // page's own count.
		   if (getLoader() instanceof Z39DataLoader) return m_nGroups;
		   return m_vPages.get(aPageNum).getGroupCount();
	   }
	   return -1;
   }

	/**
	 * This method loads data for the specified page.
	 *
	 * @param nStart - the starting group in this page.
	 * @param nItems - the number of items needed in the page.
	 * @param nInsertIndex - the row of the first item.
	 * @param nPageIndex - the page to fill.
	 */
	public void fillPage(int nStart, int nItems, int nInsertIndex, int nPageIndex)
	{
		synchronized (lockObj) {
			// Nothing is loaded without a search term, and the page stays marked as not loaded.
			if (getSearchTerm() == null || getSearchTerm().length() == 0) return;
			DataLoader loader = getLoader();
			Page thePage = m_vPages.get(nPageIndex);
			
			// The no-hit page is filled once, either by asking the phrase loader for one heading
			// phrase, or by putting the factory's no-hit entry in its single row and repainting
			// that row.
			if (m_bNoHitBrowse && nPageIndex == m_iNoHitEntryPageNum && !thePage.isLoaded())
			{
		   		thePage.setIsLoaded(true);
		   		if ((isVeryifyHeading() || isForceNoHit()) && loader instanceof PhraseDataLoader && m_nGroups > 0) {
		   			PhraseDataLoader aLoader = (PhraseDataLoader)loader;
		   			Vector groupsToLoad = new Vector();
		   			PhraseGroupPro p = new PhraseGroupPro();
		   			setRow(p, nInsertIndex++, nPageIndex);
		   			groupsToLoad.add(p);
					aLoader.loadPhrases(this, 0, 1, nPageIndex, groupsToLoad, false);
		   		}
		   		else {
			   		int pageIndex = getPageIndex(nPageIndex);
			   		thePage.set(0, EntryProFactory.getNoHitEntry(getSearchTerm()));
			   		fireTableRowsUpdated(pageIndex, pageIndex);	
				}
		   		return;
			}
			   
			if (loader instanceof PhraseDataLoader)
			{
				if (!thePage.isLoaded())
				{
  	  	     // The page is marked loaded before the loader is called, so later calls from
  	  	     // viewToModel for other empty slots on this page do not request it again.
  	  	     thePage.setIsLoaded(true);
  	  	     
  	  	     Vector groupsToLoad = new Vector();

				// One placeholder group per expected row is placed through setRow, which records
				// each placeholder's page and offset; the loader then fills them in.
				for (int i = 0; i < nItems; i++)
				{
					PhraseGroupPro p = new PhraseGroupPro();
					setRow(p, nInsertIndex++, nPageIndex);
					groupsToLoad.add(p);						
				}			
							
		      PhraseDataLoader aLoader = (PhraseDataLoader)loader;
		      if (m_bBackFromOneHit)
		      {
		    	  aLoader.loadPhrases(this, nStart, nItems, nPageIndex, groupsToLoad, m_bNoHitBrowse, m_bBackFromOneHit);
		      }
		      else
		      {
		    	  aLoader.loadPhrases(this, nStart, nItems, nPageIndex, groupsToLoad, m_bNoHitBrowse);
		      }
		      // The back-from-one-hit flag applies to a single load and is cleared after it.
		      m_bBackFromOneHit = false;
				}
			}
			else if (loader instanceof KeywordDataLoader)
			{
				if(!thePage.isLoaded())
				{
					thePage.setIsLoaded(true);
					
	        		Vector vEntries = new Vector();
					
	        		for (int i = 0; i < nItems; i++)
					{
						indexentryPro p = new indexentryPro((String)null);
						p.setIsCompactEntryLoading(true);
						setRow(p, nInsertIndex++, nPageIndex);
						vEntries.add(p);						
					}
					((KeywordDataLoader)loader).loadEntries(this, vEntries, nPageIndex);
				}				
			}
			else if (loader instanceof Z39DataLoader)
			{
				if(!thePage.isLoaded())
				{
					thePage.setIsLoaded(true);
					
	        		// One placeholder per group is placed, but only the model is passed to the
	        		// loader.
	        		for (int i = 0; i < m_nGroups; i++)
					{
						Z39GroupPro p = new Z39GroupPro();
						setRow(p, nInsertIndex++, nPageIndex);
					}
	        		
					Z39DataLoader z39Loader = (Z39DataLoader)loader;
	        		z39Loader.loadEntries(this);

				}
			}
			else if (_isSinglePageLoader())
			{
				if(!thePage.isLoaded())
				{	
	  	  	   thePage.setIsLoaded(true);
	  	  	   
					// Single page loaders load every entry themselves, placing them through
					// add(entry, row, page).
					loader.loadEntries(this);
				}
			}
		}
	}
	
	/**
	 * Replaces the element at the given offset of the given page.
	 * @param elem - the new element.
	 * @param nPage - the page number.
	 * @param nOffset - the offset within the page.
	 */
	public void replaceEntryAt(indexentryPro elem, int nPage, int nOffset)
	{
	   // An ArrayIndexOutOfBoundsException from the page is swallowed and leaves the page
	   // unchanged.
	   synchronized (lockObj) {
	   	try 
	   	{
		   	Page page = m_vPages.get(nPage);
		   	if(page != null) {
		   		if(nOffset <= page.size())
		   			page.setElementAt(elem, nOffset);
		   	}
	   	} catch (ArrayIndexOutOfBoundsException iob) {
	   	}
	   }
	}

	/**
	 * Turns an absolute row into an offset within the requested page, measuring pages by group
	 * count rather than current size. With two pages of 25 groups, row 30 on page 1 becomes offset
	 * 5. The page and offset are recorded on the entry for replaceEntry. The walk stops silently
	 * when a page's group count is -1, and a row outside the requested page places nothing.
	 */
	public void setRow(indexentryPro entry, int nRow, int nPageIndex)
	{
		int nStart = 0;
		int nEnd = 0;
		Page thePage;
		for (int i = 0; i < m_vPages.size(); i++)
		{	  	 		
			thePage = m_vPages.get(i);
			
			int nNumGroupsOnPage = getGroupCount(i);
			if (nNumGroupsOnPage == -1) return;

			nEnd = nStart + (nNumGroupsOnPage - 1);
				
	  			if (nPageIndex == i && nRow >= nStart && nRow <= nEnd)
	  			{	  					
	  				entry.setPageNum(nPageIndex);
	        		entry.setPageOffset(nRow - nStart);
	  				thePage.set(nRow - nStart, entry);
		  			break;
	  			}
	  			
	  			nStart = nEnd + 1;
		}
	}
	
	/**
	 * Translates view coordinates to actual data coordinates.  This allows the row to be
	 * redirected to a different data position.  For example, sorting can be achieved through
	 * this method.
	 *
	 * @param  nRow    - row being accessed.
	 * @return indexentryPro - the entry that corresponds to the given row.
	 */
	protected indexentryPro viewToModel( int nRow )
	{
	   // Walks the pages, adding their sizes, until the row falls inside one. Past the last page
	   // it returns null.
	   int nStart = 0;
	   int nEnd = 0;
	   
		for (int i = 0; i < m_vPages.size(); i++)
		{	  	 		
			Page thePage = m_vPages.get(i);
		
			synchronized (this)
			{
				synchronized (lockObj)
				{
				synchronized (thePage)
				{
					nEnd = nStart + (thePage.size() - 1);
	  	  	 		
	  	  	 			if (nRow >= nStart && nRow <= nEnd)
	  	  	 			{
	  	  	 			   indexentryPro data = (indexentryPro)thePage.get(nRow-nStart);
	  	  	 			   
		  	  	 		   if (data == null && fillEmptyPages())
		 
				           {	
		  	  	 			// The page's first group depends on the no-hit layout. Pages after the
		  	  	 			// no-hit page are shifted by one more when heading verification or a
		  	  	 			// forced no-hit is on and there are groups.
		  	  	 			int startGroup = thePage.getPageStart(m_bNoHitBrowse, m_iNoHitEntryPageNum);
		  	 	   	   	if ((isVeryifyHeading() || isForceNoHit()) &&  i > m_iNoHitEntryPageNum && m_nGroups > 0)
		  	 	   	   	   startGroup++;
		  	  	 			   // loadPage may fill the slot before returning, so the slot is read
		  	  	 			   // again. The size check covers a page that shrank during the load.
		  	  	 			   loadPage(startGroup, i);
		  	  	 			   
		  	  	 			   if((nRow - nStart) < thePage.size())
		  	  	 			   {
		  	  	 			      return (indexentryPro)thePage.get(nRow - nStart);
		  	  	 			   }
		  	  	 			   else
		  	  	 			   {
				           	 	return null;    
				           		}
		  	  	 			} 
	  	  	 			   else
	  	  	 			   {   	  	  	 			   	  
				           		return data;
				           	}
			     	   }
		     	   }
				}
				}
	  	  	nStart = nEnd + 1;
	  	 	}
		return null;    
	}
	
	/**
	 * Determines if we are using a loader that only uses a single page.  This is used when an
	 * expand/collapse is executed and we want to make sure that we Don't attempt to reload
	 * data.
	 */
	private boolean _isSinglePageLoader()
	{
		DataLoader aLoader = getLoader();
	
		// Five loader types load all their results into one page; all other loaders page by group.
		if (aLoader instanceof InnViewDataLoader || aLoader instanceof QueryDataLoader || aLoader instanceof BoolDataLoader || aLoader instanceof AdvSearchDataLoader || aLoader instanceof VendWSearchDataLoader) 		
			return true;
		else
			return false;
		
	}

	public void setBackFromOneHit(boolean b)
	{
		m_bBackFromOneHit = b;
	}
	
	public void setNoHitBrowse(boolean b)
	{
		m_bNoHitBrowse = b;
	}
	
	/* 
	 * @see com.taltalix.browse2.BasicBrowseTableModel#isGroupsAllExpanded(com.taltalix.browse2.BasicBrowseTableModel)
	 */
	public synchronized boolean isGroupsAllExpanded(BasicBrowseTableModel m_tableModel) {
		boolean result = false;
		// Returns true as soon as one of the first getTotalGroups() rows of this model is a group
		// in status 1. The passed model only supplies the count. Reading rows through getEntry can
		// trigger page loads.
		for (int i = 0; i < m_tableModel.getTotalGroups(); i++) {	
			indexentryPro elem = this.getEntry(i);
			if(elem instanceof CompactGroupPro){
				CompactGroupPro group=(CompactGroupPro)elem;
				if(group.getExpandStatus()==1){
					result = true;
					break;
				}
			}
		}
			
		return result;
	}
	

	/**
	 * True when any cached group is still in status 1.
	 */
	public synchronized boolean isCachedGroupsAllExpanded() {
		boolean result = false;
		Iterator i = m_CachedGroups.keySet().iterator();
		while (i.hasNext()){
			CompactGroupPro groupPro= (CompactGroupPro)i.next();
			if ( groupPro.getExpandStatus() == 1){
				result = true;
				return result;
			}
		}
		return result;
	}
	
	public synchronized int getCachedGroupsCount() {
		return m_CachedGroups.size();
	}
	
	public synchronized void expandAllPhraseGroups(int aBeginIndex, int aEndIndex)
	{
		// Expands the last (aEndIndex - aBeginIndex + 1) cached groups in insertion order. With 10
		// cached groups and a range of 20 to 24, the start is 10 - 1 - 4 = 5, so groups 5 to 9 are
		// expanded if in status 1. A range wider than the cache starts at 0.
		Object []l = m_CachedGroups.keySet().toArray();
		int beginIndex = 0, endIndex = 0;
		beginIndex = (l.length-1 - (aEndIndex - aBeginIndex));
		beginIndex = beginIndex<0? 0 : beginIndex;
		endIndex = l.length;
		for (int i = beginIndex ; i< endIndex ; i++){	
				if (((CompactGroupPro)l[i]).getExpandStatus() == 1)
					expandGroup((CompactGroupPro)l[i]);
		}
		
	}
	
	public synchronized boolean isGroupsAllExpandedInSearch(BasicBrowseTableModel m_tableModel) {
		boolean result = false;
		// only the first row is checked
		int i = 0;
		// Only row 0 is checked: the result is true when it is a group in status 1.
		if (i < m_tableModel.getTotalGroups()) {	
			indexentryPro elem = this.getEntry(i);
			if(elem instanceof CompactGroupPro){
				CompactGroupPro group=(CompactGroupPro)elem;	
				if(group.getExpandStatus()==1)
					result = true;
			}
		}
		return result;
	}
	
	public synchronized boolean isAllCachedEntriesAreCollapsed() {
		// True when no cached group is in status 2, which includes an empty cache.
		boolean result = true;
		Iterator i = m_CachedGroups.keySet().iterator();
		while (i.hasNext()){
			CompactGroupPro aGroupPro= (CompactGroupPro)i.next();
			if (aGroupPro.getExpandStatus() == 2)
				{
 				result = false;
				break;
				}
		}
		return result;
	}
}
