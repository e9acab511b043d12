package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.eo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Logger;

/**
 * Maps each resource to its MFSearch and lives in an HTTP session; unbinding aborts the searches
 * still running.
 */
public class MFSearchManager extends HashMap implements Runnable, HttpSessionBindingListener {

	
        private static Logger mLog = Logger.getLogger( MFSearchManager.class.getName() );
	private Thread m_Thread;
	private static long DELAY = 1000;
	
	private ICEConnect m_iceConnect;
	private SearchTimer m_Timer;
	private SearchTimerTask m_TimerTask;

	
	// maps each resource to its search
	

	public MFSearchManager(ICEConnect iceConnect) {
	
		// one ICE connection is shared by all searches of this manager
		m_iceConnect = iceConnect;
	}


	public void valueBound(HttpSessionBindingEvent event) {
	
		// nothing to do
	}
	
	/**
	 * Polls every 100 ms with no upper bound, and an interrupt ends the wait so the new searches
	 * start anyway.
	 */
	private void waitForCleanup() {
		
		mLog.debug("WAITING FOR OLD SEARCHES TO FINISH");

        try {
		
			MFAbortManager abortManager = MFAbortManager.getInstance();
			while(true)
				if(abortManager.searchesStopped(m_iceConnect))
					break;
				else
					Thread.sleep(100);
        } catch(InterruptedException e) {
			mLog.error(e);
        }
		mLog.debug("OLD SEARCHES FINISHED");
	}

	public void startSearch() {
		
	
		m_Thread = new Thread(this);		
		m_Thread.start();
	}



	public void run() {

        // before queueing up these new searches, we need to make sure
		// that any searches left over from the last session for this
		// bean are completely stopped. if we fire off new searches while
		// these are still running we could get duplicate results
		
		boolean bWaitForCleanup = eo.getEOBoolean("rpro_wait_search", true);
		// The "rpro_wait_search" option defaults to true, and false skips the wait.
		if( bWaitForCleanup )
			waitForCleanup();
			
		// start all the searches
		Set keySet = this.keySet();
		Iterator iter = keySet.iterator();
		while(iter.hasNext()) {
			String sKey = (String)iter.next();
			MFSearch search = this.get(sKey);
			search.startSearch();
		}
		
		// start the timeout timer
		this.startTimeoutCheck();
		
		mLog.debug("NEW SEARCHES LAUNCHED");
	}
	

	public void valueUnbound(HttpSessionBindingEvent event) {
		
		// wait for the setup thread to finish before we stop the searches
		try {
			// Joins only if startSearch has run; joining makes sure all searches have started before
			// any is aborted.
			if( m_Thread != null )
				m_Thread.join();
		} catch(InterruptedException e) {
			mLog.error(e);
		}
		
		// go through each search and abort those still running
		Set keySet = this.keySet();
		Iterator iter = keySet.iterator();
		while(iter.hasNext()) {
			String s = (String)iter.next();
			mLog.debug("cleaning up search for: " + s + " : " + "Stopped");
			MFSearch search = this.get(s);

			// Skips searches already aborted, so no second abort is queued, and skips those
			// already finished.
			if( !search.searchAborted() && search.searchInProgress() )
				search.abort("Stopped");
			search = null;
		}
		
		// clean up the individual searches timer thread
		cancelTimer();
		
		// drop all searches
		this.clear();
	}
	
	public void cancelTimer() {
		if( m_Timer != null )
			m_Timer.cancel();
	}
	
	/**
	 * A cancelled Timer cannot take new tasks, so a fresh one replaces it.
	 */
	private void startTimeoutCheck() {
	
		// check the searches for timeouts every DELAY milliseconds
		if( m_Timer == null )
			m_Timer = new SearchTimer(this);
		else {
			m_Timer.cancel();
			m_Timer = new SearchTimer(this);
		}

		m_TimerTask = new SearchTimerTask(this, this);
		// The first check comes after 1000 ms, then one every 1000 ms.
		m_Timer.scheduleAtFixedRate(m_TimerTask, DELAY, DELAY);
	}
	

	public Object put(String s, MFResult r) {
		return super.put(s,r);
	}

	public MFSearch get(String s) {
		return (MFSearch)super.get(s);
	}

	private static class SearchTimer extends Timer {

	    private final MFSearchManager manager;

		private SearchTimer(MFSearchManager columnsManager) {
			manager = columnsManager;
		}

		
		
	}
	
	private static class SearchTimerTask extends TimerTask {
		
		Map m_Searches;
		private final MFSearchManager manager;

		SearchTimerTask(MFSearchManager columnsManager, Map searches) {
			manager = columnsManager;
			m_Searches = searches;
		}
		
		/**
		 * Aborts with "Failed" each running, not yet aborted search whose timedOut is true,
		 * walking a copy of the keys.
		 */
		public void run() {
			
			List vKeys = new ArrayList(m_Searches.keySet());
			ListIterator iter = vKeys.listIterator();
			while(iter.hasNext()) {
				String sResource = (String)iter.next();
				MFSearch search = (MFSearch)m_Searches.get(sResource);
				if( !search.searchAborted() && search.searchInProgress() ) {
					if( search.timedOut() ) {
						search.abort("Failed");
						mLog.info("SEARCH TIMED OUT for : " + sResource + ":" + "Failed");
					}
				}
			}
			
			
			
		}
	}


    public static String getVersion () {
        return "320.7";
    }

}
