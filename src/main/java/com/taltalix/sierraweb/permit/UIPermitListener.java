/*
 * Wraps another listener so that each callback is posted with SwingUtilities.invokeLater. The
 * caller, such as a job's progress-watcher thread, returns at once rather than waiting for the UI.
 * The wrapped listener receives the events later, in the order they were posted.
 */
package com.taltalix.sierraweb.permit;

import javax.swing.SwingUtilities;

/**
 * UIPermitListener forwards PermitListener events on the Swing event dispatch thread
 * 
 *
 */
public class UIPermitListener extends PermitListener {
	/**
	 * Must be non-null, or the posted runnable throws on the event dispatch thread.
	 */
	protected PermitListener listener = null;
	public UIPermitListener(PermitListener listener) {
		this.listener = listener;
	}
	@Override
	public void onReady(final PermittedJob job) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.onReady(job);
			}
		});
	}
	@Override
	public void onProgress(final int position) {
		// The position is copied into the final parameter, so later queue moves do not change the
		// value delivered.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.onProgress(position);
			}
		});
	}
	@Override
	public void onError(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				listener.onError(msg);
			}
		});
	}
	@Override
	public void onTimedOut() {
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() {
				listener.onTimedOut();
			}
		});
	}
	@Override
	public void onDequeued() {
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() {
				listener.onDequeued();
			}
		});
	}
}
