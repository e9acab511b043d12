package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Client-side wrapper for the ILL server calls. Each method builds one milproto.Request, sends it
 * over the shared connection and returns the reply map as is.
 */
public class milillprotocol {
	
	public static String MILILL = "/MILILL";
	public static String TARGET = "target=";
	
	private static final String GETREQUESTS = "getrequests";
	
	public static final int NOTIFY_PATRON = 0;
	public static final int CANCELLATION = 1;
	public static final int NOTIFY_SUPPLIER = 2;
	public static final int NOTIFY_SUPPLIER_NON_ACQ = 3;	
	
	// these are the valid types of ISO APDU messages a message can have
	public static final int ISO_ILL_REQUEST_APDU = 1;
	public static final int ISO_FORWARD_APDU = 2;
	public static final int ISO_SHIPPED_APDU = 3;
	public static final int ISO_ILL_ANSWER_APDU = 4;
	public static final int ISO_CONDITIONAL_REPLY_APDU = 5;
	public static final int ISO_CANCEL_APDU = 6;
	public static final int ISO_CANCEL_REPLY_APDU = 7;
	public static final int ISO_RECEIVED_APDU = 8;
	public static final int ISO_RECALL_APDU = 9;
	public static final int ISO_RETURNED_APDU = 10;
	public static final int ISO_CHECKED_IN_APDU = 11;
	public static final int ISO_OVERDUE_APDU = 12;
	public static final int ISO_RENEW_APDU = 13;
	public static final int ISO_RENEW_ANSWER_APDU = 14;
	public static final int ISO_LOST_APDU = 15;
	public static final int ISO_DAMAGED_APDU = 16;
	public static final int ISO_MESSAGE_APDU = 17;
	public static final int ISO_STATUS_QUERY_APDU = 18;
	public static final int ISO_STATUS_OR_ERROR_REPORT_APDU = 19;
	public static final int ISO_EXPIRED_APDU = 20;
	
	private static milillprotocol m_Instance = null;
	
	public milproto m_Milproto = null;
	
	private static String m_sIllExpendAcqPayfile = null;
	
	private milillprotocol(){
		sockInit();
	}
	
	/**
	 * Lazily creates the single shared instance on first use. Its constructor opens the
	 * connection, so the first call may block on the network.
	 */
	public static milillprotocol getInstance(){
		if (m_Instance == null){
			m_Instance = new milillprotocol();
		}
		return m_Instance;
	}
	
	public void sockInit(){
		// Fetches a connection only when none is held, so calling this again keeps the current
		// connection.
		if (m_Milproto == null) {
			this.m_Milproto = milproto.getPermanentConnection();
		}
	}
	
	/**
	 * getRequests
	 * 
	 * this method fetches ILL Requests from the server, based on some filter
	 * data it sends in the query. So, it is very much like getRecords
	 * 
	 * @return Hashtable; Hashtable returned from server
	 *
	 */
	public Hashtable getRequests(String sQueryName, //CQL query of ILL search
								Vector query,       //keys
								String sQueryNameOp, 
								Vector sort,        //columns to sort on
								String sFields,     //fields to send back
								String sRows, 
								String sLock) {     //if == null, don't lock
	  
		milproto.Request req = new milproto.Request("getillrequests");
		req.put("queryname", sQueryName);
		req.put("query", query);
		req.put("querynameop", sQueryNameOp);
		req.put("sort", sort);
		req.put("fields", sFields);
		req.put("rows", sRows);
		// A null lock leaves the key out entirely, so the server fetches without locking.
		if (sLock != null){
			req.put("lock", sLock);
		}
		// The Hashtable cast assumes sendPost returns one for this request; any other Map type
		// throws ClassCastException here.
		Map m = m_Milproto.sendPost(req);
		return (Hashtable)m;
	}
	
	/**
	 * getRequests
	 * 
	 * this method fetches ILL Requests from the server by their keys
	 * 
	 * @return Hashtable; Hashtable returned from server
	 *
	 */
	public Hashtable getRequests(String sLock,
			String sFields,
			String sKeys){
	  
		milproto.Request req = new milproto.Request("getillrequestsbykeys");
		req.put("lock", sLock);
		req.put("fields", sFields);
		req.put("keys", sKeys);
		Map m = m_Milproto.sendPost(req);
		return (Hashtable)m;
	}
	
