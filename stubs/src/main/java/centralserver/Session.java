/*
 * Stand-in for the library's central server: one connection of a client (a launcher login that
 * becomes the client's permanent connection, or a single data request).
 */
package centralserver;

public class Session
{
    private static int lastPid = 0;

    /** When the connection opened (yyyyMMddHHmmss), where Session Statistics' session counts start. */
    final String opened = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
    /** The login name, set by /LOGIN or taken from the _origin of a request. */
    String username;
    /** The program that was launched (gargv0). */
    String program;
    /** For a data request that names no program: the one its client's permanent connection logged in with. */
    String clientProgram;
    /** Process id given to the client in SENDAPPLET, with the password it reconnects with. */
    int pid;
    String reconnectPassword;
    int acctunit;
    /** The initials the client set for this connection (set_initials). */
    String initials;
    /** The check-out mode (checkoutmode), and whether claims-returned notes are removed (removeclretnotes). */
    String checkoutMode;
    boolean removeClaimsReturnedNotes;
    /** The check-in mode (checkinmode): its options that were "yes" (patronpresent, printer, unwanted, depositcol). */
    java.util.Set<String> checkinMode = new java.util.HashSet<String>();
    /**
     * The items checked in since the check-in table was last cleared (clearcheckintable), each as
     * "item|patron" (the patron it was checked out to, empty when none).
     */
    java.util.List<String> checkedIn = new java.util.ArrayList<String>();
    /** The patron record this connection read last (the patron of check-out). */
    String patron;
    /** What a scanned item barcode does: "checkout", "checkin" or "renew" (the last mode target sent); "slscollections" (SLS Collections' requests): nothing. */
    String circMode;
    /** The items checked out or renewed for the patron since the patron came up (getcurrentitems). */
    java.util.List<String> currentItems = new java.util.ArrayList<String>();
    /** The item trapped for another patron's hold whose check-out waits for the operator's answer (getwarning). */
    String heldItem;
    /** The scan (scanbarcode's request) that waits for the operator's answer to its warning (proceedwithscanbarcode). */
    java.util.Map<String, Object> warnedScan;
    /** The resource-sharing item whose return (getunwantedinfo) or barcode (getitembarcode) waits for the operator's answer. */
    String virtualItem;
    /** The due date chosen to hold for the patron's next check-outs (setduedate with reuse), or null. */
    String reuseDueDate;
    /** The date check-ins are dated back to (setbackdate, yyyyMMdd). */
    String backdate;
    /** Check-ins' overdue fines are waived (checkinfineoptions waive): the initials of who allowed it ("" for the login's), else null. */
    String waiveCheckinFines;

    static synchronized int nextPid()
    {
        return ++lastPid;
    }

    public String toString()
    {
        return "session " + pid + " (" + username + ")";
    }
}
