/*
 * Holds a lock on a named file, taken and given back through "lockfile" and "unlockfile" requests
 * sent with milstdprotocol, and keeps the last outcome in a Status. obtain sends only when the
 * current status is unlocked, and release only when it is locked, so repeated calls return the
 * stored status without a request. Each getLock call makes a fresh, unlocked instance, so two
 * instances for one file share no state.
 */
package com.taltalix;

import java.util.Map;

public class FileLock
{
  private String m_sFilename;	// name of file to be locked
  private boolean m_bUseAux;	// true if aux system file is being locked
  /**
   * Starts unlocked; only obtain and release change it.
   */
  private Status m_status = Status.UNLOCKED;

	// ---------------------------------------------------------------------------
  private FileLock(String filename, boolean useAux)
  // ---------------------------------------------------------------------------
  {
  	m_sFilename = filename;
  	m_bUseAux = useAux;
  } // FileLock

  // ---------------------------------------------------------------------------
  static public synchronized FileLock getLock(String filename)
    // ---------------------------------------------------------------------------
  {
    return getLock(filename, false);
  }
  
  // ---------------------------------------------------------------------------
  static public synchronized FileLock getLock(String filename, boolean useAux)
  // ---------------------------------------------------------------------------
  {
    // No caching: every call returns a new, unlocked instance.
    return new FileLock(filename, useAux);
  } // getLock

  // ---------------------------------------------------------------------------
  public Status getStatus() { return m_status; }
  // ---------------------------------------------------------------------------
  
  // ---------------------------------------------------------------------------
  public boolean isLocked() { return getStatus().isLocked(); }
  // ---------------------------------------------------------------------------
  
  // ---------------------------------------------------------------------------
  public Status obtain()
  // ---------------------------------------------------------------------------
  {
  	if (!isLocked())
  	{
	  	milproto.Request req = new milproto.Request("lockfile");
	  	req.put("filename", m_sFilename);
	  	// The aux flag is sent only when set, as "1".
	  	if (m_bUseAux)
	  		req.put("useaux", "1");
	  	Map response = milstdprotocol.sendRequest(req);

  		String s = (String)response.get("status");
  		
	  	// A reply without a status counts as a failed lock; any status other than "ok" also leaves
	  	// it unlocked and carries the returned message.
	  	if (s == null)
	  		m_status = Status.LOCK_ERROR;
	  	else if (s.equals("ok"))
	  		m_status = Status.LOCKED;
	  	else
	  		m_status = new Status(false, (String)response.get("message"));
  	} // if
  	
  	return m_status;
  } // obtain
  
  // ---------------------------------------------------------------------------
  public Status release()
  // ---------------------------------------------------------------------------
  {
	  if (isLocked())
	  {
		  milproto.Request req = new milproto.Request("unlockfile");
		  req.put("filename", m_sFilename);
		   Map response = milstdprotocol.sendRequest(req);

		   String s = (String)response.get("status");
		  
		   // A failure here leaves the status locked, so a later release call sends the request
		   // again.
		   if (s == null)
			   m_status = Status.UNLOCK_ERROR;
		   else if (s.equals("ok"))
			   m_status = Status.UNLOCKED;
		   else
			   m_status = new Status(true, (String)response.get("message"));
	  } // if
	    	
	  return m_status;
  } // release
  
  //---------------------------------------------------------------------------
  public static class Status
  //---------------------------------------------------------------------------
  {
    /**
     * Only UNLOCKED is public. LOCK_ERROR has the same field values as UNLOCKED and UNLOCK_ERROR
     * the same as LOCKED, so they differ only by identity, and each reports a null message.
     */
    public static final Status UNLOCKED = new Status(false, null);
    private static final Status LOCKED = new Status(true, null);
    private static final Status LOCK_ERROR = new Status(false, null);
    private static final Status UNLOCK_ERROR = new Status(true, null);

    private boolean im_bLocked; 
    private String im_sMessage;

    private Status(boolean locked, String message)
    {
      im_bLocked = locked;
      im_sMessage = message;
    } // Status
    
    public boolean isLocked() { return im_bLocked; }
    public String getMessage() { return im_sMessage; }
  } // static class Status
  
} // class FileLock
