package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;

/**
 * The interlibrary-loan New Requests queue: the query its mode builds (milillquery) sent as
 * milillprotocol.getRequests sends it, against the central-server stand-in; the request editor's
 * request, locked for editing under the queue's lock id, with its type's prompts from the ILL options;
 * what the editor's acquire (by e-mail), receive and cancel send, and the queues the saved request moves through;
 * the acquired request's records, whose item circulates under the barcode it is received with.
 */
public class IllQueuesTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): Use Remote Record's search box opens on DISPLAY.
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
                                         "program=sierra", "username=jsmith", "password=secret" });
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

    private static milillresultset requests(String illtype)
    {
        milillquery query = new milillquery();
        query.addFieldRule("65", 0, 0, "illtype", "0", illtype);
        query.addSortRule("date_req", "d");
        query.selectField("fld_title");
        query.selectField("date_req");
        query.getRange(0, 30);
        return new milillresultset(query);
    }

    @Test
    public void newRequestsQueueListsTheNewRequestsLatestFirst()
    {
        milillresultset m = requests("4");
        assertEquals(2, m.getHitTotal());
        assertEquals("Journal of library automation", m.getRequest(0).getFieldValue("fld_title"));
        assertEquals("The art of interlibrary loan", m.getRequest(1).getFieldValue("fld_title"));
        assertEquals(0, requests("9").getHitTotal());
    }

    @Test
    public void editorLocksTheRequestSavesItAndNamesItsTypesPrompts()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        assertEquals("Journal of library automation", request.getFieldValue("fld_title"));
        assertEquals("1000011", request.getFieldValue("patron_recnum"));
        assertEquals("Journal title", mililloptions.getInstance().getDisplayText("j", "fld_title"));
        assertEquals("Cancel the article request?", mililloptions.getInstance().getReqtype("j").getText(milillreqtype.CANCEL_QUESTION));

        // another editor's lock reads it only, and may not save it
        milillresultset other = new milillresultset();
        other.runGet(milillreq.getAllFields(), "2", "another-lock");
        assertEquals(milillreq.READ, other.getRequest(0).getFieldValue("edit_status"));

        request.setFieldValue("fld_title", "Journal of library automation (2nd series)");
        assertTrue(request.save(0));
        other.runGet(milillreq.getAllFields(), "2", "");
        assertEquals("Journal of library automation (2nd series)", other.getRequest(0).getFieldValue("fld_title"));
        request.setFieldValue("fld_title", "Journal of library automation");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
        assertFalse(request.save(0));
        assertFalse(request.isLocked());
    }

    @Test
    public void enterRequestsOpensARequestForAPatronWithNoBlocks()
    {
        // as Enter Requests checks the patron it is to enter a request for
        milillprotocol p = milillprotocol.getInstance();
        assertEquals("ok", p.checkPatronBlock(RecordID.getRecordID("p1000010").toString()).get("status"));
        assertEquals("b", p.getVerifyPatronTag());
        // Mary Roe owes more than her patron type may
        Hashtable blocked = p.checkPatronBlock(RecordID.getRecordID("p1000011").toString());
        assertEquals("error", blocked.get("status"));
        assertEquals("Patron owes $15.00, more than the $10.00 allowed", blocked.get("message"));
    }

    @Test
    public void acquireReceiveAndCancelMoveTheRequestThroughTheQueues()
    {
        milillprotocol p = milillprotocol.getInstance();
        milillreq request = new milillreq();
        request.setFieldValue("key", "1");
        assertTrue(request.lock());
        // acquire by e-mail: loan rule, the supplier's message, the virtual records, then Pending (1)
        assertEquals("ok", p.checkLoanRule("1").get("status"));
        assertEquals("error", p.checkLoanRule("99").get("status"));
        assertEquals("Request for loan", new milillmessage((String) ((List) p.getIllMessages(false).get("circtext_menu")).get(0)).toString());
        assertEquals("ok", p.sendIllEmail(request, "lender@example.org", java.util.Arrays.asList("Please lend")).get("status"));
        assertEquals("error", p.sendIllEmail(request, "", java.util.Arrays.asList("Please lend")).get("status"));
        RecordID patron = milillreq.getPatronID(request);
        assertEquals("ok", p.createRecords(request, patron).get("status"));
        request.setFieldValue("illtype", "1");
        assertTrue(request.save(0));
        assertEquals("The art of interlibrary loan", requests("1").getRequest(0).getFieldValue("fld_title"));
        // receive: the patron's hold on the request's record, then Returns (2)
        String hrec = milillreq.getHRecId(request);
        // the request's item is a DVD (item type 2): the DVD loan rule
        assertEquals("2", p.checkHolds(patron, hrec).get("loanrule"));
        assertEquals("ok", p.updateHolds(patron, hrec, "ILL0001", -1, "", "", false).get("status"));
        assertEquals("error", p.checkHolds(patron, "b1000009@").get("status"));
        request.setFieldValue("illtype", "2");
        assertTrue(request.save(0));
        assertEquals(1, requests("2").getHitTotal());
        // returned to the supplier: the patron's own hold, not checked out
        assertEquals("0", p.checkSupHolds(patron, hrec).get("has_duedate"));
        // cancel: its reason codes, the patron's hold goes, and saved as cancelled (3) it leaves Pending
        assertEquals("n", p.getCancelEnums().get("cncl_not_send"));
        assertEquals("ok", p.enqueueCancel(patron, hrec, "", 1).get("status"));
        assertEquals("error", p.checkHolds(patron, hrec).get("status"));
        request.setFieldValue("illtype", "3");
        assertTrue(request.save(0));
        assertEquals(0, requests("1").getHitTotal());
        // back to New for the other tests
        request.setFieldValue("illtype", "4");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void isoEmailAcquireSendsTheRequestAndAReceivedCopyIsFilled()
    {
        // The methods the library acquires by, with their settings (OCLC's and the ISO partner's are
        // outside services that the stand-in does not reach; it answers their settings only).
        assertTrue(milillacqitems.getInstance().isAvailable(0));
        assertTrue(milillacqitems.getInstance().isAvailable(6));
        assertEquals("oclc.example.org", milillprotocol.getInstance().getOCLCAcqData().get("addr"));
        ISOEmailAcqMethod iso = new ISOEmailAcqMethod();
        iso.load(0);
        assertTrue(iso.isInitialized());
        assertEquals("error", milillprotocol.getInstance().getISOEmailAcqData(9).get("status"));

        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        milillacqdatasource partner = iso.getDataSource();
        assertEquals("ok", milillprotocol.getInstance().acquireISOEmail(request, partner).get("status"));
        milillacqdatasource none = new milillacqdatasource();
        for (String f : new String[] { "addr", "port", "isym", "auth", "pswd" })
            none.put(f, "");
        none.put("isoemail_addr", "");
        assertEquals("error", milillprotocol.getInstance().acquireISOEmail(request, none).get("status"));
        // the partner is its supplier (as the acquire saves it); received as a copy (not
        // returnable) it is filled, in the Filled queue (0) and no longer New
        request.setFieldValue("fld_sname", (String) partner.get("isoemail_name"));
        request.setFieldValue("illtype", "0");
        assertTrue(request.save(0));
        assertEquals("Journal of library automation", requests("0").getRequest(0).getFieldValue("fld_title"));
        assertEquals(1, requests("4").getHitTotal());
        // the Filled queue's Totals by supplier: one request filled by the ISO partner
        milillquery filledQuery = new milillquery();
        filledQuery.addFieldRule("65", 0, 0, "illtype", "0", "0");
        Map q = filledQuery.buildQuery();
        Map totals = milillprotocol.getInstance().getStats((String) q.get("queryname"), (Vector) q.get("query_rules"),
            milillstatpanel.FILL_SUPPLIER, new Vector((List) q.get("sort_rules")), 1);
        assertEquals("SupplierTab|cost|Totals", totals.get("names"));
        assertEquals(Arrays.asList("ISO ILL by e-mail", "0.00", "1"), totals.get("row0"));
        assertEquals("error", milillprotocol.getInstance().getStats((String) q.get("queryname"), (Vector) q.get("query_rules"),
            99, new Vector(), 1).get("status"));
        request.setFieldValue("illtype", "4");
        request.setFieldValue("fld_sname", "");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void freeIllRequestsFreesTheRequestsThatOtherSessionsHold()
    {
        milillresultset other = new milillresultset();
        other.runGet(milillreq.getAllFields(), "2", "lock-of-a-session-gone");
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertFalse(request.lock());
        // the request freed is named in a warning, which the Admin menu's Free ILL Requests shows
        Map freed = milillprotocol.getInstance().unlockOldLocks();
        assertEquals("1", freed.get("type"));
        assertEquals(Arrays.asList("Request 2 freed (held by a session gone)."), freed.get("mesg"));
        assertTrue(request.lock());
        // this session's own lock is kept
        assertEquals("0", milillprotocol.getInstance().unlockOldLocks().get("freed"));
        assertTrue(request.unlock());
    }
    @Test
    public void theRequesterListedIsThePatronTheEditorOpens()
    {
        milillresultset requests = new milillresultset();
        requests.runGet(milillreq.getAllFields(), "1,2", "");
        for (int n = 0; n < 2; n++)
        {
            milillreq request = requests.getRequest(n);
            PatronRecord patron = (PatronRecord) WorkRec.getRecord(this, milillreq.getPatronID(request), WorkRec.Op.READ);
            patron.load();
            assertEquals(request.getFieldValue("patron_name"), patron.getName());
        }
    }

    @Test
    public void aRequestWithNoHoldIsCancelledAndListedAsCancelled()
    {
        milillprotocol p = milillprotocol.getInstance();
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        // not acquired: no hold record, so the hold check refuses it and there are no records to delete
        RecordID patron = milillreq.getPatronID(request);
        assertEquals("@", milillreq.getHRecId(request));
        assertEquals("error", p.checkHolds(patron, milillreq.getHRecId(request)).get("status"));
        assertEquals("ok", p.deleteRecords(patron, milillreq.getHRecId(request)).get("status"));
        request.setFieldValue("illtype", "3");
        assertTrue(request.save(0));
        assertEquals("Journal of library automation", requests("3").getRequest(0).getFieldValue("fld_title"));
        request.setFieldValue("illtype", "4");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void theReturnedAndProcessedDatesAndTheIsbnAreReadBack()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "1");
        assertTrue(request.lock());
        request.setFieldValue("returnedon", "20261214000000");
        request.setFieldValue("date_pro", "20261213093000");
        request.setFieldValue("fld_holdings", "ISBN 0306406152;");
        assertTrue(request.save(0));
        milillresultset read = new milillresultset();
        read.runGet(milillreq.getAllFields(), "1", "");
        assertEquals("20261214000000", read.getRequest(0).getFieldValue("returnedon"));
        assertEquals("20261213093000", read.getRequest(0).getFieldValue("date_pro"));
        assertEquals("ISBN 0306406152;", read.getRequest(0).getFieldValue("fld_holdings"));
        request.setFieldValue("returnedon", "");
        request.setFieldValue("date_pro", "");
        request.setFieldValue("fld_holdings", "");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void theReceivedItemIsCheckedOutToItsRequesterAndCheckedIn()
    {
        milillprotocol p = milillprotocol.getInstance();
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        // acquired: a title record, its item and the patron's hold on the item, which the request names
        RecordID patron = milillreq.getPatronID(request);
        assertEquals("ok", p.createRecords(request, patron).get("status"));
        assertTrue(request.load(milillreqpanel.getLock()));
        assertEquals("i", request.getFieldValue("hrectype"));
        String hrec = milillreq.getHRecId(request);
        // the item made from the item template is lent under a loan rule (item type 0: rule 1), so Receive goes on
        assertEquals("1", p.checkHolds(patron, hrec).get("loanrule"));
        // received under the barcode given, it is found by it: checked in, out to Roe, Mary, in again
        assertEquals("ok", p.updateHolds(patron, hrec, "39999000000011", -1, "", "", false).get("status"));
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("39999000000011", false).get("status"));
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000028", false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("39999000000011", false).get("status"));
        assertTrue(circ.getCurrentItems().toString().contains("39999000000011"));
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("39999000000011", false).get("status"));
        // returned to the supplier, its records go with the hold
        assertEquals("ok", p.deleteRecords(patron, hrec).get("status"));
        assertEquals("error", circ.scanBarcodeGet("39999000000011", false).get("status"));
        request.setFieldValue("hrectype", "");
        request.setFieldValue("hrecnum", "");
        request.setFieldValue("date_pro", "");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void requestAgainByIsoEmailNamesThePartnerSentToAndTheRequestIsEditableAfter()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        ISOEmailAcqMethod iso = new ISOEmailAcqMethod();
        iso.load(0);
        iso.getDataSource().put("isoemail_addr", "partner92@example.org");
        iso.getDataSource().put("isoemail_name", "Partner library 92");
        iso.setRerequest(true);
        PatronRecord patron = (PatronRecord) WorkRec.getRecord(this, milillreq.getPatronID(request), WorkRec.Op.READ);
        assertTrue(iso.acquire(request, patron, "20261231000000"));
        assertEquals("The request was sent to Partner library 92.", new reqacquire(true).handleSuccess(iso, request));
        assertTrue(request.getFieldValue("date_pro").length() > 0);
        // the ISO ILL request went by e-mail to the partner, kept by the mail server
        List<String> sent = server.sentMail();
        assertEquals("partner92@example.org|ISO ILL ILL-Request 2|ILL-Request Transaction: 2 Requester: MAIN Responder: PARTNER"
                     + " Title: Journal of library automation", sent.get(sent.size() - 1));
        assertTrue(request.unlock());
        assertTrue(request.lock());
        request.setFieldValue("fld_sname", "");
        request.setFieldValue("date_pro", "");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void requestAgainToALenderByEmailSendsTheWholeMessage()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "1");
        assertTrue(request.lock());
        // Request Again by e-mail as the wizard sets it up (reqacquire.updateMethod): the lender's
        // record, its address and the message under its centred title
        emailacqmethod email = new emailacqmethod();
        PatronRecord lender = (PatronRecord) WorkRec.getRecord(this, RecordID.getRecordID("p1000010"), WorkRec.Op.READ);
        lender.load();
        email.getDataSource().put("email_supplier", lender);
        email.setEmailAddress("lender@example.org");
        email.setMessage(milprinter.center("Request for loan", 80) + "\n\nPlease lend us the item below for four weeks.\nThe art of interlibrary loan");
        email.setRerequest(true);
        PatronRecord patron = (PatronRecord) WorkRec.getRecord(this, milillreq.getPatronID(request), WorkRec.Op.READ);
        int kept = server.sentMail().size();
        assertTrue(email.acquire(request, patron, "20261231000000"));
        // the mail server kept the whole message, to the lender
        List<String> sent = server.sentMail();
        assertEquals(kept + 1, sent.size());
        assertEquals("lender@example.org|Interlibrary loan: The art of interlibrary loan|" + milprinter.center("Request for loan", 80)
                     + "  Please lend us the item below for four weeks. The art of interlibrary loan", sent.get(kept));
        // no address: the mail is refused, and nothing is kept
        email.setEmailAddress("");
        assertFalse(email.acquire(request, patron, "20261231000000"));
        assertEquals(kept + 1, server.sentMail().size());
        lender.close();
        for (String f : new String[] { "method", "followupon", "date_pro" })
            request.setFieldValue(f, "");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void anIsoPartnerAcquireNamesThePartnerAsSupplierAndTheRequestIsPending()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        assertTrue(request.lock());
        isoacqmethod iso = new isoacqmethod();
        iso.load(0);
        // set up as the library set it up, its authorization code and password too
        assertTrue(iso.isInitialized());
        iso.getDataSource().put("iso_name", "Partner library 92");
        PatronRecord patron = (PatronRecord) WorkRec.getRecord(this, milillreq.getPatronID(request), WorkRec.Op.READ);
        assertTrue(iso.acquire(request, patron, "20261231000000"));
        milillresultset read = new milillresultset();
        read.runGet(milillreq.getAllFields(), "2", "");
        assertEquals("1", read.getRequest(0).getFieldValue("illtype"));
        assertEquals("Partner library 92", read.getRequest(0).getFieldValue("fld_sname"));
        // processed when it was sent, as the Pending list shows it
        assertEquals(new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date()),
                     milillreqfield.getFieldDisplay(read.getRequest(0), "date_pro"));
        // the bibliographic network's ILL service needs the host to send to
        milillacqdatasource none = new milillacqdatasource();
        for (String f : new String[] { "addr", "port", "isym", "auth", "pswd" })
            none.put(f, "");
        assertEquals("error", milillprotocol.getInstance().acquireOCLC(request, 0, none).get("status"));
        assertEquals("ok", milillprotocol.getInstance().deleteRecords(milillreq.getPatronID(request), milillreq.getHRecId(request)).get("status"));
        for (String f : new String[] { "fld_sname", "method", "followupon", "hrectype", "hrecnum", "date_pro" })
            request.setFieldValue(f, "");
        request.setFieldValue("illtype", "4");
        assertTrue(request.save(0));
        assertTrue(request.unlock());
    }

    @Test
    public void deleteRemovesACancelledRequestButNotOneAnotherSessionHolds()
    {
        milillreq request = new milillreq();
        request.setFieldValue("key", "0");
        request.setFieldValue("illtype", "3");
        request.setFieldValue("fld_title", "Deleted soon");
        assertTrue(request.save(milillreq.NEW));
        String key = request.getFieldValue("key");
        assertEquals("in use", milillprotocol.getInstance().deleteRequests("another-lock", key).get("key_stati"));
        assertEquals("ok", milillprotocol.getInstance().deleteRequests(milillreqpanel.getLock(), key).get("key_stati"));
        milillresultset read = new milillresultset();
        read.runGet(milillreq.getAllFields(), key, "");
        assertEquals(null, read.getRequest(0));
    }

    @Test
    public void anArteMailRequestAcquiredIsSentAndListedByItsVoucher() throws Exception
    {
        // Acquire by ARTEmail: the method (as the acquire wizard's config panel makes it) appends
        // the request it was given to the ARTEmail file.
        ARTEmailAcqMethod method = new ARTEmailAcqMethod();
        method.setARTEmailText("TXAB12345 S\nThe art of interlibrary loan");
        java.lang.reflect.Method acquire = ARTEmailAcqMethod.class.getDeclaredMethod("acquireARTEmailRequest", milillreq.class);
        acquire.setAccessible(true);
        assertEquals(Boolean.TRUE, acquire.invoke(method, (Object) null));
        // Admin > Send ARTEmail Requests sends the file, which is emptied: nothing more to send
        assertEquals("ok", milillprotocol.getInstance().sendARTEmailFile().get("status"));
        assertEquals("error", milillprotocol.getInstance().sendARTEmailFile().get("status"));
        // The ARTEmail Requests queue lists the request sent, by its voucher
        milillartemailmode queue = new milillartemailmode();
        queue.loadTable();
        java.lang.reflect.Field rows = milillartemailmode.class.getDeclaredField("m_Rows");
        rows.setAccessible(true);
        Object row = ((List) rows.get(queue)).get(0);
        java.lang.reflect.Method voucher = row.getClass().getDeclaredMethod("getVoucher");
        voucher.setAccessible(true);
        assertEquals("AB12345", voucher.invoke(row));
    }

    @Test(timeout = 30000)
    public void theDeskIllTabEditsTheBarcodeOfAReceivedItem() throws Exception
    {
        // John Doe's ILL tab (Admin > Options > Tabs, Inter-Library Loans): his requests, the item received for one.
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        miltablemodel ill = new miltablemodel(circ.getIll());
        int row = ill.findRow("_recnum", "i1000007");
        assertEquals("", ill.getValueAt(row, "barcode"));
        // Edit Barcode: the barcode keyed is kept; an empty one removes it.
        assertEquals("G", circ.illInsertBarcode("i1000007", false, "39000000000070").get("code"));
        assertEquals("39000000000070", new miltablemodel(circ.getIll()).getValueAt(row, "barcode"));
        assertEquals("D", circ.illInsertBarcode("i1000007", true, "").get("code"));
        assertEquals("", new miltablemodel(circ.getIll()).getValueAt(row, "barcode"));
        // an item that does not exist
        assertEquals("error", circ.illInsertBarcode("i9999999", false, "39000000000070").get("status"));
    }

    @Test
    public void aRemoteRecordExportedIntoARequestNamesTheLibrariesOfIts948() throws Exception
    {
        // Use Remote Record (milillreqeditor's UseZ39RecordAction): OCLC WorldCat ticked in Select
        // Databases, an author search, and its record exported into request 2 (milillreq.overlay):
        // the holdings name the libraries its 948 gives by their codes of the Library SAN File.
        milz39 z39 = new milz39(null);
        java.lang.reflect.Field ticked = milz39.class.getDeclaredField("m_nTotalSelected");
        ticked.setAccessible(true);
        ticked.set(z39, 1);
        java.lang.reflect.Field dbs = milz39.class.getDeclaredField("m_SelectedDBs");
        dbs.setAccessible(true);
        ((int[]) dbs.get(z39))[0] = 2;
        z39.getZ39Tags();
        // the search as the Search button runs it, on the event thread; its box, the search complete, closed
        java.util.concurrent.CountDownLatch searched = new java.util.concurrent.CountDownLatch(1);
        javax.swing.SwingUtilities.invokeLater(() -> {
            z39.search("aausten");
            searched.countDown();
        });
        CircProgramStartTest.click("Close");
        assertTrue(searched.await(20, java.util.concurrent.TimeUnit.SECONDS));
        WorkRec remote = com.taltalix.record.RecordUtils.getWorkRec(this, com.taltalix.record.RecordType.BIB,
            z39.getz39record("B" + z39.getExtendedEntryInfo(0).get(1), new StringBuffer()), WorkRec.Op.READ);
        milillreq request = new milillreq();
        request.setFieldValue("key", "2");
        milillreq overlaid = request.overlay((com.taltalix.record.BibRecord) remote);
        assertEquals("Northern Regional Library (SAN 5550100); West Branch (SAN 7654321)", overlaid.getFieldValue(milillreq.FLD_HOLDINGS));
    }

    @Test
    public void aDownloadOpenedAgainWithoutRememberWritesWithTheTabItShows() throws Exception
    {
        // File > Download: Comma chosen for one download, Remember not ticked; the next download
        // opens with Tab selected (getDownloadFile clears the panel) and writes with it.
        mililldownloadpanel panel = new mililldownloadpanel();
        panel.initializeAccessoryPanel();
        java.lang.reflect.Field comma = mililldownloadpanel.class.getDeclaredField("m_CommaRBtn");
        comma.setAccessible(true);
        ((javax.swing.JRadioButton) comma.get(panel)).doClick();
        assertEquals(',', panel.getDelimiter());
        panel.clear();
        assertEquals('\t', panel.getDelimiter());
    }
}
