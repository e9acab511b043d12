/*
 * Connects the circulation client to an RFID pad server. It looks up scanned barcodes on the main
 * server, finds the pad server settings entry for this workstation, and talks to that pad server
 * over SOAP to poll the pad and to report check-outs and check-ins. lookupPadServerInfo has to run
 * first, because the RFIDPadServerInfo it returns is passed to every pad call. Each pad call
 * builds a fresh binding through getBinding, which may route traffic through a shared socket
 * logger. Results are judged by the reportingError overloads, and the status-bar and dialog
 * helpers show pad state and problem items to the user. Static fields keep the server settings,
 * the warning colour and the logger across calls.
 */
package com.taltalix.circ.padrfid;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKey;
import com.taltalix.common.connect.logging.SocketLogger;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.record.RecordID;
import com.taltalix.statusbar;
import com.taltalix.util.iiitok;
import com.taltalix.webapps.wsclient.padrfid.CheckInResponse;
import com.taltalix.webapps.wsclient.padrfid.CheckOutResponse;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPad;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadServiceLocator;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadSoapBindingStub;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MilcircRFIDManagerUtils {

    private MilcircRFIDManagerUtils() {
        // ignore
    }

    /**
     * Warning colour for the status tray, read from the user options on the first
     * reportRFIDPadDown call and reused afterwards.
     */
    private static Color rfidDownColor = null;
    /**
     * Set only by lookupPadServerInfo; once it holds a value, later lookups return it without
     * asking the server again.
     */
    private static RFIDPadServerInfo cachedRFIDServerInfo = null;

    /**
     * Used by sendCheckedOutMessage and sendCheckedInMessage: up to five attempts with a
     * one-second pause after each failed one, so a pad server that keeps failing costs about five
     * seconds plus the call times before false comes back.
     */
    private static final int RETRY_COUNT = 5;
    private static final long SLEEP_INTERVAL_IN_MS = 1000;


    // <summary>
    // An instance of ScannedItemInfo contains information about an
    // item obtained from a "checkonebarcode" command.
    // </summary>
    public static class ScannedItemInfo {
        private String title;
        private String author;
        private String callNbr;
        private String barcode;
        private RecordID recid;

        public ScannedItemInfo(String title, String author, String callNbr, String barcode, RecordID recid) {
            this.title = title;
            this.author = author;
            this.callNbr = callNbr;
            this.barcode = barcode;
            this.recid  = recid;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCallNbr() {
            return callNbr;
        }

        public String getBarcode() {
            return barcode;
        }

        public RecordID getRecordID() {
            return recid;
        }
    }


    /**
     * Asks the main server for the item behind a scanned barcode, trying two barcode forms in
     * turn, and returns null when neither gets an "ok" status.
     */
    public static ScannedItemInfo checkBarcode(String barcode) {
        milproto mp = new milproto(1);
        milproto.Request req;
        Map map;
        String status;

        req = new milproto.Request("checkonebarcode");

        // First try something like `b12345677|'
        req.put("barcode", "b" + barcode + (getIRRFIDOption() ? "" : "|"));

        // With the IR RFID option on, the first form has no trailing bar: 12345677 is sent as
        // b12345677 instead of b12345677|.
        map = mp.sendGet(req);

        // A null map means no usable reply and is treated like a non-ok status, so the
        // bare-barcode retry still runs.
        status = map == null ? null : (String) map.get("status");
        if (status == null || status.equals("ok") == false) {
            // Retry with the bare barcode, e.g. `12345677'.
            req = new milproto.Request("checkonebarcode");
            req.put("barcode", barcode);
            map = mp.sendGet(req);

            status = map == null ? null : (String) map.get("status");
            if (status == null || status.equals("ok") == false)
                return null;  // give up

        }
        String title = (String) map.get("title");
        String author = (String) map.get("author");
        String callNbr = (String) map.get("call_nbr");
        String recid = (String) map.get("recid");
        // The argument is overwritten with the server's value, so the result carries the barcode
        // as the server reports it, not the scanned form.
        barcode = (String) map.get("barcode");			
        // The recid string is turned into a RecordID against the current application context.
        return new ScannedItemInfo(
            title, author, callNbr,
            barcode,
            RecordID.Utils.createID(AppContext.getAppContext(), recid));
    }

    // determines whether we consider the RFID Pad Server incomplete set option on
    public static boolean getIncompleteSetOption() {
        return EOFactory.getEOBoolean("rfid_incompleteset", true);
    }

    // whether the IR RFID circulation option is enabled
    public static boolean getIRRFIDOption() {
        return EOFactory.getEOBoolean("ir_rfidcirc", false);
    }

    /**
     * Warns that a barcode could not be matched, putting the barcode into the localized %0
     * placeholder.
     */
    public static void displayUnknownBarcodeDialog(JComponent parent, String barcode) {
        milstring ms = milstring.getInstance();
        milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
        mb.addMessage(ms.format("Unknown barcode: %0 ", barcode));
        mb.showDialog(parent);
    }


    /**
     * The message is looked up as a localized string key and followed by the item's title, author,
     * call number and barcode, then a request to take the item off the pad; itemInfo must be
     * non-null.
     */
    public static void displayNotProcessedDialog(JComponent parent, MilcircRFIDManagerUtils.ScannedItemInfo itemInfo, String message) {
        milstring ms = milstring.getInstance();
        milmsgbox mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
        mb.addMessage(ms.getString(message));
        mb.addMessage(" ");
        mb.addMessage(ms.format("Title: %0", itemInfo.getTitle()));
        mb.addMessage(ms.format("Author: %0", itemInfo.getAuthor()));
        mb.addMessage(ms.format("Call number: %0", itemInfo.getCallNbr()));
        mb.addMessage(ms.format("Barcode: %0", itemInfo.getBarcode()));
        mb.addMessage(" ");
        mb.addMessage(ms.getString("Please remove the item from the RFID pad."));
        mb.showDialog(parent);
    }


    /**
     * Puts the localized RFID warning into the panel's status bar tray in the warning colour; does
     * nothing if the panel has no status bar.
     */
    public static void reportRFIDPadDown(JComponent panel) {
        if (rfidDownColor == null) {
            loginOptions userOptions = optionscache.getInstance();
            rfidDownColor = userOptions.getColor(OptionKey.EDITOR_INVALID_COLOR);
        }

        final String message = milstring.getInstance().getString("RFID warning");
        final statusbar statusBar = statusbar.getStatusBar(panel);

        if (statusBar != null) {
            Runnable r = new Runnable() {
                    public void run() {
                        statusBar.setMessageTray(message, rfidDownColor);
                    }
                };
            // Swing components are changed only on the event dispatch thread, so the update runs
            // at once when already on it and is queued otherwise; reportRFIDPadOK follows the same
            // pattern.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            }
            else {
                SwingUtilities.invokeLater(r);
            }
        }
    }


    public static void reportRFIDPadOK(JComponent panel) {
        final statusbar statusBar = statusbar.getStatusBar(panel);

        if (statusBar != null) {
            Runnable r = new Runnable() {
                    public void run() {
                        // Clearing the tray text removes any earlier pad warning.
                        statusBar.setMessageTray("");
                    }
                };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            }
            else {
                SwingUtilities.invokeLater(r);
            }
        }
    }

    /**
     * Resolves a host name or literal address and returns null instead of throwing when it cannot
     * be resolved; callers treat null as an unusable entry.
     */
    private static InetAddress string2InetAddress(String host) {
        try {
            InetAddress inetAddr = InetAddress.getByName(host);
            return inetAddr;
        }
        catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * Parses trimmed text and returns -1 for null or non-numeric input such as "abc". Callers
     * reject any negative result, so "-7" is refused too, while "0" passes.
     */
    private static int atoi(String s) {
        if (s == null)
            return -1;
        s = s.trim();
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            e.printStackTrace(System.out);
            return -1;
        }
    }

    // <summary>
    // Gets the RFID Pad Server settings from the server and returns the
    // first active entry matching the local IP address.  The result is
    // cached.
    // </summary>
    public static RFIDPadServerInfo lookupPadServerInfo() {
        if (cachedRFIDServerInfo != null)
            return cachedRFIDServerInfo;

        InetAddress localAddr;
        try {
            // Under the web skin the workstation is the browser, so settings entries must match
            // its address. If the browser address cannot be resolved, localAddr is null, no entry
            // can match and the method returns null.
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // In the web skin, use the browser's IP address when known.
                String s = AppContext.getBrowserIP();
                if (s == null) {
                    localAddr = InetAddress.getLocalHost();
                }
                else {
                    localAddr = string2InetAddress(s);
                }
            }
            else {
                localAddr = InetAddress.getLocalHost();
            }
        }
        catch (java.net.UnknownHostException e) {
            e.printStackTrace(System.out);
            return null;
        }

        // Get the pad server settings from the server.
        milproto mp = new milproto(1);
        milproto.Request req = new milproto.Request("rfidpadserversettings");
        req.put("method", "list");
        // The reply carries a status and, under "data", a list of bar-separated entry strings.
        Map ht = mp.sendGet(req);
        if (ht == null) {
            // Couldn't communicate with the server.
            return null;
        }
        Object status = ht.get("status");
        if (status == null || status.equals("ok") == false)
            return null;

        List list       = (List) ht.get("data");
        if (list == null)
            return null;

        // The first active setting which matches the local IP address wins.
        Iterator i = list.iterator();
        while (i.hasNext()) {
            // Entries are read as local|remote|port|context|timeout|interval with an optional
            // trailing active flag, for example host-a|host-b|8080|/rfid|10|2; an entry is skipped
            // if a field is missing, an address fails to resolve or a number is negative.
            String   line   = i.next().toString();
            iiitok tokens = new iiitok (line, "|");

            // InetAddress.equals compares resolved addresses, so a host name in the entry matches
            // if it resolves to the local address.
            InetAddress thisAddr = string2InetAddress (tokens.nextToken());
            if (thisAddr == null || thisAddr.equals(localAddr) == false)
                continue;

            if (tokens.hasMoreTokens() == false)
                continue;
            InetAddress remoteAddr = string2InetAddress (tokens.nextToken());
            if (remoteAddr == null)
                continue;

			if (tokens.hasMoreTokens() == false)
                continue;
            int port = atoi (tokens.nextToken());
            if (port < 0)
                continue;

			if (tokens.hasMoreTokens() == false)
                continue;
            String context = tokens.nextToken();

            if (tokens.hasMoreTokens() == false)
                continue;
            int timeout = atoi (tokens.nextToken());
            if (timeout < 0)
                continue;

			if (tokens.hasMoreTokens() == false)
                continue;
            int interval = atoi (tokens.nextToken());
            if (interval < 0)
                continue;

            boolean active;

            // A missing active flag means the entry is active.
			if (tokens.hasMoreTokens() == false)
                active = true;
            else {
                String token = tokens.nextToken();
                // Only the exact text "true" keeps the entry; "TRUE", "yes" or any other token
                // marks it inactive.
                active   = token.equals("true");
            }

            if (active == false)
                continue;

            // The logging port and log file name are not part of the entry; the RFIDPadServerInfo
            // constructor reads them from system properties.
            cachedRFIDServerInfo = new RFIDPadServerInfo (
                localAddr, remoteAddr, port, context, timeout, interval);

            return cachedRFIDServerInfo;		
        }		
        // No matching active entry was found; nothing is cached, so the next call queries the
        // server again.
        return null;
    }

    /**
     * Relay that copies SOAP traffic to a log file; once started it is reused by every later
     * binding.
     */
    private static SocketLogger socketLogger = null;

    /**
     * Builds a new SOAP binding for each pad call. When a positive logging port and a non-blank
     * log file name are configured, the first call starts a socket logger that listens on that
     * port and forwards traffic to the pad server.
     */
    private static QueryRFIDPad getBinding(RFIDPadServerInfo rfidPadServerInfo) throws Exception {
        if (socketLogger == null) {
            int loggingPort = rfidPadServerInfo.getLoggingPort();
            String logFileName = rfidPadServerInfo.getLogFileName();
            if (logFileName != null)
                logFileName = logFileName.trim();
            if (loggingPort > 0 &&
                logFileName != null && logFileName.length() > 0)
            {
                FileOutputStream logOut = null;
                try {
                    logOut = new FileOutputStream(logFileName);
                    socketLogger = new SocketLogger(
                        loggingPort,
                        rfidPadServerInfo.getRemoteIPAddress().getHostAddress(),
                        rfidPadServerInfo.getPortNumber(),
                        logOut);
                    socketLogger.start();
                }
                catch (IOException e) {
                    System.out.printf("SOAP message logging not enabled: %s\n", e.getMessage());
                    e.printStackTrace(System.out);
                    socketLogger = null;
                    if (logOut != null) {
                        try {
                            logOut.close();
                        }
                        catch (IOException ce) {
                            ce.printStackTrace(System.out);
                        }
                    }
                }
            }
        }

        String url;
        if (socketLogger != null) {
            // The socket logger is running.  Set the conversation endpoint to contact
            // the socket logger, which will relay to the real server.
            url = String.format(
                "http://%s:%d%s",
                "127.0.0.1",
                socketLogger.getLocalPort(),
                rfidPadServerInfo.getHTTPContext());
        }
        else {
            // Not logging - set the conversation endpoint to contact the actual server.
            url = String.format(
                "http://%s:%d%s",
                rfidPadServerInfo.getRemoteIPAddress().getHostAddress(),
                rfidPadServerInfo.getPortNumber(),
                rfidPadServerInfo.getHTTPContext());
        }

        URL endpoint = new URL(url);
        // The cast to the stub class gives access to setTimeout; a configured timeout of 10
        // becomes 10000 ms.
        QueryRFIDPadSoapBindingStub binding = 
            (QueryRFIDPadSoapBindingStub) (new QueryRFIDPadServiceLocator()).getQueryRFIDPad(endpoint);
        // timeout is configured in seconds
        binding.setTimeout(rfidPadServerInfo.getTimeout() * 1000);

        return binding;
    }

    // <summary>
    // Polls the RFID pad using the SOAP web service.
    // </summary>
    private static QueryRFIDPadResponse pollRFIDPadPrivate(RFIDPadServerInfo rfidPadServerInfo) {
        QueryRFIDPadResponse response;
        try {
            QueryRFIDPad binding = getBinding(rfidPadServerInfo);
            response = binding.queryPad();
        }
        catch (Throwable e) {
            System.out.println("pollRFIDPad_useSOAP threw " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace(System.out);
            response = new QueryRFIDPadResponse(
                e.getClass().getName() + " thrown: " + e.getMessage(),
                true,
                false,
                null,
                false);
        }

        return response;
    }


    // Polls the pad; on failure the returned response reports an error.
    public static QueryRFIDPadResponse pollRFIDPad(RFIDPadServerInfo rfidPadServerInfo) {
        // The item dump to standard output happens only for responses that reportingError accepts;
        // a null item array prints just the header lines.
        QueryRFIDPadResponse response = pollRFIDPadPrivate(rfidPadServerInfo);
        if (reportingError(response) == false) {
            // reporting status
            System.out.println("List of items from rfid pad server:");
            System.out.println("------------------------------");
            PadItem[] items = response.getPadItems();

            if (items != null) {
                for (int i = 0; i < items.length; i++)  {
                    System.out.println(
                        items[i].getBarcode() + "  " +
                        "sensitized: " + items[i].isSensitized() + "  " +
                        "complete set: " + items[i].isSetComplete());
                }
            }
            System.out.println();
        }

        return response;
    }


    /**
     * Pauses between retries; an interrupt is printed and swallowed, so the retry loop carries on.
     */
    private static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        }
        catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }


    /**
     * One check-out attempt: true only for a response that reportingError accepts; an error
     * response or any exception prints details and yields false.
     */
    private static boolean sendCheckedOutMessagePrivate(RFIDPadServerInfo rfidPadServerInfo, String barcode) {
        try {
            QueryRFIDPad binding = getBinding(rfidPadServerInfo);
            CheckOutResponse response = binding.checkOutItem(barcode);
            if (reportingError(response) == false)
                return true;

            System.out.print(
                "Pad RFID server returned error for CheckOut message.  Error type: ");
            if (response.isPadDown())
                System.out.print("Server reports that the pad is down.");
            else
                System.out.print("Unknown error occurred.");
            System.out.println("  message: " + response.getMessage());
            return false;
        }
        catch (Throwable e) {
            e.printStackTrace(System.out);
            return false;
        }
    }

    /**
     * Retries the same barcode; the pause also follows the last failed attempt.
     */
    public static boolean sendCheckedOutMessage(RFIDPadServerInfo rfidPadServerInfo, String barcode) {
        for (int i = 0; i < RETRY_COUNT; i++) {
            boolean ok = sendCheckedOutMessagePrivate(rfidPadServerInfo, barcode);
            if (ok)
                return true;
            sleep(SLEEP_INTERVAL_IN_MS);
        }

        return false;
    }

    /**
     * One check-in attempt, with the same result rules as the check-out attempt.
     */
    private static boolean sendCheckedInMessagePrivate(RFIDPadServerInfo rfidPadServerInfo, String barcode) {
        try {
            QueryRFIDPad binding = getBinding(rfidPadServerInfo);
            CheckInResponse response = binding.checkInItem(barcode);
            if (reportingError(response) == false)
                return true;

            System.out.print(
                "Pad RFID server returned error for CheckIn message.  Error type: ");
            if (response.isPadDown())
                System.out.print("Server reports that the pad is down.");
            else
                System.out.print("Unknown error occurred.");
            System.out.println("  message: " + response.getMessage());
            return false;
        }
        catch (Throwable e) {
            e.printStackTrace(System.out);
            return false;
        }
    }

    public static boolean sendCheckedInMessage(RFIDPadServerInfo rfidPadServerInfo, String barcode) {
        for (int i = 0; i < RETRY_COUNT; i++) {
            boolean ok = sendCheckedInMessagePrivate(rfidPadServerInfo, barcode);
            if (ok)
                return true;
            sleep(SLEEP_INTERVAL_IN_MS);
        }

        return false;
    }

    /**
     * A null response counts as an error. Unlike the check-in and check-out overloads, a poll
     * response also fails when too many items are on the pad.
     */
    public static boolean reportingError(QueryRFIDPadResponse response) {
        return (
            response == null ||
            response.isPadDown() ||
            response.isTooManyItemsOnPad() ||
            response.isOtherErrorOccurred());
    }


    public static boolean reportingError(CheckInResponse response) {
        return (
            response == null ||
            response.isPadDown() ||
            response.isOtherErrorOccurred());
    }


    public static boolean reportingError(CheckOutResponse response) {
        return (
            response == null ||
            response.isPadDown() ||
            response.isOtherErrorOccurred());
    }

}
