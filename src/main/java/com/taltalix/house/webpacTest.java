/*
 * Fetches a batch of URLs concurrently and times the run. The URLs come either from a plain list
 * file or from request lines picked out of a log file. main turns the options into a mode, a file
 * name and a thread cap, then calls processUFile or processWFile. Both pass each URL to requestUrl
 * on one webpacTest instance. That instance's ThreadGroup holds every UrlThread, and its active
 * count is the shared state used both to throttle new requests and to wait for the end. Each
 * UrlThread opens its connection and reads the whole response, discarding it.
 */
package com.taltalix.house;

import com.taltalix.Env;
import com.taltalix.iiiopt;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class webpacTest
{
	private static final String sVersion = "165" + "@(#) webpacTest.java " + "320.1" + "@(#) " + "12/5/05 16:47:36";

    /**
     * Every UrlThread is created in this group, so activeCount() gives the number of requests
     * still in flight.
     */
    public ThreadGroup UrlThreadgroup = new ThreadGroup("UrlThreads");
    private int  nMaxThreads;
    
    public webpacTest(int nMax)
    {
         nMaxThreads = nMax;
    }
    
    /**
     * Blocks until fewer than nMaxThreads requests are running, then starts one more. For example,
     * with a cap of 20 and 20 threads alive, it re-checks every 50 ms until one ends. If
     * interrupted while waiting, the URL is dropped and never requested.
     */
    public void requestUrl(String sUrl)
    {
        while(UrlThreadgroup.activeCount() >= nMaxThreads)
        {
            try{  Thread.currentThread().sleep(50);  }
            catch(InterruptedException ie)
            { 
                System.out.println( "INTERRUPTED EXCEPTION URL: " + sUrl );
                ie.printStackTrace();
                return;
            }
        }
        System.out.println( "URL: " + sUrl );
        (new UrlThread(this, sUrl)).start();
    }
    
    public static void main(String[] args)
    {
        // The option string lists the accepted letters; c, u, w and f take a value.
        iiiopt opt = new iiiopt("c:u:w:f:v", args);
        String  sFileName = null, sPort = null, sIP = null;
        int  nThreads = 20, nFileType = 0;
        // The first option is handled before the loop's end test. So if getNextOption yields '\0'
        // straight away, or an unknown letter, the default branch prints usage.
        char cOption = opt.getNextOption();
        do
        {
            // -u, -w and -f each overwrite sFileName and nFileType, so the last valid one decides
            // the mode. -c applies whatever its position, because nThreads is only read after the
            // loop.
            switch(cOption)
            {
                // nFileType 1 means a plain URL list.
                case 'u' : sFileName = opt.getOptionValue('u');
                            if(sFileName == null)
                            {
                                System.out.println("Incorrect Usage -u: " + sFileName);
                                System.out.println("             -u  UrlFileName       where <UrlFileName> consists of a list of urls");
                            }
                            else { nFileType = 1; }
                            break;
                // A non-numeric value leaves nThreads at its default of 20.
                case 'c' : String sMax = opt.getOptionValue('c'); 
                            try
                            {
                                nThreads = Integer.parseInt(sMax);
                            }
                            catch(NumberFormatException ne)
                            {
                                System.out.println("Incorrect Usage -c: " + sMax);
                                System.out.println("             -c  maxConnection     Max number of connections executing at a time");
                            }
                            break;
                // The IP is the option's value and the port is the following bare argument.
                case 'w' : sIP = opt.getOptionValue('w');
                            sPort = opt.getNextArgument();
                            if(sIP == null || sPort == null)
                            {
                                System.out.println("Incorrect Usage - IP: " + sIP + " PORT: " + sPort);
                                System.out.println("             -w  ip port           process $IIIDB/errlog/webpac.log");
                                System.out.println("                                   ip (ie. 203.0.113.11)");
                                System.out.println("                                   port (ie. 5756)");
                            }
                            else { sFileName = Env.getEnv("IIIDB") + "/errlog/webpac.log"; nFileType = 2; }
                            break;
                // Reads three values: the file name, then IP and port as the next two arguments.
                // nFileType 2 means a log-format file that needs host and port to build URLs.
                case 'f' : sFileName = opt.getOptionValue('f');
                            sIP = opt.getNextArgument();
                            sPort = opt.getNextArgument();
                            if(sFileName == null || sIP == null || sPort == null)
                            {
                                System.out.println("Incorrect Usage  - Filename: " + sFileName + " IP: " + sIP + " PORT: " + sPort);
                                System.out.println("             -f  Filename ip port  process with file <Filename>");
                                System.out.println("                                   ip (ie. 203.0.113.11)");
                                System.out.println("                                   port (ie. 5756)");
                            }
                            else { nFileType = 2; }
                            break;
                case 'v' : System.out.println(sVersion);
                            break;
                default:        usage();
            }
        } while ((cOption = opt.getNextOption()) != '\0');
        
        // With nFileType still 0, no input was accepted and nothing is processed.
        switch(nFileType)
        {
            case 1: processUFile(sFileName, nThreads);
                    break;
            case 2: processWFile(sFileName, sIP, sPort, nThreads);
                    break;
        }        
    }
    
    /**
     * Treats each line of the file as a complete URL. nLineCnt counts only lines handed to
     * requestUrl, and it is printed even when reading fails.
     */
    private static void processUFile(String sFileName, int nThreads)
    {
        BufferedReader br = null;
        String sLine = null;
        int nLineCnt = 0;
        
        webpacTest w = new webpacTest(nThreads);
        
		try
        {
            br = new BufferedReader(new FileReader(sFileName));
            Date dStart = new Date();
            while((sLine = br.readLine()) != null)
            {
                w.requestUrl(sLine);
                nLineCnt++;
            }
            br.close();
            // Waits here until the group is empty, so the elapsed time covers every request and
            // not just the dispatching.
            while(w.UrlThreadgroup.activeCount() > 0){}
            
            // Integer division, so elapsed time is reported in whole seconds.
            System.out.println("Process time(s): " + (((new Date()).getTime() - dStart.getTime())/1000) );
        }
        catch(IOException e){ e.printStackTrace(); }
        finally
        {
            System.out.println("UFILE FINISHED LINE #: " + nLineCnt);
        }
        
    }
    
    private static void processWFile(String sFileName, String sIP, String sPort, int nThreads)
    {
        webpacTest w = new webpacTest(nThreads);
        StreamTokenizer st = null;
        
        try
        {
            // With wordChars 33 to 126 and only space as extra whitespace, any run of printable
            // non-space ASCII is one word. Newlines still separate tokens, because StreamTokenizer
            // treats them as whitespace by default.
            st = new StreamTokenizer(new BufferedReader(new FileReader(sFileName)));
            st.wordChars(33, 126);
            st.whitespaceChars(32, 32);
            int tokenType;
            String sGet = "GET", sPost = "POST";
            // bFound is set after a word ending in GET or POST. While it is set, the next word
            // becomes the URL path, and the word after that completes and dispatches the request.
            boolean bFound = false;
            String sUrl = null;
            
            Date dStart = new Date();
            while((tokenType = st.nextToken()) != StreamTokenizer.TT_EOF)
            {
                switch(tokenType)
                {                    
                    case StreamTokenizer.TT_WORD:
                        String sVal = st.sval;
                        
                        if(bFound)
                        {
                            if(sUrl == null)
                            {
                                sUrl = "http://" + sIP + ":" + sPort + sVal;
                            }
                            else
                            {
                                // The third word is appended after a space when it is longer than
                                // six characters and its text from index 5 on is not "[]". For
                                // example, "abcde[]" has substring(5) equal to "[]", so it is not
                                // appended. Either way the request is sent and the state resets.
                                if(sVal.length() > 6 && sVal.substring(5).compareTo("[]") != 0)
                                    sUrl = sUrl + " " + sVal;
                                w.requestUrl(sUrl);
                                sUrl = null;
                                bFound = false;
                            }
                        }
                        else if ((sVal.length() > 4
                                    && (sGet.compareTo(sVal.substring(sVal.length()-3)) == 0
                                       || sPost.compareTo(sVal.substring(sVal.length()-4)) == 0)))
                        {
                            bFound = true;
                        }
                        break;
  
                    // Any non-word token, such as a number, cancels a pending GET/POST match. A
                    // half-built sUrl is kept, though.
                    default:        bFound = false;
                                    break;
                }
            }
            
            while(w.UrlThreadgroup.activeCount() > 0){}

            System.out.println("Process time(s): " + (((new Date()).getTime() - dStart.getTime())/1000) );
        }
        catch(IOException exp)
        { exp.printStackTrace(); }
        finally 
        { 
            if (st != null) 
            { 
                // lineno() reports how far through the file the tokenizer got, including after an
                // IOException.
                System.out.println("WFILE FINISHED LINE #: " + st.lineno()); 
            } 
            st = null; 
        }
    }
    
    private static void usage()
    {
        System.out.println("Usage:  java webpacTest [-c <arg>][other options] [args]");
        System.out.println("          ex. java webpacTest -c 50 -u urlfile.log");
        System.out.println("          ex. java webpacTest -u urlfile.log");
        System.out.println("          ex. java webpacTest -c 45 -f c:\\webpac.log ping 5756");
        System.out.println(" ");
        System.out.println("             -c  maxConnection     Max number of connections(threads) executing");
        System.out.println("                                   at a time.  Default is 20.");
        System.out.println("             -u  UrlFileName       Where <UrlFileName> consists of a list of urls");
        System.out.println("                                   (ie. http://203.0.113.11:80/search/a?crane)");
        System.out.println("             -w  ip port           Process $IIIDB/errlog/webpac.log");
        System.out.println("                                   ip (ie. 203.0.113.11)");
        System.out.println("                                   port (ie. 5756)");
        System.out.println("             -f  Filename ip port  Process with file <Filename>");
        System.out.println("                                   <Filename> must have same format as webpac.log");
        System.out.println("             -v                    Show version");
    } 

    
	/**
	 * One thread per URL. Its name uses the group's active count at creation, so names can repeat
	 * once threads finish.
	 */
	private static class UrlThread extends Thread
	{
		String urlString;
        private final webpacTest owner;
        
		public UrlThread(webpacTest owner, String s)
		{
			super(owner.UrlThreadgroup, "t"+owner.UrlThreadgroup.activeCount());
            this.owner = owner;
			urlString = null;
			urlString = s;
		}

		
		/**
		 * Reads the full body in 4096-byte chunks and discards it, so the server sends the
		 * complete response. The stream is closed even if a read fails.
		 */
		private static void drainAndClose(URLConnection uC) throws IOException
		{
			InputStream in = uC.getInputStream();
			try
			{
				byte[] buf = new byte[4096];
				while (in.read(buf) != -1) {}
			}
			finally { in.close(); }
		}

		/**
		 * The URL is parsed outside the inner try, so a malformed string is reported by the outer
		 * handler. Connection and read failures are reported by the inner one.
		 */
		public void run()
		{
			try
			{
				URL url = new URL(urlString);				
				try
				{
					URLConnection uC = url.openConnection();
					// getContentType() can return null. Calling equalsIgnoreCase on it then throws
					// a NullPointerException, which is caught below as a content problem.
					String sType = uC.getContentType();
                    if (sType.equalsIgnoreCase("text/html"))
                    { uC.getContent(); }
                    else if (sType.equals("image/jpeg") || sType.equals("image/gif"))
                    { uC.getContent(); }
					else 
					{ uC.getInputStream(); }
					// Runs for every content type, after the getContent or getInputStream call
					// above.
					drainAndClose(uC);
				}
				catch(IOException e)
				{
					System.out.println("Connection problem");
                    e.printStackTrace();
				}
				catch(NullPointerException e)
				{
					System.out.println("Problem with content in url");
                    e.printStackTrace();
				}			
			}
			catch(MalformedURLException e){ e.printStackTrace(); }
		}
	}
}
