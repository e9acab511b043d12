/*
 * Holds one routee's journal routing list and its routing settings, for a routee that is either a
 * routing record or a patron record. setRecord loads the short address, priority, suspend dates
 * and journal links from the server, and puts the links into a separate work record as variable
 * fields. Edits change that work record or the cached fields, and the setters mark the list as
 * changed but not saved. saveRoutLinks sends the content of each link field back with the cached
 * settings. busy must come before writing; unbusy saves pending changes and then releases the
 * routee.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.RoutingRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Container;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class RJLFile{
	/**
	 * Work record that holds the journal links as variable fields; null when no routee is set or
	 * the server load failed, and the list methods then do nothing or return null.
	 */
	private WorkRec m_RJLRecord;
	private WorkRec.Parent m_Record;
	/**
	 * Set by busy and cleared by a successful unbusy; it decides whether unbusy saves and frees
	 * through the server.
	 */
	private boolean m_bCanWrite;

	private String m_sPriority;
	private String m_sShortAddr;
	private String m_sSuspendFromDate;
	private String m_sSuspendToDate;
	/**
	 * Cached journal count; getJrnCnt returns it only when not in patron routing, and
	 * incrementJrnCnt keeps it in step with the 'j' field of a routing record.
	 */
	private int m_nJournCnt;

	/**
	 * Set by the settings setters and setSendNotification, and cleared only by a successful
	 * saveRoutLinks; unbusy saves when it is set.
	 */
	private boolean m_bChangedNotSaved = false;

	public static milstring m_String = milstring.getInstance();

	public RJLFile() {
		m_bCanWrite = false;
		m_sPriority="0";
		m_sShortAddr="";
		m_nJournCnt=0;

		m_sSuspendFromDate = "";
		m_sSuspendToDate = "";
	}

	public RJLFile(WorkRec.Parent rec) {
		this();
		setRecord(rec);
	}

	public WorkRec.Parent getRecord() {
		return m_Record;
	}


	/**
	 * Replacing the routee discards the current links record and reloads it from the server;
	 * passing null leaves no links record.
	 */
	public void setRecord(WorkRec.Parent rec) {
		m_Record = rec;
		getServerRoutLinks();
	}

	// returns a list of VarField of the routees
	public List getRoutLinks() {
		if(m_RJLRecord==null)
			return null;
		FieldSelector.VarFieldSelector sel = FieldSelector.getVarFields();
		// Returns every variable field of the links record in record order; setSendNotification
		// indexes rows by this order.
		return sel.getVarFields(m_RJLRecord);
	}

	// updates the routlink server
	public int saveRoutLinks(Container parent) {
		// Returns 1 on any failure and 0 on success.
		if(m_RJLRecord==null) {
			System.out.println("saveRoutLinks: m_RJLRecord == null");
			return 1;
		}

		// For a routing record the routee record itself is written first, and if that fails the
		// link list is not sent.
		if(m_Record instanceof RoutingRecord) {
			boolean updateComplete=false;
			updateComplete = RecordUtils.updateRecord(m_Record, new RecordUtils.DefaultUpdateHandler(parent));
			if(!updateComplete) {
				System.out.println("saveRoutLinks: failed updating record");
				return 1;
			}
		}

		List send = getRoutLinks();
		Vector vSend = new Vector(send.size());
		for(int i=0; i<send.size(); i++) {
			VarField fld = (VarField)send.get(i);
			vSend.add(fld.getContent());
		}

		// The server reply is a hashtable whose "status" entry reports the outcome.
		Hashtable h = milstdprotocol.doRoutSavelink(getIdentifier(), m_sShortAddr, m_sPriority, vSend, m_sSuspendFromDate, m_sSuspendToDate);
		String status = (String)h.get("status");
		// A missing status, or any status other than exactly "ok", counts as failure, so the
		// changed flag stays set and a later unbusy tries to save again.
		if ( status == null || status.compareTo("ok") != 0 ) {
			milmsgbox msgbox = new milmsgbox("WARNING: Journal List",milmsgbox.WARNING_DIALOG);
			msgbox.addMessage("Warning:  Error occured while");
			msgbox.addMessage("updating journal list.");
			msgbox.showDialog(parent);
			return 1;
		}
		m_bChangedNotSaved = false;
		return 0;
	}

	// adds a routee field; MARC data starts with a 3-digit tag followed by 2 indicators
	public void addRoutLink(String tag, String occ, String data, boolean isMarc) {
		addRoutLink(tag, occ, data, isMarc, true);
	}
	/**
	 * The first character of tag is the field tag. MARC data is expected to hold a three-digit tag
	 * and two indicators, e.g. "24510Title" gives MARC tag 245, indicators '1' and '0' and content
	 * "Title". With bIncrement false the field is inserted without changing the journal count.
	 */
	public void addRoutLink(String tag, String occ, String data, boolean isMarc, boolean bIncrement) {
		if(m_RJLRecord==null)
			return;

		com.taltalix.common.fields.FieldSpec.Var fldSpec;
		if(isMarc) {
			String sMARCTag="";
			String sMARCIndicators="";
			String sContent="";
			if(data.length()>=3)
				sMARCTag = data.substring(0,3);
			if(data.length()>=5)
				sMARCIndicators = data.substring(3,5);
			if(data.length()>5)
				sContent = data.substring(5);
			fldSpec = FieldSpecFactory.getMARC(tag.charAt(0), Integer.parseInt(sMARCTag), sMARCIndicators.charAt(0), sMARCIndicators.charAt(1), sContent);
		}
		else {
			fldSpec = FieldSpecFactory.getVar(tag.charAt(0), data);
		}
		FieldUtils.insertField(m_RJLRecord, fldSpec);

		if(bIncrement) {
			incrementJrnCnt(1);
		}
	}

	// remove routee
	public void removeRoutLink(VarField fld) {
		if(m_RJLRecord==null)
			return;

		// The field is removed from whatever record holds it, and the count then drops by one,
		// never below zero.
		FieldUtils.removeField(fld);

		incrementJrnCnt(-1);
	}

	public int getJrnCnt() {
		// In patron routing the count is the size of the current link list, or 0 with no links
		// record; otherwise the cached count is used.
		if(RoutInfo.isPatronRouting()) {
			List routes = getRoutLinks();
			if(routes==null)
				return 0;
			return routes.size();
		}
		return m_nJournCnt;
	}
	private boolean isEmpty(String s) {
		return (s==null || s.length()==0);
	}
	public boolean isSuspended() {
		// Today comes from the server date in MilDenseTimestamp form, and the suspend dates are
		// compared with it as strings, so they must share a format that sorts in date order.
		String today = new MilDenseTimestamp(datefield.getDateFromServer()).toString();
		return isSuspended(today);
	}
	public boolean isSuspended(String dateStr) {
		// With no dates the routee is never suspended. With only a to-date it is suspended up to
		// and including that date, with only a from-date from that date on, and with both over the
		// inclusive range; e.g. a date equal to the to-date counts as suspended.
		if(isEmpty(m_sSuspendFromDate) && isEmpty(m_sSuspendToDate))
			return false;

		if(isEmpty(m_sSuspendFromDate)) {
			if(dateStr.compareTo(m_sSuspendToDate)<=0)
				return true;
			else
				return false;
		}
		else if(isEmpty(m_sSuspendToDate)) {
			if(dateStr.compareTo(m_sSuspendFromDate)>=0)
				return true;
			else
				return false;
		}
		else {
			if((dateStr.compareTo(m_sSuspendFromDate)>=0) && (dateStr.compareTo(m_sSuspendToDate)<=0))
				return true;
			return false;
		}
	}
	public String getPriority() {
		// A routing record reads its priority from its 'p' field; a patron uses the value loaded
		// from the server.
		if(m_Record instanceof RoutingRecord) {
			VarField fld = FieldUtils.getVarField(m_Record, FieldSpecFactory.getVar('p'));
			return fld.getContent();
		}
		return m_sPriority;
	}

	/**
	 * A null or empty priority is stored as "0".
	 */
	public void setPriority(String priority) {
		if(priority != null
			&& priority.length() > 0) {
			m_sPriority = priority;
		} else {
			m_sPriority = "0";
		}
		m_bChangedNotSaved = true;
	}
	public String getSuspendFromDate() {
		return m_sSuspendFromDate;
	}
	public void setSuspendFromDate(String sDate) {
		m_sSuspendFromDate = sDate;
		m_bChangedNotSaved = true;
	}
	public String getSuspendToDate() {
		return m_sSuspendToDate;
	}
	public void setSuspendToDate(String sDate) {
		m_sSuspendToDate = sDate;
		m_bChangedNotSaved = true;
	}
	public String getShortAddr() {
		if (m_Record == null) {
			return null;
		}
		// A routing record reads its short address from its 's' field and returns null when that
		// field is absent.
		if(m_Record instanceof RoutingRecord) {
			VarField fld = FieldUtils.getVarField(m_Record, FieldSpecFactory.getVar('s'));
			if(fld==null)
				return null;
			return fld.getContent();
		}

		return m_sShortAddr;
	}

	// sets subfield 'e' of the routee at nRow: "e" sends an e-mail notification, "(null)" does not
	public void setSendNotification(int nRow, boolean bSendEmail) {
		String sContent = bSendEmail ? "e" : "(null)";
		VarField fld = (VarField) getRoutLinks().get(nRow);
		SubfieldSelector sflds = new SubfieldSelector();
		sflds.setField(fld);
		FieldUtils.setSubfield(fld, 'e', sContent);

		m_bChangedNotSaved = true;
	}

	public void setShortAddr(String ShortAddr) {
		m_sShortAddr = ShortAddr;
		m_bChangedNotSaved = true;
	}

	public String getIdentifier() {
		// Patron routing identifies the routee by its record number; otherwise by its initials.
		// The server calls use this identifier.
		if (RoutInfo.isPatronRouting())
			return getAddr();
		return getInitials();
	}

	public String getInitials() {
		return getInitials(m_Record);
	}

	/**
	 * A routing record gives the content of its 'i' field, a patron record gives the patron name,
	 * and any other type logs an error and gives "".
	 */
	public static String getInitials(WorkRec rec) {
		if(rec==null) {
			return null;
		}

		if (rec instanceof RoutingRecord) {
			VarField fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('i'));
			return fld.getContent();
		}
		else if (rec instanceof PatronRecord) {
			String patron_name = getName(rec);
			return patron_name;
		} else {
			System.out.println("RJLFile: invalid recordtype error");
			return "";
		}
	}

	public String getName() {
		return getName(m_Record);
	}

	/**
	 * A routing record returns the same 'i' field as getInitials; any other record is cast to
	 * PatronRecord.
	 */
	public static String getName(WorkRec rec) {
		if(rec==null) {
			return null;
		}
		else if (rec instanceof RoutingRecord) {
			VarField fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('i'));
			return fld.getContent();
		}
		else {
			String name = ((PatronRecord)rec).getName();
			return name;
		}
	}

	public String getAddr() {
		return getAddr(m_Record);
	}

	/**
	 * Both record types give the record number as a decimal string, e.g. 1234 gives "1234"; other
	 * types log an error and give "".
	 */
	public static String getAddr(WorkRec rec) {
		if(rec==null) {
			return null;
		}

		if (rec instanceof RoutingRecord) {
			return String.valueOf(rec.getRecordNumber());
		} else if (rec instanceof PatronRecord) {
			int recordNumber = rec.getRecordNumber();
			String recnum = Integer.toString(recordNumber);
			return recnum;
		} else {
			System.out.println("RJLFile: getAddr: invalid record type error");
			return "";
		}
	}

	// fills vInfo with two-element vectors (of string): [label], [content]
	// (only does the variable fields that are in the edit profile's brief options,
	// plus short address, priority and journal count for patron records)
	public void getRouteeInfo(Vector vInfo) {
		// Rows come in brief-display order, skipping fields absent from the routee; patron records
		// then get three more rows from the cached values.
		editoptions EditOp = editoptions.sharedInstance();
		List specs = EditOp.getBriefVarDisplay(m_Record.getRecordType());
		int cnt = specs.size();
		for (int i = 0; i < cnt; i++) {
			VarField fld = FieldUtils.getVarField(m_Record,(FieldSpec.Var)specs.get(i));
			if (fld != null) {
				Vector v = new Vector();
				v.add(fld.getLabel());
				v.add(flddisp.clean(fld));
				vInfo.add(v);
			}
		}

		if(m_Record instanceof PatronRecord) {
			{
			Vector v = new Vector();
			v.add("SHORT ADDRESS");
			v.add(m_sShortAddr);
			vInfo.add(v);
			}

			{
			Vector v = new Vector();
			v.add("PRIORITY");
			v.add(m_sPriority);
			vInfo.add(v);
			}

			{
			Vector v = new Vector();
			v.add("JOURNAL COUNT");
			// Goes through getJrnCnt, so patron routing shows the current list size.
			v.add("" + getJrnCnt());
			vInfo.add(v);
			}
		}
	}

	public boolean canWrite() {
		return m_bCanWrite;
	}

	/**
	 * A routing record is locked through RecordUtils, and write access follows the resulting lock
	 * state; other records ask the server to mark the routing file busy by record number.
	 */
	public void busy() {
		if(m_Record==null) {
			m_bCanWrite = false;
			return;
		}

		if (m_Record instanceof RoutingRecord) {
			RecordUtils.busyRecord(m_Record);
			m_bCanWrite = m_Record.isLocked();
		}
		else {
			m_bCanWrite = busyRJLfile(m_Record.getRecordNumber());
		}
	}

	/**
	 * Returns true when there is nothing to release or the release succeeded, and false after
	 * showing a warning if the server refused.
	 */
	public boolean unbusy(Container parent) {
		if(m_Record==null)
			return true;

		// Without write access the record is only freed locally, with no save and no server call.
		if(!m_bCanWrite) {
			RecordUtils.freeRecord(m_Record);
			return true;
		}

		// The routing record is unloaded before pending link changes are saved; the save result is
		// not checked, so the release goes ahead even if saving failed.
		if (m_Record instanceof RoutingRecord) {
			RecordUtils.unloadRecord(m_Record, parent);
			m_bCanWrite = m_Record.isLocked();
		}
		if(m_bChangedNotSaved)
			saveRoutLinks(parent);

		if ( unbusyRJLfile(m_Record.getRecordNumber()) ) {
			m_bCanWrite = false;
			return true;
		}
		milmsgbox mb = new milmsgbox(m_String.getString("WARNING"),milmsgbox.WARNING_DIALOG);
		RecordID id = m_Record.getRecordID();
		mb.addMessage(m_String.getString("Warning: Your record "+id.getName()+" could not be freed."));
		mb.showDialog(parent);
		return false;
	}

	/**
	 * The routee is cleared only after a successful unbusy, and clearing it also drops the links
	 * record.
	 */
	public boolean unloadRecord(Container parent) {
		if(!unbusy(parent))
			return false;
		setRecord(null);
		return true;
	}

	private boolean busyRJLfile(int recnum) {
		if (milstdprotocol.doBusyRJLFile(String.valueOf(recnum))) {
			return true;
		} else {
			return false;
		}
	}

	private boolean unbusyRJLfile(int recnum) {
		if (milstdprotocol.doUnbusyRJLFile(String.valueOf(recnum))) {
			return true;
		} else {
			return false;
		}
	}

	// Gets the routee's short address, priority, suspend dates and journal links from the server
	// and puts the journal links into a work record
	private void getServerRoutLinks() {
		// Cleared first so that every early return leaves no links record.
		m_RJLRecord = null;
		if ( m_Record == null )
			return;
		String routee_id = getIdentifier();
		if (routee_id == null) {
			System.out.println("Routee Identifier error");
			return;
		}

		Hashtable hash = milstdprotocol.getRoutLink(routee_id);
		String sStatus = (String)hash.get("status");
		// A null status or "error" shows a dialog and leaves no links record; any other status is
		// accepted.
		if (sStatus != null && sStatus.compareTo("error") != 0) {
			//
			// Get shortaddress, priority, suspend dates
			//
			m_sShortAddr = (String)hash.get("rout_shortaddr");
			// Missing settings fall back to the constructor defaults.
			if(m_sShortAddr==null) m_sShortAddr="";

			m_sPriority= (String)hash.get("rout_priority");
			if(m_sPriority==null) m_sPriority="0";

			m_sSuspendFromDate = (String)hash.get("rout_suspend_from_date");
			if(m_sSuspendFromDate==null) m_sSuspendFromDate="";

			m_sSuspendToDate = (String)hash.get("rout_suspend_to_date");
			if(m_sSuspendToDate==null) m_sSuspendToDate="";

			//
			// Get journals
			//
			List fields = (List)hash.get("routlinks");
			// The count is the number of links before the record-id entry is put in front of the
			// list that builds the work record.
			if ( fields == null ) {
				fields = new Vector(1);
				m_nJournCnt = 0;
			}
			else {
				m_nJournCnt = fields.size();
			}
			// Insert record id field
			fields.add(0, "@record_id=c1");
			// Get record
			m_RJLRecord = RecordUtils.getWorkRec(this, fields, WorkRec.Op.WRITE);
		} else {
			JOptionPane.showMessageDialog(null,
				m_String.getString("Error retrieving routees"),
				m_String.getString("Routing Error"),
				JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Only a routing record keeps a count, in its 'j' field, which is inserted if missing. E.g.
	 * content "3" with nNum -1 gives 2; non-numeric content counts as 0, so -1 is clamped to 0.
	 * Patron records are left unchanged.
	 */
	private void incrementJrnCnt(int nNum) {
		if(m_Record instanceof RoutingRecord) {
			com.taltalix.common.fields.FieldSpec.Var spec = FieldSpecFactory.getVar('j');
			VarField fld;
			if((fld = FieldUtils.getVarField(m_Record, spec))==null)
				fld = FieldUtils.insertField(m_Record, spec);
			int nJcount=0;
			try {
				nJcount = Integer.parseInt(fld.getContent());
			} catch(NumberFormatException e) {
				nJcount=0;
			}
			nJcount+=nNum;
			nJcount = (nJcount<0)?0:nJcount;
			FieldUtils.setContent(fld.getSubfields(), String.valueOf(nJcount));
			m_nJournCnt=nJcount;
		}
	}
}
