package com.taltalix;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A web crawler, simple implementation.
 * Uses URLConnection to read html
 *
 */
public class wwwcrawler 
{
   public final static String DISALLOW="Disallow:";

   Vector m_vFilterURL;
   Vector vectorToSearch;
   Vector vectorSearched;
   Vector allowedTypes;
   /**
    * Overwritten by every constructor. It limits both pages scanned and matches found.
    */
   int searchLimit = 20;
   /**
    * A negative value means no depth limit.
    */
   int m_nMaxDepth = -1;


   /**
    * Crawler class.
	* 
	* @param formatList list of allowed content types
	* @param maxCount limit of searchable sites for this crawler
    */
   public wwwcrawler(Vector formatList, int maxCount)
   {
      // A null or empty list falls back to text/html only.
      if (formatList != null && formatList.size()>0)
         allowedTypes = formatList;
      else
      {
         allowedTypes = new Vector();
         allowedTypes.addElement("text/html");
      }
      
      searchLimit = maxCount;
      // reinit also discards any filters added before it.
      reinit();
   }

   /**
    * Creates a crawler with a single content type and default search limit.
    */
   public wwwcrawler()
   {
      this(null, 10);
   }
	
   /*
    * Set the max amount of depth to search the website
    */
   public void setMaxDepth(int nMaxDepth)
   {
      m_nMaxDepth = nMaxDepth;
   }
   
   /*
    * Set the max amount of pages to search the website
    */
   public void setMaxSites(int nMaxSites)
   {
		searchLimit = nMaxSites;
   }
   
   /*
    * Add a filter string
    */
   public void addFilter(String sFilter)
   {
      m_vFilterURL.add(sFilter);
   }
   
   /*
    * Remove a filter string
    */
   public void removeFilter(int nFilter)
   {
      m_vFilterURL.removeElementAt(nFilter);
   }

   /* 
	* Resets list between crawling.
	*/
   public void reinit()
   {
	  vectorToSearch = new Vector();
	  vectorSearched = new Vector();
      m_vFilterURL   = new Vector();
      // This sets the default for every URLConnection in the JVM, not just this crawler's.
      URLConnection.setDefaultAllowUserInteraction(false);
      
   }

	/*
	 * robotSafe
	 * 
	 * Determines if URL is allowed to visit
	 */
	boolean robotSafe(URL url)
	{
		// robots.txt is always fetched over http from the page's host. A malformed robots URL
		// disallows the page, and an unreadable or empty file allows it. Every Disallow line
		// counts, whatever its User-agent section.
		String strHost = url.getHost();
		
		//Form URL of the robots.txt file
		String strRobot = "http://" + strHost + "/robots.txt";
		URL urlRobot;
			
		try 
		{ 
		    urlRobot = new URL(strRobot);
		} 
		catch (MalformedURLException e) 
		{
			// Something is bad with the URL passed in.  It is
			// not safe and should not be searched.
			return false; 
		}

      String strCommands;
		try (InputStream urlRobotStream = urlRobot.openStream())
		{
			
			// read in entire file
			byte b[] = new byte[1000];
			int numRead = urlRobotStream.read(b);
			
			if (numRead == -1)
				return true;	// empty robots file
				
			strCommands = new String(b, 0, numRead);	
			while (numRead != -1) 
			{
		    	numRead = urlRobotStream.read(b);
		    	if (numRead != -1) 
				{
		        	String newCommands = new String(b, 0, numRead);
		        	strCommands += newCommands;
		    	}
			}
			urlRobotStream.close();
		}
		catch (IOException e)
		{
			//Couldn't read in the robots.txt file
			return true;
		} 

		// getFile includes any query string. A Disallow path is matched as a prefix: "/private"
		// blocks "/private/a.html" and "/privateer".
		String strURL = url.getFile();  // Gimme da path!

		int index = 0;
		while ((index = strCommands.indexOf(DISALLOW, index)) != -1)
		{
			index += DISALLOW.length();
			String strPath = strCommands.substring(index);
			StringTokenizer st = new StringTokenizer(strPath);
			
			if (!st.hasMoreTokens())
				break;
				
			String strBadPath = st.nextToken();
			
			// if restricted Disallowed Path is prefix of URL, back off
			if (strURL.indexOf(strBadPath) == 0)
				return false;
		}

	   return true;
	}

