package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutput;
import com.edulib.muse.iii.message.MuseIIIOutputException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Runs one resource's search on its own thread and writes records and status into m_Result.
 */
public class MFSearch extends MFTask implements Runnable {


        private static Logger mLog = Logger.getLogger( MFSearch.class.getName() );


	private Thread m_Thread;

	// request sent to ICE and the result it fills
	private MFSearchRequest m_Request;
	private MFResult m_Result;
	
	private String m_sReferenceID;

	private long m_lStartTime;
	private long m_lTimeout;
	
	public final static long DEFAULT_SEARCH_TIMEOUT = 60000;

	// extra grace period added to the search timeout
	private static final int TIMEOUT = 0;
	

	// set once this search has been aborted
	private volatile boolean m_bAborted = false;

	public final static int DEFAULT_CACHE_WEIGHT = 4;

	

	
	public MFSearch(ICEConnect iceConnect, MFSearchRequest request, MFResult result, String sReferenceID, long lTimeout) {
		
		this.m_ICEConnect = iceConnect;
		m_Request = request;
		m_Result = result;
		m_sReferenceID = sReferenceID;
		m_lTimeout = lTimeout;

	}
	
	public MFSearch(MFResult result) {
		
		m_Result = result;

	}
	

	/**
	 * With start 10000, m_lTimeout 60000 and TIMEOUT 0, this turns true at 70000.
	 */
	public boolean timedOut() {
		long lCurrentTime = System.currentTimeMillis();
		if( lCurrentTime >= m_lStartTime + m_lTimeout + TIMEOUT ) {
			return true;
		} else
			return false;
	}
	
	// need to call this after firing off a non-blocking ICE request so we don't timeout
	private void resetTimer() {
		m_lStartTime = System.currentTimeMillis();
	}
	


	public void startSearch() {
		
		// This must come before the thread starts, since with m_lStartTime still 0 timedOut would
		// be true at once.
		resetTimer();
		
		// run the search on its own thread
		m_Thread = new Thread( this , m_sReferenceID);
		m_Thread.start();
	}


	public void run() {
		if( !doSearch() )
			mLog.debug("search failed");
	}



	/**
	 * This does not stop the thread, which keeps reading until ICE ends the module; m_bAborted
	 * keeps it from adding records or changing the status message.
	 */
	public int abort(String sMessage) {

		// this will prevent us from overwriting the results once the search actually
		// stops
		m_bAborted = true;

		// queue up a search to send abort command to ICE
		MFAbort abort = new MFAbort(this);
		MFAbortManager abortManager = MFAbortManager.getInstance();
		abortManager.addToQueue(abort);
				

		// set the status message for the result
		synchronized (this) {
			m_Result.setStatusMessage(sMessage);
		}

		return 1;
	}


	public void nuke() {
		m_Thread.stop();
	}

	/**
	 * False until startSearch has run, since m_Thread is set only there.
	 */
	public boolean searchInProgress() {
		return m_Thread != null && m_Thread.isAlive();
	}

	public boolean searchAborted() {
		return m_bAborted;
	}

	public boolean atEOF() {
		return m_Result.atEOF();
	}

	public void setStartIndex(int nStartIndex) {
		m_Request.setStartIndex(nStartIndex);
	}

