/*
 * Writes a plain-text diagnostic dump: the current time, the application user and server id when
 * the context can be read, and then for each live JVM thread its name and id, state and awaited
 * lock, held monitors and synchronizers, and stack trace. run opens a PrintWriter from the
 * supplier, writes through the small print helpers, and closes it at the end. The file factories
 * produce UTF-8 writer suppliers.
 */
package com.taltalix.md;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.google.common.io.OutputSupplier;
import com.taltalix.AppContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CoreDumper writes diagnostic information to a file or any stream.
 */
public class CoreDumper implements Runnable {

	private final OutputSupplier<? extends Writer> writerSupplier;

	/**
	 * Assigned by openWriter at the start of run and null if opening failed; the print helpers
	 * assume it is set.
	 */
	private PrintWriter writer;

	public static CoreDumper forFileNamed(String filename) {
		return forFile(new File(filename));
	}

	public static CoreDumper forFile(File file) {
		return new CoreDumper(Files.newWriterSupplier(file, Charsets.UTF_8));
	}

	public CoreDumper(OutputSupplier<? extends Writer> writerSupplier) {
		Preconditions.checkArgument(writerSupplier != null, "writer supplier must be specified");
		this.writerSupplier = writerSupplier;
	}

	public void run() {
		if (!openWriter()) {
			return;
		}
		// Uses a 12-hour clock with an AM/PM marker, in the default locale and time zone.
		println(new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss aa").format(new Date()));
		try {
			AppContext context = AppContext.getAppContext();
			println("User: " + context.getLogin());
			println("Server: " + context.getServerID());
		} catch (Throwable t) {
			// Don't let the lack of application context prevent dumping stacks.
			println("Application context unavailable: " + t);
		}
		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		// Monitor and synchronizer details are requested only where the JVM supports them;
		// otherwise those arrays come back empty and the sections are skipped.
		ThreadInfo[] threadInfos = threadBean.dumpAllThreads(
				threadBean.isObjectMonitorUsageSupported(),
				threadBean.isSynchronizerUsageSupported());
		println("==========================================");
		println("Threads:");
		for (ThreadInfo threadInfo : threadInfos) {
			dumpThread(threadInfo);
		}
		closeWriterIfNecessary();
	}

	private boolean openWriter() {
		try {
			// Autoflush pushes out each println, so lines written before a failure still reach the
			// output.
			writer = new PrintWriter(writerSupplier.getOutput(), true);
		} catch (Throwable t) {
			writer = null;
			// If opening fails, run returns without writing anything and only this line goes to
			// standard error.
			System.err.println("Failed to open writer: " + t);
		}
		return (writer != null);
	}

	private void closeWriterIfNecessary() {
		if (writer != null) {
			try {
				writer.close();
			} catch (Throwable ignored) {
			}
		}
	}

	private void print(String s) {
		writer.print(s);
	}

	private void println(String s) {
		writer.println(s);
	}

	private void println() {
		writer.println();
	}

	private void dumpThread(ThreadInfo threadInfo) {
		println();
		println("------------------------------------------");
		println(String.format("Name: %s (id = %d)",
				threadInfo.getThreadName(), threadInfo.getThreadId()));
		dumpThreadStateFor(threadInfo);
		dumpLockedMonitorsFor(threadInfo);
		dumpLockedSynchronizersFor(threadInfo);
		dumpStackTraceFor(threadInfo);
	}

	private void dumpThreadStateFor(ThreadInfo threadInfo) {
		// Gives one line like State: BLOCKED on <lock> owned by <thread> (id = 12); the lock and
		// owner parts appear only when the JVM reports them.
		print(String.format("State: %s", threadInfo.getThreadState().name()));
		String lockName = threadInfo.getLockName();
		if (lockName != null) {
			print(String.format(" on %s", lockName));
		}
		String lockOwnerName = threadInfo.getLockOwnerName();
		if (lockOwnerName != null) {
			print(String.format(" owned by %s (id = %d)", lockOwnerName, threadInfo.getLockOwnerId()));
		}
		println();
	}

	private void dumpLockedMonitorsFor(ThreadInfo threadInfo) {
		MonitorInfo[] monitorInfos = threadInfo.getLockedMonitors();
		// Threads holding no monitors get no heading.
		if (monitorInfos.length == 0) {
			return;
		}
		println("Locked monitors:");
		for (MonitorInfo monitorInfo : monitorInfos) {
			println("  " + monitorInfo);
			// Each monitor is followed by the stack frame where it was locked.
			println("    " + monitorInfo.getLockedStackFrame());
		}
	}

	private void dumpLockedSynchronizersFor(ThreadInfo threadInfo) {
		LockInfo[] lockInfos = threadInfo.getLockedSynchronizers();
		if (lockInfos.length == 0) {
			return;
		}
		println("Locked synchronizers:");
		for (LockInfo lockInfo : lockInfos) {
			println("  " + lockInfo);
		}
	}

	private void dumpStackTraceFor(ThreadInfo threadInfo) {
		println("Stack trace:");
		StackTraceElement[] stackTrace = threadInfo.getStackTrace();
		for (StackTraceElement elem : stackTrace) {
			println(elem.toString());
		}
	}
}
