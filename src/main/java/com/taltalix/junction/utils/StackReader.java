package com.taltalix.junction.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Stack dumps of all threads of this JVM, appended to a buffer.
 */
class StackReader {

	private StackReader() {
	}

	/**
	 * Appends the output of jstack for this process (the jstack of this JVM's home, else the one
	 * on the path).
	 *
	 * @throws IOException if jstack cannot be run or fails
	 */
	static void appendUsingJStack(StringBuilder sb) throws IOException {
		File jstack = new File(System.getProperty("java.home"), "bin" + File.separator + "jstack");
		String cmd = jstack.canExecute() ? jstack.getPath() : "jstack";
		Process p = new ProcessBuilder(cmd, String.valueOf(ProcessHandle.current().pid()))
				.redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		try {
			int rc = p.waitFor();
			if (rc != 0) {
				throw new IOException("jstack exited with " + rc);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while waiting for jstack", e);
		}
	}

	/**
	 * Appends the stack of every live thread, as Thread.getAllStackTraces() gives it.
	 */
	static void appendUsingJava(StringBuilder sb) {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			sb.append('"').append(t.getName()).append('"');
			if (t.isDaemon()) {
				sb.append(" daemon");
			}
			sb.append(" prio=").append(t.getPriority()).append(" state=").append(t.getState()).append('\n');
			for (StackTraceElement ste : e.getValue()) {
				sb.append("\tat ").append(ste).append('\n');
			}
			sb.append('\n');
		}
	}
}
