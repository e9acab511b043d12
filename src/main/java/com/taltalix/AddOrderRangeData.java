package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/** this class subclasses custom TableModel that provides access to a LOT of data from the catalog
 *  that represents all the return from an order by for findrange search 
 * 
 */

public class AddOrderRangeData extends RowDataModel {

	/**
	 * Passed to fireiiievent: PROCESS_COMPLETE when the server reports the count is done,
	 * PROCESS_INTERRUPTED when a running poller is replaced.
	 */
	public static final int PROCESS_COMPLETE = 5;
	public static final int PROCESS_INTERRUPTED = 6;
	
	public static String GET_IDS = "records";
	
	// time in milliseconds between row count queries
	public static int REFRESH_TIME_INTERVAL = 1000;
	
	// set when a search has been started and its row count query still has to be launched
	private boolean m_SearchLaunched = false;
	
	// thread polling the server for the number of rows
	private NumRowUpdateThread m_Update = null;
	
	// name of the data file returned by the search
	private String m_sDataFileName;
	
	public AddOrderRangeData(){
	}
	
	protected int getExpectedNumberObjects(){
		return m_nNumElements;
	}
	
	/**
	 * Fetches rows from startIndex up to endExclusiveIndex. Any status other than "ok" gives an
	 * empty vector rather than an error.
	 */
	protected Vector createData(int startIndex,int endExclusiveIndex, String timeStamp){
			// this doesn't use the timeStamp, as it will always be the same
			// data file for the whole shebang
			Hashtable results = milpayprotocol.getInstance().getAddOrderRows(startIndex,endExclusiveIndex);
			String sStatus = (String) results.get("status");
			if ((sStatus != null) && sStatus.equals("ok")){
				return makeRecids((Vector) results.get(GET_IDS));
			}
			else{
					return new Vector();
			}
		}

	public String getDataFileName(){
		return m_sDataFileName;
	}
	
	/** to use the infrastructure, this needs to query the catalog for the number of elements in the data
	 * 
	 * @return success or not, based on the startQuery below
	 */
	public boolean startSearch(String sString, String sLocation, int limitPortloca, int userPortloca){

		 // the search returns a data file name, which is used to start the query
		Hashtable results = milpayprotocol.getInstance().searchForStatusOne(sString, sLocation, limitPortloca, userPortloca);
		String sStatus = (String) results.get("status");
		// The file name and flag are set before startNumRowQuery, which does nothing unless the
		// flag is set.
		if ((sStatus != null) && sStatus.equals("ok")){
			m_sDataFileName = (String) results.get("filename");
			m_SearchLaunched = true;
			
			startNumRowQuery(m_sDataFileName);
			return true;
		}
		else{
			String message = (String) results.get("message");
			// On failure the name is cleared, so a later refreshData starts a poller that only
			// resets the count.
			m_sDataFileName = null;
			return false;
		}
	}
	
	/**
	 * A null list gives an empty vector. Each element must be a String record id, and order is
	 * kept.
	 */
	protected Vector makeRecids(Vector records){
		if (records == null){
			return new Vector();
		}
		else{
			Vector returnVector = new Vector();
			for (int i = 0; i < records.size(); i++){
				String sRecid = (String) records.elementAt(i);
				RecordID recID = RecordID.getRecordID(sRecid);
				returnVector.add(recID);
			}
			return returnVector;
		}
	}
	
		/** Stops the running row count thread and closes the running search.
		 */
		public void cleanUp(){
			// Stopping is handed to a new thread with no file name. It waits for the old poller
			// off the calling thread, then resets the count without polling. The clearing thread
			// is kept in the field so the next poller waits for it; a second call does nothing.
			if ((m_Update != null) && (m_Update.im_sDataFileName != null)){
				NumRowUpdateThread updateThread = new NumRowUpdateThread(
									                  "AddOrderRangeData-clear",
											          m_Update, null);
				updateThread.start();
				m_Update = updateThread;
				milpayprotocol.getInstance().miladdorder_cleanup();
			}
		}
		
		public void refreshData() {
			m_SearchLaunched = true;
			startNumRowQuery(m_sDataFileName);
			
		}

