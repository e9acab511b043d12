package com.taltalix.print;

import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.Doc;
import javax.swing.JPanel;

/**
 * Printer from Spiffy's perspective (Spiffy our primary but by no means only
 * client).
 */
public abstract class Printer
{

    /** external name to use if null or a zero-length string is specified. */
    public static final String NULL_EXTERNAL_NAME = "NONE";

    /**
     * Shared caches loaded from the server. ServerPrinters stays null until the first
     * checkPrinters call.
     */
    private static List ServerPrinters = null;
    private static Printer LOCAL_PRINTER = null;
    private static Printer EMAIL_PRINTER = null;
    private static Printer EMAIL_PATRON_PRINTER = null;

    private int m_nID;
    private String m_sDeviceType;
    private String m_sServerID;
    private String m_sDescription;
    private String m_sExternalName;
    private String m_sPrinterID;
    private String m_sUserType;
    private int m_nMaxColumns;
    private int m_nMaxLines;
    /**
     * Records which forSpiffy setting the cached list was built for; a different setting forces a
     * reload.
     */
    private static boolean lastCheckForSpiffy = false;

    /**
     * Construct a Printer using the given parameters.
     */
    protected Printer(int nID, String sServerID, String sDeviceType,
            String sDescription, String sUserType,
            int nMaxColumns, int nMaxLines, String sPrinterID)
    {
        m_nID = nID;
        m_sServerID = sServerID;
        m_sDeviceType = sDeviceType;
        m_sDescription = sDescription;
        m_sUserType = sUserType;
        m_nMaxColumns = nMaxColumns;
        m_nMaxLines = nMaxLines;
        m_sPrinterID = sPrinterID;
    }

    /**
     * Create a printer from the information passed from the server.
     */
    private static Printer createPrinter(boolean forSpiffy, int nID,
            String sServerID, String sDeviceType, String sDescription,
            String sUserType, int nMaxColumns, int nMaxLines, 
            String sPrinterID, String devName )
    {
        Printer p = null;
        // Only the first character of the device type is examined. LocalPrinter ignores the device
        // type and description.
        if (sDeviceType != null && sDeviceType.length() > 0)
            switch (sDeviceType.charAt(0))
            {
                case 'R' : // Local Printer taken from represented printer
                case 'S' : // Local Printer taken from silently selected printer
                {
                    p = new LocalPrinter( milprinter.Type.UNKNOWN, nID, sServerID, sUserType,
                                nMaxColumns, nMaxLines, sPrinterID );
                    break;
                }
                case 'M' :
                {
                    p = new EmailPrinter(nID, sServerID, sDeviceType,
                            sDescription, sUserType, nMaxColumns, nMaxLines,
                            sPrinterID);
                    break;
                }
                case 'F' :
                {
                    p = new FilePrinter(nID, sServerID, sDeviceType,
                            sDescription, sUserType, nMaxColumns, nMaxLines,
                            sPrinterID);
                    break;
                }
                case 'J' :
                {
                    // J becomes a named ServerPrinter only for Spiffy. For other callers it falls
                    // through to the plain ServerPrinter below, without devName.
                    if (forSpiffy)
                    {
                        ServerPrinter sp = new ServerPrinter(nID, sServerID, sDeviceType,
                                sDescription, sUserType, nMaxColumns, nMaxLines,
                                sPrinterID, devName );
                        p = sp;
                    }
                    break;
                }
                default :
                {
                    break;
                }
            }
        // Non-Spiffy callers always get a printer. Spiffy callers get null for unrecognized types,
        // and loadPrinters drops those.
        if (p == null && !forSpiffy)
        {
            p = new ServerPrinter(nID, sServerID, sDeviceType, sDescription,
                    sUserType, nMaxColumns, nMaxLines, sPrinterID);
        }
        return p;
    }

    /**
     * Create a printer from the string sent from the server.
     */
    private static Printer createPrinter(int nID, String s, boolean forSpiffy)
    {
        // Fields are server ID|type|description|user type|columns|lines|printer ID|device name.
        // Missing fields take defaults and unparsable numbers keep 80 or 60. Example: "P1|J|Desk"
        // gives user type "u", 80 x 60, printer ID "-1".
        List elems = iiitok.split(s, "|");
        int cnt = elems.size();
        String sServerID = cnt > 0 ? (String)elems.get(0) : "";
        String sDeviceType = cnt > 1 ? (String)elems.get(1) : "";
        String sDesc = cnt > 2 ? (String)elems.get(2) : "";
        String sUserType = cnt > 3 ? (String)elems.get(3) : "u";
        int nMaxColumns = 80;
        if (cnt > 4)
            try
            {
                nMaxColumns = Integer.parseInt((String)elems.get(4));
            }
            catch (NumberFormatException nfe)
            {
            }
        int nMaxLines = 60;
        if (cnt > 5)
            try
            {
                nMaxLines = Integer.parseInt((String)elems.get(5));
            }
            catch (NumberFormatException nfe)
            {
            }
        String sPrinterID = cnt > 6 ? (String)elems.get(6) : "-1";
        String devName = cnt > 7 ? (String)elems.get(7) : "";
        return createPrinter(forSpiffy, nID, sServerID, sDeviceType, sDesc,
                sUserType, nMaxColumns, nMaxLines, sPrinterID, devName);
    }

