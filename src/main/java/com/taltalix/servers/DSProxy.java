package com.taltalix.servers;

import com.taltalix.aircommon.AirCommonUtil;
import com.taltalix.connect.bufferedutfreader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
  *  This is a delivery system proxy class.
  *  <p>
  *  Note:
  *  This class doesn't depend on Avalon in any way.
  *
  */

public class DSProxy
{
    //  for logging
    public  static final String NAME = "DSProxy";
    private static Category log = Category.getInstance(DSProxy.class.getName());

    //  the host we want to connect to
    private String   host           = null;
    private String   port           = null;

    private String   rootURL        = null;

    private long     connectStart;
    private long     connectEnd;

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
           // An unresolvable name is returned as given instead of throwing.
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

       if (i < 4)
          return false;

       return true;
    }


    /**
     *  Our constructor.
     *
     *  @param  host     The the host we want to connect to.
     *  @param  port     The port we want to connect to.
     *  @param  rootURL  The path appended to host and port.
     */
  public DSProxy(String host, String port, String rootURL) {
        this.host         = host;
       this.port         = port;
       this.rootURL      = rootURL;
    }


    /**
     *  Create a <CODE>DSRawResponse</CODE> from a <CODE>DSRequestIF</CODE> through the Delivery System.
     *
     *  @param   req      The request to send to the Delivery System.
     *  @param   uLang    The user language.
     *
     *  @return           The Response from the Delivery System.
     *
     */

    public DSRawResponse connect(DSRequestIF req, String uLang) throws IOException, MalformedURLException
    {
        log.debug("uLang = " + uLang);
        connectStart = System.currentTimeMillis();
        String urlString;
            urlString = "http://" + host + ":" + port + rootURL;
            if (uLang != null)
                urlString += ("*" + uLang);
            URL url = new URL(urlString);
            URLConnection someConnection = url.openConnection();
            // Output must be enabled before getOutputStream is called. For HTTP this sends the
            // body as a POST.
            someConnection.setDoOutput(true);

            // The body is written and closed before getInputStream, because a URLConnection takes
            // no more output once the response has been requested.
            PrintWriter out = new PrintWriter(someConnection.getOutputStream());
            out.println("xml=" + req.toXML());
            out.close();

            InputStream someInputStream = someConnection.getInputStream();
            List responseList = new ArrayList();
            try {
        bufferedutfreader  in = new bufferedutfreader (someInputStream, false);

            String inputLine = null;
            log.debug("AirCommonUtil.getValidateXML() = " + AirCommonUtil.getValidateXML());
            while((inputLine = in.readLine()) != null)
            {
                // Lines are trimmed and later joined without separators. A line containing DOCTYPE
                // after its first character, such as "<!DOCTYPE ...>", is dropped unless
                // AirCommonUtil.getValidateXML() is true.
                int docTypeLoc = inputLine.indexOf("DOCTYPE");
                if (docTypeLoc > 0 &&  (! (AirCommonUtil.getValidateXML())))
                    log.debug("is doctype & we're not doing validation; doctype not added to responseList");
                else
                    responseList.add(inputLine.trim());
            }
            } finally {
            //  close the InputStream
            someInputStream.close();
            }
            // Set only after the whole body has been read, so the time covers sending, waiting and
            // reading.
            connectEnd = System.currentTimeMillis();

        return new DSRawResponse(responseList, getConnectTime());
    }


    /**
     *  Returns the amount of time required to complete the most recent connection.
     *
     *  @return     The period of time in milliseconds.
     */

    public long getConnectTime()
    {
        // Both fields start at 0, so this is 0 before the first connect.
        return (connectEnd - connectStart);
    }

    /**
     *  Dump the output - actually a wrapper for dump(System.out).
     */
    public void dump()
    {
        dump(System.out);
    }

    /**
     *  Dump the output to any given PrintStream.
     *
     *  @param  out  The PrintStream to dump the output to.
     */

     public void dump(PrintStream out)
     {
        // super.toString() is Object's class-name-and-hash form, which tags each line with this
        // instance without calling the toString below.
        out.println(super.toString() + ":host=" + this.host);
        out.println(super.toString() + ":port=" + this.port);
        out.println(super.toString() + ":connectStart=" + this.connectStart);
        out.println(super.toString() + ":connectEnd=" + this.connectEnd);
     }

    /**
     * To String method.
     *
     * @return The String representation of this DSProxy.
     */

     public String toString()
     {
        StringBuffer out=new StringBuffer();

        out.append("\nDSProxy");
        out.append("\n  host: " + this.host);
        out.append("\n  port: " + this.port);

        // Times are shown only once a connect has set both.
        if (this.connectStart != 0
            && this.connectEnd != 0)
        {
           out.append("  connect start: " + this.connectStart);
           out.append("  connect end:  " + this.connectEnd);
            }

        return out.toString();
     }

        /**
         *  Outputs a sample
        */

     public static void main(String [] args)
     {
        //  Test initialization

        String wxHost = "ds.example";
        if (args.length > 0)
            wxHost = args[0];

        String wxPort = "8989";
        if (args.length > 1)
            wxPort = args[1];

        String pxHost = "ds.example";
        if (args.length > 2)
            pxHost = args[2];

        String pxPort = "8989";
        if (args.length > 3)
            pxPort = args[3];

        DSProxy wxDSProxy = new DSProxy(wxHost,wxPort,"/xmlopac");
        DSProxy pxDSProxy = new DSProxy(pxHost,pxPort,"/xmlpati");
        // The request is built with the second proxy but sent through the first.
        DSRequestIF req = new WXDSRequest(pxDSProxy, "a");
        DSRawResponse response = null;

        try
        {        
            response = wxDSProxy.connect(req,"eng");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        wxDSProxy.dump();
        System.out.println(wxDSProxy.toString() + ":ConnectTime=" + wxDSProxy.getConnectTime() + " sec(s)");
     }
}
