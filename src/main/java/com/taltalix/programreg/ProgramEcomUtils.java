package com.taltalix.programreg;

import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.ecom.EcomDriver;
import com.taltalix.ecom.EcomDriverFactory;
import com.taltalix.ecom.EcomTransactionResult;
import com.taltalix.logging.LoggerFactory;
import com.taltalix.webapps.JNDIUtils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ProgramEcomUtils - Utility class for program registration and E-commerce operations.
 */
public class ProgramEcomUtils {
    private static final String ECOM_PROGREG_CODE = "3";
    private static Logger log = LoggerFactory.getInstance().getAppLogger();

    /**
     * Retrieves a patron's E-commerce account.
     *
     * @param pnum The patron number
     * @param libName The library name
     * @return The patron's E-commerce account, null if not found
     */
    public static Map getEcomAccount(Integer pnum, final String libName) {
        final Request req = new Request("getecomacct");

        req.put("pnum", Integer.toString(pnum.intValue()));
        req.put("libname", libName);
        req.put("program", ECOM_PROGREG_CODE);

        Map response = null;
        try {
            response = sendSecureDataRequest(req);
        } catch (Exception ex) {
            log.error("Unable to retrieve E-commerce account.", ex);
            throw ex;
        }

        return response;
    }

    /**
     * Creates an E-commerce driver instance.
     *
     * @param ecomAccount  The patron's E-commerce account containing driver properties
     * @param fullHostName The full host name
     * @param cartID       The program code stored in the account before the driver is created
     * @return The driver, or null if the account is missing or names no driver
     */
    public static EcomDriver getEcomDriver(Map ecomAccount,
                                           final String fullHostName,
                                           final String cartID) {
        EcomDriver ecomDriver = null;
        if (ecomAccount != null) {
            final String driverName = (String) ecomAccount.get("driver");
            if (driverName != null) {
                ecomAccount.put("program", cartID);
                ecomDriver = EcomDriverFactory.getInstance(driverName, ecomAccount);
            }
        }

        return ecomDriver;
    }

    /**
     * Logs transaction results to the server.
     *
     * @param result   The payment status
     * @param pnum     The patron number
     * @param section  The section
     * @param location The location
     * @param program  The program
     */
    public static void logTransactionResult(EcomTransactionResult result,
                                            final String pnum,
                                            final String section,
                                            final String location,
                                            final String program) {
        final Request ecomReq = new Request("programecomlogtransactionresults");

        ecomReq.put("pnum", pnum);
        ecomReq.put("resultcode", result.getResult());
        ecomReq.put("totalpaid", result.getAmount());
        ecomReq.put("pnref", result.getPnref());
        ecomReq.put("authcode", result.getAuthcode());
        ecomReq.put("libuser", result.getLibuser());
        ecomReq.put("location", location);
        ecomReq.put("section", section);
        ecomReq.put("program", program);

        sendSecureDataRequest(ecomReq);
    }

    /**
     * Unlock the records on the server.
     *
     * @param pnum The patron number
     * @return The E-commerce result code
     */

    public static int unbusyTransaction(final String pnum) {
        int result = 0;

        final Request req = new Request("ecomupdateandunbusy");

        req.put("pnum", pnum);
        req.put("resultcode", "-1");

        final Map map = sendSecureDataRequest(req);
        if (map == null) {
            log.debug("Unable to Unbusy Records.");
            result = -2;
        }

        return result;
    }

    /**
     * lock the patron balance record on the server.
     *
     * @param pnum The patron number
     * @return The E-commerce result code
     */

    public static int lockPatronRecordForPayment(final Integer pnum) {
        int result = -1;

        final Request req = new Request("ecombusyrecs");
        req.put("pnum", pnum.intValue());

        final Map map = sendSecureDataRequest(req);
        String lockStatus = null;
        if (map != null) {
            lockStatus = (String) map.get("lockstatus");
        }
        if ((map != null) && (lockStatus != null) && !lockStatus.equals("0")) {
            result = 0;
        } else {
            log.debug("Unable to lock records on server. Payment aborted.");
            result = -2;
        }
        return result;
    }

    /**
     * Retrieves an E-commerce system message.
     *
     * @param dataConn The data connection to retrieve the system message from
     * @param code      The system code to get the message for
     * @return  The system message for the given code
     */
    public static Map getEcomSystemMessage(final ServerConnection dataConn, final String code) {
        final Request req = new Request("getecompaymentstatus");
        req.put("code", code);

        Map response = MildataUtils.postDataRequest(dataConn, req);

        return response;
    }

    /**
     * Get the Patron contact information
     * @param pnum The patron number
     * @return The Patron contact information
     */
    public static Map<String, String> getPatronInfo(final ServerConnection dataConn, final Integer pnum) {

         final Request req = new Request("getpersonalinfo");
         req.put("pnum", pnum.intValue());

         return sendSecureDataRequest(req);
    }

    private static Map sendSecureDataRequest(final Request request) {
    	final ServerInfo dataServerInfo = JNDIUtils.getSecureMilWSDataServerInfo();
    	final String keystoreLocation = JNDIUtils.getKeyStoreLocation();
        return MildataUtils.getSecureDataRequest(request, dataServerInfo, keystoreLocation);
    }
}
