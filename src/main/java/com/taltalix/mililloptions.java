/*
 * Holds interlibrary-loan options for the whole process as one lazily built instance. Construction
 * fetches the options map through milillprotocol, trying twice and ending the process if both
 * tries fail. The map is parsed into one milillreqtype per name in the comma-separated request
 * type list, plus department records. Column headings come from a fixed table of localized
 * strings. getDisplayText first asks the request type for its own text, then uses the column
 * table, and finally returns the raw field id.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Contains the request type information loaded from the ILL illoptions table,
 * as well as the department information.
 */
public class mililloptions {
    /**
     * Created on the first synchronized getInstance call, which therefore blocks until the options
     * have loaded.
     */
    private static mililloptions m_Instance;
    private Map m_IllReqtypes;
    private Map m_ColumnTextMap;
    /**
     * Keyed by department name, except that the first row is stored under
     * mililldepartment.DEPARTMENTX; it starts empty and stays empty when the map has no department
     * rows.
     */
    private Map m_DepartmentMap = new Hashtable();
    // request types in the order they were loaded
    private ArrayList m_ReqTypeList;

    private mililloptions() {
        loadIllOptions();
        initializeColumnDisplayText();
    }

    public static synchronized mililloptions getInstance() {
        if(m_Instance == null) m_Instance = new mililloptions();
        return m_Instance;
    }
    
    /**
     * For an unknown request type, or a type with no text for the field, the column table is used.
     * For example, "fld_title" gives the localized "Title", and an unmapped id such as "foo" comes
     * back as "foo".
     */
    public synchronized String getDisplayText(String sReqtype, String sFieldId) {

        milillreqtype r = getReqtype(sReqtype);

        if (r != null) {
            String sText = r.getText(sFieldId);
            if (sText != null) {
                return sText;
            }
        }
        return getColumnDisplayText(sFieldId);
    }

    public synchronized String getColumnDisplayText(String sFieldId) {
        String sText = (String)  m_ColumnTextMap.get(sFieldId);
        if (sText == null) sText = sFieldId;
        return sText;
    }

