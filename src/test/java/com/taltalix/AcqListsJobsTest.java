package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.browse2.AdvSearchDataLoader;
import com.taltalix.browse2.BibEntryPro;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.iiienv.DesktopOptionBase;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record.RecordID;

/**
 * The jobs of acquisitions and Create Lists against the central-server stand-in, through the
 * client's own protocol and service classes, after the launcher's login as the client starts.
 */
public class AcqListsJobsTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the range scan's box opens on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        iiiloader loader = new ObjenesisStd().newInstance(iiiloader.class);
        Map<String, String> args = new Hashtable<String, String>();
        String[][] values = {
            { "ip", "127.0.0.1" }, { "port", String.valueOf(server.port) }, { "workdir", "." },
            { "username", "" }, { "password", "" }, { "initials", "" }, { "initpass", "" },
            { "acctunit", "0" }, { "program", "sierra" }, { "toolbar", "false" }, { "local", "true" } };
        for (String[] v : values)
            args.put(v[0], v[1]);
        Field field = iiiloader.class.getDeclaredField("m_args");
        field.setAccessible(true);
        field.set(loader, args);
        loader.init();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));
        // The applet page, read as connectToServer reads it, up to where the applet would start.
        final Map<?, ?>[] params = new Map<?, ?>[1];
        iiiloader.setLoginListener((LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, a) -> {
                if (method.getName().equals("onConnectedToServer"))
                {
                    params[0] = (Map<?, ?>) a[0];
                    throw new IllegalStateException("applet would start");
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        try { loader.connectToServer((String) reply.get("url")); }
        catch (IllegalStateException e) { }
        finally { iiiloader.setLoginListener(null); }
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params[0].get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params[0].get("pid"));
        context.setReconnectPassword((String) params[0].get("reconnect_password"));
        context.setLogin((String) params[0].get("username"));
        context.setDataPort(Integer.parseInt((String) params[0].get("mildata_port")));
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        milstdprotocol.refreshMilproto();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            System.clearProperty("sierra.ws.host");
            System.clearProperty("sierra.ws.secure");
            if (milproto.hasPermanentConnection())
            {
                milproto perm = new milproto(milproto.PERM);
                perm.stopKeepAlive();
                perm.close();
            }
            iiiloader.setClearSocketInfo();
            iiiloader.clearIIILoader();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void createListsSearchReadsTheDesktopOptionsAndReviewListsTitles() throws Exception
    {
        // The query editor's default tab comes from the login's desktop options.
        Collection<IIIUserDesktopOption> options = BeanLoader.getIIIUserManager()
            .getOptions("jsmith", DesktopOptionBase.Categories.SETTINGS.getCode());
        List<String> codes = new ArrayList<String>();
        for (IIIUserDesktopOption option : options)
            codes.add(option.getCode());
        assertTrue(codes.toString(), codes.contains("SamSierraDesktop"));
        // The review file's records are described by their citations under the bool profile.
        Collection<Citation> citations = boolmanagerPanel.getRecordProfileManager().getCitations(
            Arrays.asList(new RecordKey("b1000001"), new RecordKey("b1000099")),
            ProfileUtil.getProfileMap("+=sierra:b=bool:i=bool:c=bool:v=bool:o=bool:a=bool")).getEntries();
        List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
        for (Citation citation : citations)
            fields.add(ProfileUtil.fieldsToMap(citation.getFields()));
        assertEquals("Pride and prejudice / Jane Austen.", fields.get(0).get("title245"));
        // A record the system does not hold has no description.
        assertTrue(fields.get(1).isEmpty());
    }

    @Test(timeout = 60000)
    public void rangeFindScansTheRecordsOfTheRange() throws Exception
    {
        // Start and stop without their check digits, as the range panel sends them.
        Map<?, ?> reply = milstdprotocol.milstdRangeSetState(".o", "o1000020", "o1000020", RecordType.ORDER, "none", false, false);
        assertEquals(reply.toString(), "ok", reply.get("status"));
        List<String> summary = new ArrayList<String>();
        assertEquals(Arrays.asList(RecordID.getRecordID("o1000020")), rangeScan("range", milrangepanel.Filter.NONE, summary));
        assertTrue(summary.toString(), summary.contains("1 record(s) found."));
        // A review file that does not exist cannot be scanned.
        reply = milstdprotocol.milstdRangeSetState("review", "bib99", "", RecordType.BIB, "none", false, false);
        assertEquals("error", reply.get("status"));
    }

    @Test(timeout = 60000)
    public void globalUpdateIndexSearchGroupsTheHeadingsFound() throws Exception
    {
        // The author index from "austen", as the range view sends it ("I" + tag + text).
        assertEquals(1, milcatprotocol.startSearch("Iaausten", null, 100));
        assertTrue(milcatprotocol.pollSearch(false));
        assertEquals("1", milcatprotocol.getSearch().get("groups"));
        String group = (String) milcatprotocol.getGroups(0, 49).get(0);
        assertTrue(group, group.contains("Austen, Jane, 1775-1817."));
        // its type character is its records' type (bibliographic), so the range table lets it be selected
        assertTrue(group, group.startsWith("0\001b"));
        // Each record as the range table reads it: record, field tag, length, occurrence.
        List<?> ids = milcatprotocol.getGroupRecIds(new java.util.Vector<String>(Arrays.asList("0")));
        assertTrue(ids.toString(), ids.size() == 1 && ((String) ids.get(0)).matches("b1000001&a&\\d+&1"));
        // A heading that no record holds finds nothing.
        assertEquals(0, milcatprotocol.startSearch("Iazola", null, 100));
        // Then the range view browses for nearby entries ("i" + tag + text): none, so no match.
        assertEquals(0, milcatprotocol.startSearch("iazola", null, -1));
        assertEquals("0", milcatprotocol.getSearch().get("groups"));
    }

    @Test(timeout = 60000)
    public void globalUpdateCommandMacrosAreLoadedAndSavedOnTheServer() throws Exception
    {
        // Command input's File > Load (Server): the macro's field operations, as recopeditpanel
        // reads them; Save As (Server) keeps a changed copy under a new name.
        assertTrue(milcatprotocol.getMacroNames().contains("largeprint"));
        fldopmodel op = new fldopmodel((String) milcatprotocol.getMacro("largeprint").get(0));
        assertEquals(fldopmodel.fldoptype.ADDEND, op.getType());
        assertEquals(" [large print]", op.getReplacement());

        recopmacromodel macro = new recopmacromodel();
        op.setReplacement(" [braille]");
        macro.addFldop(op);
        macro.setMacroName("braille");
        assertEquals("ok", milcatprotocol.saveRecopMacro(macro, true).get("status"));
        assertTrue(milcatprotocol.getMacroNames().contains("braille"));
        assertEquals(" [braille]", new fldopmodel((String) milcatprotocol.getMacro("braille").get(0)).getReplacement());
        // A macro the server does not hold has no operations.
        assertTrue(milcatprotocol.getMacro("nosuch").isEmpty());
    }

    @Test(timeout = 60000)
    public void globalUpdatePreviewRunsTheMacroOnTheRecord() throws Exception
    {
        // The preview row: record ID, CTRL-A, its fields, CTRL-D, the range entry, CTRL-D, changes.
        String result = (String) milcatprotocol.applyRecopMacroOneRecord("largeprint", "b1000001&t&0&1", false).get("result");
        assertTrue(result.contains("|aPride and prejudice /|cJane Austen. [large print]"));
        assertTrue(result.endsWith("\0041"));
        // A macro the server does not hold gives no preview.
        assertEquals(null, milcatprotocol.applyRecopMacroOneRecord("nosuch", "b1000001&t&0&1", false).get("result"));
    }

    @Test(timeout = 60000)
    public void globalUpdatePreviewOfEntriesWithChangesShowsEachRowsOwnData() throws Exception
    {
        // Preview's "Entries with changes": largeprint leaves the item (no title field) unchanged, so the
        // item leaves the view, yet the paint that loads the rows shows each row its own record's fields.
        globalupdatedeltaviewtablemodel model = new globalupdatedeltaviewtablemodel();
        model.setMacroName("largeprint");
        model.setRecIds(new java.util.Vector<String>(Arrays.asList("i1000004&t&0&1", "b1000001&t&0&1", "b1000002&t&0&1")));
        model.setMode(globalupdatedeltaviewtablemodel.CHANGED);
        List<Object> painted = new ArrayList<Object>();
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            for (int row = 0, rows = model.getRowCount(); row < rows; row++)
                painted.add(model.getValueAt(row, globalupdatedeltaviewtablemodel.DATA_COL));
        });
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertTrue(painted.toString(), String.valueOf(painted.get(1)).contains("Pride and prejudice"));
        assertEquals(2, model.getRowCount());
        assertTrue(String.valueOf(model.getValueAt(1, globalupdatedeltaviewtablemodel.DATA_COL)).contains("Citizen Kane"));
    }

    @Test(timeout = 60000)
    public void globalUpdateInsertCommandIsPreviewedAndProcessed() throws Exception
    {
        // Insert variable-length field (tag n, MARC 500), saved from the command list: Preview shows the
        // note, Process (between BEGIN and the run) adds it to the record and Statistics count it.
        fldopmodel insert = new fldopmodel(fldopmodel.fldoptype.INSERT);
        insert.setNewTag("n");
        insert.setNewMtag("500");
        insert.setReplacement("|aGU test note");
        recopmacromodel macro = new recopmacromodel();
        macro.addFldop(insert);
        macro.setMacroName("note");
        assertEquals("ok", milcatprotocol.saveRecopMacro(macro, true).get("status"));
        String preview = (String) milcatprotocol.applyRecopMacroOneRecord("note", "b1000950&d&0&1", false).get("result");
        assertTrue(preview, preview.contains("500  |aGU test note") && preview.endsWith("\0041"));
        milcatprotocol.applyRecopMacroOneRecord("note", "BEGIN", true);
        milcatprotocol.applyMacroToRecords("note", Arrays.asList("b1000950&d&0&1"));
        assertEquals("1", milcatprotocol.getStats().get("changed"));
        // A range entry that names no record is not processed.
        assertEquals(null, milcatprotocol.applyRecopMacroOneRecord("note", "b9999999&d&0&1", false).get("result"));
    }

    @Test(timeout = 60000)
    public void browseInvoicesFindsTheAccountingUnitFromTheInvoiceRange() throws Exception
    {
        // One range of invoice numbers, so the browse searches with no accounting-unit limit.
        List<com.taltalix.record2.RecordRange> ranges = BeanLoader.getRecordHashManager()
            .getRecordRangesByRecordType(com.taltalix.record2.RecordType.INVOICE);
        assertEquals(1, ranges.size());
        assertEquals(1000040, ranges.get(0).getStart());
        assertEquals(1000040, ranges.get(0).getLast());
        // A record type the system holds none of has no range.
        assertTrue(BeanLoader.getRecordHashManager().getRecordRangesByRecordType(com.taltalix.record2.RecordType.AUTHORITY).isEmpty());
    }

    @Test(timeout = 60000)
    public void browseInvoicesSelectReadsTheInvoicesNumberDateAndStatus() throws Exception
    {
        // Select in Browse Invoices opens the invoice record for the invoice workspace (WorkRecInvoice).
        com.taltalix.record.InvoiceRecord invoice = (com.taltalix.record.InvoiceRecord) com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.INVOICE, 1000040), com.taltalix.record.WorkRec.Op.READ);
        invoice.load();
        assertEquals("INV-2024-0042", invoice.getInvoiceNumber());
        assertEquals(com.taltalix.record.InvoiceRecord.POSTED, invoice.getInvStatus());
        assertEquals(2024, invoice.getInvoiceDate().get(java.util.Calendar.YEAR));
        // the invoice workspace's Vendor box (InvoiceWorkspace.updateDisplayComponents)
        assertEquals("acme", com.taltalix.acq.invoice.InvoiceUtil.loadInvoice(new iiipanel(), invoice).getVendor());
    }

    @Test(timeout = 60000)
    public void payAnInvoiceNewInvoiceOpensTheInvoiceTemplate() throws Exception
    {
        // New Invoice in Pay an Invoice (WorkRecInvoice.createNewInvoice) opens the invoice template _n
        // and keeps the option "Use Paid Date as Date Received" in its field 131.
        com.taltalix.record.InvoiceRecord invoice = (com.taltalix.record.InvoiceRecord) com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordType.INVOICE, "_n");
        assertTrue(invoice != null);
        invoice.setPaidDateAsRDate(true);
        assertTrue(invoice.usePaidDateAsRDate());
        invoice.close();
    }

    /** The totals lines that Vendor Statistics prints under its table (VendStatDataModel), from a page of entries. */
    private static List<String> vendorStatisticsTotals(Map<?, ?> page) throws Exception
    {
        Class<?> modelClass = Class.forName("com.taltalix.acq.stat.VendStatDataModel");
        java.lang.reflect.Constructor<?> make = modelClass.getDeclaredConstructor();
        make.setAccessible(true);
        Object model = make.newInstance();
        java.lang.reflect.Method add = modelClass.getDeclaredMethod("addEntry", String.class);
        add.setAccessible(true);
        for (Object entry : (List<?>) page.get("entries"))
            add.invoke(model, entry);
        java.lang.reflect.Method print = modelClass.getDeclaredMethod("printTotals", List.class);
        print.setAccessible(true);
        List<String> lines = new java.util.ArrayList<String>();
        print.invoke(model, lines);
        return lines;
    }

    @Test(timeout = 60000)
    public void vendorStatisticsSumTheOrdersOfEachVendor() throws Exception
    {
        // The order saved first, as the record editor saves it: its estimated price as money ("$25.00").
        com.taltalix.record.WorkRec order = com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000020), com.taltalix.record.WorkRec.Op.WRITE);
        order.load();
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(order, com.taltalix.record.WorkRec.BusyState.UNBUSY,
            new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
        milpayprotocol pay = milpayprotocol.getInstance();
        Map<?, ?> reply = pay.startVendStatProcess("o1000020-1000020", true, "20240101000000", "20261231000000", false, "");
        String file = (String) reply.get("filename");
        reply = pay.getVendStatData(file, 0, 50);
        assertEquals("1", reply.get("total"));
        // the totals printed under the table: 1 order at 25.00
        List<String> totals = vendorStatisticsTotals(reply);
        assertEquals(totals.toString(), "Average Estimated Price per Order : $25.00 / 1 = $25.00", totals.get(0));
        // Dates that leave the order out find no vendor.
        file = (String) pay.startVendStatProcess("o1000020-1000020", true, "20250101000000", "20251231000000", false, "").get("filename");
        assertEquals("0", pay.getVendStatData(file, 0, 50).get("total"));
    }

    @Test(timeout = 60000)
    public void vendorStatisticsCountTheCancelledAndPaidAmounts() throws Exception
    {
        // o1000075 (baker, 31.00) cancelled in the record editor (order status z)
        com.taltalix.record.WorkRec order = com.taltalix.record.WorkRec.getRecord(this,
            new com.taltalix.record.RecordID(com.taltalix.record.RecordType.ORDER, 1000075), com.taltalix.record.WorkRec.Op.WRITE);
        order.load();
        com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.getFixField(order,
            com.taltalix.common.fields.FieldSpecFactory.getFix("20")), "z");
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(order, com.taltalix.record.WorkRec.BusyState.UNBUSY,
            new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
        milpayprotocol pay = milpayprotocol.getInstance();
        String file = (String) pay.startVendStatProcess("o1000075-1000075", false, "", "", false, "").get("filename");
        // 1 order at 31.00, cancelled
        List<String> totals = vendorStatisticsTotals(pay.getVendStatData(file, 0, 50));
        assertEquals(totals.toString(), "Average Estimated Price per Order : $31.00 / 1 = $31.00", totals.get(0));
        assertEquals(totals.toString(), "% Cancelled : 1 / 1 = 100.00%", totals.get(10));
        // o1000042 (acme) was paid 36.00 and 38.00
        file = (String) pay.startVendStatProcess("o1000042-1000042", false, "", "", false, "").get("filename");
        totals = vendorStatisticsTotals(pay.getVendStatData(file, 0, 50));
        assertTrue(totals.toString(), totals.get(1).startsWith("Average Paid Amount of Receipts   : $74.00 / "));
    }

    @Test(timeout = 60000)
    public void vendorStatisticsCopyToVendorsResetsAndWritesTheVendorRecords() throws Exception
    {
        // A finished run (its work file released), then Copy to Vendors with Reset All Vendors
        // (StatUpdateVendors) and its progress.
        milpayprotocol pay = milpayprotocol.getInstance();
        String file = (String) pay.startVendStatProcess("o1000041-1000042", false, "", "", false, "").get("filename");
        assertEquals("2", pay.getVendStatData(file, 0, 50).get("total"));
        pay.cleanupVendstat(file, false);
        assertEquals("ok", pay.commitToVendors(file, true).get("status"));
        Map<?, ?> reply = pay.getVendorUpdateStatus(file);
        assertEquals("update done", reply.get("status"));
        assertEquals("2", reply.get("vendorsupdated"));
        assertEquals("0", pay.getVendorStatErrors(0, 50).get("total"));
        // The vendor record's statistics: acme's one order (o1000042); baker's reset.
        com.taltalix.record.VendorRecord acme = com.taltalix.record.VendorRecord.getVendorRecord(this, "acme");
        assertEquals("1", com.taltalix.text.FieldUtils.getFixField(acme, com.taltalix.common.fields.FieldSpecFactory.getFix("620")).getText());
        com.taltalix.record.VendorRecord baker = com.taltalix.record.VendorRecord.getVendorRecord(this, "baker");
        assertEquals("0", com.taltalix.text.FieldUtils.getFixField(baker, com.taltalix.common.fields.FieldSpecFactory.getFix("620")).getText());
        // a statistics file that is not there is refused: "problem starting vendors update"
        assertEquals("error", pay.commitToVendors("vendstat.none", false).get("status"));
    }

    @Test(timeout = 60000)
    public void importInvoicesListsTheShipmentsWaitingWithTaxesAndCurrencies() throws Exception
    {
        // What the Import Invoices screen loads as it opens: the shipments and load profiles,
        // then the invoice panel's use-tax rates and foreign currencies.
        Map<?, ?> reply = milpayprotocol.getInstance().apprevGetShipments();
        assertEquals(Arrays.asList("SHP0001|02-10-2024|acme|acme0210.dat"), reply.get("appget_apps"));
        assertEquals("1", reply.get("total_shipments"));
        assertEquals(Arrays.asList("Approval plan|apv"), reply.get("profiles"));
        assertEquals(Arrays.asList("0.0600", "0.0825"), new ArrayList<Object>(milpayprotocol.getInstance().getUsetaxRates()));
        assertEquals(Arrays.asList("cad", "eur"), new ArrayList<Object>(forcurinfo.getInstance().getForCurCodes()));
    }

    @Test(timeout = 60000)
    public void importInvoicesViewsAndTestProcessesAShipment() throws Exception
    {
        // View shipment (ProcessVendorDataTab): the shipment file in the server's folder, record by record.
        milpayprotocol pay = milpayprotocol.getInstance();
        String dir = (String) pay.apprevGetAppDir("").get("appdir");
        Map<?, ?> reply = milstdprotocol.jloadViewMarcFile(dir, "acme0210.dat", "", "1", "plain", "0", "0");
        assertEquals("2", reply.get("rec_blk_high"));
        assertTrue(reply.toString(), ((List<?>) reply.get("text")).contains("001    b1000001"));
        // Test Process, then its reports as AppgetReportTab loads them.
        reply = pay.processAppMARC(Arrays.asList("acme0210.dat"), "apv", "", "", "acme", "02-10-2024", "", true, true);
        assertEquals("ok", reply.get("status"));
        List<?> summary = (List<?>) pay.appgetLoadReports("acme0210.dat").get("summary");
        assertTrue(summary.toString(), summary.contains("Bibs matched: 2") && summary.contains("Orders to create: 2"));
        // a shipment that is not on the server is refused: "Unable to process shipment files"
        assertEquals("error", pay.processAppMARC(Arrays.asList("none.dat"), "apv", "", "", "acme", "", "", true, true).get("status"));
    }

    @Test(timeout = 60000)
    public void importInvoicesGetShipmentSendsAVendorFileThatBecomesAShipment() throws Exception
    {
        // Get Shipment's Browse (ProcessVendorDataTab.ReceivePanel.uploadFile): the file in pieces,
        // then made a shipment, which Test Process reads (its first record's 001 names b1000001).
        milpayprotocol pay = milpayprotocol.getInstance();
        String path = pay.apprevGetAppDir("inprocess").get("inprocess") + "/acme0315.mrc";
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(getClass().getResource("/acq/approval-shipment.mrc").toURI()));
        pay.apprevSaveFile("app", "acme", false, false, Arrays.asList(path), Arrays.copyOf(file, 100));
        pay.apprevSaveFile("app", "acme", true, false, Arrays.asList(path), Arrays.copyOfRange(file, 100, file.length));
        assertEquals("ok", pay.apprevSaveFile("app", "acme", false, true, Arrays.asList(path), null).get("status"));
        List<?> shipments = (List<?>) pay.apprevGetShipments().get("appget_apps");
        assertTrue(shipments.toString(), shipments.get(1).toString().startsWith("SHP0002|") && shipments.get(1).toString().endsWith("|acme|acme0315.mrc"));
        pay.processAppMARC(Arrays.asList("acme0315.mrc"), "apv", "", "", "acme", "03-15-2024", "", true, true);
        List<?> summary = (List<?>) pay.appgetLoadReports("acme0315.mrc").get("summary");
        assertTrue(summary.toString(), summary.contains("Bibs matched: 1") && summary.contains("Bibs loaded: 1"));
        pay.apprevDeleteShipments(Arrays.asList("acme0315.mrc"));
        // a file that was never sent makes no shipment: "Failed to preprocess vendor file"
        assertEquals("error", pay.apprevSaveFile("app", "acme", false, true, Arrays.asList(path + ".none"), null).get("status"));
    }

    @Test(timeout = 60000)
    public void importInvoicesVendorFieldShowsTheChosenVendor() throws Exception
    {
        // Import's vendor field (ProcessVendorDataTab) given a vendor, as picked in the selector:
        // its code and name show and the code is kept.
        final com.taltalix.simple.VendorFieldsWithSuggestion[] field = new com.taltalix.simple.VendorFieldsWithSuggestion[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            field[0] = new com.taltalix.simple.VendorFieldsWithSuggestion((com.taltalix.record.OrderRecord) com.taltalix.record.WorkRec.getRecord(this, RecordType.ORDER));
            field[0].setCode("acme");
        });
        com.taltalix.record.VendorRecord acme = com.taltalix.record.VendorRecord.getVendorRecord(this, "acme");
        String name = acme.getDescription();
        acme.close();
        assertEquals("acme", field[0].getCode());
        assertEquals("acme", ((javax.swing.JTextField) field[0].getComponent(0)).getText());
        assertEquals(name, ((javax.swing.JTextField) field[0].getComponent(1)).getText());
    }

    @Test(timeout = 60000)
    public void importInvoicesAcceptRejectPaysTheAcceptedLinesIntoThePaySession() throws Exception
    {
        // Accept/Reject (InvoicesAwaiting, AcceptRejectPanel): the invoice awaiting acceptance,
        // selected for the pay session edi, one line rejected, then processed.
        milpayprotocol pay = milpayprotocol.getInstance();
        assertEquals(Arrays.asList("acme0301.inv|acme|ACME-2024-17|3|03-01-2024|"), pay.getApprevInvoices().get("invoices"));
        // a pay session opened in Pay an Invoice is refused: "Payment session not available"
        assertEquals("error", pay.apprevSelectPaySession("js", "acme0301.inv").get("status"));
        assertEquals("ok", pay.apprevSelectPaySession("edi", "acme0301.inv").get("status"));
        List<String> lines = new ArrayList<String>();
        for (Object item : (List<?>) pay.getApprevInvItems("acme0301.inv").get("inv_items"))
        {
            com.taltalix.acq.apprev.ApprovalEntry entry = new com.taltalix.acq.apprev.ApprovalEntry();
            entry.parse((String) item);
            // no subscription period: Show Details leaves out its line (the from date starts with a blank)
            assertEquals(' ', entry.getSubFromDate().charAt(0));
            if (entry.getRecordNumber() == 1000042)
                entry.setAction(1);
            lines.add(entry.toServerString());
        }
        assertEquals("ok", pay.apprevSaveInvoice("acme0301.inv", "03-01-2024", lines).get("status"));
        List<?> log = (List<?>) pay.apprevProcessInvoice("acme0301.inv", "", "", "", "", "false").get("msglogs");
        assertTrue(log.toString(), log.contains("o1000042 rejected"));
        pay.apprevClosePaySession("edi", Arrays.asList("1000020", "1000042", "1000074"));
        // The accepted lines are the session's invoice: 25.00 and 24.95.
        assertEquals("4995", pay.viewInvoice("edi", "ACME-2024-17", "").get("subtotal"));
        assertEquals("0", pay.getApprevInvoices().get("total_inv"));
    }

    @Test(timeout = 60000)
    public void sortRecordsOrdersAReviewFileByTitle() throws Exception
    {
        FieldSpecList byTitle = new FieldSpecList();
        byTitle.add("b", "t");
        assertTrue(milstdprotocol.sortFile(byTitle, "bib01", null));
        assertEquals("done", milstdprotocol.getSortingStatus("bib01"));
        // Citizen Kane now comes before Pride and prejudice.
        milstdprotocol.milstdRangeSetState("review", "bib01", "", RecordType.BIB, "none", false, false);
        assertEquals(RecordID.getRecordID("b1000002"), rangeScan("review", milrangepanel.Filter.NONE, new ArrayList<String>()).get(0));
        // A sort with no fields is refused.
        assertTrue(!milstdprotocol.sortFile(new FieldSpecList(), "bib01", null));
        // Show Info gives the file's sort fields.
        com.taltalix.bool.boolfile file = org.mockito.Mockito.mock(com.taltalix.bool.boolfile.class);
        org.mockito.Mockito.when(file.getFileName()).thenReturn("bib01");
        FieldSpecList info = new FieldSpecList();
        assertTrue(milstdprotocol.getSorterInfo(info, file, null));
        assertEquals("b,t", info.getMilprotoString());
    }

    @Test(timeout = 60000)
    public void copyFromASpecialFileFillsTheReviewFile() throws Exception
    {
        // Copy's source list offers the server's special files after the review files; the copy (as
        // boolfile.CopyData makes it into file 4) and then the special file's removal.
        java.util.Hashtable special = milstdprotocol.getBoolSpecFilesList();
        assertEquals("1", special.get("count"));
        assertEquals("0|loaded.z39|Bibs loaded from the remote catalogue|CAN_DELETE|2", ((List) special.get("files")).get(0));
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        bool.emptyAndRenameReviewFile(4, "Bibs loaded from the remote catalogue");
        assertNull(milstdprotocol.copyBoolSpecial(0, 4));
        assertEquals(2, com.taltalix.bool.ReviewFileServiceMethods.fileForId(4).get().size());
        assertEquals("ok", milstdprotocol.removeBoolSpecFile(0).get("status"));
        assertEquals("0", milstdprotocol.getBoolSpecFilesList().get("count"));
        // A special file that is no longer there is not copied.
        assertTrue(milstdprotocol.copyBoolSpecial(0, 4) != null);
    }

    @Test(timeout = 60000)
    public void sortRecordsOnASpecialFieldCompletesTheFile() throws Exception
    {
        // As the sort dialog runs it on file 3: Date One (special field 2, 008/07-10) puts the
        // film, which has none, before Pamela (1740), and the file is complete again.
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        bool.addToBoolSet(3, Arrays.asList(new RecordKey("b1000950"), new RecordKey("b1000002")));
        bool.updateInformation(3, "by date", "js", com.taltalix.bool.domain.ReviewFile.Status.SORTING);
        FieldSpecList byDateOne = new FieldSpecList();
        byDateOne.add("b", "@ 2");
        assertTrue(milstdprotocol.sortFile(byDateOne, "bib03", null));
        assertEquals(Arrays.asList(new RecordKey("b1000002"), new RecordKey("b1000950")),
                     new ArrayList<RecordKey>(bool.getRecordKeys(3, 0, 10)));
        assertEquals(com.taltalix.bool.domain.ReviewFile.Status.COMPLETE,
                     com.taltalix.bool.ReviewFileServiceMethods.fileForId(3).get().status());
    }

    @Test(timeout = 60000)
    public void sortFieldChosenWithEnterIsKept() throws Exception
    {
        // Sort Records' table as the sort dialog builds it: a field chosen in its cell with Enter
        // is the sort's field, so Sort does not call it missing.
        final FieldSpecList list = new FieldSpecList();
        list.add("b", "");
        final Field tableField = sorterpanel.class.getDeclaredField("m_fieldSpecTable");
        tableField.setAccessible(true);
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    FieldSpecTable table = (FieldSpecTable) tableField.get(new sorterpanel(list, true, true, false, false, RecordType.BIB));
                    table.editCellAt(0, 2);
                    com.taltalix.core.PopField field = (com.taltalix.core.PopField) table.getEditorComponent();
                    field.setSelectedCode("@ 2");
                    field.keyPressed(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED,
                        0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertTrue(list.isValid());
        assertEquals("@ 2", list.getFieldAt(0));
    }

    @SuppressWarnings("unchecked")
    @Test(timeout = 60000)
    public void multiselectionGroupsAreListedLockedSavedAndApplied() throws Exception
    {
        // The editor (MSGEditor) opens the groups locked.
        com.taltalix.acq.MSGEditor editor = new com.taltalix.acq.MSGEditor();
        Field field = com.taltalix.acq.MSGEditor.class.getDeclaredField("m_Groups");
        field.setAccessible(true);
        List<Object> groups = (List<Object>) field.get(editor);
        assertEquals("Both branches", ((com.taltalix.acq.MultiSelectGroup) groups.get(0)).getName());
        field = com.taltalix.acq.MSGEditor.class.getDeclaredField("m_bFileLocked");
        field.setAccessible(true);
        assertTrue(field.getBoolean(editor));
        // Its group replaced by one of its own and saved (doSave).
        com.taltalix.acq.MultiSelectGroup adult = new com.taltalix.acq.MultiSelectGroup("Adult only");
        adult.addTemplate("main|adult|2");
        groups.set(0, adult);
        editor.doSave();
        milpayprotocol.getInstance().closeTempMulti();
        // Applied when ordering: the group's location, fund and copies.
        com.taltalix.acq.MultiSelectGroup group = com.taltalix.acq.MultiSelectGroup.getMultiSelectGroup("Adult only");
        assertEquals("main|adult|2", group.getTemplates().get(0).toString());
        // A group that does not exist is none.
        assertEquals(null, com.taltalix.acq.MultiSelectGroup.getMultiSelectGroup("Both branches"));
    }

    @Test(timeout = 60000)
    public void clearPaymentHistoryEmptiesTheFundsHistoryFile() throws Exception
    {
        milpayprotocol pay = milpayprotocol.getInstance();
        assertTrue(!pay.isHistfileClear());
        assertTrue(pay.clearPaymentHistory(true));
        assertTrue(pay.isHistfileClear());
    }

    @Test(timeout = 60000)
    public void importRecordsFillsAReviewFileWithTheRecordNumbersRead() throws Exception
    {
        // The calls ImportRecords makes with the record numbers read from the file.
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        bool.emptyReviewFile(4);
        bool.updateInformation(4, "imported", "js", com.taltalix.bool.domain.ReviewFile.Status.IN_PROGRESS);
        bool.addToBoolSet(4, Arrays.asList(new RecordKey("b1000002"), new RecordKey("b1000001")));
        bool.updateInformation(4, "imported", "js", com.taltalix.bool.domain.ReviewFile.Status.COMPLETE);
        com.taltalix.bool.domain.ReviewFile file = com.taltalix.bool.ReviewFileServiceMethods.fileForId(4).get();
        assertEquals(2, file.size());
        assertEquals("imported", file.name().get());
        assertEquals(com.taltalix.bool.domain.ReviewFile.Status.COMPLETE, file.status());
    }

    @Test(timeout = 60000)
    public void listRecordsListsTheFieldsOfTheFilesListDefinition() throws Exception
    {
        // As ListerPanel.process lists file 5 (orders): its definition through the bool service, the
        // run, then the poll that hands the list back when no server printer was chosen.
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        bool.setListerInfo(5, "startingrecord:1!endingrecord:1!numberitems:true!eachvarfieldonnewline:true!"
                              + "pageheading:Orders!ls_rectype0:b!ls_field0:t!ls_rectype1:o!ls_field1:10!");
        com.taltalix.bool.boolfile file = org.mockito.Mockito.mock(com.taltalix.bool.boolfile.class);
        org.mockito.Mockito.when(file.getFileName()).thenReturn("bib05");
        assertEquals("ok", milstdprotocol.listerRun(file).get("status"));
        Map<?, ?> poll = milstdprotocol.listerPoll();
        assertEquals("done", poll.get("status"));
        assertEquals(Arrays.asList("Orders", "", "1 o1000020", "  Pride and prejudice / Jane Austen.", "  25.00"),
                     poll.get("printimage"));
        // A definition that names no field lists nothing.
        bool.setListerInfo(5, "startingrecord:1!endingrecord:1!ls_rectype0:b!ls_field0:!");
        assertEquals("error", milstdprotocol.listerRun(file).get("status"));
    }

    @Test(timeout = 60000)
    public void exportRecordsReadsTheChosenFieldsByColumn() throws Exception
    {
        // As ListExportPanel's data-service export reads a page of file 5: the order's estimated
        // price (column 0), its bib's title (column 1, a linked record's group); a field the
        // record lacks (column 2) is left out, and the export writes its column empty.
        com.taltalix.recordprofile.CitationResponse page = com.taltalix.millennium_ws_client.BeanLoader
            .getRecordProfileManager().getCitationsBySelector(Arrays.asList(new RecordKey("o1000020")), "o10:^bt:99");
        com.taltalix.recordprofile.Citation order = page.getEntries().iterator().next();
        assertEquals("{0=25.00}", com.taltalix.recordprofile.ProfileUtil.fieldsToMap(order.getFields()).toString());
        com.taltalix.recordprofile.Citation bib = order.getGroups().iterator().next().getCitations().iterator().next();
        assertEquals(new RecordKey("b1000001"), bib.getRecordKey());
        assertEquals("{1=Pride and prejudice / Jane Austen.}", com.taltalix.recordprofile.ProfileUtil.fieldsToMap(bib.getFields()).toString());
    }

    @Test(timeout = 60000)
    public void savedSortsAreListedSavedAndDeleted() throws Exception
    {
        // Saved Sorts as its select panel keeps them (boolbuildsortinfo): the sorts saved, a new
        // one saved (Sort Records' Save This Sort) and listed with its fields, then deleted.
        com.taltalix.bool.boolbuildsortinfo sorts = new com.taltalix.bool.boolbuildsortinfo();
        assertTrue(sorts.getSortNameList().contains("By title"));
        assertTrue(sorts.saveSortToFile("By author", new com.taltalix.bool.boolsortinfo("By author",
            new com.taltalix.bool.boolsort(new FieldSpecList("b,a")))));
        com.taltalix.bool.boolsortinfo saved = null;
        for (Object info : sorts.getSortInfoList())
            if (((com.taltalix.bool.boolsortinfo) info).getName().equals("By author"))
                saved = (com.taltalix.bool.boolsortinfo) info;
        assertEquals("b,a", saved.getSort().getFieldSpec().getContents());
        assertTrue(sorts.deleteSortInFile("By author"));
        assertTrue(!sorts.getSortNameList().contains("By author"));
        // A sort that is not saved is not deleted.
        assertTrue(!sorts.deleteSortInFile("By author"));
    }

    @Test(timeout = 60000)
    public void savedSortsWithoutTemplateAuthorizationShowAgainAfterTheLastSortIsDeleted() throws Exception
    {
        // Saved Sorts for a login with Create Lists (18) but not its template administration
        // (641): its only sort deleted, the tab shown again (reloadTable) still sets the buttons.
        java.util.Set held = user.getCurrentUser().getAuthorizations();
        user.getCurrentUser().setAuthorizations(new java.util.HashSet<Integer>(Arrays.asList(18)));
        final com.taltalix.bool.boolbuildsortinfo sorts = new com.taltalix.bool.boolbuildsortinfo();
        try
        {
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                com.taltalix.bool.boolsortselectpanel panel = new com.taltalix.bool.boolsortselectpanel();
                panel.startPanel();
                panel.setAuthorizedButtons(new javax.swing.JButton("Edit"), new javax.swing.JButton("Delete"));
                panel.setAuthorization();
                assertTrue(sorts.deleteSortInFile("By title"));
                panel.reloadTable();
            });
        }
        finally
        {
            sorts.saveSortToFile("By title", new com.taltalix.bool.boolsortinfo("By title",
                new com.taltalix.bool.boolsort(new FieldSpecList("b,t"))));
            user.getCurrentUser().setAuthorizations(held);
        }
    }

    @Test(timeout = 60000)
    public void savedExportsAreListedWithTheirFieldsAndDeleted() throws Exception
    {
        // Export Records' Save This Export under "Titles export", then Saved Exports as its select
        // panel fills its table (boolbuildlistexpinfo.getTenListExp), then its delete.
        com.taltalix.bool.boollistexp export = new com.taltalix.bool.boollistexp();
        export.setFieldSpecListValue("b,t");
        export.setFieldLength(20);
        com.taltalix.bool.boolbuildlistexpinfo exports = new com.taltalix.bool.boolbuildlistexpinfo();
        assertTrue(exports.saveListExpToFile("Titles export", new com.taltalix.bool.boollistexpinfo("Titles export", export)));
        Hashtable<?, ?> saved = new com.taltalix.bool.boolbuildlistexpinfo(true).getTenListExp();
        com.taltalix.bool.boollistexp listed = ((com.taltalix.bool.boollistexpinfo) saved.get("Titles export")).getListExp();
        assertEquals("b,t", listed.getFieldSpecListValue());
        assertEquals(20, listed.getFieldLength());
        assertTrue(exports.deleteListExpInFile("Titles export"));
        assertTrue(!exports.getListExpNameList().contains("Titles export"));
    }

    @Test(timeout = 60000)
    public void savedListStaysWhenTheConfirmationOfReplacingItIsClosed() throws Exception
    {
        // List Records' Save This List under the saved name "Titles": the user closes the
        // confirmation with its window's close box, which is no, and then cancels the name.
        com.taltalix.bool.boollist list = new com.taltalix.bool.boollist();
        list.setFieldSpecListValue("b,a");
        com.taltalix.bool.ListerPanel panel =
            new com.taltalix.bool.ListerPanel(new com.taltalix.bool.boollistinfo("", list), true);
        Thread user = new Thread(() -> {
            java.awt.Window names = showing("Enter List Name For Saving");
            javax.swing.SwingUtilities.invokeLater(() -> {
                find(names, javax.swing.JTextField.class, null).setText("Titles");
                find(names, javax.swing.JButton.class, "Save").doClick();
            });
            java.awt.Window confirm = showing("Confirm Saving");
            javax.swing.SwingUtilities.invokeLater(() -> confirm.dispatchEvent(
                new java.awt.event.WindowEvent(confirm, java.awt.event.WindowEvent.WINDOW_CLOSING)));
            // Saving would close the name dialog; the name still shown is cancelled.
            for (long end = System.currentTimeMillis() + 2000; names.isShowing() && System.currentTimeMillis() < end; )
                Thread.yield();
            if (names.isShowing())
                javax.swing.SwingUtilities.invokeLater(() -> find(names, javax.swing.JButton.class, "Cancel").doClick());
        });
        user.start();
        javax.swing.SwingUtilities.invokeAndWait(panel::save);
        user.join();
        Hashtable<?, ?> saved = new com.taltalix.bool.boolbuildlistinfo(true).getTenList();
        assertEquals("b,t", ((com.taltalix.bool.boollistinfo) saved.get("Titles")).getList().getFieldSpecListValue());
    }

    @Test(timeout = 60000)
    public void sortInfoPanelSavesItsSortUnderTheNameGiven() throws Exception
    {
        // A sort panel's Save As: the name "By author" entered and the save confirmed.
        com.taltalix.bool.boolsortinfopanel panel = new com.taltalix.bool.boolsortinfopanel(
            new com.taltalix.bool.boolsortinfo("", new com.taltalix.bool.boolsort(new FieldSpecList("b,a"))));
        saveAsNamed(panel::saveAs, "Enter Sort Name For Saving", "By author");
        assertTrue(new com.taltalix.bool.boolbuildsortinfo().deleteSortInFile("By author"));
    }

    @Test(timeout = 60000)
    public void listInfoPanelSavesItsListUnderTheNameGiven() throws Exception
    {
        // A list panel's Save As, as the sort panel's.
        com.taltalix.bool.boollist list = new com.taltalix.bool.boollist();
        list.setFieldSpecListValue("b,a");
        com.taltalix.bool.boollistinfopanel panel =
            new com.taltalix.bool.boollistinfopanel(new com.taltalix.bool.boollistinfo("", list));
        saveAsNamed(panel::saveAs, "Enter List Name For Saving", "Authors");
        assertTrue(new com.taltalix.bool.boolbuildlistinfo().deleteListInFile("Authors"));
    }

    @Test(timeout = 60000)
    public void exportInfoPanelSavesItsExportUnderTheNameGiven() throws Exception
    {
        // An export panel's Save As, as the sort panel's.
        com.taltalix.bool.boollistexp export = new com.taltalix.bool.boollistexp();
        export.setFieldSpecListValue("b,a");
        com.taltalix.bool.boollistexpinfopanel panel =
            new com.taltalix.bool.boollistexpinfopanel(new com.taltalix.bool.boollistexpinfo("", export));
        saveAsNamed(panel::saveAs, "Enter Export Name For Saving", "Authors export");
        assertTrue(new com.taltalix.bool.boolbuildlistexpinfo().deleteListExpInFile("Authors export"));
    }

    private static void saveAsNamed(Runnable saveAs, String dialog, String name) throws Exception
    {
        // The user enters the name in the name dialog, saves and confirms.
        Thread user = new Thread(() -> {
            java.awt.Window names = showing(dialog);
            javax.swing.SwingUtilities.invokeLater(() -> {
                find(names, javax.swing.JTextField.class, null).setText(name);
                find(names, javax.swing.JButton.class, "Save").doClick();
            });
            java.awt.Window confirm = showing("Confirm Saving");
            javax.swing.SwingUtilities.invokeLater(() -> find(confirm, javax.swing.JButton.class, "Yes").doClick());
        });
        user.start();
        javax.swing.SwingUtilities.invokeAndWait(saveAs);
        user.join();
    }

    @Test
    public void listRecordsSettingsAreAllFound()
    {
        // Every setting List Records keeps, the record range and blank lines among them.
        List<String> keys = new java.util.ArrayList<>();
        for (com.taltalix.bool.ListRecordsPanel.Setting setting : com.taltalix.bool.ListerPanel.findAllSettings())
            keys.add(String.valueOf(setting.getServerKey()));
        assertEquals(11, keys.size());
        assertTrue(keys.containsAll(Arrays.asList("startingrecord", "endingrecord", "blanklinesbetweenrecords")));
    }

    private static java.awt.Window showing(String title)
    {
        while (true)
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof java.awt.Dialog && w.isShowing() && title.equals(((java.awt.Dialog) w).getTitle()))
                    return w;
    }

    private static <T extends java.awt.Component> T find(java.awt.Container in, Class<T> type, String text)
    {
        for (java.awt.Component c : in.getComponents())
        {
            if (type.isInstance(c) && (text == null || text.equals(((javax.swing.AbstractButton) c).getText())))
                return type.cast(c);
            if (c instanceof java.awt.Container)
            {
                T found = find((java.awt.Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void fundSettingsKeepTheFiscalCloseStepsAndPageSizeChosen() throws Exception
    {
        // Admin > Settings > Funds as the settings dialog shows and takes it back, on the login's
        // options from the server.
        loginOptions options = optionscache.getInstance("jsmith");
        options.putValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, "false");
        options.putValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, "40");
        com.taltalix.acq.FundSettingsPanel panel = new com.taltalix.acq.FundSettingsPanel();
        panel.changeSettings(options);
        options.putValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, "true");
        panel.updateOptions(options);
        assertEquals("false", options.getValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, ""));
        assertEquals("40", options.getValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, ""));
        // A page size that is no number gives the report's own page size.
        options.putValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, "many");
        panel.changeSettings(options);
        panel.updateOptions(options);
        assertEquals(String.valueOf(FundActivityPanel.FUND_PAGE_SIZE), options.getValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, ""));
    }

    @Test(timeout = 60000)
    public void reviewRemovesAndRestoresRecordsOfAFile() throws Exception
    {
        // The review window's Remove and Restore, with the entries it lists (file 2: two items).
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        com.taltalix.bool.BoolEntry first = bool.getEntries(2, 0, 10).iterator().next();
        bool.removeBoolEntries(2, Arrays.asList(first));
        assertEquals(1, bool.getEntries(2, 0, 10).size());
        com.taltalix.bool.BoolEntry removed = bool.getDeletedEntries(2, 0, 10).iterator().next();
        assertEquals(first.getRecordKey(), removed.getRecordKey());
        bool.restoreBoolEntries(2, Arrays.asList(removed));
        assertEquals(2, bool.getEntries(2, 0, 10).size());
        assertTrue(bool.getDeletedEntries(2, 0, 10).isEmpty());
    }

    @Test(timeout = 60000)
    public void closingTheReviewWindowDeletesTheRecordsItRemoved() throws Exception
    {
        // boolreview.exit: the window read file 6 and removed its first record; on close the removal is final.
        com.taltalix.bool.BoolManager bool = boolmanagerPanel.getBoolManager();
        com.taltalix.bool.BoolEntry first = bool.getEntries(6, 0, 10).iterator().next();
        bool.removeBoolEntries(6, Arrays.asList(first));
        bool.deleteFromBoolSet();
        assertTrue(bool.getDeletedEntries(6, 0, 10).isEmpty());
        assertEquals(1, bool.getEntries(6, 0, 10).size());
        // Closing a window that removed nothing leaves the file as it is.
        bool.deleteFromBoolSet();
        assertEquals(1, bool.getEntries(6, 0, 10).size());
    }

    @Test(timeout = 60000)
    public void paySessionListsItsInvoices() throws Exception
    {
        // The rows of the invoice summary: each invoice with its line count and hidden keys.
        java.util.Vector<?> rows = milpayprotocol.getInstance().getSession("js");
        assertEquals(2, rows.size());
        Map<?, ?> first = (Map<?, ?>) rows.get(0);
        assertEquals("inv1001", first.get("Invoice Number"));
        assertEquals("2", first.get("Line Items"));
        assertEquals("inv1001", first.get("_hiddeninvnum"));
        assertEquals("1", ((Map<?, ?>) rows.get(1)).get("Line Items"));
    }

    @Test(timeout = 60000)
    public void claimCancelFindsTheOrdersOnOrderAndCountsThoseClaimedAndCancelled() throws Exception
    {
        // Claim/Cancel's Find (ILSRangePanelModeAcqClaim): only an order on order is found ("0").
        Map<?, ?> reply = milstdprotocol.milstdRangeSetState(".o", "o1000020", "o1000041", RecordType.ORDER, "acquisitionclaimable", false, false);
        assertEquals(reply.toString(), "ok", reply.get("status"));
        assertEquals(Arrays.asList(RecordID.getRecordID("o1000020")),
                     rangeScan("range", milrangepanel.Filter.ACQUISITION_CLAIMABLE, new ArrayList<String>()));
        // The record editor's Claim, as doClaim sends it: check, new claim code, claim written.
        milproto.Request check = new milproto.Request();
        check.put("ordernumber", "o1000020");
        check.put("function", "claim");
        assertEquals("ok", milstdprotocol.processCheckReason(check).get("claimstatus"));
        int letters = claimLetters().getActualRowCount();
        Map<?, ?> code = milstdprotocol.getNewClaimCode("", "-");
        assertEquals("a", code.get("newclaimcode"));
        milproto.Request claim = new milproto.Request();
        claim.put("ordernumber", "o1000020");
        claim.put("status", (String) code.get("newclaimcode"));
        claim.put("claimnote", "claim" + code.get("newclaimnote") + " was sent ");
        assertEquals("ok", milstdprotocol.writePrintFile(claim).get("status"));
        assertEquals("b", milstdprotocol.getNewClaimCode("", "a").get("newclaimcode"));
        // The fully paid order is not claimed.
        check.put("ordernumber", "o1000041");
        assertEquals("cannotclaim", milstdprotocol.processCheckReason(check).get("claimstatus"));
        // Opening it shows its vendor's message (editrec.enter); the claimed order's vendor has none.
        assertEquals(Arrays.asList("Orders to this vendor are claimed by e-mail only."), milstdprotocol.getMessages("o1000041").get("messages"));
        assertEquals(null, milstdprotocol.getMessages("o1000020").get("messages"));
        // The search summary's totals: of the one order found, one claimed, none cancelled.
        Map<?, ?> totals = milpayprotocol.getInstance().getAcqClaimTotals();
        assertEquals("1", totals.get("claimed"));
        assertEquals("0", totals.get("cancelled"));
        // The claim waits in Print Claims' queue, on paper.
        printclaimtablemodel queue = claimLetters();
        assertEquals(letters + 1, queue.getActualRowCount());
        assertEquals("Pride and prejudice / Jane Austen.", queue.getActualValueAt(letters, printclaimtablemodel.TITLE));
        assertEquals("acme", queue.getActualValueAt(letters, printclaimtablemodel.VENDOR));
        assertEquals("claim", queue.getActualValueAt(letters, printclaimtablemodel.CLAIM_OR_CANCEL));
        // Update Claim (editrec.doUpdateClaimField) claims again without a letter: still one claimed.
        claim.put("status", "b");
        assertEquals("ok", milpayprotocol.getInstance().updateClaim(claim).get("status"));
        assertEquals("1", milpayprotocol.getInstance().getAcqClaimTotals().get("claimed"));
        assertEquals(letters + 1, claimLetters().getActualRowCount());
        // Cancelled after all (editrec.doClaimCancel): counted once, now as cancelled.
        claim.put("status", "z");
        claim.put("claimnote", "Cancelled on");
        assertEquals("ok", milstdprotocol.writePrintFile(claim).get("status"));
        totals = milpayprotocol.getInstance().getAcqClaimTotals();
        assertEquals("0", totals.get("claimed"));
        assertEquals("1", totals.get("cancelled"));
    }

    @Test(timeout = 60000)
    public void loadTablesAreListedReadAndSavedUnlessChangedMeanwhile() throws Exception
    {
        // The entry asks for 710 or 711, which the server maps to a level the login holds.
        assertEquals(651, com.taltalix.security.authfunc.getFunction(711).getLevel());
        com.taltalix.admin.loadtable.LoadTableManager manager = new com.taltalix.admin.loadtable.LoadTableManager(null);
        List<com.taltalix.admin.loadtable.LoadTable> tables = manager.list();
        assertEquals(2, tables.size());
        com.taltalix.admin.loadtable.LoadTable bib = tables.get(0);
        assertEquals("bib", bib.extension().get());
        assertEquals(com.taltalix.record2.RecordType.BIB, bib.recordType().get());
        String content = String.join("\n", (Iterable<String>) manager.contentOf(bib)::iterator);
        assertTrue(content, content.startsWith("001|"));
        String edited = content + "\n035|0|c||b|t|||||0|";
        assertEquals(com.taltalix.admin.loadtable.LoadTableManager.UpdateStatus.SUCCESS, manager.update(bib, edited, content));
        assertEquals(4, manager.contentOf(bib).count());
        // Saving over the table as first read, after it changed, is refused as stale.
        assertEquals(com.taltalix.admin.loadtable.LoadTableManager.UpdateStatus.STALE, manager.update(bib, content, content));
    }

    @Test(timeout = 60000)
    public void aPipeTypedIntoALoadTableLineStaysInItsField() throws Exception
    {
        // A load table line's form: "c|d" typed into its third field, the form closed and opened again.
        com.taltalix.admin.loadtable.MarcLoadLineEditor editor = new com.taltalix.admin.loadtable.MarcLoadLineEditor();
        editor.setContent("035|0|c||b|t|||||0|");
        javax.swing.JButton arrow = (javax.swing.JButton) ((java.awt.Container) editor.getComponent(0)).getComponent(1);
        arrow.doClick();
        textFieldWith(editor, "c").setText("c|d");
        arrow.doClick();
        assertEquals("035|0|c\\|d||b|t|||||0|", editor.getContent());
        arrow.doClick();
        assertTrue(textFieldWith(editor, "c|d") != null);
    }

    /** The first text field under c whose text is text (null when none is). */
    private static javax.swing.JTextField textFieldWith(java.awt.Container c, String text)
    {
        for (java.awt.Component child : c.getComponents())
        {
            javax.swing.JTextField found = child instanceof javax.swing.JTextField && ((javax.swing.JTextField) child).getText().equals(text)
                ? (javax.swing.JTextField) child : child instanceof java.awt.Container ? textFieldWith((java.awt.Container) child, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test(timeout = 60000)
    public void recordEditorReadsTheTablesThatTagANewField() throws Exception
    {
        // m2btab.getFile, from NavigationFilter.checkFieldGroupTag on Save: the tables there are, then one's lines.
        assertEquals(Arrays.asList("m2btab.bib", "m2btab.ord"), milstdprotocol.getM2btabFilenames());
        assertEquals("960|0|c||o|t|||||0|", milstdprotocol.getM2btabFile("ord").get(1));
        // A table the server does not hold has no lines.
        assertEquals(null, milstdprotocol.getM2btabFile("fse"));
    }

    @Test(timeout = 60000)
    public void viewInvoiceLoadsItsHeaderTotalsAndLines() throws Exception
    {
        // As the session's invoice summary opens one (milpayinvoicesummarypanel, InvoiceUtil).
        com.taltalix.acq.invoice.Invoice invoice = com.taltalix.acq.invoice.InvoiceUtil.loadInvoice(
            null, "js", "inv1001", null, "", false, null, null);
        assertEquals("acme", invoice.getVendor());
        // Paid 25.00 + 36.00, shipping 2.00, tax 1.50; list prices 25.00 + 2 x 18.00.
        assertEquals(6100, invoice.getSubTotal().getLocalAmount().valueOf());
        assertEquals(6450, invoice.getTotal().getLocalAmount().valueOf());
        com.taltalix.acq.invoice.InvoiceLine line = invoice.getLineItemAt(1);
        assertEquals(".o10000422", line.getOrderNumber());
        assertEquals("Citizen Kane / RKO Radio Pictures.", line.getTitle());
        assertEquals(2, line.getCopies());
        // An invoice the session does not hold is not opened.
        assertEquals(null, com.taltalix.acq.invoice.InvoiceUtil.loadInvoice(null, "js", "inv9999", null, "", false, null, null));
    }

    /**
     * The range panel's scan after Find (milrangestatuspanel.queryUpdate): the records it stops on,
     * each passed with Next (resumeScan), and the lines of its "Search Complete" box.
     */
    private static List<RecordID> rangeScan(String mode, milrangepanel.Filter filter, List<String> summary) throws Exception
    {
        iiiapplet app = org.mockito.Mockito.mock(iiiapplet.class);
        org.mockito.Mockito.when(app.getMainPanel()).thenReturn(org.mockito.Mockito.mock(milmainpanel.class));
        iiiapplet old = AppContext.getAppContext().getApp();
        AppContext.getAppContext().setApp(app);
        try
        {
            final milrangestatuspanel panel = new milrangestatuspanel(mode);
            panel.setFilter(filter);
            final List<RecordID> found = new java.util.Vector<RecordID>();
            panel.addRecordListener(e -> {
                if (e.getID() == 0)
                {
                    found.add(e.getRecordID());
                    panel.resumeScan();
                }
            });
            panel.queryUpdate();
            java.awt.Dialog[] box = new java.awt.Dialog[1];
            for (int i = 0; i < 200 && box[0] == null; i++)
            {
                Thread.sleep(50);
                javax.swing.SwingUtilities.invokeAndWait(() -> {
                    for (java.awt.Window w : java.awt.Window.getWindows())
                        if (w.isShowing() && w instanceof java.awt.Dialog && "Search Complete".equals(((java.awt.Dialog) w).getTitle()))
                            box[0] = (java.awt.Dialog) w;
                });
            }
            assertTrue("no Search Complete box", box[0] != null);
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                for (javax.swing.JLabel label : CircProgramStartTest.findAll(javax.swing.JLabel.class, box[0], new ArrayList<javax.swing.JLabel>()))
                    summary.add(label.getText());
                box[0].dispose();
            });
            panel.quit();
            return found;
        }
        finally
        {
            AppContext.getAppContext().setApp(old);
        }
    }

    /** Print Claims' queue as its panel loads it (acquisition claims, on paper). */
    private static printclaimtablemodel claimLetters()
    {
        printclaimtablemodel claims = new printclaimtablemodel(1);
        assertEquals(0, claims.load(new iiipanel()));
        return claims;
    }

    @Test(timeout = 60000)
    public void batchCancelWithoutLettersEntersTheOrderInTheClaimCancelSession() throws Exception
    {
        // As OrderCanceller cancels upon vendor notification: the session locked, the order cancelled.
        milproto.Request lock = new milproto.Request();
        lock.put("payfile", payfile.CLAIM_CANCEL_SUFFIX);
        assertEquals("ok", milstdprotocol.lockSelectedPayfile(lock).get("status"));
        milproto.Request cancel = new milproto.Request();
        cancel.put("ordernumber", "o10000422");
        cancel.put("note", "Out of print");
        cancel.put("cancellationdate", "12-15-2026");
        assertEquals("ok", milpayprotocol.getInstance().cancelUponVendorNotification(cancel).get("status"));
        // The session's orders as the batch cancel's table reads them (DebugTableDataProvider.getSession);
        // a second cancellation is refused.
        Class<?> provider = Class.forName("com.taltalix.circ.batchordercancel.DebugTableDataProvider");
        java.lang.reflect.Constructor<?> make = provider.getDeclaredConstructor();
        make.setAccessible(true);
        java.lang.reflect.Method session = provider.getDeclaredMethod("getSession", String.class);
        session.setAccessible(true);
        Collection<?> cancelled = (Collection<?>) session.invoke(make.newInstance(), payfile.CLAIM_CANCEL_SUFFIX);
        assertTrue(cancelled.toString(), cancelled.contains("o1000042"));
        assertEquals("This Order has already been cancelled",
                     milpayprotocol.getInstance().cancelUponVendorNotification(cancel).get("message"));
    }

    @Test(timeout = 60000)
    public void claimAllClaimsTheOrdersThatFindFinds() throws Exception
    {
        // The orders of the range that Claim/Cancel's Find stops on (milrangestatuspanel)...
        milstdprotocol.milstdRangeSetState(".o", "o1000020", "o1000042", RecordType.ORDER, "acquisitionclaimable", false, false);
        int found = rangeScan("range", milrangepanel.Filter.ACQUISITION_CLAIMABLE, new ArrayList<String>()).size();
        assertTrue(found > 0);
        // ...are the ones Claim All counts (milrangepanel.doClaimAll) and claims, each letter queued.
        int letters = claimLetters().getActualRowCount();
        assertEquals("ok", milstdprotocol.milstdCheckClaimables("range", "o1000020", "o1000042", "acquisitionclaimable").get("status"));
        assertEquals(String.valueOf(found), milstdprotocol.milstdGetClaimallStatus().get("claimables"));
        milstdprotocol.milstdClaimallConfirmed();
        assertEquals(letters + found, claimLetters().getActualRowCount());
        // Only order ranges and review files are taken.
        assertEquals("error", milstdprotocol.milstdCheckClaimables("range", "b1000001", "b1000002", "acquisitionclaimable").get("status"));
    }

    @Test(timeout = 60000)
    public void browseQueryListsTheRecordsOfItsRangeWithTheirTitles() throws Exception
    {
        // Tools > Browse Query (browse.setupAdvSearchAction): the definition's records, described as the browse describes them.
        AdvSearchDataLoader loader = new AdvSearchDataLoader();
        loader.setReviewFileDefinition(ReviewFileDefinition.builder().retrievingRecordsOfType(com.taltalix.record2.RecordType.BIB)
            .belongingToRange("b1000001-b1000002").build());
        BasicBrowseTableModel model = new BasicBrowseTableModel();
        model.setLoader(loader);
        loader.loadCount(model);
        loader.loadEntries(model);
        assertTrue(String.valueOf(model.getTotalEntries()), model.getTotalEntries() > 0);
        javax.swing.SwingUtilities.invokeAndWait(() -> { }); // the model adds its rows on the event thread
        assertEquals(model.getTotalEntries(), model.getActualRowCount());
        BibEntryPro first = (BibEntryPro) model.getEntry(0);
        assertEquals("Austen, Jane, 1775-1817.", first.getAuthor());
        assertTrue(first.getTitleField(), first.getTitleField().startsWith("Pride and prejudice"));
        // Its items are out but one (1 Available, 5 Items, 2 Orders); the film's item is on the shelf.
        assertEquals(Arrays.asList(1, 5, 2), Arrays.asList(first.getAvailableItems(), first.getItemLinks(), first.getOrderLinks()));
        BibEntryPro film = (BibEntryPro) model.getEntry(1);
        assertEquals(Arrays.asList(1, 1, 2, 1), Arrays.asList(film.getAvailableItems(), film.getItemLinks(), film.getOrderLinks(), film.getHoldLinks()));
        // A range of no records gives the one no-hit row.
        loader.setReviewFileDefinition(ReviewFileDefinition.builder().retrievingRecordsOfType(com.taltalix.record2.RecordType.BIB)
            .belongingToRange("b9999990-b9999999").build());
        BasicBrowseTableModel none = new BasicBrowseTableModel();
        none.setSearchTerm("b9999990");
        none.setLoader(loader);
        loader.loadCount(none);
        loader.loadEntries(none);
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, none.getTotalEntries());
        assertEquals(1, none.getActualRowCount());
    }

    @Test(timeout = 60000)
    public void verifyHeadingBrowsesTheFieldsIndexAtItsNormalizedHeading() throws Exception
    {
        // Ctrl+G in the record editor (HeadingsVerifier.doVerification): the author field's heading as its index holds it.
        com.taltalix.record.RecordID bib = new com.taltalix.record.RecordID(RecordType.BIB, 1000001);
        assertEquals("aausten jane 1775 1817", milstdprotocol.fld2normstr("aAusten, Jane,|d1775-1817.", bib, null, "1001 "));
        // The subject index holds the 650 field; an imprint is in no index ("not indexed").
        assertEquals("dcourtship fiction", milstdprotocol.fld2normstr("dCourtship|vFiction.", bib, null, "650 0"));
        assertEquals(null, milstdprotocol.fld2normstr("pLondon :|bT. Egerton,|c1813.", bib, null, "260  "));
    }

    @Test(timeout = 60000)
    public void vendorMessagesAreEditedAndSaved() throws Exception
    {
        // Admin > Parameters > Acquisitions > Vendor Messages: the table opened for writing, as VendMesgPanel loads it
        Map<?, ?> reply = milpayprotocol.getInstance().getVendMesgData();
        assertEquals("write", reply.get("mode"));
        VendMesgTableModel model = new VendMesgTableModel((java.util.Vector)reply.get("codes"), (java.util.Vector)reply.get("messages"));
        model.setMode(VendMesgTableModel.WRITE_MODE);
        int rows = model.getActualRowCount();  // the codes and a blank row
        int pp = -1;
        for (int i = 0; i < rows - 1; i++)
            if ("pp".equals(model.getDataAt(i).getCode()))
                pp = i;
        model.removeRow(pp);
        // a code typed on the blank row, then its message; a code that exists is not added again
        model.setValueAtActualCell("rx", rows - 2, VendMesgTableModel.CODE_COL);
        model.setValueAtActualCell("Rush orders only", rows - 2, VendMesgTableModel.MESG_COL);
        model.setValueAtActualCell("em", rows - 1, VendMesgTableModel.CODE_COL);
        assertEquals(rows, model.getActualRowCount());
        assertEquals(null, model.saveToServer());
        milpayprotocol.getInstance().closeVendMesg();
        reply = milpayprotocol.getInstance().getVendMesgData();
        assertEquals(Arrays.asList("em", "rx"), reply.get("codes"));
        assertEquals("Rush orders only", ((List<?>)reply.get("messages")).get(1));
        // a code longer than three characters is refused by the server
        assertTrue(String.valueOf(milpayprotocol.getInstance().saveVendMesgData(null,
            new java.util.Vector<String>(Arrays.asList("rush")), new java.util.Vector<String>(Arrays.asList("x")))).contains("rush"));
        milpayprotocol.getInstance().closeVendMesg();
    }

    @Test(timeout = 60000)
    public void orderFinancesShowTheEncumbranceAChangedPriceMoves() throws Exception
    {
        // View Finances of order o1000020 (on order, fund adult, $25.00) after its estimated price is made $30.00
        com.taltalix.record.RecordID id = com.taltalix.record.RecordID.getRecordID("o1000020");
        com.taltalix.record.OrderRecord changed = (com.taltalix.record.OrderRecord)
            com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.READ);
        changed.load();
        com.taltalix.record.OrderRecord saved = (com.taltalix.record.OrderRecord) com.taltalix.record.RecordUtils.getServerRecord(this, id);
        // as the sample data holds it (other jobs may claim or cancel it): on order, $25.00
        for (com.taltalix.record.OrderRecord rec : new com.taltalix.record.OrderRecord[] { changed, saved })
        {
            com.taltalix.text.FieldUtils.setContent(rec, com.taltalix.common.fields.FieldSpecFactory.getFix("20"), "o");
            com.taltalix.text.FieldUtils.setContent(rec, com.taltalix.common.fields.FieldSpecFactory.getFix("10"), "25.00");
        }
        // unchanged, nothing is encumbered or disencumbered
        assertTrue(!new orderinfo(changed, saved).showTable());
        com.taltalix.text.FieldUtils.setContent(changed, com.taltalix.common.fields.FieldSpecFactory.getFix("10"), "30.00");
        orderinfo info = new orderinfo(changed, saved);
        assertTrue(info.showTable());
        assertEquals(2, info.getRowCount());
        assertEquals(Arrays.asList("Will be removed", "adult", "25.00"),
            Arrays.asList(info.getValueAt(0, 0), info.getValueAt(0, 1), String.valueOf(info.getValueAt(0, 2)).replace("$", "")));
        assertEquals(Arrays.asList("Will be posted", "adult", "30.00"),
            Arrays.asList(info.getValueAt(1, 0), info.getValueAt(1, 1), String.valueOf(info.getValueAt(1, 2)).replace("$", "")));
        // the fund's amounts that the over-spent column is computed from; an unknown fund is refused
        assertEquals("50000.00", milpayprotocol.getInstance().getAmountsForOneFund("adult").get("appropriation"));
        assertEquals("error", milpayprotocol.getInstance().getAmountsForOneFund("nosuch").get("status"));
        // juv's warning percent is 25 and it has spent 27.5%; adult's is 90 and it has spent 31%
        assertEquals("25.0%", com.taltalix.acq.util.FinanceUtil.getOverspentPercent("juv"));
        assertEquals("", com.taltalix.acq.util.FinanceUtil.getOverspentPercent("adult"));
    }

    @Test(timeout = 60000)
    public void changeEpriceProjectsAnOrdersPriceFromItsPaymentsAndProcessesIt() throws Exception
    {
        // As ChgEpriceFormPanel.startProcess asks for review file 7 (paid orders), by paid date:
        // o1000042 paid 36.00 a copy in 2024 and 38.00 in 2025, so its 18.00 becomes 19.00.
        milpayprotocol pay = milpayprotocol.getInstance();
        String[] dates = { "20240101000000", "20241231000000", "20250101000000", "20251231000000" };
        Hashtable preview = pay.getChgEpriceUpdate(0, 1, 0, "bib07", dates[0], dates[1], dates[2], dates[3]);
        assertEquals("ok", preview.get("status"));
        assertTrue(preview.get("eprice_info").toString(), ((List<?>) preview.get("eprice_info")).contains("10000422|36.00|38.00|1|1|19.00|5.56"));
        assertTrue(((List<?>) preview.get("eprice_fundtotals")).contains("juv|10000422|19.00|1|19.00"));
        // o1000041 was paid in 2024 only: too few payments to compare.
        assertTrue(((List<?>) preview.get("eprice_error")).contains("10000410|4"));
        // Processing writes the new price: the next projection starts from 19.00.
        assertEquals("ok", pay.getChgEpriceUpdate(1, 1, 0, "bib07", dates[0], dates[1], dates[2], dates[3]).get("status"));
        Hashtable again = pay.getChgEpriceUpdate(0, 1, 0, "bib07", dates[0], dates[1], dates[2], dates[3]);
        assertTrue(((List<?>) again.get("eprice_info")).contains("10000422|36.00|38.00|1|1|20.06|5.56"));
        // A period that ends before it starts is refused with the client's "Invalid date" code.
        Hashtable refused = pay.getChgEpriceUpdate(0, 1, 0, "bib07", dates[1], dates[0], dates[2], dates[3]);
        assertEquals("error", refused.get("status"));
        assertEquals("2", refused.get("message"));
    }

    @Test(timeout = 60000)
    public void verifyRecordHeadingsMarksTheHeadingsNoOtherRecordHolds() throws Exception
    {
        // The record editor's Verify Record Headings (Ctrl+H): b1000001's author and title are
        // its own ("X"); b1000950 holds its subject too; the imprint, the scanned article and the hold field are in no index.
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000001"), com.taltalix.record.WorkRec.Op.READ);
        rec.load();
        com.taltalix.record.RecordUtils.verifyHeadings(rec);
        assertEquals(Arrays.asList("a:0:X", "t:0:X", "d:0:"), milstdprotocol.verifyHeadings(rec));
        List<?> fields = com.taltalix.text.FieldUtils.getVarFields(rec);
        List<String> codes = new ArrayList<String>();
        for (Object f : fields)
            codes.add(((com.taltalix.text.VarField) f).getHeadingsVerification());
        assertTrue(codes.toString(), codes.equals(Arrays.asList("X", "X", "", "", "", "")));
    }

    @Test(timeout = 60000)
    public void deleteBibliographicRecordDeletesTheLockedRecord() throws Exception
    {
        // The record editor's File > Delete: RecordUtils.deleteRecord deletes the record held for
        // writing (b1000070, which no other test here uses).
        com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000070"), com.taltalix.record.WorkRec.Op.WRITE);
        rec.load();
        assertTrue(rec.isLocked());
        assertTrue(com.taltalix.record.RecordUtils.deleteRecord(rec, null));
        // A record that is gone cannot be read again.
        com.taltalix.record.WorkRec gone = com.taltalix.record.WorkRec.getRecord(this,
            com.taltalix.record.RecordID.getRecordID("b1000070"), com.taltalix.record.WorkRec.Op.READ);
        assertTrue(gone.load().getType() != com.taltalix.common.record.RecordStatus.OK);
    }
}
