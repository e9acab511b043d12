package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.ERMRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

/**
 * The tabs of ERM resource e1000043 (Catalog ERM): its related orders (ERMLinkSummary), the
 * Contacts tab's contact records and its orders' vendor contacts (ERMContactsPanel) and the
 * Financial tab's order and payment totals for a date range (ERMFinancialPanel's Create); a contact
 * record as Contact Maintenance opens and saves it; the resource's licence, listed in its Summary, opened
 * and saved; its title in its header and record view; a contact found by its code.
 */
public class ErmResourceTabsTest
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

    /** A field of the Financial tab's panel. */
    private static Object financial(Object panel, String name) throws Exception
    {
        java.lang.reflect.Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }

    @Test(timeout = 30000)
    public void resourceTabsShowItsOrdersContactsAndPayments() throws Exception
    {
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("e1000043"), WorkRec.Op.READ);
        rec.load();
        assertEquals(Arrays.asList(RecordID.getRecordID("o1000041"), RecordID.getRecordID("o1000042")),
            new java.util.ArrayList<Object>(new java.util.TreeSet<Object>(
                ERMLinkSummary.getLinkedIDs((WorkRec.Parent) rec, RecordType.ERM_ORDER))));

        ERMContactsPanel.ContactsTableModel contacts = new ERMContactsPanel.ContactsTableModel();
        contacts.load((ERMRecord) rec);
        assertEquals(2, contacts.getActualRowCount());
        assertEquals("555-0190", contacts.getActualValueAt(0, 2));
        ERMContactsPanel.VendorsTableModel vendors = new ERMContactsPanel.VendorsTableModel();
        vendors.load((ERMRecord) rec);
        assertEquals("Phone", vendors.getColumnName(2));
        assertEquals(3, vendors.getActualRowCount());

        // the Financial tab's Create Report (ERMFinancialPanel on the resource's view), by paid date over 2024
        ILSModel model = org.mockito.Mockito.mock(ILSModel.class);
        org.mockito.Mockito.when(model.getParentRecord()).thenReturn((WorkRec.Parent) rec);
        ERMFinancialPanel tab = new ERMFinancialPanel(model);
        tab.enter();
        java.lang.reflect.Field field = ERMFinancialPanel.class.getDeclaredField("m_panel");
        field.setAccessible(true);
        Object panel = field.get(tab);
        ((javax.swing.JRadioButton) financial(panel, "im_paidDateBtn")).setSelected(true);
        ((AnyDatefield) financial(panel, "im_startDateFld")).setDate(new java.util.GregorianCalendar(2024, 0, 1));
        ((AnyDatefield) financial(panel, "im_endDateFld")).setDate(new java.util.GregorianCalendar(2024, 11, 31));
        ((javax.swing.JButton) financial(panel, "im_createBtn")).doClick();
        String report = ((javax.swing.JTextArea) financial(panel, "im_report")).getText();
        assertTrue(report, report.matches("(?s).*orders examined *: 2\n.*payments examined *: 3\n.*Total payments *: 2\n.*Total amount *: \\$48\\.00.*"));
        // start after end: nothing in the range
        ((AnyDatefield) financial(panel, "im_startDateFld")).setDate(new java.util.GregorianCalendar(2024, 11, 31));
        ((AnyDatefield) financial(panel, "im_endDateFld")).setDate(new java.util.GregorianCalendar(2024, 0, 1));
        ((javax.swing.JButton) financial(panel, "im_createBtn")).doClick();
        report = ((javax.swing.JTextArea) financial(panel, "im_report")).getText();
        assertTrue(report, report.matches("(?s).*Total payments *: 0\n.*"));
        rec.close();
    }
    @Test(timeout = 30000)
    public void administrationTabShowsTheResourcesAdministrativeFields() throws Exception
    {
        // the Administration tab (ERMAdminPanel): fixed fields 172, 173 and variable fields g, q, f,
        // labelled and filled as its rows are
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("e1000043"), WorkRec.Op.READ);
        rec.load();
        assertEquals("Resource Code 0", fixflds.getName("172"));
        assertEquals("Administration Login", varflds.getName(RecordType.ERM, "q"));
        assertEquals("a", com.taltalix.text.FieldUtils.getFixField(rec,
            com.taltalix.common.fields.FieldSpecFactory.getFix("172")).getContent());
        assertEquals("https://admin.example.org/ckane", com.taltalix.text.FieldUtils.getVarField(rec,
            com.taltalix.common.fields.FieldSpecFactory.getVar("g")).getContent());
        // a field the resource lacks: the tab gives its editor the empty field to fill
        assertEquals(null, com.taltalix.text.FieldUtils.getVarField(rec,
            com.taltalix.common.fields.FieldSpecFactory.getVar("f")));
        rec.close();
    }
    @Test(timeout = 30000)
    public void resourceShowsItsTitleInItsHeaderAndRecord() throws Exception
    {
        // the header above the resource's tabs (displayrec: var_string, or mix_string beside its licence)
        // and its record view, where the title is labelled
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("e1000043"), WorkRec.Op.READ);
        rec.load();
        for (java.util.List<?> specs : Arrays.asList(editoptions.sharedInstance().getBriefVarDisplay(RecordType.ERM),
                                                     editoptions.sharedInstance().getBriefMixDisplay(RecordType.ERM)))
        {
            com.taltalix.text.BriefRecordDocument doc = new com.taltalix.text.BriefRecordDocument(rec, specs, true);
            assertTrue(doc.getText(0, doc.getLength()).contains("Citizen Kane online"));
        }
        assertEquals("Resource Title", varflds.getName(RecordType.ERM, "t"));
        rec.close();
    }
    @Test(timeout = 30000)
    public void contactCodeIndexFindsTheContact() throws Exception
    {
        // Contacts' index c CONTACT CODE (QueryBackedIndexes), searched as the browse does (QueryDataLoader, term "c" + code)
        IndexTagModel.Entry code = new QueryBackedIndexes().getEntries(Arrays.asList(RecordType.CONTACT)).iterator().next();
        assertEquals("c", code.getTag());
        com.taltalix.browse2.QueryDataLoader loader = new com.taltalix.browse2.QueryDataLoader();
        loader.setSearchParam(code.getSearchParam());
        for (String term : Arrays.asList("jstor", "eb", "nosuch"))
        {
            com.taltalix.browse2.BasicBrowseTableModel model = new com.taltalix.browse2.BasicBrowseTableModel();
            model.setSearchTerm("c" + term);
            model.setLoader(loader);
            loader.loadCount(model);
            assertEquals(term, term.equals("nosuch") ? "[]" : term.equals("eb") ? "[t1000001]" : "[t1000002]",
                         loader.getRecordKeys().toString());
        }
    }
    @Test(timeout = 30000)
    public void contactMaintenanceOpensAContactAndSavesIt() throws Exception
    {
        // Contacts (Contact Maintenance): the contact's fields under the names the editor shows; its phone changed and saved
        WorkRec rec = WorkRec.getRecord(this, RecordID.getRecordID("t1000002"), WorkRec.Op.WRITE);
        rec.load();
        com.taltalix.common.fields.FieldSpec.Var phone = com.taltalix.common.fields.FieldSpecFactory.getVar("p");
        assertEquals("Phone", varflds.getName(RecordType.CONTACT, "p"));
        assertEquals("555-0195", com.taltalix.text.FieldUtils.getVarField(rec, phone).getContent());
        com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.getVarField(rec, phone), "555-0196");
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(rec, new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
        rec.close();
        WorkRec saved = com.taltalix.record.RecordUtils.getServerRecord(this, RecordID.getRecordID("t1000002"));
        assertEquals("555-0196", com.taltalix.text.FieldUtils.getVarField(saved, phone).getContent());
    }
    @Test(timeout = 30000)
    public void resourceListsItsLicenseWhichOpensAndSavesAnEdit() throws Exception
    {
        // jsmith may view and update resources and licences (211, 214, 221, 224)
        user jsmith = new user("jsmith", "secret", true);
        assertTrue(jsmith.hasAuthorization(211) && jsmith.hasAuthorization(214) && jsmith.hasAuthorization(221)
            && jsmith.hasAuthorization(224));
        // the resource's Summary lists its licence, with the Licensor column (sum_var_string l=e)
        WorkRec resource = WorkRec.getRecord(this, RecordID.getRecordID("e1000043"), WorkRec.Op.READ);
        resource.load();
        assertEquals(RecordID.getRecordID("l1000044"),
            com.taltalix.common.record.LinkUtils.getLink(resource, 0, RecordType.LICENSE));
        resource.close();
        sumtablemodel summary = new sumtablemodel(RecordType.LICENSE);
        summary.setTags(RecordType.LICENSE, EOFactory.getSumString(RecordType.LICENSE));
        assertEquals("Licensor", summary.getColumnName(3));
        // the licence opens under its resource; its title, labelled, is changed, saved and read back
        WorkRec license = WorkRec.getRecord(this, RecordID.getRecordID("l1000044"), WorkRec.Op.WRITE);
        license.load();
        assertEquals(RecordID.getRecordID("e1000043"), ((WorkRec.Child) license).getParentID());
        assertEquals("License Title", varflds.getName(RecordType.LICENSE, "t"));
        com.taltalix.common.fields.FieldSpec.Var title = com.taltalix.common.fields.FieldSpecFactory.getVar("t");
        com.taltalix.text.FieldUtils.setContent(com.taltalix.text.FieldUtils.getVarField(license, title), "Site license 2025");
        assertTrue(com.taltalix.record.RecordUtils.updateRecord(license, new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
        license.close();
        WorkRec saved = com.taltalix.record.RecordUtils.getServerRecord(this, RecordID.getRecordID("l1000044"));
        assertEquals("Site license 2025", com.taltalix.text.FieldUtils.getVarField(saved, title).getContent());
    }
    @Test(timeout = 30000)
    public void statisticsImportNamesTheAccessProviderAndATitlesSubject() throws Exception
    {
        // as the Statistics tab's import asks (ERMStoreStatPanel.getAccessProviderName): e1000043's access
        // provider (206, ebsco) by its contact's name
        java.lang.reflect.Method name = com.taltalix.ERMStoreStatPanel.class.getDeclaredMethod("getAccessProviderName", String.class);
        name.setAccessible(true);
        Object panel = new org.objenesis.ObjenesisStd().newInstance(com.taltalix.ERMStoreStatPanel.class);
        assertEquals("EBSCO Information Services", name.invoke(panel, "ebsco"));
        // a title's subject, from the bib of that title (ERMStatUtil.getSubject)
        java.lang.reflect.Method subject = com.taltalix.erm.ERMStatUtil.class.getDeclaredMethod("getSubject", String.class, String.class);
        subject.setAccessible(true);
        assertEquals("Courtship -- Fiction.", subject.invoke(new com.taltalix.erm.ERMStatUtil(
            com.taltalix.millennium_ws_client.BeanLoader.getErmserviceManager(), true, false), "", "Pride and prejudice"));
        // a code that names no contact: no name
        assertEquals(null, name.invoke(panel, "nosuch"));
    }
    @Test(timeout = 60000)
    public void statisticsTabImportsExportsAndDeletesMonthlyUsage() throws Exception
    {
        // the Statistics tab (ERMStoreStatPanel): its statistics helper on the ERM database, as the panel makes it,
        // on a resource of its own (e9926043), so that statistics imported by hand for e1000043 are left as they are
        com.taltalix.erm.ERMStatUtil stats = new com.taltalix.erm.ERMStatUtil(
            com.taltalix.millennium_ws_client.BeanLoader.getErmserviceManager(), true, false);
        stats.setDataSource(com.taltalix.sql.DataSourceSupplier.get().dataSourceFor("ERM"));
        stats.deleteTitleStats("e9926043", "19000101000000", "29991201000000");
        String sample = new java.io.File(getClass().getResource("/erm/counter-jr1-sample.xml").toURI()).getPath();
        java.util.List<com.taltalix.erm.ResourceStat> parsed = com.taltalix.erm.counter.Counter4_0.parseFile(sample, false);
        assertTrue(stats.importTitleStats("e9926043", "Citizen Kane online", "", parsed.toArray(
            new com.taltalix.erm.ResourceStat[0]), "", "", true));
        assertEquals("20120101000000-20120201000000", stats.getResourceStatsInDense("e9926043"));
        // Export (JR1) of January to February: the journal and its two months
        java.util.Calendar min = java.util.Calendar.getInstance(), max = java.util.Calendar.getInstance();
        java.util.List<com.taltalix.erm.ResourceStat> out =
            stats.exportTitleStats("e9926043", "20120101000000", "20120201000000", min, max);
        assertEquals(1, out.size());
        assertEquals(2, out.get(0).getStatList().size());
        // Delete February: January is left
        assertTrue(stats.deleteTitleStats("e9926043", "20120201000000", "20120201000000"));
        assertEquals("20120101000000-20120101000000", stats.getResourceStatsInDense("e9926043"));
        // a file that is no COUNTER report (an e-holdings update) gives nothing to import
        String notCounter = new java.io.File(getClass().getResource("/erm/ehu-sample.xml").toURI()).getPath();
        java.util.List<com.taltalix.erm.ResourceStat> none = com.taltalix.erm.counter.Counter4_0.parseFile(notCounter, false);
        assertTrue(none == null || none.isEmpty());
        stats.deleteTitleStats("e9926043", "19000101000000", "29991201000000");
    }
}
