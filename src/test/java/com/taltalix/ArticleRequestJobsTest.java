package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.nr.NRShared;
import com.taltalix.nr.page.NRPageRequestInfo;
import com.taltalix.nr.page.NRPageRequests;
import com.taltalix.nr.page.NRPagedListInfo;

/**
 * The article-request program's jobs against the central-server stand-in, logged in as the
 * launcher does: the paged requests (Print and Process Paged Requests), the check-in of a request
 * in transit, a patron's requests found by name (View Requests) and a request waiting for
 * mediation submitted (Mediate Requests), and the statistics (Borrowing & Lending, Journal Title,
 * the request-detail file fetched to the PC).
 */
public class ArticleRequestJobsTest
{
    @Test(timeout = 120000)
    public void articleRequests() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that articleRequests starts. */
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

        private static NRPageRequestInfo paged(String id)
        {
            List<NRPageRequestInfo> table = new NRPageRequests().createNRPageRequestInfoTable();
            assertNotNull("the paged requests did not load", table);
            for (NRPageRequestInfo info : table)
            {
                if (info.getRequestID().equals(id))
                    return info;
            }
            return null;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        @Test(timeout = 30000)
        public void printPagedRequestsListsThePagedOnesWithTheirShelfAndMarksThemPrinted() throws Exception
        {
            // the panel's list, as Refresh loads it: each paged request with its pickup location's supply preference
            javax.swing.table.TableModel table = new com.taltalix.nr.page.NRPageRequestsPanel()
            {
                { loadTable(); }
            }.getTableModel();
            assertEquals("EMAIL", table.getValueAt(0, table.getColumnCount() - 1));

            NRPageRequestInfo info = paged("503");
            assertNotNull("503 is not among the paged requests", info);
            assertEquals("mary.smith@example.org", info.getPatronInfo().getEmail());
            // the slip's PATRON DELIVERY PREFERENCE, from the request's patpref 2
            java.lang.reflect.Method pref = NRPageRequestInfo.class.getDeclaredMethod("getPatronPref");
            pref.setAccessible(true);
            assertEquals("Electronic", pref.invoke(info));
            NRPagedListInfo shelf = info.getPagedList().get(0);
            shelf.initDataSet();
            assertEquals("PR4034 .P7 1813", shelf.getCallNum());
            assertEquals("Main Library", shelf.getBranchName());

            // the panel sends its selected rows, each named by its request id
            List rows = Arrays.asList("503", "509");
            assertEquals(Arrays.asList("503:0", "509:1"), MilNRProtocol.checkPagedPrintEntries(rows));
            assertTrue(MilNRProtocol.updatePagedPrintEntries(Arrays.asList("503")));
            assertEquals(Arrays.asList("503:1"), MilNRProtocol.checkPagedPrintEntries((List) Arrays.asList("503")));
            assertFalse("an unknown request is marked printed", MilNRProtocol.updatePagedPrintEntries(Arrays.asList("999")));
        }

        @Test(timeout = 30000)
        public void processPagedRequestsFindsARequestByIdWithItsPatronPreference() throws Exception
        {
            // Process Paged Requests' search by request id: the details shown come from a copy of the row
            NRPageRequestInfo found = new NRPageRequestInfo();
            assertTrue(new com.taltalix.nr.page.NRPageRequestsPanel()
            {
                { loadTable(); }
            }.findRequestByID("503", found, false) >= 0);
            java.lang.reflect.Method pref = NRPageRequestInfo.class.getDeclaredMethod("getPatronPref");
            pref.setAccessible(true);
            assertEquals("Electronic", pref.invoke(found));
        }

        @Test(timeout = 30000)
        public void aLinkInAWrappedHoldingsLineKeepsTheCharacterAfterIt() throws Exception
        {
            // as Fill Request's details add a paged copy's holdings, links kept whole
            java.awt.FontMetrics fm = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB)
                .createGraphics().getFontMetrics(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
            String text = "Online at <a href=\"http://example.org/lj\">Library Journal</a> and in print on the shelf";
            StringBuilder s = new StringBuilder();
            NRShared.addLines(s, text, fm, 0, 120, "HOLDINGS", "", true);
            assertTrue(s.toString(), s.toString().contains("<a href=\"http://example.org/lj\">Library Journal"));
        }

        @Test(timeout = 30000)
        public void processingAPagedRequestSendsItInTransitForCheckin() throws Exception
        {
            NRPageRequestInfo info = paged("509");
            info.setFillStatus(NRShared.NR_ACTION.NR_LOCAL);
            assertEquals(NRPageRequests.RESULT.PROCESSED_REQ, new NRPageRequests().processPagedRequest(info, null));
            assertEquals(null, paged("509"));
            assertEquals("PROCEED_WITH_CHECKIN", MilNRProtocol.getCheckinStatus("509"));
            // processed twice: the central server no longer has it paged
            assertEquals(NRPageRequests.RESULT.UNDETERMINED_REQ, new NRPageRequests().processPagedRequest(info, null));
        }

        @Test(timeout = 30000)
        public void checkinOfARequestInTransitFillsIt() throws Exception
        {
            EnumMap<MilNRProtocol.PAGE_INDEX, String> details = MilNRProtocol.getIntransitRequestDetails("504");
            assertEquals("0", details.get(MilNRProtocol.PAGE_INDEX.STATUSID));
            assertEquals("Library Journal", details.get(MilNRProtocol.PAGE_INDEX.JOURNALID));
            assertEquals("0", MilNRProtocol.checkinRequest("504", "NR_PICKUP", "", "", true).get(MilNRProtocol.PAGE_INDEX.STATUSID));
            assertFalse(MilNRProtocol.getIntransitRequests().toString().contains("504"));
            assertEquals("REQUEST_NOT_IN_TRANSIT", MilNRProtocol.getCheckinStatus("504"));
            // another institution's request, and an unknown one
            assertEquals("REQUEST_NOT_IN_SCOPE", MilNRProtocol.getCheckinStatus("505"));
            assertEquals("-1", MilNRProtocol.checkinRequest("999", "NR_PICKUP", "", "", true).get(MilNRProtocol.PAGE_INDEX.STATUSID));
        }

        @Test(timeout = 30000)
        public void viewRequestsFindsAPatronByNameAndListsTheirRequests() throws Exception
        {
            List<String> patrons = MilNRProtocol.findPatrons("pname", "roe");
            assertEquals(1, patrons.size());
            String requester = patrons.get(0).split("\u0002")[0];
            assertEquals("1000012", requester);
            List<String> requests = MilNRProtocol.getPatronRequests(requester);
            assertEquals(2, requests.size());
            assertTrue(requests.get(0), requests.get(0).startsWith("502\u0002new\u0002") && requests.get(0).endsWith("\u00021"));

            EnumMap<MilNRProtocol.PAGE_INDEX, String> view = MilNRProtocol.viewRequest("503");
            assertEquals("0", view.get(MilNRProtocol.PAGE_INDEX.STATUSID));
            assertEquals(Arrays.asList("tpl  ", "uoft "), MilNRProtocol.milnrGetPagingList());
            // the request's receiving information, as its detail view gives it (pickup location 2 prefers mail)
            StringBuilder receiving = new StringBuilder();
            com.taltalix.nr.NRPickupConfigInfo.updateTable();
            com.taltalix.nr.NRPickupConfigInfo.addReceivingMethods(receiving, 2, false);
            assertEquals(">>MAIL<<: 3 West Road, Springfield\n\n", receiving.toString());

            assertTrue("a name nobody has", MilNRProtocol.findPatrons("pname", "zz").isEmpty());
        }
            @Test(timeout = 30000)
        public void mediateRequestsSubmitsAWaitingRequestForPaging() throws Exception
        {
            assertEquals(1, MilNRProtocol.getAllMediatedData().get("mediatedData").size());
            assertEquals("john.doe@example.org", MilNRProtocol.getPatronsEmail(1000010));
            assertEquals(1, MilNRProtocol.submitRequests(Arrays.asList("501"), true));
            assertEquals(0, MilNRProtocol.getAllMediatedData().get("mediatedData").size());
            List<String> requests = MilNRProtocol.getPatronRequests("1000010");
            assertTrue(requests.toString(), requests.get(requests.size() - 1).startsWith("501\u0002new\u0002"));
            // it no longer waits for mediation
            assertEquals(0, MilNRProtocol.submitRequests(Arrays.asList("501"), true));
        }
            @Test(timeout = 30000)
        public void statisticsCountTheRequestsOfTheRange() throws Exception
        {
            // the client's agency, as the statistics modes check it first, and one the central server lacks
            assertTrue(MilNRProtocol.setInst("tpl", "nr_inst_item"));
            assertFalse(MilNRProtocol.setInst("zz", "nr_inst_patron"));
            assertEquals("20240301100000", MilNRProtocol.getFirstStatDate(true));
            java.util.Map<String, String> totals = MilNRProtocol.getStatTotals("20260101000001", "20261231235959");
            assertEquals("6", totals.get("borrowing_requests_initiated"));
            assertEquals("1", totals.get("borrowing_requests_to_llr"));
            assertEquals("1", totals.get("lending_requests_initiated"));
            assertEquals("1", totals.get("lending_requests_unfilled"));

            java.util.Map<String, Object> titles = MilNRProtocol.getCopyrightInfo("20260101000001", "20261231235959",
                "tpl", "title", "DESC", 1, 10);
            assertEquals("Serials Review\u0002\u0002\u0002\u0002\u0002", ((List<?>) titles.get("copyright_data")).get(0));
            assertEquals("Library Journal\u00020363-0277\u0002\u00022024\u000240\u000244",
                ((List<?>) titles.get("copyright_data")).get(1));

            List<Object> file = MilNRProtocol.getStatisticsFile("20260101000001", "20261231235959", "my", "csv", ",");
            assertEquals(6, file.get(1));
            java.util.Map<?, ?> read = milstdprotocol.readJLoadFile((String) file.get(0), "0");
            assertEquals("true", read.get("jload_completed"));
            assertTrue(MilNRProtocol.deleteStatisticsFile((String) file.get(0)));
            // already deleted
            assertFalse(MilNRProtocol.deleteStatisticsFile((String) file.get(0)));
        }
    }
}