    /**
     * Hashtable rejects null values, so every milstring lookup here has to return a non-null
     * string or construction fails with NullPointerException.
     */
    private void initializeColumnDisplayText() {
        if (m_ColumnTextMap == null) {
            m_ColumnTextMap = new Hashtable();
        }
        milstring m = milstring.getInstance();
        m_ColumnTextMap.put("date_req",m.getString("Requested"));
        m_ColumnTextMap.put("date_pro",m.getString("Processed"));
        m_ColumnTextMap.put("date_fil",m.getString("Filled"));
        m_ColumnTextMap.put("date_can",m.getString("Cancelled"));
        m_ColumnTextMap.put("brecnum",m.getString("ILL Bib#"));
        m_ColumnTextMap.put("hrecnum",m.getString("ILL Item#"));
        m_ColumnTextMap.put("hrectype",m.getString("ILL Rec Type"));
        m_ColumnTextMap.put("hcampus",m.getString("ILL Item Location"));
        m_ColumnTextMap.put("fld_author",m.getString("Author"));
        m_ColumnTextMap.put("fld_title",m.getString("Title"));
        m_ColumnTextMap.put("fld_pubinfo1",m.getString("Pub info. 1"));
        m_ColumnTextMap.put("fld_pubinfo2",m.getString("Pub info. 2"));
        m_ColumnTextMap.put("fld_pubinfo3",m.getString("Pub info. 3"));
        m_ColumnTextMap.put("fld_pubinfo4",m.getString("Pub info. 4"));
        m_ColumnTextMap.put("fld_pubinfo5",m.getString("Pub info. 5"));
        m_ColumnTextMap.put("fld_place",m.getString("Place"));
        m_ColumnTextMap.put("fld_other1",m.getString("Other 1"));
        m_ColumnTextMap.put("fld_other2",m.getString("Other 2"));
        m_ColumnTextMap.put("fld_other3",m.getString("Other 3"));
        m_ColumnTextMap.put("term",m.getString("Stat Group"));
        m_ColumnTextMap.put("supnum",m.getString("Supplier#"));
        m_ColumnTextMap.put("fld_needby",m.getString("Need by"));
        m_ColumnTextMap.put("fld_sname",m.getString("Supplier"));
        m_ColumnTextMap.put("copyright",m.getString("Copyright"));
        m_ColumnTextMap.put("pubyear",m.getString("Pub. year"));
        m_ColumnTextMap.put("numpages",m.getString("#Pages"));
        m_ColumnTextMap.put("fld_status",m.getString("Status"));
        m_ColumnTextMap.put("need2retby",m.getString("Return by"));
        m_ColumnTextMap.put("returnedon",m.getString("Returned"));
        m_ColumnTextMap.put("note",m.getString("Note"));
        m_ColumnTextMap.put("req_msg",m.getString("I"));
        m_ColumnTextMap.put("followupon",m.getString("Follow up"));
        m_ColumnTextMap.put("cost",m.getString("Cost"));
        m_ColumnTextMap.put("mtype",m.getString("Type"));
        m_ColumnTextMap.put("illtype",m.getString("State"));
        m_ColumnTextMap.put("method",m.getString("Method"));
        m_ColumnTextMap.put("fld_holdings",m.getString("Holdings"));
        m_ColumnTextMap.put("patron_homelib",m.getString("Home lib."));
        m_ColumnTextMap.put("patron_id",m.getString("ID"));
        m_ColumnTextMap.put("patron_name",m.getString("Requester"));
        m_ColumnTextMap.put("patron_pcode1",m.getString("PCODE1"));
        m_ColumnTextMap.put("patron_pcode2",m.getString("PCODE2"));
        m_ColumnTextMap.put("patron_pcode3",m.getString("PCODE3"));
        m_ColumnTextMap.put("patron_pcode4",m.getString("PCODE4"));
        m_ColumnTextMap.put("patron_ptype",m.getString("PTYPE"));
        m_ColumnTextMap.put("patron_recnum",m.getString("Requester#"));
        m_ColumnTextMap.put("patron_reqtd_cnt",m.getString("# Requested"));
        m_ColumnTextMap.put("key",m.getString("Transaction ID"));
        m_ColumnTextMap.put("fld_journal_title",m.getString("Journal Title"));

        m_ColumnTextMap.put("LIBRARY_HAD",m.getString("LIB HAD"));
        m_ColumnTextMap.put("NOT_SENT",m.getString("NOT SENT"));
        m_ColumnTextMap.put("NOT_RECVD",m.getString("NOT RECVD"));
        m_ColumnTextMap.put("Totals",m.getString("Totals"));
        m_ColumnTextMap.put("REREQUEST",m.getString("RE-REQUEST"));
        m_ColumnTextMap.put("ISSNTab",m.getString("ISSN"));
        m_ColumnTextMap.put("MonthRequestedTab",m.getString("Month Requested"));
        m_ColumnTextMap.put("MonthFilledTab",m.getString("Month Filled"));
        m_ColumnTextMap.put("SupplierTab",m.getString("Supplier"));
        m_ColumnTextMap.put("BorrowerTab",m.getString("Borrower"));
        m_ColumnTextMap.put("MonthCancelledTab",m.getString("Month Cancelled"));
    }

    public milillreqtype getReqtype(String sReqtype) {
        // loadIllOptions either fills this map or exits the process, so the map is non-null here;
        // an unknown name returns null.
        return (milillreqtype) m_IllReqtypes.get(sReqtype);
    }
    public Iterator getReqtypes() {
        // Hashtable key order is unspecified; use getReqTypeList for the order the types were
        // loaded in.
        return m_IllReqtypes.keySet().iterator();
    }
    
    public ArrayList getReqTypeList() {
        // Returns the internal list itself, so any change a caller makes is seen by every user of
        // the singleton.
        return m_ReqTypeList;
    }
    
    public mililldepartment getDepartment(String sDeptName) {
    	return (mililldepartment) m_DepartmentMap.get(sDeptName);
    }
    
    public Collection getAllDepartments() {
    	// A live view of the map's values, not a separate collection.
    	return m_DepartmentMap.values();
    }

    /**
     * There are two attempts in a row with no delay. A null map is retried, and so is a map whose
     * status is missing or error, since parse then returns without building anything. After two
     * failed attempts, a fatal error is shown and the process exits with status 0.
     */
    private void loadIllOptions() {
        if (m_IllReqtypes != null) return;
        
        milillprotocol m = milillprotocol.getInstance();
        int retryCount = 0;
        Map map = null;
        while(true) {
            map = m.getIllOptions();
            if (map != null) {
                parse(map);
                if (m_IllReqtypes != null) return;
            }
            if(++retryCount >= 2) break;
        }
        iiilog.sysprint("illoptions loading failed after two retries.");
        // error met 2 times -- must exit
        milstring s = milstring.getInstance();
        String[] messages = {s.getString("Data did not load."),
                             s.getString("The client must be restarted.")};
        iiiutils.fatalError(messages);
        System.exit(0);
    }

