package com.taltalix.programreg.webapp;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.apache.log4j.Logger;

/**
 * Wrapper class that retries a callable up to a certain number for registration requests only.
 * 
 */
public class RegistrationRetryRequest<T> implements Callable<T> {

	private final Callable<T> _wrappedTask;
	private final int _tries;
	private final Logger _log;
	private final int _delay;

	/**
	 * Constructs based on a callable task, the number of times to retry, a time delay between attempts and a logger
	 * 
	 * @param taskToWrap
	 *            the callable task to retry
	 * @param tries
	 *            the number of attempts to retry the action
	 * @param delay
	 *            a delay between each attempts
	 * @param log
	 *            a logger to log attempts
	 */
	public RegistrationRetryRequest(Callable<T> taskToWrap, int tries, int delay, Logger log) {
		this._wrappedTask = taskToWrap;
		this._tries = tries;
		this._delay = delay;
		this._log = log;
	}

	/**
	 * Callable override that will retry the provided callable up to a number of times.
	 * 
	 * @return the result of a successful retryable
	 * @throws Exception
	 *             when a callable goes into an error state with any Exception or retries are exhausted.
	 * @see java.util.concurrent.Callable#call()
	 */
	public T call() throws Exception {
		// The countdown starts at tries, so tries must be at least 1. For example, tries 3 allows
		// three attempts, and the retry exception from the third is rethrown.
		for (int triesLeft = _tries;; triesLeft--) {
			try {
				// The delay is in milliseconds and is applied before every attempt, the first
				// included.
				Thread.sleep(_delay);
				return _wrappedTask.call();
			} catch (InterruptedException ex) {
				throw ex;
			} catch (CancellationException ex) {
				throw ex;
			} catch (RegistrationRetryException ex) {
				if (triesLeft == 1) {
					throw ex;
				}
				if (_log != null) {
					_log.warn("Caught exception, retrying... Error was: " + ex.getMessage());
				}
			}
		}
	}
}
