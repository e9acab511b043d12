/*
 * Sends collection-agency commands to a server over one shared milproto connection and turns each
 * reply map into a Status value, a boolean or the raw map. Each public method calls sockInit to
 * open the connection on first use, then builds a "milcolagency" request whose PROTO entry names
 * the command, adds parameters, posts it and reads the reply. Report commands come in new and
 * update pairs, told apart by the PROTO value or by an isNew flag. The email commands flatten a
 * whole patron report into numbered request keys. Status codes in replies are integers that index
 * a fixed table inside Status.
 */
package com.taltalix.circ.collectagency;

import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronField;
import com.taltalix.connect.money;
import com.taltalix.milproto;
import com.taltalix.milproto.Request;
import com.taltalix.milstring;
import com.taltalix.util.DateUtil;

import java.util.Collection;
import java.util.Map;

public class CollectagencyProtocol{

    /**
     * Set once by sockInit and shared by every call; the email methods post on it without calling
     * sockInit themselves because _createEmailReq already has.
     */
    private static milproto m_Milproto;

    private static milstring m_String = milstring.getInstance();

    /**
     * Request parameter names for the setting id, setting name and patron record number, shared by
     * putSettingInfo and the patron-level commands.
     */
    private static final String SETTING_ID = "settingNum";
    private static final String SETTING_NAME_ID = "settingName";
    private static final String PREC_ID = "precNum";

    /**
     * A closed set of outcome values; callers compare instances by identity, as
     * enterCollectionAgencyMode does with ==, so new instances should not be created for existing
     * meanings.
     */
    public static class Status{
        protected String m_sStatus;
        /**
         * When true, toString appends CONTACT_III after two spaces.
         */
        protected boolean m_bContactIII = false;

        public static final Status OK = new Status("Ok");
        public static final Status UNKNOWN_PROTOCOL_RESPONSE = new Status("Unknown response from server.", true);
        public static final Status INVALID_SETTING = new Status("The selected setting is invalid");
        public static final Status OUT_DATED_SETTING = new Status("The selected setting is out of date");
        public static final Status FAILED_TO_OPEN_TMP_FILE = new Status("Cannot open temporary file to create report.", true);
        public static final Status MAILER_FAILED_TO_SEND = new Status("Mailer failed to send report.", true);
        public static final Status SQL_FAILED = new Status("Database server failed");
        public static final Status MAILER_FAILED_SEND_AND_BACKUP_FAILED = new Status("Mailer failed to send and back up report.", true);
        public static final Status FAILED_TO_OPEN_DB = new Status("Failed to open database connection", true);
        public static final Status INVALID_PATRON = new Status("The submitted patron record is invalid");
        public static final Status BUSY_PATRON = new Status("The patron record is busy");
        public static final Status REPORT_BACKUP_FAILED = new Status("Error creating backup report.", true);

        /**
         * Assigned after the Status constants above, which is harmless because it is read only in
         * toString, never during construction.
         */
        public static final String CONTACT_III = m_String.getString("Please contact Innovative to check set up.");

        /**
         * Array position is the wire code: the server's "0" means OK, "9" means INVALID_PATRON and
         * "11" means REPORT_BACKUP_FAILED, so reordering or inserting entries changes how every
         * reply is read.
         */
        private static final Status[] VALID_STATUS_ARRAY = {OK,
                                                            UNKNOWN_PROTOCOL_RESPONSE,
                                                            INVALID_SETTING,
                                                            OUT_DATED_SETTING,
                                                            FAILED_TO_OPEN_TMP_FILE,
                                                            MAILER_FAILED_TO_SEND,
                                                            SQL_FAILED,
                                                            MAILER_FAILED_SEND_AND_BACKUP_FAILED,
                                                            FAILED_TO_OPEN_DB,
                                                            INVALID_PATRON,
                                                            BUSY_PATRON,
                                                            REPORT_BACKUP_FAILED
        };

        protected Status(String status){
            this(status, false);
        }

        protected Status(String status, boolean bConatctIII){
            // The message is localized once, when the constant is created, not on each toString
            // call.
            m_sStatus = m_String.getString(status);
            m_bContactIII = bConatctIII;
        }

        public String toString(){
            if (m_bContactIII){
                return m_sStatus+"  "+CONTACT_III;
            }
            else{
                return m_sStatus;
            }
        }

