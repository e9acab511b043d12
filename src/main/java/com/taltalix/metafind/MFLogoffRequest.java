package com.taltalix.metafind;

import com.edulib.muse.iii.message.MuseIIIInputException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * <p> Log Metafind out of MuseBridge </p> 
 * <p>
 * Builds the LOGOFF request, used by class MFLogoff,
 * as a request object to send to server. 
 * </p>
 */
public class MFLogoffRequest extends MFRequest
{
  /**
   * #member<br>
   * #type Logger<br>
   * MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogoffRequest.class.getName());

  /**
   * <p>
   * Default constructor <br>
   * </p><br>
   * #logic <br>
   */
  public MFLogoffRequest()
  {
    super();
  } // end MFLogoffRequest()

  /**
   * <p>
   * Build up LOGOFF request to send to server.<br>
   * </p>
   * #param  sReferenceID  Identifier to match request/respond batches
   * #return true  upon success
   * #return false  upon failure
   * #logic <br>
   */
  public boolean buildRequest(String sReferenceID)
  {
    // Returns false only when the factory throws; the error is logged, not rethrown. The same
    // reference ID must be passed to MFLogoff.logoff, which waits for replies under it.
    boolean bRC = false;
    try
    {
      // temporary hashtable
      Hashtable parameters = new Hashtable();
  
      // reference id's are used to match up
      // request/respond tasks
      parameters.put("referenceID",sReferenceID);
      // create request with given fields
      m_MuseIIIInput = m_MuseIIIInputFactory.makeMuseIIIInput("LOGOFF", parameters);
      // Set only after the LOGOFF input is built, so a factory exception leaves it false.
      bRC = true;
    }
    catch(MuseIIIInputException ex)
    {
      mLog.error(ex);
    }
    return bRC;
  }

  /**
   * <p>
   * Returns Instrumentation Version String<br>
   * </p><br>
   * #return String<br>
   * #logic <br>
   * return string
   */
  public static String getVersion() {
    // "$Revision: 320.4 $" gives "320.4": the text between the colon and " $", trimmed.
    String sVersion =  "$Revision: 320.4 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
  

} // end class MFLogoffRequest
