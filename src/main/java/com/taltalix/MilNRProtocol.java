/*
 * Wraps each requests-manager command in a milproto.Request sent over one shared permanent
 * connection, and turns the reply map into the shape each caller wants: booleans, counts, lists,
 * strings, or EnumMaps keyed by PAGE_INDEX. Most calls check the reply's status field against "ok"
 * before reading other keys; the match is exact in some methods and case-insensitive in others.
 * Failures come back as sentinel return values and through the static m_bFailedToConnect flag,
 * which only setFailToConnect can clear. Static state also holds the instance type fetched once
 * during class initialization and the paging list last returned by viewRequest.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.nr.mediate.NRMediatedRequest;
import com.taltalix.nr.page.NRPageRequestsPanel;
import com.taltalix.nr.stat.NRStatPanel;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Protocol commands sent to milserver via milproto to request data for the
 * interlibrary resource sharing requests manager. The commands are prefixed
 * with "nr_".
 */
public final class MilNRProtocol {

    //  ---------------------------------------
    //  Constants
    //  ---------------------------------------

    /**
     * Fields of a request and the keys under which they are returned by
     * milserver.
     */
    public static enum PAGE_INDEX {
        /**
         * Each constant carries the reply key its value is read from; setElement and
         * setTimeElement look a constant up by that key, so changing a key here changes which
         * reply field fills that column.
         */
        ARTICLEID ("articletitle"),
        AUTHORID ("author"),
        CANCELNOTEID ("cancelnote"),
        CITATIONSOURCE ("citationsource"),
        CODENID ("coden"),
        COMMENTSID ("comment"),
        CURRENTPAGEDID ("paged_at"),
        CURRENTPAGEDPOS ("current"),
        DAYID ("day"),
        EISSNID ("eissn"),
        ENDID ("endpage"),
        ISSNID ("issn"),
        ISSUEID ("issue"),
        JOURNALID ("journaltitle"),
        LASTACTIONID ("lastactiondate"),
        MEDSTATEID ("mediationstate"),
        DELIVERYID ("delivery_method"),
        MONTHID ("month"),
        NUMBERID ("number"),
        PAGEDSTATEID ("pagedstate"),
        PATRONEMAIL ("pemail"),
        PATRONID ("precnum"),
        PATRONPREFID ("patpref"),
        PATRONTYPE ("cptype"),
        PICKUPKEYID ("pickupkey"),
        PICKUPLOCID ("pickuploc"),
        PINSTID ("pinst"),
        QUARTERID ("quarter"),
        /**
         * REQUESTID and STATUSID have empty keys and are never looked up by key:
         * transferCheckinRequestDataToEnumMap fills REQUESTID from the requestid reply field, and
         * each EnumMap-returning command writes STATUSID itself.
         */
        REQUESTID (""),
        REQUESTURLID ("requesturl"),
        SEASONID ("season"),
        STAFFNOTEID ("staffnote"),
        STARTID ("startpage"),
        STATUSID (""),
        VOLUMEID ("volume"),
        YEARID ("year");
        
        /**
         * Key used for reply lookups; getKey is protected, so only this package and subclasses
         * read it.
         */
        private final String m_sKey;
        PAGE_INDEX(final String sKey) { m_sKey = sKey; }
        protected final String getKey() { return m_sKey; }
    }

    /**
     * Holder filled by getRecordInfo from a record-info reply; its setters are protected, so
     * outside this package it is read-only, and each field stays null when the command fails or
     * the reply lacks the key.
     */
    public static class RecInfo {
        private transient String m_sHoldings = null;
        private transient String m_sCallNum = null;
        private transient String m_sBranchName = null;
        /**
         * Left null unless the caller asked for these fields and the reply carried an erm_fields
         * list; getRecordInfo stores its own copy of that list.
         */
        private transient List<String> m_ERMFields = null;

        public String getBranchName() { return m_sBranchName; }
        public String getCallNum() { return m_sCallNum; }
        public List<String> getERMFields() { return m_ERMFields; }
        public String getHoldings() { return m_sHoldings; }

        protected void setBranchName(String sBranchName) {
            m_sBranchName = sBranchName;
        }
        protected void setCallNum(String sCallNum) { m_sCallNum = sCallNum; }
        protected void setERMFields(List<String> ERMFields) {
            m_ERMFields = ERMFields;
        }
        protected void setHoldings(String sHoldings) {
            m_sHoldings = sHoldings;
        }
    };

    // FORMAT OF DATES SHOWN ON THE REQUESTS MANAGER
    public static final String DATEFMT =
        new envvariables().getDateFmt();
    /**
     * Public names reusable by callers; REQUEST_ID is also the key this class sends with most
     * single-request commands.
     */
    public static final String EMAIL = "email";
    public static final String PATRON_ID = "patronid";
    public static final String PATRON_NAME = "pname";
    public static final String REQUEST_ID = "requestid";

    /**
     * Localized message lookup, used to build CANNOT_UPDATE and CANT_CONNECT_CENTRAL once, when
     * the class loads.
     */
    private static final milstring m_String = milstring.getInstance();
    /**
     * Connection used by every command here except setCentral's getillcentral lookup, which opens
     * a data connection instead. It must be initialized before m_sMode, whose initializer already
     * sends a command through it.
     */
    private static final milproto m_Milproto = milproto.getPermanentConnection();
    /**
     * Changed only through setFailToAccess; no command in this class touches it.
     */
    private static boolean m_bFailedToAccess = false;
    /**
     * Raised by failing commands and never lowered except through setFailToConnect, so a true
     * value may come from any earlier command until it is reset.
     */
    private static boolean m_bFailedToConnect = false;
    /**
     * Replaced wholesale by each successful viewRequest with the reply's pagedlist, which may be
     * null; milnrGetPagingList hands out this reference.
     */
    private static List<String> m_vPagingList = new ArrayList<String>();
    /**
     * Fetched once during class initialization by getMiloptInstType, so loading the class costs a
     * server round trip, and a failed call leaves "" here for the life of the class.
     */
    private static final String m_sMode = getMiloptInstType();

    /**
     * Field separator used by createUpdateRequestProtocolDataString: the character with code 2.
     */
    private static final String CTRL_B = "\2";

