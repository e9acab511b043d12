/*
 * Serves OAI protocol requests over HTTP from a repository that is set up once in init. Init reads
 * a host and port from JNDI and posts a getConfig request to that data server. It parses the
 * returned "key=value" lines into Properties, builds the OAIRepository from them, and records
 * whether the service is available. GET and POST both go through doGet: it turns the HTTP
 * parameters into an OAIRequest, lets the repository handle it, and writes the result as XML. An
 * OAIError raised while building, handling or writing becomes an OAI error document instead.
 */
package com.taltalix.servlet.oai;

import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.oai.OAIError;
import com.taltalix.oai.OAIRepository;
import com.taltalix.oai.OAIRequest;
import com.taltalix.oai.OAIResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class OAIRepositoryServlet extends HttpServlet
{
	private OAIRepository m_repository;
	private boolean m_bIsAvailable;
	
	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );
		
		// lookup property to connect to data server
		
		String dataHost = "";
		// These defaults are never used: if either JNDI lookup throws NamingException, init fails
		// with a ServletException.
		int dataPort = 0;
		
		try 
		{
			InitialContext initCtx = new InitialContext();
			Context envCtx = (Context)initCtx.lookup("java:comp/env");
	
			dataHost = (String)envCtx.lookup( "com.taltalix.MilAppHost" );
			dataPort = ((Integer)envCtx.lookup( "com.taltalix.MilDataPort" )).intValue();
		}
		catch ( NamingException e )
		{
			throw new ServletException( "Failed to lookup data server", e );
		}
	
		Logger log = Logger.getLogger( getClass() );
		log.debug( "data server = " + dataHost + ":" + dataPort );
		
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setHost( dataHost );
		serverInfo.setPort( dataPort );
		serverInfo.setPersistent( false );
		
		// fetch the OAI configuration from the data server
		ServerConnection conn = ServerConnection.createConnection( serverInfo );
		
		Request req = new Request( "oai" );
		req.put( "action", "getConfig" );
		
		Response response = conn.sendPost( req, "/MILDATA" );
		
		// The connection serves only this config fetch; the repository is built from the
		// ServerInfo, not from this connection.
		conn.close();
		
		// read the OAI configuration from the response

		log.debug( "reading config properties..." );
		
		Properties properties = new Properties();
		
		List lines = response.getList( "properties" );
		
		for ( Iterator i = lines.iterator(); i.hasNext(); )
		{
			String s = (String)i.next();
			
			log.debug( s );
			
			// The split is at the first '=', so values may themselves contain '='; for example
			// "a=b=c" gives key "a" and value "b=c".
			int index = s.indexOf( "=" );
			
			if ( index > -1 )	// invalid line if equal sign is missing
			{
				properties.put( s.substring( 0, index), s.substring( index + 1 ));
			}
		}
		
		m_repository = new OAIRepository( serverInfo, properties );

		// Only the exact string "true" enables the service; a missing "available" entry defaults
		// to "" and so leaves it disabled.
		m_bIsAvailable = response.getString( "available", "" ).equals( "true" );
	}

	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		if ( !m_bIsAvailable )	// if OAI service is down return 503 service unavailable status
		{
			response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service is unavailable" );
			
			return;
		}
		
		// This must run before any getParameter call so that query and form values are decoded as
		// UTF-8.
		request.setCharacterEncoding( "UTF-8" );
		
		OAIRequest oaireq = null;
		OAIResponse oairesponse = null;
		
		try
		{
			oaireq = createOAIRequest( request );
			oairesponse = m_repository.handleRequest( oaireq );
		}
		catch ( OAIError error )
		{
			// If createOAIRequest threw, oaireq is still null here, so the error response is
			// created without a request.
			oairesponse = OAIResponse.createError( oaireq, error );
		}
		
		StringBuffer buf = new StringBuffer();
		
		try
		{
			oairesponse.write( buf );
		}
		catch ( OAIError error )
		{
			// The buffer is cleared so that the error document replaces any partly written output
			// rather than being appended to it.
			buf.setLength( 0 );
			OAIResponse errorResponse = OAIResponse.createError( oaireq, error );
			
			try
			{
				errorResponse.write( buf );
			}
			catch ( Exception ex )
			{
			}
		}	
		response.setContentType( "text/xml; charset=UTF-8" );
		response.getWriter().println( buf.toString() );
		response.getWriter().flush();
	}

	/**
	 * POST gets exactly the same OAI handling as GET.
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		doGet( request, response );
	}
	
	private OAIRequest createOAIRequest( HttpServletRequest request ) throws OAIError
	{
		// A null verb from parseVerb, for a missing or unrecognised "verb" parameter, ends the
		// request with a badVerb error before any other parameter is read.
		OAIRequest.Verb verb = OAIRequest.Verb.parseVerb( request.getParameter( "verb" ) );
		
		if ( verb == null )
		{
			throw OAIError.createBadVerb();
		}
		
		OAIRequest oaireq = new OAIRequest( verb );
		
		for ( Enumeration paramNames = request.getParameterNames(); paramNames.hasMoreElements(); )
		{
			String paramName = (String)paramNames.nextElement();
		
			// The verb was already consumed when the request was constructed.
			if ( paramName.equals( "verb" ))
			{
				continue;
			}
			
			Object value = request.getParameter( paramName );
			
			// Only "from" and "until" are converted to dates; any parse failure becomes
			// badArgument, and all other parameters are passed on as their first string value.
			if ( paramName.equals( "from" ) || paramName.equals( "until" ))
			{
				try
				{
					value = OAIRepository.getDate( value.toString() );
				}
				catch ( Exception ex )
				{
					throw OAIError.createBadArgument();
				}
			}
			
			oaireq.setParameter( paramName, value );
		}
		
		return oaireq;
	}
}
