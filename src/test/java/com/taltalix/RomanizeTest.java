package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.RecordID;
import com.taltalix.text.VarField;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.common.fields.FieldSpecFactory;

/**
 * The record editor's Edit > Romanize > Create 880s on a system that romanizes Chinese records into
 * 880 fields (the stand-in's data-cjk.txt): the title of the Chinese bib is written in pinyin and
 * its characters move to an 880 field linked to it. A bib that is not in Chinese is not offered it.
 */
public class RomanizeTest
{
    @Test(timeout = 120000)
    public void romanize() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that romanize starts (MilRomanize reads its mode once). */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn("/centralserver/data-cjk.txt");
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        private WorkRec open(String id)
        {
            WorkRec rec = (WorkRec) RecordManager.Utils.openRecord(this, RecordID.Utils.createID(null, id), RecordOp.WRITE);
            rec.load();
            return rec;
        }

        @Test
        public void create880s()
        {
            MilRomanize romanizer = MilRomanize.getInstance();
            WorkRec english = open("b1000001");
            assertFalse(romanizer.canRomanize(english));
            english.close();

            WorkRec rec = open("b1000090");
            assertTrue(romanizer.canRomanize(rec));
            assertFalse(romanizer.isRomanized(rec));
            romanizer.romanize(rec);
            assertTrue(romanizer.isRomanized(rec));
            VarField title = null;
            for (Object f : FieldUtils.getVarFields(rec, FieldSpecFactory.getVar('t')))
                if (((VarField) f).getMARCTag() == 245)
                    title = (VarField) f;
            assertNotNull(title);
            assertTrue(title.getContent(), title.getContent().contains("hong lou meng"));
            VarField linked = romanizer.get880(title, rec);
            assertNotNull(linked);
            assertTrue(linked.getContent(), linked.getContent().contains("红楼梦"));
            rec.close();
        }

        private VarField field(WorkRec rec, char tag)
        {
            return (VarField) FieldUtils.getVarFields(rec, FieldSpecFactory.getVar(tag)).get(0);
        }

        @Test
        public void kanjiAndYomiConvertAField()
        {
            // Ctrl+K on the author (its reading in [kanji]), Ctrl+Y on the title.
            WorkRec rec = open("b1000090");
            MilHappiness.getInstance().doKanji(rec, field(rec, 'a'));
            assertTrue(field(rec, 'a').getContent(), field(rec, 'a').getContent().contains("曹雪芹"));
            MilHappiness.getInstance().doYomi(rec, field(rec, 't'));
            assertTrue(field(rec, 't').getContent(), field(rec, 't').getContent().contains("Hong lou meng"));
            // A text with no reading in the dictionary stays as it was.
            String author = field(rec, 'a').getContent();
            MilHappiness.getInstance().doKanji(rec, field(rec, 'a'));
            assertEquals(author, field(rec, 'a').getContent());
            rec.close();
        }
    }
}
