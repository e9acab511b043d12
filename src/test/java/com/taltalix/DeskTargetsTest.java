package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import centralserver.StandIn;

import com.taltalix.enums.EnumDueSlip;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.OutputTemplateFactory;
import com.taltalix.record.RecordID;

/**
 * Circulation desk jobs against the stand-in's sample data: a hold trapped on the holdshelf, its pickup-by date read and extended by
 * Modify Holds; the Check In tab's "Waive charges on items being checked in"; the amount each item has been charged
 * in Mark Damaged Items' list; a patron's due slip e-mailed and printed through its print template. (The patron browse's
 * view-only patron and Mark Damaged Items' status: CircProgramStartTest, on the display.)
 */
public class DeskTargetsTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): Mark Damaged Items' dialog is made on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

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

    private static String days(int n)
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, n);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "235959";
    }

    @Test(timeout = 60000)
    public void aTrappedHoldsPickupByDateIsReadAndExtended() throws Exception
    {
        RecordID kane = RecordID.getRecordID("b1000002");
        milholdqueue queue = milholdqueue.getInstance(kane);
        // John Doe's hold on Citizen Kane waits: it has no pickup-by date to extend.
        assertEquals(milholdqueue.ACTION_FAILED, queue.modifyHold(null, "p1000010", "main", "20240110090000", "",
            "20291231000000", "", "", "", new milholdqueue.HoldChanges(null, null, null, days(20), null, null), false, true, true));
        assertEquals("Cannot extend pickup date.", queue.getErrorMessage());
        // Picked up at West, it is filled by the West Branch copy checked in there.
        queue = milholdqueue.getInstance(kane);
        assertEquals(milholdqueue.ACTION_DONE, queue.modifyHold(null, "p1000010", "main", "20240110090000", "",
            "20291231000000", "", "", "", new milholdqueue.HoldChanges("west", null, null, null, null, null), false, true, true));
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckinMode(false, false);
        assertEquals("warning", circ.scanBarcodeGet("31234000000029", false).get("status"));
        assertEquals("done", circ.getwarning("i1000004", "yes").get("status"));
        // On the holdshelf it waits West's 10 days of Time to Holdshelf.
        String pud = (String) milstdprotocol.getPickupDate(kane.toString(), "p1000010").get("pickupdate");
        assertEquals(days(10), pud);
        queue = milholdqueue.getInstance(kane);
        assertEquals(milholdqueue.ACTION_DONE, queue.modifyHold(null, "p1000010", "west", "20240110090000", "",
            "20291231000000", pud, "", "", new milholdqueue.HoldChanges(null, null, null, days(20), null, null), false, true, true));
        assertEquals(days(20), milstdprotocol.getPickupDate(kane.toString(), "p1000010").get("pickupdate"));
        // A pickup-by date of today is refused.
        queue = milholdqueue.getInstance(kane);
        assertEquals(milholdqueue.ACTION_FAILED, queue.modifyHold(null, "p1000010", "west", "20240110090000", "",
            "20291231000000", days(20), "", "", new milholdqueue.HoldChanges(null, null, null, days(0), null, null), false, true, true));
        assertEquals("The Pick Up By date must be later than today's date.", queue.getErrorMessage());
        assertEquals(days(20), milstdprotocol.getPickupDate(kane.toString(), "p1000010").get("pickupdate"));
    }

    /** The fine (FINE) the Check In table shows for an item checked in on this connection. */
    private static String checkInFine(milcircprotocol circ, String barcode)
    {
        circ.clearCheckinTable();
        circ.setCheckinMode(false, false);
        circ.setCheckinNoHoldsMode(true);
        assertEquals("ok", circ.scanBarcodeGet(barcode, false).get("status"));
        circ.setCheckinNoHoldsMode(false);
        Map<?, ?> items = circ.getCheckedInItems(true);
        return (String) ((List<?>) items.get("FINE")).get(((List<?>) items.get("BARCODE")).indexOf(barcode));
    }

    @Test(timeout = 60000)
    public void checkInWaivesTheFinesOfItemsCheckedInWhenTicked() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        // Change Due Date shows the busy cursor on the client's main panel.
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        AppContext.getAppContext().setApp(app);
        // Ticked: John Doe's Pride and prejudice, due January 15, is checked in owing nothing.
        assertEquals("ok", circ.setCheckinFineOptions("waive", null).get("status"));
        assertEquals("$0.00", checkInFine(circ, "31234000000011"));
        circ.setCheckoutMode("checkout");
        circ.scanBarcodeGet("21234000000010", false);
        assertFalse(String.valueOf(circ.getFines().get("_recnum")).contains("i1000003"));
        // Checked out again and overdue, unticked, its fine is charged.
        circ.scanBarcodeGet("31234000000011", false);
        circ.alterDueDate("20261201235900", "i1000003");
        circ.checkoutDonePost();
        assertEquals("ok", circ.setCheckinFineOptions("add", null).get("status"));
        assertFalse("$0.00".equals(checkInFine(circ, "31234000000011")));
        AppContext.getAppContext().setApp(null);
    }

    @Test(timeout = 60000)
    public void markDamagedItemsListsWhatEachItemHasBeenCharged() throws Exception
    {
        // The Mark Damaged Items dialog's list as the Checked-Out Items tab opens it: Mary Roe's Pride
        // and prejudice has been charged its 15.00 rental; an item never charged shows none.
        milcircdamagedpanel panel = new milcircdamagedpanel(new java.awt.Frame());
        List<String> items = new ArrayList<String>();
        items.add("i1000006");
        items.add("i1000005");
        panel.setDamagedList(items);
        panel.pack();
        miltablemodel list = panel.getTableModel();
        assertEquals("15.00", list.getValueAt(0, "amount"));
        assertEquals("0.00", list.getValueAt(1, "amount"));
    }

    @Test(timeout = 60000)
    public void aDueSlipIsEmailedAndGivenToItsTemplate() throws Exception
    {
        // Mary Roe's Pride and prejudice, renewed: its slip entry as the Checked-Out Items tab adds it.
        DueSlip slip = DueSlip.getInstance(EnumDueSlip.AT_END_OF_CHECKOUT_RENEWAL, false);
        List<Object> list = new ArrayList<Object>();
        list.add(slip.new DueSlipData("31234000000045", "Pride and prejudice / Jane Austen.", "", "01-06-27", "", "",
                                      "Roe, Mary", RecordID.getRecordID("i1000006"), "Title|Pride and prejudice|Barcode|31234000000045"));
        milcircprotocol circ = new milcircprotocol();
        // The template's data: the patron, and the item a row.
        Map<?, ?> data = circ.getDueslipData(list, RecordID.getRecordID("p1000011"));
        assertTrue(String.valueOf(data.get("common_fields")).contains("p_name=Roe, Mary"));
        assertEquals("1", data.get("row_count"));
        assertTrue(String.valueOf(data.get("row_0")).contains("i_barcode=31234000000045"));
        // Printed on the workstation's printer (DueSlip.printLocal): the family's template filled from
        // that data as XML (JasperReports' XML data source) draws the patron and the item's line.
        DataSource xml = PrintTemplatesUtils.parseNoticesInformation(data);
        OutputTemplate template = OutputTemplateFactory.getImplementation().lookupTemplate(OutputType.DUE_SLIP,
            PrintTemplatesGuiUtils.getFirstTemplateFamilyName(OutputType.DUE_SLIP), "eng", DispositionType.PRINTER, "ANY");
        QueuedPrintJob job = template.print(xml);
        assertEquals(1, job.getPageCount());
        List<String> texts = new ArrayList<String>();
        for (JRPrintElement e : ((JasperPrint) job.getRenderedPrintJob()).getPages().get(0).getElements())
            if (e instanceof JRPrintText)
                texts.add(((JRPrintText) e).getFullText());
        assertEquals(java.util.Arrays.asList("Due slip", "Roe, Mary", "Pride and prejudice / Jane Austen.",
                                             "31234000000045  due 01-06-27"), texts);
        // E-mailed to John Doe's address (DueSlip.printEmail, disposition email_patron): the mail server keeps it.
        int kept = server.sentMail().size();
        assertEquals("ok", circ.printDueslip(list, RecordID.getRecordID("p1000010"), "_standard", "email_patron").get("status"));
        List<String> sent = server.sentMail();
        assertEquals(kept + 1, sent.size());
        assertEquals("john.doe@example.org|Due slip|Items checked out to Doe, John: Pride and prejudice / Jane Austen. (31234000000045), due 01-06-27;",
                     sent.get(kept));
        // Mary Roe has no address: hers is refused, and nothing is kept.
        assertEquals("error", circ.printDueslip(list, RecordID.getRecordID("p1000011"), "_standard", "email_patron").get("status"));
        assertEquals(kept + 1, server.sentMail().size());
    }
}
