/*
 * Sends the self-check station's requests to the back end through one lazily created singleton
 * that owns a single milproto connection, whose URL prefix is set to the MYSELFCHECK path. Most
 * methods build a milproto.Request named by one of the private command constants, add their
 * arguments as named parameters, and send it with sendGet or sendPost. Some return the raw
 * response map; others reduce it to a Hashtable, null or boolean by reading its status field and,
 * for a few commands, one extra flag. Permission lookup and fines-region locking go to
 * OptionalPermission and a fresh milcircprotocol instead of the shared connection. Callers must
 * use getInstance, since the constructor is private.
 */
package com.taltalix.myselfcheck;

import com.taltalix.MoneyFormatter;
import com.taltalix.OptionalPermission;
import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.connect.money;
import com.taltalix.milcircprotocol;
import com.taltalix.milproto;
import com.taltalix.record.RecordID;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Contains *all* communication code with the back end
 * 
 *
 */
public class Protocol {
	/**
	 * Passed to setUrlPrefix in sockInit, so every request sent through this class's milproto goes
	 * under this prefix.
	 */
	public static final String MYSELFCHECK = "/MYSELFCHECK";
	public static final String TARGET = "target";
	public static final String BARCODE = "barcode";
	public static final String RECTYPE = "rectype";
	public static final String GETWARNING = "getwarning";
    public static final String STATUSDELIMITER = "\n";
	/**
	 * Stays null until the first getInstance call creates the single instance.
	 */
	public static Protocol instance = null;

	/**
	 * Each string is the command name passed to milproto.Request, so its value must match what the
	 * back end expects; renaming a constant only changes Java code, but editing its value changes
	 * the command sent.
	 */
	private static final String MYSELFCHECK_CHECKINITPASS = "checkinitpass";
	private static final String MYSELFCHECK_GETPERMISSIONS = "getpermissions";
	
	private static final String MYSELFCHECK_CHECKOUTDONE = "myselfcheck_checkoutdone";
	private static final String MYSELFCHECK_SCANPATRON = "myselfcheck_scanpatron";
	private static final String MYSELFCHECK_CHECKOUTITEM = "myselfcheck_checkoutitem";
	/**
	 * Holds the same value as the public GETWARNING key.
	 */
	private static final String MYSELFCHECK_GETWARNING = "getwarning";
	/**
	 * Used by fastCheckOut, which sends only the barcode, without the no_barcode_validation flag
	 * that checkOutItem adds.
	 */
	private static final String MYSELFCHECK_FASTCHECKOUTITEM = "myselfcheck_checkoutitem_sierra";
	private static final String MYSELFCHECK_VALIDATECHECKOUTITEM = "myselfcheck_validatecheckoutitem";
	private static final String MYSELFCHECK_PATRONBLOCKED = "myselfcheck_patronblocked";
	private static final String MYSELFCHECK_GETITEMINFO = "myselfcheck_getiteminfo";
	private static final String MYSELFCHECK_VALIDATEPIN = "myselfcheck_validatepin";
	private static final String MYSELFCHECK_PATRONHASPINFIELD = "myselfcheck_patronhaspinfield";
	private static final String MYSELFCHECK_ADDPINTOPATRON = "myselfcheck_addpintopatron";
	
	private static final String MYSELFCHECK_GETPATRONINFO = "myselfcheck_getpatroninfo";
	private static final String MYSELFCHECK_GETCHECKEDOUTITEMS = "myselfcheck_getcheckedoutitems";
	private static final String MYSELFCHECK_RENEWITEM = "myselfcheck_renewitem";
	private static final String MYSELFCHECK_GETHOLDS = "myselfcheck_getholds";
	private static final String MYSELFCHECK_GETCANHOLDS = "myselfcheck_getcanholds";
	private static final String MYSELFCHECK_GETCHARGES = "myselfcheck_getcharges";
	
	private static final String MYSELFCHECK_INITIALIZE = "myselfcheck_initialize";
	
	private static final String MYSELFCHECK_CLEARPAIDFINES = "myselfcheck_clearpaidfines";
	private static final String MYSELFCHECK_LOGCREDITCARDTRANS = "myselfcheck_logcreditcardtrans";
	private static final String MYSELFCHECK_FINESWOULDBLOCKPATRON = "myselfcheck_fineswouldblockpatron";
	private static final String MYSELFCHECK_SETAMOUNTOWED = "myselfcheck_setamountowed";
	
	private static final String MYSELFCHECK_BUSIED_ALL_BILLED_ITEMS = "myselfcheck_busiedallbilleditems";
	
