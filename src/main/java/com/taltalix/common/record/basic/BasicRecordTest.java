package com.taltalix.common.record.basic;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.record.RecordID;

/**
 * Special test tool for basic record transactions: demonstrates record reading
 * and writing routines as well as use of the ElementVisitor (for traversing
 * record data).
 */
public class BasicRecordTest {

    private MilAppConnection conn;

    private BasicRecordTest(MilAppConnection _c) { conn = _c; }

    // CONNECTION ---------------------------------------------------------------

    public static MilAppConnection testConnect(ServerInfo svrinfo, UserInfo userinfo)
    {
        // Any failure returns null, so callers must check the result before using it.
        MilAppConnection _c = MilAppConnection.create(svrinfo,userinfo);
        System.out.println("Opening connection to "+svrinfo.getHost()+":"+svrinfo.getPort()+" as "+userinfo.getUsername()+"...");
        MilAppConnection.Status status = _c.openConnection();
        if (status == MilAppConnection.Status.CONNECTED)
            System.out.println("    ... connected!");
        else if (status.getType() == MilAppConnection.Status.INVALID_ACCTUNIT) {
            // identify how many accounting units are allowed
            int maxunit = 0;
            // If the response or its "maxunit" value is missing, 0 is used, and the message reads
            // "need 1-0".
            if (status.getResponse() != null)
                maxunit = status.getResponse().getInt("maxunit",0);

            System.err.println("    ... invalid acctunit (need 1-"+maxunit+")");
            _c = null;
        }
        else {
            System.err.println("    ... failed to connect.");
            System.err.println("    response = "+status.getResponse());
            _c = null;
        }

        return _c;
    }

    // RECORD READING -----------------------------------------------------------

    public boolean testReadRecord(RecordID rid) {
        TestElementVisitor visitor = new TestElementVisitor();
        Object owner = "Test Owner";

        // open record for reading
        Record rec = RecordManager.Utils.openRead(conn,this,rid);
        // The load status is only printed. Traversal still runs, and is skipped only when the data
        // is null.
        RecordStatus status = RecordManager.Utils.loadRecord(rec, false);
        System.out.println(">>> load status for read = "+status);

        RecordData data = rec.getData();
        if (data != null) {
            // Walks from the root. Each next() dispatches the visitor callbacks below, which print
            // the element.
            visitor.setStart(data.getRoot());
            while (visitor.hasNext())
                visitor.next();
        }

        // cleanup
        rec.close();

        // Always returns true, so the result says nothing about whether the load succeeded.
        return true;
    }

    // RECORD WRITING -----------------------------------------------------------

    public boolean testWriteRecord(RecordID rid) {
        TestElementVisitor visitor = new TestElementVisitor();
        Object owner = "Test Owner";

        // open for writing, load & lock it
        Record rec = RecordManager.Utils.openWrite(conn,this,rid);
        // Loading a record opened for writing is what takes the lock. The 3s and 10s sleeps leave
        // time to observe it being held and then released.
        RecordStatus status = RecordManager.Utils.loadRecord(rec, false);
        System.out.println(">>> load status for write = "+status);

        // sleep for a little while to ensure that lock is in place.
        try { Thread.sleep(3000); } catch(Exception e) {}

        // unlock the record -- normally would wait until it was written
        RecordManager.Utils.unloadRecord(rec, RecordBusyState.UNBUSY);

        // re-sleep to delay before closing
        try { Thread.sleep(10000); } catch(Exception e) {}

        // force a close -- this would normally be done by the manager when
        // it exits, but it needs to be done manually during this test.
        rec.close();

        return true;
    }

    // CLEANUP AND EXIT ---------------------------------------------------------

    public void exit() {
        // disconnect the socket if one remains
        if (conn != null && conn.isConnected())
            conn.close();

        // Ends the JVM with status 0 once the socket is closed.
        System.exit(0);
    }

    // TRAVERSING A RECORD ------------------------------------------------------

    private static class TestElementVisitor extends ElementVisitor {

        TestElementVisitor() { }

        public void setStart(ElementVisitor.Visitable start) {
            super.setStart(start);
        }

        public void visit(ElementSpec elem) {
            System.out.println("visit("+elem+")");
        }

        public void visitFieldGroup(FieldGroupSpec fld) {
            System.out.println("visitFieldGroup("+fld+")");
            super.visitFieldGroup(fld);
        }

        public void visitFixField(FieldSpec.Fix ffld) {
            System.out.println("visitFixField("+ffld.getFixnum()+"="+ffld.getContent()+")");
        }

        public void visitVarField(FieldSpec.Var vfld) {
            System.out.println("visitVarField("+vfld.getTag()+"="+vfld.getContent()+")");
            // Subfields are visited only when the field is itself Visitable. Otherwise only the
            // field line prints.
            if (vfld instanceof ElementVisitor.Visitable)
                ((ElementVisitor.Visitable)vfld).startVisitor(this);
        }

        public void visitMARCField(FieldSpec.MARC mfld) {
            System.out.println("visitMARCField("+mfld.getTag()+":"+mfld.getMARCTag()+"="+mfld.getContent()+")");
            if (mfld instanceof ElementVisitor.Visitable)
                ((ElementVisitor.Visitable)mfld).startVisitor(this);
        }

        public void visitSubfield(ElementSpec.Subfld sfld) {
            System.out.println("visitSubfield("+sfld.getTag()+"="+sfld.getContent()+")");
        }
    }

    public static void usage() {
        // Exits with status 1, so a bad command line never reaches a connection attempt.
        System.err.println("Usage: BasicRecordTest <host>:<port>:<username>:<password>[:<initials>:<initpass>] <recID>");
        System.exit(1);
    }

    public static void main(String[] argv)
    {
        if (argv == null || argv.length < 2)
            usage();

        // set up server and user info from argv[0]
        String tokens[] = argv[0].split(":");
        if (tokens.length < 4)
            usage();

        ServerInfo svrinfo = new ServerInfo();
        svrinfo.setHost(tokens[0]);
        // A non-numeric port throws NumberFormatException here.
        svrinfo.setPort(Integer.parseInt(tokens[1]));
        svrinfo.setPersistent(true);

        UserInfo userinfo = new UserInfo();
        userinfo.setUsername(tokens[2]);
        userinfo.setUserPass(tokens[3]);
        // Initials are used only when both initials and initpass are given. A lone fifth token is
        // ignored.
        if (tokens.length > 5) {
            userinfo.setInitials(tokens[4]);
            userinfo.setInitPass(tokens[5]);
        }

        // create, open connection
        MilAppConnection conn = BasicRecordTest.testConnect(svrinfo, userinfo);
        if (conn == null) System.exit(1);

        // grab the ID from argv[1]
        RecordID rid = RecordID.Utils.createID(conn, argv[1]);

        // test methods
        BasicRecordTest test = new BasicRecordTest(conn);
        // Read runs before write, on the same connection.
        test.testReadRecord(rid);
        test.testWriteRecord(rid);

        // quit
        test.exit();
    }

}   // end of class BasicRecordTest
