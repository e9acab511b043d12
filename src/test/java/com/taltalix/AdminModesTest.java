package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Administration's Web Options: the login's web options files, a file's options read and saved
 * as the item editor does, the web server restarted with a file, and the web applications that can
 * reread them. Funds' Old Funds, a new fund added and a fund saved, a fund's name saved and read back. The
 * Initials Manager's sample initials edited and saved.
 */
public class AdminModesTest
{
    @Test(timeout = 120000)
    public void adminModes() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that adminModes starts (the login's options come from the data service). */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            // Funds' panel makes its popup menus for the screen
            System.setProperty("java.awt.headless", "false");
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        /** The file's options as the Web Options editor opens the file, then closes it. */
        private static List<WebOptionsItem> read(WebOptionsFile file)
        {
            WebOptionsItemEditor editor = new WebOptionsItemEditor(true, file);
            assertTrue(editor.startEditing());
            List<WebOptionsItem> items = new ArrayList<WebOptionsItem>(WebOptionsItemEditor.getAllItems(null));
            editor.stopEditing();
            return items;
        }

        @Test(timeout = 30000)
        public void webOptionsFileIsReadAndSaved() throws Exception
        {
            String opened = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
            List files = WebOptionsFile.getAllWWWFiles("jsmith");
            assertEquals(1, files.size());
            WebOptionsFile file = (WebOptionsFile) files.get(0);
            assertEquals("wwwoptions", file.getFileName());
            // last updated when the file was written, before it was opened
            assertTrue(file.getLastUpdate(), file.getLastUpdate().compareTo(opened) < 0);

            List<WebOptionsItem> items = read(file);
            assertEquals(3, items.size());
            assertEquals("BIBDISPLAY", items.get(0).getKeyword());
            assertEquals("a,100,Author|t,245,Title|p,260,Imprint", items.get(0).getValue());
            // a commented-out option is inactive
            assertFalse(items.get(2).isActive());

            // opened in the editor: the first option's value changed, an ITEMDISPLAY option added, and saved
            WebOptionsItemEditor editor = new WebOptionsItemEditor(true, file);
            editor.setupActions(org.mockito.Mockito.mock(iiiactionmanager.class));
            assertTrue(editor.startEditing());
            WebOptionsItemEditor.getAllItems(null).get(0).setValue("t,245,Title");
            editor.setSelectedItem("ITEMDISPLAY");
            editor.actionPerformed(new java.awt.event.ActionEvent(editor, java.awt.event.ActionEvent.ACTION_PERFORMED, "Add"));
            List<WebOptionsItem> all = WebOptionsItemEditor.getAllItems(null);
            all.get(all.size() - 1).setValue("79,Location");
            java.lang.reflect.Field save = WebOptionsItemEditor.class.getDeclaredField("mSaveAction");
            save.setAccessible(true);
            ((javax.swing.Action) save.get(editor)).actionPerformed(null);
            editor.stopEditing();
            items = read(file);
            assertEquals(4, items.size());
            assertEquals("t,245,Title", items.get(0).getValue());
            assertEquals("ITEMDISPLAY", items.get(3).getKeyword());
            assertEquals("79,Location", items.get(3).getValue());
            // now last updated when it was saved
            assertTrue(((WebOptionsFile) WebOptionsFile.getAllWWWFiles("jsmith").get(0)).getLastUpdate().compareTo(opened) >= 0);

            // the web catalogue can be told to reread its files
            assertEquals(1, WebappsRefreshClient.getRefreshActions(null).size());
        }

        /** A commented-out option with a space before its pound sign keeps its whole keyword. */
        @Test(timeout = 30000)
        public void anIndentedCommentedOptionKeepsItsKeyword() throws Exception
        {
            milproto.Request req = new milproto.Request("update_wwwoption_file");
            req.put("file", "wwwoptions.main");
            req.put("label", "Main catalogue options");
            req.put("data", new ArrayList<String>(Arrays.asList(" #ICON_HOME=/screens/home.gif")));
            assertEquals("ok", milstdprotocol.sendRequest(req).get("status"));

            List<WebOptionsItem> items = read(new WebOptionsFile("wwwoptions.main:Main catalogue options:80"));
            assertEquals("ICON_HOME", items.get(0).getKeyword());
            assertFalse(items.get(0).isActive());
        }

        @Test(timeout = 30000)
        public void fundsTreeListsTheOldFunds() throws Exception
        {
            // Admin > Funds, as MilAdminPanel builds it; its Old Funds branch expanded in the tree
            assertEquals(Arrays.asList("ref25|Reference 2025"), fundsTree("Old Funds"));
        }

        /** A branch of Admin > Funds' tree (hierpanel, as MilAdminPanel builds it), expanded: code|name of each fund. */
        private static List<String> fundsTree(String branch)
        {
            hierpanel funds = new hierpanel();
            funds.setFunds(true);
            funds.startPanel();
            javax.swing.tree.TreeNode root = (javax.swing.tree.TreeNode) funds.getTreeModel().getRoot();
            hiernode node = null;
            for (int i = 0; i < root.getChildCount(); i++)
                if (((hiernode) root.getChildAt(i)).getCode().startsWith(branch))
                    node = (hiernode) root.getChildAt(i);
            funds.treeExpanded(new javax.swing.event.TreeExpansionEvent(funds.getTree(),
                new javax.swing.tree.TreePath(funds.getTreeModel().getPathToRoot(node))));
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < node.getChildCount(); i++)
                rows.add(((hiernode) node.getChildAt(i)).getCode() + "|" + ((hiernode) node.getChildAt(i)).getFullName());
            return rows;
        }

