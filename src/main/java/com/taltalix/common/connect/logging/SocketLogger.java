/*
 * Acts as a logging TCP relay. It accepts connections on a local port, opens a matching connection
 * to a fixed remote host and port, and starts two RelayThread instances that copy traffic each way
 * into one shared logging stream. The accept loop runs until the server socket or a socket stream
 * getter throws.
 */
package com.taltalix.common.connect.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketLogger extends Thread {
    private int	    localPort;
    private String  remoteHost;
    private int	    remotePort;
    private OutputStream loggingStream;

    /**
     * These are reassigned on every accepted connection, so they refer only to the most recent
     * pair of relays.
     */
    private RelayThread inputRelayThread = null;
    private RelayThread outputRelayThread = null;


    public SocketLogger(
        int localPort, 
        String remoteHost, 
        int remotePort, 
	OutputStream loggingStream
    ) {
        this.localPort  = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
	this.loggingStream = loggingStream;
    }


    public int getLocalPort() {
	return(this.localPort);
    }


    private void runPrivate() throws IOException {
        ServerSocket serverSocket = new ServerSocket(localPort);

	try {
	for(;;) {
		Socket localSocket  = serverSocket.accept();
		Socket remoteSocket;
		// If the remote side cannot be reached, the accepted client is closed and the loop waits
		// for the next connection.
		try {
		    remoteSocket = new Socket(remoteHost, remotePort);
		} catch (IOException e) {
		    e.printStackTrace();
		    localSocket.close();
		    continue;
		}

		inputRelayThread = new RelayThread(
		    "inputRelayThread", 
		    localSocket.getInputStream(),
		    remoteSocket.getOutputStream(),
		    loggingStream
		);

		inputRelayThread.start();

		outputRelayThread = new RelayThread(
		    "outputRelayThread", 
		    remoteSocket.getInputStream(),
		    localSocket.getOutputStream(),
		    loggingStream
		);

		outputRelayThread.start();
	}
	} finally {
	    serverSocket.close();
	}
    }


    /**
     * A bind failure, or the exception that ends the accept loop, is printed, and then the thread
     * ends.
     */
    public void run() {
	try {
            runPrivate();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
