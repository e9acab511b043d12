/*
 * Command-line harness that exercises a live server connection. main splits one argument of the
 * form host:port:username:password[:initials:initpass], sends an init request, opens a connection,
 * then runs each check against that shared connection, printing results, and finally exits. Checks
 * report problems on the console instead of throwing, so later checks still run.
 */
package com.taltalix.connect;

import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.resources.StringsResource;

import java.io.FileInputStream;

/**
 * Utility class for basic connection tests.
 */
public final class ConnectionTest {
    /**
     * The one connection every instance check reads from and that exit closes.
     */
    private MilAppConnection conn;

    private ConnectionTest(MilAppConnection conn) {
        this.conn = conn;
    }

    /**
     * Returns true even on failure; a mismatch is only printed to stderr.
     */
    public boolean testSetInitials(String initials, String initpass) {
        UserInfo newUser = new UserInfo();
        newUser.setInitials(initials);
        newUser.setInitPass(initpass);

        System.out.println("Current initials = " + conn.getInitials());
        Response response = conn.setUser(newUser);
        System.out.println("Initials now = " + conn.getInitials());

        // Compares the requested initials with what the connection reports after setUser.
        if (!initials.equals(conn.getInitials())) {
            System.err.println("testSetInitials() failed.");
            System.err.println("    response = " + response);
        }

        return true;
    }

    public void testTranslate(String key) {
        System.out.println("Translate '" + key + "' = '" + StringsResource.Utils.translate(conn, key) + "'");
    }

    public void testEO(String name, String dflt) {
        System.out.println("Value of '" + name + "' EO = '" + EOUtils.getString(conn, name, dflt) + "'");
    }

    public void testRecordTypeDisplay(RecordType rectype) {
        System.out.println("Display for " + rectype + " = " + RecordTypeResource.Utils.getDisplay(conn, rectype));
        System.out.println("Title display for " + rectype + " = " + RecordTypeResource.Utils.getTitleDisplay(conn, rectype));
        // Always checks VENDOR, whatever rectype was passed.
        System.out.println("Vendors are standard = " + RecordTypeResource.Utils.isStandard(conn, RecordType.VENDOR));
    }

    public void testFieldLabels() {
        System.out.println("Label for fixfld 01 = " + FieldsResource.Utils.getLabel(conn, "01"));
        System.out.println("Label for bib 't' field = " + FieldsResource.Utils.getLabel(conn, RecordType.BIB, 't'));
    }

    public void testSecureDataRequest() {
        try {
            // Reads a file named keystore from the working directory; a missing file or any other
            // failure lands in the catch below.
            conn.setSecureSocketFactory(ServerConnection.createSecureSocketFactory(new FileInputStream("keystore"), "KEYSTORE_PASSWORD".toCharArray()));
            Response response = conn.sendSecureDataRequest(new Request("varfld"));
            System.out.println("secure response = " + response);
        } catch (Throwable t) {
            System.out.println("Caught: " + t);
        }
    }

    public void exit() {
        // Closes only a connected connection, but the process exits with status 0 in every case.
        if (conn != null && conn.isConnected()) {
            conn.close();
        }
        System.exit(0);
    }


    /**
     * True only when a response arrived and reports OK status; a CommException is printed and
     * gives false.
     */
    public static boolean testInit(ServerInfo serverInfo) {
        Response response = null;
        try {
            response = MilAppConnection.sendInit(serverInfo);
        }
        catch (CommException e) {
            System.err.println(e);
        }

        if (response != null) {
            if (response.statusOK()) {
                System.out.println("testInit() succeeded:" + response);
                return true;
            }
            System.out.println("testInit() failed:" + response);
        }
        return false;
    }

    public static MilAppConnection testConnect(ServerInfo serverInfo, UserInfo userInfo) {
        MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
        System.out.println("Opening connection to " + serverInfo.getHost() + ":" + serverInfo.getPort() + " as " + userInfo.getUsername() + "...");
        MilAppConnection.Status status = conn.openConnection();
        // Success is matched against the CONNECTED constant, while failure kinds are told apart
        // through getType.
        if (status == MilAppConnection.Status.CONNECTED)
            System.out.println("    ... connected!");
        else if (status.getType() == MilAppConnection.Status.INVALID_ACCTUNIT) {
            int maxunit = 0;
            if (status.getResponse() != null) {
                // Without a response, maxunit stays 0 and the message reads "need 1-0".
                maxunit = status.getResponse().getInt("maxunit", 0);
            }

            System.err.println("    ... invalid acctunit (need 1-"+maxunit+")");
            // A null return tells main the connection failed.
            conn = null;
        }
        else {
            System.err.println("    ... failed to connect.");
            System.err.println("    response = " + status.getResponse());
            conn = null;
        }

        return conn;
    }

    public static void usage() {
        System.err.println("Usage: ConnectionTest <host>:<port>:<username>:<password>[:<initials>:<initpass>]");
        // Exits with status 1, so main never continues past a bad argument.
        System.exit(1);
    }

    public static void main(String[] args) {
        if (args == null || args.length < 1) {
            usage();
        }

        // "host:4000:user:pw" gives 4 tokens and no initials; 5 tokens also skip initials, since
        // both extra fields are required.
        String[] tokens = args[0].split(":");
        if (tokens.length < 4) {
            usage();
        }
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setHost(tokens[0]);
        // A non-numeric port throws NumberFormatException here.
        serverInfo.setPort(Integer.parseInt(tokens[1]));
        serverInfo.setPersistent(true);

        UserInfo userInfo = new UserInfo();
        userInfo.setUsername(tokens[2]);
        userInfo.setUserPass(tokens[3]);
        if (tokens.length > 5) {
            userInfo.setInitials(tokens[4]);
            userInfo.setInitPass(tokens[5]);
        }

        // The result is ignored, so connecting is attempted even if init failed.
        testInit(serverInfo);
        MilAppConnection conn = testConnect(serverInfo, userInfo);
        if (conn == null) System.exit(1);

        ConnectionTest test = new ConnectionTest(conn);

        // These fixed initials replace any given on the command line.
        test.testSetInitials("qa", "qa");
        test.testTranslate("E&xit");
        test.testEO("disp_code_var", "<not found>");

        test.testRecordTypeDisplay(RecordType.BIB);
        test.testFieldLabels();

        test.testSecureDataRequest();

        test.exit();
    }

}
