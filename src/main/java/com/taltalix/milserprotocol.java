/*
 * Builds requests for EPS shipment operations (delete, process check-in and unlock) and sends each
 * as a POST through one shared milproto instance, returning the response map as received. Each
 * method names a server command and puts its parameters as string or vector values; none inspects
 * the response.
 */
package com.taltalix;

import java.util.Map;
import java.util.Vector;

/**
 * This class sends requests to the mil server and returns the responses
 */
public class  milserprotocol
{
	/**
     * Construct a new object.
     */
    public milserprotocol()
    {

    }

	/**
	 * Sends the vendor under the key "vendor" and adds the account unit via putAcctunit, while the
	 * other two requests use "vendorId" and no account unit.
	 */
	public static Map deleteEPSShipment(String sVendorId, String sRecvDate) {

		milproto.Request req = new milproto.Request("milser_eps_delete_shipment");

		req.putAcctunit();
		req.put("vendor", sVendorId);
		req.put("receivedate", sRecvDate);

		Map response = m_Milproto.sendPost(req);

		return response;
	}

	public static Map processEPSCheckin(String vendorId, String receiveDate,
										boolean createItem, boolean prtLabel,
										String year, String month, String date,
										String seed_barcode, String item_template,
										Vector issue_list)
	{
		// Location-from-checkin comes from the cached login options, not from a parameter.
		loginOptions milManagerOpt = optionscache.getInstance();
		boolean bLocationFromCheckin = milManagerOpt.getBooleanValue(OptionKey.LOCATION_FROM_CHECKIN);

		milproto.Request req = new milproto.Request("milser_eps_process_echeckin");

		req.put("vendorId", vendorId);
		req.put("receivedate", receiveDate);
		// Boolean flags travel as "1" or "0".
		req.put("create_item", (createItem) ? "1" : "0");
		req.put("print_label", (prtLabel) ? "1" : "0");
		req.put("year", year);
		req.put("month", month);
		req.put("date", date);
		req.put("location_from_checkin", (bLocationFromCheckin) ? "1" : "0");
        req.put("seed_barcode", seed_barcode);
        req.put("item_template", item_template);
		req.put("eps_process_issues", issue_list);
		// The program mode from the application context is sent as gargv0.
		req.put("gargv0", AppContext.getAppContext().getProgramMode());

		return m_Milproto.sendPost(req);
	}

	/**
	* unlocks the shipment
	*
		*   Request:
		*     cmd: milser_eps_unlock_shipment
		*     vendorId
		*     receivedate
		*/

	public static Map unlockShipment(String vendorId, String receiveDate)
	{
		milproto.Request req = new milproto.Request("milser_eps_unlock_shipment");
		req.put("vendorId", vendorId);
		req.put("receivedate", receiveDate);

		return m_Milproto.sendPost(req);
	}

	/**
	 * Created once when the class initializes and shared by every request these static methods
	 * send.
	 */
	public static milproto m_Milproto = new milproto(1);
	public static milstring m_String= milstring.getInstance();
}
