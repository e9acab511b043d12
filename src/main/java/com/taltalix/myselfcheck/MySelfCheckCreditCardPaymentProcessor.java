/*
 * Charges a patron's fines to a card through an ECOM payment server, then parses the XML reply,
 * logs the transaction and updates the pay-fines panel. startQueryBankThread is the entry point.
 * It stops the timer, hides the pay and cancel buttons, then on a background thread runs
 * sendCreditCardChargeRequest, obtainChargeRequestResponse and logCreditCardTransaction, then
 * either onApprovedCharge or onDeclinedCharge, and finally restores the timer and cursor. The
 * server address comes from obtainEcommServerSettings, which uses either four preference keys or
 * settings fetched from the server and cached in a static map. lookupEcomAcct uses the same
 * settings and the shared static SAXBuilder for a GET that returns a libuser value.
 */
package com.taltalix.myselfcheck;

import com.taltalix.money;

import java.awt.Cursor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MySelfCheckCreditCardPaymentProcessor
{
	/**
	 * Key naming one form field. equals is not overridden, so set membership in
	 * validateRequestInfo works by reference on the shared constants below.
	 */
	static class Name
	{
		private String name;
		public Name( String name ) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}

	/* Names of various text input fields. */
	protected final static Name NAME	         = new Name( "name" );
	protected final static Name ADDRESS	         = new Name( "address" );
	protected final static Name CITY	         = new Name( "city" );
	protected final static Name STATE_PROVINCE   = new Name( "stateProvince" );
	protected final static Name ZIP_POSTAL_CODE  = new Name( "zipPostalCode" );
	protected final static Name EMAIL_ADDRESS    = new Name( "emailAddress" );
	protected final static Name CREDIT_CARD_NBR  = new Name( "creditCardNumber" );
	protected final static Name EXPIRATION	     = new Name( "expiration" );
	protected final static Name SECURITY_CODE    = new Name( "securityCode" );

	/**
	 * Created on the first parse by either obtainChargeRequestResponse or lookupEcomAcctPrivate,
	 * and reused by both after that.
	 */
	private static SAXBuilder xmlBuilder = null;
	/**
	 * Holds settings fetched from the server. It is reset to null after a failed lookup, so the
	 * next call retries. Settings taken from preferences are rebuilt on each call and are never
	 * stored here.
	 */
	private static Map ecomServerSettings = null;

	String account;
	private int precnum;
	MySelfCheckCharge[] charges;
	private String name;
	private String address;
	private String city;
	private String stateProvince;
	private String zipPostalCode;
	private String emailAddress;
	private String creditCardNumber;
	private String expiration;
	private String securityCode;
	money totalCharge;
	/**
	 * Stopped while a charge is in flight and restarted when it ends. It may be null.
	 */
	Timer timer;

	private MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance( );

	/**
	 * Every string argument except account is trimmed here, so none of them may be null.
	 * Validation and the POST body both use the trimmed values.
	 */
	public MySelfCheckCreditCardPaymentProcessor(
		String account,
		int precnum,
		MySelfCheckCharge[] charges,
		String name,
		String address,
		String city,
		String stateProvince,
		String zipPostalCode,
		String emailAddress,
		String creditCardNumber,
		String expiration,
		String securityCode,
		money totalCharge,
		Timer timer
	) {
		this.account = account;
		this.precnum = precnum;
		this.charges = charges;
		this.name = name.trim();
		this.address = address.trim();
		this.city = city.trim();
		this.stateProvince = stateProvince.trim();
		this.zipPostalCode = zipPostalCode.trim();
		this.emailAddress = emailAddress.trim();
		this.creditCardNumber = creditCardNumber.trim();
		this.expiration = expiration.trim();
		this.securityCode = securityCode.trim();
		this.totalCharge = totalCharge;
		this.timer = timer;
	}
	private boolean validEmailAddress( String email ) {
		if ( email.length() == 0 )
			return true;
		int index = email.indexOf( '@' );
		if ( index <= 0 || index == email.length() - 1 )
			return false;
		return true;
	}

	/**
	 * Returns the Name of every field that fails its check, so an empty set means all fields
	 * passed. The expiration needs at least 4 characters because sendCreditCardChargeRequest
	 * splits it into a two-character month and a year made of the rest: "0927" becomes month "09",
	 * year "27". The card number is only checked for being non-empty.
	 */
	public Set validateRequestInfo( ) {
		HashSet set = new HashSet( );

		if ( name.trim().length() == 0 )
			set.add( NAME );
		if ( address.trim().length() == 0 )
			set.add( ADDRESS );
		if ( city.trim().length() == 0 )
			set.add( CITY );
		if ( stateProvince.trim().length() == 0 )
			set.add( STATE_PROVINCE );
		if ( zipPostalCode.trim().length() == 0 )
			set.add( ZIP_POSTAL_CODE );
		if ( !validEmailAddress( emailAddress ) )
			set.add( EMAIL_ADDRESS );
		if ( creditCardNumber.length() == 0 )
			set.add( CREDIT_CARD_NBR );
		if ( expiration.length() < 4 )
			set.add( EXPIRATION );
		if ( securityCode.length() < 3 )
			set.add( SECURITY_CODE );

		return set;
	}

	private void snooze( int interval ) {
		try {
			Thread.sleep( interval );
		}
		catch ( Exception e ) {
			// empty
		}
	}

	/**
	 * invokeAndWait runs setMessage on the event dispatch thread and blocks until it finishes, so
	 * messages from the charge thread appear in order. It cannot be called from the event dispatch
	 * thread itself. Interruption and exceptions thrown by setMessage are swallowed.
	 */
	final void updateMessage( final MySelfCheckPayFinesPanel panel, final String message ) {
		Runnable r = new Runnable( ) { public void run( ) { panel.setMessage( message ); } };
		try {
			SwingUtilities.invokeAndWait( r );
		}
		catch ( Exception e ) {
			// empty
		}
	}

	/**
	 * The four ECOM_PAY_* preferences are used only when all are present and non-blank after
	 * trimming. In that case the map is tagged usingPreferences=true, which the callers pass to
	 * configureHttpsURLConnection. Otherwise the server settings from MySelfCheckProtocol are
	 * used, and they are kept only when their status is "ok". Returns null when neither source
	 * works.
	 */
	private static Map obtainEcommServerSettings( ) {
		MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance( );

		// See if we defined test server settings in myselfcheck.msg.
		String host = preferences.get( "ECOM_PAY_HOST" );
		String port = preferences.get( "ECOM_PAY_PORT" );
		String protocol = preferences.get( "ECOM_PAY_PROTOCOL" );
		String ecomContext = preferences.get( "ECOM_PAY_CONTEXT" );

		// The nested checks stop at the first missing or blank value. Any later values are left
		// untrimmed, but they are not used in that case.
		boolean usePreferences = true;
		if ( host == null || port == null || protocol == null || ecomContext == null )
			usePreferences = false;
		else {
			host = host.trim();
			if ( host.length() == 0 )
				usePreferences = false;
			else {
				port = port.trim();
				if ( port.length() == 0 )
					usePreferences = false;
				else {
					protocol = protocol.trim();
					if ( protocol.length() == 0 )
						usePreferences = false;
					else {
						ecomContext = ecomContext.trim();
						if ( ecomContext.length() == 0 )
							usePreferences = false;
					}
				}
			}
		}

		if ( usePreferences ) {
			System.out.println( "ECOMSELFCHECK: Using test server settings in myselfcheck_msg" );
			Map map = new HashMap( );
			map.put( "host", host );
			map.put( "port", port );
			map.put( "protocol", protocol );
			map.put( "ecom_context", ecomContext );
			map.put( "usingPreferences", "true" );
			return map;
		}

		// Use ECOM server settings fetched from our web server.
		if ( ecomServerSettings == null ) {
			ecomServerSettings = MySelfCheckProtocol.getInstance( ).getEcomSettings( );
			if ( ecomServerSettings == null || ecomServerSettings.get("status") == null ||
					!ecomServerSettings.get("status").equals("ok") ) {
				System.err.println( "Could not lookup ECOM server settings." );
				ecomServerSettings = null;
			}
		}
		return ecomServerSettings;
	}

	final InputStream sendCreditCardChargeRequest( MySelfCheckPayFinesPanel panel ) throws IOException {
		updateMessage( panel, preferences.get( "ECOM_PAYMENT_REQUEST_SENT" ) );

		Map map = obtainEcommServerSettings( );
		if ( map == null ) {
			System.out.println( "ECOMSELFCHECK: Could not obtain ECOM server settings" );
			return null;
		}

		boolean usingPreferences = map.get("usingPreferences") != null
			&& map.get("usingPreferences").equals( "true" );

		// Create the request URL.
		StringBuffer request = new StringBuffer( );
		request.append( map.get("protocol") )
			 .append( "://" )
			 .append( map.get("host") )
			 .append( ':' )
			 .append( map.get("port") )
			 .append( map.get("ecom_context") )
			 .append( "/milcircPay.do" );

		// Append the POST string.
		StringBuffer data = new StringBuffer( );
		data.append( "precnum=" ).append( Integer.toString(precnum) )
		  .append( "&amount=" ).append( totalCharge.toContentString() )
		  .append( "&ccnum=" ).append( URLEncoder.encode(creditCardNumber) )
		  .append( "&ccexp_month=" ).append( URLEncoder.encode(expiration.substring(0, 2)) ) // month is first two digits
		  .append( "&ccexp_year=" ).append( URLEncoder.encode(expiration.substring(2)) ) // year is the remaining digits
		  .append( "&cvv=" ).append( URLEncoder.encode(securityCode) )
		  .append( "&action=milcircPay" )
			;
		URL url = new URL( request.toString() );
		URLConnection connection = url.openConnection( );
		// With the standard handler an https URL yields an HttpsURLConnection, so the cast holds.
		// The return value is ignored because the connection is configured in place.
		if ( url.getProtocol().equals("https") )
			configureHttpsURLConnection( (HttpsURLConnection)connection, usingPreferences );
		// setDoOutput must be set before getOutputStream is called, and writing a body makes the
		// request a POST. The body is written in the platform default charset.
		connection.setDoOutput( true );
		OutputStreamWriter out = new OutputStreamWriter( connection.getOutputStream( ) );
		out.write( data.toString() );
		out.flush( );
		out.close( );

		// For an HTTP error status this throws IOException, which startQueryBankThread turns into
		// the service-unavailable message.
		return connection.getInputStream( );
	}

	/**
	 * Copies the text of the root's result, pnref, authcode and respmsg children into RESULT,
	 * PNREF, AUTHCODE and RESPMSG, leaving out any that are absent. A parse failure returns RESULT
	 * "1000" with a fixed message, so the caller shows it as a decline rather than as the service
	 * being unavailable.
	 */
	final Map obtainChargeRequestResponse( InputStream stream, MySelfCheckPayFinesPanel panel )
		throws IOException
	{
		Map map = new HashMap( );
		Document document;

		// Built once without validation and with external entities turned off.
		// lookupEcomAcctPrivate uses the same instance.
		if ( xmlBuilder == null ) {
			xmlBuilder = new SAXBuilder( false ); // Don't validate
			xmlBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			xmlBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}
		try {
			document = xmlBuilder.build( stream );
		}
		catch ( JDOMException e ) {
			e.printStackTrace( System.err );
			map.put( "RESULT", "1000" );
			map.put( "RESPMSG", "Software error.  Call Example Corp." );
			return map;
		}

		Element root = document.getRootElement( );

		Element element = root.getChild( "result" );
		if ( element != null )
			map.put( "RESULT", element.getTextTrim() );

		element = root.getChild( "pnref" );
		if ( element != null )
			map.put( "PNREF", element.getTextTrim() );

		element = root.getChild( "authcode" );
		if ( element != null )
			map.put( "AUTHCODE", element.getTextTrim() );

		element = root.getChild( "respmsg" );
		if ( element != null )
			map.put( "RESPMSG", element.getTextTrim() );

		return map;
	}

	/**
	 * Joins the invoices with ", " (invoices A1 and B2 give "A1, B2") and replaces a missing PNREF
	 * or AUTHCODE with an empty string. RESULT is forwarded even when it is null. charges must not
	 * be null.
	 */
	final void logCreditCardTransaction(
		String typeCode, MySelfCheckCharge[] charges, money amount, Map response, String account )
	{
		StringBuffer invoices = new StringBuffer( );
		for ( int i = 0; i < charges.length; ++i ) {
			if ( i > 0 )
				invoices.append( ", " );
			invoices.append( charges[i].getInvoice( ) );
		}

		String result = (String)response.get( "RESULT" );

		String pnref = (String)response.get( "PNREF" );
		if ( pnref == null )
			pnref = "";

		String authcode = (String)response.get( "AUTHCODE" );
		if ( authcode == null )
			authcode = "";

		MySelfCheckProtocol mp = MySelfCheckProtocol.getInstance( );
		mp.logCreditCardTransaction( typeCode, invoices.toString(), result, amount, pnref, authcode, account );
	}

	/**
	 * Marks the charges approved and hands the response to the receipt button. It then hides
	 * cancel and pay so the same charge cannot be submitted again, and emails a receipt only when
	 * an address was entered.
	 */
	final void onApprovedCharge( Map response, final MySelfCheckPayFinesPanel panel ) {
		MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance( );

		String message = preferences.get( "ECOM_CC_CHARGE_APPROVED" );
		updateMessage( panel, message );

		// Display "Print Receipt" button.
		panel.setChargesApproved( true );
		panel.enablePrintReceiptButton( response );

		// Hide the cancel and pay buttons.
		panel.setCancelButtonVisible( false );
		panel.setPayButtonVisible( false );

		if ( emailAddress.length() > 0 )
			panel.printEmailReceipt( );
	}

	/**
	 * Shows the server's RESPMSG, which is null if the reply had none, and brings back cancel and
	 * pay so the patron can retry.
	 */
	final void onDeclinedCharge( Map response, final MySelfCheckPayFinesPanel panel )
	{
		String result = (String)response.get( "RESULT" );
		String respmsg = (String)response.get( "RESPMSG" );

		updateMessage( panel, respmsg );

		panel.setChargesApproved( false );
		panel.setCancelButtonVisible( true );
		panel.setPayButtonVisible( true );
	}

	/**
	 * Returns right away. The timer, buttons and wait cursor are set here on the calling thread,
	 * before the worker starts, and the worker restores them when it ends.
	 */
	public void startQueryBankThread( final MySelfCheckPayFinesPanel panel ) {
		if ( timer != null )
			timer.stop( );

		panel.setCancelButtonVisible( false );
		panel.setPayButtonVisible( false );
		final Cursor savedCursor = panel.getCursor( );
		panel.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		Thread thread = new Thread( ) {
			public void run( ) {
				// Becomes false when there is no stream (no settings) or when any exception
				// occurs, including a reply without RESULT. Both cases lead to the
				// service-unavailable message below.
				boolean systemWorking = true;
				try {
					InputStream stream = sendCreditCardChargeRequest( panel );
					if ( stream != null ) {
						Map response;
						try {
							response = obtainChargeRequestResponse( stream, panel );
						}
						finally {
							// Closes the stream even when parsing throws.
							stream.close( );
						}
						// Logged with type code "f" for both approvals and declines, before the
						// outcome is shown. Nothing is logged when no response arrived.
						logCreditCardTransaction( "f", charges, totalCharge, response, account );
						String result = (String)response.get( "RESULT" );
						// Only "0" counts as approved. "1000" from a parse error, or any other
						// code, is a decline. A missing RESULT throws NullPointerException here,
						// which the catch below handles.
						boolean approved = result.equals( "0" );
						if ( approved )
							onApprovedCharge( response, panel );
						else
							onDeclinedCharge( response, panel );
					}
					else
						systemWorking = false;
				}
				catch ( Exception e ) {
					e.printStackTrace( System.err );
					systemWorking = false;
				}

				if ( !systemWorking ) {
					MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance( );
					updateMessage( panel,
						preferences.get( "ECOM_SERVICE_UNAVAILBLE_MESSAGE" ) );

					panel.setChargesApproved( false );
					panel.setCancelButtonVisible( true );
					panel.setPayButtonVisible( true );
				}

				// Runs on every path, so the timer always restarts and the cursor returns to its
				// saved shape.
				if ( timer != null )
					timer.restart( );
				panel.setCursor( savedCursor );
			}
		};
		thread.start( );
	}

	/**
	 * Wraps the context's socket factory so every socket gets the read timeout, and installs it on
	 * the connection in place. When usingPreferences is false, trustManagers stays null and init
	 * falls back to the platform's default trust managers. On any exception it prints the trace
	 * and returns null, leaving the connection's default factory in place.
	 */
	private static HttpsURLConnection configureHttpsURLConnection( HttpsURLConnection connection, boolean usingPreferences ) {
		try
		{
			SSLContext sslContext = SSLContext.getInstance( "SSL" );

			// If using settings from myselfcheck_msg, don't require trusted certificates,
			// since our web server certificates are always going to be self-signed.
			TrustManager[] trustManagers = null;
			if ( usingPreferences ) {
				X509TrustManager trustManager = new CustomTrustManager( );
				trustManagers = new TrustManager[] { trustManager };
			}
			sslContext.init( null, trustManagers, null );

			SSLSocketFactoryWrapper factory =
				new SSLSocketFactoryWrapper( sslContext.getSocketFactory() );
			connection.setSSLSocketFactory( factory );

			if ( usingPreferences ) {
				// If using settings from myselfcheck_msg, don't require the certificate (common
				// name) to match the web server name.
				connection.setHostnameVerifier( new CustomHostnameVerifier( ) );
			}

			return connection;
		}
		catch ( Exception e ) {
			e.printStackTrace( System.err );
			return null;
		}
	}

	/**
	 * Sends a GET to milcircEcomAcctLookup.do with homelib URL-encoded and precnum as a number,
	 * then returns the trimmed libuser text, for example "abc" when result is "0". Returns null
	 * when settings are unavailable, when result is missing or "-1", or when libuser is missing or
	 * blank.
	 */
	private static String lookupEcomAcctPrivate( String homelib, int precnum )
		throws IOException, JDOMException
	{
		Map map = obtainEcommServerSettings( );
		if ( map == null ) {
			System.out.println( "ECOMSELFCHECK: Could not obtain ECOM server settings" );
			return null;
		}

		boolean usingPreferences = map.get("usingPreferences") != null
			&& map.get("usingPreferences").equals( "true" );

		// Create the request URL.
		StringBuffer request = new StringBuffer( );
		request.append( map.get("protocol") )
			 .append( "://" )
			 .append( map.get("host") )
			 .append( ':' )
			 .append( map.get("port") )
			 .append( map.get("ecom_context") )
			 .append( "/milcircEcomAcctLookup.do?libValue=" )
			 .append( URLEncoder.encode(homelib) )
			 .append( "&precnum=" )
			 .append( Integer.toString(precnum) )
			 .append( "&action=milcircEcomAcctLookup" )
			;
		System.out.println( "ECOMSELFCHECK: " + request.toString() );

		URL url = new URL( request.toString() );
		URLConnection connection = url.openConnection( );
		if ( url.getProtocol().equals("https") )
			configureHttpsURLConnection( (HttpsURLConnection)connection, usingPreferences );

		InputStream in = connection.getInputStream( );

		if ( xmlBuilder == null ) {
			xmlBuilder = new SAXBuilder( false ); // Don't validate
			xmlBuilder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			xmlBuilder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		}

		Document doc;
		try {
			doc = xmlBuilder.build( in );
		}
		finally {
			in.close( );
		}

		Element root = doc.getRootElement( );
		Element child = root.getChild( "result" );
		if ( child == null ) {
			// Could not find <result> element in return XML.
			System.out.println( "ECOMSELFCHECK: Could not find \"result\"  element in XML response" );
			return null;
		}

		String value = child.getTextTrim();
		if ( value == null || value.equals("-1") ) {
			// The value of the <result> element is bad.
			System.out.println( "ECOMSELFCHECK: Value of \"result\" element is bad: " + value );
			return null;
		}

		child = root.getChild( "libuser" );
		if ( child == null ) {
			// Could not find <libuser> element in return XML.
			System.out.println( "ECOMSELFCHECK: Could not find \"libuser\"  element in XML response" );
			return null;
		}

		value = child.getTextTrim();
		if ( value == null || value.length() == 0 ) {
			// The value of the <libuser> element is bad.
			System.out.println( "ECOMSELFCHECK: Value of \"libuser\" element is bad: " + value );
			return null;
		}

		return value;
	}

	/**
	 * Turns I/O and parse exceptions into null, so callers see null for every failure.
	 */
	public static String lookupEcomAcct( String homelib, int precnum ) {
		try {
			return lookupEcomAcctPrivate( homelib, precnum );
		}
		catch ( IOException e ) {
			e.printStackTrace( System.err );
			return null;
		}
		catch ( JDOMException e ) {
			e.printStackTrace( System.err );
			return null;
		}
	}

	private static class CustomTrustManager
		implements X509TrustManager
	{
		public void checkClientTrusted( X509Certificate[] chain, String authType )
			throws CertificateException
		{
			return;
		}

		public void checkServerTrusted( X509Certificate[] chain, String authType )
			throws CertificateException
		{
			return;
		}

		public X509Certificate[] getAcceptedIssuers( ) {
			return new X509Certificate[0];
		}
	}

	private static class CustomHostnameVerifier
		implements HostnameVerifier
	{
		public boolean verify( String hostname, SSLSession session ) {
			if ( hostname == null )
				return false;

			String peerHost = session.getPeerHost( );
			if ( peerHost == null )
				return false;

			if ( hostname.equals( peerHost ) )
				return true;

			// hostname is not equal.  See if address is the same.
			try {
				InetAddress hostNameIP = InetAddress.getByName( hostname );
				InetAddress peerHostIP = InetAddress.getByName( peerHost );
				boolean match = hostNameIP.equals( peerHostIP );
				return match;
			}
			catch ( UnknownHostException e ) {
				return false;
			}
		}
	}

	/**
	 * Delegates to the wrapped factory and sets SO_TIMEOUT on each socket it returns, so a stalled
	 * read fails with SocketTimeoutException instead of blocking the charge thread. The cipher
	 * suite queries pass straight through.
	 */
	private static class SSLSocketFactoryWrapper extends SSLSocketFactory {
		private SSLSocketFactory factory;
		private int timeout;

		public SSLSocketFactoryWrapper( SSLSocketFactory factory ) {
			this.factory = factory;

			MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance( );
			// The preference is in seconds. 0 gives the 30-second default, and 45 gives 45000 ms.
			// A negative value would make setSoTimeout throw IllegalArgumentException.
			timeout = preferences.getInt( "ECOM_SOCKET_TIMEOUT_SECONDS" );
			if ( timeout == 0 )
				timeout = 30 * 1000; // 30 seconds
			else
				timeout = ( timeout * 1000 ); // convert to milliseconds
		}

		private void modifySocket( Socket socket ) throws IOException
		{
			// set timeout interval for subsequent blocking I/O operations.
			socket.setSoTimeout( this.timeout );
		}

		public Socket createSocket( ) throws IOException {
        	Socket socket = factory.createSocket( );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		public Socket createSocket( InetAddress host, int port ) throws IOException {
        	Socket socket = factory.createSocket( host, port );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		public Socket createSocket(
			InetAddress address, int port,
			InetAddress localAddress, int localPort ) throws IOException
		{
        	Socket socket = factory.createSocket( address, port, localAddress, localPort );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		public Socket createSocket( String host, int port ) throws IOException {
        	Socket socket = factory.createSocket( host, port );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		public Socket createSocket(
			String host, int port,
			InetAddress localHost, int localPort ) throws IOException
		{
        	Socket socket = factory.createSocket( host, port, localHost, localPort );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		/**
		 * Layers SSL over an existing connected socket s, such as a proxy tunnel. That socket gets
		 * the same timeout.
		 */
		public Socket createSocket(
			Socket s, String host,
			int port, boolean autoClose ) throws IOException
		{
        	Socket socket = factory.createSocket( s, host, port, autoClose );
            if ( socket == null )
            	return null;
            modifySocket( socket );
            return socket;
		}

		public String[] getDefaultCipherSuites( ) {
			return factory.getDefaultCipherSuites( );
		}

		public String[] getSupportedCipherSuites( ) {
			return factory.getSupportedCipherSuites( );
		}
	}
}
