package com.taltalix.debug;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * ThreadDumper utility. Once started it will respond to any connection with
 * an HTML page containing all the current VM threads and their stack traces.
 * <p>
 * Call {@link #start(int)} with the port number on which the ThreadDumper
 * should listen.
 */
public class ThreadDumper extends Thread {

	private static ThreadDumper instance = null;
	private int port = 6666; // Default port

    /** Private constructor, do not invoke directly, use static start () method. */
	private ThreadDumper (int port) {
		super ("III-Thread-Dumper");
		setDaemon(false);
        this.port = port > 0 ? port : this.port;
	}

	/**
	 * Start ThreadDumper on the given port. If the given port is invalid, a
	 * default of 6666 will be substituted.
	 */
	public static synchronized void start ( int port ) {
        if ( instance != null ) {
            return;
        }

		instance = new ThreadDumper ( port );
		instance.start();
	}

	private void dumpThreads(final Socket client) {
		// Get output stream for sending back to the client
		PrintStream out;
		try {
			out = new PrintStream(client.getOutputStream());
		} catch (IOException e) {
			System.out.println("Socket.getOutputStream() failed");
			return;
		}

		// Setup the comparator for the thread list
		final Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
		final ThreadNameComparator c = new ThreadNameComparator();
		final TreeMap<Thread, StackTraceElement[]> sorted_map = new TreeMap<Thread, StackTraceElement[]>(c);
		sorted_map.putAll(map);

		// Beginning of the HTML response
		out.println("<HTML><BODY>");

		// Loop over the threads and print each out with its stack
		for (final Map.Entry<Thread, StackTraceElement[]> info : sorted_map.entrySet()) {
			// Skip ourselves
			final Thread t = info.getKey();
			if (t == this)
				continue;

			// Skip any threads that have no stack traces
			final StackTraceElement[] stack = map.get(t);
			if (stack.length == 0)
				continue;

			// Print the header for this thread
			final String thread_header = String.format("\"%s\" %s prio=%d (%s)",
							   t.getName(), t.isDaemon() ? "daemon" : "", t
									   .getPriority(), t.getState());
			out.printf("%s<br>\r\n", escapeHtml(thread_header));

			// Print the underline for the thread
			for (int i = 0; i < thread_header.length(); ++i)
				out.print("-");
			out.print("<br>\r\n");

			// Iterating over each element of the stack
			for (final StackTraceElement frame : stack) {
				final String loc;

				// Case 'Native method'
				if (frame.isNativeMethod()) {
					loc = "Native Method";
				}

				// Case 'Filename only (ie. no line number)'
				else if (frame.getLineNumber() < 0) {
					loc = frame.getFileName();
				}

				// Case 'Full Loc'
				else {
					loc = String.format("%s:%s", frame.getFileName(), frame
							.getLineNumber());
				}

				// Print the frame of this stack
				out.printf("%s.%s%s%s%s<br>\r\n", escapeHtml(frame.getClassName()),
						escapeHtml(frame.getMethodName()), (loc != null ? "(" : ""),
						(loc != null ? escapeHtml(loc) : ""), (loc != null ? ")" : ""));
			}

			// Put a blank line between threads
			out.println("<br>\r\n");
		}

		// Close the HTML response
		out.println("</HTML></BODY>");

		// Try to close the output stream and client gracefully
		try {
			out.close();
			client.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		ServerSocket server = null;

		// Try to open the server socket
		try {
			server = new ServerSocket(port, 1);
		} catch (IOException e) {
			System.out.println("Could not start thread dumper on port " + port);
			e.printStackTrace(System.out);
			return;
		}

		// Main connection routing
		Socket c = null;
		try {
			do {
				c = server.accept();
				dumpThreads(c);
			} while (true);
		} catch (IOException e) {
			System.out.println("ServerSocket.accept() threw IOException");
			e.printStackTrace(System.out);
		}
	}

	/** Encodes plain text for inclusion in the HTML response */
	private static String escapeHtml(final String s) {
		if (s == null)
			return "";
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			final char ch = s.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** Threads comparator by name */
	private class ThreadNameComparator implements Comparator {
		public int compare(Object t1, Object t2) {
			final int r = ((Thread) t1).getName().compareTo(((Thread) t2).getName());
			if (r != 0)
				return r;
			final long id1 = ((Thread) t1).getId(), id2 = ((Thread) t2).getId();
			return id1 < id2 ? -1 : (id1 == id2 ? 0 : 1);
		}
	}
}
