/*
 * Parses a text log of bracketed protocol records into name/value tables and pairs each client
 * request record with the server response record that follows it, then compares a live response
 * with the logged one. getLine counts lines and closes the file at end or on error.
 * getNextProtocol builds one record, lineIsHeader reads its header and updates the client flag,
 * target and method, and getNextProtocolPair drives both. makeClientRequest and
 * compareClientResponses work on the pair held in the fields, so they must follow a true return
 * from getNextProtocolPair. main runs the parsing alone and prints each target.
 */
package com.taltalix.house;

import com.taltalix.iiiopt;
import com.taltalix.milproto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;


public class MilprotoLogReader {

    private static String sVersion = "150@(#) MilprotoLogReader.java 320.1@(#) 12/5/05 09:52:05";


    /**
     * False when the file could not be opened or has been closed. getLine then returns null, which
     * ends every read loop.
     */
    private boolean m_bInitialized = false;
    private boolean m_bLogFileReads = false;
    /**
     * Set from the type field of the most recent header line. getNextProtocolPair uses it to tell
     * client records from server ones.
     */
    private boolean m_bLastProtoWasClient = false;
    /**
     * Line number of the last client header, reported by getFileInfo.
     */
    private int m_nProtocolBeginLineNumber = 0;
    /**
     * Counts every getLine call, including calls made after the file is closed.
     */
    private int m_nLineNumber = 0;


    private BufferedReader reader;
    private String m_sFileName = null;
    private String m_sHost;
    private String m_sPort;
    /**
     * Target and method from the most recent client header. They keep their old values when a
     * later header lacks those fields.
     */
    private String m_sTarget;
    private String m_sMethod;


    /**
     * The pair of records found by the last successful getNextProtocolPair.
     */
    private Hashtable m_ClientProtocol;
    private Hashtable m_ServerProtocol;

    /**
     * Holds the latest header line, target and method under the sHEADER, sTARGET and sMETHOD keys.
     */
    private Hashtable m_FileInformation = new Hashtable(100);


    //
    //  Constant strings used to process the file layout
    //
    private static final String  sNAME_VALUE_DELIMITER = "=";
    private static final String  sHEADER_DELIMITER = ":";

    /**
     * A record is the lines between a line that is exactly [ and a line that is exactly ].
     */
    private static final String  sBEGIN_LINE = "[";
    private static final String  sEND_LINE = "]";

    /**
     * Header lines start with one of these prefixes. The second colon-separated field, RCV, marks
     * a client record.
     */
    private static final String  sCLIENT_HEADER = "MPD:RCV";
    private static final String  sCLIENT = "RCV";
    private static final String  sSERVER_HEADER = "MPD:RSP";

     /**
      * A value equal to sLIST_BEGIN starts a list whose items are the following lines, up to a
      * line equal to sLIST_END.
      */
     private static final String  sLIST_BEGIN = "__listbegin__";
     private static final String  sLIST_END =   "__listend__";

    private static final String  sTYPE        = "TYPE";
    private static final String  sHEADER      = "HEADER";
    private static final String  sTIMESTAMP   = "TIMESTAMP";


    /**
     * Key names shared with the simulator for looking up entries in records and replies.
     */
    public static final String sMETHOD        = "METHOD";
    public static final String sTARGET        = "target";
    public static final String sPID           = "pid";
    public static final String sSTATUS        = "status";


    /**
     * If the file cannot be opened, the error is printed and the reader stays uninitialized, so it
     * yields no records.
     */
    public MilprotoLogReader(String sFileName) {
        m_sFileName = sFileName;
        m_nLineNumber = 0;

        try {
            reader = new BufferedReader(new FileReader(m_sFileName));
        } catch (FileNotFoundException e) {
            logError("File not found");
            m_bInitialized = false;
            return;
        }

        m_bInitialized = true;
    }


    public void setLogFileReads(boolean bValue) { m_bLogFileReads = bValue; }

    public String getFileInfo() {
        return m_sFileName + ":" + m_nProtocolBeginLineNumber;
    }

    private void logFileReads(String sStatus) {
        if (m_bLogFileReads) System.out.println(m_nLineNumber + ":" + sStatus);
    }

    private void logError(String sStatus) {
        System.err.println("ERROR:" + m_sFileName + ":" + m_nLineNumber + ":" + sStatus);
    }


    /**
     * Returns the next line, or null once the file has ended, failed or was never opened. The
     * first null also closes the reader.
     */
    private String getLine() {
        m_nLineNumber++;
        if (!m_bInitialized) return null;
        try {
            String sLine = reader.readLine();
            if (sLine == null) closeReader();
            return sLine;
        } catch (IOException e) {
            logError("IO error on read line");
            closeReader();
            return null;
        }
    }

