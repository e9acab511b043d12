package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordType;

/**
 * Special (fixed-length) fields as the record editor reads them when a record is opened, e.g. from
 * a review file: the spfld layout loaded from the central server, by record type and MARC tag.
 */
public class SpecialFieldsTest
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

    @Test(timeout = 30000)
    public void bibliographic008IsLaidOutFromTheServersFile() throws Exception
    {
        spfld fields = spfld.getInstance('a');
        assertTrue(fields.isSpecial(RecordType.BIB, "008"));
        List entries = fields.getEntries(RecordType.BIB, "008", "a,m", true);
        spfld.Entry language = fields.getEntry(RecordType.BIB, "008", "a,m", 35);
        assertEquals("Language", language.getLabel());
        assertEquals(3, language.getLength());
        // the eight fields, and a place holder for the positions 18 to 34 that none describes
        assertEquals(9, entries.size());
        assertTrue(((spfld.Entry) entries.get(5)).isPlaceHolder());
        // the whole 40 positions, blank where the server gives no default
        assertEquals(40, fields.getDefaultContent('a', RecordType.BIB, "008").length());
        // item records have no special fields in this layout
        assertFalse(fields.isSpecial(RecordType.ITEM, "008"));
    }
}
