package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.PlainRecordDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * Provides methods for showing public display of a record
 */
public class PublicView
{

    public static int DEFAULT_PORT = 80;

    /**
     * A port together with a display name.
     */
    public static class NamedPort
    {
        private NamedPort(int nPort, String sName)
        {
            im_nPort = nPort;
            im_sName = sName;
        }

        public int getPort()
        {
            return im_nPort;
        }

        public String getName()
        {
            return im_sName;
        }

        private int im_nPort;
        private String im_sName;
    }

    /**
     * Returns the configured public display ports, parsed from "port:name" entries
     * separated by commas.
     * @return array of ports and names
     */
    public static synchronized NamedPort[] getNamedPorts()
    {
        if (NAMED_PORTS == null)
        {
            String s = EOFactory.getEOString(EO_NAMED_PORTS, "80:Standard WebOPAC");
            StringTokenizer tk = new StringTokenizer(s, ",");
            NAMED_PORTS = new NamedPort[tk.countTokens()];
            for (int i = 0; i < NAMED_PORTS.length; i++)
            {
                String item = tk.nextToken();
                int nPos = item.indexOf(':');
                NAMED_PORTS[i] = new NamedPort(Integer.parseInt(item.substring(0, nPos)),
                        item.substring(nPos + 1));
            }
        }

        return NAMED_PORTS;
    }

    /**
     * Returns the first port in our list of public display ports.<br>
     * If no such entry exists, returns DEFAULT_PORT
     * @return the port
     */
    public static int getPreferredPort()
    {
        NamedPort[] apsPort = getNamedPorts();

        if (apsPort.length == 0)
            return DEFAULT_PORT;
        else
            return apsPort[0].getPort();
    }

    /**
     * Replaces double quotes with &#34 so the string can be placed inside
     * a quoted HTML attribute value.
     *
     * @param sToFilter the string to change
     * @return the changed String
     */
    private static String filter(String sToFilter)
    {
        StringBuffer sbReturn = new StringBuffer();
        int nPos1 = 0;
        int nPos2 = 0;

        while ((nPos2 = sToFilter.indexOf('"', nPos1)) >= 0)
        {
            sbReturn.append(sToFilter.substring(nPos1, nPos2));
            sbReturn.append("&#34");
            nPos1 = nPos2 + 1;
        }

        sbReturn.append(sToFilter.substring(nPos1));

        return sbReturn.toString();
    }

    public static void show(WorkRec rec)
    {
        show(rec, DEFAULT_PORT);
    }

    public static void show(WorkRec rec, int m_nPort)
    {
        System.out.println("do public display");

        if (rec == null)
        {
            System.out.println("rec is null");
            return;
        }

        String encoreUrl = EOFactory.getEOString(EO_PUBDISP_ENCORE, null);

        try
        {
            String serverIP = AppContext.getAppContext().getServerIP();
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
            {
                // Prefer the host from the web client's URL over the server IP when available.
                String host = AppContext.getHostInURL();
                if (host != null)
                    serverIP = host;
            }
            URL urlShow;
            if (rec.hasBeenChanged() || !RecordUtils.recordExists(rec))
            {
                System.out.println("creating temp file");

                final File mockLauncher = File.createTempFile("mil", ".html");

                urlShow = mockLauncher.toURL();
                mockLauncher.deleteOnExit();

                FileOutputStream ostream = new FileOutputStream(mockLauncher);
                PrintStream oos = new PrintStream(ostream, false, "UTF-8");
                oos.print("<html>\n");

                // Write a self-submitting form that posts the record data to mockbib
                // (or to Encore when it is configured).
                if (encoreUrl != null && !encoreUrl.isEmpty())
                {
                    oos.print("<form action=\"" + encoreUrl + "/record/?\"\n");
                }
                else if (m_nPort != DEFAULT_PORT)
                    oos.print("<form action=\"http://" + serverIP + ":" + m_nPort + "/mockbib\"\n");
                else
                    oos.print("<form action=\"http://" + serverIP + "/mockbib\"\n");
                if (encoreUrl != null && !encoreUrl.isEmpty())
                {
                    oos.print("method=\"POST\" name=\"sendrecord\">\n");
                    oos.print("<input type=hidden name=\"lang\" value=\""
                            + AppContext.getAppContext().getLanguage() + "\">");
                    oos.print("<input type=hidden name=\"mockbib\" value=\"");
                }
                else
                {
                    oos.print("method=\"POST\" name=\"sendrecord\">\n");
                    oos.print("<input type=hidden name=\"data\" value=\"");
                }
                oos.print("begin=" + "\u0001");
                oos.print("target=mockbib" + "\u0001");
                oos.print("recnum=" + rec.getRecordID().toString() + "\u0001");
                oos.print("gargv0=" + AppContext.getAppContext().getProgramMode() + "\u0001");

                List data = new ArrayList();
                PlainRecordDocument doc = rec.getDocument();
                try
                {
                    doc.write(data);
                }
                catch (BadLocationException ble)
                {
                    System.out.println("failed mock write " +  ble);
                    throw new Error( "failed mock write: " + ble);
                }

                oos.print("milrec_fldlist=__listbegin__");
                for (int i = 0; i < data.size(); i++)
                {
                        oos.print(
                                filter(data.get(i).toString()) + "\u0001");
                }
                oos.print("__listend__" + "\u0001");
                oos.print("end=" + "\u0001");
                oos.print("\"" + "\u0001");
                oos.print(">\n");
                oos.print("</form>\n");
                oos.print("<script language=\"JavaScript\">\n");
                oos.print("document.forms.sendrecord.submit();\n");
                oos.print("</script>\n");
                oos.print("</html>\n");

                oos.close();
                ostream.close();
            }
            else
            {
                if (encoreUrl != null && !encoreUrl.isEmpty())
                    urlShow = new URL(encoreUrl + "/record/C__R" + rec.getRecordID());
                else if (m_nPort != DEFAULT_PORT)
                    urlShow = new URL("http", serverIP, m_nPort, "/record=" + rec.getRecordID());
                else
                    urlShow = new URL("http", serverIP,  "/record=" + rec.getRecordID());
            }

            System.out.println("trying to launch " + urlShow.toString());
            BrowserLauncher.openURL(urlShow.toString());
        }
        catch (IOException ioe)
        {
            System.out.println("failed to show public display");
            logger.error("failed to show public display", ioe);
        }
    }

    //===========================================================================
    // CLASS DATA

    private static NamedPort[]  NAMED_PORTS;

    private static final String EO_NAMED_PORTS = "pub_disp_ports";

    private static final String EO_PUBDISP_ENCORE = "pub_disp_encore";

    private static final String DELIM = "\u0001";

    private static Logger logger = Logger.getLogger(PublicView.class);

}