    private void closeReader() {
        m_bInitialized = false;
        try {
            reader.close();
        } catch (IOException e) {
            logError("IO error on close");
        }
    }

    /**
     * Collects raw, untrimmed lines until the list end marker. If the file ends first, the items
     * read so far are returned.
     */
    private Vector parseVector() {
        Vector list = new Vector();
        String sValue;

        while ((sValue = getLine()) != null) {
            if (sValue.equals(sLIST_END)) {
                logFileReads("ReadListEnd:");
                return list;
            }
            else {
                logFileReads("ReadList:" + sValue);
                list.add(sValue);
            }
        }
        return list;
    }


    /**
     * Returns true and consumes the line when it starts with a client or server header prefix.
     * Otherwise the line is left to name/value parsing.
     */
    private boolean lineIsHeader(Hashtable Protocol, String sLine) {
        try {
            if ((sLine.length() >= sCLIENT_HEADER.length()) &&
                (sLine.substring(0, sCLIENT_HEADER.length()).equals(sCLIENT_HEADER))) {
                // Only client headers move the begin line, so getFileInfo reports where the client
                // request of a pair started.
                m_nProtocolBeginLineNumber = m_nLineNumber;
                logFileReads("Header=" + sLine);
                m_FileInformation.put(sHEADER, sLine);
            }
            else if ((sLine.length() >= sSERVER_HEADER.length()) &&
                        sLine.substring(0, sSERVER_HEADER.length()).equals(sSERVER_HEADER)) {
                logFileReads("Header=" + sLine);
                m_FileInformation.put(sHEADER, sLine);
            }
            else return false;
        } catch (IndexOutOfBoundsException e) {
           logFileReads("Bad header at line " + m_nLineNumber + sLine);
           return false;
        }

        // StringTokenizer drops empty fields, so adjacent colons shift later positions. For a
        // client header the eighth and ninth fields become target and method:
        // MPD:RCV:a:b:c:d:e:/x:GET gives target /x and method GET.
        StringTokenizer st = new StringTokenizer(sLine, sHEADER_DELIMITER);
        String sType;

        // Reset before the type is read, so a header with only one field counts as a server
        // record.
        m_bLastProtoWasClient = false;

        if (st.hasMoreTokens()) {
           String sHeader = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            sType = st.nextToken();
            m_bLastProtoWasClient = sType.equals(sCLIENT);
        }

        if (st.hasMoreTokens()) {
        }

        if (st.hasMoreTokens()) {
           String saPort = st.nextToken();
        }

        if (st.hasMoreTokens()) {
           String sUnknown = st.nextToken();
        }

        // Server headers supply no target or method here, so the values from the last client
        // header are kept.
        if (m_bLastProtoWasClient) {
            if (st.hasMoreTokens()) {
               String sUnknown = st.nextToken();
            }

            if (st.hasMoreTokens()) {
               String sUnknown = st.nextToken();
            }

            if (st.hasMoreTokens()) {
               String sUnknown = st.nextToken();
            }

            if (st.hasMoreTokens()) {
                m_sTarget = st.nextToken();
                m_FileInformation.put(sTARGET, m_sTarget);
           }

            if (st.hasMoreTokens()) {
                m_sMethod = st.nextToken();
                m_FileInformation.put(sMETHOD, m_sMethod);
            }
        }

        return true;
    }

    /**
     * Skips any lines before the opening bracket, then fills a new table until the closing
     * bracket. Returns null when the file ends before a complete record, so a trailing partial
     * record is dropped.
     */
    public Hashtable getNextProtocol() {
        Hashtable Protocol = new Hashtable();
        String sLine;

        while ((sLine = getLine()) != null) {
            if (sLine.equals(sBEGIN_LINE)) {
                logFileReads("Found start:" + sLine);
                break;
            }
        }

        while ((sLine = getLine()) != null) {
            if (sLine == null) { logError("null line read"); return null; }
            if (sLine.equals(sEND_LINE)) {
                logFileReads("Found end:" + sLine);
                return Protocol;
            }

            if (lineIsHeader(Protocol, sLine)) continue;

            // The name ends at the first equals sign, so a=b=c gives name a and value b=c. Lines
            // without one are skipped. A repeated name replaces the earlier value.
            int nDelimiterStartIndex = sLine.indexOf(sNAME_VALUE_DELIMITER);

            if ((nDelimiterStartIndex < 0) || (nDelimiterStartIndex >= sLine.length())) {
               logFileReads("BadLine:" + m_nLineNumber + ":" + sLine);
               continue;
            }

            String sName = sLine.substring(0, nDelimiterStartIndex);
            String sValue = sLine.substring(nDelimiterStartIndex+1);

            if (sValue.equals(sLIST_BEGIN)) {
                logFileReads("ReadList:" + sName);
                Protocol.put(sName, parseVector());
            }
            else {
                if (sName.equals(MilprotoLogReader.sPID)) {
                    // the pid is not kept in the protocol
                }
                else {
                    logFileReads("Read:" + sName + sNAME_VALUE_DELIMITER + sValue);
                    Protocol.put(sName, sValue);
                }
            }


        }

        // return null at end of file on eof

        return null;
    }


