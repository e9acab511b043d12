package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIInputFactory;
import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;
import com.edulib.muse.iii.message.xml.MuseIIIXmlInputFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * <p> Logoff to MuseBridge </p> 
 * <p>
 * The LOGOFF request logs off of an account. <br>
 * 
 * The request requires a reference ID for the request <br>
 * 
 * The MuseBridge generates a status message, 401, saying that the
 * MuseBridge successfully processed the request. Additionally, it
 * also responds with a status message, 402, saying that the request
 * has finished.
 * </p>
 */
public class MFLogoff extends MFTask
{
  /**
   * #member<br>
   * #type Logger<br>
   * MuseClient Logger
   */
  private static Logger mLog = Logger.getLogger(MFLogoff.class.getName());

  /**
   * #member<br>
   * #type MuseIIIInputFactory<br>
   * Muse Object
   */
  private MuseIIIInputFactory m_MuseIIIInputFactory = new MuseIIIXmlInputFactory();

  /**
   * <p>
   * default constructor<br>
   * </p><br>
   * #logic <br>
   */
  public MFLogoff()
  {
  } // end MFLogoff()
  
  /**
   * <p>
   * Log completely off of the MuseBridge.<br>
   * </p><br>
   * #param  iceConnect  ICEConnect to MuseBridge<br>
   * #param  mfLogoffRequest  MuseBridge logoff tags Request<br>
   * #param  sReferenceID  Identifier to match request/respond batches<br>
   * #return true  successful logoff<br>
   * #return false  unsuccesful logoff<br>
   * #logic <br>
   */
  public boolean logoff(ICEConnect iceConnect, MFLogoffRequest mfLogoffRequest, String sReferenceID)
  {
    // default assume bad things :)
    boolean       bSuccess = false;

    // Any IOException while sending or receiving, or a response that cannot be parsed, ends the
    // wait and returns false. Nothing is retried.
    try
    {
      // sends request to muse bridge
      iceConnect.sendMessage(mfLogoffRequest.toXML());
      // The request is serialised a second time only for this debug line.
      mLog.debug("Sent ICE-INPUT message: \n" + mfLogoffRequest.toXML());

      // receive loop
      do
      {
        // wait for receive msg
        String sResponse = iceConnect.receiveMessage(sReferenceID);
      
        // create MuseIIIOutput obj from response
        MuseIIIOutput museIIIOutput = m_MuseIIIOutputFactory.makeMuseIIIOutput(sResponse);
        mLog.debug("Received ICE-OUTPUT message: \n" + museIIIOutput.toString());
        
        // get data from response,  possible string object
        // always exists, usually empty
        String tagData = museIIIOutput.getData();
      
        // error - there is a problem with server or request, no retry
        // success - server understands request, don't wait for return
        // status - refer to table below, NOT http codes
        boolean error = museIIIOutput.getError();
        int status = museIIIOutput.getStatus();
        
        // An error reply with one of the 9xx codes listed below ends the call at once with false.
        // Any other error code is only logged, and the loop keeps reading.
        if (error)
        {
          switch(status)
          {
            // following indicate a failure of request
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            case 951:
              // show error
              mLog.error(tagData);
              bSuccess=false;
              // quick exit upon fatal errors
              return bSuccess;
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
            // 0 and 401 are intermediate replies, so the loop goes on reading messages for the
            // same reference ID.
            case 401:
              break;
            // logoff finished
            case 402:
              // 402 is the only reply that sets success. The loop ends only here, on a fatal error
              // or on an exception.
              bSuccess=true;
              break;
            // show unknown
            default:
              mLog.error("Unknown status code: " + status + "(Refer the ICE Communication API for details.)");
              break;
          }
        }
      }while (bSuccess==false);
    }
    catch(MuseIIIOutputException ex)
    {
      mLog.error(ex.getMessage());
    }
    catch(IOException ex)
    {
      mLog.error(ex.getMessage());
    }
    return bSuccess;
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
    // Strips the keyword markers. "$Revision: 320.7 $" leaves " 320.7" between the colon and " $",
    // which is trimmed to "320.7".
    String sVersion = "$Revision: 320.7 $";
    int istart      = sVersion.indexOf(":") + 1;
    int iend       = sVersion.indexOf(" $");
    return sVersion.substring(istart, iend).trim();
  }
  
  

} // end class MFLogoff
