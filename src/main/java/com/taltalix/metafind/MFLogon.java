package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEDataException;
import com.edulib.ice.util.data.ICEInvalidListException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICERecord;
import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * <p> Log Metafind into MuseBridge </p> 
 * <p>
 * The LOGON request logs on to an account using the specified
 * user name ("user" tag) and its corresponding password ("password" tag). <br>
 * 
 * Upon successful completion, the MuseBridge generates a status message,
 * 401, saying that the authentication was successful. Additionally, it
 * also responds with a status message, 402, saying that the request has
 * finished.
 * </p>
 */
public class MFLogon extends MFTask
{
  /**
   * #member<br>
   * #type Logger<br>
   * MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogon.class.getName());
 
  /**
   * <p>
   * Default constructor<br>
   * </p><br>
   * #logic <br>
   */
  public MFLogon()
  {
  } // end MFLogon()

  /**
   * <p>
   * Log into to the MuseBridge with a particular account<br>
   * </p><br>
   * #param  iceConnect  ICEConnect to MuseBridge<br>
   * #param  mfLogonRequest  MuseBridge LOGON tags Request<br>
   * #param  sReferenceID  Identifier to match request/respond batches<br>
   * #return true  successful logon<br>
   * #return false  unsuccesful logon<br>
   * #logic <br>
   */
  public boolean logon(ICEConnect iceConnect, MFLogonRequest mfLogonRequest, String sReferenceID)
  {
    // default assume bad things :)
    boolean       bRC = false;
    boolean       bAccountError = false;
   
    // Any exception while sending, receiving or parsing ends the call with false. Nothing is
    // retried.
    try
    {
      // sends request to muse bridge
      iceConnect.sendMessage(mfLogonRequest.toXML());
      // the request carries the account password, so its content is not logged
      mLog.debug("Sent ICE-INPUT LOGON message");
      // This loop is necessary to ensure that we have processed the correct
      // response from MuseBridge, and to allow the user to process
      // intermediatory responses from the bridge.
      do
      {
        // wait for receive msg
        String sOutput = iceConnect.receiveMessage(sReferenceID);

        // create MuseIIIOutput obj from response
        MuseIIIOutput museIIIOutput = m_MuseIIIOutputFactory.makeMuseIIIOutput(sOutput);
        // Replies are logged in full. Only the outgoing request, which holds the password, is kept
        // out of the log.
        mLog.debug("Received ICE-OUTPUT message: \n" + museIIIOutput.toString());
        
        // get data from response,  possible string object
        // always exists, usually empty (irony!)
        String tagData = museIIIOutput.getData();
      
        // error - there is a problem with server or request, no retry
        // success - server understands request, don't wait for return
        // status - refer to table below, NOT http codes
        boolean error = museIIIOutput.getError();
        int status = museIIIOutput.getStatus();
        
        // Account errors are logged and recorded, and the loop keeps waiting for 402; the logon then
        // returns false. The expired-account code is only logged. Only the 9xx codes below return
        // false at once.
        if (error)
        {
          switch(status)
          {
            // following indicate account error
            case 501:
            case 502:
            case 506:
            case 801:
            case 802:
            case 803:
            case 804:
              mLog.error(tagData);
              bAccountError = true;
              break;
            // expired account
            case 805:
              mLog.error(tagData);
              break;
            // following indicate a failure of request
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            // These codes end the logon immediately, without waiting for 402.
            case 951:
              // show error
              mLog.error(tagData);
              bRC=false;
              // quick exit upon fatal errors
              return bRC;
            // show unknown status code
            default:
              mLog.error("Unknown status code: " + status + "(Refer the ICE Communication API for details.)");
              break;
          }
        }
        else
        {
          switch(status)
          {
            // let receivemessage wait for next message
            case 0:
              // if we got data, then we logged in
              // spit out name and home collection
              ICEList list = null;
              // Status 0 carries account data as an ICE list. On a parse failure, break leaves
              // only this case; the loop keeps reading, so logon can still succeed on a later 402.
              try {
                list = m_ListFactory.createList(tagData);
              } catch (ICEInvalidListException ex) {
                mLog.error(ex.getMessage());
                break;
              }
              try
              {
                // Only the first record is read. Its fields go to the debug log and are not
                // returned to the caller.
                ICERecord record      = list.getFirstRecord();
                String    sAccountID      = record.getField("ID");
                String    sAccountName    = record.getField("NAME");
                String    sAccountHome    = record.getField("HOME");
                String    sAccountGroup   = record.getField("GROUP");
                String    sAccountExpiry  = record.getField("EXPIRY");
                mLog.debug("Account ID: " + sAccountID + ", Account Name: " + sAccountName + ", Account Home: " + sAccountHome + 
                           ", Account Group: " + sAccountGroup + ", Account Expiry: " + sAccountExpiry);
              }
              catch(ICEDataException ex)
              {
                mLog.error(ex.getMessage());
              }	  
              break;
            // logon working,  so show something
            case 401:
              mLog.debug("start login ...");
              break;
            // 402 is the only reply that sets bRC and ends the loop.
            case 402:
              mLog.debug("... ends login");
              bRC=true;
              break;
            // show unknown status code
            default:
              mLog.error("Unknown status code: " + status + "(Refer the ICE Communication API for details.)");
              break;
          }
        }
      }while (bRC==false);
    }
    catch(MuseIIIOutputException ex)
    {
      mLog.error(ex.getMessage());
    }
    catch(IOException ex)
    {
      mLog.error(ex.getMessage());
    }
    return bRC && !bAccountError;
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
    // "$Revision: 320.8 $" gives "320.8".
    String sVersion = "$Revision: 320.8 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
  

} // end class MFLogon
