/*
 * Wraps each request to a remote service in static methods that share one connection, m_Milproto,
 * and turn its replies into hashtables for callers. Most methods build a milproto.Request from a
 * command name plus named parameters and pass it to processMildlprotoRequest. That helper sends
 * the request and copies back the status, then either the fields the caller asked for or the error
 * details. A few methods, such as setPickupLocation, statGetKeys and terminateSession, return the
 * raw reply cast to a string table. doStatPollQuery builds its own table of byte arrays.
 * statusToString turns the state constants into display labels.
 */
package com.taltalix;

import java.util.Hashtable;
import java.util.Vector;

public class mildlprotocol {    
        
    /**
     * One connection object, created when the class loads, that every method below posts through
     * with sendPost; no method opens or closes a connection of its own.
     */
    public static milproto m_Milproto = milproto.getPermanentConnection();
    
    /**
     * Command names (the "dl_" values) and parameter names sent to the service, kept in one place
     * so every request spells them the same way.
     */
    protected static final String SET_PICKUP_LOCATION = "dl_set_pickup_loc_info";
    private static final String CENTRAL = "central";
    private static final String CHECKOUT_GET_KEYS = "dl_checkout_get_keys";
    private static final String CHECKOUT_GET_KEYS_FOR_PATRON = "dl_checkout_get_keys_for_patron";
    private static final String CHECKOUT_PROCESS_KEYS = "dl_checkout_process_keys";
    private static final String FROM_DATE = "from_date";
    private static final String GET_CENTRAL_PATRON_EO = "dl_get_central_patron_eo";
    private static final String GET_ENTRIES = "dl_get_entries";
    private static final String GET_INST_CODES = "dl_get_inst_codes";
    private static final String GET_SORTED_KEYS = "dl_get_sorted_keys";
    private static final String GET_STAT_START_DATE = "dl_get_stat_start_date";
    private static final String HOLDSHELF_GET_KEYS = "dl_holdshelf_get_keys";
    private static final String HOLDSHELF_PROCESS_KEYS = "dl_holdshelf_process_keys";
    private static final String ITEM_INST_CODES = "item_inst_codes";
    private static final String KEYS = "keys";
    private static final String MODE = "mode";
    private static final String P_INST_CODE = "p_inst_code";
    private static final String P_RECID = "p_recid";
    private static final String P_SEARCH_VALUE = "p_search_value";
    private static final String PICKUP_LOC_KEY = "pickup_loc_key";
    private static final String PMODE = "pmode";
    private static final String RECEIVE_GET_KEYS = "dl_receive_get_keys";
    private static final String RECEIVE_PROCESS_KEYS = "dl_receive_process_keys";
    private static final String RETURN_GET_KEYS = "dl_return_get_keys";
    private static final String RETURN_PROCESS_KEYS = "dl_return_process_keys";
    private static final String RETURN_UNKNOWN_ITEM = "dl_return_unknown_item";
    private static final String SEARCH_VALUE = "search_value";
    private static final String SORT_BY = "sort_by";
    private static final String SORT_ORDER = "sort_order";
    private static final String STAT_CANCEL_QUERY = "dl_cancel_query";
    private static final String STAT_GET_KEYS = "dl_stat_get_keys";
    private static final String STAT_POLL_QUERY = "dl_query_child";
    private static final String TERMINATE_SESSION = "dl_terminate_session";
    private static final String TO_DATE = "to_date";
    private static final String VALUE = "value";
    private static final String VALUE_TYPES = "value_types";
    /**
     * Public values that callers pass in or compare against: filter and sort values, the DL_ state
     * codes read by statusToString, and field names found in reply rows.
     */
    public static final String ALL = "all";
    public static final String ALL_STATE = "ALL";
    public static final String ASCENDING = "ASC";
    public static final String CANCELLED = "DL_CANCELLED";
    public static final String CHECKED_OUT = "DL_CHECKED_OUT";
    public static final String COMPLETED = "DL_COMPLETED";
    public static final String DESCENDING = "DESC";
    public static final String DL_INST_CODE = "dl_inst_code";
    public static final String DL_OWN = "dl_own";
    public static final String DL_PICKUP_LOC_KEY = "dl_pickup_loc_key";
    public static final String EXPIRED = "expired";
    public static final String ITEM_BARCODE = "i_barcode";
    public static final String ITEM_INST_CODE = "i_inst_code";
    public static final String ITEM_OWN = "item_own";
    public static final String ITEM_TITLE = "i_title";
    public static final String LIMIT = "limit";
    public static final String PATRON_NAME = "p_name";
    public static final String PICKUPLOCKEY = "pickuplockey";
    public static final String RECEIVED = "DL_RECEIVED";
    public static final String REQUESTED = "DL_REQUESTED";
    public static final String RETURNED = "DL_RETURNED";
    public static final String SHIPPED = "DL_SHIPPED";
    public static final String STATE = "state";
    public static final String TABLE = "table";
    
