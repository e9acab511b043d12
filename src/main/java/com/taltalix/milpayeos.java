/*
 * Loads the acquisitions options once from the server through a milproto "payeos" request and
 * answers lookups from them. The table is a static map shared by all instances, so only the first
 * construction sends the request. The sum_fix_string and sum_var_string entries arrive as lists
 * and are turned into maps with '=' as separator, so they can be looked up per rectype. Lookups
 * return null for absent codes.
 */
package com.taltalix;

import java.util.List;
import java.util.Map;

/**
 * Parameter file specifically for acquisition
 */
public class milpayeos  {

	public static String m_DiscountType = "discount_type";

	private static Map m_values;
	private static milpayeos m_instance;


	public milpayeos() {
		fillMilpayeosHash();
	}


	public static milpayeos getInstance() {
		if (m_instance == null) {
			m_instance = new milpayeos();
		}
		return m_instance;
	}




	private void fillMilpayeosHash()
	{
		// Later constructions return here and reuse the already loaded table.
		if (m_values != null) {
			return;
		}

		System.out.println("Loading Acquisitions Options");

		milproto m = new milproto(1);
		milproto.Request req = new milproto.Request("payeos");
		m_values = m.sendGet(req);

		List l = (List)m_values.get("sum_fix_string");
		if (l != null) {
			m_values.put("sum_fix_string", iiiutils.createMap(l, '='));
		}

		l = (List)m_values.get("sum_var_string");
		if (l != null) {
			m_values.put("sum_var_string", iiiutils.createMap(l, '='));
		}


		System.out.println("Finished loading Acquisitions Options");
	}



	public String codeToValue(String sCode)
	{
		Object value = m_values.get(sCode);
		return (value != null) ? value.toString() : null;
	}



	public String getFixfldForSubfundTag()
	{
		String fixfld = codeToValue("fixfld_for_subfund");
		// A one-character value is zero-padded, so "5" becomes "05". Null or longer values are
		// returned unchanged.
		if (fixfld != null && fixfld.length() == 1) {
			return "0"+fixfld;
		} else {
			return fixfld;
		}
	}



	public String codeToValue(String sCode, String sRectype)
	{
		// the value for this sCode maps each rectype to its string
		Object value = m_values.get(sCode);
		// Yields null both when the code is absent and when its value was not converted to a map.
		return (value instanceof Map)
					? (String)((Map)value).get(sRectype)
					: null;
	}



	public String getSumString(String sRectype)
	{
		StringBuffer buf = new StringBuffer();
		// A missing part is appended as an empty part.
		String sFix = codeToValue("sum_fix_string", sRectype);
		String sVar = codeToValue("sum_var_string", sRectype);
		// A missing part leaves only the comma, so fix "a" with no var part gives "a,", and
		// neither part gives ",".
		buf.append(sFix != null ? sFix : "");
		buf.append(',');
		buf.append(sVar != null ? sVar : "");
		return buf.toString();
	}



}
