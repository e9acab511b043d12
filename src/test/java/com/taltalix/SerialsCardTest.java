package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;

/**
 * Serials Checkin's Create Card (editcard.createFirstBox): the card's first box is two check-in
 * fields of tag 2 with the MARC tag the field definitions give, which must be MARC fields.
 */
public class SerialsCardTest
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
    public void theFirstBoxOfANewCardIsMadeOfMarcFields() throws Exception
    {
        String tag = varflds.getDefaultMARCTag(RecordType.CHECKIN, "2");
        WorkRec checkin = RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN);
        assertTrue(FieldUtils.insertField(checkin, FieldSpecFactory.getVar("2" + tag)) instanceof MARCField);
        // a field that no definition names has no MARC tag
        assertEquals("000", varflds.getDefaultMARCTag(RecordType.ORDER, "2"));
    }
}
