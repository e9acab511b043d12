package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.headrpt.HeadingsLimit;
import com.taltalix.headrpt.HeadingsReportSQL;

/**
 * Jobs of the circulation reports, headings reports and electronic-resource screens, through the
 * client's own classes against the central-server stand-in, after the launcher's login as the
 * client starts (see StartPathTest).
 */
public class CircAndCatReportsTest
{
    static
    {
        // Before AWT loads: the Fines Paid panel's popup menu needs the screen (DISPLAY).
        System.setProperty("java.awt.headless", "false");
    }

    private static StandIn server;

    /**
     * The data-service clients that the client keeps once made (the Spring context, BeanLoader's
     * managers, the system options) name the stand-in of the test class that made them; they are
     * forgotten before and after this class, so each class's clients find its own stand-in.
     */
    private static void forgetDataServiceClients() throws Exception
    {
        Field context = com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
        for (Field f : com.taltalix.millennium_ws_client.BeanLoader.class.getDeclaredFields())
        {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                && !f.getType().isPrimitive() && f.getType() != com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean.class)
            {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        Field eos = EOFactory.class.getDeclaredField("loader");
        eos.setAccessible(true);
        eos.set(null, null);
    }

    @BeforeClass
    public static void startServer() throws Exception
    {
        forgetDataServiceClients();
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
        Map<?, ?> params = sendApplet(loader, (String) reply.get("url"));
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params.get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params.get("pid"));
        context.setReconnectPassword((String) params.get("reconnect_password"));
        context.setLogin((String) params.get("username"));
        context.setDataPort(Integer.parseInt((String) params.get("mildata_port")));
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopAll() throws Exception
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
            iiiloader.setLoginListener(null);
            iiiloader.setClearSocketInfo();
            iiiloader.clearIIILoader();
            ApplicationContext.Registry.register(null);
            forgetDataServiceClients();
        }
        finally
        {
            server.close();
        }
    }

    private static class AppletWouldStart extends RuntimeException
    {
        final Map<?, ?> params;
        AppletWouldStart(Map<?, ?> params) { this.params = params; }
    }

    /** Reads the SENDAPPLET page as connectToServer does; stops where the applet would be made. */
    private static Map<?, ?> sendApplet(iiiloader loader, String url)
    {
        LoginListener listener = (LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, args) -> {
                if (method.getName().equals("onConnectedToServer"))
                    throw new AppletWouldStart((Map<?, ?>) args[0]);
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
        iiiloader.setLoginListener(listener);
        try
        {
            loader.connectToServer(url);
            fail("the launcher read no applet page from " + url);
            return null;
        }
        catch (AppletWouldStart e)
        {
            return e.params;
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }
    }

    /** The chooser's limit with every list at "All" and the given types and programs. */
    private static HeadingsLimit limit(Collection<Integer> types, String... programs)
    {
        HeadingsLimit limit = new HeadingsLimit();
        limit.setTypes(types);
        limit.setLocations(new ArrayList<String>());
        limit.setFunctions(Arrays.asList(programs));
        limit.setUsers(new ArrayList<String>());
        limit.setGroupStrings(new ArrayList<String>());
        return limit;
    }

    @Test(timeout = 60000)
    public void headingsReportListsTheEntriesOfTheChosenTypesAndPrograms() throws Exception
    {
        HeadingsReportSQL sql = HeadingsReportSQL.getInstance();
        // All types, all programs: the three entries, first page in order.
        HeadingsLimit all = limit(null);
        assertEquals(Arrays.asList(1L, 2L, 3L), sql.getKeys(all));
        List<CatmaintEntry> page = new ArrayList<CatmaintEntry>(sql.processQuery(all, 0));
        assertEquals(3, page.size());
        assertEquals("courtship fiction", page.get(0).getIndexEntry());
        // Invalid headings only.
        assertEquals(Arrays.asList(2L), sql.getKeys(limit(Arrays.asList(2))));
        // "Other" programs leave out record maintenance, downloading, global and rapid update.
        assertTrue(sql.getKeys(limit(null, "!meeit,!oclc,!mcu,!mra")).isEmpty());
        assertEquals(Arrays.asList(2L), sql.getKeys(limit(null, "oclc")));
        // The programs the report limits to are the server's shared file's, and "Other" all the rest.
        com.taltalix.headrpt.HeadingsReportEntry.FunctionsPopModel programs = new com.taltalix.headrpt.HeadingsReportEntry.FunctionsPopModel();
        assertEquals("Data Exchange loads", programs.getDescription("jload"));
        assertTrue(programs.codes().toString(), programs.codes().contains("!mcu,!mra,!oclc,!meeit,!milcat,!jload,"));
        // A deleted entry is gone from the next report.
        sql.deleteEntry(3);
        assertEquals(Arrays.asList(1L, 2L), sql.getKeys(all));
    }

    @Test(timeout = 60000)
    public void titleOverlapListsTheTitlesTheChosenResourcesShare() throws Exception
    {
        // the login's authorizations, as the program's main panel takes them at its start
        user.setCurrentUser(new user("jsmith", "secret", false));
        // The Title Overlap panel, as its mode makes and enters it: a check box for each resource.
        TitleOverlapPanel panel = new TitleOverlapPanel(null);
        panel.setAuthorization();
        panel.enter();
        Field resources = TitleOverlapPanel.class.getDeclaredField("m_ResourceVector");
        resources.setAccessible(true);
        List<javax.swing.JCheckBox> boxes = new ArrayList<javax.swing.JCheckBox>((Collection<javax.swing.JCheckBox>) resources.get(panel));
        List<String> names = new ArrayList<String>();
        for (javax.swing.JCheckBox box : boxes)
            names.add(box.getText());
        assertEquals(Arrays.asList("Academic Search Elite", "Science Direct", "JSTOR Arts"), names);
        // One resource alone is no overlap: Run Report stays off.
        Field button = TitleOverlapPanel.class.getDeclaredField("m_reportButton");
        button.setAccessible(true);
        boxes.get(0).doClick();
        assertFalse(((javax.swing.JButton) button.get(panel)).isEnabled());
        boxes.get(1).doClick();
        assertTrue(((javax.swing.JButton) button.get(panel)).isEnabled());
        // Its report task, as Run Report starts it
        Field bar = TitleOverlapPanel.class.getDeclaredField("m_Statusbar");
        bar.setAccessible(true);
        bar.set(panel, statusbar.getStatusBar(panel));
        java.lang.reflect.Constructor<?> make = Class.forName("com.taltalix.TitleOverlapPanel$ReportTask")
            .getDeclaredConstructor(TitleOverlapPanel.class);
        make.setAccessible(true);
        ((ProgressDialog.Task) make.newInstance(panel)).doTask();
        Field table = TitleOverlapPanel.class.getDeclaredField("m_ReportTableModel");
        table.setAccessible(true);
        BasicTableModel model = (BasicTableModel) table.get(panel);
        assertEquals(2, model.getActualRowCount());
        assertEquals(Arrays.asList("Journal of Sample Studies", "Y", "Y"), Arrays.asList(model.getActualValueAt(0, 1), model.getActualValueAt(0, 2), model.getActualValueAt(0, 3)));
        assertEquals("Nature", model.getActualValueAt(1, 1));
        // Appears in one resource, on the search already run
        Field filter = TitleOverlapPanel.class.getDeclaredField("m_FilterCombo");
        filter.setAccessible(true);
        ((javax.swing.JComboBox) filter.get(panel)).setSelectedItem(milstring.getInstance().getString("Appears in one resource"));
        ((ProgressDialog.Task) make.newInstance(panel)).doTask();
        model = (BasicTableModel) table.get(panel);
        assertEquals(Arrays.asList("Cell", "N", "Y"), Arrays.asList(model.getActualValueAt(0, 1), model.getActualValueAt(0, 2), model.getActualValueAt(0, 3)));
        assertEquals(Arrays.asList("Library Quarterly", "Y", "N"), Arrays.asList(model.getActualValueAt(1, 1), model.getActualValueAt(1, 2), model.getActualValueAt(1, 3)));
        panel.exit();
    }

    @Test(timeout = 60000)
    public void offlineFilesAreProcessedIntoTheMessageLog() throws Exception
    {
        // As Offline File Processing asks for them, through the circulation protocol.
        milcircprotocol circ = new milcircprotocol();
        assertEquals(Arrays.asList("pc0115.rdy"), new ArrayList<Object>(circ.getRdyFiles()));
        assertEquals(3, circ.getContentOfCircbatchFile("pc0115.rdy").size());
        // Mary Roe waits for Pride and prejudice (i1000003, due 2026-01-15 from John Doe), which the file checks in.
        int lastKey = PlaceHoldTest.lastHoldKey();
        assertEquals("ok", milstdprotocol.placeHold("i10000033", "main", "", "", "", "", "p10000112", "1", "", "",
                                                    false, false, "", null, true).get("status"));
        // The patron up at the desk is in use: its check-out waits for a later run.
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        java.util.Hashtable<?, ?> result = circ.processCircBatch(true, true, true);
        assertEquals("ok", result.get("status"));
        assertEquals("1", result.get("busies"));
        assertEquals(1, circ.getContentOfCircbatchFile("pc0115.rdy").size());
        circ.checkoutDonePost();
        assertEquals("0", circ.processCircBatch(true, true, true).get("busies"));
        assertTrue(circ.getRdyFiles().isEmpty());
        assertEquals(Arrays.asList("0 circbatch.err"), new ArrayList<Object>(circ.getCircbatchFiles()));
        List<?> log = circ.getContentOfCircbatchFile("circbatch.err");
        assertTrue(log.toString(), log.get(0).toString().endsWith("i1000004 checked out to p1000010"));
        // The patron has the item checked out, and the item checked in is no longer his; with
        // Assess Fines its overdue fine (25 cents a day) is on his Fines tab, and with Process
        // Holds it waits on the holdshelf for Mary Roe.
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals(Arrays.asList("31234000000029"), new ArrayList<Object>((Collection<?>) circ.getCheckedout().get("BARCODE")));
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 1, 15), java.time.LocalDate.now());
        Hashtable<?, ?> fines = circ.getFines();
        int row = ((List<?>) fines.get("TITLE")).indexOf("Pride and prejudice / Jane Austen.");
        assertEquals(fines.toString(), new com.taltalix.connect.money(days * 25).toString(), ((List<?>) fines.get("AMT OWED")).get(row));
        circ.checkoutDonePost();
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        Hashtable<?, ?> holds = circ.getHolds();
        assertEquals("READY FOR PICKUP", ((List<?>) holds.get("STATUS")).get(((List<?>) holds.get("_recnum")).indexOf("i1000003")));
        circ.checkoutDonePost();
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/holds?useSSL=false", "milsql", "milsql");
             java.sql.PreparedStatement sql = db.prepareStatement("DELETE FROM holdsplaced WHERE nPatronNumber = ? AND nHoldRecNumber = ? AND nKey > ?"))
        {
            sql.setInt(1, 1000011);
            sql.setInt(2, 1000003);
            sql.setInt(3, lastKey);
            sql.executeUpdate();
        }
        // Nothing left to process.
        assertEquals("error", circ.processCircBatch(true, true, true).get("status"));
        assertEquals("ok", circ.deleteCircbatchFile("circbatch.err"));
    }

    @Test(timeout = 60000)
    public void pagedItemsAreTransferredAndLogged() throws Exception
    {
        // Transfer Paged Items' requests: the items paged longer than page_hour_limit at the
        // terminal's locations, then the transfer of row 0.
        com.taltalix.circ.transpage.miltranspageprotocol.doTransPageInit();
        assertEquals("0", com.taltalix.circ.transpage.miltranspageprotocol.viewPagedItems("west").get("total"));
        assertEquals("1", com.taltalix.circ.transpage.miltranspageprotocol.viewPagedItems("current").get("total"));
        List<?> row = (List<?>) com.taltalix.circ.transpage.miltranspageprotocol.queryPagedItems(0, 1).get("row0");
        assertEquals("Pride and prejudice", row.get(0));
        assertEquals("eligible", "0", row.get(8));
        java.util.Vector<Integer> rows = new java.util.Vector<Integer>(Arrays.asList(0, 5));
        assertEquals("transferred, and no such row", Arrays.asList("2", "5"),
                     new ArrayList<Object>((Collection<?>) com.taltalix.circ.transpage.miltranspageprotocol.transferPagedItems(rows).get("item_status")));
        assertEquals("1", com.taltalix.circ.transpage.miltranspageprotocol.viewTransItemsLog().get("total"));
        List<?> logged = (List<?>) com.taltalix.circ.transpage.miltranspageprotocol.queryTransItemsLog(0, 1).get("row0");
        assertEquals(Arrays.asList("Pride and prejudice", "main", "i1000003"), logged.subList(0, 3));
        assertEquals("p1000010", logged.get(7));
        com.taltalix.circ.transpage.miltranspageprotocol.doTransPageClose();
    }

    @Test(timeout = 60000)
    public void globalPurgeCountsThenRemovesTheChargesThatMeetTheCriteria() throws Exception
    {
        // The fine manager as Globally Purge Charges finds it, with the criteria its panel makes.
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("fineManager");
        com.taltalix.fine.FinePurgeCriteria criteria = new com.taltalix.fine.FinePurgeCriteria();
        criteria.setFinedBefore(new java.text.SimpleDateFormat("yyyyMMdd").parse("20261231"));
        criteria.setFineLessThan(new java.math.BigDecimal("1.00"));
        criteria.setPatronRecordRange("10000100", null);
        // Nothing owes less than a dollar.
        assertEquals(0, fines.purgeFinesPreview(criteria).getNumFinePurged());
        criteria.setFineLessThan(new java.math.BigDecimal("10.00"));
        com.taltalix.fine.FinePurgeSummary preview = fines.purgeFinesPreview(criteria);
        assertEquals(1, preview.getNumFinePurged());
        assertEquals(1, preview.getNumRecordsUpdated());
        assertEquals(0, new java.math.BigDecimal("1.50").compareTo(preview.getTotalFineRemoved()));
        assertEquals(1, fines.purgeFines(criteria).getNumFinePurged());
        assertEquals("purged", 0, fines.purgeFinesPreview(criteria).getNumFinePurged());
    }

    @Test(timeout = 60000)
    public void globalPurgeOfAReviewFilesPatronsWritesThePurgedChargesToFinesPaid() throws Exception
    {
        // The panel's default choice: a review file of patrons (8, "Patrons with charges"), with
        // Write to fines paid ticked; only rental charges.
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("fineManager");
        com.taltalix.fine.FinePurgeCriteria criteria = new com.taltalix.fine.FinePurgeCriteria();
        criteria.setFinedBefore(new java.text.SimpleDateFormat("yyyyMMdd").parse("20261231"));
        criteria.setFineLessThan(new java.math.BigDecimal("20.00"));
        criteria.setFineType('7');
        criteria.setBoolSearch(8);
        criteria.setWriteToFinesPaid(true);
        assertEquals(1, fines.purgeFines(criteria).getNumFinePurged());
        com.taltalix.fine.stub.FinesPaidLimitCriteriaStub paid = new com.taltalix.fine.stub.FinesPaidLimitCriteriaStub();
        paid.setInvoiceNum(1000124);
        List<String> statuses = new ArrayList<String>();
        for (com.taltalix.fine.FinesPaid row : fines.getSelectedFinesPaid(paid, com.taltalix.fine.FinesPaidSort.DATE_PAID, true))
            statuses.add(row.getPaymentStatusCode());
        assertEquals("purged", Arrays.asList("6"), statuses);
        // A review file that holds no patron purges nothing.
        criteria.setFineType(null);
        criteria.setBoolSearch(1);
        assertEquals(0, fines.purgeFinesPreview(criteria).getNumFinePurged());
    }

    @Test(timeout = 30000)
    public void globalPurgeInBatchesEndsWithTheErrorOfAFailingBatch() throws Exception
    {
        // The purge task of Globally Purge Charges, for a review file of patrons, with a fine
        // manager whose batch purge fails other than by a timeout: the task ends and says why.
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager) Proxy.newProxyInstance(
            com.taltalix.fine.FineManager.class.getClassLoader(), new Class<?>[] { com.taltalix.fine.FineManager.class },
            (proxy, method, args) -> { throw new IllegalStateException("database down"); });
        com.taltalix.fine.FinePurgeCriteria criteria = new com.taltalix.fine.FinePurgeCriteria();
        criteria.setBoolSearch(8);
        com.taltalix.circ.glopurfin.GloballyPurgeFinesTask task = new com.taltalix.circ.glopurfin.GloballyPurgeFinesTask(fines, criteria);
        task.purgeFines();
        assertEquals(2, task.getResult());
        assertEquals("java.lang.IllegalStateException: database down", task.getErrorMessage());
    }

    @Test(timeout = 60000)
    public void finesPaidSelectsSortsSumsAndClearsThePaymentsWithinTheLimits() throws Exception
    {
        // The fine manager as Fines Paid finds it, with the criteria its Limit Display By makes.
        com.taltalix.fine.FineManager fines = (com.taltalix.fine.FineManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("fineManager");
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        assertEquals("20250115", day.format(fines.getFinesPaidFirstDatePaid()));
        com.taltalix.fine.stub.FinesPaidLimitCriteriaStub criteria = new com.taltalix.fine.stub.FinesPaidLimitCriteriaStub();
        criteria.setBeginDate(day.parse("20250201"));
        criteria.setEndDate(day.parse("20251231"));
        criteria.setAreChargeLocationCodesValid(true);
        criteria.setChargeLocationCodes(Arrays.asList("main"));
        assertEquals(3, fines.getCountSelectedFinesPaid(criteria));
        com.taltalix.fine.FinesPaidSummary summary = fines.getFinesPaidSummary(criteria);
        assertEquals(0, new java.math.BigDecimal("1.00").compareTo(summary.getOverduePaidAmt()));
        assertEquals(0, new java.math.BigDecimal("30.00").compareTo(summary.getReplacementPaidAmt()));
        assertEquals(0, new java.math.BigDecimal("2.00").compareTo(summary.getTotalWaivedAmt()));
        criteria.setOffset(0);
        criteria.setPageSize(2);
        List<Integer> invoices = new ArrayList<Integer>();
        for (com.taltalix.fine.FinesPaid paid : fines.getSelectedFinesPaid(criteria, com.taltalix.fine.FinesPaidSort.DATE_PAID, false))
            invoices.add(paid.getInvoiceNum());
        assertEquals(Arrays.asList(1000104, 1000103), invoices);
        // A login that took no payment.
        criteria.setOperatorName("zzz");
        assertEquals(0, fines.getCountSelectedFinesPaid(criteria));
        criteria.setOperatorName("mrd");
        assertEquals(0, fines.deleteSelectedFinesPaid(criteria));
        fines.deleteFinesPaidById(3L);
        criteria.setOperatorName(null);
        assertEquals("cleared", 0, fines.getCountSelectedFinesPaid(criteria));
    }

    @Test(timeout = 60000)
    public void finesPaidRunsAgainWithTheEndDateEmptied() throws Exception
    {
        user.setCurrentUser(new user("jsmith", "secret", false));
        // The Fines Paid panel, as its mode builds it: View Fines Paid, then again with the end date emptied.
        ViewFinesPaidDsPanel panel = new ViewFinesPaidDsPanel();
        panel.setAuthorization();
        panel.startPanel();
        panel.setupActions(org.mockito.Mockito.mock(iiiactionmanager.class));
        Field button = ViewFinesPaidDsPanel.class.getDeclaredField("m_ViewReportBtn");
        button.setAccessible(true);
        Field count = ViewFinesPaidDsPanel.class.getDeclaredField("m_nTableCnt");
        count.setAccessible(true);
        ((javax.swing.JButton) button.get(panel)).doClick();
        int upToToday = count.getInt(panel);
        Field end = ViewFinesPaidDsPanel.class.getDeclaredField("m_EndingDateFld");
        end.setAccessible(true);
        ((javax.swing.JTextField) ((AnyDatefield) end.get(panel)).asComponentToFocus()).setText("");
        ((javax.swing.JButton) button.get(panel)).doClick();
        // no end limit: the same payments, none paid after today
        assertEquals(upToToday, count.getInt(panel));
    }

    @Test(timeout = 60000)
    public void unfilledPagesListTheGroupsPagingReportsAndDropProcessedTitles() throws Exception
    {
        // The notices manager as Unfilled Pages finds it.
        com.taltalix.notices.NoticesManager notices = (com.taltalix.notices.NoticesManager)
            new com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean().findBeanByName("noticesManager");
        assertTrue("no report for the main library's group", notices.getTitlePagingReportsForLocationGroup(1).isEmpty());
        // the panel lists those of the location group that the locations the login serves make up
        java.lang.reflect.Field group = com.taltalix.circ.unfilledpages.UnfilledPagesPanel.class.getDeclaredField("m_curLocationNum");
        group.setAccessible(true);
        assertEquals(0, group.getInt(new com.taltalix.circ.unfilledpages.UnfilledPagesPanel()));
        com.taltalix.notices.TitlePagingReport report = notices.getTitlePagingReportsForLocationGroup(0).iterator().next();
        assertEquals("Morning title-paging list", report.getLongname());
        List<com.taltalix.notices.TitlePagingReportEntry> pages =
            new ArrayList<com.taltalix.notices.TitlePagingReportEntry>(notices.getUnfilledTitlePagingReportPages(report.getCodeNum()));
        assertEquals(2, pages.size());
        assertEquals("Pride and prejudice", pages.get(0).getTitle());
        assertEquals("not yet scanned", null, pages.get(0).getItems().iterator().next().getDateScanned());
        // the table holds the one title still unfilled; a page starting after it holds none
        com.taltalix.circ.unfilledpages.UnfilledPagesTableModel model = new com.taltalix.circ.unfilledpages.UnfilledPagesTableModel(
            (com.taltalix.notices.client.ClientNoticesManager) notices);
        model.setTitlePagingReport(report);
        assertEquals(1, model.getData(0, 50).size());
        assertEquals(0, model.getData(1, 50).size());
        notices.updateTitlePagingReportEntryProcessedStatus(report.getCodeNum(),
            Arrays.asList(pages.get(0).getRecordKey()), true);
        assertEquals(1, notices.getUnfilledTitlePagingReportPages(report.getCodeNum()).size());
    }

    @Test(timeout = 60000)
    public void otherUsageReportsGiveEachResourcesMonthlyCounts() throws Exception
    {
        // As Coverage Analysis's Other Usage Reports makes its statistics helper.
        com.taltalix.erm.ERMStatUtil stats = new com.taltalix.erm.ERMStatUtil(
            com.taltalix.millennium_ws_client.BeanLoader.getErmserviceManager(), true, false);
        assertEquals("Database Report 1", stats.getERMStatReportDefinitions().get("DB1").getReportName());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd");
        String[] lines = stats.getERMStatReportResult("DB1", day.parse("20260101"), day.parse("20260131")).split("\\R");
        assertEquals("Resource\t2026-01\tTotal", lines[0]);
        assertEquals("Academic Search Elite\t120\t120", lines[1]);
        assertEquals("JSTOR Arts\t40\t40", lines[2]);
        // A range with no usage gives the header alone.
        assertEquals(1, stats.getERMStatReportResult("DB1", day.parse("20250101"), day.parse("20251231")).split("\\R").length);
        // The panel left and entered again: Export still asks for the report shown as selected.
        OtherUsageReportsPanel panel = new OtherUsageReportsPanel();
        panel.enter();
        Field name = OtherUsageReportsPanel.class.getDeclaredField("reportName");
        name.setAccessible(true);
        Object selected = name.get(panel);
        assertTrue(selected != null);
        panel.quit();
        panel.enter();
        assertEquals(selected, name.get(panel));
    }

    /** The texts of a filled report, page by page, as its viewer shows them. */
    private static List<String> reportTexts(com.taltalix.print_templates.queue.QueuedPrintJob job)
    {
        List<String> texts = new ArrayList<String>();
        net.sf.jasperreports.engine.JasperPrint print = (net.sf.jasperreports.engine.JasperPrint) job.getRenderedPrintJob();
        for (net.sf.jasperreports.engine.JRPrintPage page : print.getPages())
            for (net.sf.jasperreports.engine.JRPrintElement e : page.getElements())
                if (e instanceof net.sf.jasperreports.engine.JRPrintText)
                    texts.add(((net.sf.jasperreports.engine.JRPrintText) e).getFullText());
        return texts;
    }

    /** Runs sql with values as its parameters. */
    private static void update(java.sql.PreparedStatement sql, Object... values) throws java.sql.SQLException
    {
        for (int i = 0; i < values.length; i++)
            sql.setObject(i + 1, values[i]);
        sql.executeUpdate();
    }

    /** A report of Usage Analysis, from its template family as the panel finds it, over the connection. */
    private static List<String> usageReport(com.taltalix.print_templates.OutputType type, java.sql.Connection conn,
                                            Map<String, Object> params)
    {
        com.taltalix.print_templates.template.OutputTemplate template = com.taltalix.print_templates.gui.PrintTemplatesGuiUtils
            .findSelectedTemplateFamily(null, type).findMatchingPhysicalTemplate(null, null, null);
        return reportTexts(template.print(com.taltalix.print_templates.datasource.DataSourceFactory.getImplementation()
            .getDataSource(conn, params)));
    }

    @Test(timeout = 60000)
    public void usageAnalysisSummarisesEachResourcesTitlesUsageAndCost() throws Exception
    {
        // Coverage Analysis's Usage Analysis, on the MySQL statistics of a resource of its own provider
        MySQLConnect db = new MySQLConnect("ERM");
        assertTrue(db.openDatabase());
        java.sql.Connection conn = db.getConnection();
        String[] cleanup = {
            "delete u from RESOURCE_TITLE_USAGE u join RESOURCE_TITLE_MAPPING m on m.RESOURCE_TITLE_ID = u.RESOURCE_TITLE_ID where m.RESOURCE_ID = ?",
            "delete from RESOURCE_TITLE_MAPPING where RESOURCE_ID = ?",
            "delete from TITLES where TITLE like concat(?, ' title%')",
            "delete from RESOURCES where RESOURCE_ID = ?" };
        for (String sql : cleanup)
            try (java.sql.PreparedStatement ps = conn.prepareStatement(sql)) { ps.setString(1, "e9926001"); ps.executeUpdate(); }
        try
        {
            try (java.sql.PreparedStatement resource = conn.prepareStatement("insert into RESOURCES (RESOURCE_ID, RESOURCE_NAME, ACCESS_PROVIDER_NAME) values (?, ?, ?)");
                 java.sql.PreparedStatement title = conn.prepareStatement("insert into TITLES (TITLE, ISSN1, ISSN2, SUBJECT) values (?, ?, ?, ?)");
                 java.sql.PreparedStatement mapping = conn.prepareStatement("insert into RESOURCE_TITLE_MAPPING (RESOURCE_ID, TITLE_ID) select ?, TITLE_ID from TITLES where TITLE = ?");
                 java.sql.PreparedStatement usage = conn.prepareStatement("insert into RESOURCE_TITLE_USAGE (RESOURCE_TITLE_ID, USAGE_MONTH, USAGE_COUNT, COST) select m.RESOURCE_TITLE_ID, ?, ?, ? "
                                                                          + "from RESOURCE_TITLE_MAPPING m join TITLES t on t.TITLE_ID = m.TITLE_ID where m.RESOURCE_ID = ? and t.TITLE = ?"))
            {
                update(resource, "e9926001", "Usage test resource", "usagetest");
                // title a used 10 times in March, b 50 times; both 20 times in April; 5.00 a month
                for (Object[] row : new Object[][] { { "a", "1", 10 }, { "b", "2", 50 } })
                {
                    String name = "e9926001 title " + row[0];
                    update(title, name, row[1], "", "Physics");
                    update(mapping, "e9926001", name);
                    update(usage, "20260301000000", row[2], 5.00, "e9926001", name);
                    update(usage, "20260401000000", 20, 5.00, "e9926001", name);
                }
            }
            // the summary's parameters as Create Summary Report gives them
            Map<String, Object> params = new java.util.HashMap<String, Object>();
            params.put("from_year", "2026"); params.put("from_month", "01");
            params.put("to_year", "2026"); params.put("to_month", "12");
            params.put("sort_by", "total_usage"); params.put("sort_dir", "desc");
            params.put("group_by", "RESOURCES.RESOURCE_ID");
            params.put("access_provider_name", "usagetest"); params.put("affiliation", "");
            List<String> summary = usageReport(com.taltalix.print_templates.OutputType.ERM_SUMMARY_CPU, conn, params);
            int row = summary.indexOf("Usage test resource");
            assertTrue(summary.toString(), row > 0);
            // titles, cost, cost per use, total usage, maximum
            assertEquals(Arrays.asList("2", "20.00", "0.20", "100", "50"), summary.subList(row + 1, row + 6));
            // a resource's titles, the most used first
            params.put("grouping_field_value", "e9926001");
            List<String> titles = usageReport(com.taltalix.print_templates.OutputType.ERM_DETAIL_CPU, conn, params);
            assertEquals(Arrays.asList("e9926001 title b", "70"), titles.subList(titles.indexOf("e9926001 title b"), titles.indexOf("e9926001 title b") + 2));
            assertTrue(titles.toString(), titles.contains("e9926001 title a"));
            // months without usage give no row
            params.put("from_month", "05");
            assertTrue(!usageReport(com.taltalix.print_templates.OutputType.ERM_SUMMARY_CPU, conn, params).contains("Usage test resource"));
        }
        finally
        {
            for (String sql : cleanup)
                try (java.sql.PreparedStatement ps = conn.prepareStatement(sql)) { ps.setString(1, "e9926001"); ps.executeUpdate(); }
            db.closeDatabase();
        }
    }
}
