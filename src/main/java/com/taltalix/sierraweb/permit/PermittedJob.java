package com.taltalix.sierraweb.permit;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job is defined and configured to be processed only after permission is granted
 * 
 *
 */
public class PermittedJob {
	private AtomicBoolean started = new AtomicBoolean(false);
	private boolean ready = false;
	private boolean done= false;
	private boolean aborted = false;
	private int position;
	private String errorMsg;
	private PermitListener listener;
	public PermittedJob(PermitListener listener) {
		this.listener = listener;
	}
	public PermitListener getPermitListener() {
		return listener;
	}
	public boolean run() {
		// A second call returns true without running the job again.
		if((!started.compareAndSet(false, true))) return true; // Job can only be started once
		if (isAborted()) return false;
		
		try {
			notifyReady();
			// Waits up to 5 minutes for notifyDone or notifyAborted. Returns false if the job is
			// not done by then.
			waitUntilDone(300000); // 5 minutes
			if (!isDone()) return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public boolean isStarted() {
		return started.get();
	}
	/**
	 * wait releases the monitor. Each wake-up, from any notify or after 30 seconds, reports either
	 * the error or the position. onReady is also called when the loop ends by abort.
	 */
	public synchronized void reportProgressUntilReady() throws InterruptedException {
		while(!aborted && !ready) {
			wait(30 * 1000); // wake up every 30 seconds
			if (errorMsg != null) listener.onError(errorMsg);
			else listener.onProgress(getPosition());
		}
		listener.onReady(this);
	}
	public synchronized void notifyProgress(int position) {
		this.position = position;
		notifyAll();
	}
	public synchronized void notifyError(String msg) {
		errorMsg = msg;
		notifyAll();
	}
	public synchronized void notifyReady() {
		ready = true;
		notifyAll();
	}
	public synchronized int getPosition() {
		return position;
	}
	public synchronized String getErrorMsg() {
		return errorMsg;
	}
	public synchronized boolean isReady() {
		return ready;
	}
	/**
	 * Waits until done or aborted is set or the timeout has passed; other notifications do not
	 * end it. onTimedOut is then called unless done or aborted is set.
	 */
	public synchronized void waitUntilDone(long timeout) throws InterruptedException {
		if (aborted) return;
		if (done) return;
		long deadline = System.nanoTime() + timeout * 1000000L;
		long remaining = timeout;
		while (!aborted && !done) {
			wait(remaining);
			if (timeout == 0) continue;
			remaining = (deadline - System.nanoTime()) / 1000000L;
			if (remaining <= 0) break;
		}
		if (aborted) return;
		if (done) return;
		listener.onTimedOut();
		
	}
	public synchronized void notifyDone() {
		done = true;
		notifyAll();
	}
	public synchronized boolean isDone() {
		return done;
	}
	public synchronized void notifyAborted() {
		aborted = true;
		notifyAll();
	}
	public synchronized boolean isAborted() {
		return aborted;
	}
	/**
	 * A job that was never started also counts as running.
	 */
	public synchronized boolean isRunning() {
		return !aborted && !done;
	}
	public synchronized void notifyDequeued() {
		if (listener != null) listener.onDequeued();
	}
}