	/**
	 * Wraps one request's fields as a one-element list, so every key goes out with row prefix "0",
	 * for example field "title" becomes "0title".
	 */
	public Hashtable putRequests(String sLock, 
						String sRows, 
						String sNew,
						String sFields, 
						String sKeys, 
						Map data, 
						boolean bEditorSave, 
						boolean bOverlay) {
		Map m = null;
	    ArrayList list = new ArrayList();
	    list.add(data);
	    m = putRequests(sLock, sRows, sNew, sFields, sKeys, list,
	        bEditorSave, bOverlay);
	    return (Hashtable)m;
	  }
	
	  /** putRequests
	   *  this method actually saves the request data to the server.  
	   *  To fit into the milproto interface, only simple data types
	   *  are passed to the counterpart c function(String, etc.) So,
	   *  we have to build up the arguments, and include them in the
	   *  milproto Request object.
	   */
	public Hashtable putRequests(String sLock, 
						String sRows, 
						String sNew,
						String sFields, 
						String sKeys, 
						List requests, 
						boolean bEditorSave, 
						boolean bOverlay) {
		Map m = null;
	    milproto.Request req = new milproto.Request("putillrequests");
	    req.put("lock", sLock);
	    req.put("rows", sRows);
	    req.put("new", sNew); //no/yes    
	    req.put("fields", sFields);
	    req.put("keys", sKeys);
	    if (bEditorSave) {
	      req.put("editor_save", "1");
	    }
	    if (bOverlay) {
	      req.put("overlay", "1");
	    }
	    // add the fields to the milproto request object, keyed by row index + field id
	    String sFieldId = null;
	    String sFieldValue = null;
	    Iterator iter = null;
	    Map data = null;
	    // Each row's fields are flattened into the same request, keyed by row index followed by
	    // field id, for example row 2 field "title" becomes "2title". An empty list sends only the
	    // header parameters.
	    for (int i = 0; i < requests.size(); i++) {
	    	sFieldId = null;
	    	sFieldValue = null;
	    	data = (Map)requests.get(i);
	    	iter = data.keySet().iterator();
	    	while (iter.hasNext()) {
	    		sFieldId = (String)iter.next();
	    		// Every value in the map must be a milillreqfield, or the cast throws
	    		// ClassCastException before anything is sent.
	    		sFieldValue = ((milillreqfield)data.get(sFieldId)).toString(false);
	    		req.put(String.valueOf(i) + sFieldId, sFieldValue);
	    	}
	    }
	    // send request, get result
	    m = m_Milproto.sendPost(req);
	    return (Hashtable)m;
	}
	
	/**
	 * unlockRequests
	 * this method is called to unlock a set of ILL requests
	 */
	public Hashtable unlockRequests(String sLock, //comma separated locks
									String sKeys){//comma separated keys
		milproto.Request req = new milproto.Request("unlockillrequests");
		req.put("lock", sLock);
		req.put("keys", sKeys);
		Map r = m_Milproto.sendPost(req);
		return (Hashtable)r;
	}
	
	/**
	 * deleteRequests
	 * this method is called to delete a set of ILL requests
	 */
	public Hashtable deleteRequests(String sLock, //comma separated locks
									String sKeys){//comma separated keys
		milproto.Request req = new milproto.Request("deleteillrequests");
	    req.put("lock",sLock);
	    req.put("keys",sKeys);
		Map r = m_Milproto.sendPost(req);
		return (Hashtable)r;
	}
	
	/**
	 * getStats
	 * This method fetches statistics on a search for ILL requests
	 */
	public Hashtable getStats(String sQueryName, 
							Vector query, //query arguments, a vector of KeyValueSets
							int nTotalType, //type of statistic to fetch
							Vector sort, //sort data, vector of strings
							int nRequestCount) { //number of requests?
	  
		milproto.Request req = new milproto.Request("getilltotals");
	    req.put("queryname", sQueryName);
	    req.put("query", query);
	    // Numbers go over the wire as strings, for example 3 becomes "3".
	    req.put("total_type", "" + nTotalType);
	    req.put("sort", sort); //sort value
	    req.put("issn_estimate", "" + nRequestCount);
	    return (Hashtable)m_Milproto.sendPost(req);
	}

	/**
	 * getIllOptions
	 * this method fetches the ILL options and values from the server
	 */
	public Map getIllOptions(){
		milproto.Request req = new milproto.Request("getilloptions");
		return m_Milproto.sendPost(req);
	}
	
