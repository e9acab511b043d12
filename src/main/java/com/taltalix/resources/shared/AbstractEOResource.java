/*
 * Answers typed EO lookups by sending a get_eo request through the subclass's loadEO and caching
 * each successfully returned value by name; the typed getters convert the cached string.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.EOResource;

import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractEOResource implements EOResource {

	/**
	 * Keyed by name alone, so after the first success, later calls with another type or default
	 * return the cached value.
	 */
	private Map eoValues = new Hashtable();
	
	/** Sends the EO request and returns the response. */
	protected abstract Response loadEO(Request req);

	public String getValue(String name, String type, String dflt) {
		String sValue = (String)eoValues.get(name);
		 if (  sValue == null) {
			String sDflt = dflt != null ? dflt : "";
			sValue = sDflt;

			Request req = new Request("get_eo");
			req.put("eo_name", name);
			req.put("eo_type", type);
			req.put("eo_default", sDflt);

			Response response = loadEO(req);

			// A failed status caches nothing, so the default is returned now and the request is
			// sent again on the next call.
			if (response.statusOK()) {
				sValue = (String)response.get("eo_value");

				if (sValue == null) sValue = sDflt;

				eoValues.put(name, sValue);
			}
		}

		return sValue;
	}

	public boolean getBoolean(String name, boolean dflt) {
		boolean value = false;
		String sValue = getValue(name, "b", dflt ? "true" : "false");
		// Only the exact text true gives true.
		value = sValue.equals("true");
		return value;
	}

	public int getInt(String name, int dflt) {
		int value = dflt;
		String sValue = getValue(name, "l", String.valueOf(dflt));
		try { value = Integer.parseInt(sValue); } catch (NumberFormatException e) {}
		return value;
	}

	public String getString(String name, String dflt) {
		return getValue(name, "s", dflt);
	}

	
	
}
