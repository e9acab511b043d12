/*
 * Keeps one static table, shared by all instances, that maps each record type to a Hashtable of
 * code to address, filled by a single "ndxcodes" request made on a background thread. getInstance
 * hands out one cached instance per record type, using subclasses for vendor and contact. Each new
 * instance starts a load unless one has finished. getNdxAddr waits in checkInit until the load
 * thread sets initted and notifies, then looks the code up. reload clears the flag and loads
 * again.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordType;

import java.util.Hashtable;
import java.util.List;

/*
 * This class stores the code to address table for index records for
 * the client.
 *
 * The client maintains a two dimensional Hashtable of code to address,
 * keyed by record type.
 */
public class ndxrec {
    static class LockObject {
        public boolean initted = false;
    }
    protected static Hashtable m_CodeAddrTable =  new Hashtable();

    static final LockObject m_Lock = new LockObject();

    private RecordType m_Rectype;

    /**
     * Even slots hold a record type and the following odd slot holds its cached instance, filled
     * on first request.
     */
    private static Object[] NDXREC_CACHE = {
      RecordType.FUND, null,
      RecordType.VENDOR, null,
      RecordType.CONTACT, null
    };

    public ndxrec(RecordType rectype) {
        m_Rectype = rectype;
        initialize();
    }

    public RecordType getRecordType() {
        return m_Rectype;
    }

    public static synchronized ndxrec getInstance(RecordType rectype) {
        int i;
        // The record type must be one of the three listed; otherwise the loop ends at the array
        // length and the index past it throws.
        for (i=0; i<NDXREC_CACHE.length; i+=2) {
            if (NDXREC_CACHE[i] == rectype) { break; }
        }
        if (NDXREC_CACHE[i+1] != null) {
            return (ndxrec)NDXREC_CACHE[i+1];
        }
        ndxrec ndx;
        if (rectype == RecordType.VENDOR) {
            ndx = new vendorndxrec(rectype);
            NDXREC_CACHE[i+1] = ndx;
        }
        else if (rectype == RecordType.CONTACT) {
            ndx = new contactndxrec(rectype);
            NDXREC_CACHE[i+1] = ndx;
        }
        else {
            ndx = new ndxrec(rectype);
        }
        NDXREC_CACHE[i+1] = ndx;
        return ndx;
    }

    private void initialize()
    {
        synchronized (m_Lock) {
            if (m_Lock.initted) { return; }
        }
        new iiithread("load-ndx") {
          public void run() {
              synchronized (m_Lock) {
                  // Checked again under the lock because several load threads can start before the
                  // first one sets the flag.
                  if (!m_Lock.initted) {
                      try {
                          getCodes();
                      } catch (RuntimeException e) {
                          System.err.println("NDX code load failed: " + e);
                      } finally {
                          // Set even when loading fails, so checkInit callers are released;
                          // missing types then resolve to 0.
                          m_Lock.initted = true;
                          m_Lock.notifyAll();
                      }
                  }
              }
          }
        }.start();
    }

    // Loads the code to address tables for all index types
    protected void getCodes() {
        ApplicationContext context = ApplicationContext.Registry.lookup();
        Request req = new Request("ndxcodes");
        req.put("acctunit", context.getAcctunit());

        Response response = context.sendDataRequest(req);
        // A comma-separated list of type names, each naming a response list of "code,addr"
        // strings.
        String sNdxTypes = response.getString("ndxtypes", "");
        if (sNdxTypes.length() == 0) { return; }

        iiitok stok = new iiitok(sNdxTypes, ",");

        while(stok.hasMoreTokens()) {
            String sType = stok.nextToken();
            List pairs = response.getList(sType);
            if (pairs == null) {
                continue;
            }
            Hashtable h = new Hashtable();
            for (int it=0; it < pairs.size(); it++) {
                iiitok pair = new iiitok((String)pairs.get(it), ",");
                String code = pair.nextToken();
                String addr = pair.nextToken();
                // A missing code or address skips only this entry.
                if (code == null || addr == null) {
                    System.err.println("Bad NDX code or addr " + sType +
                      " " + pairs.get(it));
                    continue;
                }

                // Example: "A1 ,42" stores key "A1" with value "42".
                h.put(code.trim(), addr);
            }
            // Replaces only the types present in this response; types absent from a reload keep
            // their earlier table.
            m_CodeAddrTable.put(RecordType.getRecordType(sType), h);
        }
    }

    protected void checkInit() {
        synchronized (m_Lock) {
            boolean interrupted = false;
            while (!m_Lock.initted) {
                // An interrupt does not end the wait; it is remembered and restored once loading
                // has finished.
                try { m_Lock.wait(); } catch (InterruptedException e) { interrupted = true; }
            }
            if (interrupted) { Thread.currentThread().interrupt(); }
        }
    }

    public int getNdxAddr (String sCode) {
        checkInit();
        Hashtable h = (Hashtable)m_CodeAddrTable.get(m_Rectype);
        if (h == null) { return 0; }

        // Returns 0 when the type or code is unknown; a non-numeric address makes parseInt throw.
        String s = (String) h.get(sCode.trim());
        if (s == null) { return 0; }

        return Integer.parseInt(s);
    }

    public void reload() {
        synchronized (m_Lock) {
            if (m_Lock.initted) { m_Lock.initted = false; }
        }
        initialize();
    }
}
