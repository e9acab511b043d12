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
 * Admin > Parameters > General > Language Codes and Circulation > Loan Rules, as EditGenrecAction
 * opens them in genrecpanel: the table's definition and data file read and parsed by defxparser,
 * and a changed table saved; an Hours Open entry's Editable By location group, and its location
 * checked against that group.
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

    /** Circulation > Loan Rules: a money column, shown as money and saved in cents as it came. */
    @Test(timeout = 30000)
    public void loanRulesKeepTheirFinesInCents() throws Exception
    {
        defxparser table = new defxparser("loanrule", false);
        assertEquals("Loan Rules", table.getGenrecdata().getToolBarHeader());
        assertEquals(Arrays.asList("1|Books|21|2|25", "2|DVDs|7|1|100", "3|Reference|0|0|0"), table.getSaveData());
        // a fine as the row editor's money field gives it
        genrecrow books = (genrecrow) table.getGenrecdata().getRootNode().getGenrecRows().get(0);
        books.getGenrecnode(4).setLeafString("$0.30");
        assertEquals("1|Books|21|2|30", table.getSaveData().get(0));
        milproto.Request req = new milproto.Request("milstd_genrec_savedata");
        req.put("file_name", "loanrule");
        req.put("data_file", new Vector<String>(table.getSaveData()));
        assertEquals("ok", milstdprotocol.sendRequest(req).get("status"));
        assertEquals("1|Books|21|2|30", new defxparser("loanrule", true).getSaveData().get(0));
    }

    @Test(timeout = 30000)
    public void anHoursOpenEntryNamesTheLocationGroupThatMayEditIt() throws Exception
    {
        // Circulation > Hours Open with own_circparams set: an entry's Editable By is a location
        // group's port number, which the entry's Print names (genreceditrowpanel.addPrintData).
        assertEquals("main|mon|0900|2000|1", new defxparser("libhours", false).getSaveData().get(0));
        assertEquals("Main Library", milstdprotocol.getUserPortloca(1).get("desc"));
        assertEquals(null, milstdprotocol.getUserPortloca(7));
        // An entry's location outside the group that may edit it is warned of on OK
        // (genreceditrowpanel.validateFields): west is outside Main Library's group, main is in it.
        genrecrow entry = (genrecrow) new defxparser("libhours", false).getGenrecdata().getRootNode().getGenrecRows().get(0);
        genrecrule editableBy = entry.getGenrecnode(4).getRule();
        assertEquals("SecurityCheck", entry.getGenrecnode(0).getRule().getEditorObject());
        assertEquals(true, editableBy.passesSecurity("main", "1"));
        assertEquals(false, editableBy.passesSecurity("west", "1"));
        assertEquals(true, editableBy.passesSecurity("west", "2"));
    }
}
