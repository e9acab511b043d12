/*
 * Resolves contact index codes to addresses on demand: a cached hit is returned, otherwise the
 * server is asked with index type 10 and a positive answer is cached under the trimmed code.
 */
package com.taltalix.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.util.Hashtable;

public class contactndxrec extends ndxrec 
{
    public contactndxrec( RecordType rectype)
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
            // A missing address yields 0 and nothing is cached, so the next call for that code
            // asks the server again.
            if ( s == null)
                // no address in the response: not found
                return 0;
            int addr = Integer.parseInt( s);
            
            // Zero or negative addresses are returned but not cached; an answer of 0 comes back as
            // 0 and is queried again next time.
            if ( addr > 0)
                // never put a 0 in the cache
                h.put( code.trim(), s);
        }
        return Integer.parseInt( s);
    }


    private String getNdxAddrProtocol( String sCode)
    {
        ApplicationContext context = ApplicationContext.Registry.lookup();
        Request req = new Request( "ndx_code_to_addr");
        req.put( "ndx_type", "10");
        req.put( "ndx_code", sCode);

        Response response = context.sendRequest( req);
        return response.getString( "addr", null);
    }
}