	private static final String MYSELFCHECK_GET_TITLE_CALLNBR = "myselfcheck_gettitlecallnbr";
	private static final String MYSELFCHECK_GETRFIDCIRCSETTINGS = "myselfcheck_getrfidcircsettings";
	
	private static final String MYSELFCHECK_LOADPREFERENCES = "myselfcheck_loadpreferences";
	
	private static final String MYSELFCHECK_CLIENT_LOG = "myselfcheck_client_log";
	
	
	/**
	 * The one connection used by every request method. It is built in sockInit and is public, so
	 * other classes can reach it directly.
	 */
	public milproto milproto = null;

	/**
	 * Private so instances come only from getInstance; the connection is built once here.
	 */
	private Protocol() {
		sockInit();
	}

	// returns the single shared Protocol instance
	public static synchronized Protocol getInstance() {
		if(instance == null) {
			instance = new Protocol();
		}
		return instance;
	}

    /**
     * Create milproto socket interface
     */
    private void sockInit() {
        milproto previousProto = milproto;
        // The prefix is set right after construction, before any request method can use the field.
        milproto = new milproto(1);
        milproto.setUrlPrefix(MYSELFCHECK);
    }
	
	/**
	 * Initialize the application
	 */
	public Map applicationInitialization(String dueslip_fixflds, String dueslip_varflds) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_INITIALIZE);
		req.put("dueslip_fixflds", dueslip_fixflds);
		req.put("dueslip_varflds", dueslip_varflds);
		return milproto.sendGet(req);
	}

	/**
	 * Authenticate initials and password
	 * @param sUsername
	 * @param sPassword
	 * @param sLevel
	 * @return response from backend
	 */
	public Map checkPassword(String sUsername, String sPassword, String sLevel) {
		// The username is sent under the key initials.
		milproto.Request req = new milproto.Request(MYSELFCHECK_CHECKINITPASS);
		req.put("initials", sUsername);
		req.put("password", sPassword);
		req.put("level", sLevel);
		return milproto.sendPost(req);
	}

	/**
	 *  Obtain the permission data from class OptionalPermission
	 * @return the permission data
	 */
	public Map getPermissions() {
		// Answers from the OptionalPermission singleton without sending anything through milproto.
		OptionalPermission optionalPermission = OptionalPermission.getInstance();
		return optionalPermission.getPermissions();
	}

	/**
	 * Obtain VIA warnings for the target record
	 * @param sRecnum
	 * @param sValue
	 * @param bStripValueWhitespace
	 * @return the results as a map
	 * 
	 */
	public Map getWarning(String sRecnum, String sValue, boolean bStripValueWhitespace) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETWARNING);
		req.put("recnum", sRecnum);
		// Trimming happens only when asked; a null sValue throws here or at the length check
		// below.
		if(bStripValueWhitespace)
			sValue = sValue.trim();
		
		// A blank value, e.g. "  " with stripping on, trims to length 0, so the request goes out
		// with recnum alone and no value parameter.
		if(sValue.length() == 0){
			return milproto.sendPost(req);
		}
		
		req.put("value", sValue);
		return milproto.sendPost(req);
	}

	public Map sendNotExact(String sValue) {
		// Uses a literal command name rather than one of the constants above.
		milproto.Request req = new milproto.Request("notexact");
		req.put("value", sValue);
		return milproto.sendPost(req);
	}

	public void exitApp() {
		// The exit command's response is discarded.
		milproto.Request req = new milproto.Request("milcircexit");
		milproto.sendPost(req);
	}
	
	public Map scanPatron(String sBarcode) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_SCANPATRON);
		req.put(BARCODE, sBarcode);
		// Sets no_barcode_validation to the string true, unlike validateCheckOutItem and
		// fastCheckOut, which send the barcode alone.
		req.put("no_barcode_validation", "true");
		return milproto.sendPost(req);
	}
	
	public Map checkOutItem(String sBarcode) {		
		milproto.Request req = new milproto.Request(MYSELFCHECK_CHECKOUTITEM);
		req.put(BARCODE, sBarcode);
		req.put("no_barcode_validation", "true");
		return milproto.sendPost(req);
	}
	
	public Map checkOutDone() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_CHECKOUTDONE);
		return milproto.sendPost(req);
	}
	
	public Map validateCheckOutItem(String sBarcode) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_VALIDATECHECKOUTITEM);
		req.put(BARCODE, sBarcode);
		return milproto.sendPost(req);
	}

	public Map fastCheckOut(String sBarcode) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_FASTCHECKOUTITEM);
		req.put(BARCODE, sBarcode);
		return milproto.sendPost(req);
	}
	
	public Map patronBlocked(final String barcode, boolean atLogin, boolean ignoreBusyCheck, final String precId){
        milproto.Request req = new milproto.Request(MYSELFCHECK_PATRONBLOCKED);
        // A non-null barcode wins: precId is sent only when barcode is null, so passing both
        // ignores precId.
        if(barcode != null){
			req.put(BARCODE, barcode);
		}else{
			req.put("prec_id", precId);
		}
        // Booleans go out as the strings true or false.
        req.put("at_login", atLogin ? "true" : "false");
        req.put("ignore_busy_check", ignoreBusyCheck ? "true" : "false");
        return milproto.sendPost(req);
	}
	
	public Map patronBlocked(final String barcode, boolean atLogin, boolean ignoreBusyCheck){
        // Looks up by barcode only; with a null barcode this sends prec_id as null.
        return patronBlocked(barcode, atLogin, ignoreBusyCheck, null);
	}
	
	public Map getItemInfo() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETITEMINFO);
		return milproto.sendPost(req);
	}

	public Map validatePin(String pin) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_VALIDATEPIN);
		req.put("pin", pin);
		return milproto.sendPost(req);
	}
	
	public Map patronHasPinField(){
		milproto.Request req = new milproto.Request(MYSELFCHECK_PATRONHASPINFIELD);
		return milproto.sendGet(req);
	}
	
	public Map addPinToPatron(String pin){
		milproto.Request req = new milproto.Request(MYSELFCHECK_ADDPINTOPATRON);
		req.put("pin", pin);
		return milproto.sendPost(req);
	}

	public Map getPatronInfo(boolean directUpdate) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETPATRONINFO);
		// Unlike the flags in patronBlocked, direct_update is put as a boolean rather than as a
		// string.
		req.put("direct_update", directUpdate);
		return milproto.sendGet(req);
	}
	
	public Hashtable getCheckedOutItems() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETCHECKEDOUTITEMS);
		Map map = milproto.sendGet(req);
		// A null response and a status of error both yield null, while a missing status counts as
		// success; the cast needs the response map to be a Hashtable, or a ClassCastException is
		// thrown.
		if(map == null){
			return null;
		}
	    String status = (String)map.get("status");
	    if(status == null || !status.equals("error")){
	    	return (Hashtable) map;
	    }
	    return null;
	}
	
	public Hashtable getRenewedItem(String sIRec) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_RENEWITEM);
		// The item record number goes under _recnum with a leading underscore, unlike getWarning's
		// recnum.
		req.put("_recnum", sIRec);
		Map map = milproto.sendGet(req);
		if(map == null){
			return null;
		}
	    String status = (String)map.get("status");
	    if(status == null || !status.equals("error")){
	    	return (Hashtable) map;
	    }
	    return null;
	}
	
	public Hashtable getHolds() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETHOLDS);
		// No status check here: an error response comes back as is, and a null response casts to
		// null.
		req.put("prefer_lang", Preference.getCurrentLanguage());
		return (Hashtable) milproto.sendGet(req);
	}
	
	public Hashtable getCancelledHolds(String sCancelledList) {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETCANHOLDS);
		req.put("cancelledlist", sCancelledList);
		// Like getHolds, the response is cast without any status check.
		return (Hashtable) milproto.sendGet(req);
	}
	
	public Hashtable getCharges() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETCHARGES);
		Map map = milproto.sendGet(req);
		if(map == null){
			return null;
		}
	    String status = (String)map.get("status");
	    if(status == null || !status.equals("error")){
	    	return (Hashtable) map;
	    }
	    return null;
	}
	
	public boolean clearPaidFines(Map<Integer, PatronCharge> paidCharges, String initials){
		milproto.Request req = new milproto.Request(MYSELFCHECK_CLEARPAIDFINES);
		// Both vectors are filled in one pass over the key set, so index i of invoices and index i
		// of amounts always describe the same charge; the Integer keys themselves are not sent. An
		// empty map still sends two empty vectors.
		Vector invoiceVector = new Vector(paidCharges.keySet().size());
		Vector amountsVector = new Vector(paidCharges.keySet().size());
		for(Integer key : paidCharges.keySet()){
			PatronCharge charge = paidCharges.get(key);
			invoiceVector.add(charge.getInvoice());
			// Amounts are sent in the default MoneyFormatter's content form.
			amountsVector.add(MoneyFormatter.getDefaultFormat().formatAsContent(charge.getCharge()));
		}
		req.put("invoices", invoiceVector);
		req.put("amounts", amountsVector);
		req.put("initials", initials);
		Map map = milproto.sendPost(req);
		if(map == null){
			return false;	
		}
		String status = (String)map.get("status");
		// Stricter than getCharges: a missing status counts as failure here, so only a response
		// with a status other than error returns true.
		if(status == null || status.equals("error")){
			return false;
	    }
		
	    return true;
	}
	
	public boolean logCreditCardTransaction(String typeCode, String invoices, String resultCode, 
					money amount, String pnref, String authcode, String account){
		milproto.Request req = new milproto.Request(MYSELFCHECK_LOGCREDITCARDTRANS);
		req.put("typecode", typeCode);
		req.put("invoices", invoices);
		req.put("result", resultCode);
		// The amount is sent via toUnformattedString, whereas clearPaidFines uses the formatter's
		// content form.
		req.put("amount", amount.toUnformattedString());
		req.put("pnref", pnref);
		req.put("authcode", authcode);
		req.put("account", account);
		
		Map map = milproto.sendPost(req);
		if(map == null){
			return false;
		}
		String status = (String)map.get("status");
		if(status == null || status.equals("error")){
			return false;
	    }
		
	    return true;
		
	}
	
	public boolean finesWouldBlockPatron() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_FINESWOULDBLOCKPATRON);
		Map map = milproto.sendGet(req);
		if(map == null){
			return false;
		}
		String status = (String)map.get("status");
	    // Worked cases: {status=error} returns false; an empty map skips this test, and then the
	    // missing blocked flag returns true; {status=ok, blocked=false} returns false. Only a null
	    // response is treated as not blocking without reading any field.
	    if(status != null && !status.equals("ok")){
	    	return false;
	    }
	    String blocked = (String)map.get("blocked");
	    return (blocked == null || blocked.equals("true"));
	}
	
	public boolean setAmountOwed(money amountOwed){
		MoneyFormatter formatter = MoneyFormatter.getDefaultFormat();
		// Converts the amount to the default formatter's content string and parses it back with
		// money.toLong; the resulting long is sent as decimal text.
		String amountStr = formatter.formatAsContent(amountOwed);
		long amount = money.toLong(amountStr);
		milproto.Request req = new milproto.Request(MYSELFCHECK_SETAMOUNTOWED);
		req.put("amonut_owed", Long.toString(amount));
		Map map = milproto.sendGet(req);
		if(map == null){
			return false;
		}
		String status = (String)map.get("status");
	    // Only an explicit ok returns true; a missing status is failure here, the opposite of
	    // finesWouldBlockPatron.
	    if(status != null && status.equals("ok")){
	    	return true;
	    }
	    return false;
	}
	
	public boolean busiedAllBilledItems() {
		milproto.Request req = new milproto.Request(MYSELFCHECK_BUSIED_ALL_BILLED_ITEMS);
		Map map = milproto.sendGet(req);
		if(map == null){
			return false;
		}
		String status = (String)map.get("status");
		if(status == null || !status.equals("ok")){
			return false;
		}
		String allBilledItemBusied = (String)map.get("all_billed_items_busied");
		// Lower-casing makes the flag case-insensitive, so TRUE or True pass; any other value, or
		// a missing flag, returns false even when status is ok.
		if(allBilledItemBusied == null || !allBilledItemBusied.toLowerCase().equals("true")){
			return false;
		}
		return true;
	}
	
	public Map getTitleCallNbr(String barcode){
		milproto.Request req = new milproto.Request(MYSELFCHECK_GET_TITLE_CALLNBR);
		// The literal key barcode has the same value as the BARCODE constant.
		req.put("barcode", barcode);
		return milproto.sendPost(req);
	}
	
	public Map getRFIDCIRCSettings(){
		milproto.Request req = new milproto.Request(MYSELFCHECK_GETRFIDCIRCSETTINGS);
		return milproto.sendGet(req);
	}
	
	public Map loadPreferences(String language){
		milproto.Request req = new milproto.Request(MYSELFCHECK_LOADPREFERENCES);
		// The language is lower-cased before it is sent, and a null language throws here.
		req.put("language", language.toLowerCase());
		return milproto.sendGet(req);
	}
	
	public Map clientLog(String message){
		milproto.Request req = new milproto.Request(MYSELFCHECK_CLIENT_LOG);
		req.put("message", message);
		// Sent with sendGet, so the log message goes out as a request parameter like any other.
		return milproto.sendGet(req);
	}
	
	public boolean lockFinesRegion(RecordID pkey){
		// Locking bypasses the shared milproto: each call builds a new milcircprotocol and returns
		// its result directly.
		boolean success = new milcircprotocol().lockFinesRegion(pkey);
		return success;		
	}
	
	public boolean unlockFinesRegion(RecordID pkey){
		// Like lockFinesRegion, this builds its own new milcircprotocol for each call.
		return new milcircprotocol().unlockFinesRegion(pkey);		
	}

	
	
}
