/*
 * Sends patron login and access checks to the server as check_mfaccess requests over a milproto
 * data connection, and turns block codes in returned messages into configured text. checkLogin and
 * checkAccess differ only in command_type and patron fields, and each returns the response's
 * return_code unchanged.
 */
package com.taltalix.metafind;

import com.taltalix.eo;
import com.taltalix.milproto;

import java.util.Map;

import org.apache.log4j.Logger;

public class MFAccess {
    private static Logger m_logger = Logger.getLogger(MFAccess.class.getName());
    
    
    public static String checkLogin( String sAccountId,
                                      String sClientPcIP,
                                      String sPatronName,
                                      String sBarcode,
                                      String sPin) {
        
        // The PIN is masked in the log, while the other arguments are written as given.
        m_logger.debug("checkLogin - " + sAccountId + ", " + sClientPcIP + ", " + sPatronName + ", " + sBarcode + ", ****");
        
        boolean bEo_patron_pin = eo.getEOBoolean("patron_pin", false);
        
        milproto milprotoCon = milproto.getDataConnection();
        milproto.Request req = new milproto.Request("check_mfaccess");
        req.put("command_type", "checklogin");
        req.put("account_id", sAccountId);
        req.put("client_pc_ip", sClientPcIP);
        req.put("name", sPatronName);
        req.put("barcode", sBarcode);
        // The pin is sent only when bEo_patron_pin is true; otherwise the request carries no pin
        // field at all.
        if (bEo_patron_pin)
            req.put("pin", sPin);

        Map mapResponse = milprotoCon.sendPost(req);
        // Map.get gives null when the response has no return_code, and that null is returned as
        // the status.
        String sStatus = (String) mapResponse.get("return_code");
        m_logger.debug(sStatus);

        return sStatus;
    }

    
    public static String checkAccess( String sAccountId,
                                      String sClientPcIP ) {
        
        m_logger.debug("checkAccess - " + sAccountId + ", " + sClientPcIP);
        
        milproto milprotoCon = milproto.getDataConnection();
        milproto.Request req = new milproto.Request("check_mfaccess");
        req.put("command_type", "checkaccess");
        req.put("account_id", sAccountId);
        req.put("client_pc_ip", sClientPcIP);

        Map mapResponse = milprotoCon.sendPost(req);
        String sStatus = (String) mapResponse.get("return_code");
        m_logger.debug(sStatus);

        return sStatus;
    }

    public static String getBlockMessage(String sReturnMessage) {
        
        int iBlockCode = 0;
        
        try{
            // A null message, one shorter than four characters, or a non-numeric prefix throws,
            // and all three cases go to the catch; a sign is accepted, so "-123x" parses to -123
            // and reaches the default case.
            iBlockCode = new Integer(sReturnMessage.substring(0,4)).intValue();
        }
        catch(Exception e) {
            return "Unable to parse code from message: " + sReturnMessage;
        }
        
        // Only codes 1000 to 1005 map to configured messages; for example, "1001 ..." yields the
        // MF_MFACCESS_BLOCKED_IP_MSG option.
        switch(iBlockCode) {
            case 1000: //Network Access Blocked
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_NETACCESS_MSG");
            case 1001: //IP Address Blocked 
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_IP_MSG");
            case 1002: //Account Blocked
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_ACCOUNT_MSG");
            case 1003: //Service Level Blocked
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_SRVC_LVL_MSG");
            case 1004: //Patron Ptype Blocked
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_PTYPE_MSG");
            case 1005: //Patron Home Library Blocked
                return MFOptions.getInstance().getOptionTokenDefault("MF_MFACCESS_BLOCKED_HOMELIB_MSG");
            default:
                // The text starts after index 4, skipping one separator: "2000 Disk full" gives
                // "...code #2000, Disk full", while "2000" alone gives an empty tail.
                return "Research Pro Patron Access error code #" + sReturnMessage.substring(0,4) + ", " + (sReturnMessage.length() > 5 ? sReturnMessage.substring(5) : "");
        }
    }
    
    /** 
     * Returns the version of this class.
     */
    public static String getVersion() {
        return "320.6";
    }
}