	/**
	 * checkPatronBlock
	 * This method checks whether or not the given patron is blocked
	 * from using ILL services
	 */
	public Hashtable checkPatronBlock(String sRecId){
		milproto.Request req = new milproto.Request("illcheckpblock");
		req.put("recid", sRecId);
		return (Hashtable)m_Milproto.sendPost(req);
	}
	
	public Map getAcquisitionTypes(){
		milproto.Request req = new milproto.Request("getillacqtypes");
		return m_Milproto.sendPost(req);
	}
	
	//**************************************************************
	// methods to support email messages
	//**************************************************************
	
	/** getIllMessages
	 * 	this method fetches the email header information from the server
	 *  so that these headers can be displayed for the operator to choose from
	 */
	public Hashtable getIllMessages(boolean bIncludeCancellation) {
		milproto.Request req = new milproto.Request("getillcirctextmesgchoices");
	    if (bIncludeCancellation) {
	      req.put("cancel", "cancel");
	    }
	    Map r = m_Milproto.sendPost(req);
	    return (Hashtable)r;
	}
	  
	/** getIllMessage
	 * 	this method fetches a single email header / message pair
	 */
	public Hashtable getIllMessage(int nId){
	    milproto.Request req = new milproto.Request("getillcirctextmesg");
	    req.put("circtext_num", "" + nId);
	    Map h = m_Milproto.sendPost(req);
	    return (Hashtable)h;
	}
	
	/** getIllMessageTypeText
	 *  Supports generation of new ISO protocol messages
	 */
	public Hashtable getIllMessageTypeText(int nType, String sKey){
		
		//get sLock here	
		String sLock = milillreqpanel.getLock();
		
		milproto.Request req = new milproto.Request("getillnoncirctextmesg");
		req.put("mesg_type", "" + nType);
		req.put("key", sKey);
		req.put("lock", sLock);
		
		Map r = m_Milproto.sendPost(req);
		return (Hashtable)r;
	}
	
	/**
	 * checkLoanRule
	 * 
	 * asks the server to check the loan rule for the given request key
	 * 
	 * @return the server's reply, or a client protocol error if sKey is null
	 */
	public Map checkLoanRule(String sKey) {
		// A null key returns a local error reply without contacting the server.
		if (sKey == null){
			return clientProtocolError();
		}
	    milproto.Request req = new milproto.Request("illcheckloanrule");
	    req.put("key", sKey);
	    Map h = m_Milproto.sendPost(req);
	    return h;
	}
	
	/**
	 * acquireOCLC
	 * 
	 * acquires an OCLC ILL request
	 */
	public Map acquireOCLC(milillreq request, int nOCLCAcqType, 
							milillacqdatasource source){
		
		// No null check here: a null request or missing "key" field throws NullPointerException.
		// Source values must be Strings or the casts throw ClassCastException.
		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();
		
		milproto.Request req = new milproto.Request("illoclcacquire");
	    req.put("key", sKey);
	    req.put("lock", sLock);
	    req.put("oclc_type", String.valueOf(nOCLCAcqType));
	    req.put("addr", (String)source.get("addr"));	    
	    req.put("port", (String)source.get("port"));
	    req.put("isym", (String)source.get("isym"));
	    req.put("auth", (String)source.get("auth"));
	    req.put("pswd", (String)source.get("pswd"));
	    return m_Milproto.sendPost(req);
	}
	
	public Map acquireISO(milillreq request,
							milillacqdatasource source){
		
		if (request == null || source == null) { return clientProtocolError(); }
		
		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();
		
		milproto.Request req = new milproto.Request("illisoacquire");
		req.put("key", sKey);
		req.put("lock", sLock);
		// The data-source keys carry an "iso_" prefix, and "iso_requestor" is sent as "requester".
		// The two spellings must stay as they are.
		req.put("name", (String)source.get("iso_name"));
		req.put("addr", (String)source.get("iso_addr"));
		req.put("port", (String)source.get("iso_port"));
		req.put("requester", (String)source.get("iso_requestor"));
		req.put("responder", (String)source.get("iso_responder"));
		req.put("auth", (String)source.get("iso_auth"));
		req.put("pswd", (String)source.get("iso_pswd"));
		
		return m_Milproto.sendPost(req);
	}
	