		/**
		 * Synchronized so two starts can't both take the same m_Update as their old thread. The
		 * flag is cleared, so a repeat call without a new search or refresh does nothing.
		 */
		private synchronized void startNumRowQuery(String sDataFileName) {
			if (!m_SearchLaunched) {
				return;
		  }

		  NumRowUpdateThread oldThread = m_Update;
		  m_Update = new NumRowUpdateThread( "AddOrderRangeData", oldThread, sDataFileName);

		  m_Update.start();
		  m_SearchLaunched = false;
		}

		protected class NumRowUpdateThread extends Thread {

			/**
			 * Copied when the thread is built, so later changes to REFRESH_TIME_INTERVAL affect
			 * only new threads.
			 */
			private int     m_nRefreshTime = REFRESH_TIME_INTERVAL;
			private boolean m_bKeepRunning = true;
			private NumRowUpdateThread im_oldThread = null;
			private String  im_sDataFileName;

			public NumRowUpdateThread(String name,NumRowUpdateThread oldThread, String sDataFileName) {
				super(name);
				im_oldThread = oldThread;
				im_sDataFileName = sDataFileName;
			}

			public void run() {

				if (im_oldThread != null) {
					synchronized (im_oldThread) {
						if (im_oldThread.isAlive()) {
							im_oldThread.stopWhenSafe();
							// The interrupt ends the old thread's wait early, so it sees the stop
							// flag without waiting out the interval.
							im_oldThread.interrupt();
							fireiiievent(null, PROCESS_INTERRUPTED);
						}
					}
					// Waits for the old poller to end so it can't write m_nNumElements after the
					// reset below.
					while (im_oldThread.isAlive()) {
						try {
							this.sleep(REFRESH_TIME_INTERVAL);
						} catch (InterruptedException ie) {
						}
					}
					im_oldThread = null;
				}

				// reset the number of elements before polling for the new count
				m_nNumElements = 0;
				refresh();

				// A null or empty file name only resets the count; this is the cleanUp path.
				if ((im_sDataFileName != null) && (im_sDataFileName.length() >= 1)) {
					new Date();
					while (m_bKeepRunning) {
						try {
							Hashtable hashProto = milpayprotocol.getInstance().queryForAddOrderNumRows();
							String sStatus = (String) hashProto.get("status");
							if ((sStatus != null) && sStatus.equals("ok")) {
								String sNumRows = (String) hashProto.get("numrows");
								if (sNumRows != null) {
									try {
										int newNum = Integer.parseInt(sNumRows);
										// Rows are refreshed only when the count changes.
										if (newNum != m_nNumElements) {
											m_nNumElements = newNum;
											// on the web skin the refresh is done on the event thread
											if (AppContext.isWebSkin()) {
												SwingUtilities.invokeLater(new Runnable () {
													public void run() {
														refreshNumRows();
													}
												});
											} else {
												refreshNumRows();
											}
										}
									} catch (NumberFormatException nfe) {
										System.err.println("bad value sent from milpay_addordernumrows protocol " + hashProto);
									}
								}

								String sDone = (String) hashProto.get("done");
								if (sDone != null) {
									// Polling goes on only while "done" is "false". A missing
									// "done" keeps polling; any other value stops it and fires
									// PROCESS_COMPLETE.
									m_bKeepRunning = sDone.equals("false");
									if (!m_bKeepRunning) {
										fireiiievent(null, PROCESS_COMPLETE);
									}
								}
								// wait before the next query
								synchronized (this) {
									// Uses wait, not sleep, so an interrupt cuts the pause short.
									// The catch below ignores it and the loop re-checks
									// m_bKeepRunning.
									this.wait(m_nRefreshTime);
								}
							} else {
								// A non-"ok" status ends polling without firing PROCESS_COMPLETE.
								System.err.println("something is wrong milpay_addordernumrows protocol " + hashProto);
								break;
							}
						} catch (InterruptedException e) {
						} // just let it continue when interrupted
					}
				}
			}

			public void stopWhenSafe() {
				m_bKeepRunning = false;
			}
		}

	}