   /**
    * Copies the reply's status message into the result as a one-element vector. Nothing is added
    * when the reply is null or has no such key, because Hashtable.put rejects null values with a
    * NullPointerException.
    */
   private static void addStatusMessage(Hashtable<String, Object> rs, Hashtable<String, Vector<String>> table, String key){
        String statmsg = (rs == null) ? null : (String) rs.get(key);
        if (statmsg != null){
        Vector<String> vs = new Vector<String> (1);
        vs.add(statmsg);
        table.put(key, vs);
        }
    }
    
    /**
     * Copies the vector stored under key from the reply into the result unchanged. A missing key
     * is skipped rather than stored, since a Hashtable cannot hold a null value.
     */
    @SuppressWarnings("unchecked")
    static void addTableEntry(Hashtable<String, Object> response, Hashtable<String, Vector<String>> table, String key){
        Vector<String> data = (Vector<String>) response.get(key);
        if (data != null) {
            table.put(key, data);
        }
    }
    /**
     * Sends the cancel command with no parameters and returns the reply as a string table without
     * further checks.
     */
    public static Hashtable<String, String> cancelStatQuery() {
        @SuppressWarnings("unchecked")
        Hashtable <String, String> response =
            (Hashtable <String, String>)
            m_Milproto.sendPost(
                new milproto.Request(STAT_CANCEL_QUERY)); 
        
        return response;
    }
    
