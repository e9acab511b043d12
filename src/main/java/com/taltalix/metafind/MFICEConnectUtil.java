/*
 * Opens, checks and inspects connections to a remote server through ICEConnect. getNewConnection
 * opens a socket, builds a logon request and logs on, tagging the transaction with a reference ID
 * from getReferenceID. validConnection and printDiagnostics test an existing connection with a
 * trivial ABOUT transaction under a fresh reference ID. Failures are logged rather than thrown,
 * and they show up as a null connection or a false result.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class MFICEConnectUtil extends MFAction
{
	private static Logger mLog = Logger.getLogger(MFICEConnectUtil.class.getName());
	
/**
<br>[static public] [synchronized] [String.java] <b>getReferenceID()</b>
<br>reference ID factory
@return String
*/

	public static synchronized String getReferenceID()
		{
			// The ID is the current time in milliseconds as a decimal string. The method is
			// synchronized and sleeps 1 ms while holding the class lock, so the next caller
			// normally reads a later clock value, for example 1000 and then 1001 or later.
			Calendar cal = Calendar.getInstance();
			long lTimeStamp = cal.getTimeInMillis();
			String sReferenceID = new Long(lTimeStamp).toString();
			
			try
				{
					Thread.sleep(1);
				}
			catch(InterruptedException e)
				{
					// An interrupted sleep is logged, and the ID is still returned.
					mLog.error(e);
				}
			return (sReferenceID);
		}
		
/**
<br>[static public] [ICEConnect.java] <b>getNewConnection(logonInfo)</b>
<br>establishes new ICEConnect
@param  MFMuseLogonInfo logonInfo - logon info for user requesting
@return ICEConnect
*/

	public static ICEConnect getNewConnection(MFMuseLogonInfo logonInfo)
		{
			// logonInfo must not be null, because its account, password, host and port are read
			// before anything is opened.
			String sID = logonInfo.getAccountID();
			String sPassword = logonInfo.getAccountPassword();

			String sHost = logonInfo.getHost();
			int nPort = logonInfo.getPort();
	
			mLog.debug("getting new ICEConnect: "+sID+" "+sHost+":"+nPort);
			ICEConnect iceConnect = null;
			try
				{
					iceConnect = new ICEConnect(sHost,nPort);
				}
			catch(IOException e)
				{
					mLog.fatal("Can't reconnect to III-MUSE-BRIDGE");
					mLog.error(e);
					return(null);
				}

			// From here on the socket is open, so each failure path closes it before returning
			// null.
			String sReferenceID = getReferenceID();
			MFLogonRequest mfLogonRequest = new MFLogonRequest();
			if ( !mfLogonRequest.buildRequest( sReferenceID,sID,sPassword))
				{
					MFICEConnectUtil.mLog.fatal("Can't reconnect to III-MUSE-BRIDGE");
					closeConnection(iceConnect);
					return(null);
				}
				
			MFLogon mfLogon = new MFLogon();
			if ( mfLogon.logon(iceConnect,mfLogonRequest,sReferenceID) == false)
				{
					MFICEConnectUtil.mLog.fatal("Can't reconnect to III-MUSE-BRIDGE");
					closeConnection(iceConnect);
					return(null);
				}

			return(iceConnect);
		}

	/**
	 * Closes only the underlying socket. A close error is logged and swallowed, so the caller can
	 * still return null.
	 */
	private static void closeConnection(ICEConnect iceConnect)
		{
			try
				{
					iceConnect.getSocket().close();
				}
			catch(IOException e)
				{
					mLog.error(e);
				}
		}

