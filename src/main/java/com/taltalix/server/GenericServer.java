/*
 * A small multithreaded HTTP server: startServer binds a ServerSocket kept in static fields and,
 * until requestShutdown is called, accepts connections and starts one GenericServer thread per
 * client. Each thread parses the request line, collects header lines, reads a POST body, then
 * passes itself to the static request handler, which writes its response to m_out. Accessors give
 * the handler the parsed URL, headers and combined GET and POST arguments, built lazily and cached
 * per connection. A thread counter guarded by lockObject lets startServer wait for running clients
 * before it returns after shutdown.
 */
package com.taltalix.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GenericServer extends Thread 
{
    static ServerSocket m_serverSocket;
    static int m_nPort;
    private static boolean m_bVerbose          = false;
    /**
     * Shared by every connection; when none was set, the first request installs the default
     * RequestHandler.
     */
    private static HttpRequestHandlerInterface m_requestHandler;

    private static boolean m_bRequestShutdown  = false;
    private static int threadCount             = 0;
    private static Object lockObject           = new Object();
    /**
     * Passed to the ServerSocket constructor, so it only affects a startServer call made after it
     * is changed.
     */
    private static int m_nBacklog           = 1;
    
    private Socket m_clientSocket;
    /**
     * Raw header lines in arrival order, including the line that ended the header block.
     */
    private Vector m_svMimeHeaders = new Vector();
    private Hashtable m_shMimeHeaders = null;
    private Hashtable m_shArguments = null;
    private URL m_url = null;
    private String m_sMethod = "";
    private String m_sRequest = "";
    private String m_sProtocol = "";
    private String m_sPostQuery = "";
    /**
     * UTF-8 response stream without autoflush; it is closed after the handler returns.
     */
    PrintStream m_out = null;
    
    public GenericServer(Socket cs)
    {
        m_clientSocket = cs;
    }

	public static void main(String args[]) 
	{
        int nPort = 8890;
        
		// The port is parsed inside the condition; a zero or negative port shows the usage text
		// and exits, while a non-numeric one makes parseInt throw.
		if ( args.length > 0 && ( args[0] == null || ( nPort = Integer.parseInt(args[0]) ) <= 0 ) )
        {
            usage();
            System.exit(0);
        }

        setVerbose();
		startServer(nPort);
	}
    
	public static void requestShutdown() 
	{
		// The flag is set before closing so the accept loop ends and the IOException thrown by the
		// interrupted accept is not reported as an error.
		m_bRequestShutdown = true;
		try {
			printMsg("Server shutdown requested.  Trying to obtain lock on server socket...");
			// Requires startServer to have created the socket; closing it unblocks the accept call
			// in startServer.
			synchronized(m_serverSocket) {
			    printMsg("Obtained the lock.  Closing server socket.");
				m_serverSocket.close();
			}
		} catch ( IOException ignore ) {
		}
	}

	public static void addThread() 
	{
		// addThread runs in the accepting thread before start, so the count is already raised when
		// the client thread begins; processClientRequest calls removeThread on each of its exit
		// paths.
		synchronized(lockObject) {
			threadCount++;
		}
	}

	public static void removeThread() 
	{
		synchronized(lockObject) {
			threadCount--;
		}
	}

	public static int getThreadCount() 
	{
        synchronized(lockObject) {
            return threadCount;
        }
	}
    
	public static void setBacklog(int nBacklog)
    {
        if ( nBacklog <= 0 )
            throw new IllegalArgumentException("backlog <= 0: " + nBacklog);
        m_nBacklog = nBacklog;
    }
    
	public static int getBacklog() 
	{
        return m_nBacklog;
	}
    
	public static void startServer(int nPort) 
	{
	    m_nPort = nPort;
		try {
			m_serverSocket = new ServerSocket(m_nPort, m_nBacklog);
		} catch(IOException e) {
			printMsg("Cannot create server socket on port:  " + m_nPort + ".  Exiting...");
			return;
		}
		while(m_bRequestShutdown == false) {
			try { 
				Socket clientSocket = null;
				clientSocket = m_serverSocket.accept();
                GenericServer genericServer = new GenericServer(clientSocket);
				addThread();
				genericServer.start();
			} catch(IOException e) {
				if ( m_bRequestShutdown == false )
					printMsg("Cannot accept client connection.");
			}
		}
		// Polls once per second until every client thread has called removeThread.
		while (getThreadCount() != 0) {
			printMsg("Waiting for " + threadCount + ((threadCount > 1) ? " threads" : " thread") + " to finish");
			try {
				Thread.sleep(1000);
			} catch(Exception ignore) {}
		}
	}

    public static void setRequestHandler(HttpRequestHandlerInterface hr)
    {
        m_requestHandler = hr;
    }
    
	public static void setVerbose()
	{
		m_bVerbose = true;
	}
    
	public void run()
	{
		processClientRequest();
	}
    
	private void processClientRequest()
	{
		BufferedReader is = null;
		try {
			is = new BufferedReader(
                            new InputStreamReader(
                                m_clientSocket.getInputStream()));
            // If creating the reader or writer fails, the input reader is closed and the thread
            // count released without calling the handler.
            m_out = new PrintStream(m_clientSocket.getOutputStream(), 
                            false, "UTF-8");
		} catch(IOException e) {
			printMsg("Cannot handle client connection.");
			try {
				if (is != null) {
					is.close();
				}
			} catch(IOException e1) {
				printMsg("I/O error while closing connections.");
			}
			removeThread();
			return;
		}

		try {
            int nLine = 0;
			int nBlankLinesFound = 0;
			String sInput = is.readLine();
			if (m_bVerbose) System.out.println(sInput);
			// For "GET /a?b=1 HTTP/1.1" this gives method "GET", request "/a?b=1" and protocol
			// "HTTP/1.1"; if either space is missing the missing parts stay "".
			int nIndex1 = sInput.indexOf(' ');
			int nIndex2 = sInput.indexOf(' ', nIndex1 + 1);
			if (nIndex1 >= 0) {
				m_sMethod = sInput.substring(0, nIndex1);
				if (nIndex2 >= 0) {
					m_sRequest = sInput.substring(nIndex1 + 1, nIndex2);
					m_sProtocol = sInput.substring(nIndex2 + 1);
				}
			}
            nLine = 1;
			// Header lines are collected up to the first blank line or end of stream
			while (true) {
				sInput = is.readLine();
				m_svMimeHeaders.add(sInput);
				if (sInput == null || sInput.equals("") && ++nBlankLinesFound > 0) {
					break;
				}
                nLine++;
			}

            if ( m_sMethod.equals("POST") ) {
                Hashtable shMime = getMimeHash();
                int nContentLength = 0;
                // Header names are stored with their original case, so the exact spellings are
                // tried first, then a case-insensitive scan that stops once a value is found.
                String sContentLength = (String)shMime.get("Content-Length");
                if ( sContentLength == null )
                    sContentLength = (String)shMime.get("Content-length");
                for ( Enumeration eKeys = shMime.keys(); sContentLength == null && eKeys.hasMoreElements(); ) {
                    String sKey = (String)eKeys.nextElement();
                    if ( sKey.equalsIgnoreCase("Content-Length") )
                        sContentLength = (String)shMime.get(sKey);
                }
                if ( sContentLength != null )
                    nContentLength = Integer.parseInt(sContentLength);
                
                if ( nContentLength > 0 ) {
                    // The read buffer is capped at 4096 chars however large the declared body is.
                    char cBuffer [] = new char[Math.min(nContentLength, 4096)];
                    try {
                        StringBuffer sPost = new StringBuffer();
                        int nRemaining = nContentLength;
                        while ( nRemaining > 0 ) {
                            int nRead = is.read(cBuffer, 0, Math.min(nRemaining, cBuffer.length));
                            if ( nRead < 0 )
                                break;
                            sPost.append(cBuffer, 0, nRead);
                            // The remaining count is reduced by the byte length of the chars read
                            // in the platform default charset, so a char that encodes to two bytes
                            // counts as two.
                            nRemaining -= new String(cBuffer, 0, nRead).getBytes().length;
                        }
                        m_sPostQuery = sPost.toString();
                        byte [] b = m_sPostQuery.getBytes();
                        // The text is converted to bytes in the platform default charset and then
                        // decoded as UTF-8.
                        m_sPostQuery = new String(b, 0, b.length, "UTF-8");
                        if (m_bVerbose) System.out.println(m_sPostQuery);
                    } 
                    catch ( IOException e ) {
                        throw e;
                    }
                }
                else {
                    // Without a positive Content-Length the body is read line by line until end of
                    // stream or a line equal to "end=", each line stored with a trailing newline.
                    StringBuffer sBuffer = new StringBuffer(10240);
                    try {
                        while ( (sInput = is.readLine()) != null ) {
                            byte [] b = sInput.getBytes();
                            sInput = new String(b, 0, b.length, "UTF-8");
                            if ( sInput.equals("end=") )
                                break;
                            sBuffer.append(sInput);
                            sBuffer.append('\n');
                        }
                        m_sPostQuery = sBuffer.toString();
                        if (m_bVerbose) System.out.println(m_sPostQuery);
                    } 
                    catch ( IOException ignore ) {
                    }
                }
            }
            if ( m_requestHandler == null )   // default handler
                setRequestHandler(this.new RequestHandler());
            // The handler writes to m_out, which is closed right after this block, so it must
            // finish its output before returning.
            m_requestHandler.handleRequest(m_out, this);
		} catch(IOException e) {
			printMsg("I/O error while processing client's print file.");
		} catch(RuntimeException e) {
			printMsg("Error while processing client request.");
		}

		try {
	       	if (is != null) {
    	       	is.close();
		    }
            if ( m_out != null ) {
                m_out.close();
            }
			if (m_clientSocket != null) {
				m_clientSocket.close();
			}
		} catch ( IOException e ) {
			printMsg("I/O error while closing connections.");
		}

		removeThread();
	}

    public class RequestHandler implements HttpRequestHandlerInterface 
    {
        RequestHandler() {
        }
        /**
         * Prints the method and request to the console and writes nothing to the stream, so the
         * client receives an empty response when the connection closes.
         */
        public void handleRequest(PrintStream stream, GenericServer server) {
            System.out.println("Method = " + server.getMethod());
            System.out.println("Request = " + server.getRequest());
        }
    }
    
	public String getRequest() 
	{
		return m_sRequest;
	}

	public String getMethod() 
	{
		return m_sMethod;
	}

	public String getProtocol() 
	{
		return m_sProtocol;
	}

    public String getPostQuery() 
    {
        return m_sPostQuery;
    }
    
	public Vector getMimeArray() 
	{
		return m_svMimeHeaders;
	}
    
	/**
	 * Splits each stored line at its first colon, with the name as key untrimmed and the value
	 * trimmed, so "Content-Length: 12" maps "Content-Length" to "12". Lines without a colon are
	 * skipped, a repeated name keeps its last value, and the table is built on the first call
	 * only.
	 */
	public Hashtable getMimeHash() 
	{
		if (m_shMimeHeaders == null) {
	        int nIndex;
            m_shMimeHeaders = new Hashtable();
			for (int nLine = 0; nLine < m_svMimeHeaders.size(); nLine++) {
				String sLine = (String) m_svMimeHeaders.elementAt(nLine);
	        	if ((nIndex = sLine.indexOf(':')) >= 0) {
					if (m_bVerbose) System.out.println("mime:" + sLine.substring(0, nIndex) + "='" + sLine.substring(nIndex+1).trim() + "'");
					m_shMimeHeaders.put(sLine.substring(0, nIndex), sLine.substring(nIndex+1).trim());
				} else {
					if (m_bVerbose) System.out.println("nonmime: " + sLine);
				}
			}
		}
		return m_shMimeHeaders;
	}

	private boolean isGoodUrl()
	{
		if (m_url != null) return true;
		try {
			m_url = new URL( ("http://localhost" + getRequest()) );
		} catch(MalformedURLException e) {
			m_url = null;
			return false;
		}
		return true;
	}

	public String getUrlHost()
	{
		if (!isGoodUrl()) {
			return null;
		}
		return m_url.getHost();
	}
	
	public String getUrlPath()
	{
		if (!isGoodUrl()) {
			return null;
		}
		return m_url.getPath();
	}
	
	public String getUrlGetArgs()
	{
		if (!isGoodUrl()) {
			return null;
		}
		return m_url.getQuery();
	}

	/**
	 * Collects GET query pairs first and then POST body pairs, so a name present in both keeps the
	 * POST value. Only pairs with a non-empty name are kept, and values are URL-decoded as UTF-8
	 * while names are not: "x=1&=2&y=a%20b" gives x="1" and y="a b". A pair whose value fails to
	 * decode is skipped, and the table is cached.
	 */
	public Hashtable getUrlArgumentHash()
	{
		if (m_shArguments != null) return m_shArguments;
		if (!isGoodUrl()) {
			return null;
		}
		m_shArguments = new Hashtable();
        String sArgs = getUrlGetArgs();
        if ( sArgs != null ) {
            StringTokenizer stQuery = new StringTokenizer(sArgs, "&");
            while (stQuery.hasMoreTokens()) {
                String sNameValue = stQuery.nextToken();
                int nIndex;
                if ((nIndex = sNameValue.indexOf('=')) > 0) {
                    try {
                        m_shArguments.put(sNameValue.substring(0, nIndex), URLDecoder.decode(sNameValue.substring(nIndex + 1),"UTF-8"));
                    } catch(Exception e) {}
                }
            }
        }

        sArgs = getPostQuery();
        if ( sArgs != null ) {
            StringTokenizer stQuery = new StringTokenizer(sArgs, "&");
            while (stQuery.hasMoreTokens()) {
                String sNameValue = stQuery.nextToken();
                int nIndex;
                if ((nIndex = sNameValue.indexOf('=')) > 0) {
                    try {
                        m_shArguments.put(sNameValue.substring(0, nIndex), URLDecoder.decode(sNameValue.substring(nIndex + 1),"UTF-8"));
                    } catch(Exception e) {}
                }
            }
        }
		return m_shArguments;
	}
   
	private static void printMsg(String msg) 
	{
		System.out.println(msg);
	}

	private static void usage() 
	{
		System.out.println("Usage:  java GenericServer [<port>]");
	}
}
