/*
 * Sends the startup log file to the server as a "logstarts" request on a background thread, and
 * separately reports program exit. writeToServer checks the file first. LogSender then appends a
 * READY line with login timings, reads every line, rewrites epoch-millisecond timestamps through
 * lineConverter, and sends them. It empties the file only on success, so unsent lines are included
 * in the next send. writeExitToServer sends one EXIT line without touching the file. Both senders
 * share dateFormat and lock it around each use.
 */
package com.taltalix.md;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.taltalix.AppContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.jmx.LoginTimingMBean;
import com.taltalix.util.concurrent.ThreadUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMX;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class StartupLogger
{
	/**
	 * SimpleDateFormat is not thread-safe, so every format call on this shared instance
	 * synchronizes on it.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

	private static final Function<String, String> lineConverter = new Function<String, String>() {
		// Matches the first run of 13 or more digits between colons anywhere in the line, such as
		// the time field of "app:1234567890123:READY:...". Only that first match is replaced, and
		// if the digits do not parse as a long the bare digit string is used instead.
		private final Pattern startsWithTimestamp = Pattern.compile(":([0-9]{13,}):");

		@Override
		public String apply(String s)
		{
			if (s == null) return s;

			StringBuffer buf = new StringBuffer();
			Matcher m = startsWithTimestamp.matcher(s);
			if (m.find()) {
				String formattedString;
				String timestampAsString = m.group(1);

				try {
					Date datetime = new Date(Long.parseLong(timestampAsString));
					synchronized (dateFormat) {
						formattedString = ":" + dateFormat.format(datetime) + ":";
					}
				} catch (Exception e) {
					formattedString = timestampAsString;
				}

				m.appendReplacement(buf, formattedString);
			}
			m.appendTail(buf);
			return buf.toString();
		}
	};

	private static Logger logger = Logger.getLogger(StartupLogger.class);

	public static void writeToServer()
	{
		// The property defaults to "starts.log" relative to the working directory, and setting it
		// to an empty string disables sending.
		String filename = System.getProperty("com.taltalix.startup.log", "starts.log");
		if (filename.isEmpty()) {
			logger.info("Startup log not configured; no logging will be sent");
			return;
		}

		if (AppContext.isWebSkin()) {
			logger.info("Sierra web not sending 'com.taltalix.startup.log' file: " + filename);
			return;
		}

		File file = new File(filename);
		// A missing file is allowed because the later append creates it, but an existing file must
		// be both readable and writable because it is appended to and then truncated.
		if (file.exists()) {
			if (!file.canRead() || !file.canWrite()) {
				logger.info(String.format("Cannot read/write %s; no logging will be sent", file.getAbsolutePath()));
				return;
			}
		}

		logger.info("Writing starts.log to server");

		Thread t = ThreadUtils.createThreadFactory(StartupLogger.class)
				.newThread(new LogSender(file, System.currentTimeMillis()));
		t.start();
	}

	public static void writeExitToServer() {
		writeExitToServer("");
	}

	private static class LogSender implements Runnable
	{
		private final File file;
		private final long now;

		private LogSender(File file, long now)
		{
			this.file = file;
			this.now = now;
		}

		public void run()
		{
			try
			{
				runWithException();
			}
			catch (Throwable t)
			{
				// swallow
				logger.warn("Failed to send startup log", t);
			}
		}

		private void runWithException() throws Exception
		{
			LoginTimingMBean loginTiming = getLoginTiming();
			if (loginTiming == null)
			{
				logger.info("No LoginTiming JXM bean found");
				return;
			}
			long start = ManagementFactory.getRuntimeMXBean().getStartTime();

			// Fields are colon-separated, so colons in the app ID become underscores. The last two
			// fields are the milliseconds from JVM start to the first login display and from the
			// last login submission to now.
			String line =
				AppContext.getAppID().replace(':', '_') + ':' +
				now + ':' +
				"READY" + ':' +
				(loginTiming.getLoginFirstPresented() - start) + ':' +
				(now - loginTiming.getLoginLastSubmitted());

			logger.info("Appending READY line to startup log");
			Files.append(line + System.getProperty("line.separator"), file, Charsets.UTF_8);

			logger.info("Sending startup log to server");
			Request request = new Request("logstarts");
			request.put("lines", Lists.newArrayList(Iterables.transform(Files.readLines(file, Charsets.UTF_8), lineConverter)));
			Response response = AppContext.getAppContext().sendDataRequest(request);
			if (response.statusOK())
			{
				logger.info("Successfully sent log lines; clearing file");
				// Truncates the file to zero bytes; on a failed status the lines stay in the file
				// for the next send.
				Files.write(new byte[0], file);
			}
			else
			{
				logger.info("Failed to send startup log to server");
			}
		}

		private LoginTimingMBean getLoginTiming() throws Exception
		{
		    return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                    new ObjectName("com.taltalix:type=LoginTiming"), LoginTimingMBean.class);
		}
	}

	private static class ExitSender implements Runnable
	{
		private final long now;

		private ExitSender(long now)
		{
			this.now = now;
		}

		@Override public void run()
		{
			try
			{
				runWithException();
			} catch (Throwable t)
			{
				// Wraps any failure so it escapes on the worker thread and reaches that thread's
				// uncaught-exception handler, rather than being logged and swallowed as in
				// LogSender.
				throw new RuntimeException("ExitSender failed: " + t, t);
			}
		}

		private void runWithException() throws Exception
		{
			String stamp;
			synchronized (dateFormat)
			{
				// Unlike the READY line, the time here is formatted before sending, since this
				// line never passes through lineConverter.
				stamp = dateFormat.format(new Date(now));
			}
			String line = AppContext.getAppID().replace(':', '_') + ':' +
					stamp + ':' +
					"EXIT";

			logger.info("Sending EXIT event to server");
			Request request = new Request("logstarts");
			request.put("lines", ImmutableList.of(line));
			AppContext.getAppContext().sendDataRequest(request);
		}
	}

	public static void writeExitToServer(String source)
	{
		logger.info("==== Writing exit to server " + source);

		Thread t = ThreadUtils.createThreadFactory(StartupLogger.class)
				.newThread(new ExitSender(System.currentTimeMillis()));
		t.start();
	}
}
