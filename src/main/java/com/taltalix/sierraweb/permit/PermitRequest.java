/*
 * Pairs a PermittedJob with a queue position and an approval flag. Building one at once starts a
 * watcher thread that runs the job's reportProgressUntilReady, so the listener hears progress
 * while the request waits. Position and approval are synchronized because queue threads change
 * them.
 */
package com.taltalix.sierraweb.permit;

/**
 * wrapper that contains a permitted job and approval state value
 * 
 *
 */
public class PermitRequest {
	private boolean approved = false;
	private int position = 0;
	private PermittedJob job;
	private Thread watcher;
	public PermitRequest(PermittedJob job) {
		this.job=job;
		startProgressWatcher();
	}
	public void startProgressWatcher() {
		watcher = new Thread() {
			public void run() {
				try {
					job.reportProgressUntilReady();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		watcher.start();
	}
	public PermittedJob getJob() {
		return job;
	}
	public synchronized void approve() {
		approved = true;
	}
	public synchronized boolean isApproved() {
		return approved;
	}
	public synchronized void setPosition(int pos) {
		position = pos;
	}
	/**
	 * Called when a request ahead leaves the queue, moving this one up a place.
	 */
	public synchronized void decPosition() {
		position --;
	}
	public synchronized int getPosition() {
		return position;
	}
}