	public Map acquireISOEmail(milillreq request,
							milillacqdatasource source){
		
		if (request == null || source == null) { return clientProtocolError(); }
		
		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();
		
		milproto.Request req = new milproto.Request("illisoemailacquire");
		req.put("key", sKey);
		req.put("lock", sLock);
		req.put("addr", (String)source.get("isoemail_addr"));
		req.put("requester", (String)source.get("isoemail_requester"));
		req.put("responder", (String)source.get("isoemail_responder"));
		req.put("name", (String)source.get("isoemail_name"));
		
		return m_Milproto.sendPost(req);
	}
	
	/**
	 * Sends an ILL email message
	 * @param request
	 * @param sEmailTo
	 * @param body
	 */
	public Map sendIllEmail(milillreq request, String sEmailTo, List body) {
	  return sendIllEmail(request, sEmailTo, body, false);
	}

	public Map sendIllEmail(milillreq request, String sEmailTo, List body, boolean bCheckPickup) {
	  if (request == null) { return clientProtocolError(); }
	  String sKey = request.getField("key").toString();
	  // Copied into a Vector because that is the type the request carries. A null body throws
	  // NullPointerException.
	  Vector msgBody = new Vector(body);
	  milproto.Request req = new milproto.Request("illsendemail");
	  req.put("key", sKey);
	  req.put("mail_to", sEmailTo);
	  req.put("email_text",msgBody);
	  // The pickup flag is sent only when true; otherwise the key is absent.
	  if (bCheckPickup) { req.put("check_pickup","true"); }

	  return m_Milproto.sendPost(req);
	}
	
	/**
	 * createRecords
	 * creates the patron and titleInfo records
	 * @return mesg
	 */
	public Map createRecords(milillreq request, RecordID patronID) {
		if (request == null || patronID == null) { return clientProtocolError(); }
		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();
	    String sRecId = patronID.toString();
	    milproto.Request req = new milproto.Request("illcreaterecs");
	    req.put("key", sKey);
	    req.put("lock",sLock);
	    req.put("recid",sRecId);

	    return m_Milproto.sendPost(req);
	}
	  
	/**
	 * deleteRecords
	 * deletes the patron and titleInfo records
	 * @return mesg
	 */
	public Map deleteRecords(RecordID patronID, String sHrecid) {
		return deleteRecords( patronID,  sHrecid, false);
		}
	public Map deleteRecords(RecordID patronID, String sHrecid, boolean bRemoveLater) {
	    milproto.Request req = new milproto.Request("illdeleterecs");
	    // A null patronID throws NullPointerException; this overload does no argument check.
	    req.put("recid", patronID.toString());
	    req.put("hrecid",sHrecid);
	    if (bRemoveLater) {
	    	req.put("remove_later", "true");
	    }
	    return m_Milproto.sendPost(req);
	  }
	
	public Hashtable getOCLCAcqData(){
		// Falls back to department index 0 when no department can be resolved.
		int index = 0;
	    mililldepartment d = getDepartment();
	    if (d != null) {
	      index = d.getIndex();
	    }
	    milproto.Request req = new milproto.Request("getilloclcacqdata");
	    //The second parameter of req must be a String object, not int
	    req.put("dept", String.valueOf(index));

	    Map h = m_Milproto.sendPost(req);
	    return (Hashtable)h;
	}
	
	/**
	 * The Rapid ILL settings of the department: rapidill_branch, rapidill_user, rapidill_password.
	 */
	public Hashtable getRapidIllAcqData(){
		int index = 0;
	    mililldepartment d = getDepartment();
	    if (d != null) {
	      index = d.getIndex();
	    }
	    milproto.Request req = new milproto.Request("getillrapidillacqdata");
	    //The second parameter of req must be a String object, not int
	    req.put("dept", String.valueOf(index));

	    Map h = m_Milproto.sendPost(req);
	    return (Hashtable)h;
	}

	/**
	 * Acquires an ILL request through Rapid ILL; the reply carries rapidrequestid on success.
	 */
	public Map acquireRapidIll(milillreq request,
							milillacqdatasource source){

		if (request == null || source == null) { return clientProtocolError(); }

		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();

		milproto.Request req = new milproto.Request("illrapidillacquire");
		req.put("key", sKey);
		req.put("lock", sLock);
		req.put("branch", (String)source.get("rapidill_branch"));
		req.put("user", (String)source.get("rapidill_user"));
		req.put("pswd", (String)source.get("rapidill_password"));

		return m_Milproto.sendPost(req);
	}