    /**
     * Get a list of Printer objects corresponding to server printers.
     * 
     * @param inclPatron
     *            do we need to include the email2patron pseudo printer
     * @return the list of printers
     */
    public static List getServerPrinters(boolean inclPatron)
    {
        return getServerPrinters(inclPatron, false);
    }


    /**
     * Get a list of Printer objects corresponding to server printers. 
     * 
     * @param inclPatron -
     *            do we need to include the email2patron pseudo printer
     * @param forSpiffy - whether or not list is for spiffy
     * 
     * @return the list of printers
     */
    public static synchronized List getServerPrinters(boolean inclPatron, boolean forSpiffy)
    {
        checkPrinters( forSpiffy );
        List printers = new Vector();
        // Returns a new Vector so callers cannot alter the cache; the Printer objects are shared.
        for (int i = 0, cnt = ServerPrinters.size(); i < cnt; i++)
        {
            Printer p = (Printer)ServerPrinters.get(i);
            // The patron pseudo printer is found by identity and left out unless requested.
            if (inclPatron || EMAIL_PATRON_PRINTER != p)
            {
                printers.add(p);
            }
        }
        return printers;
    }

    /**
     * Make sure the ServerPrinters list has been populated, this calls
     * loadPrinters() if the list has not yet been populated.
     */
    private static void checkPrinters() {
        checkPrinters( false );
    }

    /**
     * Make sure the ServerPrinters list has been populated, this calls
     * loadPrinters() if the list has not yet been populated or was loaded
     * for a different forSpiffy setting.
     */
    private static synchronized void checkPrinters( boolean forSpiffy)
    {
        // Alternating forSpiffy values reload from the server on every switch.
        if (ServerPrinters == null || forSpiffy != lastCheckForSpiffy)
        {
            loadPrinters( forSpiffy );
            lastCheckForSpiffy = forSpiffy;
        }
    }

    /**
     * Call the server to get the list of printers. Builds list. Sets up
     * reference to local printer and to the email printer if defined, and
     * creates the patron email pseudo printer alongside the email printer.
     */
    private static void loadPrinters( boolean forSpiffy)
    {
        // The list is replaced before the request. If the reply has no printerlist, it stays empty
        // yet non-null, so no retry happens until forSpiffy changes. The three static printer
        // references are not cleared and keep values from an earlier load.
        ServerPrinters = new Vector();
        milproto.Request req = new milproto.Request("getprinters");
        Map response = milstdprotocol.sendRequest(req);
        List printerList = (List)response.get("printerlist");
        if (printerList == null)
            return;
        // Every kept printer, local ones included, consumes an ID, so IDs are unique but need not
        // match list positions.
        int nID = 0;
        for (int i = 0, cnt = printerList.size(); i < cnt; i++)
        {
            Printer p = createPrinter(nID, (String)printerList.get(i), forSpiffy);
            if (p != null)
            {
                if (p.isLocal())
                {
                    // Only the first local printer is kept. Later local entries are dropped
                    // without using an ID.
                    if (LOCAL_PRINTER == null)
                    {
                        LOCAL_PRINTER = p;
                        nID++;
                    }
                }
                else
                {
                    if (p instanceof EmailPrinter)
                    {
                        EMAIL_PRINTER = p;
                        ServerPrinters.add(p);
                        nID++;
                        // The patron printer wraps the email printer, takes the next ID, and is
                        // added right after it by the shared add below.
                        p = new EmailPrinter.Patron(nID, p);
                        EMAIL_PATRON_PRINTER = p;
                    }
                    ServerPrinters.add(p);
                    nID++;
                }
            }
        }
    }

    /**
     * Does this user have a local printer?
     * 
     * @return true if user has a local printer
     */
    public static boolean hasLocalPrinter()
    {
        // Checks with forSpiffy false, so after a Spiffy load this triggers a reload with the
        // other setting.
        checkPrinters();
        return LOCAL_PRINTER != null;
    }

    /**
     * Create a LocalPrinter representing the existing local printer.
     * 
     * @return the new LocalPrinter
     */
    public static LocalPrinter createLocalPrinter( milprinter.Type type )
    {
        LocalPrinter localPrinter = null;
        if (hasLocalPrinter())
        {
            // A new instance on each call, with the requested type and the cached local printer's
            // fields.
            localPrinter = new LocalPrinter( type, 
                                             LOCAL_PRINTER.getID(), 
                                             LOCAL_PRINTER.getServerID(),
                                             LOCAL_PRINTER.getUserType(),
                                             LOCAL_PRINTER.getMaxColumns(),
                                             LOCAL_PRINTER.getMaxLines(),
                                             LOCAL_PRINTER.getPrinterID());
        }
        return localPrinter;
    }

