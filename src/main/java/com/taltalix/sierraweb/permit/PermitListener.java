package com.taltalix.sierraweb.permit;

/**
 * PermitListener is registered by client to be notified of the events during processing request.
 * 
 *
 */
public abstract class PermitListener {
	/**
	 * indicate the processing with given permittedJob has been granted to run
	 * @param permittedJob
	 */
	public abstract void onReady(PermittedJob permittedJob);
	/**
	 * indicate the progress of the request processing goes up
	 * @param position
	 */
	public abstract void onProgress(int position);
	/**
	 * indicate an error has occurred when processing request
	 * @param msg
	 */
	public abstract void onError(String msg);
	/**
	 * indicate the request processing has timed out
	 */
	public abstract void onTimedOut();
	/**
	 * indicate the request processing has been dequeued i.e, excluded from processing
	 */
	public abstract void onDequeued();
	
	/**
	 * Every callback of the returned wrapper is re-posted to the Swing event dispatch thread
	 * instead of running on the calling thread.
	 */
	public PermitListener makeUISafeProxy() {
		return new UIPermitListener(this);
	}
}