	/**
	 * Returns true only at status 402 or when already at EOF, and false on every other exit. The
	 * loop ends only by return or exception.
	 */
	public boolean doSearch() {

		MuseIIIOutput mso;
		String sMuseIIIResponse, sTagData;
		String sInstructionID;
		boolean bError;
		int nStatus;

		// no reason sending if bad params
		if( m_Request == null || m_ICEConnect == null ||
			m_sReferenceID == null || m_Result == null ) {
			mLog.error("bad params");
			return false;
		}
		
		// dont do search if this module is already at eof
		if( m_Result.atEOF() ) {
			mLog.debug("Search aborted, already at end of records");
			return true;
		}

		try {

			// turn the request into xml and send to ICE
			m_ICEConnect.sendMessage(m_Request.toXML());

			// this loop gathers all the responses from ICE for this modules search
			while( true ) {

				// Replies for this search are fetched by its reference ID.
				sMuseIIIResponse = m_ICEConnect.receiveMessage(m_sReferenceID);



				mso = m_MuseIIIOutputFactory.makeMuseIIIOutput(sMuseIIIResponse);
				

				sTagData = mso.getData();
				bError = mso.getError();
				nStatus = mso.getStatus();
				sInstructionID = mso.getID();

				// keep the first instruction ID received for this search
				if( m_sInstructionID == null && sInstructionID != null )
					m_sInstructionID = sInstructionID;
				
				String sResource = m_Result.getResource();
				
				/*
				 * Each response is either an error, which ends the search and
				 * marks it failed, or a status carrying records or the start/end
				 * of the module. Status codes are described in the ICE
				 * Communication API.
				 */

				mLog.debug(sResource + "->sInstructionID: " + sInstructionID);
				mLog.debug(sResource + "->nStatus: " + nStatus);

				// code is an error code
				if( bError ) {

					// Every error code ends the search the same way: Failed unless aborted, module
					// end flagged, false returned. Listed and unlisted codes differ only in the
					// log text.
					switch (nStatus) {

					// fatal search errors
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				  
				case 6 :
				case 10 :
				case 11 :
				case 402 :
				case 403 :

				case 405 :
				case 901 :
				case 902 :
				case 903 :
				case 904 :
				case 905 :
				case 906 :
				case 907 :
				case 951 :

				case 2001 :
				case 2002 :
				case 2003 :
				case 2004 :
				case 2005 :
				case 2006 :

				case 2401 :
				case 2402 :
				case 2403 :
				case 2404 :
				case 2407 :
				case 2409 :

				case 2901 :
				case 2902 :
				case 2903 :
				case 2904 :
				case 2906 :

				case 2951 :

					synchronized (this) {
						if(!m_bAborted)
							m_Result.setStatusMessage("Failed");
					}
					
					mLog.error(m_sReferenceID + " FATAL: " + sTagData);
					
					// if this was a real aborted search then we got end of module
					// so lets copy it down for between-thread communication
					m_bGotModuleEnd = true;


					return false;


				default:
					synchronized (this) {
						if(!m_bAborted)
							m_Result.setStatusMessage("Failed");
					}

					mLog.error("error: Unknown status code: "
							+ nStatus + " with message: " + sTagData +
					"(Refer the ICE Communication API for details.)");
					
					// if this was a real aborted search then we got end of module
					// so lets copy it down for between-thread communication
					m_bGotModuleEnd = true;

					return false;
					} // end inner switch
				}

				// code is a status
				else {

					switch (nStatus) {
					case 0 :
						synchronized (this) {
							if( sTagData != null && !m_bAborted) {
								// Each record restarts the clock, so m_lTimeout bounds the gap between
								// responses rather than the whole search.
								resetTimer();
								this.addRecordToBean(m_Result, sTagData);
							}
						}
						break;
						
					case 1 :
						synchronized (this) {
							if(!m_bAborted)
								addStatusToBean(m_Result, sTagData);
						}

						break;

					case 3 :
						synchronized (this) {
							if( sTagData != null && !m_bAborted) {
								resetTimer();
								this.addRecordToBean(m_Result, sTagData);
							}
						}
						
						break;

					case 4 :
						// ignored
						break;

					case 402 : // search finished

						mLog.debug("... Ending search for "+m_sReferenceID+" total records: "+m_Result.getHitsReceived());
						
						// With no hits the result is marked at EOF, so a later doSearch returns
						// without sending.
						if(m_Result.getHitsReceived() == 0 ) {
							if( m_Result.getEstimate() > 0 ) 
								m_Result.resetEstimate();
							
							m_Result.setAtEOF(true);
						}
						
						// An aborted search keeps the message that abort set.
						synchronized (this) {
							if(!m_bAborted) {
								m_Result.setStatusMessage("Done");
								resetTimer();
							}
						}

						
						// if this was a real aborted search then we got end of module
						// so lets copy it down for between-thread communication
						m_bGotModuleEnd = true;

						return true;

					case 401 : // search starting

						mLog.debug("Starting search for "+m_sReferenceID+"....");
						m_bGotModuleStart = true;
						
						synchronized (this) {
							if(!m_bAborted) {
								m_Result.setStatusMessage("Working...");
								resetTimer();
							}
						}
						
						break;

					default :
						// An unknown status is only logged, and the loop goes on reading.
						mLog.error("Unknown status code: "
								+ nStatus + "(Refer the ICE Communication API for details.)");
						mLog.error(sTagData);
					} // end inner switch

				} // end else status
			} // end while 

		} catch ( MuseIIIOutputException e ) {
			// Parse and I/O failures end the search without touching the status message.
			mLog.error( e.getMessage() );
			e.printStackTrace();
			return false;
		} catch ( IOException e ) {
			String s = e.getMessage();
			if ( "Broken pipe".equals( s ) ) {
			} else if ( "Empty message received.".equals( s ) ) {
			}
			mLog.error( s );
			e.printStackTrace();
			return false;
		}

	} 

    public static String getVersion () {
        return "320.32";
    }

}
