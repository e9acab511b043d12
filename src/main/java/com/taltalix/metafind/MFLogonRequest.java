package com.taltalix.metafind;

import com.edulib.muse.iii.message.MuseIIIInputException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * <p> Log Metafind into MuseBridge </p> 
 * <p>
 * Builds the LOGON request, used by class MFLogon,
 * as a request object to send to server.
 * </p>
 */
public class MFLogonRequest extends MFRequest
{
  /**
   * #member<br>
   * #type Logger<br>
   * MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogonRequest.class.getName());

  /**
   * <p>
   * Default constructor <br>
   * </p><br>
   * #logic <br>
   */
  public MFLogonRequest()
  {
    super();
  } // end MFLogonRequest()

  /**
   * <p>
   * Build up LOGON request to send to server.  
   * The fields may be null, but if they are not null,
   * then the tag will be part of the request.<br>
   * </p><br>
   * #param  sReferenceID  Identifier to match request/respond batches<br>
   * #param  sAccountID    Identifier for account high level profile<br>
   * #param  sAccountPassword    password to log into account <br>
   * #return true  upon success
   * #return false  upon failure
   * #logic <br>
   */
  public boolean buildRequest(String sReferenceID, String sAccountID, String sAccountPassword)
  {
    // Hashtable throws NullPointerException on a null value. Each field is therefore added only
    // when non-null, and a null field is left out of the request.
    boolean bRC = false;
    try
    {
      // these could be parameters used for on a per account basis
      String sEncryption = "SHA1";
      // With bEncrypted fixed at false, the "encryption" tag is never added and the password goes
      // in as given.
      boolean bEncrypted = false;

      // temporary hashtable
      Hashtable parameters = new Hashtable();

      // account optional fields
      // example <USER>honey</USER>
      if (sAccountID != null)
      {
        parameters.put("user", sAccountID);
      }
      // example <PASSWORD>pot</PASSWORD>
      if (sAccountPassword != null)
      {
        parameters.put("password", sAccountPassword);
      }
      // authentication fields
      // indicates encryption/no encryption
      if (bEncrypted)
      {
        parameters.put("encryption", sEncryption);
      }

      // general optional fields that are not used to gather info
      if (sReferenceID != null)
      {
        parameters.put("referenceID",sReferenceID);
      }

      // fill hashtable up with tags and values,  creating
      // putting them into a tag called LOGON
      m_MuseIIIInput = m_MuseIIIInputFactory.makeMuseIIIInput("LOGON", parameters);
      // True only after the LOGON input is built. A factory exception is logged and false is
      // returned.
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
    // "$Revision: 320.6 $" gives "320.6".
    String sVersion =  "$Revision: 320.6 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
  

} // end class MFLogonRequest
