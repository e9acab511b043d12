/*
 * Replays client requests recorded in protocol log files against a live server and prints how each
 * server reply differs from the reply recorded in the log. main parses the options and builds one
 * simulator, whose constructor points the shared AppContext at the given host and port.
 * processFile then opens a MilprotoLogReader for each file. For each client/server record pair it
 * builds a request, sends it as GET or POST, prints the result through log, and hands the reply
 * back to the reader for comparison.
 */
package com.taltalix.house;

import com.taltalix.AppContext;
import com.taltalix.iiiopt;
import com.taltalix.milproto;

import java.util.Map;

/**
 * MilprotoClientSimulator.java
 *
 * This Class simulates a protocol client session from a log file.
 * The log file entries from the client are repeated to the server
 * and the responses are compared
 */

public class MilprotoClientSimulator {


    private static String sVersion = "165@(#) MilprotoClientSimulator.java 320.1@(#) 12/5/05 09:52:00";


    private String m_sHost;
    private String m_sPort;
    private boolean m_bVerbose;
    private milproto m_milproto;
    private MilprotoLogReader m_milprotoLogReader;


    /**
     * Sets the server address on the shared AppContext before the milproto client is created. A
     * non-numeric port makes Integer.parseInt throw NumberFormatException, so construction fails.
     */
    public MilprotoClientSimulator(String sHost, String sPort) {
        AppContext.initialize("milproto_client_simulator");
        AppContext oc = AppContext.getAppContext();

        oc.setServerIP(sHost);
        oc.setServerPort(Integer.parseInt(sPort));

        m_sHost = sHost;
        m_sPort = sPort;
        m_milproto = new milproto(1);
    }

    public void setVerbose(boolean bValue) {
        m_bVerbose = bValue;
    }


    public void log(Map mResponse) {
        String sTarget = (String)mResponse.get(MilprotoLogReader.sTARGET);
        String sStatus = (String)mResponse.get(MilprotoLogReader.sSTATUS);

        if (sTarget == null) sTarget = m_milprotoLogReader.getTarget();

        System.out.println(m_milprotoLogReader.getFileInfo()
                                + ":"
                                + sTarget);

        if (m_bVerbose) milproto.dump(mResponse, "milproto received");
    }


    /**
     * Each call replaces the reader, so log and the comparison refer to the file being processed.
     * The loop ends when the reader finds no further client record followed by a server record.
     */
    public void processFile(String sFileName) {
        milproto.Request milprotoRequest = new milproto.Request(sFileName);
        milproto.Request clientRequest;
        Map mServerResponse;

        m_milprotoLogReader = new MilprotoLogReader(sFileName);

        if (m_bVerbose) {
            m_milprotoLogReader.setLogFileReads(true);
        }

        while (m_milprotoLogReader.getNextProtocolPair()) {

            clientRequest = m_milprotoLogReader.makeClientRequest();

            if (m_bVerbose) {
                System.out.println("Sending protocol, pid=");
            }

            // A missing or empty method in the client header, or GET, sends a GET. Any other
            // method value sends a POST.
            if (m_milprotoLogReader.isGetProtocol()) {
                mServerResponse = m_milproto.sendGet(clientRequest);
            }
            else {
                mServerResponse = m_milproto.sendPost(clientRequest);
            }

            log(mServerResponse); 

            // Only keys present in the server's reply are checked against the logged server
            // record.
            m_milprotoLogReader.compareClientResponses(mServerResponse);
        }

    }


    public static void main(String[] args) {
        iiiopt opts = new iiiopt("h:p:Vsv",args);
        boolean bVerbose = false;

        String ahost = null;
        String aport = null;

        if (opts.hasOption('V')) bVerbose = true;

        if (opts.hasOption('h')) {
            ahost = opts.getOptionValue('h');
        }
        if (opts.hasOption('p')) {
            aport = opts.getOptionValue('p');
        }
        // -v is checked before the required options, so it prints the version even when nothing
        // else is given.
        if (opts.hasOption('v')) {
            System.out.println(sVersion);
            System.exit(0);
        }

        // Both -h and -p, plus at least one file name, are required. Otherwise usage is printed
        // and the program exits with status 0.
        if ((ahost == null) || (aport == null) || (opts.getArgumentCount() < 1)) {
            usage();
            System.exit(0);
        }

        MilprotoClientSimulator milprotoClientSimulator = new MilprotoClientSimulator(ahost,aport);

        if (opts.hasOption('V')) milprotoClientSimulator.setVerbose(true);

        // Files are replayed in command-line order through the same simulator and connection
        // settings.
        for (int i = 0; i < opts.getArgumentCount(); i++) {
            milprotoClientSimulator.processFile(opts.getArgument(i));
        }

    }



    /**
     *  Display usage message
     */
    private static void usage() {
        System.out.println("Usage:  java MilprotoClientSimulator [options] filenames");
        System.out.println("             -h host  " + "connect to host (required)");
        System.out.println("             -p port  " + "connect to host (required)");
        System.out.println("             -V       " + "be verbose in output");
        System.out.println("             -v       " + "show version");
    }

}
