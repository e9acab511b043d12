package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Abort Task can stop a module-level task, such as a search, by sending an
 * Abort instruction for the task's instruction ID to ICE.
 *
 * *What is the status returned:*
 *
 * 1   => abort command sent to ICE
 * 401 => abort command received by ICE
 * 402 => abort command launched by ICE
 * 503 (error) => the module may already be finished
 **/
public class MFAbort extends MFTask {

	/**
	 * Log4j initialisation.
	 **/
    private static Logger mLog = Logger.getLogger(com.taltalix.metafind.MFAbort.class.getName());

	/**
	 * Timeout in milliseconds for each receive.
	 **/
    private final int TIMEOUT = 1000;

	/**
	 * mTask reference for the search.
	 **/
    private MFTask m_Task;

	/**
	 * Reference ID of the abort request.
	 **/
    private String m_sReferenceID = null;

    /**
     * Whether an abort has been launched or not.
     */
    private boolean m_bAbortLaunched = false;

    /**
     * Constructor.
     **/
	public MFAbort(MFTask task) {
		m_Task = task;
		// The connection is shared with the aborted task. MFAbortManager.searchesStopped matches
		// aborts to a connection by reference.
		m_ICEConnect = task.getICEConnect();
	}

	/**
	 * Returns the reference ID of the abort request.
	 **/	
    public String getReferenceID() {
        return m_sReferenceID;
    }

	/**
	 * Used to check if the task to ABORT has a end module request.
	 **/
	public boolean gotModuleEnd() {
		return m_Task.gotModuleEnd();
	}

	/**
	 * Used to get the ICE connection instance.
	 **/
	public ICEConnect getICEConnect() {
		return m_ICEConnect;
	}
	
	/**
	 * Abort the search by posting an abort input.
	 **/
	public boolean abort() {

		// got the end module bit, the task has already finished
		if (m_Task.gotModuleEnd())
			return true;

		// haven't seen the start bit yet -- try later
		else if (!m_Task.gotModuleStart())
			return false;

		// Finally, the case we're interested in:
		// seen the start bit but not the end bit
		else {

			String sInstructionID = m_Task.getInstructionID();

			// No instruction ID yet, so returning false lets the manager retry on a later pass.
			if (sInstructionID == null)
				return false;
			
			try {

				// send the abort request
                if (!m_bAbortLaunched) {
                    // Built and sent only once per MFAbort. Later calls keep listening under the
                    // same reference ID instead of sending a second abort. Example: "ABORT->" +
                    // instructionID + "->" + a new ID from MFICEConnectUtil.
                    m_sReferenceID = new StringBuffer().append("ABORT->")
                            .append(sInstructionID).append("->")
                            .append(MFICEConnectUtil.getReferenceID())
                            .toString();
                    mLog.debug(m_sReferenceID);
                    String sAbortRequest = buildRequest(sInstructionID,
                            m_sReferenceID);
                    m_ICEConnect.sendMessage(sAbortRequest);
                    // Set only after sendMessage returns. If sending throws, the next call builds
                    // a new reference ID and sends again.
                    m_bAbortLaunched = true;
                }

				// Each receive waits up to TIMEOUT ms. The loop leaves only by return or
				// exception. Statuses 1, 401 and unknown ones keep it waiting.
				for (;;) {
					String sOutput = m_ICEConnect.receiveMessage(m_sReferenceID, TIMEOUT);
					MuseIIIOutput museIIIOutput;
					museIIIOutput = m_MuseIIIOutputFactory.makeMuseIIIOutput(sOutput);
					String sTagData = museIIIOutput.getData();
					boolean bError = museIIIOutput.getError();
					int nStatus = museIIIOutput.getStatus();
	
					if (bError) {
						switch(nStatus) {
						// Status 503 counts as success only if the task has meanwhile reported its
						// module end.
						case 503: // error is 503, the module may already be
								// finished
							if (m_Task.gotModuleEnd()) {
								mLog.debug(new StringBuffer().append(sInstructionID).append(" ALREADY FINISHED").toString());
								return true;
							}
							else {
								mLog.error(sTagData);
								return false;
							}
						default:
							mLog.error(sTagData);
							return false;
						}
					} else {
						switch (nStatus) {
						case 401: // status is 401, abort command received by ICE
							mLog.debug(new StringBuffer().append("ABORT COMMAND RECIEVED BY ICE: ").append(sInstructionID).toString());
							break;
	
						case 402: // status is 402, abort command launched by ICE
							mLog.debug(new StringBuffer().append("ABORT COMMAND LAUNCHED BY ICE: ").append(sInstructionID).toString());
							// Status 402 is the only reply that ends a launched abort with
							// success.
							return true;
	
						case 1: // status is 1, abort command sent to ICE
							mLog.debug(new StringBuffer().append("ABORT COMMAND SENT TO ICE: ").append(sInstructionID).toString());
							break;
						default:
						}
					}
				}
			} catch (InterruptedException e) {
				// interrupted while waiting for a reply
				return false;
			} catch (MuseIIIOutputException e) {
				mLog.error(e.getMessage());
				return false;
			} catch (IOException e) {
				mLog.error(e.getMessage());
				return false;
			}
		}
	}

	/**
	 * build the ICE_INPUT for the operation.
	 **/
    private String buildRequest(String sInstructionID, String sReferenceID) {
        StringBuffer s = new StringBuffer();
        s.append("<?xml version=\"1.0\"?>\n");
        s.append("<ICE-INPUT>\n");
        s.append("<Abort>\n");
        // The instruction and reference IDs are inserted unescaped into the XML.
        s.append(new StringBuffer().append("<MODULE>").append(sInstructionID).append("</MODULE>\n").toString());
        s.append("<ALL_SPAWN>true</ALL_SPAWN>\n");
        s.append("</Abort>\n");
        s.append(new StringBuffer().append("<REFERENCE_ID>").append(sReferenceID).append("</REFERENCE_ID>\n").toString());
        s.append("</ICE-INPUT>\n");
        return s.toString();
    }

    /**
     * @return The version string.
     **/
    public static String getVersion() {
        return "320.15";
    }

}
