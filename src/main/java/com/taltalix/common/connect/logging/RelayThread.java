/*
 * Pumps bytes from one stream to another on its own thread, copying each chunk to an optional
 * logging stream as well. SocketLogger runs two of these per connection, one per direction, and
 * both write to the same logging stream.
 */
package com.taltalix.common.connect.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class RelayThread extends Thread {
    private static boolean DEBUG = false;

    private InputStream	 in;
    private OutputStream out;
    private OutputStream loggingStream;

    public RelayThread(
	String       name, 
        InputStream  in,
        OutputStream out,
	OutputStream loggingStream
    ) {
	super(name);
        this.in  = in;
        this.out = out;
	this.loggingStream = loggingStream;
    }


    /**
     * Each chunk goes to the peer and is flushed before it is logged. When read returns -1 at end
     * of stream, both relayed streams are closed and the loop ends.
     */
    private void runPrivate() throws IOException {
	byte[] buf = new byte[1024];

	for (;;) {
	    int n = in.read(buf);
	    if (n <= 0) {
		closeStreams(); 
		return;
	    }

	    out.write(buf, 0, n);
	    out.flush();

	    // The logging stream is never closed here, because the relay for the other direction may
	    // still be writing to it.
	    if (loggingStream != null) {
		loggingStream.write(buf, 0, n);
		loggingStream.flush();
	    }
	}
    }


    public void run() {
	if (DEBUG == true) {
	    System.out.printf("%s is starting\n", this.getName());
	    System.out.flush();
	}

	try {
	    runPrivate();
	} catch (IOException e) {
	    closeStreams();
	    if (DEBUG == true) {
		System.out.printf("%s threw exception:\n", this.getName());
		e.printStackTrace(System.out);
	    }
	} catch (Throwable t) {
	    System.out.printf("%s threw exception:\n", this.getName());
	    t.printStackTrace(System.out);
	} finally {
	    if (DEBUG == true) {
		System.out.printf("%s is ending\n", this.getName());
		System.out.flush();
	    }
	}
    }


    /**
     * Close failures are ignored, so out is still closed when closing in throws.
     */
    public void closeStreams() {
	try {
	    in.close();
	} catch (IOException e) {
	}

	try {
	    out.close();
	} catch (IOException e) {
	}
    }
}