    /**
     * Command names (the NR_ values) and request or reply parameter names; CANNOT_UPDATE and
     * CANT_CONNECT_CENTRAL are localized text, and CANT_CONNECT_CENTRAL takes one %s for the
     * central server name.
     */
    private static final String
        ADVISORY = "advisory",
        BAD_PAGED_VALUE = "-1",
        CANCEL_ID = "cancelid",
        CANCEL_NOTE = "cancel_note",
        CANNOT_UPDATE = MilNRProtocol.m_String.getString("Cannot update the request"),
        CANT_CONNECT_CENTRAL = MilNRProtocol.m_String.getString("Cannot Connect to Central Server %s"),
        CANT_PARSE_COUNT = "%s: Failed to parse processed request count.",
        CANT_PARSE_STATUS = "can't parse paging status: %s",
        CENTRAL_NOT_SET =
           "Central server not set in mil_opt file",
        DATA_MODIFIED = "data_modified",
        DELIVERY_METHOD = "delivery_method",
        EMAIL_ADDED = "email_added",
        END_DATE = "enddate",
        ERROR = "error",
        FALSE = "false",
        INST = "inst",
        MEDIATION_MODE = "mediation_mode",
        MESSAGE = "message",
        MILNR_FAILED_TOTAL =
           "Milnr: Could not determine database total.",
        NR_AGENCY_LIST = "nr_agency_list",
        NR_CANCEL_LIST = "nr_cancel_list",
        NR_CANCEL_MEDIATED_REQUEST = "nr_cancel_mediated_request",
        NR_CANCEL_PATRON_REQUEST = "nr_cancel_patron_request",
        NR_CENTRAL = "nr_central",
        NR_CHECKIN_STATUS = "nr_checkin_status",
        NR_CHECK_PRINT_PAGED_DATA = "nr_query_print_status",
        NR_COPYRIGHT_INFO = "nr_copyright_info",
        NR_FIRST_STAT_DATE = "nr_get_first_stat_date",
        NR_HAS_LLR = "nr_has_llr",
        NR_INTRANSIT_DETAILS = "nr_intransit_details",
        NR_LLR_LIST = "llr_list",
        NR_MEDIATED_REQUEST_TO_LLR = "nr_med_to_llr",
        NR_MILOPT_INST_TYPE = "nr_milopt_inst_type",
        NR_PAGESLIP_COPYRIGHT = "nr_pageslip_copyright",
        NR_PATRON_EMAIL = "nr_patron_email",
        NR_PATRON_REQUESTS = "nr_patron_requests",
        NR_PICKUP_CONFIG = "nr_pickup_config",
        NR_PROCESS_PAGED_DATA = "nr_process_paged_requests",
        NR_REQUESTS_SUBMIT = "nr_submit",
        NR_REQUESTS_TO_LLR = "nr_to_llr",
        NR_REQUEST_ALL_MEDIATED_DATA = "nr_request_mediateddata",
        NR_REQUEST_CHECKIN_DATA = "nr_checkin_request",
        NR_REQUEST_INTRANSIT = "nr_request_intransit",
        NR_REQUEST_PAGED_DATA = "nr_request_pageddata",
        NR_REQUEST_PATRONS = "nr_request_patrons",
        NR_REQUEST_VIEW = "nr_request_view",
        NR_STATS = "nr_database_info",
        NR_STATS_CREATEFILE = "nr_create_statfile",
        NR_STATS_DELETEFILE = "nr_delete_statfile",
        NR_STAT_TOTALS = "nr_stat_totals",
        NR_SUBMIT_LIST = "submit_list",
        NR_UPDATE_MEDIATED_REQUEST = "nr_update_mediated_request",
        NR_UPDATE_PRINT_PAGED_DATA = "nr_update_print_status",
        NR_UPDATE_STAFF_NOTE = "nr_update_staff_note",
        OK = "ok",
        PAGED = "paged",
        REASON = "reason",
        REQUEST_INFO = "request_info",
        REQUESTER_ID = "requesterid",
        REQUESTS_CANCELLED = "requests_cancelled",
        REQUESTS_FILLED = "requests_filled",
        REQUESTS_INTRANSIT = "requests_intransit",
        REQUESTS_MEDIATED = "requests_mediated",
        REQUESTS_NEW = "requests_new",
        REQUESTS_PAGED = "requests_paged",
        REQUESTS_TO_LLR = "requests_to_llr",
        SAVE_ONLY = "save_only",
        STAFF_NOTE = "staff_note",
        START_DATE = "startdate",
        STAT_END_DATE = "stat_enddate",
        STAT_START_DATE = "stat_startdate",
        STATFILE_NAME = "statfile_name",
        STATUS = "status",
        SUCCESS = "success",
        TRUE = "true",
        USAGE_CHECK = "do_usage_check";

    // Maximum number of copyright lines read from the response
    private static final int COPYRIGHTREQUEST_MAXDATA = 12;

    //  -------------------------------
    //  Protocol commands
    //  -------------------------------

    protected static int borrowingInstitutionHasLLR() {
        // getString yields "" when the call fails and the has_llr value, possibly null, when it
        // succeeds.
        final String has_llr =
            getString(NR_HAS_LLR, null, null, "has_llr");

        // Three-way result: -1 for a failed call, 1 for exactly "true", and 0 for anything else,
        // including "false" or a missing has_llr value.
        return ("".equals(has_llr))
            ? -1
            : (TRUE.equals(has_llr))
                ? 1
                : 0;
    }

    /**
     * Cancel an NR Mediated request
     *
     * @param mediatedRequest
     * @param pReason
     * @param bEmailAdded - boolean flag indicating whether something else
     *          calling this method added an email address to
     *          mediatedRequest
     * @param bDataModified - boolean flag indicating whether something else
     *          calling this method also modified the information
     *          in mediatedRequest 
     *
     * @return Map containg parameters returned from central server
     */
    public static Map<String, String> cancelMediatedRequest(
        final NRMediatedRequest mediatedRequest,
        final NRSystemConfigInfo.Reason pReason,
        final boolean bEmailAdded, final boolean bDataModified ) {
        // Sends the reason text and id together with the full serialized request, so the server
        // also receives any edits along with the two change flags.
        final milproto.Request req =
            new milproto.Request(NR_CANCEL_MEDIATED_REQUEST);

        req.put(REQUEST_ID, mediatedRequest.getRequestId());
        req.put(CANCEL_NOTE, pReason.getReasonText());
        req.put(CANCEL_ID, pReason.getReasonId());
        req.put( EMAIL_ADDED, bEmailAdded );
        req.put( DATA_MODIFIED, bDataModified );
        req.put(REQUEST_INFO,
            createUpdateRequestProtocolDataString(mediatedRequest));

        // Reply table: success true plus any server reason when status is exactly "ok"; otherwise
        // success false with a fixed message. No failure flag is raised here.
        final Map<String, String> response = m_Milproto.sendPost(req);
        final Map<String, String> table = new HashMap<String, String>();
        final String status = (response == null) ? null : response.get(STATUS);

        if (response == null || status == null || !status.equals(OK)) {
            table.put(SUCCESS, FALSE);
            table.put(MESSAGE, "Unknown error");
        }
        else {
            updateTable(table, response);
        }
        return table;
    }

    /**
     * Call milserver with the cancel patron request command, flagged with
     * mediation mode when bMediationMode is true.
     * Return the number of requests processed. If central server can't be
     * connected to, set m_bFailedToConnect to true and return -1.
     */
    public static int cancelRequests(final List<String> requests,
        final NRSystemConfigInfo.Reason pReason, final boolean bMediationMode) {
        // The request ids go as one list parameter; processMilproto returns the processed count, 0
        // if it is missing or unparsable, or -1 with m_bFailedToConnect raised when no ok reply
        // arrives.
        final milproto.Request req =
            new milproto.Request(NR_CANCEL_PATRON_REQUEST);
        req.put(NR_CANCEL_LIST, requests);
        req.put(CANCEL_NOTE, pReason.getReasonText());
        req.put(CANCEL_ID, pReason.getReasonId());

        // Mediation mode is signalled only by the presence of this parameter; when the flag is
        // false nothing is sent.
        if (bMediationMode)
            req.put( MEDIATION_MODE, TRUE );

        return processMilproto(req, "CancelRequests");
    }