   /**
    * Returns null for a null or empty start URL. Each link found is opened once just to guess its
    * type, so a page costs one request per link.
    */
   public Vector crawl(String strURL, String strTargetType, Vector extensions)
   {
		URL url;
		URLConnection urlConnection;
		InputStream urlStream;	
		String type;
   	String strLink, content;
   	Vector vectorMatches, vectorFailed;
   	wwwcrawler.i_URLinfo urlinfo;
   	int nDepth;
		if (strURL == null || strURL.length()==0) return null;
   	vectorMatches = new Vector();
   	vectorFailed = new Vector();


		int numberSearched = 0;
		int numberFound = 0;		

		if (strTargetType == null || strTargetType.length() == 0)
			strTargetType = new String("text/html");		// default target type

		// The queue and the searched list restart on each call, but filters persist until reinit.
		vectorToSearch.removeAllElements();
		vectorSearched.removeAllElements();
		vectorToSearch.addElement(new wwwcrawler.i_URLinfo(strURL, 0));
		
		// While there is another URL to search for and the limit has not
		//	been reached, continue searching
		while (vectorToSearch.size() > 0) 
		{
			// Pull the first URL out of the list	
		    urlinfo = (wwwcrawler.i_URLinfo)vectorToSearch.elementAt(0);
		    strURL = urlinfo.getName();
		    nDepth = urlinfo.getDepth();
		    
		    //If we specified a max depth, quit if depth is greater
		    if (m_nMaxDepth >= 0)
		    {
		       if (nDepth > m_nMaxDepth)
		          break;
		    }
		        
		    // Form the complete URL.
		    try 
		    { 
		        url = new URL(strURL); 
		    } 
		    catch (MalformedURLException e) 
		    { 
				// It's not a good URL, remove it from the list
				vectorToSearch.removeElementAt(0);
				vectorFailed.addElement(strURL);
				continue; // URL is bad, move onto the next one	    	
		    }
		    	    
		    // The URL is good, remove it from this list
			vectorToSearch.removeElementAt(0);
			// Recorded as searched before fetching, so links back to this page are not queued
			// again.
			vectorSearched.addElement(strURL);
		    
			// If this URL is not safe for crawling, don't do it...
			if (url.getProtocol().compareTo("http") != 0 || !robotSafe(url))
				continue;
			urlStream = null;
		    
			try 
			{
				// Try opening the URL
				urlConnection = url.openConnection();
				urlConnection.setAllowUserInteraction(false);
				urlStream = url.openStream();	
				type = URLConnection.guessContentTypeFromStream(urlStream);
				if (type == null || type.compareTo("text/html") != 0)
					continue;
				
				// read in entire URL
				byte b[] = new byte[1000];
				int numRead = urlStream.read(b);
				content = new String(b, 0, numRead);
				while (numRead != -1)
				{
					numRead = urlStream.read(b);
					if (numRead != -1)
					{
						String newContent = new String(b, 0, numRead);
						content += newContent;
					}
				}
				urlStream.close();
			}
			catch (IOException e)
			{		
				System.err.println("Could not read " + strURL);
				vectorFailed.addElement(strURL);
				continue;
			}
			finally
			{
				if (urlStream != null)
					try { urlStream.close(); } catch (IOException ce) { }
			}
				
			// Positions are found in the lower-case copy but the link text is cut from content, so
			// the link keeps its case.
			String lowerCaseContent = content.toLowerCase();
			int index = 0;
			// Need to search for URLs in the current document
			while ((index = lowerCaseContent.indexOf("<a", index)) != -1)
			{
		    	if ((index = lowerCaseContent.indexOf("href", index)) == -1)
						break;
					if ((index = lowerCaseContent.indexOf("=", index)) == -1)
						break;
					
					String remaining = content.substring(++index); // go to end of =
					
					// The quote, '>' and '#' end the link, dropping any fragment:
					// href="page.html#top"> yields page.html.
					// A link to a fragment of this same page is skipped.
					String strStart = remaining.trim();
					if (strStart.startsWith("#") || strStart.startsWith("\"#"))
						continue;
					StringTokenizer st = new StringTokenizer(remaining, "\t\n\r\">#");
					strLink = st.nextToken(); // now have URL
		            
					if (vectorFailed.contains(strLink)) 
						continue;
					URL urlLink;
					try 
					{ 
						urlLink = new URL(url, strLink);
						strLink = urlLink.toString();
					} 
					catch (MalformedURLException e) 
					{ 
						System.err.println("Malformed URL from " + strLink);
						continue; // URL is bad, move onto the next one
					}
		            
					if (urlLink.getProtocol().compareTo("http") != 0
						|| vectorFailed.contains(urlLink.toString()))
						continue;
					try 
					{ 
						URLConnection urlLinkConnection = urlLink.openConnection();
						urlLinkConnection.setAllowUserInteraction(false);
						InputStream linkStream = urlLink.openStream();	
						String strType;
						try
						{
							strType = URLConnection.guessContentTypeFromStream(linkStream);
						}
						finally
						{
							linkStream.close();
						}
						
						if (strType == null)
							continue;
		
						// Only allowed types are queued for further crawling. i_URLinfo equality
						// uses the name only, so a URL already queued at another depth is not
						// added twice.
						if (allowedTypes.contains(strType))
		                {
							// Add to Searchable collection (to search for more sites)
							urlinfo = new wwwcrawler.i_URLinfo(strLink, nDepth+1);

							if (vectorSearched.contains(strLink) == false && 
								vectorToSearch.contains(urlinfo) == false)
								if (robotSafe(urlLink))
									vectorToSearch.addElement(urlinfo);
		            	}

						// If this site has a text/html file and if it is NOT 
						// in our results vector, put it in there
						if (strType.compareTo(strTargetType) == 0
							&& allowedExtension(strLink, extensions)
		            	   && !isFilteredURL(strLink))
		                {
							if (vectorMatches.contains(strLink) == false)
							{
                                vectorMatches.addElement(strLink);
                                System.out.println("Found " + strLink + " "
                                		+ "at depth: " + (nDepth+1));
                                numberFound++;

	                        // This break leaves only the current page's link loop. The page is
	                        // still counted below.
	                        if (numberFound >= searchLimit)
	                            break;
							}
							}
						} 
						catch (IOException e) 
						{ 
								// A link that failed to open is remembered, so later pages skip it
								// without another request.
								vectorFailed.addElement(urlLink.toString());
						}
				}
				
			numberSearched++;
			if (numberSearched >= searchLimit || numberFound >= searchLimit)
				break;
	}
		
	if (numberSearched >= searchLimit || numberFound >= searchLimit)
		System.err.println("Reached search limit of " + searchLimit);
	else
		System.err.println("Done");	
           
   return vectorMatches;
   }

