/*
 * Builds and sends requests for the too-long-data circulation reports over one shared milproto
 * connection. Each static method creates a milproto.Request named by one of the private type
 * strings and puts its parameters under the private key strings. It then posts the request with
 * sendPost on m_Milproto, casts the reply to a Hashtable and returns it unchanged. The compile
 * methods carry a sort mode and day limits. The refresh, sort, remove, details, print, agency and
 * close requests name no report type: they carry only row indexes, a column, a list or nothing.
 */
package com.taltalix.circ.toolongdata;

import com.taltalix.milproto;

import java.util.Hashtable;
import java.util.Vector;

public class milolpagelistprotocol
{
	public static String MILCIRC = "/MILCIRC";
	public static String TARGET = "target=";
	/**
	 * Obtained once when the class loads and shared by every method here, so all requests go
	 * through the same connection.
	 */
	public static milproto m_Milproto = milproto.getPermanentConnection();

	// OLP TOO LONG DATA REPORT REQUEST TYPES
	private static final String IN_TRANSIT = "olp_report_in_transit_too_long";
	private static final String OVERDUE = "olp_report_overdues";
	private static final String PAGED = "olp_report_paged_too_long";
	private static final String RECEIVED = "olp_report_received_too_long";
	private static final String REQUESTED = "olp_report_requested_too_long";
	private static final String RETURNED = "olp_report_returned_too_long";


	// OLP REQUEST TYPES
	private static final String CLOSE_REPORT = "olp_request_close_report";
	private static final String DETAILS = "olp_request_details";
	private static final String ITEM_AGENCIES = "olp_request_item_agencies";
	private static final String PATRON_AGENCIES = "olp_request_patron_agencies";
	private static final String REFRESH = "olp_request_refresh";
	private static final String REMOVE = "olp_request_remove";
	private static final String SORT = "olp_request_sort";
	/**
	 * Holds the same request name as DETAILS; requestDetails sends this one.
	 */
	private static final String REQUEST_DETAILS = "olp_request_details";
	private static final String REQUEST_PRINT = "olp_request_print";
	private static final String REQUEST_DCB_AGENCIES = "olp_request_DCB_login_locations";

	private static final String INDEXES = "nIndexes";
	private static final String START = "nStart";
	private static final String END = "nEnd";
	private static final String SORT_COLUMN = "sort_mode";
	private static final String LIMIT_LOC = "limit_to_ploc";
	private static final String MIN_DAYS = "min_days";
	private static final String MAX_DAYS = "max_days";
	private static final String ASCENDING = "is_ascending";
   /**
    * SORT_COLUMN holds the same key string as this constant; every method puts its sort value
    * under SORT_MODE.
    */
   private static final String SORT_MODE = "sort_mode";
   private static final String REMOVE_LIST = "remove_list";
   private static final String ENTRY = "entry";

   /**
    * The only report that also sends a maximum day count and an optional location limit. The day
    * values go out as strings with no parsing, so their format is whatever the caller passes.
    */
   public static Hashtable compileOverdueReport(String sSort, String sMinDays, String sMaxDays, String sAgency)
	{
      milproto.Request req = new milproto.Request(OVERDUE);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays );
      req.put(MAX_DAYS, sMaxDays);
		
		// An empty agency leaves limit_to_ploc out of the request. A null agency passes this test
		// and is put as is.
		if (!"".equals(sAgency))
			req.put(LIMIT_LOC, sAgency);
			
		// A reply that is not a Hashtable makes this cast throw ClassCastException; a null reply
		// is returned as null.
		Hashtable result = (Hashtable) m_Milproto.sendPost( req );
		return result;
	}

	/**
	 * Sends only the sort mode and the minimum days, like the received, returned, requested and
	 * in-transit reports; none of these five can limit by location.
	 */
	public static Hashtable compilePagedReport(String sSort, String sMinDays)
	{
      milproto.Request req = new milproto.Request(PAGED);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays);
		
		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable compileReceivedReport(String sSort, String sMinDays)
	{
      milproto.Request req = new milproto.Request(RECEIVED);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable compileReturnedReport(String sSort, String sMinDays)
	{
      milproto.Request req = new milproto.Request(RETURNED);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable compileRequestedReport(String sSort, String sMinDays)
	{
      milproto.Request req = new milproto.Request(REQUESTED);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable compileIntransitReport(String sSort, String sMinDays)
	{
      milproto.Request req = new milproto.Request(IN_TRANSIT);
      req.put(SORT_MODE, sSort);
      req.put(MIN_DAYS, sMinDays);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	/**
	 * Sends the two indexes as ints under nStart and nEnd with the refresh request type.
	 */
	public static Hashtable queryItems(int nStart, int nEnd)
	{
      milproto.Request req = new milproto.Request(REFRESH);
      req.put(START, nStart);
      req.put(END, nEnd);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	/**
	 * Reuses the sort_mode key for the column name and adds the direction as a boolean under
	 * is_ascending.
	 */
	public static Hashtable sortReport(String sColumn, boolean bIsAscending)
	{
      milproto.Request req = new milproto.Request(SORT);
      req.put(SORT_MODE, sColumn);
      req.put(ASCENDING, bIsAscending);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	/**
	 * Puts the whole Vector under remove_list; the type of its elements is left to the caller.
	 */
	public static Hashtable removeItems(java.util.Vector items)
	{
      milproto.Request req = new milproto.Request(REMOVE);
      req.put(REMOVE_LIST, items);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	/**
	 * Sends the given index under the key entry.
	 */
	public static Hashtable requestDetails(int index)
	{
      milproto.Request req = new milproto.Request(REQUEST_DETAILS);
      req.put(ENTRY, index);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	/**
	 * Like requestDCBAgencies and closeReport, this request carries nothing beyond its type.
	 */
	public static Hashtable requestPrint()
	{
      milproto.Request req = new milproto.Request(REQUEST_PRINT);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable requestDCBAgencies()
	{
      milproto.Request req = new milproto.Request(REQUEST_DCB_AGENCIES);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

	public static Hashtable closeReport()
	{
      milproto.Request req = new milproto.Request(CLOSE_REPORT);

		Hashtable result = (Hashtable) m_Milproto.sendPost(req);
		return result;
	}

}
