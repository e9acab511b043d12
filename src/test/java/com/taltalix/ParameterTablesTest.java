package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Admin > Parameters > General > Language Codes and Circulation > Loan Rules, as EditGenrecAction
 * opens them in genrecpanel: the table's definition and data file read and parsed by defxparser,
 * and a changed table saved; an Hours Open entry's Editable By location group, and its location
 * checked against that group. General > Item Note List, a multi-value field's list, edited and
 * saved: the record editor's item note values read again.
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
    public void languageCodesAreRead() throws Exception
    {
        defxparser table = new defxparser("langfile", false);
        assertEquals("Language Codes", table.getGenrecdata().getToolBarHeader());
        assertEquals("langfile", table.getGenrecdata().getFileNameString());
        assertEquals(3, table.getGenrecdata().getRootNode().getGenrecRows().size());
        assertEquals(Arrays.asList("eng|English", "fre|French", "spa|Spanish"), table.getSaveData());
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
        // opened in genrecpanel as EditGenrecAction opens it
        genrecpanel panel = new genrecpanel();
        assertTrue(panel.loadFile("loanrule", "loanrule", "Loan Rules", null));
        panel.start();
        java.lang.reflect.Field model = genrecpanel.class.getDeclaredField("m_dataModel");
        model.setAccessible(true);
        com.taltalix.genrec.GenrecTableModel rows = (com.taltalix.genrec.GenrecTableModel) model.get(panel);
        assertEquals(3, rows.getActualRowCount());
        // a fine as the row editor's money field gives it, saved with the panel's Save
        rows.getActualEntry(0).getGenrecnode(4).setLeafString("$0.30");
        java.lang.reflect.Constructor<?> save = Class.forName("com.taltalix.genrecpanel$SaveAction").getDeclaredConstructor(genrecpanel.class);
        save.setAccessible(true);
        ((javax.swing.Action) save.newInstance(panel)).actionPerformed(null);
        panel.stopEditing();
        assertEquals(Arrays.asList("1|Books|21|2|30", "2|DVDs|7|1|100", "3|Reference|0|0|0"), new defxparser("loanrule", true).getSaveData());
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

    @Test(timeout = 30000)
    public void itemNoteListIsEditedAndSaved() throws Exception
    {
        // opened in genrecpanel as ERMAuthorizedMVField opens it, by the list's data file
        String file = multivarfield.getFilename(com.taltalix.record.RecordType.ITEM, "n");
        assertEquals("multivar_i_n", file);
        genrecpanel panel = new genrecpanel();
        assertTrue(panel.loadFile("multivarfield", file, "Item Note List", true));
        panel.start();
        java.lang.reflect.Field model = genrecpanel.class.getDeclaredField("m_dataModel");
        model.setAccessible(true);
        com.taltalix.genrec.GenrecTableModel rows = (com.taltalix.genrec.GenrecTableModel) model.get(panel);
        assertEquals(3, rows.getActualRowCount());
        rows.getActualEntry(1).getGenrecnode(0).setLeafString("Pages torn");
        java.lang.reflect.Constructor<?> save = Class.forName("com.taltalix.genrecpanel$SaveAction").getDeclaredConstructor(genrecpanel.class);
        save.setAccessible(true);
        ((javax.swing.Action) save.newInstance(panel)).actionPerformed(null);
        panel.stopEditing();
        // the values that the item's note field offers, read again after the save
        multivarfield.refresh();
        assertEquals(Arrays.asList("Spine repaired", "Pages torn", "Water damaged"),
            multivarfield.getEntry(com.taltalix.record.RecordType.ITEM, 'n').getValues());
    }

    /** Column validity sets: an integer column's negative range, and a text column's pattern. */
    @Test(timeout = 30000)
    public void validitySetsCheckNegativeRangesAndPatterns() throws Exception
    {
        genrecrule days = new genrecrule();
        days.setDataType('I');
        days.setValidString("-5--1,0,3-9");
        assertTrue(days.negativeAllowed());
        assertTrue(days.checkValidity(-3));
        assertFalse(days.checkValidity(2));
        genrecrule code = new genrecrule();
        code.setDataType('S');
        code.setValidString("@REGEX=[a-z]{3}");
        assertTrue(code.checkValidity("eng"));
        assertFalse(code.checkValidity("en1"));
    }
}
