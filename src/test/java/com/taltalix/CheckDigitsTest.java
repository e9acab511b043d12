package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

/**
 * A library whose barcodes carry a check digit and whose patrons' personal identity codes are
 * checked (the stand-in's data-checkdigits.txt): the record editor's Save and Attach New Item check
 * an item's barcode, and a patron's Save checks the identity code.
 */
public class CheckDigitsTest
{
    @Test(timeout = 120000)
    public void checkDigits() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that checkDigits starts (the options are read once a JVM). */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn("/centralserver/data-checkdigits.txt");
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void barcodesAndIdentityCodesAreCheckedOnSave() throws Exception
        {
            // Citizen Kane's copy: its barcode, from before the check digits, is refused; one with its check digit is not.
            WorkRec item = WorkRec.getRecord(this, RecordID.getRecordID("i1000004"), WorkRec.Op.READ);
            assertEquals(Collections.singletonList("31234000000029"), RecordUtils.getInvalidBarcodes(item));
            FieldUtils.setContent(item, 'b', "31234000000065");
            assertTrue(RecordUtils.getInvalidBarcodes(item).isEmpty());
            // Mary Roe's personal identity code is right; with another check character it is refused.
            WorkRec patron = WorkRec.getRecord(this, RecordID.getRecordID("p1000011"), WorkRec.Op.READ);
            assertTrue(RecordUtils.getInvalidIdChecksums(patron).isEmpty());
            FieldUtils.setContent(patron, 'u', "131052-308U");
            assertEquals(Collections.singletonList("131052-308U"), RecordUtils.getInvalidIdChecksums(patron));
        }
    }
}
