/*
 * Static client for the collection server. Every method calls sockInit, which creates the single
 * shared milproto on first use. It then builds a milproto.Request, puts a command name under
 * PROTO_STR plus its parameters, and sends it with sendPost. All requests are named
 * "slscollections" except the mode switch, which uses an empty request name and an empty command.
 * Most methods return the reply Map unchanged. putCollection and newCollection return only its
 * CollectionID, and beginSLSCollectionMode returns whether DB_OPENED is "true".
 */
package com.taltalix.sls;

import com.taltalix.milproto;
import com.taltalix.milstring;

import java.util.List;
import java.util.Map;

public class SLSCollectionProtocol
{
	//=========
	// DATA
	//=========

	// Message manager
	private final static milstring m_String = milstring.getInstance();

	/**
	 * Null until the first sockInit call, then shared by every request.
	 */
	private static milproto		m_Milproto;	

	/**
	 * Key that carries the command name in each request.
	 */
	public static final String	PROTO_STR =					"PROTO";	
	/**
	 * Field keys used in collection requests and replies; the three term keys also name the
	 * patron's per-period unit counts.
	 */
	public static final String	SLS_COLLECTION_ID	=		"CollectionID";
	public static final String	SLS_COLLECTION_VALUE	=	"nUnits";
	public static final String	SLS_COLLECTION_BARCODE	=	"sBarcode";
	public static final String	SLS_COLLECTION_TITLE	=	"sTitle";
	public static final String	SLS_COLLECTION_ITEM_COUNT= "nItemCount";
	public static final String	SLS_COLLECTION_DUE_DATE	= "DueDate";
	public static final String	SLS_COLLECTION_STATUS	= "eStatus";
	public static final String	SLS_COLLECTION_NOTE1	= "sNote1";
	public static final String	SLS_COLLECTION_NOTE2	= "sNote2";
	public static final String	SLS_COLLECTION_NOTE3	= "sNote3";
	public static final String	SLS_COLLECTION_NOTE4	= "sNote4";
	public static final String	SLS_COLLECTION_NOTE5	= "sNote5";
	public static final String	SLS_COLLECTION_NOTE6	= "sNote6";
	public static final String	SLS_COLLECTION_NOTE7	= "sNote7";
	public static final String	SLS_COLLECTION_NOTE8	= "sNote8";
	public static final String	SLS_COLLECTION_TERM1	= "nTerm1";
	public static final String	SLS_COLLECTION_TERM2	= "nTerm2";
	public static final String	SLS_COLLECTION_TERM3	= "nTerm3";
	public static final String	SLS_COLLECTION_PATRON_RECNUM =	"nPatronRecnum";

	// commands
	public static final String	GETCOLLECTIONS =		"getcollections";
	/**
	 * Command names sent under PROTO_STR.
	 */
	public static final String	NEWCOLLECTION =			"newcollection";
	public static final String	PUTCOLLECTION =			"putcollection";
	public static final String	REMOVECOLLECTIONS =		"removecollections";
	public static final String	GETSINGLECOLLECTION =	"getsinglecollection";
	public static final String	TESTPUTITEM =	"testputitem";
	public static final String	PUTITEM = "putitem";
	public static final String	GETITEMS = "getitems";
	public static final String	REMOVEITEMS = "removeitems";
	public static final String	ISSUECOLLECTIONS = "issuecollections";
	public static final String	TESTCOLLECTIONBLOCKS = "testcollectionblocks";
	public static final String	RETURNITEM = "returnitem";
	public static final String	GETPATRONITEMS = "getpatronitems";
	public static final String	GETPATRONUNITS = "getpatronunits";
	public static final String	PUTPATRONUNITS = "putpatronunits";
	public static final String	GETMOSTRECENTSHIFTDATE = "getmostrecentshiftdate";
	public static final String	SHIFTALLUNITS = "shiftallunits";
	public static final String	GETUSAGECOUNTS = "getusagecounts";
	public static final String	GETUSAGEBOUNDS = "getusagebounds";

	//=============
	// INIT
	//=============

