/*
 * Describes named connection contexts (name, host, port, environment) that come from a
 * server-supplied XML file. It also answers which of these contexts are local and whether a given
 * application context is the main one. getMultiContexts sends a get_multicontexts request, joins
 * the returned "file" pieces into one XML string and parses it with external entities and DTD
 * loading turned off. It then builds one MultiContext per context element and picks as main the
 * one whose id matches the root's main attribute. getLocalContexts filters that list with isLocal,
 * while isMainContext asks the data connection for getmaindb before falling back to the
 * configuration.
 */
package com.taltalix.connect;

import com.taltalix.milproto;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MultiContext
{
	private String m_sName;
	private String m_sHost;
	/**
	 * Stays 0 when the context element has no port attribute.
	 */
	private int m_nPort;
	private String m_sEnviron;

	private MultiContext() {
	}

	public String getName() {
		return m_sName;
	}

	private void setName( String s ) {
		m_sName = s;
	}

	public String getHost() {
		return m_sHost;
	}

	private void setHost( String s ) {
		m_sHost = s;
	}

	public int getPort() {
		return m_nPort;
	}

	private void setPort( int n ) {
		m_nPort = n;
	}

	public String getEnvironment() {
		return m_sEnviron;
	}

	private void setEnvironment( String s ) {
		m_sEnviron = s;
	}

	public boolean isLocal()
	{
		String s = getHost();
		return ((s == null) || (s.length() == 0) || (s.equals("localhost")));
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "MultiContext[" );
		buf.append( "name='" ).append( getName() ).append( "'," );
		buf.append( "host='" ).append( getHost() ).append( "'," );
		buf.append( "port=" ).append( getPort() ).append( "," );
		buf.append( "env='" ).append( getEnvironment() ).append( "'," );
		buf.append( "]" );
		return buf.toString();
	}

	public NameProxy createNameProxy() {
		return new NameProxy( this );
	}

	/**
	 * Wraps a context so that toString yields only its name, while getContext still returns the
	 * full object.
	 */
	public static class NameProxy
	{
		private MultiContext im_context;

		private NameProxy( MultiContext context ) {
			super();
			im_context = context;
		}

		public MultiContext getContext() {
			return im_context;
		}

		public String toString() {
			return im_context.getName();
		}
	}

	/**
	Returns the list of local contexts.
	*/
	public static List getLocalContexts( ApplicationContext parentContext )
		throws ParseException
	{
		// start with complete list of contexts
		MultiContexts multiContexts = getMultiContexts( parentContext );
		// When no configuration file exists this is an empty immutable list, so the loop below
		// does nothing and an empty result is returned.
		List allContexts = multiContexts.getAllContexts();
		List localContexts = new ArrayList( allContexts.size() );

		// screen out the non-local contexts
		int cnt = allContexts.size();
		for( int i = 0; i < cnt; ++i )
		{
			MultiContext context = (MultiContext)allContexts.get( i );
			if( context.isLocal() )
			{
				localContexts.add( context );
			}
		}
		return localContexts;
	}

	/**
	Determines whether the given context is the main context, part of a multi context.
	*/
	public static boolean isMainContext( ApplicationContext context )
	{
		String mainEnv = null;

		// Use the main database setting to determine the main context (if it's set)
		Map response = com.taltalix.milproto
			.getDataConnection()
			.sendGet( new com.taltalix.milproto.Request( "getmaindb" ) );
		// The main-database setting wins: a value of "1" makes this the main context regardless of
		// the XML configuration.
		mainEnv = (String) response.get( "value" );
		if( mainEnv.equals( "1" ) ) return true;
		// Cleared so the getmaindb reply is never mistaken for an environment name below.
		mainEnv = null;

		// otherwise use the main context of the multi context configuration
		try {
			MultiContexts multiContexts = getMultiContexts( context );
			MultiContext mainContext = multiContexts.getMainContext();

			// mainContext is null when the root has no main attribute or no context id matches it.
			if (mainContext!=null) {
				mainEnv = mainContext.getEnvironment();
			}
		} catch( ParseException exc ) {}

		boolean isMain = false;

		// Example: main env "prod" and database "prod" gives true; with no usable env, or when
		// parsing threw and was swallowed above, release "r5" against database "r5" decides
		// instead.
		if (((mainEnv != null) && (mainEnv.length() != 0))) {
			// check against the main environment
			isMain = mainEnv.equals( context.getDatabase() );
		} else {
			// otherwise compare the release with the database
			isMain = context.getRelease().equals( context.getDatabase() );
		}

		return isMain;
	}

	private static MultiContexts getMultiContexts( ApplicationContext parentContext )
		throws ParseException
	{
		// Get contents of the multi contexts file.
		Request req = new Request( "get_multicontexts" );
		Response response = parentContext.sendRequest( req );
		// The file arrives as a list of string pieces, concatenated in order with no separator.
		List l = response.getList( "file" );

		// do we have a multi contexts file?
		if( (l == null) || l.isEmpty() )
		{
			// No file gives no main context and an empty list rather than a parse error.
			return new MultiContexts( null, Collections.EMPTY_LIST );
		}

		// Concatenate the file from the given response.
		StringBuffer fileBuf = new StringBuffer();
		int cnt = l.size();
		for( int i = 0; i < cnt; ++i )
		{
			fileBuf.append( l.get( i ) );
		}
		String file = fileBuf.toString();

		// Parse the file.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities and DTDs from being loaded
		try {
			// A parser that does not support one of these features throws, and the empty catch
			// lets parsing go ahead without it.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		} catch( ParserConfigurationException exc ) {
		}
		factory.setExpandEntityReferences( false );
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch( javax.xml.parsers.ParserConfigurationException exc ) {
			// Parser creation, syntax and I/O failures are all reported as ParseException with
			// offset 0.
			throw new ParseException( "couldn't create DOM parser", 0 );
		}
		Document doc = null;
		try {
			doc = builder.parse( new InputSource( new StringReader( file ) ) );
		} catch( SAXException exc ) {
			throw new ParseException( "parse error: " + exc, 0 );
		} catch( IOException exc ) {
			throw new ParseException( "I/O error: " + exc, 0 );
		}

		// Extract the contexts.
		MultiContext mainContext = null;
		List allContexts = new ArrayList();
		Element root = doc.getDocumentElement();
		if (root != null) {
			// DOM returns an empty string for an absent attribute, so a root without main selects
			// no main context.
			String mainRef = root.getAttribute( "main" );
			// Matches context elements at any depth, in document order.
			NodeList contextList = root.getElementsByTagName( "context" );
			int cnt1 = contextList.getLength();
			for( int i = 0; i < cnt1; ++i ) {
				Node child = contextList.item( i );
				if( child instanceof Element ) {
					Element elem = (Element)child;
					MultiContext context = new MultiContext();
					context.setName( elem.getAttribute( "name" ) );
					context.setHost( elem.getAttribute( "host" ) );
					String s = elem.getAttribute( "port" );
					// A missing port leaves the port at 0, but a non-numeric value such as "80a"
					// aborts the whole parse.
					if( s.length() > 0 ) {
						try {
							context.setPort( Integer.parseInt( s ) );
						} catch( NumberFormatException exc ) {
							throw new ParseException( "invalid port: " + s, 0 );
						}
					}
					context.setEnvironment( elem.getAttribute( "env" ) );
					allContexts.add( context );
					if ((mainRef != null) && (mainRef.length() != 0)) {
						// The first context whose id equals main is chosen; a later element with
						// the same id is still listed but not made main.
						if (mainContext == null) {
							if (mainRef.equals(elem.getAttribute("id"))) {
								mainContext = context;
							}
						}
					}
				}
			}
		}

		return new MultiContexts( mainContext, allContexts );
	}

	/**
	 * Pairs the main context, or null, with all parsed contexts in document order.
	 */
	private static class MultiContexts
	{
		private MultiContext im_mainContext;
		private List im_allContexts;

		private MultiContexts( MultiContext mainContext, List allContexts ) {
			im_mainContext = mainContext;
			im_allContexts = allContexts;
		}

		public MultiContext getMainContext() {
			return im_mainContext;
		}

		public List getAllContexts() {
			return im_allContexts;
		}
	}
}
