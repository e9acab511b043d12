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
 * stand-in's default item template gives the record its fixed fields; an unknown template code
 * gives none. A new record built from the default bibliographic template is created on the
 * server, with its record number and the template's fixed fields.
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
        assertEquals("main", String.valueOf(FieldUtils.getData(
            FieldUtils.getFixField(template.getRecord(), FieldSpecFactory.getFix("79")))).trim());

        assertNull(TemplateUtils.getTemplate(this, RecordType.ITEM, "nosuch"));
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
    public void newItemAttachedToAHoldingsRecordOpensWithNoHistory() throws Exception
    {
        // Edit > Attach New Items (CreateItemsAction): the new item, from the item template, opens in
        // the editor, which asks for its circulation history before it is saved.
        WorkRec rec = TemplateUtils.getTemplate(this, RecordType.ITEM, "default").getRecord();
        assertTrue(RecordUtils.isNewRecord(rec));
        assertTrue(((com.taltalix.record.ItemRecord) rec).getPatronHistory().isEmpty());
    }
}
