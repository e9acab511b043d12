package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * A fine's details, as milcircfinespanel asks them for finedetaildialog (View > View Fine on a
 * patron's Fines tab): labelled lines, the charge adjustable, the amount owed its total; a charge
 * added by hand (Add Charge) and charges collected and waived.
 */
public class FineDetailTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // the fine's dialog is made for the screen
        System.setProperty("java.awt.headless", "false");
        server = new StandIn();
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void detailsOfAFine() throws Exception
    {
        Hashtable fine = new milcircprotocol().getDetailFine("1000123");
        assertEquals("1000123", fine.get("invoice"));
        assertEquals(Arrays.asList(" Invoice: 1000123", " Item: 31234000000029", " Title: Citizen Kane / RKO Radio Pictures.",
                                   " Assessed: 02-01-2024", "$ Overdue: 1.50", "# Amount Billed: 1.50", "= Amount Owed: 1.50"),
                     fine.get("detail_fine"));
        // an invoice that no fine has
        assertEquals("error", new milcircprotocol().getDetailFine("999").get("status"));
    }

    @Test(timeout = 30000)
    public void aChargeAddedByHandIsListedOnTheFinesTab() throws Exception
    {
        // Add Charge on John Doe's Fines tab, at the location it offers (the login's first).
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("main", circ.getChargeDfltLoc().get("location"));
        assertEquals("ok", circ.levyCharge("Lost library card", "$1.00", false, "main").get("status"));
        Hashtable fines = circ.getFines();
        assertEquals(Arrays.asList("OVERDUE", "MANUAL CHARGE"), fines.get("STATUS"));
        assertEquals(Arrays.asList("Citizen Kane / RKO Radio Pictures.", "Lost library card"), fines.get("TITLE"));
        // the item's location, and the location the charge was added at
        assertEquals(Arrays.asList("West Branch", "Main Library"), fines.get("LOCATION"));
        assertEquals(Arrays.asList("$1.50", "$1.00"), fines.get("AMT OWED"));
    }

    @Test(timeout = 30000)
    public void collectingAndWaivingChangeTheFinesAndReachFinesPaid() throws Exception
    {
        // Collect Money of $5.00 on the patron's $15.00 rental charge, then Waive Charges on the rest.
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        assertEquals("ok", circ.collectFines("1000124", "$5.00", false, "jsm", " ", "").get("status"));
        assertEquals(Arrays.asList("$10.00"), circ.getFines().get("AMT OWED"));
        assertEquals("ok", circ.collectFines("1000124", "$0.00", true, "jsm", " ", "").get("status"));
        assertEquals(Arrays.asList(), circ.getFines().get("AMT OWED"));
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("fineManager");
        com.taltalix.fine.stub.FinesPaidLimitCriteriaStub criteria = new com.taltalix.fine.stub.FinesPaidLimitCriteriaStub();
        criteria.setInvoiceNum(1000124);
        assertEquals(2, fines.getCountSelectedFinesPaid(criteria));
        assertEquals(0, new java.math.BigDecimal("10.00").compareTo(fines.getFinesPaidSummary(criteria).getTotalWaivedAmt()));
    }

    @Test(timeout = 30000)
    public void aPaymentOfAChargeAddedByHandIsListedInThePatronsFinesPaid() throws Exception
    {
        // Ann Poe pays $1.00 of a $2.00 charge added by hand (on no item); her Fines Paid lists it.
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000018", false).get("status"));
        assertEquals("ok", circ.levyCharge("Damaged card", "$2.00", false, "main").get("status"));
        String invoice = (String) ((java.util.List<?>) circ.getFines().get("_invoice")).get(0);
        assertEquals("ok", circ.collectFines(invoice, "$1.00", false, "jsm", " ", "").get("status"));
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("fineManager");
        com.taltalix.fine.stub.FinesPaidLimitCriteriaStub criteria = new com.taltalix.fine.stub.FinesPaidLimitCriteriaStub();
        criteria.setPatronKey(new com.taltalix.record2.RecordKey(com.taltalix.record2.RecordType.PATRON, 1000012, ""));
        java.util.List<com.taltalix.fine.FinesPaid> paid = new java.util.ArrayList<com.taltalix.fine.FinesPaid>(
            fines.getSelectedFinesPaid(criteria, com.taltalix.fine.FinesPaidSort.DATE_PAID, true));
        assertEquals(1, paid.size());
        assertEquals(0, new java.math.BigDecimal("1.00").compareTo(paid.get(0).getPaidNowAmt()));
        assertEquals(0, paid.get(0).getItemKey().getRecordNumber());
    }

    @Test(timeout = 30000)
    public void checkingInAnOverdueItemAssessesItsFine() throws Exception
    {
        // John Doe brings back Pride and prejudice (i1000003, due 2026-01-15; Books: 25 cents a day).
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(true, false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000011", false).get("status"));
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 1, 15), java.time.LocalDate.now());
        miltablemodel checkedIn = new miltablemodel(circ.getCheckedInItems(false));
        assertEquals(new money(days * 25).toString(), checkedIn.getValueAt(0, "amount"));
        // View Fine: its detail, then the charge adjusted to $5.00, which the check-in table and the Fines tab owe.
        String invoice = (String) checkedIn.getValueAt(0, "_invoice");
        java.util.List<?> detail = (java.util.List<?>) circ.getCheckinDetailFine(invoice).get("detail_fine");
        assertEquals(Arrays.asList(" Item: 31234000000011", "$ Overdue: " + new money(days * 25).toString().replace("$", "")),
                     Arrays.asList(detail.get(1), detail.get(4)));
        assertEquals("ok", circ.adjustCheckinFine(invoice, new java.util.Vector<Object>(Arrays.asList(
            new com.taltalix.sierraweb.ui.SWTextAmountField3(new com.taltalix.connect.money(500L)))), "jsm").get("status"));
        assertEquals("$5.00", new miltablemodel(circ.getCheckedInItems(false)).getValueAt(0, "amount"));
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        Hashtable fines = circ.getFines();
        assertEquals("$5.00", ((java.util.List<?>) fines.get("AMT OWED")).get(((java.util.List<?>) fines.get("_invoice")).indexOf(invoice)));
        // Waived, it leaves the Fines tab as it was.
        assertEquals("ok", circ.collectFines(invoice, "$0.00", true, "jsm", " ", "").get("status"));
        // an invoice that no fine has
        assertEquals("error", circ.getCheckinDetailFine("999").get("status"));
    }

    @Test(timeout = 30000)
    public void theDialogShownAgainForAFineWithoutGstOrReasonKeepsNoneOfTheLastOnes() throws Exception
    {
        // milcircfinespanel keeps one dialog: a fine with GST and a reason, then one with neither.
        finedetaildialog d = new finedetaildialog(new java.awt.Frame());
        d.setInvoice("1000123");
        d.setData(new java.util.Vector<Object>(Arrays.asList("& Overdue: 1.50", "^ GST: 0.15", "t Reason: damaged",
                                                             "= Amount Owed: 1.65")), false);
        d.pack();
        d.setData(new java.util.Vector<Object>(Arrays.asList("& Overdue: 2.00", "= Amount Owed: 2.00")), false);
        d.pack();
        assertEquals("", d.getReason());
        java.awt.Component amount = (java.awt.Component) d.getAmountFD().get(0);
        d.focusLost(new java.awt.event.FocusEvent(amount, java.awt.event.FocusEvent.FOCUS_LOST));
        d.dispose();
    }
}
