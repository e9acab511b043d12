package com.taltalix.connect;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Inflater;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A ServerConnection provides a logical connection to a server via a socket
 * based connection.
 *
 * In typical usage, you create a ServerConnection from a ServerInfo object
 * that describes how to reach the server. All requests to the server go
 * through the connection via a call to {@link #send
 * send(ProtocolMethod.GET, prefix, request)} . Only one request can be
 * processed over a connection at a time.
 *
 * <p><b>Secure connections</b>
 *
 * <p>A secure socket can be used by creating the connection with a secure
 * socket factory. See {@link #createSecureSocketFactory
 * createSecureSocketFactory} for more information.
 */
public class ServerConnection
{
    // ENCODING: character encoding used to encode and decode GET data.
    private static final String ENCODING = "UTF8";

    /**
     * close() sets only m_socket to null; reader and writer keep their old objects. checkSocket
     * treats a null m_socket as "closed".
     */
    private ServerInfo m_serverInfo;
    private Socket          m_socket;
    private bufferedutfreader     m_reader;     // read in server's response
    private BufferedOutputStream m_writer;     // used to write

    /**
     * POST bodies are compressed only while this is true. GET requests are never compressed.
     */
    private boolean compress = false;

    /**
     * Once connectionFailed sets this, nothing clears it. From then on send returns an empty list
     * and reconnect refuses to try.
     */
    private boolean m_bClientShutdown = false;
    /**
     * This holds the last request that finished its read loop, or a placeholder after a reconnect.
     * It is used only in log messages, where it is decompressed when the flag below is set.
     */
    private byte[] m_lastRequest;
    private boolean m_bLastRequestCompressed;
    /**
     * A single writer is reused for every request and reset at the start of each send, so requests
     * must not overlap.
     */
    private ByteWriter m_requestWriter = new ByteWriter();

    private Reconnect m_reconnect;
    private ErrorHandler m_errorHandler;

    /**
     * This is shared by all connections. When set, it may alter each Request before the request is
     * serialized.
     */
    private static RequestAugmentor m_RequestAugmentor = null;


    /**
     * Creates a connection for use with a server.
     *
     * @param info an object containing information about the server.
     * @return a new connection object.
     */
    public static ServerConnection createConnection(ServerInfo info)
    {
        return createConnection(info, null, null);
    }

    /**
     * Creates a connection for use with a server where the socket has
     * already been established. This can be used by clients that need to
     * create their own socket but still want to use the facilities
     * provided by the ServerConnection class for sending requests, reading
     * responses, and so forth.
     *
     * @param info an object containing information about the server.
     * @param socket a newly created socket use for the connection.
     * @return a new connection object.
     */
    public static ServerConnection createConnection(ServerInfo info, Socket socket)
    {
        return createConnection(info, socket, null);
    }

    /**
     * Creates a connection for use with a server.
     *
     * @param info an object containing information about the server.
     * @param errorHandler object to handler errors
     * @return a new connection object.
     */
    public static ServerConnection createConnection(ServerInfo info, ErrorHandler errorHandler)
    {
        return createConnection(info, null, errorHandler);
    }

    /**
     * Creates a connection for use with a server where the socket has
     * already been established. This can be used by clients that need to
     * create their own socket but still want to use the facilities
     * provided by the ServerConnection class for sending requests, reading
     * responses, and so forth.
     *
     * @param info an object containing information about the server.
     * @param socket a newly created socket use for the connection.
     * @param errorHandler object to handler errors
     * @return a new connection object.
     */
    public static ServerConnection createConnection(ServerInfo info, Socket socket, ErrorHandler errorHandler)
    {
        // The error handler is set before any socket is opened, so failures inside initialize are
        // reported to it.
        ServerConnection conn = new ServerConnection(info);
        if (errorHandler != null)
        {
            conn.setErrorHandler(errorHandler);
        }
        if(socket != null)  // use the given socket
        {
            try
            {
                conn.openConnection(socket);
            }
            catch (IOException e)
            {
                // Ignore any error.
                try { socket.close(); }
                catch (IOException e2) { }
                conn.m_socket = null;
            }
        }
        else   // Use the ServerInfo instance information.
        {
            // initialize retries and may mark the client shut down instead of throwing, so this
            // path never throws.
            conn.initialize();
        }
        return conn;
    }

