/*
 * Builds milproto requests for program registration and sends them, mostly as posts over one
 * shared permanent connection held in a static field. Each public method creates a request named
 * by one of the constants below and fills it with fields from its arguments, usually record IDs
 * turned into strings. It then sends the request. Most methods return the raw reply table for the
 * caller to read. changeOrder, sendConfirmation and sendBroadcast reduce the reply to true or
 * false through isStatusOk, and checkRoomConflict pulls out one field. getSectionActiveOpen alone
 * uses the data connection and a GET.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.calendar.EventOccurrence;
import com.taltalix.milproto;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <p>Title: MilProgRegProtocol.java </p>
 * <p>Description: milproto requests used by program registration</p>
 */
public class MilProgRegProtocol
{
	/* Milproto request datanames  */
	private static milproto	m_Milproto	= milproto.getPermanentConnection();
	/**
	 * Request names and the field keys they carry; these string values are what goes on the wire,
	 * so changing one changes what the server receives.
	 */
	private static final String SCAN_BARCODE			= "scan_barcode";
	private static final String SCAN_VIEWONLY_BARCODE	= "scan_viewonly_barcode";
	private static final String BARCODE					= "barcode";
	private static final String REGDESK_DONE			= "regdesk_done";
	private static			 final String GET_REGISTERED		= "get_registered";
	private static final String CANCEL_REGISTRATION		= "cancel_registration";
	private static final String SECTION					= "section";
	private static final String PATRON					= "patron";
	private static final String SPOTS            			= "spots";
	private static final String NOTES            			= "notes";
	private static final String WAITLIST         			= "waitlist";
	private static final String DEFER_EMAIL     			= "defer_email";
	private static final String REGISTERED_DATE			= "registered_date";
	private static final String ADD_REGISTRATION		= "add_registration";
	private static final String GET_ATTENDLIST			= "get_attendlist";
	private static final String GET_REGWAITLIST			= "get_regwaitlist";
	private static final String GET_SESSIONS	    		= "get_sessions";
	private static final String CHANGE_ORDER    			= "change_order";
	private static final String OLD_INDEX       			= "old_index";
	private static final String NEW_INDEX       			= "new_index";
	private static final String PROGRAM         			= "program";
	private static final String GET_SECTION_LIST		= "get_section_list";
	private static final String OLD_SECTION     			= "old_section";
	private static final String NEW_SECTION     			= "new_section";
	private static final String TRANSFER_REGISTRATION	= "transfer_registration";
	private static final String SEND_CONFIRMATION		= "send_confirmation";
	private static final String SEND_BROADCAST			= "send_broadcast";
	private static final String MESSAGE         			= "message";
	private static final String SUBJECT         			= "subject";
	private static final String EMAIL_ADDRS     			= "email_addrs";
	private static final String PROGRAM_NUMBER  			= "program_number";
	private static final String SECTION_NUMBER  			= "section_number";
	private static final String PATRON_NUMBER   			= "patron_number";
	private static final String CHECK_PBLOCK    			= "check_pblock";
	private static final String CHECK_ELIGIBILITY		= "check_eligibility";
	private static final String GET_MAX_MULTI_REG_INFO = "get_max_multi_reg_info";
	private static final String SCANVIEWONLYPATRON		= "scan_viewonly_patron";
	private static final String RECNUM                     = "recnum";
	
	private static final String CODE = "code";
	
	private static final String INCLUDEPASTSECTIONS = "includepastsections";
	
	private static final String GET_SECTION_REG_STATUS = "getsectionregstatus";
	private static final String SECTION_ID = "sectionId";
	
	private static final String GET_ROOM_CONFLICT = "check_room_conflict";
	private static final String ROOM_CODE = "room";
	private static final String START_TIME = "start_time";
	private static final String DURATION = "duration";
     
        private static final String GET_PAYMENT_METHOD = "get_payment_methods";
        private static final String SEND_REG_CONFIRM_EMAIL = "send_reg_confirm_email";
        private static final String MODIFY_ENTRY = "modify_entry";
	
