package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.text.FieldUtils;

/**
 * New-record templates as the new-record wizard loads them (TemplateUtils.getTemplate): the
 * stand-in's default item template gives the record its fixed fields and its description; an unknown template code
 * gives none. A new record built from the default bibliographic template is created on the
 * server, with its record number and the template's fixed fields. A check-in record and a course
 * record, which the sample login may create, are created from their templates and read back.
 */
public class NewRecordTemplatesTest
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

    @Test(timeout = 60000)
    public void defaultItemTemplateFillsTheNewRecordsFixedFields() throws Exception
    {
        MilTemplate template = TemplateUtils.getTemplate(this, RecordType.ITEM, "default");
        assertEquals("default", template.getCode());
        assertEquals(RecordType.ITEM, template.getRecordType());
        // its description, which Admin > Settings > Record Templates' Edit, Save sends back
        assertEquals("Default item record", template.getDesc());
        assertEquals("main", String.valueOf(FieldUtils.getData(
            FieldUtils.getFixField(template.getRecord(), FieldSpecFactory.getFix("79")))).trim());

        assertNull(TemplateUtils.getTemplate(this, RecordType.ITEM, "nosuch"));
    }

    @Test(timeout = 60000)
    public void aTemplateChooserOffersAllTemplatesWhenNoPreferredOneIsLeft() throws Exception
    {
        // Admin > Settings > Fly-by-template's item chooser, where the login prefers only an item
        // template that no longer exists: the chooser falls back to all of them
        new template();
        loginOptions opts = optionscache.getInstance();
        OptionKey key = OptionKey.getPreferredTemplatesKey(RecordType.ITEM);
        String saved = opts.getValue(key);
        opts.putValue(key, "gone");
        try
        {
            template.Chooser chooser = new template.Chooser(RecordType.ITEM, OptionKey.NEW_ITEM_TEMPLATE);
            chooser.updateModel();
            assertTrue(chooser.getCodeVector().toString(), chooser.getCodeVector().contains("default"));
        }
        finally
        {
            opts.putValue(key, saved == null ? "" : saved);
        }
    }

    @Test(timeout = 60000)
    public void newRecordFromTheDefaultTemplateIsCreated() throws Exception
    {
        // New (catalogue): the record the wizard builds from the chosen template, saved.
        WorkRec rec = TemplateUtils.getTemplate(this, RecordType.BIB, "default").getRecord();
        assertTrue(RecordUtils.isNewRecord(rec));
        assertEquals(0, RecordUtils.createRecord(rec, new RecordUtils.DefaultUpdateHandler(null)));
        assertTrue(!RecordUtils.isNewRecord(rec));
        assertEquals('b', rec.getRecordID().toString().charAt(0));
        assertEquals("main", String.valueOf(FieldUtils.getData(
            FieldUtils.getFixField(rec, FieldSpecFactory.getFix("26")))).trim());
        rec.close();
    }

    @Test(timeout = 60000)
    public void newOrderFromTheOrderTemplateIsSavedAndReadBack() throws Exception
    {
        // Place Orders' Attach New Order: the order template, today's order date, saved
        com.taltalix.record.OrderRecord rec = (com.taltalix.record.OrderRecord)
            TemplateUtils.getTemplate(this, RecordType.ORDER, "default").getRecord();
        assertTrue(rec.setOrderDate(new java.util.GregorianCalendar(2026, 11, 15)));
        com.taltalix.common.record.LinkUtils.addLinkForOneRecordOnly(com.taltalix.record.RecordID.getRecordID("b1000001"), rec);
        assertEquals(0, RecordUtils.createRecord(rec, new RecordUtils.DefaultUpdateHandler(null)));
        WorkRec saved = RecordUtils.getServerRecord(this, rec.getRecordID());
        assertEquals('o', saved.getRecordID().toString().charAt(0));
        assertEquals("adult", FieldUtils.getContent(saved, "12").trim());
        assertEquals("12152026", FieldUtils.getContent(saved, "13").trim());
        rec.close();
    }

    @Test(timeout = 60000)
    public void newCheckinAndCourseRecordsAreCreatedAndReadBack() throws Exception
    {
        // Serials' new card and Catalog's File > New Record > Course Record: jsmith may create both
        user jsmith = new user("jsmith", "secret", false);
        assertTrue(jsmith.hasAuthorization(142));
        assertTrue(jsmith.hasAuthorization(172));
        // the check-in template holds the Claim On Date that the card's Save sets (boxpanel.updateClaimon)
        WorkRec checkin = TemplateUtils.getTemplate(this, RecordType.CHECKIN, "default").getRecord();
        assertTrue(FieldUtils.getFixField(checkin, FieldSpecFactory.getFix("39")) != null);
        com.taltalix.common.record.LinkUtils.addLinkForOneRecordOnly(com.taltalix.record.RecordID.getRecordID("b1000001"), checkin);
        assertEquals(0, RecordUtils.createRecord(checkin, new RecordUtils.DefaultUpdateHandler(null)));
        WorkRec saved = RecordUtils.getServerRecord(this, checkin.getRecordID());
        assertEquals('c', saved.getRecordID().toString().charAt(0));
        assertEquals("main", FieldUtils.getContent(saved, "40").trim());
        checkin.close();
        // a course from the course template, with its Course field keyed in
        WorkRec course = TemplateUtils.getTemplate(this, RecordType.COURSE, "default").getRecord();
        FieldUtils.setContent(FieldUtils.insertField(course, FieldSpecFactory.getVar('r')), "HIS 120 World history");
        assertEquals(0, RecordUtils.createRecord(course, new RecordUtils.DefaultUpdateHandler(null)));
        saved = RecordUtils.getServerRecord(this, course.getRecordID());
        assertEquals('r', saved.getRecordID().toString().charAt(0));
        assertEquals("HIS 120 World history", FieldUtils.getContent(saved, 'r').trim());
        course.close();
    }

    @Test(timeout = 60000)
    public void newItemAttachedToAHoldingsRecordOpensWithNoHistory() throws Exception
    {
        // Edit > Attach New Items (CreateItemsAction): the new item, from the item template, opens in
        // the editor, which asks for its circulation history before it is saved.
        WorkRec rec = TemplateUtils.getTemplate(this, RecordType.ITEM, "default").getRecord();
        assertTrue(RecordUtils.isNewRecord(rec));
        assertTrue(((com.taltalix.record.ItemRecord) rec).getPatronHistory().isEmpty());
    }
}
