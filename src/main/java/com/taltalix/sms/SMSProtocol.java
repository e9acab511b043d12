/*
 * Builds requests for the smsprotoutil service and sends them through one shared milproto,
 * returning the response map. lookupSubscriptions sends the digits the user typed, and
 * optOutOfSubscription sends a list of precid values. Both return null for a null argument and
 * create the connection on first use. The string status codes below are compared against values in
 * the response rows.
 */
package com.taltalix.sms;

import com.taltalix.milproto;
import com.taltalix.milstring;

import java.util.Map;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class SMSProtocol
{
	private final static milstring m_String = milstring.getInstance();
	private static milproto m_Milproto;

	public static final String PROTO_STR = "PROTO";
	public static final String SMSPROTOUTIL = "smsprotoutil";
	public static final String PRECID = "precid";
	public static final String LOOKUPDIGITS = "digits";
	public static final String ERRNO = "errno";
	public static final String STATUS = "status";
	public static final String TOTAL_ROWS = "total_rows";
	public static final String ROW = "row";

	public static final String LOOKUPSUBSCRIPTIONS = "lookupsubscriptions";
	public static final String OPTOUTOFSUBSCRIPTION = "optoutofsubscription";

	/**
	 * Error numbers carried in the errno field of an error response.
	 */
	public static final int UNKNOWN_PROTOCOL = 1;
	public static final int MISSING_PROTOCOL_ELEMENT= 2;

	public static final String OPTED_IN = "0";
	public static final String OPTED_OUT = "1";
	public static final String PENDING_OPT_OUT = "2";
	public static final String REJECTED_OPT_IN = "3";
	public static final String PENDING_OPT_IN = "4";
	public static final String REJECTED_NUMBER_IN_USE = "5";
	public static final String FAILED = "-1";

	/**
	 * Creates the shared milproto on the first call only; later calls reuse it, so every request
	 * goes through the same instance.
	 */
	private static void sockInit()
	{
		if (m_Milproto == null)
		{
			m_Milproto = new milproto(1);
		}
	}

	static Map lookupSubscriptions(String sLookupDigits)
	{
		if (sLookupDigits == null)
			return null;

		sockInit();
		milproto.Request req = new milproto.Request(SMSPROTOUTIL);
		req.put(PROTO_STR, LOOKUPSUBSCRIPTIONS);
		req.put(LOOKUPDIGITS, sLookupDigits);

		return m_Milproto.sendPost(req);
	}

	static Map optOutOfSubscription(Vector<String> patronList)
	{
		if (patronList == null)
			return null;

		sockInit();
		milproto.Request req = new milproto.Request(SMSPROTOUTIL);
		req.put(PROTO_STR, OPTOUTOFSUBSCRIPTION);
		req.put(PRECID, patronList);
		return m_Milproto.sendPost(req);
	}
}