	/**
	 * Scans the Patron
	 * @param sBarcode the Patron barcode
	 * @param bBarcodeValidation  unused
	 * @return Map[barcode, error, status]
	 */
	public static Hashtable scanBarcode(String sBarcode, boolean bBarcodeValidation)
	{
		// The request carries the barcode and, under gargv0, the mode AppContext reports at call
		// time, so a mode change between scans shows up on the next request.
		milproto.Request req = new milproto.Request(SCAN_BARCODE);
		req.put(BARCODE, sBarcode);
		// Append programmode garg, to retain which mode we are in
		req.put("gargv0",AppContext.getAppContext().getProgramMode());
		return (Hashtable) m_Milproto.sendPost(req);
	}//scanBarcode

	/**
	 * Scans the Patron
	 * @param sBarcode the Patron barcode
	 * @return Map[barcode, error, status]
	 */
	public static Hashtable scanViewOnlyBarcode(String sBarcode)
	{
		// Same fields as scanBarcode, sent under the view-only request name.
		milproto.Request req = new milproto.Request(SCAN_VIEWONLY_BARCODE);
		req.put(BARCODE, sBarcode);
		// Append programmode garg, to retain which mode we are in
		req.put("gargv0",AppContext.getAppContext().getProgramMode());
		return (Hashtable) m_Milproto.sendPost(req);
	}//scanViewOnlyBarcode

	/**
	 * Signals that program registration is done
	 * @return Hashtable containing ( error, status)
	 */
	public static Hashtable checkinDonePost()
	{
		// The request has no fields; only its name carries meaning.
		milproto.Request req = new milproto.Request(REGDESK_DONE);
		return (Hashtable) m_Milproto.sendPost(req);
	}//checkinDonePost

	/**
	 * Scans a patron for view-only access by record number
	 * @param sRecnum the patron record number
	 * @return the response
	 */
	public static Hashtable scanViewOnlyPatron(String sRecnum)
	{
		// Unlike the barcode scans, this identifies the patron by record number and sends no
		// program mode.
		milproto.Request req = new milproto.Request(SCANVIEWONLYPATRON);
		req.put(RECNUM, sRecnum);
		return (Hashtable) m_Milproto.sendPost(req);
	}//scanViewOnlyPatron
	
	/**
	 * Gets the registrations
	 * @param bIncludePastSections whether past sections are included
	 * @return the response
	 */
	public static Hashtable getRegistered(boolean bIncludePastSections)
	{
		milproto.Request req = new milproto.Request(GET_REGISTERED);
                // The flag goes in as a boolean value, whereas cancelRegistration sends its
                // waitlist flag as the text true.
                req.put(INCLUDEPASTSECTIONS, bIncludePastSections);
		return (Hashtable) m_Milproto.sendPost(req);
	}//getRegistered

	/**
	 * Sends the section, an optional patron, the spot count, the notes and both flags. The section
	 * is required because toString is called on it, while the patron key is left out when
	 * patronRecID is null. The spot count, notes and flags are always sent, so false values reach
	 * the server explicitly rather than by absence.
	 */
	public static Hashtable addRegistration(	RecordID sectionRecID,
														 		RecordID patronRecID,
																int nSpots,
																Vector notes,
																boolean bWaitlist,
																boolean bDeferEmail)
	{
		milproto.Request req = new milproto.Request(ADD_REGISTRATION);
		req.put(SECTION, sectionRecID.toString());
		if (patronRecID != null) {
			req.put(PATRON, patronRecID.toString());
			}
		req.put(SPOTS,nSpots);
		req.put(NOTES, notes);
		req.put(WAITLIST, bWaitlist);
		req.put(DEFER_EMAIL, bDeferEmail);
		return (Hashtable) m_Milproto.sendPost(req);
	}//addRegistration

