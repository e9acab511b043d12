/*
 * Wraps catalog server commands as static calls. Each method builds a milproto.Request named by a
 * "cat_" command and adds parameters as strings or vectors, with booleans sent as "true" or
 * "false" and ints as decimal text. It posts the request through the single shared m_Milproto and
 * reads the reply map. Most methods treat a "status" of "ok" as success and print a message to
 * standard output otherwise, returning an empty Vector, null or a status code. A search runs as
 * startSearch, then pollSearch until it returns true, then getSearch. Recop macros are saved,
 * listed, fetched and applied by name, with BEGIN and END sent as marker records.
 */
package com.taltalix;

import com.taltalix.bool.boolquery;
import com.taltalix.urlcheck.URLCheckPreviewTableModel;
import com.taltalix.util.Lists;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class milcatprotocol {

	/**
	 * Separates the macro names that getMacroNames receives in one "recopnames" string; it is the
	 * U+0001 control character.
	 */
	private static String DELIMITER = "\001";
	/**
	 * Shared by every request in this class, so all calls go through one milproto instance.
	 */
	private static milproto m_Milproto = new milproto(1);


	/**
	*	gets db stats
	*/
	public static Hashtable getStats() {
		milproto.Request req = new milproto.Request("cat_getstats");
		// The whole reply map is returned as is, with no status check.
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		return ht;
	}

	/**
	*	saves the recop macro, to disk if bSaved is set
	*/
	public static Hashtable saveRecopMacro(recopmacromodel model, boolean bSaved) {
		milproto.Request req = new milproto.Request("cat_saverecopmacro");
		req.put("recopname", model.getMacroName());
		// The field operations come from the model in the form produced by getFldopProtoVector.
		req.put("fldops", model.getFldopProtoVector());
		req.put("savetodisk", bSaved ? "true" : "false");
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		return ht;
	}

	/**
	*	applies the recop macro to one/all records
	*/
	public static Hashtable applyRecopMacroOneRecord(String sName, String sRecord, boolean bDoChanges) {
		milproto.Request req = new milproto.Request("cat_applyrecopmacroonerecord");
		req.put("recopname", sName);
		req.put("record", sRecord);
		req.put("dochanges", bDoChanges ? "true" : "false");

		// User name and initials are added only when the CREATE_BUSYRFILE option is on; otherwise
		// the request carries just the macro, record and change flag.
		if (optionscache.getInstance().getBooleanValue(OptionKey.CREATE_BUSYRFILE)) {
			req.put("username", login.instance().getUsername());
			req.put("initials", user.getCurrentUser().getInitials());
		}

		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		return ht;
	}

	/**
	*	applies the recop macro to multiple records
	*/
	  public static void applyMacroToRecords(String name, List<String> recInfo) {
		  milproto.Request req = new milproto.Request("cat_applyMacroToRecords");
		  req.put("recopname", name);
		  // The whole list goes in one request, changes are always requested, and the reply is not
		  // read.
		  req.put("records", recInfo);
		  req.put("dochanges", "true");
		  if(optionscache.getInstance().getBooleanValue(OptionKey.CREATE_BUSYRFILE)) {
			  req.put("username", login.instance().getUsername());
			  req.put("initials", user.getCurrentUser().getInitials());
		  }
		  m_Milproto.sendPost(req);
	  }
    // get the apply partition size from the server, 100 if it is invalid
    public static int getApplyPartitionSize() {
	milproto.Request req = new milproto.Request("cat_getApplyPartitionSize");
	Map<String,String> ht = (Map<String,String>) m_Milproto.sendPost(req);
	String str = ht.get("size");
	// NumberUtils.toInt gives 0 for a missing or unparsable value, so "250" yields 250 while null,
	// "abc" or "0" all fall back to 100 below.
	int n = NumberUtils.toInt(str);
	if(n == 0){
	    System.err.println("invalid apply partition size");
	}
	return n == 0 ? 100 : n;
    }
	/**
	 * Read once when the class loads, as the negation of the enable_j31490j setting; while it is
	 * true, setMacroRecords and addClearCacheExemptions return without doing anything.
	 */
	private static final boolean disable_j31490j = !EOFactory.getEOBoolean("enable_j31490j", true);
	public static void setMacroRecords(Vector<String> records) {
		if(disable_j31490j) return;
		milproto.Request req = new milproto.Request("cat_setMacroRecords");
		// Only entries that contain "&" are sent, each cut to the text before its first "&":
		// "123&x&y" becomes "123", while "456" and null entries are dropped, and a null vector
		// sends an empty list.
		List<String> copy = Lists.newArrayList();
		if(records != null) {
			for(String s : records) {
				if(s != null && s.contains("&")) {
					s = StringUtils.substringBefore(s, "&");
					copy.add(s);
				}
			}
		}
		req.put("records", copy);

		m_Milproto.sendPost(req);
	}

	public static Hashtable beginApplyRecopMacroOneRecord(String sName, boolean bDoChanges) {
		// Sends the marker record "BEGIN" through applyRecopMacroOneRecord, so the same user name
		// and initials rule applies.
		return applyRecopMacroOneRecord(sName, "BEGIN", true);
	}

	public static Hashtable endApplyRecopMacroOneRecord(String sName, boolean bDoChanges) {
		// Sends the marker record "END" the same way as beginApplyRecopMacroOneRecord.
		return applyRecopMacroOneRecord(sName, "END", true);
	}

	public static void addClearCacheExemptions() {
		if(disable_j31490j) return;
		// Passes the command name used by applyRecopMacroOneRecord to
		// cacheswitchprotocol.addExemptions.
		cacheswitchprotocol.addExemptions("cat_applyrecopmacroonerecord");
	}

	/**
	*	gets the groups from which entries will be retrieved
	*/
	public static Vector getGroups(int nStart, int nEnd) {
		// Starts empty so that a reply without an "ok" status returns an empty Vector rather than
		// null; on "ok" the server's "groupnames" value is returned instead.
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getgroups");
		req.put("rangestart", String.valueOf(nStart));
		req.put("rangeend", String.valueOf(nEnd));
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String) response.get("status");
		if (sStaus != null && sStaus.equals("ok")) {
			v = (Vector) response.get("groupnames");
		} else {
			System.out.println("unable to get groups in milcatprotocol");
		}
		return v;
	}

	/**
	*	get the recids of items in the groupnames after a search
	*/
	public static Vector getGroupRecIds(Vector vGroups) {
		// Same empty-on-failure pattern as getGroups, here returning the "recids" value for the
		// given group names.
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getgrouprecids");
		req.put("groups", vGroups);
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String) response.get("status");
		if (sStaus != null && sStaus.equals("ok")) {
			v = (Vector) response.get("recids");
		} else {
			System.out.println("unable to get grouprecids in milcatprotocol");
		}
		return v;
	}

	/**
	*	gets the entries from the group
	*/
	public static Vector getEntries(int nGroupIndex, int nStart, int nEnd) {
		// The group index and range go out as decimal strings; a failed reply yields an empty
		// Vector.
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getentries");
		req.put("groupindex", String.valueOf(nGroupIndex));
		req.put("rangestart", String.valueOf(nStart));
		req.put("rangeend", String.valueOf(nEnd));
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String) response.get("status");
		if (sStaus != null && sStaus.equals("ok")) {
			v = (Vector) response.get("entries");
		} else {
			System.out.println("unable to get entries in milcatprotocol");
		}
		return v;
	}

	/**
	*	begins a search
	*/
	public static int startSearch(String sSearchStr, boolquery query, int nMaxHits) {
		milproto.Request req = new milproto.Request("cat_startsearch");

		req.put("value", sSearchStr);
		req.put("maxhits", String.valueOf(nMaxHits));
		List lines = null;
		// only a valid boolean query is sent to the server
		if (query != null && !query.isEmpty()) {
			// A validateQuery result of -1 is what this code takes as valid; any other result
			// leaves lines null, so no "boolquery" key is sent.
			if (boolquery.validateQuery(query) == -1) {
				lines = boolquery.convertBoolTermToServer(query);
			}
		}

		if (lines != null) {
			req.put("boolquery", lines);
		}

		Map ht = m_Milproto.sendPost(req);
		// The hit count must come back as a decimal string under "hits"; a missing or non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf( (String) ht.get("hits")).intValue();
	}

	/**
	*	polls the search, optionally cancelling it; returns true when it is done
	*/
	public static boolean pollSearch(boolean bCancelSearch) {
		milproto.Request req = new milproto.Request("cat_pollsearch");
		req.put("cancel", bCancelSearch ? "true" : "false");
		Map ht = m_Milproto.sendPost(req);

		// "true" in "done" counts as finished; so does a reply with no status or an error status,
		// which has no "done" and which getSearch then reports.
		String sStatus = (String) ht.get("status");
		return sStatus == null || sStatus.equals("error") || "true".equals(ht.get("done"));
	}

	/**
	* gets the search results 
	*/
	public static Hashtable getSearch() {
		milproto.Request req = new milproto.Request("cat_getsearch");
		// Returns the raw reply, including any error status, for the caller to inspect.
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		return ht;
	}

	/**
	*	gets the deltas in the given range
	*/
	public static Vector getDeltas(int nStart, int nEnd) {
		// Empty Vector on failure, otherwise the server's "deltas" value for the range.
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getdeltas");
		req.put("rangestart", String.valueOf(nStart));
		req.put("rangeend", String.valueOf(nEnd));
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String) response.get("status");
		if (sStaus != null && sStaus.equals("ok")) {
			v = (Vector) response.get("deltas");
		} else {
			System.out.println("unable to get deltas in milcatprotocol");
		}
		return v;
	}

	/**
	*	gets a list of macro names
	*/
	public static Vector getMacroNames() {
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getmacronames");
		Map ht = m_Milproto.sendPost(req);
		String sStaus = (String) ht.get("status");
		if (sStaus != null && sStaus.equals("ok")) {

			// StringTokenizer skips empty tokens, so "a\001\001b" yields just "a" and "b", and an
			// empty string yields an empty Vector.
			StringTokenizer st = new StringTokenizer( (String) ht.get("recopnames"), DELIMITER);
			while (st.hasMoreTokens()) {
				v.add(st.nextToken());
			}
			st = null;
		} else {
			System.out.println("unable to get macronames in milcatprotocol");
		}
		return v;
	}

	/**
	*	gets all the fields ops for the recop macro by name
	*/
	public static Vector getMacro(String sName) {
		// Empty Vector unless the status is "ok", in which case the macro's "fldops" value is
		// returned, the same key saveRecopMacro sends.
		Vector v = new Vector();
		milproto.Request req = new milproto.Request("cat_getmacro");
		req.put("recopname", sName);
		Map ht = m_Milproto.sendPost(req);
		String sStaus = (String) ht.get("status");
		if (sStaus != null && sStaus.equals("ok")) {
			v = (Vector) ht.get("fldops");
		} else {
			System.out.println("unable to get macro in milcatprotocol");
		}
		return v;
	}

	/**
	*	clear out global update session related data
	*/
	public static void clearGUSession() {
		milproto.Request req = new milproto.Request("cat_clear_gu_session");
		Map ht = m_Milproto.sendPost(req);
		String sStaus = (String) ht.get("status");
		// A missing status counts as an error, the same as any value other than "ok"; nothing is
		// returned either way.
		if (sStaus == null || !sStaus.equals("ok")) {
			System.out.println("error clearing global update session");
		}
	}

	/**
	* return the status of the URL report as a string suitable for
	* display by the GUI.
	*/
	public static String getURLReportStatus() {
		// Queries the status only: no flags, and neither create nor cancel is requested.
		return getURLReportStatus(null, false, false);
	}	
	
	public static String getURLReportStatus(String sFlags, boolean bCreate, boolean bCancel) {
		milproto.Request req = new milproto.Request("cat_url_get_report_status");
		// The "flags" key is sent only when flags are given, while create and cancel are always
		// sent.
		if ( null != sFlags  ) {
			req.put("flags", sFlags);
		}
		req.put("create", bCreate ? "true" : "false");
		req.put("cancel", bCancel ? "true" : "false");
		Map response = m_Milproto.sendPost(req);
		String sUrlCheckStatus = (String) response.get("urlcheck_status");
		String sStatus = (String) response.get("status");
		// Joins both values as "status: urlcheck_status", so status "ok" with check status "done"
		// gives "ok: done"; a missing key shows up as the text null.
		return sStatus + ": " + sUrlCheckStatus;
	}

	/**
	* return a range of the URL report
	*/
	public static Map getURLReport(int nStart, int nEnd, boolean bInteractive) {
		milproto.Request req = new milproto.Request("cat_url_get_report");
		// The range goes out under "start" and "stop", and the whole reply map is returned
		// whatever its status.
		req.put("start", String.valueOf(nStart));
		req.put("stop", String.valueOf(nEnd));
		req.put("interactive", bInteractive ? "true" : "false");
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	/**
	* Process a decision made for the given URL change
	*/
	public static Map processURLChange(URLCheckPreviewTableModel.Entry entry) {
		milproto.Request req = new milproto.Request("cat_url_change");
		// The record ID is sent as its toString text alongside the old and new URL; the reply is
		// returned unchecked.
		req.put("recid", entry.getRecordID().toString());
		req.put("oldurl", entry.getOldURL());
		req.put("newurl", entry.getNewURL());
		Map response = m_Milproto.sendPost(req);
		return response;
	}

	public static int headingsRptUpdate() {
		milproto.Request req = new milproto.Request("cat_headrpt_update");
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String)response.get("status");
		// Maps the status to a code: no status gives 3, "error" gives -1, "full" gives 1, "empty"
		// gives 2, and anything else, "ok" included, gives 0.
		if ( null == sStatus ) {
			System.out.println("Database Server Not Available: unable to update headings report in milcatprotocol");
			return 3;
		}
		if ( sStatus.equals("error") ) {
			System.out.println("unable to update headings report in milcatprotocol");
			return -1;
		} else if (sStatus.equals("full")) {
			return 1;
		} else if (sStatus.equals("empty")) {
			return 2;
		}
		return 0;
	}

	public static int headingsRptDeleteAll() {
		milproto.Request req = new milproto.Request("cat_headrpt_clear_all");
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String)response.get("status");
		// Returns 1 only for an "ok" status; a missing status or any other value gives 0.
		if ( "ok".equals(sStatus) ) {
			return 1;
		}
		return 0;
	}

	public static boolean headingsRptValidate(String sQuery) {
		milproto.Request req = new milproto.Request("cat_headrpt_validate");
		req.put("query", sQuery);
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String)response.get("status");
		// True only for an "ok" status; otherwise a message is printed and false returned.
		if ( null != sStaus && sStaus.equals("ok") ) {
			return true;
		}
		System.out.println("unable to validate headings report in milcatprotocol");
		return false;
	}
	
	public static Hashtable getHeadings(String sType,int nStart,Vector vLimits) {
		milproto.Request req = new milproto.Request("cat_getheadings");
		req.put("type",sType);
		req.put("limits",vLimits);
		//add 1 to nStart as java Indexes are zero based
		req.put("start",String.valueOf(nStart + 1));
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String)response.get("status");
		if ( null == sStaus || !sStaus.equals("ok") ) {
			System.out.println("unable to get headings report in milcatprotocol");
		}
		// The reply is returned even when the status is not "ok", so callers read the status
		// themselves; the cast requires the reply to be a Hashtable.
		return (Hashtable) response;
		
	}
	
	public static Vector getMarcRecord(Vector vRecord) {
		milproto.Request req = new milproto.Request("cat_getmarc");
		req.put("records",vRecord);
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String)response.get("status");
		// Unlike the group and entry lookups, a failed reply returns null here rather than an
		// empty Vector.
		if ( null != sStaus && sStaus.equals("ok") ) {
			return (Vector)response.get("marcrecords");
		} else {
			System.out.println("unable to get marc recs in milcatprotocol");
		}

		return null;
	}
	
	public static Vector getIIIDBDataFileNames(String sFilename) {
		milproto.Request req = new milproto.Request("cat_getfilenames");
		req.put("filename",sFilename);
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String)response.get("status");
		// Returns the "filenames" value on "ok", else null after printing a message.
		if ( null != sStaus && sStaus.equals("ok") ) {
			return (Vector)response.get("filenames");
		} else {
			System.out.println("unable to get sFilename.* in milcatprotocol");
		}

		return null;
	}
	
	public static Vector getIIIDBDataFile(String sFilename) {
		milproto.Request req = new milproto.Request("cat_getfile");
		req.put("filename",sFilename);
		Map response = m_Milproto.sendPost(req);
		String sStaus = (String)response.get("status");
		// Returns the "file" value on "ok", else null; the printed message is the same text as in
		// getIIIDBDataFileNames.
		if ( null != sStaus && sStaus.equals("ok") ) {
			return (Vector)response.get("file");
		} else {
			System.out.println("unable to get sFilename.* in milcatprotocol");
		}

		return null;
	}

}
