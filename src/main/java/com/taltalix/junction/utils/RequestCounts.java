/*
 * Waits for busy request threads to drain by reading JMX ThreadPool MBeans, and logs a stack dump
 * when requests remain after the timeout. readActiveRequestCount sums currentThreadsBusy over the
 * pools found, and the count-down methods poll it until it drops to a limit or five seconds pass.
 */
package com.taltalix.junction.utils;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class RequestCounts {

	private static final Logger logger = Logger.getLogger(RequestCounts.class); 

	/**
	 * Filled lazily on the first read and then reused, so pools registered later are not seen by
	 * this instance.
	 */
	private List<ObjectName> threadPools;

	/**
	 * Any pool whose attribute read fails makes the whole call throw.
	 */
	public long readActiveRequestCount() throws Exception {
		MBeanServer beanServer = getMBeanServer();
		long total = 0;
		for (ObjectName objectName : getThreadPools()) {
			Number n = (Number) beanServer.getAttribute(objectName,
					"currentThreadsBusy");
			total += n.longValue();
		}
		// A negative sum is reported as Long.MAX_VALUE so that it always exceeds the limit.
		return total < 0 ? Long.MAX_VALUE : total;
	}

	private List<ObjectName> getThreadPools()
			throws MalformedObjectNameException {
		if (threadPools == null) {
			threadPools = findThreadPools();
		}
		return threadPools;
	}

	private List<ObjectName> findThreadPools()
			throws MalformedObjectNameException {
		MBeanServer beanServer = getMBeanServer();
		List<ObjectName> pools = new ArrayList<ObjectName>();
		// Matches MBeans of type ThreadPool in any domain.
		String onStr = "*:type=ThreadPool,*";
		ObjectName objectName = new ObjectName(onStr);
		Set<ObjectInstance> set = beanServer.queryMBeans(objectName, null);
		for (Iterator<ObjectInstance> iterator = set.iterator(); iterator
				.hasNext();) {
			ObjectInstance oi = iterator.next();
			pools.add(oi.getObjectName());
		}
		return pools;
	}

	/**
	 * Uses the first MBean server created through the factory, or the platform server when none
	 * exists.
	 */
	private MBeanServer getMBeanServer() {
		if (MBeanServerFactory.findMBeanServer(null).size() > 0) {
			return MBeanServerFactory.findMBeanServer(null).get(
					0);
		} else {
			return ManagementFactory.getPlatformMBeanServer();
		}
	}

	/*
	 * return true if countdown succeeded
	 */
	public boolean countDownToZero() {
		return finalCountDown(0);
	}

	public boolean countDownToOne() {
		return finalCountDown(1);
	}

	/**
	 * Returns true when the busy count fell to the limit in time; otherwise a stack dump is logged
	 * and false is returned.
	 */
	private boolean finalCountDown(int limit) {
		boolean ok = waitForLiveRequests(limit);
		if (!ok) {
			logStackDump();
		}
		return ok;
	}

	private static boolean waitForLiveRequests(int limit) {
		long shutdownTimeOut = TimeUnit.SECONDS.toMillis(5);

		long startTime = System.currentTimeMillis();
		// A fresh reader is made for each wait, so the ThreadPool lookup runs again each time.
		RequestCounts reader = new RequestCounts();
		Exception exp = null;
		boolean first = true;
		// Example: with limit 1 and a count of 3, it sleeps 400 ms between reads, for about a
		// dozen reads in the 5000 ms window, and returns true once the count is 1 or less.
		while (System.currentTimeMillis() - startTime <= shutdownTimeOut) {
			try {
				long requestCount = reader.readActiveRequestCount();
				if (requestCount > limit) {
					// Only the first over-limit read is logged, to avoid a message on every poll.
					if (first) {
						String msg = String.format(
								"waiting for %s live request%s "
										+ "to finish (%s ms timeout)",
								requestCount, (requestCount == 1 ? "" : "s"),
								shutdownTimeOut);
						logger.info(msg);
					}
					first = false;
					Thread.sleep(400);
				} else {
					return true;
				}
			} catch (Exception e) {
				// Exceptions, including an interrupted sleep, do not end the wait; polling
				// continues until the timeout.
				e.printStackTrace(System.out);
				logger.trace("waiting for requests to finish", e);
				exp = e;
			}
		}
		// Only the last exception is reported, and only when the timeout ran out.
		if (exp != null) {
			exp.printStackTrace(System.out);
			logger.error("exception while waiting for requests to finish", exp);
		}
		return false;
	}

	/**
	 * The jstack route is taken only when the TPP environment variable is set; if it fails, the
	 * in-process dump is used.
	 */
	private static void logStackDump() {
		String tpp = System.getenv("TPP");
		if (tpp != null) {
			try {
				dumpUsingJStack();
			} catch (Exception e) {
				// fall back to the in-process stack dump
				String msg = "unable to log stack using jstack:"
						+ e.getMessage();
				logger.error(msg);
				logger.trace(msg, e);
				dumpUsingJava();
			}
		} else {
			dumpUsingJava();
		}
	}

	private static void dumpUsingJStack() throws IOException {
		StringBuilder sb = new StringBuilder(8 * 1024);
		sb.append("live requests remain after timeout. jstack dump follows:\n");
		StackReader.appendUsingJStack(sb);
		logger.error(sb.toString());
	}

	private static void dumpUsingJava() {
		StringBuilder sb = new StringBuilder(8 * 1024);
		sb.append("live requests remain after timeout. stack dump follows:\n");
		StackReader.appendUsingJava(sb);
		logger.error(sb.toString());
	}

}
