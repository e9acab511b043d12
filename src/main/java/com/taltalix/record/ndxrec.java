/*
 * Maps index codes to numeric addresses per record type, using one static table shared by all
 * instances. Constructing an instance while nothing is loaded starts a background thread; the
 * first thread to take the shared lock fetches every index type's code list from the server and
 * fills the table. Lookups call checkInit, which waits on that lock until loading finishes, and
 * then read the table. getInstance keeps one instance per cached record type and picks the vendor
 * or contact subclass for those types; reload clears the loaded flag and runs the load again.
 */
package com.taltalix.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.List;

/**
 * Class to get index addresses (e.g., fund, payment_status, etc) on a per-record type basis.
 *
 */
public class ndxrec
{

  //========================================================
  // Static lookup tables
  //========================================================
  protected static Hashtable m_CodeAddrTable = new Hashtable();
  /**
   * Static, so the loaded flag and its wait/notify are shared by every instance and every record
   * type.
   */
  private static final LockObject m_Lock = new LockObject();

  //========================================================
  static class LockObject
  {
    public boolean initted = false;
  }

  //========================================================
  // Retain only 1 per record type; create on demand
  //========================================================
  private static Object[] NDXREC_CACHE =
  {
    RecordType.FUND, null,
    RecordType.VENDOR, null,
    RecordType.CONTACT, null,
  };

  //========================================================
  // Instance fields
  //========================================================
  private RecordType m_Rectype;

  //========================================================
  // Lookup construction
  //========================================================
  public ndxrec(RecordType rectype)
  {
    m_Rectype = rectype;
    initialize();
  }

  //========================================================
  // Introspection
  //========================================================
  public RecordType getRecordType()
  {
    return m_Rectype;
  }

  //========================================================
  // Instance retrieval
  //========================================================
  public synchronized static ndxrec getInstance( RecordType rectype)
  {
    int i = 0;
    // The cache is a flat array of type/instance pairs, and the loop compares types by reference
    // in steps of two. For CONTACT it stops at i = 4, and its instance sits in slot 5.
    for (; (i < NDXREC_CACHE.length) && (NDXREC_CACHE[i] != rectype); i += 2);

    if ( NDXREC_CACHE[i+1] != null)
      return (ndxrec) NDXREC_CACHE[i+1];

    ndxrec ndx;
    if ( rectype == RecordType.VENDOR)
    {
      ndx = new vendorndxrec(rectype);
      NDXREC_CACHE[i+1] = ndx;
    }
    else if ( rectype == RecordType.CONTACT)
    {
      ndx = new contactndxrec(rectype);
      NDXREC_CACHE[i+1] = ndx;
    }
    else
    {
      ndx = new ndxrec(rectype);
    }

    // Every branch ends here, so plain ndxrec instances are cached too and later calls return the
    // same object.
    NDXREC_CACHE[i+1] = ndx;
    return ndx;
  }

  //========================================================
  // Load data in background thread if not already done.
  // If already loaded, ensure initted status synchronized
  //========================================================
  private void initialize()
  {
    // A quick check under the lock skips the thread when codes are already loaded; the thread
    // re-checks the flag because several instances may start one before the first finishes.
    synchronized( m_Lock)
    {
      //==================================
      // Already loaded?
      //==================================
      if ( m_Lock.initted)
        return;
    }

    //========================================================
    // LoadNdx in background so we don't hang on startup
    //========================================================
    new iiithread( "load-ndx") 
    {
      public void run()
      {
        synchronized( m_Lock)
        {
          //======================================================
          // Multiple threads might have messed up the first time.
          // Only load again if the thread loading isn't working
          // on it.
          //======================================================
          if ( m_Lock.initted == false)
          {
            try
            {
              // Runs while holding m_Lock, so checkInit callers stay blocked for the whole fetch.
              getCodes();
            }
            catch ( RuntimeException e)
            {
              System.err.println( "NDX code load failed: " + e);
            }
            finally
            {
              // Set even after a failed load so waiters in checkInit wake; ndxrec lookups then
              // return 0 for types with no table.
              m_Lock.initted = true;
              m_Lock.notifyAll();
            }
          }
        }
      }
    }.start();
  }

  //========================================================
  // Code-retrieval protocol
  //========================================================
  protected void getCodes()
  {
    ApplicationContext context = ApplicationContext.Registry.lookup();
    Request req = new Request( "ndxcodes");
    req.put( "acctunit", context.getAcctunit());

    Response response = context.sendDataRequest( req);
    // ndxtypes is a comma-separated list of type names, and each name also keys a list of
    // "code,addr" strings; an entry "A,12" maps the trimmed code A to the string 12.
    String sNdxTypes = response.getString( "ndxtypes", "");
    if ( sNdxTypes.length() == 0)
      return;

    iiitok stok = new iiitok( sNdxTypes, ",");
    while( stok.hasMoreTokens())
    {
      String sType = stok.nextToken();
      List pairs = response.getList( sType);
      if ( pairs == null)
        continue;

      Hashtable h = new Hashtable();
      for ( int i = 0; i < pairs.size(); i++)
      {
        iiitok pair = new iiitok( (String)pairs.get( i), ",");
        String code = pair.nextToken();
        String addr = pair.nextToken();

        // An entry missing either part is reported on stderr and skipped, and the rest of the list
        // still loads.
        if ( code != null && addr != null)
          h.put( code.trim(), addr);
        else
          System.err.println("Bad NDX code or addr " + sType + " " + pairs.get( i));
      }
      // Each type's table replaces any earlier one, while types absent from the response keep
      // their old table.
      m_CodeAddrTable.put( RecordType.getRecordType( sType), h);
    }
  }

  //========================================================
  // Wait for the background load to finish
  //========================================================
  protected void checkInit()
  {
    synchronized( m_Lock)
    {
      // Blocks until the background load sets initted; an interrupt is passed on to the caller.
      boolean interrupted = false;
      // Loops so that any wake-up before the flag is set just waits again, including one caused by
      // an interrupt, which is only recorded.
      while ( !m_Lock.initted)
      {
        try
        {
          m_Lock.wait();
        }
        catch (InterruptedException e)
        {
          interrupted = true;
        }
      }
      if ( interrupted)
        Thread.currentThread().interrupt();
    }
  }

  //========================================================
  // Retrieve index address for specified code
  // Return 0 if not found
  //========================================================
  public int getNdxAddr( String code)
  {
    checkInit();

    Hashtable h = (Hashtable)m_CodeAddrTable.get( m_Rectype);
    if ( h == null)
      return 0;

    // Codes are trimmed before lookup, matching how getCodes stored them.
    String s = (String)h.get( code.trim());
    if ( s == null)
      return 0;

    return Integer.parseInt( s);
  }

  //=======================================================
  //	Reload the entire ndx list
  //=======================================================
  public void reload()
  {
    synchronized( m_Lock)
    {
      // Clearing the flag makes later checkInit callers wait for the new load.
      if ( m_Lock.initted)
      {
        m_Lock.initted = false;
      }
    }

    initialize();
  }
}