        /**
         * Both IDs are required here, unlike addRegistration. The payment status vector is
         * optional and is left out of the request when null. The reply is returned as a Map
         * without a Hashtable cast.
         */
        public static Map sendRegConfirmEmail(RecordID sectionRecID,
                                                                RecordID patronRecID,
                                                                int RegistrationCnt,
                                                                int WaitlistCnt,
                                                                Vector RegNotes,
                                                                Vector PaymentStatus)
        {
            milproto.Request req = new milproto.Request(SEND_REG_CONFIRM_EMAIL);
                req.put(SECTION, sectionRecID.toString());
                req.put(PATRON, patronRecID.toString());
                req.put("reg_cnt",RegistrationCnt);
                req.put("waitlist_cnt",WaitlistCnt);
                req.put("reg_notes",RegNotes);
                if (PaymentStatus != null)
                        {
                         req.put("pay_status",PaymentStatus);
                        }
                return m_Milproto.sendPost(req);
        }

        
        /**
         * Uses a fixed suite value; no caller input goes into this request.
         */
        public static Map getPaymentMethod()
        {
          milproto.Request req = new milproto.Request(GET_PAYMENT_METHOD);
            req.put("suite","def");
            return m_Milproto.sendPost(req);
        }

        /**
         * Rewrites one entry identified by section and patron. Every argument is put into the
         * request, so the caller supplies the whole entry rather than only the changed parts. The
         * registered_date literal is the same key that REGISTERED_DATE names, and the waitlisted
         * flag goes as a boolean under WAITLIST.
         */
        public static Map updateRegWaitEntry(   RecordID sectionID, 
                                                RecordID patronID, 
                                                String reg_date, 
                                                String paid_date, 
                                                int amount_paid,
                                                String payment_method,
                                                String payment_note,
                                                String reg_note,
						boolean waitlisted)
        {
          milproto.Request req = new milproto.Request(MODIFY_ENTRY);

            req.put(SECTION, sectionID.toString());
            req.put(PATRON, patronID.toString());
            req.put("registered_date", reg_date);
            req.put("paid_date", paid_date);
            req.put("amount_paid", amount_paid);
            req.put("payment_method",payment_method);
            req.put("payment_note",payment_note);
            req.put("reg_note", reg_note);
	    req.put(WAITLIST, waitlisted);
          return m_Milproto.sendPost(req);
        }

	/**
	 * Cancels a Registration
	 * @param sectionRecID required
	 * @param PatronRecID optional can be null
	 * @param bWaitlist required
	 * @return Hashtable containing ( error, status)
	 */
	public static Hashtable cancelRegistration(    RecordID sectionRecID,
														RecordID PatronRecID,
														boolean bWaitlist,
                                                                                                    MilDenseTimestamp timestamp,
                                                                                                    boolean bNotToEmail)
	{
		milproto.Request req = new milproto.Request(CANCEL_REGISTRATION);
		req.put(SECTION, sectionRecID.toString());
		// Patron is optional and omitted when null.
		if (PatronRecID != null)
			req.put(PATRON,PatronRecID.toString());

		// The waitlist key is sent only when the flag is true, and then as the string true, so a
		// false flag is signalled by the key's absence.
		if (bWaitlist)
			req.put(WAITLIST, "true");
                // The timestamp is required, since toString is called on it; not_to_email is
                // always sent as a boolean.
                req.put(REGISTERED_DATE, timestamp.toString());
                req.put("not_to_email", bNotToEmail);

		return (Hashtable) m_Milproto.sendPost(req);
	}//cancelRegistration

	public static Hashtable getAttendList(RecordID id)
	{
		// Asks for one section's attend list, keyed by the section ID string; the reply is
		// returned unchanged.
		milproto.Request req = new milproto.Request(GET_ATTENDLIST);
		req.put(SECTION, id.toString());
		return (Hashtable) m_Milproto.sendPost(req);
	}//getAttendList

