/*
 * Looks up an integer address for a code under this record's type, first in a per-type table
 * reached through m_CodeAddrTable, then by sending an "ndx_code_to_addr" request through the
 * application context.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordType;

import java.util.Hashtable;

public class contactndxrec extends ndxrec {
public contactndxrec(RecordType recordtype) {
  super(recordtype);
}
	
public int getNdxAddr(String sCode) {
  checkInit();
  Hashtable h = (Hashtable)m_CodeAddrTable.get(getRecordType());
  if (h == null) {
    h = new Hashtable();
    m_CodeAddrTable.put(getRecordType(), h);
  }
  String sAddr = (String)h.get(sCode.trim());
  if (sAddr == null) {
    sAddr = getNdxAddrProtocol(sCode);
    if (sAddr == null) {
      // no address in the response: report not found
      return 0;
    }
    // A non-numeric reply makes parseInt throw. A reply of "0" returns 0 without being cached, so
    // the next call asks again.
    int addr = Integer.parseInt(sAddr);
    // only cache addresses that were found
    if (addr > 0) {
      h.put(sCode, sAddr);
    }
  }
  return Integer.parseInt(sAddr);
}

private String getNdxAddrProtocol(String sCode)
{
  ApplicationContext context = ApplicationContext.Registry.lookup();
  Request req = new Request("ndx_code_to_addr");
  req.put("ndx_type", "10");
  req.put("ndx_code", sCode);
  Response response = context.sendRequest(req);
  // Gives null when the response has no "addr" entry.
  return response.getString("addr", null);
}
}
