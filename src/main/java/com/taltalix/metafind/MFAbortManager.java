package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutputFactory;
import com.edulib.muse.iii.message.xml.MuseIIIXmlOutputFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Singleton thread that manages the task of aborting searches in progress.
 **/
public class MFAbortManager extends Thread {

	/**
	 * Log4j initialisation
	 **/
    private static Logger mLog = Logger.getLogger(com.taltalix.metafind.MFAbortManager.class.getName());

	/**
	 * muse output factory
	 **/
	MuseIIIOutputFactory m_MuseIIIOutputFactory = new MuseIIIXmlOutputFactory();

	/**
	 * instance of the manager.
	 **/
	private static MFAbortManager m_Manager = null;

	/**
	 * Queue of pending mAbort objects.
	 **/
	private List m_vQueue = new ArrayList();

	/**
	 * timeout issued
	 **/
    private static final int TIMEOUT = 1000;

    /**
     * Milliseconds between passes, so the queue is polled almost continuously.
     */
    private static final int SLEEPTIME = 1;

    /**
     * The Singleton used to manage all aborts.
     **/
	public synchronized static MFAbortManager getInstance() {
		// The synchronized static method ensures only one manager, and so one thread, is ever
		// created.
		if (m_Manager == null)
			m_Manager = new MFAbortManager();
		return m_Manager;
	}

	/**
	 * Constructor for the instance.
	 **/
	private MFAbortManager() {
		// The thread starts in the constructor, so the first getInstance() call begins the endless
		// processing loop.
		start();
	}

	/**
	 * return status of searches running.
	 **/
	public synchronized boolean searchesStopped(ICEConnect iceConnect) {

		ListIterator iter = m_vQueue.listIterator();
		while (iter.hasNext()) {

			MFAbort abort = (MFAbort) iter.next();

			// Returns false while any queued abort on the same connection object still has a task
			// without a module end.
			if (iceConnect == abort.getICEConnect() && !abort.gotModuleEnd())
				return false;
		}

		return true;
	}

	/**
	 * Add to the queue for processing.
	 **/
	public synchronized void addToQueue(MFAbort abort) {
		m_vQueue.add(abort);
	}

	/**
	 * run() method for the thread.  Repeatedly tries to abort every queued
	 * task and removes those whose abort succeeded.
	 **/
	public void run() {
		List vMarkToRemove = new ArrayList();
		List vPending = null;

		for (;;) {

			try {
				// An interruption is only logged and the loop carries on.
				sleep(SLEEPTIME);
			} catch (InterruptedException e) {
				mLog.debug(e);
			}

			// process all searches needing to be aborted
			synchronized (this) {
				// Works on a snapshot so that abort(), which can block on receives, runs without
				// holding the lock. addToQueue and searchesStopped stay usable meanwhile.
				vPending = new ArrayList(m_vQueue);
			}

			// avoid looping through an empty list
			if (vPending.isEmpty())
				continue;

			// abort all searches in the pending abort queue
			ListIterator iter = vPending.listIterator();
			while (iter.hasNext()) {
				MFAbort abort = (MFAbort) iter.next();
				// Aborts returning false stay queued and are retried on every pass, with no limit.
				if (abort.abort()) {
					vMarkToRemove.add(abort);
				}
			}

			// clean up marked elements of the current abort queue
			if (!vMarkToRemove.isEmpty()) {
				// List.remove deletes one occurrence per call. An abort queued twice keeps one
				// entry after its first success.
				removeMarked(vMarkToRemove);
				vMarkToRemove.clear();
			}
		}
	}

	/**
	 * remove marked elements from the queue they are in.
	 **/
	private synchronized void removeMarked(List vMarkToRemove) {

		ListIterator iter = vMarkToRemove.listIterator();
		while (iter.hasNext()) {
			MFAbort abort = (MFAbort) iter.next();
			m_vQueue.remove(abort);
		}

		if (m_vQueue.isEmpty()) {
			mLog.debug("ABORT SENT TO ALL SEARCHES");
		}
	}

	/**
	 * @return The version string.
	 **/
	public static String getVersion() {
		return "320.3";
	}

}