    /**
     * Mode is always sent as "all" with an empty item search value, so only the patron mode and
     * patron value vary. On an "ok" status the result holds the "patron_info" and "keys" vectors.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> checkoutGetKeys(
        String p_mode, String p_value) {

        // These names are copied from the reply into the result; they are not sent to the service.
        String[] key_array = {"patron_info", "keys"};
        milproto.Request req = new milproto.Request(CHECKOUT_GET_KEYS); 
        req.put(MODE, ALL);
        req.put(SEARCH_VALUE, "");
        req.put(PMODE, p_mode);
        req.put(P_SEARCH_VALUE, p_value);
        Hashtable<String, Vector<String>> response = 
            
            processMildlprotoRequest(req, "status", "statmsg", key_array);
        
        return response;
    }
    /**
     * Same request as checkoutGetKeys, plus the patron record id and institution code, so the keys
     * can be narrowed to one known patron.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>>
        checkoutGetKeysForPatron(
        String p_mode, String p_value,
        String p_recid, String p_inst_code) {

        String[] key_array = {"patron_info", "keys"};
        milproto.Request req = new milproto.Request(CHECKOUT_GET_KEYS_FOR_PATRON); 
        req.put(MODE, ALL);
        req.put(SEARCH_VALUE, "");
        req.put(PMODE, p_mode);
        req.put(P_SEARCH_VALUE, p_value);
        req.put(P_RECID, p_recid);
        req.put(P_INST_CODE, p_inst_code);
        Hashtable<String, Vector<String>> response =
                
                processMildlprotoRequest(req, "status", "statmsg", key_array);
    return response;
    }

    /**
     * Sends the given keys for processing and names the fields wanted for each. The same names are
     * passed in VALUE_TYPES and then copied back out of an "ok" reply, so adding a field means
     * adding it to key_array alone.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> checkoutProcessKeys(
        Vector<String> keyList) {
        String[] key_array =
            {"sql_MySQL_key", "i_title", "i_stand_title", "i_barcode",
             "i_inst_code", "i_db_state", "sql_trans_date", "i_pickup_exp_date",
             "err_mesg", "i_message", "i_duedate", "p_name"};
        milproto.Request req = new milproto.Request(CHECKOUT_PROCESS_KEYS); 
        req.put(KEYS, keyList);

        // VALUE_TYPES is sent as a Vector, so the field names are copied out of the array one by
        // one.
        Vector <String> v = new Vector <String> ();
        for (String s : key_array) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);
        
        Hashtable<String, Vector<String>> response =
                
                processMildlprotoRequest(req, "status", "statmsg", key_array);
    
    return response;
    }
    /**
     * Works like processMildlprotoRequest but stores every value as bytes and adds the "keys"
     * vector as sent by the service. The status is always stored under "status"; a null reply
     * counts as "error".
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<byte[]>> doStatPollQuery() {
        milproto.Request req = new milproto.Request(STAT_POLL_QUERY); 
        Hashtable<String, Object> rs = (Hashtable<String, Object>) m_Milproto.sendPost(req); 

        Hashtable<String, Vector<byte[]>> table  = new Hashtable<String, Vector<byte[]>> ();
        // Example: a null reply gives status "error", which falls to the else branch and stores
        // "Search polling error!" as the message.
        String status = (rs == null) ? "error" : (String) rs.get("status");
        Vector<byte []> vs = new Vector<byte []> ();
        vs.add(status.getBytes());
        table.put("status", vs);
        // The message, when there is one, goes in a vector of its own under "statmsg", at index 0.
        if (status.equals("running")) 
            return table;
        // While the status is "running", the table above returns with the status alone.
        if ("ok".equals(status)) {
            Vector<byte []> keys = (Vector<byte []>) rs.get(KEYS);
            // An "ok" reply without keys still yields an empty vector, so callers can read KEYS
            // without a null check.
            table.put(KEYS, (keys != null) ? keys : new Vector<byte []>());
        }
        else {
            // Any status other than "ok" or "running" lands here; a reply without a "statmsg"
            // entry leaves the table with the status only.
            String statmsg = (rs == null) ? "Search polling error!" : (String) rs.get("statmsg");
            if (statmsg != null){
                vs = new Vector<byte []> ();
                vs.add(statmsg.getBytes());
                table.put("statmsg", vs);
            }
        }
        return table;
    }
    /**
     * Returns the reply to the central patron command as a string table, unchecked.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, String> getCentralPatronEO(){
        Hashtable <String, String> reply = (Hashtable <String, String>)
                     m_Milproto.sendPost(new milproto.Request(GET_CENTRAL_PATRON_EO));
        return reply;
        }
    /**
     * Fetches rows for the keys from nStart up to, but not including, nEnd. Example: 30 keys with
     * nStart 20 and nEnd 40 clamp to subList(20, 30), so 10 keys are sent. nStart must lie between
     * 0 and the clamped end, or subList throws IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> getEntries(Vector<String> keyList, int nStart, int nEnd){
        String[] key_array = {"i_barcode","sql_trans_date","i_pickup_exp_date","err_mesg","i_duedate","i_message","i_db_state","sql_MySQL_key","p_name","i_inst_code","i_stand_title", "i_title"};
        milproto.Request req = new milproto.Request(GET_ENTRIES); 
            // The key list is sent as a subList view of the caller's vector, not as a copy.
            req.put(KEYS,keyList.subList(nStart, nEnd < keyList.size() ? nEnd : keyList.size()));
            Vector <String> v = new Vector <String> ();
            for (String s : key_array) {
                v.add(s);
            }
            req.put(VALUE_TYPES, v);
            Hashtable<String, Vector<String>> response =
                    
                    processMildlprotoRequest(req, "status", "statmsg",key_array);
        return response;
    }
    
   /**
    * Fetches one entry with a wider field list than getEntries, including patron, item and
    * pickup-location fields. All 23 names are both requested and copied from an "ok" reply.
    */
   @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> getEntryRaw(String key){
      String[] saList = { "sql_MySQL_key", "i_title", "i_barcode", "i_inst_code", "i_db_state", 
                            "sql_trans_date", "i_pickup_exp_date", "err_mesg", "i_message",
                            "p_name", "p_recid", "p_inst_code", "p_cent_ptype", "p_exp_date",
                            "i_recid", "i_author", "i_call_no", "i_note", "i_duedate",
                            "i_cent_itype", "dl_inst_code", "dl_pickup_loc_key", "dl_nna_date"
    };

        // The entries command takes a key list, so the single key is wrapped in a one-element
        // vector.
        milproto.Request req = new milproto.Request(GET_ENTRIES);
        Vector<String> keys = new Vector<String> ();
        keys.addElement(key);
        req.put(KEYS, keys);
        Vector <String> v = new Vector <String> ();
        for (String s : saList) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);
        Hashtable<String, Vector<String>> response =
                