    /**
     * Reads records until a client record is directly followed by a non-client record, then stores
     * them in m_ClientProtocol and m_ServerProtocol and returns true. Server records not preceded
     * by a client record are passed over. Returns false when the file runs out.
     */
    public boolean getNextProtocolPair() {
        while ((m_ClientProtocol = getNextProtocol()) != null) {
            while (m_bLastProtoWasClient) {
                if (((m_ServerProtocol = getNextProtocol()) != null) &&
                    (!m_bLastProtoWasClient)) { return true; }
                if (m_ServerProtocol == null) { return false; }
            }
        }

        return false;
    }

    /**
     * Falls back to NONE when no client header has supplied a non-empty target.
     */
    public String getTarget() {
        if ((m_sTarget != null) && (!m_sTarget.equals(""))) return m_sTarget;
        else return "NONE";
    }

    /**
     * Treats a missing or empty method as GET, so only an explicit non-GET method selects POST.
     */
    public boolean isGetProtocol() {
        if ((m_sMethod == null) ||
            (m_sMethod.equals("")) ||
            (m_sMethod.equals("GET"))) return true;
        else return false;
    }

    public Hashtable getClientProtocol() { return m_ClientProtocol; }
    public Hashtable getServerProtocol() { return m_ServerProtocol; }

    /**
     * Returns null when there is no client record or the record body has no target entry.
     * Otherwise it builds a request for that target and copies every entry into it, the target
     * included, keeping list values as Vectors and the rest as Strings.
     */
    public milproto.Request makeClientRequest() {
        Map mProtocol = getClientProtocol();

        if (mProtocol == null) {
          logError("makeClientRequest:can't get client protocol");
          return null;
        }

        String sTarget = (String) mProtocol.get("target");

        if (sTarget == null) {
          logError("makeClientRequest:can't find target");
          return null;
        }

        milproto.Request mRequest = new milproto.Request(sTarget);

        if (mRequest == null) {
          logError("makeClientRequest:can't find target");
          return null;
        }

        Set keys = mProtocol.keySet();
        if (keys == null) {
          logError("makeClientRequest:no keys in milproto request");
          return null;
        }

        Iterator i = keys.iterator();

        while(i.hasNext()) {
          String sKey = (String) i.next();

          Object oValue = mProtocol.get(sKey);
          if (oValue == null) {
              logError("makeClientRequest:null oValue returned for key " + sKey);
          }
          else if (oValue instanceof Vector) {
            mRequest.put(sKey,(Vector)oValue);
          }
          else {
            mRequest.put(sKey,(String)oValue);
          }
        }

        return mRequest;
    }


    private void compareLog(String sStatus) {
        System.out.println(sStatus);
    }

    /**
     * Walks both lists to the longer length, filling missing items with (empty). The list name is
     * printed once, before the first mismatch. Example: file [a, b] against server [a] prints only
     * index 1, b against (empty).
     */
    private void compareVector(
                    String sName,
                    Vector fileValue,
                    Vector serverValue) {

        String sFileLine;
        String sServerLine;

        int nIndex = 0;
        boolean bKeyShown = false;

        int nMaxIndex = fileValue.size();
        if (serverValue.size() > nMaxIndex) nMaxIndex = serverValue.size();

        for (nIndex = 0; nIndex < nMaxIndex; nIndex++) {
            try {
                sFileLine = (String)fileValue.elementAt(nIndex);
            }
            catch (IndexOutOfBoundsException e) {
                sFileLine = "(empty)";
            }

            try {
                sServerLine = (String)serverValue.elementAt(nIndex);
            }
            catch (IndexOutOfBoundsException e) {
                sServerLine = "(empty)";
            }

            if (!sFileLine.equals(sServerLine)) {
                if (!bKeyShown) {
                    bKeyShown = true;
                    System.out.println(sName + " lists different");
                }

                System.out.println("File   line[" + nIndex + "]=" + sFileLine);
                System.out.println("Server line[" + nIndex + "]=" + sServerLine);
            }
        }

    }


