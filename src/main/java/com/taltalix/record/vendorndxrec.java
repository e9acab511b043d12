/*
 * Resolves vendor index codes to addresses on demand, asking the server with index type 3 when the
 * shared table has no entry and caching only positive answers under the trimmed code.
 */
package com.taltalix.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.Hashtable;

/**
 * Class to get index addresses (fund, payment_status, etc.) on a per-record type basis, using
 * a protocol that defers index code caching until later.
 *
 */
public class vendorndxrec extends ndxrec   
{
  public vendorndxrec( RecordType rectype)
  {
    super( rectype);
  }


  public int getNdxAddr( String code)
  {
    checkInit();
    
    Hashtable h = (Hashtable)m_CodeAddrTable.get( getRecordType());
    if ( h == null)
    {
      h = new Hashtable();
      m_CodeAddrTable.put( getRecordType(), h);
    }
    String s = (String)h.get( code.trim());
    if ( s == null)
    {
      s = getNdxAddrProtocol( code);
      int addr = Integer.parseInt( s);
      if ( addr > 0)
        h.put( code.trim(), s);
    }
    return Integer.parseInt( s);
  }


  private String getNdxAddrProtocol( String sCode)
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    Request req = new Request( "ndx_code_to_addr");
    req.put( "ndx_type", "3");
    req.put( "ndx_code", sCode);

    Response response = context.sendRequest( req);
    return response.getString( "addr", null);
  }
}
