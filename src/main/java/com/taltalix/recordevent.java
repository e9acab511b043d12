package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

import java.util.Collection;
import java.util.EventObject;

/** Record event
  */
public class recordevent extends EventObject {
    // --- IDs
    /** Stores constant for record submission.
      * @see #getID
      */
    public final static int SUBMIT          = 0;
    /** Stores constant for next record request */
    public final static int NEXT_RECORD     = 1;
    /** Stores constant for previous record request */
    public final static int PREV_RECORD     = 2;
    /** Stores constant for record selection. */
    public final static int SELECTED        = 3;
    /** Stores constant for quit request */
    public final static int QUIT            = 4;
    /** Stores constant for edit request */
    public final static int EDIT            = 5;
    /** Stores constant for view request */
    public final static int VIEW            = 6;
    /** Stores constant for create request */
    public final static int CREATE          = 7;
    /** Stores constant for make busy request */
    public final static int MAKE_BUSY       = 8;
    /** Stores constant for print request */
    public final static int PRINT           = 9;
    /** Stores constant for browse request */
    public final static int BROWSE          = 10;
    /** Stores constant for delete request */
    public final static int DELETE          = 11;
	/** Stores constant for clear request */
	public final static int CLEAR			= 12;
	/** Stores constant for "use this record" request */
	public final static int USE				= 13;
	/** Stores constant for replacement of the current record 
	  * in the current session with another record 
	  */
	public final static int REPLACED		= 14;
	/** Stores constant for a quit request for all edit screens */
	public final static int QUIT_EDIT		= 15;
	/** Stores constant for record submission from the invoice screen */
	public final static int SUBMITFROMINVOICE = 16;
	/** Stores constant for an event that indicates something was changed */
	public final static int CHANGED			=	17;
	/** Stores constant for adding an item to an invoice */
	public final static int ADD_ITEM_TO_INVOICE = 18;
	/** Stores constant for the rapid update screen to know when database has been updated */
	public final static int FROMRAPIDUPDATE	=	19;
	public final static int UPDATEHISTORYTABLE = 20;
	/** Stores constant for done updating */
	public final static int DONEUPDATING	=	21;
	/** Stores constant for items claimed on the claim screen */
	public final static int CLAIMED		=	22;
	/** Stores constant for claim order request */
	public final static int CLAIM_ORDER	=	23;
	/** Stores constant for a change of order status */
	public final static int ORDER_STATUS_CHANGED = 24;
	public final static int CLEAR_SUMMARY = 25;
	public final static int WIZARD_COMPLETE = 26;
	public final static int WIZARD_CANCEL = 27;
	
	/** Used to indicate the operator wishes to see the next record of the
	  * type specified in the record event.
	  */     
	public final static int NEXT_ATTACHED_RECORD = 28;
	public final static int SAVE_NEWRECS = 29;
	public final static int PREV_ATTACHED_RECORD = 31;
	public final static int SAVE_NEW_RECORD = 32;
	public final static int RECORDS_AVAILABLE = 33;
	public final static int DISPLAY_MEDIA = 34;
	public final static int CREATE_COPY = 35;
	public final static int CLOSE = 36;
	public final static int NEW_REC_TYPE = 37;
	public final static int NEW_INDEX_TYPE = 38;
	public final static int NEW_REV_FILE_SEL = 39;
	public final static int CANCEL_NEW_RECORD = 40;
	/**
	 * A link to a particular descriptor was removed.
	 */
	public final static int LINK_REMOVED = 41;

	// --- Data
	protected boolean m_bConsumed = false;
	protected int m_Id;
	protected Object m_Data;
	protected RecordID m_RecordID;
	protected WorkRec m_Record;

	// --- Functions

	/** Creates a new recordevent.
	  * @param source the origin of the event
	  * @param id the command id
	  * @param rec the target record
	  * @param data any other data associated with the event
	  */
	public recordevent(Object source, int id, WorkRec rec, Object data) {
		super(source);
		m_Id = id;
		m_Record = rec;
		m_RecordID = (rec != null) ?
			rec.getRecordID() : null;
		m_Data = data;
	}

	/** Creates a new recordevent.
	  * @param source the origin of the event
	  * @param id the command id
	  * @param rec the target record
	  */
	public recordevent(Object source, int id, WorkRec rec) {
		this(source, id, rec, null);
	}

	/** Creates a new recordevent.
	  * @param source the origin of the event
	  * @param id the command id
	  * @param recID the ID of the target record
	  * @param data any other data associated with the event
	  */
	public recordevent(Object source, int id, RecordID recID, Object data) {
		super(source);
		m_Id = id;
		m_RecordID = recID;
		m_Data = data;
	}

	/** Creates a new recordevent.
	  * @param source the origin of the event
	  * @param id the command id
	  * @param recID the ID of the target record
	  */
	public recordevent(Object source, int id, RecordID recID) {
		this(source, id, recID, null);
	}