	public static Hashtable getRegWaitList(RecordID id, boolean waitlist)
	{
		// Without the flag the request has no waitlist key; with it, the key holds boolean true.
		milproto.Request req = new milproto.Request(GET_REGWAITLIST);
		req.put(SECTION, id.toString());
		if (waitlist)
		{
			req.put(WAITLIST, true);
		}
		return (Hashtable) m_Milproto.sendPost(req);
	}//getRegWaitList

	public static String checkRoomConflict(String locCode, String startTime, int duration)
	{
		// Converts the numeric duration to decimal text and delegates, e.g. 90 becomes "90".
		return checkRoomConflict (locCode, startTime, String.valueOf(duration));
	}
	
	public static String checkRoomConflict(String locCode, String startTime, String durationStr)
	{
		// Returns null either when the reply status is not ok or when the conflict field is absent
		// or empty, so any non-null result is a non-empty conflict value.
		milproto.Request req = new milproto.Request(GET_ROOM_CONFLICT);
		req.put(ROOM_CODE, locCode);
		req.put(START_TIME, startTime);
		req.put(DURATION, durationStr);
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		if(!isStatusOk(response))
			return null;
		String conflict = (String)response.get("conflict");
		// An empty conflict string is folded into null so callers test a single case.
		if (conflict != null && conflict.length() == 0)
			conflict = null;
		return conflict;
	}
	public static List getSessions(RecordID id)
	{
		milproto.Request req = new milproto.Request(GET_SESSIONS);
		req.put(SECTION, id.toString());
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
	  // The sessions vector from the reply is handed to MilProgUtil.getEventList for conversion
	  // into the returned list.
	  Vector vector = (Vector)response.get("sessions");
	  return MilProgUtil.getEventList( vector);
	}
	
	private static String getEventOccurenceProtocolString( EventOccurrence o)
	{
		// Encodes one occurrence as its start time text, a pipe, then the duration; for a start
		// that prints as S and a duration of 60 this gives S|60.
		return o.getStartTime().toString()+'|'+o.getDuration();
	}
	
	private static List getSessionListProtocolRepresentation( List sessions)
	{
		Iterator iterator;
		List list;
	  iterator = sessions.iterator();
		list = new LinkedList();
	  while ( iterator.hasNext())
	  	{
	  	EventOccurrence o;

	  	o = (EventOccurrence) iterator.next();
	  	list.add( getEventOccurenceProtocolString( o));
	  	}
	  return list;
	}


	public static boolean changeOrder(RecordID sectionId, int nOld, int nNew)
	{
		boolean retval;
		// Sends the section with the old and new positions; the result reports only whether the
		// reply status was ok.
		milproto.Request req = new milproto.Request(CHANGE_ORDER);
		req.put(SECTION, sectionId.toString());
		req.put(OLD_INDEX, nOld);
		req.put(NEW_INDEX, nNew);
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		retval = isStatusOk(response);
		return(retval);
		}//changeOrder

	public static Hashtable getSectionList(RecordID programID)
	{
		// The program ID string is the only field; the reply is returned as is.
		milproto.Request req = new milproto.Request(GET_SECTION_LIST);
		req.put(PROGRAM,programID.toString());
		return (Hashtable) m_Milproto.sendPost(req);
	}//getSectionList

	public static Hashtable transferRegistration(	RecordID oldSectionID,
																	RecordID newSectionID,
																	RecordID patronID,
																	MilDenseTimestamp registered_date,
																	boolean bWaitlist)
	{
		// Both sections, the patron and the registered date are required. As in getRegWaitList,
		// the waitlist key is absent unless the flag is true, and then holds boolean true.
		milproto.Request req = new milproto.Request(TRANSFER_REGISTRATION);
		req.put(OLD_SECTION,oldSectionID.toString());
		req.put(NEW_SECTION,newSectionID.toString());
		req.put(PATRON,patronID.toString());
		req.put(REGISTERED_DATE,registered_date.toString());
		if (bWaitlist)
			req.put(WAITLIST,bWaitlist);
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		return(response);
	}//transferRegistration