	public Hashtable getARTEmailAcqData(){
		int index = 0;
	    mililldepartment d = getDepartment();
	    if (d != null) {
	      index = d.getIndex();
	    }
	    milproto.Request req = new milproto.Request("getillartemailacqdata");
	    //The second parameter of req must be a String object, not int
	    req.put("dept", String.valueOf(index));

	    Map h = m_Milproto.sendPost(req);
	    return (Hashtable)h;
	}
	

	public Map getARTEmailVoucherFormat() {
		milproto.Request req = new milproto.Request("illartemailvoucherformat");
		return m_Milproto.sendPost(req);
	}
	  
	public Map appendARTEmailFile(String sBody) {
		milproto.Request req = new milproto.Request("illartemailfileappend");
		
		// add custcode/password if not already set or already sent
		ARTEmailLogin artLogin = ARTEmailLogin.getInstance();
		// Login credentials and "new" are added when no login is set yet or the file was already
		// sent before exit, which starts a new file. Otherwise the body is simply appended.
		if ((!artLogin.isSet()) || (artLogin.fileSentBeforeExit())) {
			req.put("new", "yes");
		    req.put("cust_code", artLogin.getCustCode());
		    req.put("password", artLogin.getPassword());
		}
		
	    req.put("body", sBody);
	    return m_Milproto.sendPost(req);
	}


	public Map sendARTEmailFile() {
		milproto.Request req = new milproto.Request("illartemailsendfile");
		String s = ARTEmailVouchers.getInstance().getVoucherRange();

		// The footer is sent only when a voucher range exists; an empty range leaves it out.
		if (s.length() > 0)
		{
			req.put("footer", s);
		}
		return (Hashtable)m_Milproto.sendPost(req);
	}


	public Map sendISOEmail(int nISOType, 
							milillreq request, 
							milillacqdatasource datasource){
		milproto.Request req = new milproto.Request("illisoemailsend");
		String sKey = request.getField("key").toString();
		String sLock = milillreqpanel.getLock();
		req.put("mesg_type", "" + nISOType);
		req.put("key", sKey);
		req.put("lock", sLock);
		
		if (datasource != null) {
		String addr = (String)datasource.get("isoemail_addr");
		String requester = (String)datasource.get("isoemail_requester");
		String responder = (String)datasource.get("isoemail_responder");
		String name = (String)datasource.get("isoemail_name");
		// The address fields are sent only as a complete set of four. If any is null, none are
		// sent.
		if (addr!= null && requester != null && responder != null && name != null) {
			req.put("addr", addr);
			req.put("requester", requester);
			req.put("responder", responder);
			req.put("name", name);
			}
		}
		return (Hashtable)m_Milproto.sendPost(req);
	}
	
	public Hashtable getISOAcqData(int nIndex){
		milproto.Request req = new milproto.Request("getillisoacqdata");
		req.put("isohost", String.valueOf(nIndex));
		Map r = m_Milproto.sendPost(req);
		return (Hashtable)r;
	}
	
	public Hashtable getISOEmailAcqData(int nIndex){
		milproto.Request req = new milproto.Request("getillisoemailacqdata");
		req.put("isoemail", String.valueOf(nIndex));
		Map r = m_Milproto.sendPost(req);
		return (Hashtable)r;
	}
	
	public Map checkHolds(RecordID patronID, String sHRecId) {
		milproto.Request req = new milproto.Request("illcheckholdsforreturn");
	    req.put("patron_recid", patronID.toString());
	    req.put("hrecid", sHRecId);
	    return m_Milproto.sendPost(req);
	}
	  
	public Map checkSupHolds(RecordID patronID, String sHRecId){
		milproto.Request req = new milproto.Request("illsupreturnholdscheck");
	    req.put("patron_recid", patronID.toString());
	    req.put("hrecid", sHRecId);
	    return m_Milproto.sendPost(req);
	}
	
