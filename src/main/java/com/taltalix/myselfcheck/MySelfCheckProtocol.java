/*
 * Sends self-check commands to a server and returns its replies, all through one shared milproto
 * connection whose URL prefix is MYSELFCHECK. Each public method builds a milproto.Request named
 * by one of the command keywords, puts its arguments in as named parameters, and sends it by GET
 * or POST. It then returns either the response map or a boolean taken from the response's "status"
 * field. Callers get the single object through getInstance, so every command goes through the same
 * m_Milproto. Several commands take no patron argument and, per their own comments, act on the
 * patron of the current transaction, which scanPatron starts.
 */
package com.taltalix.myselfcheck;

import com.taltalix.milproto;
import com.taltalix.money;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class MySelfCheckProtocol
{
	/**
	 * Path prefix handed to milproto in sockInit, so it applies to every command sent by this
	 * class.
	 */
	public static final String MYSELFCHECK = "/MYSELFCHECK";

	public static final String TARGET = "target";
	public static final String BARCODE = "barcode";
	public static final String RECTYPE = "rectype";
	public static final String GETWARNING = "getwarning";

	public static final String STATUSDELIMITER = "\n";

	public static MySelfCheckProtocol instance = null;

	// MYSELFCHECK Command Keywords
	private static final String MYSELFCHECK_CHECKINITPASS       = "checkinitpass";
	private static final String MYSELFCHECK_GETPERMISSIONS      = "getpermissions";
	private static final String MYSELFCHECK_CHECKOUTDONE        = "myselfcheck_checkoutdone";
	private static final String MYSELFCHECK_SCANPATRON          = "myselfcheck_scanpatron";
	private static final String MYSELFCHECK_CHECKOUTITEM        = "myselfcheck_checkoutitem";
	private static final String MYSELFCHECK_GETWARNING          = "getwarning";
	private static final String MYSELFCHECK_VALIDATECHECKOUTITEM= "myselfcheck_validatecheckoutitem";
	private static final String MYSELFCHECK_PATRONBLOCKED       = "myselfcheck_patronblocked";
	private static final String MYSELFCHECK_GETITEMINFO         = "myselfcheck_getiteminfo";
	private static final String MYSELFCHECK_VALIDATEPIN         = "myselfcheck_validatepin";
	private static final String MYSELFCHECK_PATRONHASPINFIELD   = "myselfcheck_patronhaspinfield";
	private static final String MYSELFCHECK_ADDPINTOPATRON      = "myselfcheck_addpintopatron";
	private static final String MYSELFCHECK_GETPATRONINFO	    = "myselfcheck_getpatroninfo";
	private static final String MYSELFCHECK_GETCHECKEDOUTITEMS  = "myselfcheck_getcheckedoutitems";
	private static final String MYSELFCHECK_GETHOLDS		    = "myselfcheck_getholds";
	private static final String MYSELFCHECK_GETCHARGES          = "myselfcheck_getcharges";
	private static final String MYSELFCHECK_INITIALIZE          = "myselfcheck_initialize";
	private static final String MYSELFCHECK_CLEARPAIDFINES      = "myselfcheck_clearpaidfines";
	private static final String MYSELFCHECK_LOGCREDITCARDTRANS  = "myselfcheck_logcreditcardtrans";
	private static final String MYSELFCHECK_GETECOMSETTINGS     = "myselfcheck_getecomsettings";
	private static final String MYSELFCHECK_FINESWOULDBLOCKPATRON = "myselfcheck_fineswouldblockpatron";
	private static final String MYSELFCHECK_SETAMOUNTOWED       = "myselfcheck_setamountowed";
	private static final String MYSELFCHECK_BUSIED_ALL_BILLED_ITEMS = "myselfcheck_busiedallbilleditems";

	/**
	 * Created once in the constructor and shared by every command method.
	 */
	public milproto m_Milproto = null;

	/*
		Get an instance of the MySelfCheckProtcol Object
	*/
	public static synchronized MySelfCheckProtocol getInstance ()
	{
		// Because the method is synchronized, concurrent first calls still create only one
		// instance and so only one connection.
		if( instance == null )
			instance = new MySelfCheckProtocol();

		return( instance );
	}

	/*
		Create a new instance of the MySelfCheck Protocol Object
	*/
	private MySelfCheckProtocol ()
	{
		sockInit();
	}

	/*
		Initialize the connection
	*/
	private void sockInit ()
	{
		m_Milproto = new milproto( 1 );
		// From here on, every request this connection sends carries the MYSELFCHECK prefix.
		m_Milproto.setUrlPrefix( MYSELFCHECK );
	}

	/*
	*	Application service to set static application xml configuration information
	*/
	public Map applicationInitialization( String dueslip_fixflds, String dueslip_varflds )
	{
		// Sent by GET, like the other read-style calls here, while credential and transaction
		// commands use POST.
		milproto.Request req = new milproto.Request( MYSELFCHECK_INITIALIZE );

		req.put( "dueslip_fixflds", dueslip_fixflds );
		req.put( "dueslip_varflds", dueslip_varflds );

		return m_Milproto.sendGet( req );
	}

	/*
		Send A command to Check the Password
	*/
	public Map checkPassword( String sUsername, String sPassword, String sLevel )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_CHECKINITPASS );

		req.put( "initials", sUsername );
		req.put( "password", sPassword );
		req.put( "level", 	sLevel );

		return m_Milproto.sendPost( req );
	}

	/*
		Send A command to get the permissions
	*/
	public Map getPermissions()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETPERMISSIONS );

		return m_Milproto.sendPost( req );
	}

	/*
		Send a command to get warning information about
		an item or patron
	*/
	public Map getWarning( String sRecnum, String sValue, boolean bStripValueWhitespace )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETWARNING );

		req.put( "recnum", sRecnum );
		// Trimming happens before the emptiness check, so with stripping on, a value of only
		// spaces counts as empty.
		if( bStripValueWhitespace )
			sValue = sValue.trim();

		// An empty value sends the request with "recnum" only and no "value" parameter; otherwise
		// the trimmed or raw value is added.
		if( sValue.length() == 0 )
			return( m_Milproto.sendPost( req ) );

		req.put( "value", sValue );

		return m_Milproto.sendPost( req );
	}

	/*
	*
	*	PASSTHROUGH Checkout Client Commands
	*
	*/
	public Map sendNotExact( String s ) {
		milproto.Request req = new milproto.Request( "notexact" );

		req.put( "value", s );

		return m_Milproto.sendPost( req );
	}

	/*
		Send a command to exit the application - there is
		no response
	*/
	public void exitApp ()
	{
		milproto.Request req = new milproto.Request( "milcircexit" );

		// The response is discarded, since this command has none to act on.
		m_Milproto.sendPost( req );
	}

	/**
	*	Send a command to initialize the transaction and scan a patron
	*/
	public Map scanPatron( String sBarcode )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_SCANPATRON );

		req.put( BARCODE, sBarcode );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Attempt to check out an item.
	*/
	public Map checkOutItem( String sBarcode )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_CHECKOUTITEM );

		req.put( BARCODE, sBarcode );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Done with current transaction.
	*/

	public Map checkOutDone()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_CHECKOUTDONE );

		return m_Milproto.sendPost( req );
	}

	public Map validateCheckOutItem( String sBarcode )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_VALIDATECHECKOUTITEM );

		req.put( BARCODE, sBarcode );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Check to see if the patron is blocked.
	*/
	public Map patronBlocked(String barcode)
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_PATRONBLOCKED );

		req.put( BARCODE, barcode );

		return m_Milproto.sendPost( req );
	}

	public Map getItemInfo()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETITEMINFO );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Ask the server to validate the given pin for the patron we scanned (current transaction)
	*/
	public Map validatePin( String pin )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_VALIDATEPIN );

		req.put( "pin", pin );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Check if the patron currently being scanned has a pin
	*/
	public Map patronHasPinField()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_PATRONHASPINFIELD );

		return m_Milproto.sendGet( req );
	}

	/**
	*	Add the given pin to the patron currently being scanned
	*/
	public Map addPinToPatron( String pin )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_ADDPINTOPATRON );

		req.put( "pin", pin );

		return m_Milproto.sendPost( req );
	}

	/**
	*	Get patron information about the patron we are currently scanning
	*/
	public Map getPatronInfo()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETPATRONINFO );

		return m_Milproto.sendGet( req );
	}

	/**
	 * Returns null when there is no response or the status is "error"; any other response,
	 * including one with no status, is returned as a Hashtable.
	 */
	public Hashtable getCheckedOutItems()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETCHECKEDOUTITEMS );

		Map map = m_Milproto.sendGet( req );

		if( map == null )
			return null;

		String status = (String) map.get("status");

		if( status != null && status.equals("error") )
			return null;
		else
			return (Hashtable)map;
	}

	public Hashtable getHolds()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETHOLDS );

		// Unlike getCharges, there is no status check, so an error response is returned to the
		// caller as is.
		return (Hashtable) m_Milproto.sendGet( req );
	}

	public Hashtable getCharges()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_GETCHARGES );

		Map map = m_Milproto.sendGet( req );

		if( map == null )
			return null;

		String status = (String) map.get("status");

		if( status != null && status.equals("error") )
			return null;
		else
			return (Hashtable)map;
	}

	public boolean clearPaidFines( Map charges, String initials ) {

		milproto.Request req = new milproto.Request( MYSELFCHECK_CLEARPAIDFINES );

		// Both vectors are sized to the entry count and filled in the same loop, so invoices[i]
		// and amounts[i] always describe the same charge.
		Vector invoices = new Vector( charges.keySet().size() );
		Vector amounts  = new Vector( charges.keySet().size() );

		Iterator it = charges.keySet().iterator();
		while( it.hasNext() ) {

			Object key = it.next();

			// Every value in the map must be a MySelfCheckCharge or the cast throws; an empty map
			// sends two empty vectors.
			MySelfCheckCharge charge = (MySelfCheckCharge) charges.get(key);
			invoices.add( charge.getInvoice() );
			// Amounts travel in money's content-string form, not as numbers.
			amounts.add(  charge.getCharge().toContentString() );

		}

		req.put( "invoices",  invoices );
		req.put( "amounts",   amounts  );
		req.put( "initials",  initials );

		Map map = m_Milproto.sendPost( req );

		if( map == null )
			return false;

		String status = (String) map.get("status");

		// Success is anything other than a null response or an explicit "error", so a response
		// with no status counts as true.
		if( status != null && status.equals("error") )
			return false;
		else
			return true;
	}

	public boolean logCreditCardTransaction( String typecode, String invoices, String result, money amount, String pnref, String authcode, String account )
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_LOGCREDITCARDTRANS );

		req.put( "typecode", typecode );
		req.put( "invoices", invoices );
		req.put( "result",   result   );
		// amount must be non-null because it is converted before sending.
		req.put( "amount",   amount.toContentString() );
		req.put( "pnref",     pnref   );
		req.put( "authcode", authcode );
		req.put( "account",  account  );

		Map map = m_Milproto.sendPost( req );

		if( map == null )
			return false;

		String status = (String)map.get("status");

		if( status != null && status.equals("error") )
			return false;
		else
			return true;
	}

	public Map getEcomSettings() {

		milproto.Request req = new milproto.Request( MYSELFCHECK_GETECOMSETTINGS );

		return m_Milproto.sendGet( req );
	}

	public boolean finesWouldBlockPatron()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_FINESWOULDBLOCKPATRON );

		Map map = m_Milproto.sendGet( req );

		if( map == null )
			return( false );

		String status = (String) map.get("status");
		// A present status other than "ok" yields false; a missing status falls through to the
		// "blocked" check.
		if( status != null && status.equals("ok") != true )
			return false;
		status = (String) map.get("blocked");
		if( status == null || status.equals("true") )
			return( true );
		else
			return( false );
	}

	public boolean setAmountOwed( money amount_owed )
	{
		// The money value is turned into a long through its content string and sent as decimal
		// text.
		long acc = money.toLong( amount_owed.toContentString() );

		milproto.Request req = new milproto.Request( MYSELFCHECK_SETAMOUNTOWED );

		req.put( "amonut_owed", Long.toString(acc) );

		Map map = m_Milproto.sendGet( req );

		if( map == null )
			return false;

		String status = (String) map.get("status");

		// Stricter than clearPaidFines: the status must be exactly "ok", so a missing status
		// returns false.
		return( status != null && status.equals("ok") );
	}

	public boolean busiedAllBilledItems()
	{
		milproto.Request req = new milproto.Request( MYSELFCHECK_BUSIED_ALL_BILLED_ITEMS );

		Map map = m_Milproto.sendGet( req );

		if( map == null )
			return( false );

		String status = (String) map.get("status");

		// Only an "ok" status lets the flag be read; the flag itself is compared
		// case-insensitively, so "TRUE" or "True" both give true.
		if( status == null || status.equals("ok") != true )
			return( false );

		String busied = (String) map.get("all_billed_items_busied");

		return( busied != null && busied.toLowerCase().equals("true") );
	}
}