/**
<br>[static public] [void] <b>printDiagnostics(iceConnect)</b>
<br>prints connection diagnostic messages
@param ICEConnect iceConnect
@return void
*/

	public static void printDiagnostics(ICEConnect iceConnect)
		{
			if (iceConnect == null)
				{
					MFICEConnectUtil.mLog.error("NO ICE CONNECT OBJECT");
					return;
				}

			Socket socket = iceConnect.getSocket();
			MFICEConnectUtil.mLog.info("getLocalPort: "+socket.getLocalPort());
			MFICEConnectUtil.mLog.info("getLocalAddress: "+socket.getLocalAddress());
			MFICEConnectUtil.mLog.info("getRemotePort: "+socket.getPort());
			MFICEConnectUtil.mLog.info("getLocalSocketAddress: "+socket.getLocalSocketAddress());
			MFICEConnectUtil.mLog.info("isBound: "+socket.isBound());
			MFICEConnectUtil.mLog.info("isConnected: "+socket.isConnected());
			MFICEConnectUtil.mLog.info("isInputShutdown: "+socket.isInputShutdown());
			MFICEConnectUtil.mLog.info("isOutputShutdown: "+socket.isOutputShutdown());

			// The socket option getters can throw SocketException. The first one that throws skips
			// the remaining options, but the ABOUT test below still runs.
			try
				{
					MFICEConnectUtil.mLog.info("getSoLinger: "+socket.getSoLinger());
					MFICEConnectUtil.mLog.info("getSoTimeout: "+socket.getSoTimeout());
					MFICEConnectUtil.mLog.info("getTcpNoDelay: "+socket.getTcpNoDelay());
				}
			catch(SocketException e)
				{
					MFICEConnectUtil.mLog.error(e);
				}

			// test with a trivial 'about' transaction
			String sReferenceID = getReferenceID();
			MFAboutRequest mfAboutRequest = new MFAboutRequest();
			if ( !mfAboutRequest.buildRequest(sReferenceID) )
				{
					MFICEConnectUtil.mLog.info("Can't build About request");
					return;
				}

			MFAbout mfAbout = new MFAbout();
			// The outcome is only logged; printDiagnostics never closes or replaces the
			// connection.
			if ( mfAbout.about(iceConnect,mfAboutRequest,sReferenceID) == false)
				{
					MFICEConnectUtil.mLog.info("ABOUT transaction failed");
				}
			else
				{
					MFICEConnectUtil.mLog.info("ABOUT transaction succeeded");
				}
		}


/**
<br>[static public] [boolean] <b>validConnection(iceConnect)</b>
<br>test transaction returns success or failure
@param ICEConnect iceConnect
@return boolean
*/

	public static boolean validConnection(ICEConnect iceConnect)
		{
			if (iceConnect == null)
				{
					MFICEConnectUtil.mLog.error("NO ICE CONNECT OBJECT");
					return(false);
				}

			// These flags describe only the local socket state, so a connection whose peer has
			// gone away can still pass them. The ABOUT round trip below is what tests the link
			// itself.
			Socket socket = iceConnect.getSocket();
			if (!socket.isBound())
				{
					MFICEConnectUtil.mLog.error(iceConnect+": NOT BOUND");
					return(false);
				}	
			if (!socket.isConnected())
				{
					MFICEConnectUtil.mLog.error(iceConnect+": NOT CONNECTED");
					return(false);
				}	
			if (socket.isInputShutdown())
				{
					MFICEConnectUtil.mLog.error(iceConnect+": INPUT SHUT DOWN");
					return(false);
				}	
			if (socket.isOutputShutdown())
				{
					MFICEConnectUtil.mLog.error(iceConnect+": OUTPUT SHUT DOWN");
					return(false);
				}	

			// test with a trivial 'about' transaction
			String sReferenceID = getReferenceID();
			MFAboutRequest mfAboutRequest = new MFAboutRequest();
			if ( !mfAboutRequest.buildRequest(sReferenceID) )
				{
					return(false);
				}

			MFAbout mfAbout = new MFAbout();
			if ( mfAbout.about(iceConnect,mfAboutRequest,sReferenceID) == false)
				{
					return(false);
				}

			return(true);
		}
	
	public static String getVersion() { return("320.3"); }

}