	/** updateHolds
	 *  Must send values for all keys that must be updated
	 */
	public Map updateHolds(RecordID patronID, String sHRecId, String sBarcode, 
						int nNoticeId, 
						String sNeed2RetBy, 
						String sNeedBy, 
						boolean bUpdateStatusNNA){
		
		milproto.Request req = new milproto.Request("illupdateholdinfo");
	    req.put("patron_recid", patronID.toString());
	    req.put("hrecid", sHRecId);
	    req.put("barcode", sBarcode);
	    // All hold values are sent on every call, so the caller must pass current values even for
	    // unchanged fields. The boolean goes out as "1" or "0".
	    req.put("notice_textnum", String.valueOf(nNoticeId));
	    req.put("need2retby", sNeed2RetBy);
	    req.put("fld_needby", sNeedBy);
	    req.put("update_status_nna", bUpdateStatusNNA ? "1" : "0");
	    
	    return m_Milproto.sendPost(req);
	}
	
	public Map pushSuggest3(){
		milproto.Request req = new milproto.Request("illpushsuggest3file");
	    return m_Milproto.sendPost(req);
	}
	
	//**************************************************
	// methods to support cancel
	//**************************************************
	
	public Map getIllLockId(){
		milproto.Request req = new milproto.Request("getilllockid");
		return m_Milproto.sendPost(req);
	}
	  
	public Map unlockOldLocks(){
		milproto.Request req = new milproto.Request("unlockoldilllocks");
		return m_Milproto.sendPost(req);
	}
	
	public Map getCancelEnums(){
		milproto.Request req = new milproto.Request("getillcancelenums");
		return m_Milproto.sendPost(req);
	}
	
	public Map enqueueCancel(RecordID patronID, String sHRecId, 
							String sHCampus, 
							int nNotice) {
	    milproto.Request req = new milproto.Request("illenqueuecancel");
	    req.put("patron_recid", patronID.toString());
	    req.put("hrecid", sHRecId);
	    // The campus code is right-padded to 5 characters, for example "ab" becomes "ab   ".
	    req.put("hcampus", pad(sHCampus, 5));
	    req.put("notice_textnum", ""+nNotice);
	    return m_Milproto.sendPost(req);  
	}
	  
	public Map freeCachedVirtualRecords() {
		milproto.Request req = new milproto.Request("milcache_clear");
		req.put("rectypes", "ib");
	    return m_Milproto.sendPost(req);  
	}
	  
	// right-pads sText with spaces to nSize characters; null or empty gives ""
	private String pad(String sText, int nSize) {
	    // Longer text is kept whole, not cut, for example "abcdefg" with size 5 stays "abcdefg".
	    if ((sText == null) || (sText.length() == 0)){
	    	return "";
	    }
	    StringBuffer buf = new StringBuffer(sText);
	    int nLen = buf.length();
	    if (nLen < nSize) {
	      int pad = nSize - nLen;
	      for (int i = 0; i < pad; i++) {
	        buf.append(' ');
	      }
	    }
	    return buf.toString();
	  }

	//helper methods to deal with Maps and Hashtables
	  
	public int getIntValue(Object key, Map t) {
		// Returns -1 for a missing key, a null map or non-numeric text, for example "12" gives 12
		// and "abc" gives -1. A stored -1 cannot be told apart from these cases.
		int num = -1;
		Object value = getValue(key, t);
		if (value != null) {
			try {
				num = Integer.parseInt(value.toString());
			} catch (NumberFormatException nfe) {
				num = -1;
			}
		}
		return num;
	}
	  
	/**
	 * Returns null when the key or map is null or the key is absent.
	 */
	public String getStringValue(Object key, Map t) {
			Object value = getValue(key, t);
			if (value != null) {
				return value.toString();
			}
			return null;
	}
		  