    /**
     * Each request type name from "reqtypelist" is used as a prefix for its keys. For example, a
     * type "loan" reads "loan_fieldmap", "loan_itemplate", "loan_otemplate" and "loan_btemplate",
     * and templates 0, 1 and 2 come from the last three. Missing keys pass null to the setters. A
     * repeated name replaces the earlier map entry but appears twice in the list.
     */
    private void parse(Map data) {
        String sStatus = (String) data.get("status");
        if (sStatus == null || sStatus.equals("error")) {
            return;
        }
        // The maps are created only after the status check, so a failed parse leaves m_IllReqtypes
        // null, which is the retry loop's failure signal.
        m_IllReqtypes = new Hashtable();
        m_ReqTypeList = new ArrayList();

        String sReqtype = null;
        milillreqtype reqtype = null;
        iiitok tok = new iiitok((String)data.get("reqtypelist"),",");
        while(tok.hasMoreTokens()) {
            sReqtype = tok.nextToken();
            reqtype = new milillreqtype(sReqtype);
            // The menu keys have no prefix, so every request type receives the same menu and menu
            // header vectors.
            String sMenuKey = "reqtype_menu";
            String sMenuHeaderKey = "reqtype_menu_header";
            String sFieldMapKey = sReqtype + "_fieldmap";
            String sCopyrightKey = sReqtype + "_copyright_msg";
            String sHeaderKey = sReqtype + "_header_msg";
            String sFollowUpKey = sReqtype + "_followup";
            String sITemplateKey = sReqtype + "_itemplate";
            String sOTemplateKey = sReqtype + "_otemplate";
            String sBTemplateKey = sReqtype + "_btemplate";
            String sAskCatalog = sReqtype + "_ask_catalog";
            String sDontAskBarcode = sReqtype + "_no_barcode";
            String sValidPTypes = sReqtype + "_valid_ptypes";
            reqtype.setMenus((Vector)data.get(sMenuKey),(Vector)data.get(sMenuHeaderKey));
            reqtype.setFieldMap((List)data.get(sFieldMapKey));
            reqtype.setCopyright((List)data.get(sCopyrightKey));
            reqtype.setHeader((List)data.get(sHeaderKey));
            reqtype.setFollowUp((String)data.get(sFollowUpKey));
            reqtype.setTemplate(0,(String)data.get(sITemplateKey));
            reqtype.setTemplate(1,(String)data.get(sOTemplateKey));
            reqtype.setTemplate(2,(String)data.get(sBTemplateKey));
            reqtype.setAskCatalog((String)data.get(sAskCatalog));
            reqtype.setAskBarcode((String)data.get(sDontAskBarcode));
            reqtype.setValidPTypes((String)data.get(sValidPTypes));
            m_IllReqtypes.put(sReqtype,reqtype);
            m_ReqTypeList.add(sReqtype);
        }
        // Departments are parsed only after a successful status check, so failed attempts add
        // none.
        parseDepartmentData(data);
    }
    
    private void parseDepartmentData(Map data) {
    	
    	// Rows are read from keys prefixed by the row index: with "dept_rows" = "2", row 0 uses
    	// "0dept_name" and "0dept_campuslist" and row 1 uses "1dept_name" and "1dept_campuslist".
    	// A non-numeric count becomes 0 and loads nothing.
    	if (!data.containsKey("dept_rows")) return;
    	int nRows = 0;
    	try {
    		nRows = Integer.parseInt((String) data.get("dept_rows"));
    	} catch (NumberFormatException nfe) {
    		nRows = 0;
    	}
    	String sDeptName = null;
    	String sCampusList = null;
    	mililldepartment d = null;
    	for (int i=0;i<nRows;i++) {
    		sDeptName = (String) data.get(i + "dept_name");
    		sCampusList = (String) data.get(i + "dept_campuslist");
    		if (i == 0) {
    			// the first department is stored under the DEPARTMENTX key
    			d = new mililldepartment(i, sDeptName, sCampusList, true);
    			// The name has already been passed to the constructor, so only the map key changes
    			// to DEPARTMENTX.
    			sDeptName = mililldepartment.DEPARTMENTX;
    		} else {
    			d = new mililldepartment(i, sDeptName, sCampusList);
    		}
    		// A later row with the same name replaces the earlier one, and the row index i is
    		// still kept in the record.
    		m_DepartmentMap.put(sDeptName, d);
    	}
    }
}
