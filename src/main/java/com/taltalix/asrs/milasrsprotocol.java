/*
 * Wraps each ASRS server command in a static method that builds a milproto request named by a
 * command string, adds string parameters, and sends it through one shared milproto instance.
 * Replies come back as Hashtables, where the "status" key equal to "ok" means success. Some
 * methods return the reply unchanged, so callers can read its "message". Others return the reply
 * only on an ok status and otherwise an empty Hashtable, which hides any server message. isActive
 * and the two location lists use GET, and the other methods use POST.
 */
package com.taltalix.asrs;

import com.taltalix.milproto;

import java.util.Hashtable;

public class milasrsprotocol 
{
	/**
	 * One connection object is shared by every method in this class.
	 */
	public static milproto m_Milproto = new milproto( 1 );

	public static boolean isActive()
	{
		milproto.Request req = new milproto.Request( "asrs_is_active" );
		Hashtable ht = (Hashtable)m_Milproto.sendGet( req );

		// Any status other than "ok", including a missing one, counts as inactive.
		String status = (String)ht.get( "status" );
		if( status != null && status.equals( "ok" ) )
			return true;
		
		return false;
	}

	public static Hashtable setASRSMode()
	{
		milproto.Request req = new milproto.Request( "asrs_mode" );

		return( (Hashtable)m_Milproto.sendPost( req ) );
	}

	public static Hashtable closeASRSMode()
	{
		milproto.Request req = new milproto.Request( "close_asrs_mode" );

		return( (Hashtable)m_Milproto.sendPost( req ) );
	}
	
	public static Hashtable addItemToASRS( String location, String recnum )
	{
		// Shares the command with addReviewFileToASRS; the two differ only in sending "item"
		// instead of "review_file".
		milproto.Request req = new milproto.Request( "asrs_add_init" );
		req.put( "location", location );
		req.put( "item", recnum );

		return( (Hashtable)m_Milproto.sendPost( req ) );
	}
	
	public static Hashtable deleteItemFromASRS( String recnum )
	{
		// Shares the command with deleteReviewFileFromASRS and is told apart by the "item" key.
		milproto.Request req = new milproto.Request( "asrs_delete_init" );
		req.put( "item", recnum );

		return( (Hashtable)m_Milproto.sendPost( req ) );
	}

	public static Hashtable addReviewFileToASRS( String location, String filename )
	{
		milproto.Request req = new milproto.Request( "asrs_add_init" );
		req.put( "location", location );
		req.put( "review_file", filename );

		Hashtable ht = (Hashtable)m_Milproto.sendPost( req );

		// On failure the caller gets an empty table, so a failed call can't be told apart from an
		// ok reply without checking for a missing status.
		String status = (String)ht.get( "status" );
		if( status != null && status.equals( "ok" ) )
			return ht;
		else
			return( new Hashtable() );
	}
	
	public static Hashtable deleteReviewFileFromASRS( String filename )
	{
		milproto.Request req = new milproto.Request( "asrs_delete_init" );
		req.put( "review_file", filename );

		Hashtable ht = (Hashtable)m_Milproto.sendPost( req );		

		String status = (String)ht.get( "status" );
		if( status != null && status.equals( "ok" ) )
			return ht;
		else
			return( new Hashtable() );
	}

	public static Hashtable requestItemFromASRS( String location, String irecnum, String precnum )
	{
		// The reply is returned unfiltered so that AsrsRequestQueue.doRequestItem can show the
		// server's "message" when the request fails.
		milproto.Request req = new milproto.Request( "asrs_request_item" );
		req.put( "pickup_loc", location );
		req.put( "patron", precnum );
		req.put( "item", irecnum );

		Hashtable ht = (Hashtable)m_Milproto.sendPost( req );		

		return ht;
	}

	public static Hashtable doQuery( int nStart, int nLineNumbers )
	{
		milproto.Request req = new milproto.Request( "asrs_query" );
		// Numbers are sent as decimal strings; for example, doQuery(0, 50) sends start "0" and
		// numlines "50".
		req.put( "start", String.valueOf( nStart ) );
		req.put( "numlines", String.valueOf( nLineNumbers ) );

		return( (Hashtable)m_Milproto.sendPost( req ) );
	}

	// allows clients to send a poll request to ask for
	// update information from the ASRS
	//----------------------------------------------------
	public static Hashtable doPoll()
	{
		milproto.Request req = new milproto.Request( "asrs_poll" );
		return( (Hashtable)m_Milproto.sendPost( req ) );
	}

    // allows clients to send a kill request to ask the server
    // to shut down the ASRS protocol portion.
    //----------------------------------------------------
    public static Hashtable doKill()
    {
        milproto.Request req = new milproto.Request( "asrs_kill" );
        return( (Hashtable)m_Milproto.sendPost( req ) );
    }

    // allows clients to get a list of configured ASRS location codes
    // from the ASRS
    //----------------------------------------------------
    public static Hashtable getASRSLocations()
    {
        milproto.Request req = new milproto.Request( "get_asrs_loc" );
        
        // Unlike the POST commands, this lookup uses GET.
        Hashtable ht = (Hashtable)m_Milproto.sendGet( req ); 
        String status = ((String)ht.get( "status" ));
        
        if (status != null && status.equals("ok"))
            return ht;
        else
            return new Hashtable();
    }

    // allows clients to get a list of configured ASRS pickup location codes
    // from the ASRS
    //----------------------------------------------------
    public static Hashtable getASRSPickupLocations()
    {
        milproto.Request req = new milproto.Request( "asrs_pickup_loc" );
        
        Hashtable ht = (Hashtable)m_Milproto.sendGet( req ); 
        String status = ((String)ht.get( "status" ));
        
        // Because of this filter, AsrsRequestQueue.initLocationEditor never receives a server
        // message on failure and falls back to its default text.
        if (status != null && status.equals("ok"))
            return ht;
        else
            return new Hashtable();
    }
    
	// mines the service logs that the ASRS protocol creates for
	// the given patron or item barcode.
	//--------------------------------------------------------------------------
	public static Hashtable mineServLog( String sBarcode, boolean bIsPatronBarcode )
	{    
		milproto.Request req = new milproto.Request( "asrs_mine_serv_log" );
	    // The flag picks exactly one key, so a single call searches by either a patron barcode or
	    // an item barcode, never both.
	    if( bIsPatronBarcode )
	     	req.put( "patron_barcode", sBarcode );
	    else
	    	req.put( "item_barcode", sBarcode );
	    	
	    Hashtable ht = (Hashtable)m_Milproto.sendPost( req );
	    
	    String status = (String)ht.get( "status" );
	    if( status != null && status.equals( "ok" ) )
	    	return ht;
	    else
	    	return new Hashtable( 1 );
	}
}