    /**
     * Creates a connection for use with a server, using the given
     * SocketFactory to create the socket to the host and port described
     * by the ServerInfo.
     *
     * @param info an object containing information about the server.
     * @param socketFactory the socket factory to use to create the connection.
     * @return a new connection object.
     * @throws CommException if there was an error creating the connection.
     */
    public static ServerConnection createConnection(ServerInfo info, SocketFactory socketFactory)
        throws CommException
    {
        if(socketFactory == null)
            throw new CommException("No socket factory provided.");
        Socket socket;
        try
        {
            // The factory alone decides whether the socket is secure. Handshaking here makes SSL
            // failures surface now as CommException rather than on the first request.
            socket = socketFactory.createSocket(info.getHost(), info.getPort());

            // If the socket is a secure socket, explicitly perform the
            // SSL handshaking.
            if(socket instanceof SSLSocket)
            {
                ((SSLSocket) socket).startHandshake();
            }
        }
        catch (IOException e)    // couldn't create the socket
        {
            throw new CommException("Error opening socket for connection", e);
        }
        // This overload sets no error handler, so failures are not logged until setErrorHandler is
        // called.
        ServerConnection conn = new ServerConnection(info);
        try
        {
            conn.openConnection(socket);
        }
        catch (IOException e)             // couldn't create the connection
        {
            try
            {
                // The connection object is discarded here, so nothing else would close this
                // socket.
                socket.close();
            }
            catch(IOException e2)
            {
                // Ignore any error.
            }
            throw new CommException("Error opening connection", e);
        }
        return conn;
    }

    /**
     * Creates a connection object for the given server; the socket is
     * opened separately.
     */
    private ServerConnection(ServerInfo info)
    {
        m_serverInfo = info;
    }

    private static void waitBeforeRetrying()
    {
        // Attempts to reconnect to the server are made every 2 seconds.
        waitBeforeRetrying(2000l);
    }

    /**
     * Waits amount of time before trying next time
     * @param sleepTime the number of milliseconds to sleep.
     */
    private static void waitBeforeRetrying(long sleepTime)
    {
        // An interrupt only cuts the wait short; the caller's retrying continues.
        try { Thread.sleep(sleepTime); }
        catch(InterruptedException ignored) { }
    }

    /**
     * @return The host name associated with this connection
     */
    public String getHost()
    {
        return m_serverInfo.getHost();
    }

    /**
     * @return The port number associated with this connection.
     */
    public int getPort()
    {
        return m_serverInfo.getPort();
    }

    /**
     * @return True if the connection is a persistent connection that
     * processes more than one request.  This can be used by applications to
     * optimize the treatment of errors.
     */
    public boolean isPersistent()
    {
        return m_serverInfo.isPersistent();
    }

    /**
     * @return The timeout (in seconds) for perform socket I/O or 0
     *   if no timeout is set.
     */
    public int getSocketTimeout()
    {
        return m_serverInfo.getSocketTimeout();
    }

    /**
     * @return The socket used by this connection.
     */
    public Socket getSocket()
    {
        return m_socket;
    }

    /**
     * Creates (or finishes creating) a connection to a server.
     * If the socket argument is null, then a socket is created to the
     * configured host and port. Otherwise, the given socket object is used.
     *
     * @param socket a valid socket to use as the connection. If null,
     *      then the socket is created from the server information.
     */
    private void openConnection(Socket socket) throws IOException
    {
        // A supplied socket is used as is. Its own timeout stays unless ServerInfo gives a
        // positive one.
        if (socket != null)   // we were given a socket
            m_socket = socket;
        else     // create the socket
            m_socket = new Socket(getHost(), getPort());
        // Apply the configured socket I/O timeout, if any.
        int nSocketTimeout = getSocketTimeout();
        if (nSocketTimeout > 0)
        {
            // The timeout is configured in seconds, e.g. 30 becomes 30000 ms. Zero or a negative
            // value leaves the socket's own setting.
            m_socket.setSoTimeout(nSocketTimeout * 1000);
        }
        // The reader and writer always wrap the current m_socket. The reader is told whether the
        // connection is persistent.
        m_reader = new bufferedutfreader(m_socket.getInputStream(), isPersistent());
        m_writer = new BufferedOutputStream(m_socket.getOutputStream());
    }

