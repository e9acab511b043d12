/*
 * Sends line-based requests to a server over a socket and collects the reply lines up to and
 * including "end=". The static create methods build the object and then adopt a given socket, open
 * one through a SocketFactory, or open a plain socket to the host and port in the ServerInfo. send
 * serialises the Request into a shared ByteWriter, and sendRequest writes it and reads the lines.
 * When a write or read fails, writeBytes and readString try to reconnect through an optional
 * Reconnect hook and send the request again. Failures go to an optional ErrorHandler, and
 * connectionFailed sets a shutdown flag after which send returns an empty list.
 */
package com.taltalix.common.connect.basic;

import com.taltalix.common.connect.ByteWriter;
import com.taltalix.common.connect.CommException;
import com.taltalix.common.connect.ProtocolMethod;
import com.taltalix.common.connect.Request;
import com.taltalix.common.connect.Response;
import com.taltalix.common.connect.ServerConnection;
import com.taltalix.common.connect.ServerInfo;

import java.io.BufferedOutputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.zip.Inflater;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BasicServerConnection implements ServerConnection
{
	// Encoding name for converting string to bytes and vice-versa.
	private static final String ENCODING = "UTF8";

	/**
	 * Create a connection to the server described by the given server info.
	 */
	public static BasicServerConnection create(ServerInfo serverInfo)
	{
		// With no socket given, initialize() opens a socket to the host and port and retries on
		// failure; failures are reported through connectionFailed, not thrown.
		return
			create(serverInfo, (Socket)null, (ErrorHandler)null);
	}

	static BasicServerConnection create(ServerInfo serverInfo, Socket socket)
	{
		return
			create(serverInfo, socket, (ErrorHandler)null);
	}

	static BasicServerConnection create(ServerInfo serverInfo, ErrorHandler errorHandler)
	{
		return
			create(serverInfo, (Socket)null, errorHandler);
	}

	/**
	 * The error handler is set before any opening, so opening failures reach it; on an IOException
	 * the object is still returned, closed and with the shutdown flag set.
	 */
	static BasicServerConnection create(ServerInfo serverInfo, Socket socket, ErrorHandler errorHandler)
	{
		BasicServerConnection connection = new BasicServerConnection(serverInfo);

		if (errorHandler != null)
			connection.setErrorHandler(errorHandler);

		if (socket != null)
		{
			try	{
				connection.openConnection(socket);
			}
			catch (IOException e)
			{
				connection.close();

				Messages messages = new Messages();
				messages.add(" Could not open connection to " + connection.getHost() + ":" +
					connection.getPort() + "; " + e.toString());

				// The persistent flag of the server info decides whether connectionFailed passes
				// the Messages object or a flattened string to the handler.
				connection.connectionFailed(connection.isPersistent(), messages);
			}
		}
		else
			connection.initialize();

		return connection;
	}

	/**
	 * Unlike the other create methods, this one throws CommException instead of reporting through
	 * an ErrorHandler, and it closes any socket it made when a step fails.
	 */
	static BasicServerConnection create(ServerInfo serverInfo, SocketFactory socketFactory)
		throws CommException
	{
		if (socketFactory == null)
			throw new CommException("No socket factory provided.");

		Socket socket = null;

		try
		{
			socket = socketFactory.createSocket(
				serverInfo.getHost(), serverInfo.getPort());

			// The handshake is forced here, so TLS errors surface as CommException before any
			// connection object exists.
			if (socket instanceof SSLSocket)
				((SSLSocket)socket).startHandshake();
		}
		catch (IOException e)
		{
			if (socket != null)
			{
				try	{
					socket.close();
				}
				catch (IOException e2) {}
			}

			throw new CommException(
				"Error opening socket for connection", e);
		}

		BasicServerConnection connection = new BasicServerConnection(serverInfo);

		try	{
			connection.openConnection(socket);
			return connection;
		}
		catch (IOException e)
		{
			try	{
				socket.close();
			}
			catch (IOException e2) {}

			throw new CommException("Error opening connection", e);
		}
	}

// ------------------------- instance fields ------------------------------
	private ServerInfo m_serverInfo;
	/**
	 * Null after close(); checkSocket relies on null to decide whether to reopen a non-persistent
	 * connection.
	 */
	private Socket m_socket;
	/**
	 * Rebuilt by each openConnection; whether it accepts compressed blocks follows useCompression.
	 */
	private BufferedUTF8Reader m_reader;
	private BufferedOutputStream m_writer;
	/**
	 * When true, POST requests are finished compressed; GET requests never are.
	 */
	private boolean compress = false;
	/**
	 * Set only by connectionFailed and never cleared; once set, send returns an empty list and
	 * reconnect refuses to run.
	 */
	private boolean m_bClientShutdown = false;

	/**
	 * Used only in log messages; after a reconnect it holds a marker text instead of real request
	 * bytes.
	 */
	private byte[] m_lastRequest;
	private boolean m_bLastRequestCompressed;

	/**
	 * Shared by every request and reset by send, so requests must not overlap; the send methods
	 * are synchronized for this.
	 */
	private ByteWriter m_requestWriter = new ByteWriter();

	/**
	 * Optional; without it a failed persistent connection cannot be re-established and the client
	 * shuts down.
	 */
	private Reconnect m_reconnect;

	/**
	 * Optional; when null all log and failure callbacks are dropped, though the shutdown flag is
	 * still set.
	 */
	private ErrorHandler m_errorHandler;

// -------------------------- constructors -------------------------------
	/**
	 * Constructor with server info.
	 */
	private BasicServerConnection(ServerInfo serverInfo)
	{
		m_serverInfo = serverInfo;
	}

//--------------------------- public methods --------------------------------
	public String getHost()
	{
		return m_serverInfo.getHost();
	}

	public int getPort()
	{
		return m_serverInfo.getPort();
	}

	public boolean isPersistent()
	{
		return m_serverInfo.isPersistent();
	}

	public int getSocketTimeout()
	{
		return m_serverInfo.getSocketTimeout();
	}

	public Socket getSocket()
	{
		return m_socket;
	}

	public synchronized Response sendGet(Request request, String sPrefix)
	{
		// send returns the raw reply lines, which Response.create turns into a Response.
		List response = send(ProtocolMethod.GET, sPrefix, request);
		return Response.create(response);
	}

	public synchronized Response sendPost(Request request, String sPrefix)
	{
		List response = send(ProtocolMethod.POST, sPrefix, request);
		return Response.create(response);
	}

	/**
	 * Send the request to the server and wait for a response.
	 * Returns a list of Strings, one for each line of the server's response,
	 * read up to and including the line "end=".
	 * If the client is shutting down, the list is empty.
	 */
	public synchronized List send(
		ProtocolMethod method, String sPrefix, Request request)
	{
		// Once the connection has failed for good, the request is not even serialised.
		if (m_bClientShutdown)
			return Collections.EMPTY_LIST;

		// ----- prepare request and handle it -----
		m_requestWriter.reset();
		request.write(method, m_requestWriter);
		// sendRequest repeats this same test to label the bytes as compressed in log messages.
		m_requestWriter.finish(isCompressing() && method == ProtocolMethod.POST);

		return sendRequest(method, sPrefix, m_requestWriter);
	}

	/**
	 * Close connection
	 */
	public void close()
	{
		// Each resource is closed in turn, and an error on one is only logged so the others are
		// still closed.
		if (m_reader != null)
			m_reader.close();

		if (m_writer != null)
		{
			try	{
				m_writer.close();
			}
			catch (IOException e)
			{
				logMessage(
					"Error closing BufferedOutputStream: " + e);
			}
		}

		try	{
			m_requestWriter.close();
		}
		catch (IOException e)
		{
			logMessage(
				"Error closing ByteWriter stream: " + e);
		}

		if (m_socket != null)
		{
			try	{
				m_socket.close();
			}
			catch (IOException e)
			{
				logMessage(
					"Error closing socket: " + e);
			}

			// Null marks the connection closed, so checkSocket reopens a non-persistent one before
			// the next request.
			m_socket = null;
		}
	}

//--------------------------- private methods -------------------------------
	private void openConnection(Socket socket) throws IOException
	{
		// A given socket is adopted; otherwise a plain socket is opened. Reader and writer are
		// replaced each time, which is how reconnect moves the streams onto a new socket.
		if (socket != null)
			m_socket = socket;
		else
			m_socket = new Socket(getHost(), getPort());

		int timeout = getSocketTimeout();

		// The timeout is in seconds, e.g. 30 gives setSoTimeout(30000); zero or a negative value
		// leaves the socket default.
		if (timeout > 0)
			m_socket.setSoTimeout(timeout * 1000);

		m_reader = new BufferedUTF8Reader(
			m_socket.getInputStream(), isPersistent());

		m_writer = new BufferedOutputStream(m_socket.getOutputStream());
	}

	private void checkSocket()
	{
		// A closed persistent socket is only logged here, not reopened.
		if (m_socket == null)
		{
			if (isPersistent())
				logError(
					"*** Persistent socket has been closed! ***");
			else
				initialize();
		}
	}

	private void initialize()
	{
		try {
			openConnection(null);
		}
		catch (IOException e)
		{
			// For a non-persistent connection, the first failure is followed by up to 10 more
			// tries 2 s apart, so up to 11 attempts and about 20 s of waiting.
			if (!isPersistent()) // retry up to 10 times, 2 seconds apart
			{
				String sReTryMessage =
					"DATA connection to host " + getHost() + ":" +
					getPort() + " failed; attempting to reconnect " +
					"(up to " + 10 + " times)";
				int iMaxAttempts = 10;

				logMessage(sReTryMessage);

				boolean bRetry = true;
				int iAttempts = 0;

				while (iAttempts < iMaxAttempts && bRetry)
				{
					try {
						openConnection(null);
						bRetry = false;
					}
					catch (IOException e3)
					{
						logMessage(
							"DATA connection to host " + getHost() + ":" +
							getPort() + " failed, attempt " + (iAttempts + 1));
						bRetry = true;

						try {
							Thread.sleep(2000);
						}
						catch (InterruptedException ie) {}

						iAttempts++;
					}
				}

				// bRetry stays true only when all ten loop attempts failed.
				if (bRetry)
				{
					Messages messages = new Messages();

					messages.add(
						"Data connection to host " + getHost() + ":" +
						getPort() + " failed after " + iMaxAttempts + " retries.");

					// Even with false, connectionFailed sets the shutdown flag, so later sends on
					// this object return an empty list.
					connectionFailed(false, messages);
				}
			}
			else // try once again after 2 seconds
			{
				try {
					Thread.sleep(2000);
				}
				catch (Exception e1) {}

				try {
					openConnection(null);
				}
				catch (IOException e2)
				{
					Messages messages = new Messages();

					messages.add(" Could not connect to " + getHost() + ":" + getPort());
					messages.add(" (tried twice); " + e2.toString() + ";");
					messages.add(" initiating client shutdown");

					connectionFailed(true, messages);
				}
			}
		}
	}

//////////////////////////////////////////////////////////////////////
	public void setReconnect(Reconnect reconnect)
	{
		m_reconnect = reconnect;
	}

	/**
	 * Attempts to reconnect to server using Reconnect object.
	 * @return true if reconnection successful, otherwise false.
	 */
	private boolean reconnect(Messages messages, boolean lastTry)
	{
		// Asks the Reconnect hook for a socket with false first; only on the last try does it ask
		// again with true. Each outcome appends its own text to messages for the caller's log.
		if (m_bClientShutdown)
		{
			messages.add("; Client shutdown initiated ");
			messages.add("- no attempt to re-connect");
			return false;
		}

		if (m_reconnect == null)
		{
			messages.add("; no re-connect installed");
			return false;
		}

		Socket newSocket = m_reconnect.createSocket(m_serverInfo, false);

		if (newSocket != null)
		{
			try {
				openConnection(newSocket);
			}
			catch (IOException e)
			{
				messages.add("; Failed to re-establish permanent connection");
				messages.add(e.getMessage());
				return false;
			}

			messages.add("; Re-established permanent connection");

			try {
				// From here on, failure logs show this marker as the last request rather than the
				// request sent on the old socket.
				m_lastRequest = "permconnect(reconnect)".getBytes(ENCODING);
				m_bLastRequestCompressed = false;
			}
			catch (UnsupportedEncodingException e) {}

			return true;
		}

		// On the last try, ask for a newly created permanent socket.
		if (lastTry)
		{
			newSocket = m_reconnect.createSocket(m_serverInfo, true);

			if (newSocket != null) // created new permanent socket
			{
				try {
					openConnection(newSocket);
				}
				catch (IOException e)
				{
					messages.add("; Failed to create new permanent connection");
					messages.add(e.getMessage());
					return false;
				}

				messages.add("; Created new permanent connection");

				try {
					m_lastRequest = "permconnect(reconnect)".getBytes(ENCODING);
					m_bLastRequestCompressed = false;
				}
				catch (UnsupportedEncodingException e) {}

				return true;
			}
		}

		messages.add("; Failed to re-establish permanent connection");
		return false;
	}

	/**
	 * Write request to server output stream, then read result from
	 * server input stream.  If operation fails, then attempts
	 * to reconnect as necessary, and re-transmit.
	 * Described more completely in send().
	 */
	private List sendRequest(ProtocolMethod method, String sPrefix, ByteWriter byteSource)
	{
		// A non-persistent connection is closed after each request, so this reopens it for the
		// next one.
		checkSocket();

		byte[] request = method.convert(sPrefix, byteSource);
		boolean bCompressed = isCompressing() && method == ProtocolMethod.POST;

		Messages messages = new Messages();

		messages.add(" send " + method + ": req = ");
		messages.add(request, bCompressed);
		messages.add("; last req = ");
		messages.add(m_lastRequest, m_bLastRequestCompressed);

		// Temporary connections are simply closed on a write failure and skip reconnecting on a
		// read failure; persistent ones try to reconnect and send again.
		boolean bCloseOnError = !isPersistent();

		if (!writeBytes(request, bCloseOnError, messages))
		{
			logMessages(messages);
			// a closed temporary connection gives an empty response, as a failed read does
			return bCloseOnError ? new Vector() : null;
		}

		String recvdLine = null;
		List response = new Vector();

		// The "end=" line is kept in the list; a null line stops the loop with the lines gathered
		// so far.
		do
		{
			try {
				recvdLine = readString(request, bCloseOnError, messages);
			}
			catch (IOException e)
			{
				messages.add("; last recvd = ");
				messages.add(recvdLine);
				logMessages(messages);
				logMessage("BasicServerConnection::send " + method + " error "
					+ e);
				// On this path a non-persistent connection is left open and m_lastRequest keeps
				// its old value.
				return response; // not Collections.EMPTY_LIST here
			}

			if (recvdLine == null)
			{
				// After shutdown has begun, the null line is not logged as ill-formed.
				if (!m_bClientShutdown)
				{
					messages.add("; recvd ill-formed response");
					logMessages(messages);
				}

				break;
			}

			response.add(recvdLine);
		}
		while (!recvdLine.equals("end="));

		// Also runs after an ill-formed reply, so every request on a temporary connection ends
		// with it closed.
		if (!isPersistent())
			close();

		m_lastRequest = request;
		m_bLastRequestCompressed = bCompressed;

		return response;
	}

	/**
	 * Write given bytes to server output stream.
	 * Attempts to reconnect as necessary.
	 * @param bCloseOnError If true the connection is closed,
	 * otherwise a reconnect is attempted
	 */
	private boolean writeBytes(byte[] bytes, boolean bCloseOnError, Messages messages)
	{
		boolean bSuccess = true;

		// For a persistent connection the reconnect loop runs up to 10 times, 2 s apart, with only
		// the tenth try (i == 9) passing lastTry; it stops early on success or once shutdown has
		// begun.
		if (write(bytes, 0, bytes.length, messages) < 0)
		{
			if (bCloseOnError)
			{
				close();
				return false;
			}

			String sReTryMessage =
				"write failed; attempting to reconnect " +
				"(up to " + 10 + " times)";
			int iMaxAttempts = 10;
			boolean bReconnected = false;

			logMessage(sReTryMessage);

			for (int i=0; i < iMaxAttempts; i++)
			{
				logMessage("attempt to reconnect " + (i + 1) + " ...");

				bReconnected =
					reconnect(messages, i == iMaxAttempts - 1); // last time

				if (bReconnected || m_bClientShutdown)
					break;

				logMessage("... failed");

				try {
					Thread.sleep(2000);
				}
				catch (Exception e) {}
			}

			// The whole request is written again on the new socket, since the failed write may
			// have sent any part of it.
			if (bReconnected) // try once again (re-send!)
			{
				if (write(bytes, 0, bytes.length, messages) < 0)
				{
					messages.add("; Re-transmission unsuccessful");
					bSuccess = false;
				}
				else
					messages.add("; Re-transmission successful");
			}
			else // reconnection failed
			{
				messages.add("; Initiating client shutdown");
				// Failing to reconnect ends the client; the shutdown flag makes later sends return
				// empty lists.
				connectionFailed(true, messages);
				bSuccess = false;
			}
		}

		return bSuccess;
	}

	/**
	 * Write bytes to the socket output stream.
	 * @return No of bytes written, or -1 if there was an IOException.
	 */
	private int write(byte[] bytes, int offs, int len, Messages messages)
	{
		try
		{
			// Flushing each write sends the request out before the caller blocks waiting for the
			// reply.
			m_writer.write(bytes, offs, len);
			m_writer.flush();
		}
		catch (IOException e)
		{
			messages.add("; couldn't write ");
			// Only the written slice is logged, through ByteWrapper, which removes the password
			// value and cuts the text to 64 characters.
			messages.add(Arrays.copyOfRange(bytes, offs, offs + len), false);
			messages.add(": ");
			messages.add(e.getMessage());

			return -1;
		}

		return len;
	}

	/**
	 * Read a line from the server input stream.  On failure of a persistent
	 * connection, reconnects, re-sends the given bytes and reads again.
	 * Returns null if no line could be read.
	 */
	private String readString(byte[] bytes, boolean bCloseOnError, Messages messages)
		throws IOException
	{
		// A read timeout (InterruptedIOException, which includes SocketTimeoutException) turns off
		// reconnecting, so on a persistent connection it leads straight to client shutdown.
		boolean bSuccess = true, bAttemptReconnect = true;
		String exceptionMsg = null;
		String recvdLine = null;

		try {
			recvdLine = m_reader.readLine();
		}
		catch (InterruptedIOException e)
		{
			bSuccess = false;
			bAttemptReconnect = false;
			exceptionMsg = e.getMessage();
		}
		catch (SocketException e)
		{
			bSuccess = false;
			exceptionMsg = e.getMessage();
		}
		catch (CharConversionException e)
		{
			// recvdLine is still null here, so null is returned at once with no reconnect or
			// logging, which ends sendRequest's read loop.
			return recvdLine;
		}

		// Temporary connections skip this block and get the null line back unchanged; other
		// IOExceptions have already propagated to sendRequest.
		if ((recvdLine == null || !bSuccess) && !bCloseOnError)
		{
			boolean bSucceeded = false;

			messages.add("; readString got no response from server");

			if (exceptionMsg != null)
			{
				messages.add(": ");
				messages.add(exceptionMsg);
			}

			// The first try uses the hook's socket; if it fails, the last try after 2 s may ask
			// for a newly created one.
			boolean bReconnected = bAttemptReconnect && reconnect(messages, false);

			if (!bReconnected && !m_bClientShutdown && bAttemptReconnect)
			{
				try { Thread.sleep(2000); } catch (Exception e) {}

				// This is the last try.
				bReconnected = reconnect(messages, true);
			}

			if (!bReconnected)
			{
				messages.add("; Initiating client shutdown");
				logError(messages);
				connectionFailed(true, messages);
				return null;
			}
			else
			{
				// bCloseOnError is false in this branch, so writeBytes may run its own reconnect
				// loop; a failed write gets one more full attempt after 2 s.
				boolean bWriteSucceeded = writeBytes(bytes, bCloseOnError, messages);

				if (!bWriteSucceeded)
				{
					try { Thread.sleep(2000); } catch (Exception e) {}
					bWriteSucceeded = writeBytes(bytes, bCloseOnError, messages);
				}

				if (!bWriteSucceeded)
				{
					messages.add("; Re-transmission failed");
					messages.add("; Initiating client shutdown");
					connectionFailed(true, messages);
					return null;
				}

				messages.add("; Re-transmission succeeded");

				try {
					recvdLine = m_reader.readLine();
				}
				catch (IOException e)
				{
					messages.add("; Read got exception:");
					messages.add(e.getMessage());
					logMessages(messages);
					// sendRequest catches this and returns the lines it has read so far.
					throw e;
				}


				if (recvdLine == null)
					messages.add("; Received no response");
				else
				{
					messages.add("; Received response");
					bSucceeded = true;
				}

				// A read that recovered is sent to logError; one that still got nothing goes to
				// logMessages.
				if (bSucceeded)
					logError(messages);
				else
					logMessages(messages);
			}
		}

		return recvdLine;
	}

	public void useCompression(boolean b)
	{
		compress = b;
		// m_reader must exist, so this needs a connection that was opened successfully.
		m_reader.setSupportsBlock(b);
	}

	public boolean isCompressing()
	{
		return compress;
	}

	public void setErrorHandler(ErrorHandler errorHandler)
	{
		m_errorHandler = errorHandler;
	}

	private void logError(String sError)
	{
		if (m_errorHandler != null)
			m_errorHandler.logError(sError);
	}

	private void logError(Messages messages)
	{
		if (m_errorHandler != null)
			m_errorHandler.logError(messages);
	}

	private void logMessage(String sMessage)
	{
		if (m_errorHandler != null)
			m_errorHandler.logMessage(sMessage);
	}

	private void logMessages(Messages messages)
	{
		if (m_errorHandler != null)
			m_errorHandler.logMessages(messages);
	}

	/**
	 * The shutdown flag is set before the handler runs, so a handler that sends again gets an
	 * empty list.
	 */
	private void connectionFailed(boolean bPersistent, Messages messages)
	{
		if (bPersistent)
			logMessages(messages);
		else
			logMessage(messages.toString());

		m_bClientShutdown = true;

		if (m_errorHandler != null)
			m_errorHandler.connectionFailed(bPersistent, messages);
	}

	/**
	 * Gathers log fragments; byte arrays are stored wrapped and turned into text only when
	 * toString runs.
	 */
	public static class Messages
	{
		private List messages = new ArrayList();

		private Messages()
		{
		}

		private void add(String message)
		{
			messages.add(message);
		}

		private void add(byte[] bytes, boolean bCompressed)
		{
			messages.add(new ByteWrapper(bytes, bCompressed));
		}

		public String toString()
		{
			StringBuffer buffer = new StringBuffer();

			int size = messages.size();

			for (int i=0; i < size; i++)
				buffer.append(messages.get(i));

			return buffer.toString();
		}

		private static class ByteWrapper
		{
			private byte[] bytes;
			private boolean compressed;

			private ByteWrapper(byte[] bytes, boolean compressed)
			{
				this.bytes = bytes;
				this.compressed = compressed;
			}

			public String toString()
			{
				return clean(bytes, compressed);
			}

			/**
			 * Decodes as UTF-8, strips the value after the first "password=" up to the next
			 * separator or the end, and cuts the text to 64 characters. E.g. with a separator "&",
			 * "a=1&password=xyz&b=2" becomes "a=1&password=&b=2".
			 */
			private static String clean(byte[] bytes, boolean bCompressed)
			{
				if (bytes == null)
					return "<null>";

				if (bCompressed)
					bytes = uncompress(bytes);

				try
				{
					String s = new String(bytes, ENCODING);

					StringBuffer buf = new StringBuffer(s);

					int b = s.indexOf("password=");

					if (b > -1)
					{
						// The GET separator is searched for first, and the POST one only if it is
						// not found.
						int e = s.indexOf(ProtocolMethod.GET.getSeparator(), b);

						if (e < 0)
							e = s.indexOf(ProtocolMethod.POST.getSeparator(), b);

						if (e < 0)
							e = s.length();

						// strip the password value
						buf.replace(b + 9, e, "");
					}

					if (buf.length() > 64)
						buf.setLength(64);

					return buf.toString();
				}
				catch (UnsupportedEncodingException uee)
				{
					uee.printStackTrace();
					return "<null>";
				}
			}

			/**
			 * Treats everything after the first "\n\n" as deflate data and inflates at most 256
			 * bytes, as the preview keeps only 64 characters anyway.
			 */
			private static byte[] uncompress(byte[] bytes)
			{
				// uncompressed data follows the first blank line
				int offs = 0;
				int len = bytes.length;

				while (offs < len)
				{
					if (bytes[offs] == (byte)'\n' &&
						offs + 1 < len &&
						bytes[offs + 1] == (byte)'\n')
					{
						offs += 2;
						break;
					}

					offs += 1;
				}

				// offs reaches len when there is no blank line or the blank line ends the array,
				// and stays 0 only for empty input; all of these give the fallback text.
				if (offs != 0 && offs < bytes.length)
				{
					String sError = "<can't uncompress>";

					try
					{
						Inflater inflater = new Inflater();
						inflater.setInput(bytes, offs, bytes.length - offs);

						byte[] inflatedBytes = new byte[256];
						int inflatedLen = inflater.inflate(inflatedBytes);

						inflater.end();

						// Zero inflated bytes falls through to the error text.
						if (inflatedLen > 0)
						{
							bytes = new byte[inflatedLen];
							System.arraycopy(inflatedBytes, 0, bytes, 0, inflatedLen);
							return bytes; // success
						}
					}
					catch (Exception e)
					{
						sError = "<can't uncompress:" + e + ">";
					}

					return sError.getBytes();
				}
				else
					return "<can't uncompress; no blank line>".getBytes();
			}
		}
	}

	/**
	 * Receives every log message and the final failure; connectionFailed is told whether the
	 * failure concerns a persistent connection.
	 */
	public interface ErrorHandler
	{
		void logError(String error);
		void logError(Messages messages);

		void logMessage(String message);
		void logMessages(Messages messages);

		void connectionFailed(boolean persistent, Messages messages);
	}

	//////////////////////////////////////////////////////////////////////
	public interface Reconnect
	{
		/**
		 * reconnect passes false on its first call and true only on the last try; returning null
		 * means no socket could be supplied.
		 */
		Socket createSocket(ServerInfo serverInfo, boolean fromSend);
	}

	//////////////////////////////////////////////////////////////////////
	public static SocketFactory createSecureSocketFactory(
		InputStream is, char[] keystorePassword)
			throws IOException, GeneralSecurityException
	{
		// One JKS keystore serves as both key material and trust store, with the same password for
		// the store and its keys. The stream is closed here after loading.
		KeyStore ks = KeyStore.getInstance("JKS");

		ks.load(is, keystorePassword);
		is.close();
		is = null;

		KeyManagerFactory kmf =
			KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

		kmf.init(ks, keystorePassword);

		TrustManagerFactory tmf =
			TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		tmf.init(ks);

		SSLContext sslContext = SSLContext.getInstance("SSL");

		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(),
			new SecureRandom());

		return sslContext.getSocketFactory();
	}
}