    /**
     * The Email printer for this server. Check to see if there is one defined
     * then return it.
     * 
     * @return the email printer for the server or null if one is not defined
     */
    public static Printer getEmailPrinter()
    {
        checkPrinters();
        return EMAIL_PRINTER;
    }

    /**
     * The email2patron printer for this server. Check to see if there is one
     * defined then return it.
     * 
     * @return the email2patron printer for the server or null if one is not
     *         defined
     */
    public static Printer getEmailPatronPrinter()
    {
        checkPrinters();
        return EMAIL_PATRON_PRINTER;
    }

    /**
     * The unique ID of this printer.
     */
    public int getID()
    {
        return m_nID;
    }

    /**
     * The printer device type. This code describes what type of printer this
     * is.
     */
    public String getDeviceType()
    {
        return m_sDeviceType;
    }

    /**
     * The ID of the printer from the server's perspective.
     */
    public String getServerID()
    {
        return m_sServerID;
    }

    /**
     * The printers display name.
     */
    public String getDescription()
    {
        return m_sDescription;
    }

    /**
     * The external name of this printer, if any.
     */
    public String getExternalName()
    {
        return m_sExternalName;
    }

    /**
     * Set the external name for this printer to the given value. If null or a
     * zero-length string is specified then {@link
     * Printer#NULL_EXTERNAL_NAME} ("NONE") is sent to the server instead.
     */
    public void setExternalName(String s)
    {
        // Stored as given; the NONE substitution happens only when syncing with the server.
        m_sExternalName = s;
    }

    /**
     * ID assigned to the printer on the server.
     */
    public String getPrinterID()
    {
        return m_sPrinterID;
    }

    /**
     * The printers User Type.
     */
    public String getUserType()
    {
        return m_sUserType;
    }

    /**
     * The maximum number of characters to be printed per line for this printer.
     */
    public int getMaxColumns()
    {
        return m_nMaxColumns;
    }

    /**
     * The maxiumum number of lines that will be printed per page for this
     * printer.
     */
    public int getMaxLines()
    {
        return m_nMaxLines;
    }

    /**
     * Is this a local printer?
     */
    public abstract boolean isLocal();

    /**
     * Is this the email-to-patron pseudo printer?
     */
    public boolean isEmailToPatronPrinter()
    {
        // Also true for any subclass of EmailPrinter.Patron.
        return this instanceof EmailPrinter.Patron;
    }

    /**
     * Get the PDF or MAIL destination. The default implementation returns an
     * empty string.
     * 
     * @param mp
     *            The milprinter for which to get the destination
     * @return The destination
     */
    public String getDestination(milprinter mp)
    {
        return "";
    }

    /**
     * Set the destination. The default implementation does nothing.
     * 
     * @param mp
     *            The milprinter
     * @param dest
     *            The destination
     */
    public void setDestination(milprinter mp, String dest)
    {
    }

    /**
     * Must select() be called in order for print() to be called
     * 
     * @return true if select() can be skipped
     */
    public boolean canIgnoreSelect(Doc doc)
    {
        // By default select may be skipped; subclasses that need selection override this.
        return true;
    }

    /**
     * Initialize the printer thus preparing it to print the given Doc
     * 
     * @param doc
     *            The Doc which is to be printed
     * @return true if we can continue with printing Doc, false otherwise
     */
    public boolean select(milprinter mp, Doc doc, boolean assignExtPrinters)
    {
        return true;
    }

    /**
     * Prints the given document on this printer. This method should block until
     * printing is complete.
     * 
     * @param doc
     *            The document to be printed
     * @return true if document was printed, false otherwise
     */
    public abstract boolean print(milprinter mp, Doc doc);

    /**
     * Add printer-specific information to the display.
     */
    public void addDisplayInfo(milprinter mp, JPanel p)
    {
    }

    /**
     * Ensure the server is up-to-date on any information that may vary by
     * sending it a setprinter request.
     */
    public void syncWithServer(milprinter mp)
    {
        milproto.Request req = new milproto.Request("setprinter");
        // The server reply is ignored. Subclasses add fields through addAuxPrinterInfo.
        req.put("printer", getServerID());
        req.put("type", getDeviceType());
        addAuxPrinterInfo(mp, req);
        milstdprotocol.sendRequest(req);
    }

    /**
     * Add some printer-specific information to the given request.
     * Default implementation adds printer name.
     */
    protected void addAuxPrinterInfo(milprinter mp, milproto.Request req)
    {
        String extName = getExternalName();
        // A null or empty name is sent as " NONE", with a leading space.
        if (extName != null && extName.length() > 0)
            req.put("name", extName);
        else
            req.put("name", " " + NULL_EXTERNAL_NAME);
    }

}
