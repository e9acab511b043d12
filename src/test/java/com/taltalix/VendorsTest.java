package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taltalix.bool.BoolField;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.browse2.QueryDataLoader;
import com.taltalix.record.VendorRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import centralserver.StandIn;

/**
 * Go > Acquisitions > Vendors against the central-server stand-in: a VENDOR CODE search (the
 * browse's query on the vendor code, as its loader sends it) finds the vendor records by their
 * code's start, in code order, and a vendor record opens with its name and account; a code no
 * vendor has finds nothing and opens no record. A vendor's claim cycle offers the claim codes.
 * File > New Record > Vendor Record (the record options' primary_recs list v) creates a vendor from
 * the vendor template, found then by its code, whose code a second new vendor may not take. A
 * vendor's Invoices tab lists its invoices.
 */
public class VendorsTest
{
    @Test(timeout = 120000)
    public void vendors() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that vendors starts. */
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

        private static List<String> search(String code)
        {
            TargetSpec target = TargetSpec.builder().matchingRecordsOfType(RecordType.VENDOR)
                .matchingId(BoolField.V_CODE.getCode()).build();
            ReviewFileDefinition definition = ReviewFileDefinition.builder().retrievingRecordsOfType(RecordType.VENDOR)
                .matching(new TargetQuery(target, Term.builder().usingOperator(Operator.STARTS_WITH).withOperands(code).build()))
                .sortedBy("v," + BoolField.V_CODE.getCode()).build();
            List<String> found = new ArrayList<String>();
            for (RecordKey key : new QueryDataLoader().getBoolManager().findRecordsMatching(definition, 0, 5000))
                found.add(key.toString().substring(0, 8));
            return found;
        }

        @Test(timeout = 60000)
        public void codeSearchFindsAndOpensVendors() throws Exception
        {
            assertEquals("[v1000002, v1000003]", search("b").toString());
            assertEquals("[v1000001]", search("acme").toString());
            VendorRecord baker = VendorRecord.getVendorRecord(this, "baker");
            assertEquals("Baker Library Services", baker.getVendorName());
            assertEquals("BKR-7781", baker.getAcctNum());
            // the vendor of an order
            assertEquals("BT Library Supply", VendorRecord.getVendorRecord(this, "bt").getVendorName());
            // a code no vendor has
            assertEquals("[]", search("zz").toString());
            assertNull(VendorRecord.getVendorRecord(this, "zz"));
        }

        @Test(timeout = 60000)
        public void invoicesTabListsTheVendorsInvoices() throws Exception
        {
            // Vendors' Invoices tab (VoucherCard) loads acme's invoices by its record number; Find
            // Invoice Number looks a number up in them.
            com.taltalix.acq.invoice.VoucherTotalsTableModel model = new com.taltalix.acq.invoice.VoucherTotalsTableModel();
            java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
            model.addListener(new com.taltalix.acq.invoice.VoucherTotalsTableModel.Listener() {
                public void totalsEvent(com.taltalix.acq.invoice.VoucherTotalsTableModel.Event e) { loaded.countDown(); }
            });
            model.load(new java.util.Vector<String>(java.util.Arrays.asList("v1000001")));
            assertTrue(loaded.await(30, java.util.concurrent.TimeUnit.SECONDS));
            assertEquals(1, model.getRowCount());
            assertEquals(0, model.findRow("InvoiceNum", "INV-2024-0042"));
            assertEquals(-1, model.findRow("InvoiceNum", "INV-9"));
            assertEquals("acme n1000040 1", model.getValueAt(0, "_VendorCode") + " " + model.getValueAt(0, "InvRecNum")
                         + " " + model.getValueAt(0, "NumLines"));
        }

        @Test(timeout = 60000)
        public void claimCycleOffersTheClaimCodes() throws Exception
        {
            // a vendor's Claim Cycle (fixed field 138), as the record editor's Select Code offers it:
            // none, or a code of Claim Cycle Values by its name
            VendorRecord acme = VendorRecord.getVendorRecord(this, "acme");
            assertEquals("a", com.taltalix.text.FieldUtils.getContent(acme, "138"));
            com.taltalix.text.PopModelValidator cycle = (com.taltalix.text.PopModelValidator)
                com.taltalix.text.Validator.getFixFieldValidator(com.taltalix.common.fields.FieldSpecFactory.getFix("138"));
            List<String> offered = new ArrayList<String>();
            for (int i = 0; i < cycle.getModel().size(); i++)
                offered.add(cycle.getModel().getEntry(i).getCode() + " " + cycle.getModel().getEntry(i).getDescription());
            assertEquals("[- , a Monthly, b Bimonthly, w Weekly]", offered.toString());
        }

        @Test(timeout = 60000)
        public void newVendorIsCreatedAndItsCodeRefusedAgain() throws Exception
        {
            assertTrue(com.taltalix.editoptions.sharedInstance().isPrimaryRec(com.taltalix.record.RecordType.VENDOR, true));
            com.taltalix.record.WorkRec rec = newVendor("daw");
            com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.insertField(rec,
                com.taltalix.common.fields.FieldSpecFactory.getVar('t')), "Dawson Books");
            assertTrue(com.taltalix.record.RecordUtils.verifyRecord(rec, failures(new ArrayList<Object>()), true));
            assertEquals(0, com.taltalix.record.RecordUtils.createRecord(rec,
                new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            assertEquals("a", com.taltalix.text.FieldUtils.getContent(rec, "138"));
            assertEquals("Dawson Books", VendorRecord.getVendorRecord(this, "daw").getVendorName());
            // the code is taken now
            List<Object> said = new ArrayList<Object>();
            assertTrue(!com.taltalix.record.RecordUtils.verifyRecord(newVendor("daw"), failures(said), true));
            assertEquals("[Invalid vendor code., Vendor code already exists.]", said.toString());
        }

        /** A vendor from the vendor template with the code the new-record wizard asks for. */
        private com.taltalix.record.WorkRec newVendor(String code)
        {
            com.taltalix.record.WorkRec rec = com.taltalix.templt.TemplateUtils.getTemplate(this,
                com.taltalix.record.RecordType.VENDOR, "default").getRecord();
            com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.insertField(rec,
                com.taltalix.common.fields.FieldSpecFactory.getVar('c')), code);
            return rec;
        }

        private static com.taltalix.text.RecordVerifier.Handler failures(final List<Object> said)
        {
            return new com.taltalix.text.RecordVerifier.Handler()
            {
                public boolean ignore(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
                public boolean canCorrect(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
                public boolean correct(com.taltalix.text.RecordVerifier.Failure failure) { return false; }
                public void displayVerifyFailure(com.taltalix.text.RecordVerifier.Failure failure) { said.addAll(failure.getReason()); }
            };
        }
    }
}
