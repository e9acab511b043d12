package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Admin > Parameters > General > Language Codes, as EditGenrecAction opens it in genrecpanel: the
 * table's definition and data file read and parsed by defxparser, and a changed table saved.
 */
public class ParameterTablesTest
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
    public void languageCodesAreReadAndSaved() throws Exception
    {
        defxparser table = new defxparser("langfile", false);
        assertEquals("Language Codes", table.getGenrecdata().getToolBarHeader());
        assertEquals("langfile", table.getGenrecdata().getFileNameString());
        assertEquals(3, table.getGenrecdata().getRootNode().getGenrecRows().size());
        assertEquals(Arrays.asList("eng|English", "fre|French", "spa|Spanish"), table.getSaveData());
        // as genrecpanel saves the table
        milproto.Request req = new milproto.Request("milstd_genrec_savedata");
        req.put("file_name", "langfile");
        req.put("data_file", new Vector<String>(Arrays.asList("eng|English", "ger|German")));
        Map response = milstdprotocol.sendRequest(req);
        assertEquals("ok", response.get("status"));
        assertEquals(2, new defxparser("langfile", true).getGenrecdata().getRootNode().getGenrecRows().size());
        // a table the server does not define
        try
        {
            new defxparser("nosuchtable", true);
            fail("a table with no definition was opened");
        }
        catch (FileNotFoundException expected)
        {
        }
    }
}
