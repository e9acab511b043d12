package com.taltalix.sierraweb;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

public class RunLaterQueue {

	/**
	 * Volatile so that threads calling queue see the swapped-in queue.
	 */
	private volatile BlockingQueue<Runnable> runnables = new LinkedBlockingQueue<Runnable>();

	public synchronized void queue(Runnable r) throws InterruptedException {
		runnables.put(r);
	}

	/**
	 * Queueing goes to the fresh queue once the swap is done, and those runnables wait for the
	 * next flush. Order is kept within a flush.
	 */
	public synchronized void flush() {
		if (runnables.size() > 0) {
			// Swap in a fresh queue and hand the queued runnables to the event thread
			BlockingQueue<Runnable> runNow = runnables;
			runnables = new LinkedBlockingQueue<Runnable>();
			Runnable r;
			while ((r = runNow.poll()) != null) {
				SwingUtilities.invokeLater(r);
			}
		}
	}
}