	public static boolean sendConfirmation(	RecordID programID,
														RecordID sectionID,
														RecordID patronRecID,
														Vector notes)
	{
		boolean retval;
		milproto.Request req = new milproto.Request(SEND_CONFIRMATION);
		// Unlike most requests here, the IDs go as record numbers under the *_number keys rather
		// than as full ID strings.
		req.put(PROGRAM_NUMBER,programID.getRecordNumber());
		req.put(SECTION_NUMBER,sectionID.getRecordNumber());
		req.put(PATRON_NUMBER,patronRecID.getRecordNumber());
		req.put(NOTES,notes);
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		retval = isStatusOk(response);
		return(retval);
	}//sendConfirmation


	public static boolean sendBroadcast(	String subject,
														String message,
														List emailAddrs,
														RecordID programID,
														RecordID sectionID)
	{
		boolean retval;
		// Addresses are passed as a list, and program and section as record numbers; success means
		// the reply status is exactly ok.
		milproto.Request req = new milproto.Request(SEND_BROADCAST);
		req.put(SUBJECT,subject);
		req.put(MESSAGE,message);
		req.put(EMAIL_ADDRS,emailAddrs);
		req.put(PROGRAM_NUMBER,programID.getRecordNumber());
		req.put(SECTION_NUMBER,sectionID.getRecordNumber());
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		retval = isStatusOk(response);
		return(retval);
	}//sendBroadcast

	public static Hashtable checkPatronBlock(RecordID patronID)
	{
		// The patron ID string is the only field; the reply is returned for the caller to inspect.
		milproto.Request req = new milproto.Request(CHECK_PBLOCK);
		req.put(PATRON,patronID.toString());
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		return(response);
	}//checkPatronBlock

	public static Hashtable checkPatronEligibility(String code, RecordID patronID)
	{
		// Sends the caller's code together with the patron ID string; the reply is returned
		// unchanged.
		milproto.Request req = new milproto.Request(CHECK_ELIGIBILITY);
		req.put(CODE, code);
		req.put(PATRON,patronID.toString());
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		return(response);
	}//checkPatronEligibility
	
	public static Hashtable getMaxMultiRegInfo(RecordID programID, RecordID sectionID, RecordID patronRecID)
	{
		// All three IDs are required, since toString is called on each.
		milproto.Request req = new milproto.Request(GET_MAX_MULTI_REG_INFO);
		req.put(PROGRAM,programID.toString());
		req.put(SECTION,sectionID.toString());
		req.put(PATRON,patronRecID.toString());
		Hashtable response = (Hashtable) m_Milproto.sendPost(req);
		return(response);
	}//getMaxMultiRegInfo

	private static boolean isStatusOk(Hashtable response)
	{
		String status;
		boolean retval;
		// True only for a status exactly equal to ok, compared case-sensitively; a missing status
		// or any other text, such as OK or error, yields false.
		status = (String)response.get("status");
		retval = false;

		if (status != null)
		{
			if (status.equals("ok"))
			{
				retval = true;
			}
		}
		return retval;
	}//isStatusOk
	
	public static SectionStatus getSectionActiveOpen(RecordID sectionID)
	{
		// The section goes as its record number under the sectionId key, and the request is sent
		// on the data connection as a GET rather than posted on the shared permanent connection.
		milproto.Request req = new milproto.Request(GET_SECTION_REG_STATUS);
		req.put(SECTION_ID, sectionID.getRecordNumber());
		
		Hashtable response = (Hashtable)milproto.getDataConnection().sendGet(req);
		
		String sectionStatus = (String) response.get("sectionstatus");
		// The sectionstatus text from the reply is turned into a SectionStatus by
		// SectionStatus.getStatus.
		return SectionStatus.getStatus(sectionStatus);
	}
}//MilProgRegProtocol
