/*
 * Fetches saved sort definitions from a server, saves or deletes sorts by name, and turns replies
 * into boolsortinfo objects, all through one static milproto connection shared by every instance.
 * Each method builds a milproto.Request, sends it, and accepts the reply only when its "status"
 * entry equals "ok"; otherwise the method yields -1, null or false. Listing first asks for the
 * count with "boolsortinit", then requests entries 1 to count with "boolsortlist", and rejects any
 * list that repeats a name. When built with true, the constructor loads the list and keeps its
 * names so that getTenSort can later fetch full sorts in batches of up to ten, moving each name
 * from the list into a hashtable.
 */
package com.taltalix.bool;

import com.taltalix.emptyqueryexception;
import com.taltalix.milproto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class boolbuildsortinfo 
{
	/**
	 * Created by the first constructor call and reused by every later instance and call; the
	 * constructor is the only place it is set.
	 */
	private static milproto mMilproto = null;
	
	/**
	 * Name-to-boolsortinfo cache filled by getTenSort; the constructor creates it only when
	 * callGetTenSort is true, and clearHashtable sets it back to null.
	 */
	private Hashtable m_SortHashtable;
	
	private List m_lInfo;
	/**
	 * Names that getTenSort has not fetched yet; each fetched name is removed, so the list shrinks
	 * toward empty.
	 */
	private List m_ListOfNames;
	
	public boolbuildsortinfo( )
	{
		this( false );
	}
	
	/**
	 * With true, the full sort list is loaded at once; if that load fails, the names list stays
	 * null and getTenSort then returns null.
	 */
	public boolbuildsortinfo( boolean callGetTenSort )
	{
		if ( mMilproto == null )
		{
			mMilproto = new milproto( 1 );
		}
		
		if ( callGetTenSort )
		{
			m_SortHashtable = new Hashtable( );
			m_lInfo = getSortInfoList( );
			if ( m_lInfo == null )
			{
				return;
			}
			
			m_ListOfNames = getNames( m_lInfo );
		}
	}
	
	public List getNames( List lInfos )
	{
		List lNames = new ArrayList( );
		Iterator iter = lInfos.iterator( );
		while ( iter.hasNext( ) )
		{
			lNames.add( ( (boolsortinfo)iter.next( ) ).getName( ) );
		}
		return lNames;
	}
	
	/**
	 * Returns the "cnt" entry of a "boolsortinit" reply as an int, or -1 when there is no reply or
	 * the status isn't "ok", so -1 means failure rather than a count.
	 */
	public int getNumberOfSortInFile()
	{
		int numberOfSort = -1;
		
		milproto.Request req = new milproto.Request( "boolsortinit" );
		
		Map response = mMilproto.sendGet( req );
		String status = response != null ? (String)response.get( "status" ) : null;		
		if ( status != null && status.compareTo( "ok" ) == 0 )
		{	
			String countStr = (String)response.get( "cnt" );
			numberOfSort = Integer.valueOf( countStr );
			return numberOfSort;
		}
		else
			return -1;
	}
	
	public List getSortInfos( )
	{
		return m_lInfo;
	}
	
	/**
	 * Returns null on any failure or on duplicate names, and returns an empty list without a
	 * second request when the count is zero. The reply lists are read by one shared index, so
	 * entry i of "Sort Names", "isTemplate" and "Sort Criteria" describes one sort, and a sort is
	 * a template only when its flag is the string "1". An index with no criteria yields a
	 * boolsortinfo built from the name and template flag alone.
	 */
	public List getSortInfoList()
	{
		List lSorts = new ArrayList();
		int start = 1;
		int stop = -1;
		stop = getNumberOfSortInFile();
		if ( stop == -1 )
		{
			return null;
		}
		
		if ( stop == 0 )
		{
			return lSorts;
		}
		
		// The range is 1-based and inclusive: a count of 3 sends start 1 and stop 3.
		milproto.Request req = new milproto.Request( "boolsortlist" );
		req.put( "start", String.valueOf( start ) );
		req.put( "stop", String.valueOf( stop ) );
		
		Map response = mMilproto.sendGet( req );
		String statusQ = response != null ? (String)response.get( "status" ) : null;

		if ( statusQ != null && statusQ.compareTo( "ok" ) == 0 )
		{
			List lNames = (List)response.get( "Sort Names" );
			List lTemplates = (List)response.get( "isTemplate" );
			List lSortCriteria = (List)response.get ( "Sort Criteria" );
			

			if ( duplicateNames( lNames ) )
			{
				return null;
			}
			
			for ( int i=0; i < lNames.size(); i++  )
			{
				if ( lSortCriteria == null || lSortCriteria.get(i) == null  )
				{
					lSorts.add( new boolsortinfo( (String)lNames.get( i ),  lTemplates != null && lTemplates.get( i ).equals( "1" ) ) );
				}
				else
				{
					boolsort boolSort = new boolsort( (String) lSortCriteria.get(i));
					lSorts.add( new boolsortinfo( (String)lNames.get( i ), boolSort,
												  lTemplates != null && lTemplates.get( i ).equals( "1" )) );
				}
			}
			
			return lSorts;
		}
		else
			return null;
	}
	
	/**
	 * Uses the same two-request exchange and the same null and empty rules as getSortInfoList, but
	 * keeps only the names from the reply.
	 */
	public Vector getSortNameList()
	{
		Vector listSortNames = new Vector(); 
		int start = 1;
		int stop = -1;
		stop = getNumberOfSortInFile();
		if ( stop == -1 )
		{
			return null;
		}
		
		if ( stop == 0 )
		{
			return listSortNames;
		}
		
		milproto.Request req = new milproto.Request( "boolsortlist" );
		req.put( "start", String.valueOf( start ) );
		req.put( "stop", String.valueOf( stop ) );
		
		Map response = mMilproto.sendGet( req );
		String statusQ = response != null ? (String)response.get( "status" ) : null;

		if ( statusQ != null && statusQ.compareTo( "ok" ) == 0 )
		{
			listSortNames.addAll( (Vector)response.get( "Sort Names" ) );
			
			if ( duplicateNames( listSortNames ) )
			{
				return null;
			}
			
			return listSortNames;
		}
		else
			return null;
	}
	
	/**
	 * Reads the "max" entry of a "boolmaxsort" reply; like getNumberOfSortInFile, it returns -1 on
	 * failure.
	 */
	public int getMaxSortInFile()
	{
		int maxSortCount = -1;
		
		milproto.Request req = new milproto.Request( "boolmaxsort" );
		
		Map response = mMilproto.sendGet( req );
		String status = response != null ? (String)response.get( "status" ) : null;		
		if ( status != null && status.compareTo( "ok" ) == 0 )
		{	
			String maxStr = (String)response.get( "max" );
			maxSortCount = Integer.valueOf( maxStr );
			return maxSortCount;
		}
		else
			return -1;
	}
	
	/**
	 * Converts the sort to the server's text form first and sends nothing if that conversion
	 * yields null; otherwise it posts the name, the sort text and the template flag, and returns
	 * true only on an "ok" status.
	 */
	public boolean saveSortToFile(String sortName, boolsortinfo sortInfo)
	{
		System.out.println( "--->saving... sort name is:::" + sortName + ":::" );
		String line = boolsort.convertBoolSortToServer( sortInfo.getSort() );
		System.out.println( "--->after converted, sort is: " + line );
		if ( line == null )
			return false;
		milproto.Request req = new milproto.Request( "boolsort_set_sort" );
		req.put( "name", sortName );
		req.put( "sort", line );
		req.put( "template", sortInfo.isTemplate() );
		Map response = mMilproto.sendPost( req );
		String status = response != null ? (String)response.get( "status" ) : null;
		return (status != null && status.equals( "ok" ));
	}

	public boolean deleteSortInFile( String name )
	{
		milproto.Request req = new milproto.Request( "booldeletesort" );
		req.put( "name", name );
		Map response = mMilproto.sendPost(req);
		
		String status = response != null ? (String)response.get( "status" ) : null;	
		
		if(status != null && status.compareTo("ok") == 0){
			return true;
		}
		else
			return false;
	}

	/**
	 * Leaves the cache null afterwards; getTenSort puts entries into this field without checking
	 * it.
	 */
	public void clearHashtable()
	{
		if ( m_SortHashtable != null && !m_SortHashtable.isEmpty() )
		{
			System.out.println("---------!!!!!!!!!!  in boolbuildsortinfo, clearHashtable");
			m_SortHashtable.clear();
		}
		m_SortHashtable = null;
	}
	
	/**
	 * Fetches up to ten sorts per call. Each pass starts a fresh iterator, takes the current first
	 * name and removes it once stored, so names [a, b, c] are fetched as a, b, then c, and the
	 * remaining passes find nothing. Returns null when no names are left or any reply fails. A
	 * sort with an empty field spec is still cached as a name-only boolsortinfo and removed from
	 * the list before emptyqueryexception is thrown, so the next call goes on with the following
	 * name.
	 */
	public Hashtable getTenSort() throws emptyqueryexception
	{
		if ( m_ListOfNames == null || m_ListOfNames.isEmpty() )
			return null;
		
		for ( int i=0; i<10; i++ )
		{
			Iterator iter = m_ListOfNames.iterator();
			if ( iter.hasNext() )
			{
				String name = (String)iter.next();
				System.out.println( "getting sort:::" + name + ":" );
				milproto.Request req = new milproto.Request( "boolsort_get_sort" );
				req.put( "name", name );
		        Map response = mMilproto.sendPost( req );
		        String status = response != null ? (String)response.get( "status" ) : null;
				if ( status == null || status.compareTo( "ok" ) != 0 )
				{
					return null;
				}
				String sort = (String)response.get( "sort" );
				if (  sort == null )
				{
					return null;
				}
				String sTemplate = (String)response.get( "template" );
				// Only the exact string "1" counts as a template; a missing entry counts as false.
				boolean bTemplate = sTemplate != null && sTemplate.equals( "1" );
				boolsort bs = new boolsort( sort );
				if ( bs.getFieldSpec().getSize() == 0 )
				{
					m_SortHashtable.put( name, new boolsortinfo( name, bTemplate ) );
					m_ListOfNames.remove( name );
					throw new emptyqueryexception( name );					
				}
				boolsortinfo boolSortInfo = new boolsortinfo( name, bs, bTemplate );
				m_SortHashtable.put( name, boolSortInfo );
				m_ListOfNames.remove( name );
			}
		}
		return m_SortHashtable;
	}
	
	/**
	 * Stops at the first name seen twice by tracking earlier names in a HashSet; a null list or
	 * one with fewer than two names never counts as having duplicates.
	 */
	private boolean duplicateNames( List lNames )
	{
		if ( lNames == null || lNames.size() < 2 )
		{
			return false;
		}
		
		Iterator iter = null;
		HashSet h = new HashSet();
		iter = lNames.iterator();
		while (iter.hasNext())
		{
			String name = (String) iter.next();
			if (h.contains(name))
			{
				return true;				
			}
			
			h.add( name );
		}
		
		h.clear();
		return false;
	}	
}
