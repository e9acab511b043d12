package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * Acquisitions' funds through milpayprotocol against the central-server stand-in, as the Funds
 * screen's Activity tab and fiscal close call them: the fund activity report and its style sheet,
 * and posting a pay session; fiscal close's export, clearing of funds, changing the funds of orders and fund adjustments, posted; the Invoice, Funds and Fiscal Close modes behind has_funds; fiscal close's steps as tabs that open one by one; and the Orders
 * screen's range find; an order's Selection List tab (on the display, DISPLAY) and its Record tab's location and fund names.
 */
public class AcquisitionsTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the tab's panel needs the screen.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=milacq", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void activityReportShowsEachFundsPaymentsThroughItsStyleSheet() throws Exception
    {
        milpayprotocol pay = milpayprotocol.getInstance();
        Map report = pay.getActivityFundReports(0, 5, true);
        List funds = (List) report.get("activities");
        assertEquals(3, funds.size());
        assertEquals("2", report.get("fund_end"));

        String url = pay.getFundActivityXslUrl();
        assertTrue(url, url.contains(":" + server.dataPort + "/"));
        Transformer xsl = TransformerFactory.newInstance().newTransformer(new StreamSource(new URL(url).openStream()));
        StringWriter html = new StringWriter();
        xsl.transform(new StreamSource(new StringReader((String) funds.get(0))), new StreamResult(html));
        assertTrue(html.toString(), html.toString().contains("Adult Books"));
        assertTrue(html.toString(), html.toString().contains("45.00"));

        assertEquals("1002", pay.getPrevLastVouchers().get("last_vouch"));
        assertTrue(pay.fundHasActivity("adult"));
        assertFalse(pay.fundHasActivity("nosuchfund"));
    }

    @Test
    public void fiscalClosePostsAPaySessionOnce()
    {
        milpayprotocol pay = milpayprotocol.getInstance();
        Hashtable step1 = pay.postStep1("js", "FY2024");
        assertEquals("ok", step1.get("status"));
        assertTrue(String.valueOf(step1.get("messages")), String.valueOf(step1.get("messages")).contains("inv1002"));
        // the encumbrance register under the page heading: o1000042's two copies at 18.00 released, 36.00 paid
        List<?> register = (List<?>) step1.get("print");
        assertEquals("FY2024", register.get(0));
        assertTrue(register.toString(), register.contains("  o1000042  fund juv  copies 2  encumbrance 36.00  paid 36.00"));
        // the invoice register once, with each invoice's amounts: 61.00 + 2.00 + 1.50 and 12.00 - 1.00
        register = (List<?>) pay.postStep2a("js", false).get("print");
        assertEquals("FY2024", register.get(0));
        assertTrue(register.toString(), register.contains("  subtotal 61.00  shipping 2.00  tax 1.50  discount 0.00  total 64.50"));
        assertEquals("TOTAL 75.50", register.get(register.size() - 1));
        assertEquals(null, pay.postStep2b("js").get("print"));
        assertEquals("true", pay.postStep2a("js", false).get("stepalreadydone"));
        assertEquals("ok", pay.postStep2a("js", true).get("status"));
        assertEquals("ok", pay.postStep6("js").get("status"));
        assertEquals("error", pay.postStep1("js", "FY2024").get("status"));
        assertEquals("error", pay.postStep1("nosuchsession", "FY2024").get("status"));
    }

    @Test
    public void fiscalCloseExportsClearsAndAdjustsTheFunds() throws Exception
    {
        milpayprotocol pay = milpayprotocol.getInstance();
        // step 2's Export: each fund's activity as the export's tab-separated lines
        Transformer far = TransformerFactory.newInstance().newTransformer(new StreamSource(new URL(pay.getExportFarXslUrl()).openStream()));
        StringWriter lines = new StringWriter();
        far.transform(new StreamSource(new StringReader((String) ((List) pay.getActivityFundReports(0, 1, true).get("activities")).get(0))),
                      new StreamResult(lines));
        assertTrue(lines.toString(), lines.toString().startsWith("adult\tAdult Books\t20240115\tPayment\t1001\t\t\t\t45.00\t"));

        // step 4 clears the media fund's expenditure: the fund file reads it back as 0
        Hashtable options = new Hashtable();
        for (String option : new String[] { "copy_structure", "save_history", "zero_orders", "zero_payments" })
            options.put(option, Boolean.FALSE);
        java.util.Vector funds = new java.util.Vector(java.util.Arrays.asList("media|false|true|false"));
        assertEquals("ok", pay.sendZeroFundRequest(options, funds).get("status"));
        com.taltalix.acq.FundLoader loader = new com.taltalix.acq.FundLoader();
        loader.loadFunds();
        int media = ((Integer) loader.getFundHash().get("media")).intValue();
        assertEquals(0, new com.taltalix.connect.money((String) loader.getFundModel().getValueAt(media, loader.getFundModel().findColumn("expend"))).valueOf());

        // step 5: an adjustment finished with saving is read back when the tab is entered again
        FundAdjustTableModel adjust = new FundAdjustTableModel();
        adjust.loadData(loader.getFundRoot(), loader.getFundHash(), loader.getFundModel());
        adjust.loadPayfileFundDeltas();
        assertTrue(adjust.hasPayfileLock());
        FundDelta delta = new FundDelta();
        delta.setFund("juv", 2);
        delta.setDeltaType(FundDelta.APPRO);
        delta.setAmount(new com.taltalix.connect.money(25000));
        assertEquals("ok", adjust.sendToPayWork(delta).get("status"));
        assertEquals("ok", adjust.closeAdjust(true).get("status"));
        FundAdjustTableModel again = new FundAdjustTableModel();
        again.loadData(loader.getFundRoot(), loader.getFundHash(), loader.getFundModel());
        again.loadPayfileFundDeltas();
        assertTrue(again.hasOldFundDeltas());
        assertEquals(25000, ((FundDelta) again.getFundDeltas("juv").get(0)).getAmount().valueOf());

        // with two years kept, Change Funds in Orders moves the adult orders of a range to juv, and
        // their encumbrance (24.95 and 31.00) as adjustments
        Hashtable realloc = new Hashtable();
        for (String option : new String[] { "is_auto", "is_tranfer", "is_copy", "is_change_partials" })
            realloc.put(option, Boolean.valueOf(!option.equals("is_copy")));
        realloc.put("range", "o1000074-1000075");
        List details = (List) pay.sendReallocRequest(realloc, new java.util.Vector(java.util.Arrays.asList("adult|juv", "media|"))).get("realloc_details");
        assertEquals(2, details.size());
        assertTrue(details.toString(), details.get(0).toString().startsWith("o1000074"));
        FundAdjustTableModel moved = new FundAdjustTableModel();
        moved.loadData(loader.getFundRoot(), loader.getFundHash(), loader.getFundModel());
        moved.loadPayfileFundDeltas();
        List juv = moved.getFundDeltas("juv");
        assertEquals(5595, ((FundDelta) juv.get(1)).getAmount().valueOf() + ((FundDelta) juv.get(2)).getAmount().valueOf());

        // step 5's Post (the session .0adjust): the adjustments go into the funds, juv's appropriation
        // read back 250.00 more as the Funds tab loads it; posted once, so a second posting is refused
        int row = ((Integer) loader.getFundHash().get("juv")).intValue(), appro = loader.getFundModel().findColumn("appro");
        long before = new com.taltalix.connect.money((String) loader.getFundModel().getValueAt(row, appro)).valueOf();
        assertEquals("ok", pay.postStep6(".0adjust").get("status"));
        loader = new com.taltalix.acq.FundLoader();
        loader.loadFunds();
        assertEquals(before + 25000, new com.taltalix.connect.money((String) loader.getFundModel().getValueAt(row, appro)).valueOf());
        assertEquals("error", pay.postStep1(".0adjust", "FY2026").get("status"));
    }

    /** A click on a tab button as the mouse gives it: entering, pressing, releasing. */
    private static void click(SierraTabButton button)
    {
        for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void anAcknowledgementsTabWithoutTitleClosesWithItsContent()
    {
        // Acknowledgements' Preview tab: a SierraTabPanel built with no label, then closed
        SierraTabPanel preview = new SierraTabPanel(null, new javax.swing.JScrollPane());
        preview.close();
        assertEquals(0, preview.getComponentCount());
    }

    @Test
    public void fiscalCloseStepsAfterTheCurrentOneWaitForNext()
    {
        // the tabs as MilFisCloseMode lays them out: the steps after the current one disabled
        iiitabpane tabs = new iiitabpane();
        tabs.addTab("POSTALL", "1.Post All", new iiipanel());
        tabs.addTab("FUND_ACTIVITY", "2.Fund Activity", new iiipanel());
        tabs.addTab("REPORTS", "3.Reports", new iiipanel());
        tabs.setSelectedIndex(0);
        tabs.setEnabledAt(1, false);
        tabs.setEnabledAt(2, false);

        click(tabs.tabPane.getButtonAt(2));
        assertEquals(0, tabs.getSelectedIndex());

        // Next enables the following step and selects it
        tabs.setEnabledAt(1, true);
        tabs.setSelectedIndex(1);
        assertEquals(1, tabs.getSelectedIndex());
        click(tabs.tabPane.getButtonAt(0));
        assertEquals(0, tabs.getSelectedIndex());
    }

    @Test
    public void invoiceFundsAndFiscalCloseStayBehindHasFunds()
    {
        // milacq's Invoice, Funds and Fiscal Close modes: the system has not bought funds (has_funds 0)
        assertFalse(milpaypanel.INVOICES_MODE.isAvailable());
        assertFalse(milpaypanel.FUNDS_MODE.isAvailable());
        assertFalse(milpaypanel.FISCALCLOSE_MODE.isAvailable());
    }

    @Test
    public void importInvoicesUpdateIdWritesTheInvoicesVendorIdsIntoItsOrders()
    {
        // Accept/Reject's Tools > Update ID (venid_fld): the vendor IDs the invoice gives go into
        // its orders; o1000020's record then shows its Vendor ID.
        milpayprotocol pay = milpayprotocol.getInstance();
        assertEquals("s", EOFactory.getEOString("venid_fld", ""));
        assertEquals("ok", pay.updateApprevVenid(java.util.Arrays.asList("acme0301.inv")).get("status"));
        com.taltalix.record.OrderRecord order = (com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000020), com.taltalix.record.WorkRec.Op.READ);
        order.load();
        // the field as the record's view labels it (FieldGroupView)
        com.taltalix.text.VarField id = com.taltalix.text.FieldUtils.getVarField(order, 's');
        assertEquals("Vendor ID", id.getLabel());
        assertEquals("ACM-PP-0117", id.getContent());
        // an invoice that is not awaiting acceptance is refused
        assertEquals("error", pay.updateApprevVenid(java.util.Arrays.asList("acme0399.inv")).get("status"));
    }

    @Test
    public void receiveMarksTheOrdersCopyReceivedAndSavesIt()
    {
        // Receive's Receive Copies tab (RecCopyTab): the order's received-copies fields, one dated
        com.taltalix.record.RecordID id = new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000041);
        com.taltalix.record.OrderRecord order = (com.taltalix.record.OrderRecord)
            com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.WRITE);
        order.load();
        com.taltalix.text.RecCopiesField copy = (com.taltalix.text.RecCopiesField) order.getRecCopiesFields(false).get(0);
        assertEquals("west", copy.getSubLocation());
        assertEquals(null, copy.getSubDate());
        copy.setSubfield(com.taltalix.text.RecCopiesField.SUBFLD_RECDATE, 0, "12-15-2026");
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(order, com.taltalix.record.WorkRec.BusyState.LEAVEBUSY,
            new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
        com.taltalix.record.OrderRecord saved = (com.taltalix.record.OrderRecord)
            com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.READ);
        saved.load();
        assertEquals("12-15-2026", ((com.taltalix.text.RecCopiesField) saved.getRecCopiesFields(false).get(0)).getSubDate());
        // an order with no copies to receive lists none
        com.taltalix.record.OrderRecord other = (com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000042), com.taltalix.record.WorkRec.Op.READ);
        other.load();
        assertEquals(null, other.getRecCopiesFields(false));
    }
    @Test
    public void selectionListTabListsTheOrdersLocationFundAndCopies()
    {
        // The order's Selection List tab (SelectionListTab) sets the order on its MultiLocFundPanel.
        com.taltalix.record.OrderRecord order = (com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000042), com.taltalix.record.WorkRec.Op.READ);
        order.load();
        MultiLocFundPanel panel = new MultiLocFundPanel();
        panel.setRecord(order);
        List<Object> printed = new java.util.ArrayList<Object>();
        panel.addPrintData(printed);
        // e-price, change, column names, then one row: location, fund, copies and their price
        assertEquals(4, printed.size());
        assertEquals(java.util.Arrays.asList("1", "main ", "juv  ", "1", "$18.00"), printed.get(3));
    }
    @Test
    public void orderRecordTabNamesTheLocationAndFundOfItsCodes()
    {
        // The Record tab's fixed fields (RecordDocumentBuilder): a multi field's single code with its name
        com.taltalix.record.OrderRecord order = (com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000042), com.taltalix.record.WorkRec.Op.READ);
        order.load();
        String location = com.taltalix.text.FieldUtils.getContent(order, com.taltalix.common.fields.FieldSpecFactory.getFix("02"));
        String fund = com.taltalix.text.FieldUtils.getContent(order, com.taltalix.common.fields.FieldSpecFactory.getFix("12"));
        assertEquals("Main Library", fixcodes.getInstance().getDescription("02", location));
        assertEquals("Juvenile Books", fixcodes.getInstance().getDescription("12", fund));
        // a code the location list lacks has no name
        assertEquals(null, fixcodes.getInstance().getDescription("02", "zz"));
    }

    @Test
    public void orderFieldEditorsFormatTheForeignPriceAndCountTheCopiesPaid()
    {
        // Edit Field on an order's estimated price (fixfldpopupeditor): the price in the order's
        // foreign currency (its x field, eur) is written with that currency's code.
        assertEquals("EUR ", forcurinfo.getMoneyFormatter("eur").getMoneyFmt().getSymbol());
        // a currency the accounting unit lacks is written in the local format
        assertEquals("$", forcurinfo.getMoneyFormatter("xyz").getMoneyFmt().getSymbol());
        // Edit Field on its location (combinedmultifldeditor): the copies paid on the pay
        // sessions' invoices, which the copies kept may not fall below (o1000042: 2 on inv1001).
        assertEquals(2, milpayprotocol.getInstance().getPaidCopiesTot("o1000042"));
    }

    @Test
    public void anOrdersBibListsTheOrderAmongItsOrders()
    {
        // An order found by its number opens on its bib (ILSPanel.determineParentRecord), showing
        // the order among the bib's links.
        com.taltalix.record.OrderRecord order = (com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000074), com.taltalix.record.WorkRec.Op.READ);
        order.load();
        com.taltalix.record.WorkRec bib = com.taltalix.record.WorkRec.getRecord(this, order.getParentID(), com.taltalix.record.WorkRec.Op.READ);
        bib.load();
        List<Object> ids = new java.util.ArrayList<Object>();
        for (Object link : bib.getDocument().getLinks().getLinksOfType(com.taltalix.record.RecordType.ORDER))
            ids.add(((com.taltalix.common.record.RecordLink) link).getRecordID());
        assertEquals(java.util.Arrays.asList(new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000020),
            order.getRecordID()), ids);
    }

    @Test
    public void foreignCurrencyPreviewBringsTheEncumbranceToTheRate() throws Exception
    {
        // Foreign Curr.'s Start (ForXchgPanel) in preview over a range: o1000020, a copy at eur 27.60
        // and $25.00 encumbered, at 0.92 euros to the dollar. o1000072, claimed as the record editor
        // claims it, is priced in no foreign currency: its claim note is no foreign price.
        milproto.Request claim = new milproto.Request();
        claim.put("ordernumber", "o1000072");
        claim.put("status", "a");
        claim.put("claimnote", "claim1 was sent ");
        assertEquals("ok", milstdprotocol.writePrintFile(claim).get("status"));
        Hashtable<?, ?> reply = milpayprotocol.getInstance().getForcurEncumUpdate(0, 0, 0, "o1000020-1000075");
        assertEquals("[]", String.valueOf(reply.get("ErrorInfo")));
        assertEquals(java.util.Arrays.asList("adult|1|25.00|30.00|5.00"), reply.get("FundInfo"));
        assertEquals(java.util.Arrays.asList("eur|27.60|25.00|30.00"), reply.get("FundTotalInfo"));
        assertEquals(java.util.Arrays.asList("eur|1|0.9200|25.00|30.00|5.00"), reply.get("CurrInfo"));
        // a review file that is none: "Invalid range/review file"
        reply = milpayprotocol.getInstance().getForcurEncumUpdate(1, 0, 0, "list");
        assertEquals("8", reply.get("message"));
    }

    @Test
    public void foreignCurrencyPreviewByCurrencyListsEachFundUnderItsCurrency() throws Exception
    {
        // Preview By Currency (ForXchgPanel's second tab) of three funds whose orders are priced in
        // eur, in no foreign currency (NONE) and in usd, in the server's order of funds and of currencies.
        Hashtable<String, List<String>> reply = new Hashtable<String, List<String>>();
        reply.put("FundInfo", java.util.Arrays.asList("adult|1|25.00|30.00|5.00", "juv|1|10.00|10.00|0.00", "ref|1|20.00|22.00|2.00"));
        reply.put("FundTotalInfo", java.util.Arrays.asList("eur|27.60|25.00|30.00", "NONE|10.00|10.00|10.00", "usd|22.00|20.00|22.00"));
        reply.put("CurrInfo", java.util.Arrays.asList("eur|1|0.9200|25.00|30.00|5.00", "NONE|1|1.0000|10.00|10.00|0.00",
            "usd|1|1.0000|20.00|22.00|2.00"));
        reply.put("FundFinalTotals", java.util.Arrays.asList("55.00|62.00|7.00"));
        reply.put("CurrFinalTotals", java.util.Arrays.asList("55.00|62.00|7.00"));
        ForXchgPreviewPanel byCurrency = new ForXchgPreviewPanel("By Currency", false) { public tabpanel.Name getTabName() { return null; } };
        assertTrue(byCurrency.setPreviewTable(reply));
        List<String> rows = new java.util.ArrayList<String>();
        javax.swing.table.TableModel model = ((javax.swing.JTable) byCurrency.m_Table).getModel();
        for (int row = 0; row < model.getRowCount(); row++)
            if (model.getValueAt(row, 2) != null)
                rows.add(model.getValueAt(row, 0) + " " + model.getValueAt(row, 2));
        assertEquals(java.util.Arrays.asList("eur adult", "NONE juv", "usd ref"), rows);
    }

    @Test
    public void aSelectorAccountWithNoLocationLoadsWithNone()
    {
        // Approve And Acquire's Selector tab loads Ann Poe's account; one saved with no location
        // loads as "none", not as a patron without an account.
        Selector account = new Selector();
        assertTrue(account.loadSelector(1000012, Selector.READ_MODE));
        account.setLocation("");
        account.postAccount();
        Selector again = new Selector();
        assertTrue(again.loadSelector(1000012, Selector.READ_MODE));
        assertEquals("none", again.getLocation());
        assertEquals("adult", again.getFund());
    }

    @Test
    public void aHiddenPlaceHoldCheckboxPlacesNoHold()
    {
        // Acquire from a selector's suggestion: the account's Place Hold preset, on a new order
        // while the login's hold options are off (holds on one-item bibs), so the checkbox is not shown.
        boolean was = optionscache.getInstance().getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB);
        optionscache.getInstance().putValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, "false");
        try {
            SuggestDetailPanel.PlaceHoldCheckbox hold = new SuggestDetailPanel(new Suggestion("")).new PlaceHoldCheckbox();
            hold.setPlaceHold(true);
            com.taltalix.record.WorkRec order = com.taltalix.record.WorkRec.getRecord(this,
                new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, -1), com.taltalix.record.WorkRec.Op.READ);
            hold.setRecord(order);
            hold.setVisible(true);
            assertFalse(hold.isSelected(order));
        } finally {
            optionscache.getInstance().putValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB, String.valueOf(was));
        }
    }
}
