/*
 * Parses RSS XML from a local file path or a URL into an RSSChannel. Each build method creates a
 * fresh RSSHandler, lets RSSParser fill it, then returns the handler's channel. Callers get the
 * one shared builder through getInstance.
 */
package com.taltalix.rss;

import java.net.URL;

import org.gnu.stealthp.rsslib.RSSChannel;
import org.gnu.stealthp.rsslib.RSSHandler;
import org.gnu.stealthp.rsslib.RSSParser;

/**
 * RssChannelBuilder
 * 
 * Builds an RssChannel from either a file or a URL
 */
public class RssChannelBuilder {

	public static String VERSION = "320" + "@(#) RssChannelBuilder.java" + " 320.1" +
		 "@(#) 12/5/05 16:41:16";

	private static RssChannelBuilder builder = null;
	

	// Singleton
	private RssChannelBuilder( ) { }
	
	
	/**
	 * Creates the shared builder on the first call and returns that same instance on every later
	 * call.
	 */
	public static RssChannelBuilder getInstance( )
	{
		if ( builder == null )
			builder = new RssChannelBuilder( );
		
		return builder;
	}


	public RSSChannel buildRSSChannelFromFile( String sFile ) throws Exception
	{
	    RSSHandler handler = new RSSHandler();
		RSSParser.parseXmlFile(sFile, handler, false);
		RSSChannel ch = handler.getRSSChannel();
		return ch;
	}
	

	public RSSChannel buildRSSChannelFromUrl( String sUrl ) throws Exception
	{
		RSSHandler handler = new RSSHandler();
		
		// A malformed address throws MalformedURLException here, which leaves through the method's
		// throws clause before any parsing starts.
		URL u = new URL( sUrl );
		
		RSSParser.parseXmlFile(u, handler, false);
		RSSChannel ch = handler.getRSSChannel();
			
		return ch;
	}
	
	
	private static void usage( )
	{
		String info = "Usage: java org.gnu.stealthp.rsslib.Test -f <local_file_name> | -u <remote_file_name>";
		System.out.println(info);
		// Ends the whole JVM with exit status 1 after the message is printed.
		System.exit(1);
	}
}
