package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.money;
import com.taltalix.util.MilDenseTimestamp;

/**
 * Circulation's Notices (original protocol, NoticesPanel): the options, then overdue notices
 * prepared, counted, listed and sent to the printer through the notices protocol, as the panel asks for them.
 */
public class NoticesTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        StandInSession.start(server);
        milnoticesprotocol.m_Milproto = milproto.getPermanentConnection();
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    /** A job as NoticesPanel fills it for the criteria shown: the type, all locations, no limits. */
    private static NoticesJob job(String type)
    {
        NoticesJob job = new NoticesJob();
        job.setNoticeType(type);
        job.setChargeAfterDate(new MilDenseTimestamp(""));
        job.setChargeBeforeDate(new MilDenseTimestamp(""));
        job.setTransferAfterDate(new MilDenseTimestamp(""));
        job.setTransferBeforeDate(new MilDenseTimestamp(""));
        job.setChargeAmountMin(new money("0"));
        job.setChargeAmountMax(new money("0"));
        return job;
    }

    @Test(timeout = 30000)
    public void overdueNoticesArePreparedForItemsPastTheirDueDate() throws Exception
    {
        assertEquals(0, milnoticesprotocol.getVersion());
        Hashtable init = milnoticesprotocol.doNoticesInit();
        assertEquals("ok", init.get("status"));
        assertEquals("3", init.get("odues_max_level"));

        assertEquals("ok", milnoticesprotocol.doCompileInit(job("odue"), null, null, "0").get("status"));
        Hashtable poll = milnoticesprotocol.doCompilePoll();
        assertEquals("ok", poll.get("status"));
        Hashtable counts = milnoticesprotocol.doGetFileCounts();
        // i1000003, due 2026-01-15, is checked out to p1000010, whose notice preference is e-mail;
        // i1000008, due 2026-06-01, to p1000012, who has none: print
        assertEquals("1", counts.get("eml_count"));
        assertEquals("1", counts.get("eml_notices_count"));
        assertEquals("1", counts.get("prt_count"));
        Hashtable query = milnoticesprotocol.doQuery(0, 50, "email");
        assertEquals("1", query.get("total"));
        String notice = (String) ((List<?>) query.get("mesgs")).get(0);
        assertTrue(notice, notice.contains("Doe, John") && notice.contains("Pride and prejudice") && notice.contains("i1000003"));
        assertEquals("1", milnoticesprotocol.doQuery(0, 50, "print").get("total"));

        // hold pickup notices: no hold is waiting on the shelf
        milnoticesprotocol.doCompileInit(job("holdpickup"), null, null, "0");
        assertEquals("0", milnoticesprotocol.doGetFileCounts().get("prt_count"));
        assertEquals("ok", milnoticesprotocol.doNoticesClear().get("status"));
    }

    @Test(timeout = 30000)
    public void itemPagingListsTheHeldTitlesItemOnTheShelfAtTheLocation() throws Exception
    {
        // John Doe's hold on b1000002 can be filled by i1000004, on the shelf at west
        NoticesJob job = job("itempagelist");
        job.setLocation("west");
        assertEquals("ok", milnoticesprotocol.doCompileInit(job, null, null, "0").get("status"));
        assertEquals("1", milnoticesprotocol.doGetFileCounts().get("prt_count"));
        String notice = (String) ((List<?>) milnoticesprotocol.doQuery(0, 50, "print").get("mesgs")).get(0);
        assertTrue(notice, notice.contains("i1000004") && notice.contains("Doe, John") && notice.contains("31234000000029"));
        job.setLocation("main");
        milnoticesprotocol.doCompileInit(job, null, null, "0");
        assertEquals("0", milnoticesprotocol.doGetFileCounts().get("prt_count"));
        assertEquals("ok", milnoticesprotocol.doNoticesClear().get("status"));
    }

    @Test(timeout = 30000)
    public void sentOverdueNoticesGoToTheChosenPrinter() throws Exception
    {
        assertEquals("ok", milnoticesprotocol.doCompileInit(job("odue"), null, null, "0").get("status"));
        // Move To Print Queue: the e-mail notice goes to print, which is then listed and sent.
        assertEquals("ok", milnoticesprotocol.doChangeSendMethod("email", null).get("status"));
        assertEquals("2", milnoticesprotocol.doQuery(0, 50, "print").get("total"));
        // No form printer chosen: the panel says the notices failed to print.
        assertEquals("error", milnoticesprotocol.doPrintInit(1, false, false).get("status"));
        // the file printer chosen, synced with the server as the printer chooser does
        com.taltalix.print.Printer printer = (com.taltalix.print.Printer) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        printer.setExternalName("notices" + System.nanoTime());
        printer.syncWithServer(null);
        java.io.File file = new java.io.File(milstdprotocol.getPrinterPath(printer.getServerID()), printer.getExternalName() + ".p");
        file.deleteOnExit();
        assertEquals("ok", milnoticesprotocol.doPrintInit(1, false, false).get("status"));
        String printed = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(printed, printed.startsWith("OVERDUE NOTICE\nDoe, John\n12 Main Street\nSpringfield\n")
                            && printed.contains("Pride and prejudice / Jane Austen.  PR4034 .P7 1813  31234000000011"));
        assertEquals("ok", milnoticesprotocol.doNoticesClear().get("status"));
    }

    @Test(timeout = 30000)
    public void emailNoticesAreSentToThePatronsAddress() throws Exception
    {
        assertEquals("ok", milnoticesprotocol.doCompileInit(job("odue"), null, null, "0").get("status"));
        assertEquals("1", milnoticesprotocol.doQuery(0, 50, "email").get("total"));
        // John Doe up at the desk: his record is in use, so his notice is not sent.
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("ok", milnoticesprotocol.doPrintInit(1, false, false).get("status"));
        assertEquals("0", milnoticesprotocol.doPrintPoll().get("sent_count"));
        assertTrue(((List<?>) milnoticesprotocol.getBusyMessage(0, 30).get("mesgs")).get(0).toString().contains("Doe, John"));
        assertTrue(((List<?>) milnoticesprotocol.getNotPrintedMessage(0, 30).get("mesgs")).get(0).toString().contains("31234000000011"));
        assertEquals("0", milnoticesprotocol.getEmailedMessage(0, 30).get("total"));
        circ.checkoutDonePost();
        assertEquals("ok", milnoticesprotocol.doPrintInit(1, false, false).get("status"));
        assertEquals("1", milnoticesprotocol.doPrintPoll().get("sent_count"));
        assertEquals("0", milnoticesprotocol.getBusyMessage(0, 30).get("total"));
        // the Emails tab lists the notice sent, as the mail kept it: to the patron's address, with its item
        Hashtable sent = milnoticesprotocol.getEmailedMessage(0, 30);
        assertEquals("1", sent.get("total"));
        String mail = (String) ((List<?>) sent.get("mesgs")).get(0);
        assertTrue(mail, mail.contains("Doe, John") && mail.contains("john.doe@example.org") && mail.contains("31234000000011"));
        // cleared once sent
        assertEquals("ok", milnoticesprotocol.doPrintOkInit(null).get("status"));
        assertEquals("0", milnoticesprotocol.doGetFileCounts().get("eml_count"));
        assertEquals("ok", milnoticesprotocol.doNoticesClear().get("status"));
    }

    /** John Doe's notice preference (fixed field 268) saved as the record editor saves it. */
    private void setNoticePref(String pref) throws Exception
    {
        com.taltalix.record.WorkRec patron = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("p1000010"), com.taltalix.record.WorkRec.Op.WRITE);
        patron.load();
        com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.getFixField(patron,
            com.taltalix.common.fields.FieldSpecFactory.getFix("268")), pref);
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(patron, com.taltalix.record.WorkRec.BusyState.UNBUSY,
            new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
    }

    @Test(timeout = 30000)
    public void phoneNoticesAreQueuedAsCallsToThePatronsPhone() throws Exception
    {
        // notices_by_phone is set: phone notices are offered.
        assertEquals("1", milnoticesprotocol.doNoticesInit().get("offer_tns"));
        setNoticePref("p");
        try
        {
            assertEquals("ok", milnoticesprotocol.doCompileInit(job("odue"), null, null, "0").get("status"));
            Hashtable counts = milnoticesprotocol.doGetFileCounts();
            assertEquals("1", counts.get("tel_count"));
            assertEquals("1", counts.get("tel_notices_count"));
            assertEquals("0", counts.get("eml_count"));
            assertEquals("1", milnoticesprotocol.doQuery(0, 50, "tns").get("total"));
            assertEquals("ok", milnoticesprotocol.doPrintInit(1, false, false).get("status"));
            assertEquals("1", milnoticesprotocol.doPrintPoll().get("sent_count"));
            // View > Teleforms lists the call queued to his phone, for the overdue item.
            com.taltalix.circ.tns.TeleformLogPanel panel = new com.taltalix.circ.tns.TeleformLogPanel(
                com.taltalix.record.RecordID.getRecordID("p1000010"), null, new java.awt.Dimension(900, 300));
            java.lang.reflect.Field field = com.taltalix.circ.tns.TeleformLogPanel.class.getDeclaredField("im_Model");
            field.setAccessible(true);
            javax.swing.table.TableModel model = (javax.swing.table.TableModel) field.get(panel);
            assertEquals(3, model.getRowCount());
            assertEquals("555-0100", model.getValueAt(2, 1));
            assertEquals("31234000000011", model.getValueAt(2, 6));
            assertEquals("Queued", model.getValueAt(2, 7));
            // a call is queued as an overdue one: his statement of checked-out items is printed
            milnoticesprotocol.doCompileInit(job("prcheckouts"), null, null, "0");
            assertEquals("0", milnoticesprotocol.doGetFileCounts().get("tel_count"));
            assertEquals("ok", milnoticesprotocol.doNoticesClear().get("status"));
        }
        finally
        {
            setNoticePref("z");
        }
    }
}