	/** Creates a new recordevent.
	  * @param source the origin of the event
	  * @param id the command id
	  */
	public recordevent(Object source, int id) {
		this(source, id, (RecordID)null, null);
	}

	/** Gets the id associated with this recordevent.
	  */
	public int getID() {
		return m_Id;
	}

	/** Gets the target record for this recordevent.
	  */
	public WorkRec getRecord() {
		if(m_Record == null && m_RecordID != null) {

			m_Record = WorkRec.getRecord(this, m_RecordID, WorkRec.Op.READ);
			m_Record.load();
		}
		return m_Record;
	}

	/** Gets the target recordID for this recordevent.
	  */
	public RecordID getRecordID() {
		RecordID recID = m_RecordID;
		if(recID == null && m_Record != null)
			recID = m_Record.getRecordID();
		return recID;
	}

	/** Gets any other data associated with this recordevent.
	  */
	public Object getData() {
		return m_Data;
	}

	/** Consumes the recordevent.
	  */
	public void consume() {
		m_bConsumed = true;
	}

	/** Checks to see if the recordevent has been consumed.
	  */
	public boolean isConsumed() {
		return m_bConsumed;
	}

	/** Redirects the event without consuming it.
	  */
	public static recordevent redirect(recordevent e, Object source) {
		return new recordevent(source, e.getID(), e.getRecord(), e.getData());
	}

	public void prepareForGc() {
		if (m_Data != null) {
			if (m_Data instanceof Collection) {
				((Collection) m_Data).clear();
			}
			m_Data = null;
		}

		if (m_RecordID != null) {
			m_RecordID = null;
		}
	}

	public static String recordEventIdToString(int id) {
		switch (id) {
			case SUBMIT: return "SUBMIT";
			case NEXT_RECORD: return "NEXT_RECORD";
			case PREV_RECORD: return "PREV_RECORD";
			case SELECTED: return "SELECTED";
			case QUIT: return "QUIT";
			case EDIT: return "EDIT";
			case VIEW: return "VIEW";
			case CREATE: return "CREATE";
			case MAKE_BUSY: return "MAKE_BUSY";
			case PRINT: return "PRINT";
			case BROWSE: return "BROWSE";
			case DELETE: return "DELETE";
			case CLEAR: return "CLEAR";
			case USE: return "USE";
			case REPLACED: return "REPLACED";
			case QUIT_EDIT: return "QUIT_EDIT";
			case SUBMITFROMINVOICE: return "SUBMITFROMINVOICE";
			case CHANGED: return "CHANGED";
			case ADD_ITEM_TO_INVOICE: return "ADD_ITEM_TO_INVOICE";
			case FROMRAPIDUPDATE: return "FROMRAPIDUPDATE";
			case UPDATEHISTORYTABLE: return "UPDATEHISTORYTABLE";
			case DONEUPDATING: return "DONEUPDATING";
			case CLAIMED: return "CLAIMED";
			case CLAIM_ORDER: return "CLAIM_ORDER";
			case ORDER_STATUS_CHANGED: return "ORDER_STATUS_CHANGED";
			case CLEAR_SUMMARY: return "CLEAR_SUMMARY";
			case WIZARD_COMPLETE: return "WIZARD_COMPLETE";
			case WIZARD_CANCEL: return "WIZARD_CANCEL";	
			case NEXT_ATTACHED_RECORD: return "NEXT_ATTACHED_RECORD";
			case SAVE_NEWRECS: return "SAVE_NEWRECS";
			case PREV_ATTACHED_RECORD: return "PREV_ATTACHED_RECORD";
			case SAVE_NEW_RECORD: return "SAVE_NEW_RECORD";
			case RECORDS_AVAILABLE: return "RECORDS_AVAILABLE";
			case DISPLAY_MEDIA: return "DISPLAY_MEDIA";
			case CREATE_COPY: return "CREATE_COPY";
			case CLOSE: return "CLOSE";
			case NEW_REC_TYPE: return "NEW_REC_TYPE";
			case NEW_INDEX_TYPE: return "NEW_INDEX_TYPE";
			case NEW_REV_FILE_SEL: return "NEW_REV_FILE_SEL";
			case CANCEL_NEW_RECORD: return "CANCEL_NEW_RECORD";
			case LINK_REMOVED: return "LINK_REMOVED";
			default: return "Unknown ID: " + id;
		}
	}

	public String toString() {
		return	"recordevent(" +
			"m_Id = " + recordEventIdToString(m_Id) +
			" m_Data = " + m_Data +
			" m_RecordID = " + m_RecordID +
			" m_Record = " + m_Record +
			" m_bConsumed = " + m_bConsumed +
			")";
	}
}