    /**
     * Prints nothing when both values are absent or equal. A missing side shows as (NULL), and a
     * list on only one side shows as (LIST). When both are lists, they are compared item by item.
     */
    private void compareValues(
                    String sName,
                    Object oFileValue,
                    Object oServerValue) {

        if ((oFileValue == null) && (oServerValue == null)) {
            return;
        }
        else if (oFileValue == null) {
            if (oServerValue instanceof Vector) {
                compareLog(    sName
                               + ",file="
                               + "(NULL)"
                               + ",server="
                               + "(LIST)");
            }
            else {
                compareLog(    sName
                               + ",file="
                               + "(NULL)"
                               + ",server="
                               + (String)oServerValue);
            }
            return;
        }
        else if (oServerValue == null) {
            if (oFileValue instanceof Vector) {
                compareLog(    sName
                               + ",file="
                               + "(LIST)"
                               + ",server="
                               + "(NULL)");
            }
            else {
                compareLog(    sName
                               + ",file="
                               + (String)oFileValue
                               + ",server="
                               + "(NULL)");
            }
            return;
        }

        boolean bFileValueIsVector = oFileValue instanceof Vector;
        boolean bServerValueIsVector = oServerValue instanceof Vector;

        if (bFileValueIsVector && bServerValueIsVector) {
            compareVector(sName, (Vector) oFileValue, (Vector) oServerValue);
        }
        else if ((!bFileValueIsVector) && (!bServerValueIsVector)) {
            if (oFileValue.equals(oServerValue)) {
                return;
            }
            else {
                compareLog(    sName
                               + ",file="
                               + (String)oFileValue
                               + ",server="
                               + (String)oServerValue);
            }
        }
        else if (bFileValueIsVector) {
            compareLog(    sName
                           + ",file="
                           + "(LIST)"
                           + ",server="
                           + (String)oServerValue);
        }
        else {
            compareLog(    sName
                           + ",file="
                           + (String)oFileValue
                           + ",server="
                           + "(LIST)");
        }
    }

    /**
     * Keys found only in the logged record are not reported, since the loop runs over the reply's
     * keys. A missing logged record logs an error and compares nothing.
     */
    public void compareClientResponses(Map serverResponse) {
        Map mProtocol = getServerProtocol();
        Object oFileValue;
        Object oServerValue;

        if (mProtocol == null) {
          logError("compareClientResponses:can't get client protocol");
          return;
        }

        Set keys = serverResponse.keySet();
        if (keys == null) {
          logError("compareClientResponses:no keys in response from server");
          return;
        }

        Iterator i = keys.iterator();

        while(i.hasNext()) {
          String sKey = (String) i.next();

          oFileValue = mProtocol.get(sKey);
          oServerValue = serverResponse.get(sKey);

          compareValues(sKey, oFileValue, oServerValue);
        }
    }





    /**
     * Dry run without a server: for each file, prints every pair's client target and builds the
     * request without sending it. The NullPointerException handler covers a null client record.
     */
    public static void main(String[] args) {
        iiiopt opts = new iiiopt("Vsv",args);
        boolean bVerbose = false;
        boolean bShowXSLTDocument = false;

        MilprotoLogReader milprotoLogReader;

        if (opts.hasOption('V')) bVerbose = true;
        if (opts.hasOption('s')) bShowXSLTDocument = true;

        if (opts.hasOption('v')) {
            System.out.println(sVersion);
            System.exit(0);
        }

        // Without any file name, the usage text is printed and the program exits with status 0.
        if (opts.getArgumentCount() < 1) {
            usage();
            System.exit(0);
        }

        for (int i = 0; i < opts.getArgumentCount(); i++) {

            milprotoLogReader = new MilprotoLogReader(opts.getArgument(i));

            if (opts.hasOption('V')) milprotoLogReader.setLogFileReads(true);

            while (milprotoLogReader.getNextProtocolPair()) {
                String sTarget;
                try {
                    sTarget = (String)(milprotoLogReader.getClientProtocol().get(MilprotoLogReader.sTARGET));
                    if (sTarget == null) System.out.println("Bad protocol with no target");
                    else System.out.println("Target=" + sTarget);


                    milprotoLogReader.makeClientRequest();
                } catch (NullPointerException e) {
                    System.out.println("Bad protocol returned from milprotoLogReader.getClientProtocol");
                }
            }


        }

    }



    /**
     *  Display usage message
     */
    private static void usage() {
        System.out.println("Usage:  java MilprotoLogReader [options] filenames");
        System.out.println("             -V  " + "be verbose in output");
        System.out.println("             -v  " + "show version");
    }

}