        @Test(timeout = 30000)
        public void newFundIsAddedAndAnEditedFundSaved() throws Exception
        {
            // New Fund (hierpanel): the fund file held while the new fund record is made, then saved
            assertTrue(fundrec.lockfile());
            com.taltalix.record.WorkRec fund = com.taltalix.record.WorkRec.getRecord(this, com.taltalix.record.RecordType.FUND);
            com.taltalix.text.FieldUtils.setContent(fund, "610", "ref");
            com.taltalix.text.FieldUtils.insertField(fund, com.taltalix.common.fields.FieldSpecFactory.getVar('a', "Reference Books"));
            assertEquals(0, com.taltalix.record.RecordUtils.createRecord(fund, new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            assertTrue(fundrec.unlockfile());
            // Current Funds lists it after the others
            assertEquals(Arrays.asList("adult|Adult Books", "juv|Juvenile Books", "media|Media", "ref|Reference Books"),
                         fundsTree("Current Funds"));
            // a fund opened by its code (the tree's Juvenile Books), its description edited and saved
            com.taltalix.record.WorkRec juv = com.taltalix.record.WorkRec.getRecord(this,
                new com.taltalix.record.RecordID(com.taltalix.record.RecordType.FUND, "juv"), com.taltalix.record.WorkRec.Op.WRITE);
            juv.load();
            assertEquals("Juvenile Books", com.taltalix.text.FieldUtils.getContent(juv, 'a'));
            com.taltalix.text.FieldUtils.setContent(juv, 'a', "Juvenile and Young Adult Books");
            assertTrue(com.taltalix.record.RecordUtils.updateRecord(juv, new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            assertEquals("juv|Juvenile and Young Adult Books", fundsTree("Current Funds").get(1));
        }

        @Test(timeout = 30000)
        public void aFundsNameIsSavedAndReadBack() throws Exception
        {
            // the Media fund opened by its code, given a Fund Name (n, which the balance file has no column for) and saved
            com.taltalix.record.RecordID id = new com.taltalix.record.RecordID(com.taltalix.record.RecordType.FUND, "media");
            com.taltalix.record.WorkRec media = com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.WRITE);
            media.load();
            com.taltalix.text.FieldUtils.insertField(media, com.taltalix.common.fields.FieldSpecFactory.getVar('n', "Media Collection"));
            assertTrue(com.taltalix.record.RecordUtils.updateRecord(media, new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            // opened again, as Funds opens a fund, it has its name and its description
            com.taltalix.record.WorkRec again = com.taltalix.record.WorkRec.getRecord(new Object(), id, com.taltalix.record.WorkRec.Op.READ);
            again.load();
            assertEquals("Media Collection", com.taltalix.text.FieldUtils.getContent(again, 'n'));
            assertEquals("Media", com.taltalix.text.FieldUtils.getContent(again, 'a'));
        }

        @Test(timeout = 30000)
        public void theSampleInitialsAreEditedAndSaved()
        {
            // Initials Manager's Edit Initials (InitialsPanel): its initials box, which takes letters only,
            // keeps the sample initials; their full name changed and saved, then read back with the password date kept;
            // a new password moves it
            assertTrue(milstdprotocol.lockFile("passwords"));
            InitialsManager.InitialsTableModel initials = new InitialsManager.InitialsTableModel(new InitialsManager(null));
            assertTrue(initials.refreshData());
            InitialsPanel edit = new InitialsPanel(initials, 0);
            edit.startPanel();
            edit.setUser(initials.getEntryAt(0));
            user cdo = edit.getUser();
            assertEquals("cdo", cdo.getInitials());
            cdo.setFullname("Front Desk");
            initials.saveInitials(cdo, 0);
            initials.flush();
            assertTrue(initials.refreshData());
            assertEquals("Front Desk", initials.getEntryAt(0).getFullname());
            assertEquals("20240102090000", initials.getEntryAt(0).getPasswordDate());
            cdo.setPassword("pass2");
            initials.saveInitials(cdo, 0);
            assertTrue(initials.refreshData());
            assertFalse("20240102090000".equals(initials.getEntryAt(0).getPasswordDate()));
            initials.close();
        }
    }
}