    /**
     * Checks the socket to make sure the socket is open and attempts
     * to try to reopen it if it has been closed for some reason (such
     * as an I/O error).
     */
    private void checkSocket()
    {
        // Non-persistent connections are closed after each response and reopened here on the next
        // request. A closed persistent socket is only logged, not reopened.
        if (m_socket == null)
        {
            if (isPersistent())
                logError("*** Persistent socket has been closed! ***");
            else
                initialize();    // recreate the connection
        }
    }

    /**
     * @return True if the client has been or is in the process of
     * being shutdown, false otherwise.
     */
    public boolean isClientShutdown()
    {
        return m_bClientShutdown;
    }

    /**
     * Initializes the connection by setting various variables
     */
    private void initialize()
    {
        // This never throws. When every attempt fails, it marks the client shut down through
        // connectionFailed.
        try
        {
            openConnection(null);
        }
        catch (IOException e)  // couldn't open connection
        {
            // If connection is not persistent, try very hard to connect...
            if (!isPersistent())
            {
                // Worst case for a non-persistent connection is 1 attempt plus 10 retries, each
                // failed retry followed by a 2 s wait: about 20 s.
                int tries = 0;
                int maxTries = 10;
                boolean retryFailed = true;
                logMessage("DATA connection failed; attempting to reconnect (up to " +
                    maxTries + " times)");
                while (tries < maxTries && retryFailed)
                {
                    try
                    {
                        openConnection(null);
                        retryFailed = false;
                    }
                    catch (IOException e3)
                    {
                        logMessage("DATA connection to port " + getPort() + " failed, attempt " + (tries + 1));
                        waitBeforeRetrying();
                        tries++;
                    }
                }
                if (retryFailed)         // all retries failed
                {
                    Messages messages = new Messages();
                    messages.add("Data connection failed after " + maxTries + " retries.");
                    // With false, the failure is logged as one line, but the shutdown flag is
                    // still set.
                    connectionFailed(false, messages);
                }
            }
            else  // persistent connection could not be opened
            {
                // let's try once more to connect again in case the
                // persistent socket was reset by the server
                waitBeforeRetrying();
                // A persistent connection gets only one more attempt, 2 s after the first failure.
                try
                {
                    openConnection(null);
                }
                catch (IOException e2)  // couldn't open connection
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

    /**
     * Closes the connection
     */
    public void close()
    {
        // Each resource is closed on its own, so one failure does not stop the others.
        if (m_reader != null)
            m_reader.close();
        if(m_writer != null)
        {
            try { m_writer.close(); }
            catch (IOException e)
            {
                logMessage("Error closing BufferedOutputStream: " + e);
            }
        }
        try { m_requestWriter.close(); }
        catch (IOException e)
        {
            logMessage("Error closing ByteWriter stream: " + e);
        }
        if (m_socket != null)
        {
            try { m_socket.close(); }
            catch (IOException e)
            {
                logMessage("Error closing socket: " + e);
            }
            m_socket = null;
        }
    }

    /**
     * Set Reconnect object
     *
     * @param reconnect the object to set as the reconnect object
     */
    public void setReconnect(Reconnect reconnect)
    {
        m_reconnect = reconnect;
    }

    /**
     * Reconnects the server
     *
     * @param messages to log
     * @param bLastTry true indicates that all attempts have failed, so
     *      problem is no longer recoverable.
     * @return True if the connection was re-established, false if the
     * reconnection was unsuccessful.
     */
    private boolean reconnect(Messages messages, boolean bLastTry)
    {
        // Once shutdown has started, or with no Reconnect installed, this returns false at once;
        // tryToReconnect stops looping on either condition.
        if (m_bClientShutdown)
        {
            messages.add("; Client shutdown initiated ");
            messages.add( "- no attempt to re-connect");
            return false;
        }
        if (m_reconnect == null)
        {
            messages.add("; no re-connect installed");
            return false;
        }
        Socket newSocket = null;
        try
        {
            newSocket = m_reconnect.createSocket(m_serverInfo, false);
        }
        catch (IllegalStateException e)
        {
            messages.add("; server does not exist");
            // A missing server sets the shutdown flag. newSocket stays null, so control falls
            // through to the last-try branch or returns false.
            connectionFailed(isPersistent(), messages);   // try to sensibly close the application
        }
        if (newSocket != null)
        {
            try
            {
                openConnection(newSocket);
            }
            catch (IOException e)
            {
                messages.add("; Failed to re-establish permanent connection");
                messages.add(e.getMessage());
                return false;
            }
            messages.add("; Re-established permanent connection");
            // Record a placeholder as the last request so the logging
            // has something to show; encoding errors are ignored.
            try
            {
                m_lastRequest = "permconnect(reconnect)".getBytes("UTF8");
                m_bLastRequestCompressed = false;
            }
            catch (UnsupportedEncodingException ignored)
            {
            }
            return true;
        }
        // on the last try, ask for a new socket to be created
        if (bLastTry)
        {
            // Only on the last try is the Reconnect asked to end its procedure on failure.
            newSocket = m_reconnect.createSocket(m_serverInfo, true);
            if (newSocket != null)
            {
                try
                {
                    openConnection(newSocket);
                }
                catch (IOException e)
                {
                    messages.add("; Failed to create new permanent connection");
                    messages.add(e.getMessage());
                    return false;
                }
                messages.add("; Created new permanent connection");
                // Record a placeholder as the last request so the logging
                // has something to show; encoding errors are ignored.
                try
                {
                    m_lastRequest = "permconnect(reconnect)".getBytes("UTF8");
                    m_bLastRequestCompressed = false;
                }
                catch (UnsupportedEncodingException ignored)
                {
                }
                return true;
            }
        }
        messages.add("; Failed to re-establish permanent connection");
        return false;
    }

    /**
     * Sends a get to the server
     *
     * @param req contains the request data
     * @param servletName is prefix to be placed in requestURI
     * @return a Response object that can be used to process the server's response.
     */
    public synchronized Response sendGet(Request req, String servletName)
    {
        // send may give Response.create a null list when the request could not be written, or an
        // empty list after shutdown.
        return Response.create(send(ProtocolMethod.GET, servletName, req));
    }

    /**
     * Sends a post to the server
     *
     * @param req contains the request data
     * @param servletName is prefix to be placed in requestURI
     * @return a Response object that can be used to process the server's response.
     */
    public synchronized Response sendPost(Request req, String servletName)
    {
        return Response.create(send(ProtocolMethod.POST, servletName, req));
    }

    /**
     * Sends a request to the server via the specified http method
     *
     * @param method the http method to use for the request
     * @param prefix is prefix to be placed in requestURI before servlet name
     * @param req contains the request data
     * @return list of Strings returned from request. Each String
     *      represents a line of data received.
     */
    public synchronized List send(ProtocolMethod method, String prefix, Request req)
    {
        // After a connection failure, every request returns an empty list without touching the
        // socket.
        if (m_bClientShutdown)
        {
            return Collections.EMPTY_LIST;
        }

        // Convert the Request to a byte array
        m_requestWriter.reset();
        // The augmentor runs before serialization, so its changes are sent.
        if (m_RequestAugmentor != null)
            m_RequestAugmentor.augmentRequest(req);
        req.write(method, m_requestWriter);
        // sendRequest repeats this same test so that logged bytes are decompressed correctly.
        m_requestWriter.finish(isCompressing() && method == ProtocolMethod.POST);
        // This returns null if the request could not be written. Otherwise it returns the lines
        // read, ending with "end=" when the response was complete.
        return sendRequest(method, prefix, req.getHeaders(), m_requestWriter);
    }

    /**
     * Sends a request to the server
     * 
     * @param method the HTTP method to use when sending the data.
     * @param sPrefix is prefix to be placed in requestURI before servlet name
     * @param headers HTTP headers to be added to sent request
     * @param byteSource the request body
     * @return list of Strings returned from request. Each String
     *      represents a line of data received.
     */
    private List sendRequest(ProtocolMethod method, String sPrefix,
        Iterable<Map.Entry<String,String>> headers, ByteWriter byteSource)
    {
        checkSocket();
        byte[] req = method.convert(sPrefix, headers, byteSource);
        boolean reqCompressed = isCompressing() && method == ProtocolMethod.POST;

        // Request bytes are stored raw here. They are masked, decompressed and truncated only when
        // the messages are logged.
        Messages messages = new Messages();
        messages.add(" send " + method + ": req = ");
        messages.add(req, reqCompressed);
        messages.add("; last req = ");
        messages.add(m_lastRequest, m_bLastRequestCompressed);

        // On a write error, a non-persistent socket is closed; a persistent one reconnects and
        // resends once.
        if (!writeBytes(req, !isPersistent(), messages))   // close upon error if temporary
        {
            logMessages(messages);
            return null;
        }

        // Lines are read until one equals "end=", and that line is kept in the list.
        List response = new Vector();
        String recvdLine = null;
        do
        {
            try
            {
                recvdLine = readString(req, !isPersistent(), messages);
            }
            catch(IOException e)
            {
                messages.add("; last recvd = ");
                messages.add(recvdLine);
                logMessages(messages);
                logMessage("ServerConnection::send " + method + " error " + e);
                // Only this exact message, with nothing read yet, ends the connection. Other read
                // errors just return the partial list.
                if ("Couldn't read unsigned short".equals(e.getMessage()))
                {
                    // This problem is not recoverable when nothing was read.
                    if (recvdLine == null || recvdLine.equals(""))
                        connectionFailed(isPersistent(),messages);

                }
                if (!isPersistent())        // don't keep temporary sockets
                    close();
                return response;

            }
            // A null line ends the loop and the partial list is returned.
            if (recvdLine == null)
            {
                // After shutdown the failure has already been reported, so it is not logged again.
                if (!m_bClientShutdown)
                {
                    messages.add("; recvd ill-formed response");
                    logMessages(messages);
                }
                break;
            }
            response.add(recvdLine);
        } while (!recvdLine.equals("end="));
        // Non-persistent connections use one socket per request; checkSocket opens the next one.
        if (!isPersistent())        // don't keep temporary sockets
            close();

        // This is not reached when writing fails or reading throws, so such requests are never
        // recorded.
        m_lastRequest = req;
        m_bLastRequestCompressed = reqCompressed;
        return response;
    }

    /**
     * Returns false for null bytes or an unrecovered write failure. A persistent connection
     * reconnects and resends exactly once. If the reconnect fails, the client is shut down.
     */
    private boolean writeBytes(byte[] bytes, boolean bCloseOnError, Messages messages)
    {
        boolean success = true;
        if (bytes == null)
            return false;
        if (write(bytes, 0, bytes.length, messages) < 0)  // error sending request
        {
            if (bCloseOnError)
            {
                close();  // temporary socket, no need to reconnect
            }
            else
            {
                // try to recover from the error
                logMessage("write failed; attempting to reconnect");
                boolean reconnected = tryToReconnect(messages);
                if (reconnected)
                {
                    if (write(bytes, 0, bytes.length, messages) < 0)
                    {
                        messages.add("; Re-transmission unsuccessful");
                        success = false;
                    }
                    else
                    {
                        messages.add("; Re-transmission successful");
                    }
                }
                else
                {
                    messages.add("; Initiating client shutdown");
                    connectionFailed(true, messages);
                    success = false;
                }

            } 
        }
        return success;
    }

    /**
     * Returns len on success or -1 on failure and never throws. The flush pushes the buffered
     * request out before the response is read.
     */
    private int write(byte[] bytes, int offs, int len, Messages messages)
    {
        boolean failure = false;
        String reason = "";

        if (m_writer == null)
        {
            failure = true;
            reason = "ServerConnection.write: m_writer==null";
        }
        else
        {
            try
            {
                m_writer.write(bytes, offs, len);
                m_writer.flush();       // ensure request gets fully written
            }
            catch (IOException e)
            {
                failure = true;
                reason = e.getMessage();
            }
        }
        if (failure)
        {
            messages.add("; couldn't write ");
            // At most 64 bytes are logged, decoded with the platform default charset. For example,
            // a 200-byte request logs only its first 64 bytes.
            messages.add(new String(bytes, offs, ((len > 64) ? 64 : len)));
            messages.add(": ");
            messages.add(reason);
            return -1;
        }
        return len;
    }

    /**
     * Non-persistent connections return whatever the read gives, null included, with no retry. On
     * a persistent connection, end of stream or a SocketException leads to reconnect, resend and
     * one more read. A timeout skips reconnecting and shuts the client down. Other IOExceptions
     * from the first read propagate to the caller.
     */
    private String readString(byte[] bytes, boolean bCloseOnError, Messages messages) throws IOException
    {
        boolean bSuccess = true;
        boolean bAttemptReconnect = true;
        String exceptionMsg = null;
        String recvdLine = null;

        try
        {
            recvdLine = m_reader.readLine();
        }
        // No response received from the server
        catch(InterruptedIOException e)
        {
            // Normally the socket timeout has occured, but again
            // it could be any InterruptedIOException.  In either case,
            // don't try to re-send the request.
            bSuccess = false;
            // SocketTimeoutException, raised when the timeout set in openConnection expires, is an
            // InterruptedIOException and ends up here.
            bAttemptReconnect = false;
            exceptionMsg = e.getMessage();
        }
        catch(SocketException e)
        {
            bSuccess = false;
            exceptionMsg = e.getMessage();
        }
        catch (CharConversionException ignored)
        {
            // Malformed character data ends the response.
            return recvdLine;
        }
        // A null line on a persistent connection, meaning the server closed the stream, also
        // enters this block.
        if ((recvdLine == null || !bSuccess) && !bCloseOnError)
        {
            // No response received from the server
            boolean readSucceeded = false;
            messages.add("; readString got no response from server");
            if(exceptionMsg != null)
            {
                messages.add(": ");
                messages.add(exceptionMsg);
            }

            boolean reconnected = false;
            if(bAttemptReconnect)
            {
                // If this is an unexpected problem or a socket
                // reset occurs, then try to recover by reconnecting
                // and re-sending the request one more time.
                logMessage("read failed; attempting to reconnect");
                reconnected = tryToReconnect(messages);
            }

            if(!reconnected)
            {
                messages.add("; Initiating client shutdown");
                logError(messages);
                connectionFailed(true, messages);
                return null;
            }

            // bCloseOnError is false here, so writeBytes may reconnect again itself. The request
            // is written at most twice, 2 s apart.
            boolean writeSucceeded = writeBytes(bytes, bCloseOnError, messages);
            // try it again if failed:
            if (!writeSucceeded)
            {
                waitBeforeRetrying();
                writeSucceeded = writeBytes(bytes, bCloseOnError, messages);
            }
            if (writeSucceeded)
            {
                messages.add("; Re-transmission succeeded");
            }
            else
            {
                messages.add("; Re-transmission failed");
                messages.add("; Initiating client shutdown");
                connectionFailed(true, messages);
                return null;
            }

            try
            {
                // There is only one re-read. An exception here is logged and rethrown to
                // sendRequest.
                recvdLine = m_reader.readLine();
            }
            catch (IOException e)
            {
                messages.add("; Read got exception:");
                messages.add(e.getMessage());
                logMessages(messages);
                throw e;
            }

            if(recvdLine == null)
            {
                messages.add("; Received no response");
            }
            else
            {
                messages.add("; Received response");
                readSucceeded = true;
            }
            if (readSucceeded)
                logError(messages);
            else   // aggregate
                logMessages(messages);
        }

        return recvdLine;
    }

    /**
     * Attempts to reconnect to the backend server, retrying until the
     * maximum duration has passed.
     * @param messages object to log messages
     * @return True if the reconnect was successful, false if not.
     */
    private boolean tryToReconnect(Messages messages)
    {
        // Calls reconnect until it succeeds, the client shuts down, no Reconnect is installed, or
        // the deadline passes.
        boolean bReconnected = false;

        long dfltMaxDuration = 3l * 60l * 1000l; // 3 minutes
        long maxDuration;
        try
        {
            // The property is in milliseconds, default 180000. A non-numeric value falls back to
            // the default. Zero, a negative value, or one large enough to overflow start +
            // maxDuration skips the loop entirely.
            maxDuration = Long.parseLong
                (System.getProperty("com.taltalix.max.reconnect.duration",
                                    String.valueOf(dfltMaxDuration)));
        }
        catch(NumberFormatException e)
        {
            maxDuration = dfltMaxDuration;
        }
        long start = System.currentTimeMillis();
        long whenToQuit = start + maxDuration;
        for(int attempt = 0; System.currentTimeMillis() < whenToQuit; attempt++)
        {
            logMessage("attempt to reconnect " + (attempt + 1) + " ...");
            if(reconnect(messages, false))
            {
                double elapsed = ((System.currentTimeMillis() - start) / 1000.);
                messages.add("; reconnected after " + elapsed + " secs");
                logMessage("... failed");
                bReconnected = true;
                break;
            }
            if(m_bClientShutdown || m_reconnect == null)
            {
                break;
            }
            // Attempts to reconnect are performed every 2 seconds at first.
            logMessage("... failed");
            // Attempts 1 to 10 wait 2 s; later ones wait 10 s. With the default 180 s, that is
            // about 10 attempts in the first 20 s, then one every 10 s, ignoring time spent in
            // reconnect. The deadline is checked only before each attempt, so a wait can overrun
            // it by up to 10 s.
            waitBeforeRetrying((attempt < 10) ? 2000l : 10000l); // longer after 10 tries
        }
        if(!bReconnected)
        {
            double elapsed = ((System.currentTimeMillis() - start) / 1000.);
            messages.add("; gave up after " + elapsed + " secs");
        }
        return bReconnected;
    }

    /**
     * Sets whether the connection will compress POST requests and accept
     * block data from the reader.
     *
     * @param status true if the data sent to/from the server should be
     *      compressed, false if it should not.
     */
    public void useCompression(boolean status)
    {
        // m_reader is null until openConnection has succeeded, so this must not be called before
        // then.
        compress = status;
        m_reader.setSupportsBlock(status);
    }

    /**
     * @return true if the requests/response are being compressed by this
     *   connection.
     */
    public boolean isCompressing()
    {
        return compress;
    }

    /**
     * Sets the error handler for the connection.
     * 
     * @param errorHandler the error handler or null to not report
     *      messages at all.
     */
    public void setErrorHandler(ErrorHandler errorHandler)
    {
        m_errorHandler = errorHandler;
    }

    private void logError(String msg)
    {
        if(m_errorHandler != null)
        {
            m_errorHandler.logError(msg);
        }
    }
    private void logError(Messages messages)
    {
        if(m_errorHandler != null)
        {
            m_errorHandler.logError(messages);
        }
    }

    private void logMessage(String msg)
    {
        if(m_errorHandler != null)
        {
            m_errorHandler.logMessage(msg);
        }
    }
    private void logMessages(Messages messages)
    {
        if(m_errorHandler != null)
        {
            m_errorHandler.logMessages(messages);
        }
    }

    /**
     * The shutdown flag is set whatever exit is. exit only chooses aggregated or single-line
     * logging and is passed on to the handler.
     */
    private void connectionFailed(boolean exit, Messages messages)
    {
        if(exit)
        {
            logMessages(messages);
        }
        else
        {
            logMessage(messages.toString());
        }

        // Since shutting down, no more reconnect attempts possible
        m_bClientShutdown = true;
        if (m_errorHandler != null)
        {
            m_errorHandler.connectionFailed(exit, messages);
        }

    }

    /**
     * Static method to set the Request Modifier to be used by all
     * ServerConnection objects
     */
    public static void setRequestAugmentor(RequestAugmentor reqAug)
    {
        // This is static, so it applies to every connection, including ones already created.
        m_RequestAugmentor = reqAug;
    }

    /**
     * Creates a new SocketFactory that uses secure sockets. This
     * method works by using the given keystore input stream to create
     * a Keystore and using that keystore to initialize an SSL context.
     * The SocketFactory of that context is returned. The input stream
     * is closed by this method.
     *    
     * @param keystoreIn a valid input stream for the keystore.
     * @param keystorePass the password used to access the keystore.
     */
    public static SocketFactory createSecureSocketFactory(InputStream keystoreIn, char[] keystorePass)
        throws IOException, GeneralSecurityException
    {
        // One keystore serves as both key store and trust store, so it must hold the client key
        // and the server certificates to accept.
        KeyStore keystore = KeyStore.getInstance("JKS");
        try
        {
            keystore.load(keystoreIn, keystorePass);
        }
        finally
        {
            keystoreIn.close();
        }
        keystoreIn = null;

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keystore, keystorePass);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        SSLContext context = SSLContext.getInstance("SSL");

        // kmf.init uses keystorePass to unlock private keys as well, so they must share the store
        // password.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

        return context.getSocketFactory();
    }

    /**
     * Instances of ErrorHandler can be used by clients who want to
     * handle errors that occur communicating with the backend. Simply provide
     * an implementation of this class when you create the connection and
     * messages about any errors will be sent to that handler.
     */
    public interface ErrorHandler
    {
        void logError(String msg);
        void logError(Messages msg);
        void logMessage(String msg);
        void logMessages(Messages msg);
        /**
         * In every call made by ServerConnection, exit equals isPersistent() of the failing
         * connection.
         */
        void connectionFailed(boolean exit, Messages messages);
    }

    /**
     * Holds log fragments in insertion order. Only ServerConnection can create or add to one;
     * handlers read it through toString.
     */
    public static class Messages
    {
        private List messages = new ArrayList();
        private Messages() { }

        private void add(String msg)
        {
            messages.add(msg);
        }

        /**
         * Byte entries are decompressed, masked and truncated only when toString runs.
         */
        private void add(byte[] bytes, boolean compressed)
        {
            messages.add(new ByteWrapper(bytes, compressed));
        }


        @Override
        public String toString()
        {
            // Strings are appended as they are, a null String as "null"; byte entries go through
            // ByteWrapper.toString.
            StringBuffer buf = new StringBuffer();
            for(int is = 0, size = messages.size(); is < size; is++)
            {
                buf.append(messages.get(is));
            }
            return buf.toString();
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

            @Override
            public String toString()
            {
                return clean(bytes, compressed);
            }

            // clean up error message to remove password

            private static String clean(byte[] bytes, boolean compressed)
            {
                // Returns "<null>" for null bytes, otherwise at most 64 characters with the
                // password value removed.
                if (bytes == null) return "<null>";
                if (compressed)
                {
                    bytes = uncompress(bytes);
                }
                try
                {
                    String s = new String(bytes,"UTF8");
                    StringBuffer buf = new StringBuffer(s);
                    // Only the first "password=" is masked. 9 is its length, so the key stays and
                    // its value is cut up to the next GET or POST separator. For example,
                    // "password=xyz" + sep + "a=1" becomes "password=" + sep + "a=1".
                    int i = s.indexOf("password=");
                    if (i > -1)
                    {
                        // find the end of the password, here I'll look for
                        // the get separator.
                        int j = s.indexOf(ProtocolMethod.GET.getSeparator(),i);
                        if (j < 0)
                        {
                            j = s.indexOf(ProtocolMethod.POST.getSeparator(), i);
                        }
                        if (j < 0)
                        {
                            j = s.length();
                        }
                        buf.replace(i+9,j,"");
                    }
                    // Masking runs on the full text, before truncation to 64 characters.
                    if (buf.length() > 64)
                        buf.setLength(64); // write only 64 characters
                    return buf.toString();
                }
                // The encoding is not supported; log less information
                // rather than failing.
                catch (UnsupportedEncodingException uee)
                {
                    uee.printStackTrace();
                    return "<null>";
                }
            }
            /**
             * Everything up to and including the first pair of LF bytes is skipped as header.
             * Empty input, no pair, or a pair at the very end returns placeholder text instead.
             */
            private static byte[] uncompress(byte[] bytes)
            {
                // need to skip over header information
                // the end of header is demarcated by \n\n (ASCII 10,10)
                int i = 0;
                int n = bytes.length;
                while (i < n)
                {
                    if (bytes[i] == 10 && i + 1 < n && bytes[i + 1] == 10)
                    {
                        i += 2;
                        break;
                    }
                    i++;
                }
                if (i == 0 || i >= bytes.length)
                {
                    return "<can't uncompress; no blank line>".getBytes();
                }
                // now that we found end of header,
                // we need to decompress the remaining bytes.

                String s = "<can't uncompress>";       // in case decompressor crashes

                try
                {
                    // At most 256 decompressed bytes are produced, more than the 64 characters
                    // clean keeps. Zero output or any exception yields placeholder text.
                    Inflater inflater = new Inflater();
                    inflater.setInput(bytes, i, bytes.length - i);

                    // only the start of the data is decompressed, since
                    // the log shows at most 64 characters
                    byte[] result = new byte[256];
                    int nParsed = inflater.inflate(result);
                    inflater.end();
                    if (nParsed > 0)
                    {
                        bytes = new byte[nParsed];
                        System.arraycopy(result, 0, bytes, 0, nParsed);
                        return bytes;
                    }
                }
                catch(Exception e)
                {
                    s = "<can't uncompress:" + e + ">";
                }
                return s.getBytes();
            }
        }
    }

    /**
     * The interface allows external clients to provide the algorithm used
     * by the server connection to reconnect to the server.
     */
    public interface Reconnect
    {
        /**
         * @param serverInfo an object containing the host, port, and servlet
         *   used to create the connection.
         * @param bLastTry if true, then whatever procedures used to
         *   establish the connection should terminate on failure. If false,
         *   then another delayed attempt at re-connecting will occur.
         * @return a new socket to which the originally socket can be re-connected.
         */
        public Socket createSocket(ServerInfo serverInfo, boolean bLastTry);
    }

}  // end ServerConnection
