package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;

import centralserver.StandIn;

/**
 * Rapid Update's Field box, as its panel fills it (editoptions of program milrapidup) from the
 * central-server stand-in: the fixed fields and variable-field tags offered for bibs; a record
 * type the options name no fields for offers none; Start changes the review file's records, and
 * Update Individual Record the keyed one.
 */
public class RapidUpdateFieldsTest
{
    @Test(timeout = 120000)
    public void rapidUpdateFields() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that rapidUpdateFields starts. */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void fieldBoxOffersTheOptionsFields() throws Exception
        {
            editoptions options = editoptions.getOptions("milrapidup");
            List<String> fixed = new ArrayList<String>();
            for (Object spec : options.getDispCodeFix(RecordType.BIB))
                fixed.add(FieldUtils.getFixnumStr(((FieldSpec.Fix) spec).getFixnum()));
            assertEquals("[26, 30]", fixed.toString());
            List<String> tags = new ArrayList<String>();
            for (Object spec : options.getDispCodeVar(RecordType.BIB))
                tags.add(String.valueOf(((FieldSpec.Var) spec).getTag()));
            assertEquals("t", tags.get(0));
            // patrons: no fields named for them
            assertEquals(0, options.getDispCodeFix(RecordType.PATRON).size());
        }

        @Test(timeout = 60000)
        public void vendorFieldReadsTheVendorTypedIn() throws Exception
        {
            // the Value box of the vendor fields (22, 42): fixed field 22 of a new order record
            VendorSelector vendor = new VendorSelector();
            vendor.setDefaultValue("acme");
            assertEquals("acme", vendor.getValue());
        }

        @Test(timeout = 60000)
        public void updateIndividualRecordChecksTheRecordNumberKeyed() throws Exception
        {
            // Update Individual Record's Record # field (focus lost): a record of the data is held
            // for the update; one the data lacks is refused ("Invalid Record Number").
            assertEquals("ok", milstdprotocol.validateOrderNumber(".b1000002").get("status"));
            assertEquals("error", milstdprotocol.validateOrderNumber(".b1000099").get("status"));
        }

        @Test(timeout = 60000)
        public void startUpdatesTheReviewFilesRecords() throws Exception
        {
            // Start on review file 1 with the command "30 Material Type = g"; a record the data
            // lacks is passed over
            java.util.Hashtable reply = milstdprotocol.updateReviewFile(new java.util.Vector(java.util.Arrays.asList(
                "b1000001", "b1000002", "b9999999")), new java.util.Vector(java.util.Arrays.asList("30|g|f")), null, null);
            assertEquals("ok", reply.get("status"));
            assertEquals("0", reply.get("couldnotupdate"));
            milproto.Request read = new milproto.Request("milrec_read");
            read.put("recnum", "b1000001");
            assertEquals(true, ((java.util.List) milproto.getPermanentConnection().sendPost(read).get("milrec_fldlist")).contains("30:g"));
        }

        @Test(timeout = 60000)
        public void updateIndividualRecordWritesTheCommandIntoTheKeyedItem() throws Exception
        {
            // Tools > Rapid Update Options > Update Individual Record on items: a barcode keyed
            // becomes its item (convertBarcode), which is checked and held, then Submit and quit.
            milproto.Request find = new milproto.Request("find_item_by_barcode");
            find.put("barcode", "31234000000029");
            assertEquals("i1000004", milstdprotocol.sendRequest(find).get("recnum"));
            assertEquals("ok", milstdprotocol.validateOrderNumber(".i1000004").get("status"));
            assertEquals("ok", milstdprotocol.sendRecordData(new java.util.Vector(java.util.Arrays.asList("79|west|f"))).get("status"));
            milstdprotocol.freeTheRecord(".i1000004");
            milproto.Request read = new milproto.Request("milrec_read");
            read.put("recnum", "i1000004");
            assertEquals(true, ((java.util.List) milproto.getPermanentConnection().sendPost(read).get("milrec_fldlist")).contains("79:west"));
            // a barcode no item has
            find.put("barcode", "999");
            assertEquals("error", milstdprotocol.sendRequest(find).get("status"));
        }
    }
}