	/** getValue
	 *  Fetches the value, non-casted, from the given 
	 *  Map.  This method is added so that this class can
	 *  be used with Maps or Hashtables.
	 */
	public Object getValue(Object key, Map t){
		// Guards null up front because Hashtable.get(null) throws NullPointerException, which lets
		// the same helper serve Hashtables and other Maps.
		if (key == null || t == null){
			return null;
		}
		return t.get(key);
	}
	
	  
	  public mililldepartment getDepartment() {
	    loginOptions m = null;
	    // A ClassCastException from the options cache is ignored, leaving m null and taking the
	    // DEPARTMENTX fallback below.
	    try { 
	      m = optionscache.getInstance(login.instance().getUsername());
	    } catch (ClassCastException cce) {
	      //do nothing
	    }
	    mililldepartment d = null;
	    if (m != null) {
	      // May still return null if the options hold no department for the value, which callers
	      // here treat as index 0.
	      d = mililloptions.getInstance().getDepartment(m.getValue(OptionKey.DEPARTMENT));
	    } else {
	      d = mililloptions.getInstance().getDepartment(mililldepartment.DEPARTMENTX);
	    }
	    return d;
	  }
	  
	  
	  /* clientProtocolError
	   * Builds the reply map returned when a request cannot be sent
	   * because of missing arguments.
	   */
	  private Map clientProtocolError(){
		// Built locally, never sent to the server. It uses the same "status" key the replies here
		// are checked by, with "error" instead of "ok".
		milstring ms = milstring.getInstance();
		String sMesg = ms.getString("Client protocol error.");

		HashMap m = new HashMap();
		m.put("status","error");
		m.put("type", "1");
		m.put("mesg", sMesg);
		
		return m;
	  }
	  
	  public Map getArtemailData(){
		  milproto.Request r = new milproto.Request("ill_get_artemail_requests");
		  return m_Milproto.sendPost(r);
	  }
	  
	  public Map reviewArtemailData(Integer i){
		  milproto.Request r = new milproto.Request("ill_review_artemail_request");
		  // A null Integer throws NullPointerException on unboxing.
		  r.put("index", i.intValue());
		  return m_Milproto.sendPost(r);
	  }
	  
	  public Map resendArtemailData(Integer i){
		  milproto.Request r = new milproto.Request("ill_repeat_artemail_request");
		  r.put("index", i.intValue());
		  return m_Milproto.sendPost(r);
	  }
	  
	  public Map removeOldArtemail(){
		  milproto.Request r = new milproto.Request("ill_remove_old_artemail_requests");
		  return m_Milproto.sendPost(r);
	  }
	  
	  public Map cleanupArtemailMem(){
		  milproto.Request r = new milproto.Request("ill_dispose_artemail_requests");
		  return m_Milproto.sendPost(r);
	  }
	
	public String getIllExpendAcqPayfile() {
		// The result is cached in a static field shared by every instance, so the server is asked
		// at most once per successful reply.
		if (m_sIllExpendAcqPayfile == null) {
			milproto.Request r = new milproto.Request("illexpendacqpayfile");
			Map m = m_Milproto.sendPost(r);
			// A null reply leaves the cache null, so the next call asks again.
			if (m != null) {
				String sStatus = (String) m.get("status");
				if ((sStatus != null) && (sStatus.equals("ok"))) {
					// An ok reply without "payfile" caches null, so the next call asks again.
					m_sIllExpendAcqPayfile = (String) m.get("payfile");
				} else {
					// A non-ok status caches "", so later calls return "" without asking the
					// server again.
					m_sIllExpendAcqPayfile = "";
				}
			}
		}
		return m_sIllExpendAcqPayfile;
	}

	public String getVerifyPatronTag(){
		milproto.Request r = new milproto.Request("illverifypatroninfo");
		Map m = m_Milproto.sendPost(r);
		// Defaults to "b" when there is no reply or the status is not ok. An ok reply without
		// "patron_id_tag" returns null. This value is not cached.
		String tag = "b";
		if (m != null) {
			String sStatus = (String) m.get("status");
			if ("ok".equals(sStatus)) {
				tag = (String) m.get("patron_id_tag");
			}
		}
		
		return tag;
	}
	
	/**
	 * Returns a Hashtable object containing a list of valid material types
	 * for the requesting location.
	 * @return A Hashtable of material types.
	 */
	public Hashtable getRequestableMaterial() {
		milproto.Request req = new milproto.Request("getillreqmaterial");
		Hashtable mats = (Hashtable)m_Milproto.sendPost(req);
		return mats;
	}
	
	//Returns the "file" list from the server, or null unless the status is "ok"
	public List<String> getARTEMailMapping(){
		milproto.Request request = new milproto.Request("getillartemailmapping");
		Map m = m_Milproto.sendPost(request);
		List<String> vec = null;
		String sStatus = null;
		// Returns null when there is no reply, no status or a non-ok status. The list elements are
		// not checked to be Strings.
		if ((m != null) && (sStatus = (String) m.get("status")) != null) {
			if(sStatus.equals("ok")) {
				vec = (List<String>)m.get("file");
			}
		}
		return vec;
	}
}