	private static void sockInit()
	{
		// Creates the connection only once; later calls reuse it.
		if (m_Milproto == null)
		{
			m_Milproto = new milproto(1);
		}
	}

	//===============
	// PUBLIC METHODS
	//===============

	//-----------------------
	// beginSLSCollectionMode
	//-----------------------

	public static boolean beginSLSCollectionMode()
	{
		Map map = processSLSCollectionMode( true );
		String value = (String)map.get( "DB_OPENED" );
		// A missing DB_OPENED, or any value other than "true", gives false.
		return value != null && value.equals( "true" );
	}

	//-----------------------
	// endSLSCollectionMode
	//-----------------------

	public static void endSLSCollectionMode()
	{
		// The reply is ignored.
		processSLSCollectionMode( false );
	}

	//----------------
	// processSLSCollectionMode
	//----------------

	private static Map processSLSCollectionMode( boolean begin )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("");
		// Mode requests send an empty command; only the "begin" entry tells opening from closing.
		req.put( PROTO_STR, "" );

		if ( begin )
		{
			// When closing, no "begin" entry is sent at all, not "false".
			req.put( "begin", "true" );
		}

		// Send to server
		return m_Milproto.sendPost( req );
	}


	//==========================
	// PACKAGE METHODS
	//==========================

	//----------------
	// getCollectionTable
	//----------------

	static Map getCollectionTable(String limitText)
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETCOLLECTIONS );

		// The limit is added only when non-null; otherwise the request has just the command.
		if (limitText != null)
		{
			req.put( "limittext", limitText );
		}

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// newCollection
	//----------------

	static String newCollection()
	{
		// A new collection is a putCollection with the "new" flag and every field null; the result
		// is the CollectionID from the reply, or null if the reply has none.
		String collectionID = putCollection( true, null, null, null, null,
				null, null, null, null, null, null, null, null );
		return collectionID;
	}

	//----------------
	// putCollection
	//----------------

	static String putCollection(boolean newCollection,
			String id, String value, String barcode, String title,
			String note1, String note2, String note3, String note4, String note5,
			String note6, String note7, String note8)
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, PUTCOLLECTION );

		if (newCollection)
		{
			// The "new" entry is sent only when true.
			req.put( "new", "true" );
		}

		// All twelve fields are put even when their values are null.
		req.put( SLS_COLLECTION_ID, id );
		req.put( SLS_COLLECTION_VALUE, value );
		req.put( SLS_COLLECTION_BARCODE, barcode );
		req.put( SLS_COLLECTION_TITLE, title );
		req.put( SLS_COLLECTION_NOTE1, note1 );
		req.put( SLS_COLLECTION_NOTE2, note2 );
		req.put( SLS_COLLECTION_NOTE3, note3 );
		req.put( SLS_COLLECTION_NOTE4, note4 );
		req.put( SLS_COLLECTION_NOTE5, note5 );
		req.put( SLS_COLLECTION_NOTE6, note6 );
		req.put( SLS_COLLECTION_NOTE7, note7 );
		req.put( SLS_COLLECTION_NOTE8, note8 );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return (String) response.get( SLS_COLLECTION_ID );
	}

	//----------------
	// getSingleCollection
	//----------------

	static Map getSingleCollection( String id )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETSINGLECOLLECTION );

		req.put( SLS_COLLECTION_ID, id );

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// removeCollections
	//----------------

	static Map removeCollections( List ids )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, REMOVECOLLECTIONS );
		// The whole ID list goes in as one value under "collections".
		req.put( "collections", ids );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//----------------
	// issueCollections
	//----------------

	static Map issueCollections( String precnum, String borrower, String duedate,
			int term, List ids )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, ISSUECOLLECTIONS );
		// The patron, borrower name and due date go in as given; the term goes in as an int.
		req.put( "patron", precnum );
		req.put( "borrowername", borrower );
		req.put( "duedate", duedate );
		req.put( "term", term );
		req.put( "collections", ids );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//--------------------------
	// testCollectionBlocks
	//--------------------------

	static Map testCollectionBlocks( String precnum, int term, List ids )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, TESTCOLLECTIONBLOCKS );
		req.put( "patron", precnum );
		// Same keys as issueCollections without borrower or due date.
		req.put( "collections", ids );
		req.put( "term", term );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//----------------
	// removeItems
	//----------------

	static Map removeItems( String id, List item_recnums )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, REMOVEITEMS );

		req.put( SLS_COLLECTION_ID, id );
		// The item record numbers go in as one list under "items".
		req.put("items", item_recnums);

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// getItems
	//----------------

	static Map getItems( String id )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETITEMS );

		req.put( SLS_COLLECTION_ID, id );

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// testPutItem
	//----------------

	static Map testPutItem( String id, String item_recnum )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, TESTPUTITEM );

		req.put( SLS_COLLECTION_ID, id );
		// Same key layout as putItem, under the TESTPUTITEM command.
		req.put( "item", item_recnum );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//----------------
	// putItem
	//----------------

	static Map putItem( String id, String item_recnum )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, PUTITEM );

		req.put( SLS_COLLECTION_ID, id );
		req.put( "item", item_recnum );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//----------------
	// returnItem
	//----------------

	static Map returnItem( String item_recnum )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, RETURNITEM );

		// Only the item is sent; no collection ID.
		req.put( "item", item_recnum );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	//----------------
	// getPatronItems
	//----------------

	static Map getPatronItems( String sId )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETPATRONITEMS );

		// The patron view panel passes a record ID string here.
		req.put( "patron", sId );

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// getPatronUnits
	//----------------

	static Map getPatronUnits( String precnum )
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETPATRONUNITS );

		// Here the patron goes under "patron", while putPatronUnits uses the nPatronRecnum key.
		req.put( "patron", precnum );

		// Send to server
		return m_Milproto.sendPost( req );
	}

	//----------------
	// putPatronUnits
	//----------------

	static Map putPatronUnits( String precnum, int term1, int term2, int term3)
	{
		sockInit();

		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, PUTPATRONUNITS);
		req.put( SLS_COLLECTION_PATRON_RECNUM, precnum );
		// Unit counts for the three periods go in as ints, under the same keys the patron view
		// panel reads from getPatronUnits replies.
		req.put( SLS_COLLECTION_TERM1, term1 );
		req.put( SLS_COLLECTION_TERM2, term2 );
		req.put( SLS_COLLECTION_TERM3, term3 );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	// --------------------------
	// getMostRecentShiftDate
	// --------------------------
	static Map getMostRecentShiftDate()
	{
		sockInit();
	
		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		// The command alone, with no parameters.
		req.put( PROTO_STR, GETMOSTRECENTSHIFTDATE );
		
		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	// --------------------------
	// shiftAllUnits
	// --------------------------
	static Map shiftAllUnits( String shiftDate )
	{
		sockInit();
	
		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, SHIFTALLUNITS );
		// The shift date goes in as the caller's string under "dateshifted".
		req.put( "dateshifted", shiftDate );

		// Send to server
		Map response = m_Milproto.sendPost( req );

		// Return
		return response;
	}

	// --------------------
	// getUsageCounts
	// --------------------
	static Map getUsageCounts( String startDate, String endDate)
	{
		sockInit();
		
		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		req.put( PROTO_STR, GETUSAGECOUNTS );
		// Start and end dates are sent as the caller's strings, unchanged.
		req.put( "startdate", startDate );
		req.put( "enddate", endDate );
		
		// Send to server
		Map response = m_Milproto.sendPost( req );
		
		// Return
		return response;
	}

	// --------------------
	// getUsageBounds
	// --------------------
	static Map getUsageBounds( )
	{
		sockInit();
		
		// Build request
		milproto.Request req = new milproto.Request("slscollections");
		// The command alone, with no parameters.
		req.put( PROTO_STR, GETUSAGEBOUNDS );
		
		// Send to server
		Map response = m_Milproto.sendPost( req );
		
		// Return
		return response;
	}

}
