package com.taltalix.sierraweb.permit;

import java.util.AbstractMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * PermitOffice is a class acting as a clerk handling the processing a request queued
 * 
 *
 */
public class PermitOffice {
	private static Logger logger = Logger.getLogger(PermitOffice.class);
	private PermitQueue requestQueue = new PermitQueue();
	public PermitOffice() {
		// By default only one request is approved at a time.
		this(1); 
	}
	public PermitOffice(int maxApproved) {
		requestQueue.setMaxApproved(maxApproved);
	}
	
	public void setMaxApproved(int maxApproved) {
		requestQueue.setMaxApproved(maxApproved);
	}
	
	/**
	 * start a designated clerk named Clerk to handle the request
	 * @param listener
	 * @throws InterruptedException
	 */
	public void requestPermit(PermitListener listener) throws InterruptedException {
		final String logPrefix = "CLERK> ";
		logger.info(logPrefix+"assigning clerk to handle request");
		// dedicated thread handling this request
		Thread clerk = new Thread("Clerk") {
			public void run() {
				try {
					processRequest(listener);
				}
				catch (ThreadDeath e) {
					logger.info(logPrefix+"killed");
					throw e;
				}
			}
		};
		clerk.start();
	
	}
	
	/**
	 * process the request, send query login throttling web service either to acquire turn for processing the request or 
	 * to release turn for processing the request 
	 * @param listener
	 */
	public void processRequest(PermitListener listener) {
		final String logPrefix = "CLERK> ";
		PermittedJob job = new PermittedJob(listener);
		PermitRequest newRequest = new PermitRequest(job);
		// Starts as (false, "") so that the release in finally still has an id when acquire
		// throws.
		Map.Entry<Boolean, String>  token = new AbstractMap.SimpleImmutableEntry<Boolean, String>(false,"");
		try {
			logger.info(logPrefix+"waiting");
			token = requestQueue.acquire(newRequest);
			logger.info(logPrefix+"started");
			if (newRequest.getJob().run()) {
				logger.info(logPrefix+"done");	
			}
			else {
				logger.info(logPrefix+"quit early");	
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} finally {
			// Runs whether the job finished, quit early or was interrupted, so the request leaves
			// both lists and the service is told.
			requestQueue.release(newRequest, token.getValue());
			newRequest.getJob().notifyDequeued();
			logger.info(logPrefix+"cleaned up");	
		}
		// Sweeps every approved request whose job is no longer running, not only this one.
		requestQueue.clearIdleApprovedRequests();
	
	}
	
}