        /**
         * Null, non-numeric and out-of-range text all give UNKNOWN_PROTOCOL_RESPONSE; for example
         * "12" is past the last index 11 and "-1" is below zero, while "3" gives
         * OUT_DATED_SETTING.
         */
        public static Status parseStatusString(String str){
            int i = 0;
            try{
                i = Integer.parseInt(str);
            }
            catch(NumberFormatException excep){
                return UNKNOWN_PROTOCOL_RESPONSE;
            }
            if (i<0 || i>=VALID_STATUS_ARRAY.length){
                return UNKNOWN_PROTOCOL_RESPONSE;
            }
            else{
                return VALID_STATUS_ARRAY[i];
            }
        }
    }

    /**
     * Opens the permanent connection only when the field is still null, so later calls reuse it.
     */
    private static void sockInit(){
      if(m_Milproto == null)
        m_Milproto = milproto.getPermanentConnection();
    }

    /**
     * A fresh request per call keeps parameters from one command out of the next.
     */
    private static Request createRequest(){
        return new milproto.Request("milcolagency");
    }

    /**
     * The reply is returned unparsed, so the caller must read its keys.
     */
    public static Map toggleExclusionState(int patronRecNum){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","TOGGLEEXCLUSION");
        req.put(PREC_ID, patronRecNum);
        Map response = m_Milproto.sendPost(req);
        return response;
    }

