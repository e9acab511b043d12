/*
 * Sends MBDS request XML over a persistent ICEConnect link and gathers the reply documents into an
 * MBDSRawResponse. openPersistentConnection must run before connect, which uses iceConnect
 * directly; without it the send fails inside connect's catch and an empty list comes back. connect
 * sends one message, then receives messages keyed by the request's reference ID, parses each with
 * parseXML, picks the action element by request subclass, and keeps, counts or stops on each reply
 * by its ERROR and STATUS attributes. connectStart and connectEnd are rewritten on every connect,
 * so getConnectTime reports the latest call.
 */
package com.taltalix.servers;

import com.edulib.ice.util.net.ICEConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
  *  This is a <CODE>MBDSProxy</CODE> class.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class MBDSProxy {
    public  static final String NAME = "MBDSProxy";
    private static Category log = Category.getInstance(MBDSProxy.class.getName());
    //  the host we want to connect to
    private String   host           = null;
    private String   port           = null;
    private String   rootURL        = null;
    /**
     * Both stamps come from System.currentTimeMillis, so their difference is in milliseconds.
     */
    private long     connectStart;
    private long     connectEnd;
    /**
     * Null until openPersistentConnection creates it and again after closePersistentConnection;
     * one link is reused by every connect call in between.
     */
    private ICEConnect iceConnect = null;
    private InputStream tcpipInputStream = null;
    private InputStreamReader someInputStreamReader = null;
    private PrintWriter tcpipPrintWriter = null;

    /**
     *  Our constructor.
     *
     *  @param  host     The the host we want to connect to.
     *  @param  port     The port we want to connect to.
     *  @param  rootURL  The root URL.
     */
    public MBDSProxy(String host, String port, String rootURL) {
        this.host         = host;
       this.port         = port;
       this.rootURL      = rootURL;
    }

    /**
     *  Accessor method for host
     *
     *  @return  String  The host name.
     */

    public String getHostName()
    {
       return host;
    }

    /**
     *  Accessor method for port
     *
     *  @return  String  The port number.
     */

    public String getPortNumber()
    {
       return port;
    }

     /**
     *  Accessor method for host
     *
     *  @return  String  The host address.
     */

    public String getHostAddress()
    {
       String hostName = host;
       String ip = null;

       try {

            InetAddress address = null;

            if (hostName.equals("localhost") || hostName.equals("127.0.0.1"))
            {
               address = InetAddress.getLocalHost();
               ip = address.getHostAddress();
            }

            else if (isIP(hostName) == true)
            {
                // A dotted numeric string is returned unchanged, with no lookup.
                ip = hostName;
            }

            else
            {
                //  o.k. it's a host name, and not an ip
                address = InetAddress.getByName(hostName);
                ip = address.getHostAddress();
            }

       }

       catch (UnknownHostException e)
       {
           // getLocalHost and getByName can both throw here; either way the caller gets the
           // configured host name back instead of null.
           return hostName;
       }

       return ip;
    }

    /*
     *  Determines whether a String is really an IP address.
     *
     *  @param   hostName   The String we want to test.
     *  @return             true if it's an IP, false if not.
     */

    private static boolean isIP(String hostName)
    {
       // StringTokenizer skips empty tokens, so "1..2.3.4" still yields four tokens.
       StringTokenizer st = new StringTokenizer (hostName,".");
       String tok = null;
       int i=0;

       while (st.hasMoreTokens())
       {
          tok=st.nextToken();

          try
          {
            Integer.valueOf(tok);
          }

          catch (NumberFormatException e)
          { return false; }

          ++i;
       }

       // Fewer than four numeric tokens fails; "10.0.1" gives 3 and an empty string gives 0.
       if (i < 4)
          return false;

       return true;
    }

    public void closePersistentConnection()
        throws IOException
    {
        log.debug("closePersistentConnection");
        // The null check makes a second close a no-op.
        if (iceConnect != null)
        {
            iceConnect.close();
            iceConnect = null;
        }
    
        // After the link is released, finalization and garbage collection are requested and the
        // change in free memory is logged; the difference can be negative.
        Runtime rt = Runtime.getRuntime();
        long wasFree = rt.freeMemory();
        rt.runFinalization();
        rt.gc();
        long isFree = rt.freeMemory();
        long diff = isFree - wasFree;
        log.debug("garbageCollection freed " + diff);
    }

    public void openPersistentConnection()
        throws IOException, MalformedURLException
    {
        log.debug("openPersistentConnection" +
                         " host " + host +
                         " port " + port);
        // Only one link is created; repeated opens keep the existing one. The port string is
        // parsed with new Integer, so a non-numeric port throws NumberFormatException.
        if (iceConnect == null)
        {
            iceConnect = new ICEConnect(host, new Integer(port)); 
        }
    }

    public MBDSRawResponse connect(MBDSRequestIF mbDSRequest, String uLang)
        throws IOException, MalformedURLException
    {
        connectStart = System.currentTimeMillis();
        log.debug("uLang = " + uLang);
        List responseList = new ArrayList();
        // logon requests carry the user's password, so their XML is not logged
        log.debug("mbDSRequest = " + (mbDSRequest instanceof MBDSLogonRequest
                ? "[logon request]" : mbDSRequest.toXML()));
        // Each reply is fetched by this ID, so it must match the ID the request carries in its
        // XML.
        String referenceID = mbDSRequest.getReferenceID();
        log.debug("referenceID = " + referenceID);
        String oneResponseXML = null;
        String nbrRecordsRetrievedSoFar = null;
        // The STATUS value that marks a content reply; each loop pass resets it from the request
        // type below.
        String meatXMLResponseStatusCode1 = "0";
        String meatXMLResponseStatusCode2 = null;
        try
        {
            // The message is sent once; the boolean result is only logged and does not stop the
            // receive loop.
            boolean rtn = iceConnect.sendMessage(mbDSRequest.toXML());
            log.debug(iceConnect.toString() + " connect::sent message " + rtn);
            boolean gotAllResponseXML = false;
            int i = 0;
            log.debug("gotAllResponseXML/referenceID = " + gotAllResponseXML + "/" +
                    referenceID);
            log.debug("<cxs>");
            // The loop ends only when gotAllResponseXML is set, a break runs, or an exception
            // escapes to the outer catch; each receive waits up to 30 * 1000 ms = 30 seconds.
            while (! gotAllResponseXML)
            {

                oneResponseXML = iceConnect.receiveMessage(referenceID, 30 * 1000); // 30 secs
                log.debug("<oneResponseXML" + i + "> = " + oneResponseXML);
                Document oneResponseDocument = null;
                try
                {
                    oneResponseDocument = parseXML(oneResponseXML);
                }
                catch (JDOMException e)
                {
                    String message = "unable to parse XML: " + e.toString();
                    log.fatal(message);
                    // A reply that will not parse ends the loop; documents kept from earlier
                    // replies are still returned.
                    gotAllResponseXML = true;
                    break;
                }
                Element rootElement = oneResponseDocument.getRootElement();
                if (rootElement == null)
                {
                    String message = "root element is null";
                    log.fatal(message);
                    gotAllResponseXML = true;
                }
                String rootName = rootElement.getName();
                if (rootName != null)
                {
                    // A root other than ICE-OUTPUT stops the loop; a null root name skips this
                    // check.
                    if (! rootName.equals("ICE-OUTPUT"))
                    {
                        String message = "root element ICE-OUTPUT not found";
                        log.fatal(message);
                        gotAllResponseXML = true;
                        break;
                    }
                }
                Element actionElement = null;
                // The specific subclasses are tested before MBDSRequest; the shown logon, logoff
                // and get-from-result-set classes extend MBDSRequest, so moving that branch up
                // would send them all to the LOGON child.
                if (mbDSRequest instanceof MBDSLogonRequest)
                {
                    actionElement = rootElement.getChild("LOGON");
                    meatXMLResponseStatusCode1 = "0";
                }
                else if (mbDSRequest instanceof MBDSLogoffRequest)
                {
                    actionElement = rootElement.getChild("LOGOFF");
                    meatXMLResponseStatusCode1 = "0";
                }
                else if (mbDSRequest instanceof MBDSSearchRequest)
                {
                    actionElement = rootElement.getChild("SEARCH");
                    // Search replies count as content with STATUS 3; result-set replies accept 3
                    // or 0 through the second code.
                    meatXMLResponseStatusCode1 = "3";
                }
                else if (mbDSRequest instanceof MBDSGetFromResultSetRequest)
                {
                    actionElement = rootElement.getChild("ResultSets");
                    meatXMLResponseStatusCode1 = "3";
                    meatXMLResponseStatusCode2 = "0";
                }
                else if (mbDSRequest instanceof MBDSRequest)
                {
                    actionElement = rootElement.getChild("LOGON");
                    meatXMLResponseStatusCode1 = "0";
                }
                else 
                    log.fatal("Panic:  unknown request type");
                // The thrown Exception lands in the outer catch, which ends the loop.
                if (actionElement == null)
                    throw new Exception("Could not determine request type; actionElement is null");
                String errorIndicator = actionElement.getAttributeValue("ERROR");
                if (errorIndicator.equals("false"))
                {
                    // Trace for a search: STATUS="4" records progress and loops, STATUS="3" adds
                    // the document, STATUS="402" ends; a missing STATUS or "401" just loops for
                    // the next reply.
                    String statusCode = actionElement.getAttributeValue("STATUS");
                    if (statusCode == null)
                    {
                        // no status: ignored
                    }
                    else if (statusCode.equals("401"))
                    {
                        // ignored
                    }
                    else if (statusCode.equals("402"))
                    {
                        gotAllResponseXML = true;
                    }
                    else if (statusCode.equals(meatXMLResponseStatusCode1) ||
                             (meatXMLResponseStatusCode2 != null &&
                              statusCode.equals(meatXMLResponseStatusCode2)))
                    {
                        responseList.add(oneResponseDocument);
                        log.debug("found a meat one to add to responseList");
                    }
                    else if (statusCode.equals("4")) // retrieve in progress
                    {
                        // DATA holds the count so far; for result-set requests a text line is also
                        // added, so the list can mix Document and String entries.
                        nbrRecordsRetrievedSoFar = actionElement.getChildText("DATA");
                        log.debug("nbrRecordsRetrievedSoFar = " +
                                nbrRecordsRetrievedSoFar);
                        if (mbDSRequest instanceof MBDSGetFromResultSetRequest)
                        {
                            responseList.add("nbrRecordsRetrievedSoFar = " +
                                    nbrRecordsRetrievedSoFar);
                        }
                    }     
                    else
                    {
                        // other status codes are ignored
                    }  
                }
                else if (errorIndicator.equals("true"))
                {
                    // On ERROR="true" the reply's DATA text is logged and collection stops without
                    // adding that reply.
                    String message = actionElement.getChildText("DATA");
                    log.fatal("message = " + message);
                    gotAllResponseXML = true;
                }
                else // errorIndicator not equal to true or false !!!
                {
                    String message = "errorIndicator neither true nor false:  " +
                            errorIndicator;
                    log.fatal(message);
                    gotAllResponseXML = true;
                }
                log.debug("</oneResponseXML" + i + ">");
                ++i;
            }
            log.debug("</cxs>");
        }
        catch (Exception e)
        {
            // Every Exception and Error raised in the loop stops here, so callers see failure only
            // as a shorter list and in the log.
            log.fatal("Exception: " + e);
        }
        catch (Error e)
        {
            log.fatal("Error: " + e);
        }
        log.debug("final number of records retrieved = " + 
                nbrRecordsRetrievedSoFar);
        // Set after success or failure, so the time covers the whole call including any 30-second
        // waits.
        connectEnd = System.currentTimeMillis();
        return new MBDSRawResponse(responseList, getConnectTime());
    }

    /**
     *  Returns the amount of time required to complete the most recent connection.
     *
     *  @return     The period of time in milliseconds.
     */
    public long getConnectTime()
    {
        // Before the first connect both stamps are 0, giving 0.
        return (connectEnd - connectStart);
    }


    /** 
     * Returns the version of this class.
     *
     * @return The version String of this MBDSProxy
     */

    public static String getVersion()
    {
        return "320.17";
    }  // getVersion  

    /**
     * Parses one reply without DTD validation; external general and parameter entities are
     * switched off, so entity references are not loaded from outside sources.
     */
    protected Document parseXML(String rawXML) 
        throws JDOMException, IOException, Error
    {
        SAXBuilder builder = new SAXBuilder();
        StringReader reader = new StringReader(rawXML);
        Document oneResponseDocument = null;
        builder.setValidation(false); // no validation
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            oneResponseDocument = builder.build(reader);
        }
        catch (JDOMException e)
        {
            // Parse failures are logged here and rethrown, so connect both logs and handles them.
            log.error(e);
            throw e;
        }
        catch (Error e)
        {
            log.error(e);
            throw e;
        }
        return oneResponseDocument;
    }

}
