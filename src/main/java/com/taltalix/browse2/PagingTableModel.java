/*
 * Presents browse results as table rows kept in fixed-size pages, and fetches each page on demand
 * the first time a row in an empty slot is read. Rows are index groups or index entries. The model
 * fetches them through the search connection, or from the route object in ROUT mode. im_nSize
 * counts all rows, and im_nSize minus im_nVisibleEntries is the row count that drives paging and
 * load ranges. viewToModel maps a table row to a page slot, calls loadPage and fillPage to fill
 * empty slots, and uses setRow to place the results. Record navigation uses Points of (page index,
 * offset in page), and steps into groups through expandGroup.
 */
package com.taltalix.browse2;

import com.taltalix.SearchConnection;
import com.taltalix.browse;
import com.taltalix.indexelement;
import com.taltalix.indexentry;
import com.taltalix.indexentryPro;
import com.taltalix.indexgroup;
import com.taltalix.milstring;
import com.taltalix.milz39;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class PagingTableModel extends AbstractTableModel
{
	protected final static milstring m_String = milstring.getInstance();
	/**
	 * Added to 0-based rows to show 1-based numbers, and to start positions and counts sent to the
	 * server.
	 */
	protected final static int PACSERVER_OFF_BY_ONE = 1;
	/**
	 * Headings for the row number, the element itself and its entry count; the third heading comes
	 * from milstring's localized strings.
	 */
	private String[] im_aColumns = { "#", "", m_String.getString("# ENTRIES") };
	
	protected String im_sSearch;
	private int im_nGroups = 0;
	private int im_nEntries = 0;
	private int im_nPageSize = 0;
	private int im_nSize = 0;
	/**
	 * Raised by insertEntryAt and lowered by removeRow; im_nSize minus this value is the row count
	 * that page counts and load ranges are computed from.
	 */
	private int im_nVisibleEntries = 0;
	private boolean im_bFillEmptyPages = true;
	private List<Page> im_vPages;
	private BrowseMode im_mode;
	private int im_hash;
	/**
	 * m_nCurRow and m_nEndRow are recorded by viewToModel just before a page load, and give the
	 * row range of the change event that loadPage fires.
	 */
	private int m_nCurRow;
	private int m_nEndRow;
	
	protected browse.milrout m_Milrout;
	protected SearchConnection.SearchHandle m_sSearchHandle;
	protected SearchConnection m_conn;
	protected int m_nInitialRow = -1;
	protected boolean m_bUseExtendedBrowse = false;
	protected boolean m_bSuppressAuthority = false;
	protected Z39Handler m_Z39Handler = null;
	protected milz39 m_milz39 = null;
	
	public PagingTableModel( int nPageSize )
	{
		this.im_nPageSize = nPageSize;
		this.im_vPages = new ArrayList<Page>();
	}
	
	public PagingTableModel( int nPageSize, int nSize )
	{
		this.im_nPageSize = nPageSize;
		this.im_vPages = new ArrayList<Page>();
		setSize( nSize );
	}
	
	public String getSearchTerm() { return this.im_sSearch; }
	
	public void setMilrout( browse.milrout milrout )
	{
		m_Milrout = milrout;
	}
	
	public void setSearchHandle( SearchConnection.SearchHandle searchHandle )
	{
		m_sSearchHandle = searchHandle;
	}

	public void setConnection( SearchConnection conn )
	{
		m_conn = conn;
	}
	
	protected synchronized SearchConnection getConnection()
	{
		return m_conn;
	}
	
	public void setUseExtendedBrowse( boolean b )
	{
		m_bUseExtendedBrowse = b;
	}
	
	public void setSuppressAuthority( boolean b )
	{
		m_bSuppressAuthority = b;
	}
	
	public void setZ39Handler( Z39Handler handler )
	{
		m_Z39Handler = handler;
	}
	
	public void setMilZ39( milz39 milz39 )
	{
		m_milz39 = milz39;
	}
	
	/**
	 * Pages are copied through Page.clone, along with the counters, mode and im_hash. The
	 * connection, route object, search handle, Z39 objects and saved rows are not copied, and
	 * column names go back to their defaults.
	 */
	public Object clone()
	{
		PagingTableModel model = new PagingTableModel( im_nPageSize );
		model.im_sSearch = this.im_sSearch;
		model.im_nSize = this.im_nSize;
		model.im_nVisibleEntries = this.im_nVisibleEntries;
		model.im_bFillEmptyPages = this.im_bFillEmptyPages;
		model.im_vPages = new ArrayList<Page>( this.im_vPages.size() );
		
		for( int i = 0; i < im_vPages.size(); i++ )
			model.im_vPages.add( (Page) im_vPages.get( i ).clone() );

		model.im_nGroups = this.im_nGroups;
		model.im_nEntries = this.im_nEntries;
		model.im_mode = this.im_mode;
		model.im_hash = this.im_hash;
		return model;
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void resetGroups()
	{
	}
	
	/**
	 * Returns how many rows the deletion accounts for. A collapsed group header counts as 1 plus
	 * its entries, and any other row counts as 1, or 2 when its group becomes empty and its header
	 * is removed too.
	 */
	public int deleteEntry( int nRow )
	{
		if( nRow >= this.getRowCount() )
			return 0;
		
		int rowDeleted = 1;
		indexgroup group = getGroup( nRow );
		indexelement ele = getRow( nRow );
		
		if( group == null )
			removeRow( nRow );
		else
		{
			// A collapsed header stands for all its entries, so only the header row is removed.
			if( ( ele == group ) && !group.isExpanded() )
			{
				removeRow( nRow );
				tableChanged();
				
				rowDeleted += group.getEntries();
				return rowDeleted;
			}
			else
			{
				// removeRow only lowers im_nEntries for group rows, so removing one entry row
				// lowers it here.
				im_nEntries--;
				
				// Deleting the header of an expanded group removes its first entry, the row just
				// after the header, and keeps the header.
				if( ele == group )
					removeRow( nRow + 1 );
				else
					removeRow( nRow );
					
				int entries = group.getEntries() - 1;
				group.setEntries( entries );
				
				if( entries < 1 )
				{
					rowDeleted++;
					// Turns the header's offset in its own page into a table row by adding the
					// sizes of all earlier pages. For example, offset 3 on page 2 after two pages
					// of 20 gives row 43.
					int trow = getGroupIndex( group );
					for( int p = 0; trow >= 0 && p < group.getPageNum(); p++ )
						trow += getPage( p ).size();
					removeRow( trow );
				}
			}
		}
		
		tableChanged();
		return rowDeleted;
	}
	
	public void setMode( BrowseMode mode )
	{
		this.im_mode = mode;
	}
	
	public BrowseMode getMode()
	{
		return this.im_mode;
	}
	
	public void setSearch( String s )
	{
		this.im_sSearch = s;
	}
	
	/**
	 * Resets im_nVisibleEntries, so the new size is treated as rows to be paged.
	 */
	public void setSize( int nSize )
	{
		this.im_nSize = nSize;
		this.im_nVisibleEntries = 0;
		createPages();
	}
	
	public int getSize()
	{
		return this.im_nSize;
	}
	
	/**
	 * Appends pages until getPageCount is reached. When the list grows, the previous last page is
	 * resized to a full page, and the new last page is resized to the remainder. For example, 95
	 * rows in pages of 20 give five pages, the last of size 15.
	 */
	private void createPages()
	{
		int nOldCount = im_vPages.size();
		for( int i = 0; i < getPageCount(); i++ )
		{
			if( i >= im_vPages.size() )
			{
				Page p = new Page( im_nPageSize, i );
				im_vPages.add( p );
			}
		}
		
		int nRemainder = im_nSize % im_nPageSize;
		
		if( ( nOldCount > 0 ) && ( nOldCount <= getPageCount() ) )
			im_vPages.get( nOldCount - 1 ).setSize( im_nPageSize );
		
		if( nRemainder != 0 )
			im_vPages.get( im_vPages.size() - 1 ).setSize( nRemainder );
	}
	
	public int getPageCount()
	{
		// With 95 paged rows and a page size of 20, integer division gives 4, and the remainder 15
		// adds a fifth page.
		int nSize = im_nSize - im_nVisibleEntries;
		int nPageCount = (int) Math.ceil( nSize / im_nPageSize );
		
		if( ( nSize % im_nPageSize ) != 0 )
			nPageCount++;
		
		return nPageCount;
	}
	
	public int getRowCount()
	{
		return this.im_nSize;
	}
	
	public int getColumnCount()
	{
		return this.im_aColumns.length;
	}
	
	public int getTotalGroups()
	{
		return this.im_nGroups;
	}
	
	public void setTotalGroups( int groups )
	{
		this.im_nGroups = groups;
	}
	
	public int getTotalEntries()
	{
		return this.im_nEntries;
	}
	
	public void setTotalEntries( int entries )
	{
		this.im_nEntries = entries;
	}
	
	public String getColumnName( int column )
	{
		if( column >= this.im_aColumns.length )
			return "";
		
		return this.im_aColumns[ column ];
	}
	
	public void setColumnName( String name, int column )
	{
		if( column >= this.im_aColumns.length )
			return;
		
		this.im_aColumns[ column ] = name;
	}
	
	public void setFillEmptyPages( boolean bFillEmptyPages )
	{
		this.im_bFillEmptyPages = bFillEmptyPages;
	}
	
	public boolean fillEmptyPages()
	{
		return this.im_bFillEmptyPages;
	}
	
	public Page getPage( int nPage )
	{
		if( ( nPage < 0 ) || ( nPage >= im_vPages.size() ) )
			return null;
		
		return im_vPages.get( nPage );
	}
	
	/**
	 * Writes into slot nStartIndex of page nPage, or appends when that index is past the page's
	 * end. No counters change, and the change event fires even when nPage matches no page.
	 */
	public void addRow( indexelement element, int nPage, int nStartIndex )
	{
		Page page = null;
		
		for( int i = 0; i < im_vPages.size(); i++ )
		{
			page = im_vPages.get( i );
			
			if( i == nPage )
			{
				if( nStartIndex >= page.size() )
					page.add( element );
				else
					page.set( nStartIndex, element );
			}
		}
		
		tableChanged();
	}
	
	/**
	 * Inserts and shifts later slots of the page along. It raises both im_nSize and
	 * im_nVisibleEntries, so the rows that drive paging stay the same, and it fires no event.
	 */
	public void insertEntryAt( indexelement elem, int nPage, int nOffset )
	{
		try
		{
			Page page = im_vPages.get( nPage );
			
			if( page != null )
			{
				if( nOffset >= page.size() )
					page.add( elem );
				else
					page.add( nOffset, elem );
				
				this.im_nSize++;
				this.im_nVisibleEntries++;
			}
		}
		catch( ArrayIndexOutOfBoundsException e ) { }
	}
	
	/**
	 * nRow is a table row. Each page is taken to span its nominal capacity from getGroupCount,
	 * whatever its actual size. With pages of 20, page 1 spans rows 20..39, so nRow 25 goes into
	 * slot 5. A group placed this way is added to the group and entry totals.
	 */
	public void setRow( indexelement elem, int nRow, int nPage )
	{
		int nStart = 0, nEnd = 0, nNumGroupsOnPage = 0;
		
		for( int i = 0; i < this.im_vPages.size(); i++ )
		{
			Page page = im_vPages.get( i );
			nNumGroupsOnPage = getGroupCount( i );
			
			if( nNumGroupsOnPage == -1 )
				return;
			
			nEnd = nStart + ( nNumGroupsOnPage - 1 );
			
			if( ( nPage == i ) && ( ( nRow >= nStart ) && ( nRow <= nEnd ) ) )
			{
				elem.setPageNum( nPage );
				page.set( nRow - nStart, elem );
				
				if( elem instanceof indexgroup )
				{
					this.im_nGroups++;
					this.im_nEntries += ( (indexgroup) elem ).getEntries();
				}
				
				break;
			}
			
			nStart = nEnd + 1;
		}
	}
	
	public void saveCurRow( int nRow )
	{
		this.m_nCurRow = nRow;
	}
	
	public void saveEndRow( int nEnd )
	{
		this.m_nEndRow = nEnd;
	}
	
	public int getCurRow()
	{
		return this.m_nCurRow;
	}
	
	public int getEndRow()
	{
		return this.m_nEndRow;
	}
	
	/**
	 * Finds the page by walking actual page sizes, so it stays correct after insertions shift
	 * rows. Removing a group also takes its entries off im_nEntries.
	 */
	public void removeRow( int nRow )
	{
		int nStart = 0, nEnd = 0;
		
		for( int i = 0; i < this.im_vPages.size(); i++ )
		{
			Page page = this.im_vPages.get( i );
			nEnd = nStart + ( page.size() - 1 );
			
			if( ( nRow >= nStart ) && ( nRow <= nEnd ) )
			{
				indexelement elem = (indexelement) page.get( nRow - nStart );
				page.remove( nRow - nStart );
				
				if( elem instanceof indexgroup )
				{
					this.im_nGroups--;
					this.im_nEntries -= ( (indexgroup) elem ).getEntries();
				}
				
				this.im_nSize--;
				this.im_nVisibleEntries--;
				break;
			}
			
			nStart = nEnd + 1;
		}
	}
	
	/**
	 * Gives the group's offset inside the page recorded by its getPageNum, not a table row.
	 * Returns -1 for non-groups or on any failure.
	 */
	public int getGroupIndex( indexelement elem )
	{
		if( elem instanceof indexgroup )
		{
			try
			{
				Page page = im_vPages.get( elem.getPageNum() );
				
				if( page == null )
					return -1;
				
				return page.indexOf( elem );
			}
			catch( Exception e ) { }
		}
		
		return -1;
	}
	
	/**
	 * Walks back to the nearest group header at or above nRow. Each getRow call may trigger a page
	 * load, and the result is null if no group precedes the row.
	 */
	public indexgroup getGroup( int nRow )
	{
		for( int i = nRow; i >= 0; i-- )
		{
			indexelement ele = getRow( i );
			
			if( ele instanceof indexgroup )
				return (indexgroup) ele;
		}
		
		return null;
	}
	
	/**
	 * Gives the nominal capacity of a page: the page size for every page but the last, which holds
	 * the remainder of the paged rows, or a full page when there is no remainder.
	 */
	private int getGroupCount( int nPageIndex )
	{
		if( ( nPageIndex < 0 ) || ( nPageIndex >= im_vPages.size() ) )
			return -1;
		
		if( nPageIndex == im_vPages.size() - 1 )
		{
			int nSize = this.im_nSize - this.im_nVisibleEntries;
			int nLastPageSize = nSize % this.im_nPageSize;
			
			if( nLastPageSize != 0 )
				return nLastPageSize;
			
			return im_nPageSize;
		}
		
		return this.im_nPageSize;
	}
	
	/**
	 * Returns the table row of the first group whose entry count equals numEntries, or -1. Row
	 * counting includes empty slots.
	 */
	public int findGroup( int numEntries )
	{
		int nViewRowNum = 0;
		
		for( int i = 0; i < this.im_vPages.size(); i++ ) 
		{
			Page page = this.im_vPages.get( i );
			
			for( int j = 0; j < page.size(); j++ ) 
			{
				indexelement elem = (indexelement) page.get( j );
				
				if( ( elem instanceof indexgroup ) && ( elem != null ) && ( numEntries == ( (indexgroup) elem ).getEntries() ) )
					return nViewRowNum;
				else
					nViewRowNum++;
			}
		}
			
		return -1;
	}
	
	/**
	 * Column 0 shows the 1-based row number. Column 1 shows the element itself, and column 2 shows
	 * groups, and entries only in keyword searches.
	 */
	public Object getValueAt( int row, int col )
	{
		indexelement elem = viewToModel( row );
		
		if( elem == null )
			return "";
		
		switch( col )
		{
			case 0 :
			{
				return "" + ( row + PACSERVER_OFF_BY_ONE );
			}
			case 1 :
			{
				if( elem instanceof indexgroup )
				{
					// Page filling is switched off around expandGroup, so row lookups made during
					// it return empty slots instead of starting loads.
					setFillEmptyPages( false );
					expandGroup( (indexgroup) elem, false );
					setFillEmptyPages( true );
					return (indexgroup) elem;
				}
				else if( elem instanceof indexentry )
					return (indexentry) elem;
			}
			case 2 :
			{
				if( elem instanceof indexgroup )
					return (indexgroup) elem;
				else if( this.im_sSearch != null && browse.isKeywordSearch( this.im_sSearch ) )
					return (indexentry) elem;
				else
					return "";
			}
			
			default :
				return elem;
		}
	}
	
	/**
	 * Gives the text forms used for printing. Entries are indented two spaces. Keyword searches
	 * describe entries with their own m_Fields, and other searches use the caller's entryDisplay
	 * list.
	 */
	public Object getPrintingValueAt( int row, int column, List<String> entryDisplay )
	{
		indexelement elem = viewToModel( row );
		
		if( elem == null )
			return "";
		
		switch( column )
		{
			case 0 :
			{
				return "" + ( row + PACSERVER_OFF_BY_ONE );
			}
			case 1 :
			{
				if( elem instanceof indexgroup )
					return ( (indexgroup) elem ).getDisplayString();
				else if( elem instanceof indexentry )
				{
					if( this.im_sSearch != null && browse.isKeywordSearch( this.im_sSearch ) )
						return "  " + ((indexentry)elem).getDescription(((indexentry)elem).m_Fields);
					else
						return "  " + ((indexentry)elem).getDescription(entryDisplay);
				}
			}
			case 2 :
			{
				if( elem instanceof indexgroup )
					return "" + ( (indexgroup) elem ).getEntries();
				else if( this.im_sSearch != null && browse.isKeywordSearch( this.im_sSearch ) )
					return "     1";
				else
					return " ";
			}
			
			default :
				return "";
		}
	}
	
	/**
	 * Maps a table row to (page, offset) using actual page sizes, and gives (-1, -1) past the last
	 * row.
	 */
	public Point rowToPoint( int nRow )
	{
		int nStart = 0, nEnd = 0;
		
		for( int i = 0; i < this.im_vPages.size(); i++ )
		{
			Page page = this.im_vPages.get( i );
			
			synchronized( page )
			{
				nEnd = nStart + ( page.size() - 1 );
				
				if( ( nRow >= nStart ) && ( nRow <= nEnd ) )
					return new Point( i, nRow - nStart );
			}
			
			nStart = nEnd + 1;
		}
		
		return new Point( -1, -1 );
	}
	
	/**
	 * Locates the row by actual page sizes. An empty slot, when filling is on, saves the row range
	 * for the change event, loads the whole page and reads the slot again, which can still be null
	 * if the server returned fewer rows.
	 */
	protected indexelement viewToModel( int nRow )
	{
		int nStart = 0, nEnd = 0;
		
		for( int i = 0; i < this.im_vPages.size(); i++ )
		{
			Page page = this.im_vPages.get( i );
			
			synchronized( this )
			{
				synchronized( page )
				{
					nEnd = nStart + ( page.size() - 1 );
	
					if( ( nRow >= nStart ) && ( nRow <= nEnd ) )
					{
						synchronized( page )
						{
							indexelement data = (indexelement) page.get( nRow - nStart );
							
							if( ( data == null ) && fillEmptyPages() )
							{
								saveCurRow( nRow );
								saveEndRow( nEnd );
								
								loadPage( page.getPageStart( false, -1 ), i );
								return (indexelement) page.get( nRow - nStart );
							}
							else
								return data;
						}
					}
				}
				
				nStart = nEnd + 1;
			}
		}
		
		return null;
	}
	
	public indexelement getRow( int row )
	{
		return viewToModel( row );
	}
	
	/**
	 * Asks fillPage for one page of rows starting at nStartGroup, which is also the table row
	 * where writing begins. With 95 paged rows, a start of 80 and a page size of 20, nGroups is
	 * 14, and fillPage fetches 15 rows.
	 */
	private void loadPage( int nStartGroup, int nPageIndex )
	{
		int nTotalGroups = this.im_nSize - this.im_nVisibleEntries;
		
		int nGroups = ( nTotalGroups > nStartGroup + this.im_nPageSize ) ? ( this.im_nPageSize - 1 ) : ( nTotalGroups - nStartGroup - 1 );
		int nInsertIndex = nStartGroup;

		fillPage( nStartGroup, nGroups, nInsertIndex, nPageIndex );

		// The change event fires only on the event dispatch thread; loads started on other threads
		// fire nothing here.
		if( SwingUtilities.isEventDispatchThread() )
			tableChanged( new TableModelEvent( this, getCurRow(), getEndRow(), TableModelEvent.ALL_COLUMNS ) );
	}
	
	/**
	 * nStart is the first position to fetch, and nItems is one less than the row count. nPageIndex
	 * is the first table row to write, passed to setRow, and nPage is the index of the page. An
	 * empty or null search term loads nothing.
	 */
	public void fillPage( int nStart, int nItems, int nPageIndex, int nPage )
	{
		if( ( im_sSearch == null ) || ( im_sSearch.length() == 0 ) )
			return;
		
		int nInsertIndex = nPageIndex;
		List entries = new ArrayList();
		
		if( this.im_mode == BrowseMode.ROUT )
		{
			// ROUT mode builds entries locally for positions nStart through nStart + nItems. Each
			// one gets initials under "i" and a name under "n" from the route object.
			int cnt = (nStart + nItems + 1);
			
			for( int i = nStart ; i < cnt; i++ )
			{
				List myvec = new ArrayList(3);
				myvec.add("i");
				myvec.add(m_Milrout.getDisplayInitials( i ));
				myvec.add("n");
				myvec.add(m_Milrout.getName( i ));
				indexentry entry = new indexentry( nStart, myvec, m_Milrout.getRecordIDName( i ), "place holder" );
				setRow( entry, nInsertIndex++, nPage );
			}
			
			return;
		}
		
		if( browse.isKeywordSearch( this.im_sSearch ) )
		{	
			// Keyword searches fetch entries, shifting the 0-based start to the server's 1-based
			// position, and place them until the first null.
			getConnection().loadEntries( this.im_sSearch,
					nStart + PACSERVER_OFF_BY_ONE,
					nItems + PACSERVER_OFF_BY_ONE, entries, 'a', "B", 0, 0, m_sSearchHandle, null );
			
			String sCode = "(" + this.im_sSearch.substring( 1 ) + ")";
			boolean bFound = false;
			int cnt = entries.size();
			
			for( int i = 0; i < cnt; i++ )
			{
				indexentry entry = (indexentry) entries.get( i );
				
				if( entry == null )
					break;
				
				setRow( entry, nInsertIndex++, nPage );
			}
			
			return;
		}
		
		// Extended browse sends nStart unshifted, while the normal group browse shifts it by one.
		if( this.m_bUseExtendedBrowse )
		{
			getConnection().loadGroups( this.im_sSearch, entries,
					nStart,
					nItems + PACSERVER_OFF_BY_ONE,
					true,
					!m_bSuppressAuthority,
					m_sSearchHandle );
		}
		else
		{
			getConnection().loadGroups( this.im_sSearch, entries,
					nStart + PACSERVER_OFF_BY_ONE,
					nItems + PACSERVER_OFF_BY_ONE,
					true,
					!m_bSuppressAuthority,
					m_sSearchHandle );
		}
		
		if( nStart < 0 )
		{
			// Reversing the list and then walking it from the end places groups in the order the
			// server returned them.
			Collections.reverse( entries );
			
			for( int i = entries.size() - 1; i >= 0; i-- )
			{
				indexgroup group = (indexgroup) entries.get( i );
				
				if( group == null )
					break;
				
				setRow( group, nInsertIndex++, nPage );
			}
		}
		else
		{
			int cnt = entries.size();
			
			for( int i = 0; i < cnt; i++ )
			{
				indexgroup group = (indexgroup) entries.get( i );
				
				if( group == null )
					break;
				
				setRow( group, nInsertIndex++, nPage );
			}
		}
	}
	
	/**
	 * Does nothing here and always returns 0.
	 */
	public int loadGroupInfo( String sSearchString, int nStart, int nEntries, boolean bSearchFound,
			 boolean bShowAuthorities, SearchConnection.SearchHandle handle, boolean bForward, boolean bNoHit, int nInsertKey )
	{
		return 0;
	}
	
	public void addNoHitEntry( int nKey )
	{
	}
	
	public void setGroupDisplayInfo( indexentryPro entry, int nRetrieveKey )
	{
	}
	
	/**
	 * Empties every page and the page list and bumps im_hash. The size counters are kept, so
	 * setSize is needed to rebuild pages.
	 */
	public void removeAllElements()
	{
		for( int i = 0; i < this.im_vPages.size(); i++ )
		{
			Page page = this.im_vPages.get( i );
			page.clear();
		}
		
		this.im_vPages.clear();
		this.im_hash++;
	}
	
	public void tableChanged()
	{
		fireTableChanged( new TableModelEvent( this ) );
	}
	
	private void tableChanged( TableModelEvent e )
	{
		fireTableChanged( e );
	}
	
	/**
	 * A group with no record number takes the one from its first entry, fetched as one entry from
	 * position 1. Entries and groups that already have one are left as they are.
	 */
	private void loadRecnum( indexelement elem )
	{
		if( ( elem.getRecnum() == null ) && ( elem instanceof indexgroup ) )
		{
			indexgroup group = (indexgroup) elem;
			List entries = new ArrayList();
			
			getConnection().loadEntries( group.getSearchString(),
					1,
					1,
					entries,
					'a', 
					group.getProtocolConst(),
					group.m_nGroupNum,
					group.getSameEntryGroup(), m_sSearchHandle );
			
			if( !entries.isEmpty() )
			{
				indexentry entry = (indexentry) entries.get( 0 );
				group.setRecnum( entry.getRecnum() );
			}
		}
	}

	public indexelement getElement(Point p)
	{
		if( p.x < 0 || p.x >= im_vPages.size() )
			return null;
		Page page = im_vPages.get( p.x );
		if( p.y < 0 || p.y >= page.size() )
			return null;
		return (indexelement) page.get(p.y);
	}

	/**
	 * An empty slot triggers a load of its page first. The Point must name an existing page and
	 * slot, since no bounds check is done before get.
	 */
	public String getRecnum( Point p )
	{
		Page page = im_vPages.get( p.x );
		indexelement entry = (indexelement) page.get( p.y );
		
		if( entry == null )
		{
		    loadPage( page.getPageStart( false, -1 ), p.x );
		    entry = (indexelement) page.get( p.y );
		}

		if( entry != null ){
			loadRecnum(entry);
		}
		
		return (entry != null ) ? entry.getRecnum(): null;
	}

	public RecordID getRecordID( Point p )
	{
		String recnum = getRecnum(p);
		if( recnum == null )
			return null;
		else
			return RecordID.getRecordID(recnum);
	}

	/**
	 * (0,0) has no predecessor, and neither has (0,1) unless that slot holds a group. Outside
	 * REMOTE mode, (0,1) is settled by whether a previous record ID can be found.
	 */
	public boolean hasPreviousRecord(Point p)
	{
		if (p.x <= 0 && p.y <= 1 && !(p.y > 0 && getElement(p) instanceof indexgroup))
			return false;
		if (p.x == 0 && p.y == 1 && getMode() != BrowseMode.REMOTE)
		{
			// the previous point could be an expanded group.
			RecordID id = getPreviousRecordID(p);
			return id != null;
		}
		return true;
	}

	public RecordID getPreviousRecordID(Point p)
	{
		return getRecordID(getPreviousPoint(p));
	}
	
	/**
	 * True when another slot follows on the same page or another page follows; false for a page
	 * index out of range.
	 */
	public boolean hasNextRecord(Point p)
	{
		
		if ( p.x < 0 )
			return false;
		if( p.x >= im_vPages.size() )
			return false;
		Page page = im_vPages.get( p.x );
		return ( p.y + 1 < page.size() || p.x + 1 < im_vPages.size() );
	}
	
	/**
	 * Steps back one slot, crossing to the last slot of the previous page, and stays put at (0,0).
	 * A collapsed group is expanded and the step lands on its last entry, so a group of 3 at (2,4)
	 * gives (2,7). An expanded header is skipped by stepping back again.
	 */
	public Point getPreviousPoint( Point p )
	{
		Point q;
		if( p.y == 0 )
		{
			if( p.x == 0 )
				return p;
			Page page = im_vPages.get( p.x - 1);
			q = new Point( p.x - 1, page.size() - 1 );
		}
		else
			q = new Point( p.x, p.y - 1 );
		
		indexelement entry = getElement(q);
		if( entry instanceof indexgroup )
		{
			if( !((indexgroup)entry).isExpanded() )
			{
				// do it the brute force, but do not remove/set this model!
				expandGroup( (indexgroup)entry, this );
				q = new Point( q.x, q.y + ((indexgroup)entry).getEntries() );
			}
			else
				return getPreviousPoint(q);
		}
			
		return q;
	}
	
	/**
	 * Throws in this class, so getPreviousPoint and getNextPoint fail on a collapsed group unless
	 * a subclass overrides this.
	 */
	protected void expandGroup( indexgroup group, PagingTableModel model )
	{
		throw new RuntimeException("expandGroup");
	}
		
	protected void expandGroup( indexgroup group, boolean fireEvent )
	{
	}
	
	/**
	 * Steps forward one slot, crossing page boundaries, and returns p at the final slot. A
	 * collapsed group is expanded and the step is retried from p, and an expanded header is
	 * skipped by stepping on from it.
	 */
	public Point getNextPoint( Point p )
	{
		Page page = im_vPages.get( p.x );
		Point q;
		if( p.y + 1 >= page.size() )
		{
			if( p.x + 1 >= im_vPages.size() )
				return p;
			
			q = new Point( p.x + 1, 0 );
		}
		else
			q = new Point( p.x, p.y + 1 );
		
		indexelement entry = getElement(q);
		if( entry instanceof indexgroup )
		{
			if( !((indexgroup)entry).isExpanded() )
			{
				expandGroup( (indexgroup)entry, this );
				return getNextPoint(p);
			}
			else
				return getNextPoint(q);
		}
		return q;
	}

	public RecordID getNextRecordID(Point p)
	{
		return getRecordID(getNextPoint(p));
	}

	/**
	 * Scans every loaded slot for a matching record ID, printing each element checked to standard
	 * output. Returns null when nothing matches.
	 */
	public Point find(RecordID recordID)
	{
		for( int i = 0; i < im_vPages.size(); i++ )
		{
			Page page = im_vPages.get( i );
			
			for( int j = 0; j < page.size(); j++ )
			{
				indexelement element = (indexelement)page.get(j);
				
				if( ( element != null ) && ( element.getRecnum() != null ) )
				{
					System.out.println("element = " + element);
					if( recordID.equals(RecordID.getRecordID(element.getRecnum()))  )
						return new Point( i, j );
				}
			}
		}
		
		return null;
	}

	/**
	 * Builds a record only when a Z39 handler is set, which also requires m_milz39 to be set. The
	 * suffix that getz39record writes into the buffer goes to the handler. Only a
	 * DefaultZ39Handler turns the fetched list into a record; any other handler yields null.
	 */
	public WorkRec.Parent getZ39Record( String sRecnum )
	{
		if( m_Z39Handler != null )
		{
			StringBuffer sB = new StringBuffer ();
			List v = m_milz39.getz39record( sRecnum, sB );
			m_Z39Handler.setSuffix( sB.toString() );
			
			if( m_Z39Handler instanceof DefaultZ39Handler )
				 return (WorkRec.Parent)((DefaultZ39Handler)m_Z39Handler).createRecord( v );
		}
		
		return null;
	}
}
