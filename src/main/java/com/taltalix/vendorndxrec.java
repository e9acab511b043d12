/*
 * Resolves a vendor code to its index record number. Positive results are cached per record type
 * in the inherited m_CodeAddrTable, and a cache miss asks the server through getNdxAddrProtocol.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordType;

import java.util.Hashtable;

public class vendorndxrec extends ndxrec {
	public vendorndxrec(RecordType rectype) {
		super(rectype);
	}

	public int getNdxAddr(String sCode) {
		checkInit();
		Hashtable h = (Hashtable) m_CodeAddrTable.get(getRecordType());
		if (h == null) {
			h = new Hashtable();
			m_CodeAddrTable.put(getRecordType(), h);
		}

		String s = (String) h.get(sCode.trim());
		if (s == null) {
			s = getNdxAddrProtocol(sCode);
			int addr = Integer.parseInt(s);
			// A zero or negative address is returned but not cached, so the next call asks the
			// server again.
			if (addr > 0) {
				h.put(sCode, s);
			}
		}

		return Integer.parseInt(s);
	}

	/**
	 * Retrieves the record number in the vendor record list file or party file
	 * for a vendor with the specified vendor code/short code.
	 * 
	 */
	private String getNdxAddrProtocol(String sCode) {
		ApplicationContext context = ApplicationContext.Registry.lookup();

		Request req = new Request("ndx_code_to_addr");
		req.put("ndx_type", "3");
		req.put("ndx_code", sCode);
		Response response = context.sendRequest(req);
		return response.getString("addr", null);
	}

}