                processMildlprotoRequest(req, "status", "statmsg", saList);
        
          return response;
    }
    
    /**
     * Sends the item institution codes string and, on "ok", returns only the "item_sites" vector.
     * A single name passed to the varargs helper arrives there as a one-element array.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> getInstCodes(String sCode){
        milproto.Request req = new milproto.Request(GET_INST_CODES); 
        req.put(ITEM_INST_CODES, sCode);
        Hashtable<String, Vector<String>> response =
                
                 processMildlprotoRequest(req, "status", "statmsg", "item_sites");
    
    return response;
    }
    /**
     * Asks the service to order the keys by sSortBy and sSortOrder (ASCENDING or DESCENDING) and
     * returns the "keys" vector on success.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> getSortedKeys(String sSortBy, String sSortOrder) {

        milproto.Request req = new milproto.Request(GET_SORTED_KEYS);
        req.put(SORT_BY, sSortBy);
        req.put(SORT_ORDER, sSortOrder);
        Hashtable<String, Vector<String>> response =
                
                 processMildlprotoRequest(req, "status", "statmsg", KEYS);
        
        
        return response;
      
    }
    /**
     * Uses the same entries command as getEntries, but adds a table parameter of "DL_LOG" and asks
     * for log fields such as old and new item state and transaction date. The range rules match
     * getEntries.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> getStatEntries(Vector<String> keyList, int nStart, int nEnd) {

        String[] key_array =
            {"i_cent_itype", "p_cent_ptype", "dl_inst_code", "i_inst_code",
             "sql_dl_log_key", "sql_MySQL_key", "i_db_state_new", "i_db_state_old",
             "p_inst_code", "dl_pickup_loc_key", "transdate",};
        milproto.Request req = new milproto.Request(GET_ENTRIES);   
         // Clamps nEnd to the list size before slicing, as getEntries does inline.
         nEnd = (nEnd < keyList.size()) ? nEnd : keyList.size();
        req.put(KEYS, keyList.subList(nStart, nEnd));
        req.put(TABLE, "DL_LOG");
        
        Vector <String> v = new Vector <String> ();
        for (String s : key_array) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);
        Hashtable<String, Vector<String>> response =
                
                processMildlprotoRequest(req, "status", "statmsg", key_array);
        
        return response;
        
    }

    /**
     * Returns the reply to the start-date command as a string table, unchecked.
     */
    @SuppressWarnings("unchecked")
   public static Hashtable<String, String> getStatStartDate() {
        
        return (Hashtable <String, String>)m_Milproto.sendPost(new milproto.Request(GET_STAT_START_DATE));
    }
    /**
     * On an "ok" status, returns the "pre_selected" and "keys" vectors for the given hold-shelf
     * mode.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> holdshelfGetKeys(String mode) {
        String[] key_array = {"pre_selected", "keys"};
        milproto.Request req = new milproto.Request(HOLDSHELF_GET_KEYS); 
        req.put(MODE, mode);
        Hashtable<String, Vector<String>> response =
            
            processMildlprotoRequest(req, "status", "statmsg", key_array);
        
        
        return response;
    }


    /**
     * Processes hold-shelf keys, requesting and copying back the same twelve fields as getEntries.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> holdshelfProcessKeys
    (Vector<String> keyList){

        String[] key_array =
            {"i_barcode", "sql_trans_date", "i_pickup_exp_date", "err_mesg",
             "i_duedate", "i_message", "i_db_state", "sql_MySQL_key",
             "p_name", "i_inst_code", "i_stand_title", "i_title"};
        milproto.Request req = new milproto.Request(HOLDSHELF_PROCESS_KEYS); 
        req.put(KEYS, keyList);

        Vector <String> v = new Vector <String> ();
        for (String s : key_array) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);

        Hashtable<String, Vector<String>> response =
            
            processMildlprotoRequest(req, "status", "statmsg", key_array);
        

    return response;
    }
    
    // Sends the request; on "ok" copies the listed keys from the reply, otherwise the status message and errors.
    private static Hashtable<String, Vector<String>> processMildlprotoRequest(milproto.Request req,String statuskey, String statmsgkey, String ... str) {
        
        // The reply is read as a map of objects; values under the requested names are later cast
        // to Vector<String> by addTableEntry.
        Hashtable<String, Object> rs = (Hashtable<String, Object>) m_Milproto.sendPost(req); 
        Hashtable <String, Vector<String>> table = new Hashtable <String, Vector<String>> ();
        // A null reply is treated as status "error", so the status entry is always present in the
        // result.
        String status =  (rs == null) ? "error" : (String) rs.get(statuskey);
        Vector<String> vs = new Vector<String> (1);
        vs.add(status);
        table.put(statuskey, vs);
        
        // Example: reply {status "ok", keys [a, b], statmsg "x"} with str {"keys"} gives {status
        // [ok], keys [a, b]}; the message is dropped on success.
        if(status.equals("ok")){
            // str is null when a caller passes (String[]) null, as returnUnknownItem does, so the
            // loop is guarded.
            if (str != null)
                for(String s : str)
                    addTableEntry(rs, table, s); 
        }
        else {
            // On failure only the message and "err_mesg" are copied; requested data fields are
            // not.
            addStatusMessage(rs, table, statmsgkey);
            addTableEntry(rs, table, "err_mesg");
        }

        return table;  
    }
    
    /**
     * Looks up keys to receive by mode and search value and returns the "keys" vector on success.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> receiveGetKeys(String mode, String value) {
        milproto.Request req = new milproto.Request(RECEIVE_GET_KEYS); 
        req.put(MODE, mode);
        req.put(SEARCH_VALUE, value);
        Hashtable<String, Vector<String>> response =
            
            processMildlprotoRequest(req, "status", "statmsg", KEYS);
        return response;
    }
    /**
     * Processes received keys, requesting and copying back the same twelve fields as
     * checkoutProcessKeys.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> receiveProcessKeys
    (Vector<String> keyList){
        String[] key_array =
            {"sql_MySQL_key", "i_title", "i_stand_title", "i_barcode",
             "i_inst_code", "i_db_state", "sql_trans_date", "i_pickup_exp_date",
             "err_mesg", "i_message", "i_duedate", "p_name"};
        milproto.Request req = new milproto.Request(RECEIVE_PROCESS_KEYS); 
        req.put(KEYS, keyList);
        
        Vector <String> v = new Vector <String> ();
        for (String s : key_array) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);
        Hashtable<String, Vector<String>> response = 
            processMildlprotoRequest(req, "status", "statmsg", key_array);
         return response;
    }
    /**
     * Looks up keys to return by mode and search value; on success the result holds "patron_info"
     * and "keys".
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> returnGetKeys(String mode, String value) {
        String [] key_array = {"patron_info", "keys"};
        milproto.Request req = new milproto.Request(RETURN_GET_KEYS); 
        req.put(MODE, mode);
        req.put(SEARCH_VALUE, value);        
        Hashtable <String, Vector<String>> response = processMildlprotoRequest(req, "status", "statmsg", key_array);
    return response;
    }
    
    /**
     * Processes returned keys with the same field list as checkoutProcessKeys and
     * receiveProcessKeys.
     */
    @SuppressWarnings("unchecked")
    public static  Hashtable<String, Vector<String>> returnProcessKeys
    (Vector<String> keyList){
        String[] key_array =
            {"sql_MySQL_key", "i_title", "i_stand_title", "i_barcode",
             "i_inst_code", "i_db_state", "sql_trans_date", "i_pickup_exp_date",
             "err_mesg", "i_message", "i_duedate", "p_name"};
        milproto.Request req = new milproto.Request(RETURN_PROCESS_KEYS);
        req.put(KEYS, keyList);
        Vector <String> v = new Vector <String> ();
        for (String s : key_array) {
            v.add(s);
        }
        req.put(VALUE_TYPES, v);
        Hashtable<String, Vector<String>> response = processMildlprotoRequest(req, "status", "statmsg", key_array);
    return response;
    }
    /**
     * Reports an item by institution code and barcode. The result carries only the status, plus
     * the message and "err_mesg" when the status is not "ok".
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Vector<String>> returnUnknownItem(String sInstCode, String sBarcode){
        milproto.Request req = new milproto.Request(RETURN_UNKNOWN_ITEM);
        req.put(ITEM_INST_CODE, sInstCode);
        req.put(ITEM_BARCODE, sBarcode);
        // The cast picks the varargs array form, so the helper sees a null array rather than a
        // single null name.
        Hashtable <String, Vector<String>> response = processMildlprotoRequest(req, "status", "statmsg", (String[]) null);
    return response;
    }
    /**
     * Sets the pickup location by its number and, when given, a central value.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, String> setPickupLocation(int nPickupLoc, String sCentral) {
        milproto.Request req = new milproto.Request(SET_PICKUP_LOCATION);
        // The number is sent as decimal text, for example 7 becomes "7".
        req.put(PICKUP_LOC_KEY, String.valueOf(nPickupLoc));
        // The central parameter is left out of the request entirely when sCentral is null or
        // empty.
        if ((sCentral != null) && (sCentral.compareTo("")!=0))
            req.put(CENTRAL, sCentral);
        
      Hashtable <String, String> response = (Hashtable <String, String>)m_Milproto.sendPost(req); 
    return response;
    }
    

    /**
     * Starts a statistics key search filtered by limit type and value, date range and state.
     * sSortBy and sSortOrder must not be null, because compareTo is called on them. Empty sort
     * values are simply not sent.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, String> statGetKeys(String sLimit, String sLimitValue,
                         String sFromDate, String sToDate, String sStatus,String sSortBy, String sSortOrder) {
        milproto.Request req = new milproto.Request(STAT_GET_KEYS);
        req.put(LIMIT, sLimit);
        req.put(VALUE, sLimitValue);
        req.put(FROM_DATE, sFromDate);
        req.put(TO_DATE, sToDate);
        req.put(STATE, sStatus);
        // An empty string leaves SORT_BY out of the request rather than sending a blank value.
        if (sSortBy.compareTo("")!=0) {
            req.put(SORT_BY, sSortBy);
        }
        if (sSortOrder.compareTo("")!=0)
            req.put(SORT_ORDER, sSortOrder);
        Hashtable <String, String> response = (Hashtable <String, String>)m_Milproto.sendPost(req);
    return response;
    }
    /**
     * Maps each DL_ state constant to its display label; CANCELLED shows as "Owning Cancelled".
     * status must not be null, since compareTo is called on it.
     */
    public static String statusToString(String status) {
        if (status.compareTo(REQUESTED) == 0)
            return "Requested";
        else if (status.compareTo(RECEIVED) == 0)
            return "Received";
        else if (status.compareTo(CHECKED_OUT) == 0)
            return "Checked out";
        else if (status.compareTo(SHIPPED) == 0)
            return "Shipped";
        else if (status.compareTo(RETURNED) == 0)
            return "Returned";
        else if (status.compareTo(COMPLETED) == 0)
            return "Completed";
        else if (status.compareTo(CANCELLED) == 0)
            return "Owning Cancelled";

        // Unknown states, including ALL_STATE, yield an empty string rather than an error.
        return "";
    }
    /**
     * Sends the terminate command and returns the reply as a string table; m_Milproto itself is
     * not reset here.
     */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, String> terminateSession() {
        Hashtable <String, String> response = (Hashtable <String, String>)
             m_Milproto.sendPost(new milproto.Request(TERMINATE_SESSION));    
         return response;}    
        
}