    public static boolean isPatronExcluded(int patronRecNum){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","ISPATRONEXCLUDED");
        req.put(PREC_ID, patronRecNum);
        Map response = m_Milproto.sendPost(req);
        // Only the exact string "true" counts; a missing key or any other value yields false.
        String status = (String)response.get("excluded");
        if (status != null && status.equals("true")){
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Prepare and send commands identify the setting by both its id and its name through
     * putSettingInfo.
     */
    public static Status prepareNewReport(ColagencyRecord setting){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","PREPARENEW");
        putSettingInfo(req, setting);
        Map response = m_Milproto.sendPost(req);
        return getStatus(response);
    }

    public static Status prepareUpdateReport(ColagencyRecord setting){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","PREPAREUPDATE");
        putSettingInfo(req, setting);
        Map response = m_Milproto.sendPost(req);
        return getStatus(response);
    }

    public static Status sendUpdateReport(ColagencyRecord setting){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","SENDUPDATE");
        putSettingInfo(req, setting);
        Map response = m_Milproto.sendPost(req);
        return getStatus(response);
    }


    public static Status sendNewReport(ColagencyRecord setting){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","SENDNEW");
        putSettingInfo(req, setting);
        Map response = m_Milproto.sendPost(req);
        return getStatus(response);
    }


    /**
     * Numbers each patron's values into keys such as patron0_name and patron1_name, and each extra
     * report field into pairs such as patron0_field0_key and patron0_field0_value; when isNew is
     * false, fines, payments, status and removal time are added.
     */
    private static Request _createEmailReq(boolean isNew, ColagencyRecord setting, Collection<ColagencyPatron> report){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","EMAILREPORT");
        req.put("isNew", isNew);
        req.put("from", setting.getEmailSource());
        req.put("to", setting.getEmailTo());
        req.put("subject", setting.getEmailSubject());
        req.put("cc", setting.getCcEmail());
        // Numbering follows the collection's iteration order, so the server sees patrons in that
        // order starting at zero.
        int lineIx = 0;

        StringBuffer fineString;
        int fineIx;
        int fieldIx;

        for(ColagencyPatron line: report){
            req.put("patron" + lineIx + "_recnum", line.getPatronKey().getRecordNumber());
            req.put("patron" + lineIx + "_name", line.getFullName());
            req.put("patron" + lineIx + "_phone", line.getPhone());
            req.put("patron" + lineIx + "_ptype", line.getPtype().shortValue());
            req.put("patron" + lineIx + "_homeLib", line.getHomeLibrary());
            // Amounts are sent as money-formatted text rather than raw numbers.
            req.put("patron" + lineIx + "_owedAmt", new money(line.getOwedAmt()).toString());
            // A null item cost is sent as an empty string so the key is always present.
            if (line.getTotalItemCostAmt() == null){
                req.put("patron" + lineIx + "_totalItemCost", "");
            }
            else{
                req.put("patron" + lineIx + "_totalItemCost", new money(line.getTotalItemCostAmt()).toString());
            }
            // Unlike item cost, a null first fine date leaves the key out entirely.
            if (line.getFirstFineDate() != null){
                    req.put("patron" + lineIx + "_firstFineAssessed", DateUtil.dateToFmtStringWithTime(line.getFirstFineDate()));
            }
            if (! isNew){
                fineString = new StringBuffer();
                fineIx = 0;
                // Joins fines with commas and no trailing separator; for example ["a","b"] gives
                // "a,b" and an empty list gives "".
                for(String oneFine: line.getFines()){
                    if (fineIx > 0){
                        fineString.append(",");
                    }
                    fineString.append(oneFine);
                    fineIx++;
                }
                req.put("patron" + lineIx + "_fines", fineString.toString());
                // A null returned-billed amount is sent as a zero amount, so the key is always
                // present in update reports.
                if (line.getReturnedBilledMaterial() != null){
                    req.put("patron" + lineIx + "_returnedBilledItem", new money(line.getReturnedBilledMaterial()).toString());
                }
                else{
                    req.put("patron" + lineIx + "_returnedBilledItem", new money(0L).toString());
                }
                req.put("patron" + lineIx + "_chargesPaid", new money(line.getChargesPaidAmt()).toString());
                req.put("patron" + lineIx + "_chargesWaived", new money(line.getChargesWaivedAmt()).toString());
                req.put("patron" + lineIx + "_newCharges", new money(line.getNewChargesAmt()).toString());
                req.put("patron" + lineIx + "_sysRemoved", new money(line.getSysRemovedAmt()).toString());
                req.put("patron" + lineIx + "_status", line.getStatus().getCode());
                // The removal time key appears only when a time is set.
                if (line.getTimeRemoved() != null){
                    req.put("patron" + lineIx + "_timeRemoved", line.getTimeRemoved().toString());
                }
            }
            // The field index restarts at zero for each patron.
            fieldIx = 0;
            for(ColagencyPatronField field: line.getReportFields()){
                req.put("patron" + lineIx + "_field" + fieldIx +"_key", field.getKey());
                req.put("patron" + lineIx + "_field" + fieldIx +"_value", field.getValue());
                fieldIx++;
            }
            lineIx++;
        }
        return req;
    }

    /**
     * Relies on _createEmailReq having opened the connection before this post.
     */
    public static Status emailNewReport(ColagencyRecord setting, Collection<ColagencyPatron> report){
        Request req = _createEmailReq(true, setting, report);
        Map<String, String> response = m_Milproto.sendPost(req);
        return getStatus(response);
    }

    public static Status emailUpdateReport(ColagencyRecord setting, Collection<ColagencyPatron> report){
        Request req = _createEmailReq(false, setting, report);
        Map<String, String> response = m_Milproto.sendPost(req);
        return getStatus(response);
    }

    /**
     * Sends isNew as true; removeUpdatePatron sends the same command without the isNew key at all.
     */
    public static Status removeNewPatron(int patronRecNum){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","REMOVEPATRON");
        req.put(PREC_ID, patronRecNum);
        req.put("isNew", true);
        Map map = m_Milproto.sendPost(req);
        return getStatus(map);
    }

    public static Status removeUpdatePatron(int patronRecNum){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","REMOVEPATRON");
        req.put(PREC_ID, patronRecNum);
        Map map = m_Milproto.sendPost(req);
        return getStatus(map);
    }

    /**
     * Only OK counts as entering the mode; any other status, including an unreadable reply, gives
     * false.
     */
    public static boolean enterCollectionAgencyMode(){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","ENTERMODE");
        Map response = m_Milproto.sendPost(req);
        return(getStatus(response) == Status.OK);
    }

    /**
     * The server's reply is ignored, so a failed exit is not reported to the caller.
     */
    public static void exitCollectionAgencyMode(){
        sockInit();
        Request req = createRequest();
        req.put("PROTO","EXITMODE");
        m_Milproto.sendPost(req);
        return;
    }

    /**
     * A reply without a "status" key passes null on and ends as UNKNOWN_PROTOCOL_RESPONSE.
     */
    private static Status getStatus(Map protocolResponse){
        return Status.parseStatusString((String)protocolResponse.get("status"));
    }

    private static void putSettingInfo(Request req, ColagencyRecord setting){
        req.put(SETTING_ID, setting.getID());
        req.put(SETTING_NAME_ID, setting.getName());
    }
}
