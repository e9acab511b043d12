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
 * About Task can used to get the version information of the ICE system.
 * <p>
 * The data returned with status 0 is a list whose first record holds the
 * ICE-Version field.  Status 402 ends the about task.
 **/

public class MFAbout extends MFTask {

	/**
	 * Log4j initialisation.
	 **/
    private static Logger log = Logger
            .getLogger(com.taltalix.metafind.MFAbout.class.getName());

    /**
     * @param iceConnect The connection object the request is using.
     * @param mfAboutRequest The ICE-INPUT request
     * @param sReferenceID The REFERENCE-ID of the requst.
     * @see MFAboutRequest
     * @return <code>true</code> if the task was successful, <code>false</code> otherwise
     **/
	public boolean about( 
           ICEConnect iceConnect, 
           MFAboutRequest mfAboutRequest, 
           String sReferenceID ) 
    {
		try {
			// send to ICE server
			iceConnect.sendMessage(mfAboutRequest.toXML());
			// toXML() is called a second time for the log, so the logged text comes from a
			// separate call.
			log.debug(new StringBuffer().append("Sent ICE-INPUT message: \n")
                    .append(mfAboutRequest.toXML()).toString());

			// Ends only on status 402, a fatal error code or an exception. Other errors and
			// unknown statuses are logged and reading continues.
			for (;;) {
								
				// listens to ICE server
				String sOutput = iceConnect.receiveMessage(sReferenceID);
				MuseIIIOutput museIIIOutput = m_MuseIIIOutputFactory
						.makeMuseIIIOutput(sOutput);
				log.debug(new StringBuffer().append(
                        "Received ICE-OUTPUT message: \n").append(
                        museIIIOutput.toString()).toString());
                String tagData = museIIIOutput.getData();
				boolean error = museIIIOutput.getError();
				int status = museIIIOutput.getStatus();
				ICEList list = null;

				if (error) {
					switch (status) {
					case 506:
					case 501:
					case 502:
					case 801:
					case 803:
					case 804:
					case 805:
					case 802:
						// These error codes are logged but not fatal, so the task keeps waiting
						// for more output.
						log.error(tagData);
						break;

					// fatal errors
					case 951:
					case 902:
					case 906:
					case 903:
					case 904:
					case 905:
					case 901:
					case 907:
						// Fatal error codes end the task with false.
						log.error(tagData);
						return false;
					default:
						log.error(new StringBuffer().append(
                                "Unknown status code: ").append(status).append(
                                "(Refer the ICE Communication API for details.)")
                                .toString());
						break;
					}
				} 
                else {
					switch (status) {

					case 0: // Data
						try {
							// An unparsable list is logged and skipped without ending the task.
							list = m_ListFactory.createList(tagData);
						} catch (ICEInvalidListException e) {
							log.error(e.getMessage());
							break;
						}
						try {
							// Only the first record is read. The ICE version is logged, not
							// returned.
							ICERecord record = list.getFirstRecord();
							String iceVersion = record.getField("ICE-Version");
							log.debug(new StringBuffer().append("iceVersion =  ")
                                    .append(iceVersion).toString());
						} catch (ICEDataException e) {
							log.error(e.getMessage());
						}
						break;
					case 401: // Start
						log.debug("start about ...");
						break;
					case 402: // End
						log.debug("... ends about");
						// Status 402 is the only path that returns true.
						return true;
					default:
						log.error(new StringBuffer().append(
                                "Unknown status code: ").append(status).append(
                                "(Refer the ICE Communication API for details.)")
                                .toString());
						break;
					}
				}
			}
		} catch (MuseIIIOutputException e) {
			log.error(e.getMessage());
			return false;
		} catch (IOException e) {
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * @return The version string.
	 **/
	public static String getVersion() {
		return "320.5";
	}
}