    /**
     * Cancel the requests without mediation mode.
     */
    public static int cancelRequestsForPatron(final List<String> requests,
        final NRSystemConfigInfo.Reason pReason) {
        return cancelRequests( requests, pReason, false );
    }

    public static EnumMap<PAGE_INDEX, String> checkinRequest(
        final String sID, final String sDeliveryMethod, final String sUrl,
        final String sOther, final boolean bNotifyPatron ) {
        // Marks a request as checked in with its delivery method, url, description and a notify
        // flag sent as "true" or "false". Only STATUSID is filled in the returned map: "0" for an
        // ok reply, "1" for advisory, "-1" for anything else, including no reply.
        final String sStatus = ERROR;
        final EnumMap<PAGE_INDEX, String> vData =
            new EnumMap<PAGE_INDEX, String>( PAGE_INDEX.class );
        int nReturn = -1;
        final milproto.Request req =
            new milproto.Request(NR_REQUEST_CHECKIN_DATA);
        req.put(REQUEST_ID, sID);
        req.put(DELIVERY_METHOD, sDeliveryMethod);
        req.put("url", sUrl);
        req.put("description", sOther);
        req.put("notify", bNotifyPatron ? TRUE : FALSE);
        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null) {
            final String sStatus1 = response.get(STATUS);

            if (sStatus1 != null) {
                if (sStatus1.equals(OK))
                    nReturn = 0;
                else if (sStatus1.equals(ADVISORY))
                    nReturn = 1;
            }
        }
        vData.put(PAGE_INDEX.STATUSID, Integer.toString(nReturn));
        return vData;
    }

    public static List<String> checkPagedPrintEntries(
        final List<NRPageRequestsPanel.RowInfo> vEntries) {
        // Sends the panel rows as a list under nrcent_query_print_list and returns the
        // nrcent_query_print_status list; see getList for the empty and null cases.
        return getList(NR_CHECK_PRINT_PAGED_DATA,
                       "nrcent_query_print_list",
                       vEntries,
                       "nrcent_query_print_status");
    }

    // Formats NRMediatedRequest fields with a <02> between fields in order
    // to send to central server through milproto
    private static String createUpdateRequestProtocolDataString(
        final NRMediatedRequest mediatedRequest) {
        // Builds 22 positional fields joined by 21 separators: the fifth field is always empty and
        // the email closes the string with no trailing separator. Because fields are matched by
        // position, inserting, removing or reordering an append shifts every later field. A null
        // getter result is appended as the text "null".
        final StringBuilder buffer = new StringBuilder();

        buffer.append(mediatedRequest.getRequestId()).append(CTRL_B);
        buffer.append(mediatedRequest.getCentralBiBNum()).append(CTRL_B);
        buffer.append(mediatedRequest.getJournalTitle()).append(CTRL_B);
        buffer.append(mediatedRequest.getArticleTitle()).append(CTRL_B);
        buffer.append(CTRL_B);
        buffer.append(mediatedRequest.getAuthor()).append(CTRL_B);
        buffer.append(mediatedRequest.getISSN()).append(CTRL_B);
        buffer.append(mediatedRequest.getEISSN()).append(CTRL_B);
        buffer.append(mediatedRequest.getCodeN()).append(CTRL_B);
        buffer.append(mediatedRequest.getStaffNote()).append(CTRL_B);
        buffer.append(mediatedRequest.getCitation()).append(CTRL_B);
        buffer.append(mediatedRequest.getVolume()).append(CTRL_B);
        buffer.append(mediatedRequest.getIssue()).append(CTRL_B);
        buffer.append(mediatedRequest.getNumber()).append(CTRL_B);
        buffer.append(mediatedRequest.getStartPage()).append(CTRL_B);
        buffer.append(mediatedRequest.getEndPage()).append(CTRL_B);
        buffer.append(mediatedRequest.getYear()).append(CTRL_B);
        buffer.append(mediatedRequest.getMonth()).append(CTRL_B);
        buffer.append(mediatedRequest.getDay()).append(CTRL_B);
        buffer.append(mediatedRequest.getQuarter()).append(CTRL_B);
        buffer.append(mediatedRequest.getSeason()).append(CTRL_B);
        buffer.append(mediatedRequest.getEmail());
        return buffer.toString();
    }

    public static boolean deleteStatisticsFile(final String sFile) {
        // True only when the server answers with status exactly "ok".
        return getBoolean(NR_STATS_DELETEFILE,
                          STATFILE_NAME,
                          sFile);
    }

    public static List<String> findPatrons(final String sKey,
                                           final String sValue) {
        // sKey names the search field and sValue its value; the result is the patronlist reply
        // list.
        return getList(NR_REQUEST_PATRONS,
                       sKey,
                       sValue,
                       "patronlist");
    }

    protected static List<String> getAgencyList(final String sType) {
        // Agency names of the given type, read from the agency_list reply value.
        return getList(NR_AGENCY_LIST,
                        "type",
                        sType,
                        "agency_list");
    }

    public static Map<String, List<String>> getAllMediatedData() {
        // Every value in the returned table is a list, so success and message are wrapped in
        // one-element lists.
        final milproto.Request req =
            new milproto.Request(NR_REQUEST_ALL_MEDIATED_DATA);
        final Map<String, Object> response = m_Milproto.sendPost(req);
        final Map<String, List<String>> table =
            new HashMap<String, List<String>>();
        final String status =
            (response == null) ? null : (String)response.get(STATUS);
        
        // On success the configuration values in the same reply are pushed into NRSystemConfigInfo
        // before returning.
        if (response != null && status != null && status.equals(OK)) {
            List<String> vs = new ArrayList<String>(1);
            vs.add(TRUE);
            table.put(SUCCESS, vs);
            final Object temp_mediated_data =
                response.get("nrcent_mediated_request_list");

            // mediatedData is left out when the reply has no nrcent_mediated_request_list, so the
            // key can be absent even on success.
            if (temp_mediated_data != null) {
                @SuppressWarnings("unchecked")
                List<String> data = (List<String>)temp_mediated_data;
                table.put("mediatedData", data);
            }
            setSystemInfo(response);
        }
        else {
            // No reply and a non-ok status are treated alike: the message names the central server
            // read from the options cache, and m_bFailedToConnect is raised.
            List<String> vs = new ArrayList<String>(1);
            vs.add(FALSE);
            final loginOptions managerOpts = optionscache.getInstance();
            final String sCentral =
                managerOpts.getValue( OptionKey.NR_CENTRAL );

            table.put(SUCCESS, vs);
            List<String> vc = new ArrayList<String>( 1 );
            vc.add( String.format( CANT_CONNECT_CENTRAL, sCentral ) );
            table.put(MESSAGE, vc );
            m_bFailedToConnect = true;
        }
        return table;
    }

    public static RecInfo getBibInfo(final String sRecnum) {
        // Record info without ERM fields and without a code parameter.
        return getRecordInfo("nr_bib_info",
                             sRecnum,
                             null,
                             false);
    }

    private static boolean getBoolean(final String target,
                                         final String key,
                                         final Object value) {
        // Shared helper for yes/no commands: adds one parameter, list or string, when key is
        // non-null and reports true only for status exactly "ok". It never touches the failure
        // flags.
        final milproto.Request req = new milproto.Request(target);
        String sStatus = null;

        if (key != null)
            putValue(req, key, value);

        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null)
            sStatus = response.get(STATUS);
        return (sStatus != null && sStatus.equals(OK)) ? true : false;
    }

    public static RecInfo getCheckinInfo(final String sRecnum,
                                         final String sCode) {
        // Adds the code parameter when sCode is non-empty and asks for ERM fields only when the
        // has_erm setting, read with false as default, is on.
        return getRecordInfo("nr_checkin_info",
                             sRecnum,
                             sCode,
                             EOFactory.getEOBoolean("has_erm", false));
    }

    public static String getCheckinStatus(final String sRequestId) {
        // Returns one of two fixed sentinels or the server's checkin status:
        // FAILED_TO_QUERY_CENTRAL_SERVER, also raising m_bFailedToConnect, when there is no reply;
        // DATABASE_QUERY_FAILED when status is not exactly "ok"; otherwise checkin_status, which
        // is null if absent.
        final milproto.Request req = new milproto.Request(NR_CHECKIN_STATUS);
        String rt = "FAILED_TO_QUERY_CENTRAL_SERVER";
        
        req.put(REQUEST_ID, sRequestId);
        final Map<String, String> response = m_Milproto.sendPost(req);

        if (response == null) {
            m_bFailedToConnect = true;
        } else {
            final String sStatus = response.get(STATUS);

            if (sStatus != null && sStatus.equals(OK)) {
                //querying the central server told us a status
                final String sCheckinStatus = response.get("checkin_status");
                rt = sCheckinStatus;
            } else {
                rt = "DATABASE_QUERY_FAILED";
            }
        }
        return rt;
    }

    public static Map<String, Object> getCopyrightInfo( final String sStartDate,
        final String sEndDate, final String sAgency, final String sSortKey,
        final String sSortOrder, final int nStart, final int nEnd ) {
        final milproto.Request req = new milproto.Request(NR_COPYRIGHT_INFO);

        req.put(START_DATE, sStartDate);
        req.put(END_DATE, sEndDate);
        req.put(INST, sAgency);
        req.put("sortkey", sSortKey);
        req.put("sortorder", sSortOrder);
        req.put("start", nStart);
        req.put("stop", nEnd);

        // Returns the raw reply map when status matches ok in any case, or null otherwise; a
        // missing reply also gives null but raises no flag.
        Map<String, Object> response = m_Milproto.sendPost(req);

        if (response != null) {
            final String sStatus = (String)response.get(STATUS);

            if (sStatus == null || !sStatus.equalsIgnoreCase(OK))
                response = null;
        }
        return response;
    }

    private static Hashtable<String, ? extends String> getData(final String target) {
        // Parameterless fetch shared by getIntransitRequests and getPickupLocData. Returns the
        // reply as a Hashtable, or null with m_bFailedToConnect raised when there is no reply or
        // its status is not exactly "ok".
        final milproto.Request req = new milproto.Request(target);
        Map<String, ? extends String> response = m_Milproto.sendPost(req);

        if (response != null) {
            final String sStatus = response.get(STATUS);

            if (sStatus == null || !sStatus.equals(OK)) {
                m_bFailedToConnect = true;
                response = null;
            }
        } else
            m_bFailedToConnect = true;
        return (Hashtable<String, String>)response;
    }

    public static boolean getFailToAccess() {
        return m_bFailedToAccess;
    }

    public static boolean getFailToConnect() {
        return m_bFailedToConnect;
    }

    // Returns "" and sets m_bFailedToConnect when no date was returned.
    protected static String getFirstStatDate(final boolean bLendingAndBorrowingReport) {
        // When bLendingAndBorrowingReport is true the call carries needed_for=b&l; otherwise no
        // parameter is sent, because getString skips a null key.
        final String sStartDate =
            getString(NR_FIRST_STAT_DATE,
                      bLendingAndBorrowingReport ? "needed_for" : null,
                      "b&l",
                      "first_stat_date");

        // A failed call returns "" and raises the flag; a successful reply without first_stat_date
        // gives null and leaves the flag alone.
        if ("".equals(sStartDate))
            m_bFailedToConnect = true;
        return sStartDate;
    }

    public static EnumMap<PAGE_INDEX, String>
    getIntransitRequestDetails(final String sRequestId) {
        // Unlike checkinRequest, STATUSID starts at 1, so any failure reads as "1" and only an ok
        // reply gives "0" with the request fields filled.
        final EnumMap<PAGE_INDEX, String> vData =
            new EnumMap<PAGE_INDEX, String>( PAGE_INDEX.class );
        int nReturn = 1;
        final milproto.Request req =
            new milproto.Request(NR_INTRANSIT_DETAILS);
        req.put(REQUEST_ID, sRequestId);
        final Map<String, String> response = m_Milproto.sendPost(req);

        if (response != null ) {
            final String sStatus = response.get(STATUS);

            if ( sStatus != null && sStatus.equals(OK)) {
                // Fills every checkin field, using "" for absent keys and a DATEFMT-formatted
                // last-action date.
                transferCheckinRequestDataToEnumMap( vData, response );
                nReturn = 0;
            }
        }
        vData.put(PAGE_INDEX.STATUSID, Integer.toString(nReturn));
        return vData;
    }

    public static Hashtable<String, ? extends String> getIntransitRequests() {
        return getData(NR_REQUEST_INTRANSIT);
    }

    private static List<String> getList(final String sTarget,
        final String sKey, final Object sValue, final String sListName) {
        // The default result is an empty list, returned when there is no reply or the status is
        // not ok in any case. On success the named reply value is returned as is, so it is null
        // when the key is missing.
        List<String> vlist = new ArrayList<>();
        final milproto.Request req = new milproto.Request(sTarget);
        putValue(req, sKey, sValue);
        @SuppressWarnings("unchecked")
        final Map<String, ?> response = m_Milproto.sendPost(req);

        if (response != null) {
            final String sStatus = (String)response.get(STATUS);

            if (sStatus != null && sStatus.equalsIgnoreCase(OK))
                vlist = (List<String>)response.get(sListName);
        }
        return vlist;
    }

    private static String getMiloptInstType() {
        // Used only by the m_sMode initializer; reads the prompt value.
        return getString(NR_MILOPT_INST_TYPE,
                         null,
                         null,
                         "prompt");
    }

    public static List<String> getPagedCopyrightRequest() {
        final String sStatus = ERROR;
        final List<String> vData = new ArrayList<String>();
        boolean bDataAdded = false;
        final milproto.Request req = new milproto.Request(NR_PAGESLIP_COPYRIGHT);
        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null) {
            final String sStatus1 = response.get(STATUS);

            if (sStatus1 != null && sStatus1.equals(OK))
                bDataAdded =
                    transferCopyrightRequestDataToVector(vData, response);
        }
        return bDataAdded ? vData : null;
    }

    public static List<String> getPagedData() {
        // Returns null and raises m_bFailedToConnect on no reply or a status other than exactly
        // "ok".
        final milproto.Request req =
            new milproto.Request(NR_REQUEST_PAGED_DATA);
        final Map<String, Object> response = m_Milproto.sendPost(req);
        List<String> ls = null;
        
        if (response == null)
            m_bFailedToConnect = true;
        else {
            final String sStatus = (String)response.get(STATUS);
            
            if (sStatus != null && sStatus.equals(OK)) {
                // Refreshes NRSystemConfigInfo from the same reply; the list itself may still be
                // null if nrcent_pageddata_list is absent.
                setSystemInfo(response);
                ls = (List)response.get("nrcent_pageddata_list");
            }
            else
                m_bFailedToConnect = true;
        }
        return ls;
    }

    public static List<String> getPatronRequests(final String sRequesterID) {
        // Requests of one requester, read from the requestlist reply value.
        return getList(NR_PATRON_REQUESTS,
                       REQUESTER_ID,
                       sRequesterID,
                       "requestlist");
    }

    public static String getPatronsEmail(final int nPrecNum) {
        // Sends the patron record number as precnum and returns patron_email, or null on failure
        // or when the key is missing.
        final milproto.Request req =
            new milproto.Request(NR_PATRON_EMAIL);
        String sNewEmail = null;
        req.put("precnum", nPrecNum);
        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null) {
            final String sStatus = response.get(STATUS);

            if (sStatus != null && sStatus.equals(OK))
                sNewEmail = response.get( "patron_email" );
        }
        return sNewEmail;
    }

    public static Hashtable<String, ? extends String> getPickupLocData() {
        // Pickup-location configuration; null with m_bFailedToConnect raised on failure.
        return getData(NR_PICKUP_CONFIG);
    }

    private static RecInfo getRecordInfo(final String target,
                                         final String sRecnum,
                                         final String sCode,
                                         final boolean bGetERMFields) {
        // Never returns null: on no reply or a non-ok status the returned holder has every field
        // null. target selects the command, nr_bib_info or nr_checkin_info from the two callers.
        final RecInfo erm = new RecInfo();
        String sBranchName = null;
        String sCallnum = null;
        String sHoldings = null;
        ArrayList<String> ERMFields = null;
        final milproto.Request req = new milproto.Request( target );
        req.put("recnum", sRecnum);

        // The code parameter is omitted for null or empty codes; getBibInfo always passes null.
        if (sCode != null && !sCode.isEmpty())
            req.put("code", sCode);

        final Map<String, ?> response = m_Milproto.sendPost(req);

        if (response != null) {
            final String sStatus = (String)response.get(STATUS);

            if (sStatus != null && sStatus.equals(OK)) {
                sHoldings = (String)response.get("holdings");
                erm.setHoldings(sHoldings);
                sBranchName = (String)response.get("branchname");
                erm.setBranchName(sBranchName);
                sCallnum = (String)response.get("callnum");
                erm.setCallNum(sCallnum);

                if (bGetERMFields) {
                    final List<String> ERMFieldsList =
                        (List<String>)response.get("erm_fields");
                    // Copying detaches the holder from the reply's list; a missing list stays
                    // null.
                    ERMFields = ERMFieldsList == null
                        ? null
                        : new ArrayList<String>(ERMFieldsList);
                    erm.setERMFields(ERMFields);
                }
            }
        }
        return erm;
    }

    public static EnumMap<NRStatPanel.AR_STATS, String> getStatInfo(final String sStart,
            final String sEnd, final String sLocation) {
        // Returns an empty map when the call fails. Dates are sent only when both are non-empty,
        // so a half-filled range queries with no dates at all.
        final EnumMap<NRStatPanel.AR_STATS, String> v =
            new EnumMap<NRStatPanel.AR_STATS, String>(NRStatPanel.AR_STATS.class);
        final milproto.Request req =
            new milproto.Request(NR_STATS);

        if (sStart != null && !sStart.isEmpty()
            && sEnd != null && !sEnd.isEmpty()) {
            req.put(STAT_START_DATE, sStart);
            req.put(STAT_END_DATE, sEnd);
        }
        final Map<String, String> response = m_Milproto.sendPost(req);

        if (response != null ) {
            final String sStatus = response.get(STATUS);

            if (sStatus.equals(OK)) {
                String sStartDate = null;
                String sTotal = null;
                int nDatabaseTotal = 0;

                // "all" in any case reads the system-wide start date and download total; any other
                // location reads the local ones. NR_DATE_BEGIN takes the system-wide start date in
                // both cases.
                if ("all".equalsIgnoreCase(sLocation)) {
                    sStartDate = response.get(STAT_START_DATE);
                    sTotal = response.get("stats_total");
                }
                else {
                    sStartDate = response.get("stat_local_startdate");
                    sTotal = response.get("stats_local_total");
                }
                v.put(NRStatPanel.AR_STATS.NR_DATE_BEGIN,
                      response.get(STAT_START_DATE));
                v.put(NRStatPanel.AR_STATS.NR_DATE_START, sStartDate );
                v.put(NRStatPanel.AR_STATS.NR_DOWNLOAD_TOTAL, sTotal );
                v.put(NRStatPanel.AR_STATS.NR_NEW,
                      response.get(REQUESTS_NEW));
                v.put(NRStatPanel.AR_STATS.NR_PAGED,
                      response.get(REQUESTS_PAGED));
                v.put(NRStatPanel.AR_STATS.NR_TRANSIT,
                      response.get(REQUESTS_INTRANSIT));
                v.put(NRStatPanel.AR_STATS.NR_FILLED,
                      response.get(REQUESTS_FILLED));
                v.put(NRStatPanel.AR_STATS.NR_CANCELLED,
                      response.get(REQUESTS_CANCELLED));
                v.put(NRStatPanel.AR_STATS.NR_MEDIATED,
                      response.get(REQUESTS_MEDIATED));
                v.put(NRStatPanel.AR_STATS.NR_LLR,
                      response.get(REQUESTS_TO_LLR));
                // The database total is the sum of the seven status counts, e.g. new 5, paged 2,
                // in transit 1, filled 10, cancelled 3, mediated 0, to-LLR 4 gives 25. A missing
                // or non-numeric count makes parseInt throw, so the total falls back to 0 and is
                // logged, even if some counts were already added.
                try {
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_NEW));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_PAGED));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_INTRANSIT));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_FILLED));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_CANCELLED));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_MEDIATED));
                    nDatabaseTotal +=
                        Integer.parseInt(response.get(REQUESTS_TO_LLR));
                } catch (NumberFormatException e) {
                    nDatabaseTotal = 0;
                    iiilog.sysprint( MILNR_FAILED_TOTAL);
                }
                v.put(NRStatPanel.AR_STATS.NR_DB_TOTAL,
                      String.valueOf(nDatabaseTotal));
            }
        }
        return v;
    }

    public static List<Object> getStatisticsFile(final String sStart,
        final String sEnd, final String sLocation, final String sFileType,
        final String sDelimiter) {
        // The result holds two entries on success, the file name and the line count as an Integer,
        // and is empty otherwise.
        final List<Object> v = new ArrayList<>(2);
        final milproto.Request req =
            new milproto.Request(NR_STATS_CREATEFILE);
        req.put(STAT_START_DATE, sStart );
        req.put(STAT_END_DATE, sEnd);
        req.put("location", sLocation);
        req.put("delimiter", sDelimiter);
        req.put("filetype", sFileType);
        final Map<String, String> response = m_Milproto.sendPost(req);

        if (response != null ) {
            final String sStatus = response.get(STATUS);

            if (sStatus.equals(OK)) {
                String sLines = response.get("statfile_lines");
                v.add(response.get(STATFILE_NAME));

                // A missing or empty line count becomes 0, so a reply without statfile_lines still
                // yields a count.
                if (sLines == null || sLines.isEmpty())
                    sLines = "0";
                v.add(Integer.valueOf(sLines));
            }
        }
        return v;
    }

    public static Map<String, String> getStatTotals(final String sStartDate,
        final String sEndDate) {
        // Reply map for the date range when status matches ok in any case; null otherwise, without
        // raising a flag.
        final milproto.Request req = new milproto.Request(NR_STAT_TOTALS);
        req.put(START_DATE, sStartDate);
        req.put(END_DATE, sEndDate);
        Map<String, String> response =
            m_Milproto.sendPost( req );

        if (response != null) {
            final String sStatus = response.get(STATUS);

            if (sStatus == null || !sStatus.equalsIgnoreCase(OK))
                response = null;
        }
        return response;
    }

    // Calls milserver with the command specified by target, adding key with
    // value when key is not null. Return value with key data_name when status
    // parameter of the returned value is "ok" else return "".
    private static String getString(final String target,
                                   final String key,
                                   final String value,
                                   final String data_name) {
        // The failure value is "", not null; borrowingInstitutionHasLLR and getFirstStatDate test
        // for it. A success reply lacking data_name yields null.
        String sData = "";
        final milproto.Request req = new milproto.Request(target);

        if (key != null)
            req.put(key, value);

        final Map<String, String> response = m_Milproto.sendPost(req);

        if (response != null) {
            final String sStatus = response.get(STATUS);

            if (sStatus != null && sStatus.equalsIgnoreCase(OK))
                sData = response.get(data_name);
        }
        return sData;
    }

    /**
     * Instance type cached at class initialization; no new call is made.
     */
    protected static String milnrGetInstType() { return m_sMode; }
    /**
     * Returns the shared reference itself, which each successful viewRequest replaces.
     */
    public static List<String> milnrGetPagingList() { return m_vPagingList; }

    // Used by cancelRequests and processRequests. Calls milserver with a POST
    // command. Return the number of request sent as indicated by
    // response's processed parameter, or 0 if it can't be parsed. Returns -1
    // and sets m_bFailedToConnect if milserver couldn't be accessed.
    private static int processMilproto(final milproto.Request req,
                                       final String sMethodName) {
        // The status match here ignores case, unlike the exact match in getData or getBoolean.
        String sStatus = null;
        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null) {
            sStatus = response.get(STATUS);

            if (sStatus != null && sStatus.equalsIgnoreCase(OK)) {
                int nProcessedCount = 0;
                String sProcessed = "";

                // Example: processed "3" gives 3, a missing value gives 0, and "abc" is logged
                // with the method name and also gives 0. Only no reply or a non-ok status reach
                // the -1 return below.
                try {
                    sProcessed = response.get("processed");
                    nProcessedCount = sProcessed == null
                                        ? 0
                                        : Integer.parseInt(sProcessed);
                } catch (NumberFormatException e) {
                    iiilog.sysprint(
                        String.format( CANT_PARSE_COUNT, sMethodName));
                }
                return nProcessedCount;
            }
        }
        m_bFailedToConnect = true;
        return -1;
    }

    public static String processPagedRequest(final String sData) {
        // Sends sData under the key sData and returns the reply's own status value: the
        // ok-matching text the server sent, e.g. "OK", or "" when the call failed.
        return getString(NR_PROCESS_PAGED_DATA,
                         "sData",
                         sData,
                         "status");
    }

    // Calls milserver with specified target and data.
    private static int processRequests(final List<String> requests,
                        final String sTarget, final String sListId,
                        final boolean bOverrideMode) {
        // The list goes under sListId; the usage-check parameter is added only when override mode
        // is off, so sendRequestsToLLR never asks for one.
        final milproto.Request req = new milproto.Request(sTarget);
        req.put(sListId, requests);

        if (!bOverrideMode)
            req.put(USAGE_CHECK, TRUE);
        return processMilproto(req, "ProcessRequests");
    }

    // Calls the appropriate put method of milproto.Request taking into account
    // whether the arg is a list or an object
    private static void putValue(final milproto.Request req, final String key,
                                 final Object value) {
        // A null value is not a List and goes to the string overload.
        if (value instanceof List)
            req.put(key, (List<String>)value);
        else
            req.put(key, (String)value);
    }

    public static int sendRequestsToLLR(final List<String> requests)
    {
        // Override is on, so no usage check is requested; returns the processed count, or -1 as in
        // processMilproto.
        return processRequests( requests,
                                NR_REQUESTS_TO_LLR,
                                NR_LLR_LIST,
                                true );
    }

    public static Map<String, String>
        sendRequestToLLR( final NRMediatedRequest mediatedRequest,
            final boolean bEmailAdded, final boolean bDataModified )
    {
        // Same reply shape as cancelMediatedRequest, but the failure message is the localized
        // CANNOT_UPDATE text.
        final milproto.Request req =
            new milproto.Request(NR_MEDIATED_REQUEST_TO_LLR);
        req.put(REQUEST_INFO,
                createUpdateRequestProtocolDataString(mediatedRequest));
        req.put( EMAIL_ADDED, bEmailAdded );
        req.put( DATA_MODIFIED, bDataModified );
        req.put(REQUEST_ID, mediatedRequest.getRequestId());
        final Map<String, String> response = m_Milproto.sendPost( req );
        final Map<String, String> table = new HashMap<String, String>();
        final String status = (response == null) ? null : response.get(STATUS);

        if (response != null && status != null && status.equals(OK))
            updateTable(table, response);
        else {
            table.put(SUCCESS, FALSE);
            table.put(MESSAGE, CANNOT_UPDATE);
        }
        return table;
    }

    public static boolean sendStaffNote( final String sReqId,
                                         final String sNote ) {
        final milproto.Request req =
            new milproto.Request(NR_UPDATE_STAFF_NOTE);
        req.put( REQUEST_ID, sReqId );
        req.put( STAFF_NOTE, sNote );
        String sStatus = null;
        // True only for an ok status in any case. A missing reply raises m_bFailedToConnect; a
        // non-ok status just returns false.
        final Map<String, String> response = m_Milproto.sendPost( req );

        if (response != null ) {
            sStatus = response.get( STATUS );
            return (sStatus != null && sStatus.equalsIgnoreCase( OK ))
                ? true
                : false;
        }
        m_bFailedToConnect = true;
        return false;
    }

    public static boolean setCentral() {
        // The central server is taken from the NR_CENTRAL option. When it is unset, the
        // getillcentral value is fetched over a separate data connection, and the method logs
        // CENTRAL_NOT_SET and fails if that value is missing or contains a colon.
        String sCentral = optionscache.getInstance().getValue( OptionKey.NR_CENTRAL );

        if (sCentral == null || sCentral.isEmpty()) {
            final milproto m = milproto.getDataConnection();
            final milproto.Request req = new milproto.Request( "getillcentral" );
            final Map<String, String> response = m.sendGet( req );
            String sCentralEnv = (response == null) ? null : response.get( "value" );

            if ( sCentralEnv == null || sCentralEnv.indexOf( ':' ) >= 0 ) {
                iiilog.sysprint(CENTRAL_NOT_SET);
                return false;
            }
        }
        // The value sent is sCentral as read from the option, also after the getillcentral check
        // above; a non-ok answer logs CENTRAL_NOT_SET and returns false.
        if (!getBoolean( NR_CENTRAL, NR_CENTRAL, sCentral ) ) {
            iiilog.sysprint( CENTRAL_NOT_SET);
            return false;
        }
        return true;
    }

    // Sets v[pi] to the value returned in response with the key pi.getKey() if
    // pi.getKey() has a value in response else sets it to "".
    private static void setElement(final Map<String, String> response,
        final EnumMap<PAGE_INDEX, String> vData, final PAGE_INDEX pi) {
        final String st = response.get(pi.getKey());
        vData.put(pi, (st == null) ? "" : st);
    }

    public static void setFailToAccess(final boolean bValue) {
        m_bFailedToAccess = bValue;
    }
    
    public static void setFailToConnect( final boolean bValue ) {
        m_bFailedToConnect = bValue;
    }
    
    protected static boolean setInst(final String sInst, final String sInstType) {
        // sInstType is the command name itself, with sInst sent as inst; true only for an exact ok
        // status.
        return getBoolean(sInstType,
                          INST,
                          sInst);
    }

    @SuppressWarnings("unchecked")
    private static void setSystemInfo( final Map<String, Object> response )
    {
        // Copies eleven configuration values from a successful reply into NRSystemConfigInfo;
        // missing keys are passed on as null. getAllMediatedData and getPagedData call this only
        // after an ok status.
        NRSystemConfigInfo.setPageSlipHeader(
            (String)response.get("page_slip_header"));
        NRSystemConfigInfo.setArielCaption(
            (String)response.get("ariel_caption"));
        NRSystemConfigInfo.setOdysseyCaption(
            (String)response.get("odyssey_caption"));
        NRSystemConfigInfo.setCentArielIPAddress(
            (String)response.get("cent_ariel_ip_address"));
        NRSystemConfigInfo.setCentArielPatronName(
            (String)response.get("cent_ariel_patron_name"));
        NRSystemConfigInfo.setRelease(
            (String)response.get("cent_release"));
        NRSystemConfigInfo.setMedToLLR(
            (String)response.get("med_to_llr"));
        NRSystemConfigInfo.setCentralServerName(
            (String)response.get("central_name"));
        NRSystemConfigInfo.setAppliesUsageRules(
            (String)response.get("applies_usage_rules"));
        NRSystemConfigInfo.setPassReasons(
            (List<String>)response.get("cent_pass_reasons"));
        NRSystemConfigInfo.setCancelReasons(
            (List<String>)response.get("cent_cancel_reasons"));
    }

    // Sets v[pi] to the date formatted with DATEFMT returned in response with
    // the key pi.getKey() If pi.getKey() doesn't have a value in response sets
    // it to "".
    private static void setTimeElement(final Map<String, String> response,
        final EnumMap<PAGE_INDEX, String> vData, final PAGE_INDEX pi) {
        final String st = response.get(pi.getKey());
        // A missing timestamp gives ""; otherwise the value is parsed by MilDenseTimestamp and
        // printed in DATEFMT, the date format read from envvariables at class load.
        vData.put(pi,
            (st == null) ? "" : new MilDenseTimestamp(st).toIIIFormat(DATEFMT));
    }

    /**
     * Call milserver with the submit command; a usage check is requested
     * unless bOverrideMode is true.
     */
    public static int submitRequests(final List<String> requests,
                                     final boolean bOverrideMode) {
        // Returns the processed count, or -1 with m_bFailedToConnect raised on failure.
        return processRequests( requests,
                                NR_REQUESTS_SUBMIT,
                                NR_SUBMIT_LIST,
                                bOverrideMode );
    }

    // This method transfers data contained in response into the map vData
    private static void transferCheckinRequestDataToEnumMap(
        final EnumMap<PAGE_INDEX, String> vData,
        final Map<String, String> response) {
        // REQUESTID is read straight from the requestid key because its PAGE_INDEX key is empty;
        // it stays null if absent, while each setElement field gets "" instead.
        vData.put(PAGE_INDEX.REQUESTID, response.get( REQUEST_ID ) );
        setElement(response, vData, PAGE_INDEX.ARTICLEID);
        setElement(response, vData, PAGE_INDEX.AUTHORID);
        setElement(response, vData, PAGE_INDEX.CITATIONSOURCE);
        setElement(response, vData, PAGE_INDEX.CODENID);
        setElement(response, vData, PAGE_INDEX.PATRONTYPE);
        setElement(response, vData, PAGE_INDEX.COMMENTSID);
        setElement(response, vData, PAGE_INDEX.DAYID);
        setElement(response, vData, PAGE_INDEX.EISSNID);
        setElement(response, vData, PAGE_INDEX.ENDID);
        setElement(response, vData, PAGE_INDEX.ISSNID);
        setElement(response, vData, PAGE_INDEX.ISSUEID);
        setElement(response, vData, PAGE_INDEX.JOURNALID);
        setElement(response, vData, PAGE_INDEX.MONTHID);
        setElement(response, vData, PAGE_INDEX.NUMBERID);
        setElement(response, vData, PAGE_INDEX.PAGEDSTATEID);
        setElement(response, vData, PAGE_INDEX.PATRONPREFID);
        setElement(response, vData, PAGE_INDEX.PATRONEMAIL);
        setElement(response, vData, PAGE_INDEX.PICKUPLOCID);
        setElement(response, vData, PAGE_INDEX.PATRONID);
        setElement(response, vData, PAGE_INDEX.QUARTERID);
        setElement(response, vData, PAGE_INDEX.REQUESTURLID );
        setElement(response, vData, PAGE_INDEX.SEASONID);
        setElement(response, vData, PAGE_INDEX.STAFFNOTEID);
        setElement(response, vData, PAGE_INDEX.STARTID);
        setElement(response, vData, PAGE_INDEX.VOLUMEID);
        setElement(response, vData, PAGE_INDEX.YEARID);
        // Only the last-action date is converted from the reply's timestamp into display form.
        setTimeElement(response, vData, PAGE_INDEX.LASTACTIONID);
    }

    /**
     * Copies the lines "line0", "line1", ... of response into vData, up to
     * COPYRIGHTREQUEST_MAXDATA lines, then drops trailing empty lines.
     *
     * @param vData
     * @param response
     * @return true if any non-empty line was kept
     */
    private static boolean transferCopyrightRequestDataToVector(final List<String> vData,
                                                                final Map<String, String> response) {
        // Trace: line0 "A", line1 "", line2 "" and no line3 adds three lines with i = 3; the
        // backward pass then removes the two empty ones and stops at "A", returning true. If all
        // lines are empty, each is removed until i reaches -1 and false is returned.
        int i = 0;
        String sLine = response.get("line" + i);

        // Stops at the first missing lineN, so a gap ends the read; line12 and beyond are never
        // added.
        while ( sLine != null && i < COPYRIGHTREQUEST_MAXDATA ) {
            vData.add( sLine );
            sLine = response.get("line" + ++i);
        }

        // i now equals the number of lines added and is decremented to point at the last one
        // before the trailing-blank pass.
        if ( i > 0 ) {
            sLine = vData.get( --i );

            while ( sLine == null || sLine.isEmpty() ) {
                if ( sLine != null )
                    vData.remove( i );

                if ( --i == -1 )
                    break;
                sLine = vData.get( i );
            }
        }
        return vData.isEmpty() ? false : true;
    }

    // Transfers the checkin data plus the view-only fields of response into
    // vData
    private static void transferViewRequestDataToEnumMap(
        final EnumMap<PAGE_INDEX, String> vData,
        final Map<String, String> response) {
        // Builds on the checkin fields and adds the seven fields only the view reply carries;
        // viewRequest is its only caller.
        transferCheckinRequestDataToEnumMap( vData, response );
        setElement(response, vData, PAGE_INDEX.CANCELNOTEID);
        setElement(response, vData, PAGE_INDEX.CURRENTPAGEDPOS);
        setElement(response, vData, PAGE_INDEX.DELIVERYID);
        setElement(response, vData, PAGE_INDEX.MEDSTATEID);
        setElement(response, vData, PAGE_INDEX.CURRENTPAGEDID);
        setElement(response, vData, PAGE_INDEX.PICKUPKEYID);
        setElement(response, vData, PAGE_INDEX.PINSTID);
    }

    public static Map<String, String>
        updateMediatedRequest(
            final NRMediatedRequest mediatedRequest,
            final boolean bEmailAdded, final boolean bDataModified,
            final boolean bOverrideMode,
            final boolean bSaveOnly ) {
        // Sends the full serialized request and change flags. A usage check is requested only when
        // neither override nor save-only mode is set.
        final milproto.Request req =
            new milproto.Request(NR_UPDATE_MEDIATED_REQUEST);
        req.put(REQUEST_INFO,
                createUpdateRequestProtocolDataString(mediatedRequest));
        req.put( EMAIL_ADDED, bEmailAdded );
        req.put( DATA_MODIFIED, bDataModified );
        req.put( SAVE_ONLY, bSaveOnly );

        if (!bOverrideMode && !bSaveOnly)
            req.put(USAGE_CHECK, TRUE);
        final Map<String, String> response = m_Milproto.sendPost(req);
        final Map<String, String> table = new HashMap<String, String>();
        final String status = (response == null) ? null : response.get(STATUS);

        if (response != null && status != null && status.equals(OK)) {
            updateTable(table, response);
            // paged is passed through when it parses as an int, e.g. "2" stays "2"; a missing
            // value or text such as "x" becomes "-1", and the unparsable case is logged.
            String paged = response.get(PAGED);

            if (paged == null)
                table.put(PAGED, BAD_PAGED_VALUE);
            else {
                try {
                    Integer.parseInt(paged);
                } catch (NumberFormatException e) {
                    iiilog.sysprint(String.format(CANT_PARSE_STATUS, paged));
                    paged = BAD_PAGED_VALUE;
                }
                table.put(PAGED, paged);
            }
        }
        else {
            // Failure covers both no reply and a non-ok status, and neither raises
            // m_bFailedToConnect.
            table.put(SUCCESS, FALSE);
            table.put(MESSAGE, CANNOT_UPDATE);
        }
        return table;
    }

    public static boolean updatePagedPrintEntries(final List<String> vEntries)
    {
        // Sends the entries as a list under update_paged_print_entries; true only for an exact ok
        // status.
        return getBoolean(NR_UPDATE_PRINT_PAGED_DATA,
                          "update_paged_print_entries",
                          vEntries);
    }

    /**
     * Marks table as successful and copies the reason from response, if any.
     *
     * @param table Map<String, String> to be update
     * @param response Map<String, String> to be used in the update of table
     */
    private static void updateTable(final Map<String, String> table,
                                    final Map<String, String> response) {
        // Clearing REASON first keeps a reason from an earlier use of the same table from
        // surviving when the new reply has none.
        final String reason = response.get(REASON);
        table.remove(REASON);
        table.put(SUCCESS, TRUE);

        if (reason != null)
            table.put(REASON, reason);
    }

    public static EnumMap<PAGE_INDEX, String>
       viewRequest(final String sID) {
        // Loads a full request by id, sent as recid. STATUSID is "0" with all view fields filled,
        // "1" for advisory with no fields, and "-1" otherwise.
        String sStatus = ERROR;
        int nReturn = -1;
        final EnumMap<PAGE_INDEX, String> vData =
            new EnumMap<PAGE_INDEX, String>(PAGE_INDEX.class);
        final milproto.Request req =
            new milproto.Request( NR_REQUEST_VIEW );
        req.put("recid", sID);
        @SuppressWarnings("unchecked")
        final Map<String, ?> response =
            (Map<String, ?>)m_Milproto.sendPost( req );

        if (response != null) {
            sStatus = (String)response.get(STATUS);

            if (sStatus != null) {
                if ( sStatus.equals( OK ) ) {
                    nReturn = 0;
                    transferViewRequestDataToEnumMap(
                        vData, (Map<String, String>) response);
                    // Only an ok reply replaces the shared paging list read by milnrGetPagingList;
                    // a reply without pagedlist sets it to null.
                    m_vPagingList = (List<String>)response.get("pagedlist");
                } else if ( sStatus.equals( ADVISORY ) )
                    nReturn = 1;
            }
        }
        vData.put(PAGE_INDEX.STATUSID, Integer.toString(nReturn));
        return vData;
    }

    /**
     * Static-only class: the private constructor blocks outside instantiation and clone always
     * throws.
     */
    private MilNRProtocol() {}

    @Override
    public Object clone()
    throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
