package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * A patron's resource-sharing items on the stand-in's resource-sharing system (data-innreach.txt),
 * through the desk's protocol as the patron's resource-sharing tab, Return Item and Check Out send
 * them: John Doe's tab lists his virtual items; one come without a barcode is given one, one
 * returned to its lending site is deleted; Return Item sends one back; one keyed by its record
 * number at check-out is given its barcode and checked out. The hold and transit slips are read as the
 * desk prints them (mccheckpanel.printSlip) on the receipt printer: the stand-in's file printer.
 */
public class InnReachItemsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-innreach.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    private static milcircprotocol patronUp()
    {
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckoutMode("checkout");
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        return circ;
    }

    /** The slip of a reply as the desk prints it on the receipt printer chosen: the server's file printer, to a file. */
    private static String printed(Map reply) throws Exception
    {
        // the machine's printers looked up, as the program does at its start
        com.taltalix.print.PrintServiceLoader.startLoadingPrinterServices();
        com.taltalix.print.PrintServiceLoader.blockUntilFinished();
        com.taltalix.print.Printer printer = (com.taltalix.print.Printer) com.taltalix.print.Printer.getServerPrinters(false).get(0);
        printer.setExternalName("slip" + System.nanoTime());
        milprinter.getReceiptPrinter().setPrinter(printer);
        File file = new File(milstdprotocol.getPrinterPath(printer.getServerID()), printer.getExternalName() + ".p");
        file.deleteOnExit();
        assertTrue(mccheckpanel.printSlip(reply, null));
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test(timeout = 30000)
    public void aVirtualItemWithoutBarcodeIsGivenOne() throws Exception
    {
        milcircprotocol circ = patronUp();
        assertTrue(String.valueOf(circ.getInnReach().get("_recnum")).contains("i1000101@nc"));
        // a barcode that another item has is refused
        assertEquals("error", circ.insertBarcode("i1000101@nc", "31234000001021", false).get("status"));
        Hashtable<String, Object> reply = circ.insertBarcode("i1000101@nc", "31234000001039", true);
        assertEquals("ok", reply.get("status"));
        assertEquals("[Main Library]", String.valueOf(reply.get("message")));
        // its hold slip has the item's call number and location
        String slip = printed(reply);
        assertTrue(slip, slip.contains("CALL NUMBER : PS2384 .M6 1851 main"));
        assertTrue(String.valueOf(circ.getInnReach().get("BARCODE")).contains("31234000001039"));
        circ.checkoutDonePost();
    }

    @Test(timeout = 30000)
    public void aReturnedVirtualItemIsDeleted() throws Exception
    {
        milcircprotocol circ = patronUp();
        // one still shipped to the patron stays
        assertEquals("error", circ.deleteInnReach("i1000102@nc").get("status"));
        assertEquals("ok", circ.deleteInnReach("i1000103@sc").get("status"));
        assertFalse(String.valueOf(circ.getInnReach().get("_recnum")).contains("i1000103@sc"));
        circ.checkoutDonePost();
    }

    @Test(timeout = 30000)
    public void returnItemSendsAnUnwantedItemBack() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        circ.setCheckinMode(false, false, true);
        // an item of this site is refused
        assertEquals("error", circ.scanBarcodePost("31234000000011", false).get("status"));
        Hashtable scanned = circ.scanBarcodePost("31234000001021", false);
        assertEquals("getunwantedinfo", scanned.get("status"));
        assertEquals("true", scanned.get("pcancel"));
        Hashtable returned = circ.sendUnwantedInfo(false, true, false);
        assertEquals("retdone", returned.get("status"));
        // its transit slip has the item's call number and location, and where it goes
        String slip = printed(returned);
        assertTrue(slip, slip.contains("CALL NUMBER : PS3048 .A1 1854 c.2 main") && slip.contains("Return to lending site sc"));
        assertTrue(String.valueOf(circ.getCheckedInItems(false).get("BARCODE")).contains("31234000001021"));
        circ.checkinDonePost();
    }

    @Test(timeout = 30000)
    public void aVirtualItemCheckedOutWithoutBarcodeGetsIt() throws Exception
    {
        milcircprotocol circ = patronUp();
        assertEquals("getitembarcode", circ.scanBarcodePost(".i1000102@nc", false).get("status"));
        // the barcode prompt cancelled: nothing is checked out
        assertEquals("error", circ.sendBarcodeInfo("", false).get("status"));
        assertEquals("getitembarcode", circ.scanBarcodePost(".i1000102@nc", false).get("status"));
        assertEquals("ok", circ.sendBarcodeInfo("31234000001047", false).get("status"));
        assertTrue(String.valueOf(circ.getCurrentItems().get("BARCODE")).contains("31234000001047"));
        circ.checkoutDonePost();
    }
}