	/**
	 * Suffix match, so "/" accepts directory-style URLs. A null or empty list accepts nothing.
	 */
	public boolean allowedExtension(String strLink, Vector extensions)
	{
	   boolean found = false;
	   
	   if (extensions != null && extensions.size()>0)
	   {
	   	for (int i=0; i<extensions.size(); i++)
	   	{
	   	   if (strLink.endsWith( (String) extensions.elementAt(i)) == true)
	   	   {
	   	      found = true;
	   	      break;
			}
		}
	   }
	   
	   return found;
	}
	
	// check if strLink is filtered
	public boolean isFilteredURL(String strLink)
	{
		boolean bRetval= false;
		
		for(Iterator<String> iterator = m_vFilterURL.iterator(); iterator.hasNext();)
		{
		   String sFilter = iterator.next();
		 
		   if (sFilter.charAt(0) == '-')
		   {
			   for (int i = 0; i < strLink.length(); i++)
			   { 
			      if (strLink.regionMatches(i, sFilter, 1, sFilter.length() - 1) == true)
			          return true;
			   }
		   }
		   else if (sFilter.charAt(0) == '+')
		   {
		      boolean bFound = false;
		      
			   for (int i = 0; i < strLink.length(); i++)
		      {
			      if (strLink.regionMatches(i, sFilter, 1, sFilter.length() - 1) == true)
		           bFound = true;
		      }
		      if (bFound == false)
		          return true;
		   }
		}

		return bRetval;
	}
	
	/******************************************************************
	 * Testing for the web crawler
	 *
	 */
   public static void main(String args[])
   {
      Vector allowedTypes = new Vector();
	  allowedTypes.addElement("text/html");
      
 	  Vector extensions = new Vector();
      extensions.addElement("/");
      extensions.addElement(".html");
      extensions.addElement(".shtml");
      extensions.addElement(".htm"); 
      extensions.addElement(".txt");
   
 	  if (args.length < 1) 
	  {
			System.out.println("Command: java wwwcrawler <url> <search limit>");
			System.out.println("Example: java wwwcrawler http://www.yahoo.com 20");
			System.exit(1);
	  }
	  
      // Falls back to 10 when the limit is missing or not an integer.
      int count = 10;
      if (args.length > 1)
      {
      	try 
		{
			count = Integer.parseInt(args[1]);
		} 
      	catch (NumberFormatException nfe) 
		{
      		// Not an integer
      	}	
      }

      wwwcrawler crawler = new wwwcrawler(allowedTypes, count);
      Vector matches = crawler.crawl(args[0], "text/html", extensions);
         
      System.out.println("The matched URL's are: \n");
	   
      for (int i=0; i<matches.size(); i++)
         System.out.println("" + (i+1) + ". " + matches.elementAt(i));

   }

	//***************************************************************************
	// class i_URLinfo
	// This class is used to store the depth of a certain URL
	//***************************************************************************
	public class i_URLinfo
	{
		String im_sName;
		int im_nDepth;
		
		i_URLinfo(String sName, int nDepth)
		{
			im_sName = sName;
			im_nDepth = nDepth;
		}
		
		public String getName()
		{
			return im_sName;
		}
		
		public int getDepth()
		{
			return im_nDepth;
		}
		
		/**
		 * Compares names only, so Vector.contains treats the same URL at different depths as
		 * equal.
		 */
		public boolean equals(Object other)
		{
			return this.im_sName.equals(((i_URLinfo)other).getName());
		}
	}
}
