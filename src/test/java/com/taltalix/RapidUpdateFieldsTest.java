package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;

import centralserver.StandIn;

/**
 * Rapid Update's Field box, as its panel fills it (editoptions of program milrapidup) from the
 * central-server stand-in: the fixed fields and variable-field tags offered for bibs; a record
 * type the options name no fields for offers none.
 */
public class RapidUpdateFieldsTest
{
    @Test(timeout = 120000)
    public void rapidUpdateFields() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that rapidUpdateFields starts. */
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

        @Test(timeout = 60000)
        public void fieldBoxOffersTheOptionsFields() throws Exception
        {
            editoptions options = editoptions.getOptions("milrapidup");
            List<String> fixed = new ArrayList<String>();
            for (Object spec : options.getDispCodeFix(RecordType.BIB))
                fixed.add(FieldUtils.getFixnumStr(((FieldSpec.Fix) spec).getFixnum()));
            assertEquals("[26, 30]", fixed.toString());
            List<String> tags = new ArrayList<String>();
            for (Object spec : options.getDispCodeVar(RecordType.BIB))
                tags.add(String.valueOf(((FieldSpec.Var) spec).getTag()));
            assertEquals("t", tags.get(0));
            // patrons: no fields named for them
            assertEquals(0, options.getDispCodeFix(RecordType.PATRON).size());
        }
    }
}
