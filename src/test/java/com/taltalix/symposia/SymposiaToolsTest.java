package com.taltalix.symposia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltalix.AppContext;
import com.taltalix.StandInSession;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.record.RecordID;
import com.taltalix.security.authfunc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;


import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The content repository program's tools against the stand-in: View System Information's tables
 * and the authorization that offers it, Member Admin's roles of a member, and Edit Messages' file.
 */
public class SymposiaToolsTest
{
    @Test(timeout = 120000)
    public void symposiaTools() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    @Test(timeout = 120000)
    public void digitalItemsTab() throws Exception
    {
        // in a JVM of its own: no other job has saved the digital item there
        StandInSession.runAlone(DigitalItems.class);
    }

    /** A collection's Digital Items tab, in the JVM that digitalItemsTab starts. */
    public static class DigitalItems
    {
        @BeforeClass
        public static void startServer() throws Exception
        {
            InOwnJvm.startServer();
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            InOwnJvm.stopAll();
        }

        @Test(timeout = 60000)
        public void aCollectionsDigitalItemsTabListsItsItems() throws Exception
        {
            // With the data service's collections: Town Photographs' Digital Items tab lists the
            // item that names it as its collection; moved to Oral Histories as Edit > Move to
            // Another Collection links and saves it, the item is listed there and no longer here.
            try (com.taltalix.dataservice.app.RunningDataService dataService = new com.taltalix.dataservice.app.RunningDataService())
            {
                InOwnJvm.server.relayTo(dataService.url);
                ApplicationContext context = ApplicationContext.Registry.lookup();
                assertEquals(java.util.Arrays.asList("d1000001x|Main Street, 1910"), digitalItems(context, "k1000001"));
                assertEquals(new ArrayList<String>(), digitalItems(context, "k1000002"));
                DigitalItemRecord item = (DigitalItemRecord) RecordManager.Utils.openWrite(context, this,
                    RecordID.Utils.createID(context, "d1000001"));
                com.taltalix.record.WorkRec from = (com.taltalix.record.WorkRec) RecordManager.Utils.openRead(context, this,
                    RecordID.Utils.createID(context, "k1000001"));
                com.taltalix.record.WorkRec to = (com.taltalix.record.WorkRec) RecordManager.Utils.openRead(context, this,
                    RecordID.Utils.createID(context, "k1000002"));
                com.taltalix.common.record.LinkUtils.removeLink(from, item);
                com.taltalix.common.record.LinkUtils.linkRecords(to, item);
                assertTrue(com.taltalix.record.RecordUtils.updateRecord(item, (java.awt.Component) null));
                item.close();
                from.close();
                to.close();
                assertEquals(java.util.Arrays.asList("d1000001x|Main Street, 1910"), digitalItems(context, "k1000002"));
                assertEquals(new ArrayList<String>(), digitalItems(context, "k1000001"));
            }
        }

        /** The rows of a collection's Digital Items tab, "record number|title". */
        private List<String> digitalItems(ApplicationContext context, String collection) throws Exception
        {
            com.taltalix.ILSModel record = new com.taltalix.ILSModel();
            record.setParentRecord((com.taltalix.record.WorkRec.Parent) RecordManager.Utils.openRead(context, this,
                RecordID.Utils.createID(context, collection)));
            DigitalItemTab tab = new DigitalItemTab();
            tab.setILSModel(record);
            tab.enter();
            TableModel rows = ((JTable) ((javax.swing.JScrollPane) tab.getComponent(0)).getViewport().getView()).getModel();
            List<String> items = new ArrayList<String>();
            for (int row = 0; row < rows.getRowCount(); row++)
                items.add(rows.getValueAt(row, 0) + "|" + rows.getValueAt(row, 1));
            record.getParentRecord().close();
            return items;
        }
    }

    /** The jobs, in the JVM that symposiaTools starts. */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            // The stand-in's applet page tells the program that the system is a content repository
            // (is_symposia), which the applet sets as the system type.
            Method type = AppContext.class.getDeclaredMethod("setSystemType", SystemType.class);
            type.setAccessible(true);
            type.invoke(AppContext.initialize("milsymposia"), SystemType.CONTENT_PRO);
            StandInSession.start(server, "milsymposia");
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void systemInformationCountsTheRecordsByType() throws Exception
        {
            // Tools > View System Information asks 1029, which the program's functions take as
            // the login's authorization 5 (the role that the sample login has for it).
            authfunc.setFactory(new SymposiaAuthFunc.SymposiaFunctionFactory());
            assertEquals((int) IIIUserRoleConstant.MATERIALS_BOOKING_MODULE.getId(),
                authfunc.getFunction(SymposiaAuthFunc.SYSTEM_INFO).getLevel());

            SystemInfoPanel panel = new SystemInfoPanel();
            panel.pack();
            TableModel records = table(panel, "m_recordTable");
            String member = null;
            for (int row = 0; row < records.getRowCount(); row++)
            {
                if ("m".equals(records.getValueAt(row, 0)))
                    member = records.getValueAt(row, 1) + "/" + records.getValueAt(row, 2);
            }
            assertEquals("1000001/1", member);
            TableModel disk = table(panel, "m_metadatablobTable");
            assertEquals("Used", disk.getColumnName(2));
            assertEquals(2, disk.getRowCount());
        }

        @Test(timeout = 60000)
        public void aMemberWithRolesIsNotDeleted() throws Exception
        {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            MemberRecord member = (MemberRecord) RecordManager.Utils.openRead(context, this,
                RecordID.Utils.createID(context, "m1000001"));
            assertEquals("Baker, Ann", member.getMemberName());
            List<String> messages = new ArrayList<String>();
            assertFalse(member.canDelete(messages));
            assertTrue(messages.toString(), messages.toString().contains("assigned roles"));
            member.close();
        }

        @Test(timeout = 60000)
        public void editMessagesReadsTheDefaultsAndKeepsTheLibrarysOwn() throws Exception
        {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            // Tools > Edit Messages: the program's default messages; the library has none of its own yet
            String defaults = text(com.taltalix.resources.MessagesResource.Utils.createDefaultSource(context, "sym"));
            assertTrue(defaults, defaults.contains("Welcome to the digital collections"));
            assertEquals(null, com.taltalix.resources.MessagesResource.Utils.createLocalSource(context, "sym"));
            // Save, as the editor sends the document's lines, is read back as the library's own
            com.taltalix.connect.Request save = new com.taltalix.connect.Request("messages");
            save.put("action", "save");
            save.put("app", "sym");
            save.put("file", new ArrayList<String>(java.util.Arrays.asList("<messages>", "<app id=\"sym\"/>", "</messages>")));
            assertTrue(context.sendRequest(save).statusOK());
            assertEquals("<messages>\n<app id=\"sym\"/>\n</messages>\n",
                text(com.taltalix.resources.MessagesResource.Utils.createLocalSource(context, "sym")));
        }

        @Test(timeout = 60000)
        public void digitalObjectSaveKeepsItsFileNameAndText() throws Exception
        {
            // The Digital Object tab of a digital item (opened for writing): a new file name and
            // text, saved, read back with the record and the object's text.
            authfunc.setFactory(new SymposiaAuthFunc.SymposiaFunctionFactory());
            ApplicationContext context = ApplicationContext.Registry.lookup();
            RecordID id = RecordID.Utils.createID(context, "d1000001");
            DigitalItemRecord item = (DigitalItemRecord) RecordManager.Utils.openWrite(context, this, id);
            DigitalItemBlobEditor editor = new DigitalItemBlobEditor(null);
            editor.pack();
            editor.setBlob(item, item.getBlobAt(0));
            ((javax.swing.JTextField) field(editor, "im_filenameFld")).setText("mainstreet-1910.jpg");
            javax.swing.JTextArea text = (javax.swing.JTextArea) field(field(editor, "im_textEditor"), "im_text");
            while (!text.getText().startsWith("Main Street looking east"))
                Thread.sleep(50);   // the object's text, which the tab loads
            text.setText("The tram line, looking east.");
            editor.getSaveAction().actionPerformed(null);
            item.close();

            item = (DigitalItemRecord) RecordManager.Utils.openRead(context, this, id);
            DigitalItemBlob blob = item.getBlobAt(0);
            assertEquals("mainstreet-1910.jpg", blob.getFilename());
            assertTrue(blob.hasText());
            item.close();
            com.taltalix.connect.Request get = new com.taltalix.connect.Request("blob");
            get.put("action", "getText");
            get.put("id", blob.getBlobID());
            assertEquals(java.util.Arrays.asList("The tram line, looking east."), context.sendRequest(get).getList("text"));
            // the format its file name gives, as the tab's Format list shows it
            assertEquals("JPEG Image", com.taltalix.DigiType.getTypeByFilename(context, blob.getFilename()).getDisplay());
        }

        @Test(timeout = 60000)
        public void anAdminTabShownAnewHasNoUnsavedEdits() throws Exception
        {
            // A digital object's Admin tab: rights typed in enable Save; the object shown anew (as
            // when another object is chosen) reloads its stored text, and Save is disabled again.
            authfunc.setFactory(new SymposiaAuthFunc.SymposiaFunctionFactory());
            com.taltalix.user.setCurrentUser(new com.taltalix.user("jsmith", "secret", false));
            ApplicationContext context = ApplicationContext.Registry.lookup();
            BlobDirector director = new BlobDirector(null);
            director.createBlobSummary();
            director.createBlobEditor();
            BlobAdminTab tab = (BlobAdminTab) director.createBlobAdmin();
            com.taltalix.ILSModel record = new com.taltalix.ILSModel();
            record.setParentRecord((com.taltalix.record.WorkRec.Parent) RecordManager.Utils.openRead(context, this,
                RecordID.Utils.createID(context, "d1000001")));
            tab.setILSModel(record);
            tab.enter();
            javax.swing.JTextArea rights = (javax.swing.JTextArea) field(tab, "m_rightsEditor");
            String stored = rights.getText();
            rights.setText("Free to use, with credit.");
            assertTrue(((javax.swing.Action) tab.getSaveAction()).isEnabled());
            tab.blobChanged();
            assertEquals(stored, rights.getText());
            assertFalse(((javax.swing.Action) tab.getSaveAction()).isEnabled());
            assertTrue(tab.exit());
            director.setRecord(null);
            record.getParentRecord().close();
        }

        @Test(timeout = 60000)
        public void rolesSavedInACollectionAreTheMembersRoles() throws Exception
        {
            // With the data service's collections: the Roles tab of Town Photographs, where Baker
            // submits and publishes; a click on Baker's Review box (which selects the row too)
            // and Save keep all three roles, on the tab and in Member Admin's roles of Baker.
            try (com.taltalix.dataservice.app.RunningDataService dataService = new com.taltalix.dataservice.app.RunningDataService())
            {
                server.relayTo(dataService.url);
                // the login's authorizations, as the program's main panel takes them at its start
                authfunc.setFactory(new SymposiaAuthFunc.SymposiaFunctionFactory());
                com.taltalix.user.setCurrentUser(new com.taltalix.user("jsmith", "secret", false));
                ApplicationContext context = ApplicationContext.Registry.lookup();
                RecordID baker = RecordID.Utils.createID(context, "m1000001");
                com.taltalix.ILSModel record = new com.taltalix.ILSModel();
                record.setParentRecord((com.taltalix.record.WorkRec.Parent) RecordManager.Utils.openRead(context, this,
                    RecordID.Utils.createID(context, "k1000001")));
                CollectionRoleTab tab = new CollectionRoleTab();
                tab.setILSModel(record);
                tab.enter();
                java.util.List<SymposiaRole> roles = java.util.Arrays.asList(SymposiaRole.getAllRoles());
                int submit = 2 + roles.indexOf(SymposiaRole.SUBMIT), review = 2 + roles.indexOf(SymposiaRole.REVIEW);
                assertEquals(Boolean.FALSE, tab.m_summary.getValueAt(0, review));
                tab.m_summary.setRowSelectionInterval(0, 0);
                tab.m_summary.setValueAt(Boolean.TRUE, 0, review);
                ((javax.swing.Action) tab.getSaveAction()).actionPerformed(null);
                assertEquals(Boolean.TRUE, tab.m_summary.getValueAt(0, submit));
                assertEquals(Boolean.TRUE, tab.m_summary.getValueAt(0, review));

                MemberRecord member = (MemberRecord) RecordManager.Utils.openRead(context, this, baker);
                RoleSummaryModel model = new MemberRoleTab().createModel(SymposiaRole.getAllRoles());
                model.update(member);
                member.close();
                assertEquals(2, model.getRowCount());
                int row = "Town Photographs".equals(model.getActualValueAt(0, 1)) ? 0 : 1;
                assertEquals("Town Photographs", model.getActualValueAt(row, 1));
                assertEquals(Boolean.TRUE, model.getActualValueAt(row, submit));
                assertEquals(Boolean.TRUE, model.getActualValueAt(row, review));
                tab.exit();
                record.getParentRecord().close();
            }
        }

        @Test(timeout = 60000)
        public void aCollectionChosenToMoveAnItemToShowsItsFields() throws Exception
        {
            // Edit > Move to Another Collection opens the collection chosen (Oral Histories, of the
            // data service) in the record editor: its dates in the title and its Title field; the
            // fixed fields that the editor looks up (Confidential, 21) are the content repository's.
            try (com.taltalix.dataservice.app.RunningDataService dataService = new com.taltalix.dataservice.app.RunningDataService())
            {
                server.relayTo(dataService.url);
                ApplicationContext context = ApplicationContext.Registry.lookup();
                com.taltalix.record.WorkRec collection = (com.taltalix.record.WorkRec) RecordManager.Utils.openRead(context, this,
                    RecordID.Utils.createID(context, "k1000002"));
                assertTrue(collection.getTitle(), collection.getTitle().contains("Created: 01-12-2024"));
                assertTrue(com.taltalix.varflds.getInstance().getDisplayTags(com.taltalix.record.RecordType.COLLECTION).contains('t'));
                assertEquals("Oral Histories", com.taltalix.text.FieldUtils.getContent(collection, 't'));
                assertEquals("Confidential", com.taltalix.fixflds.getName("21"));
                collection.close();
            }
        }

        private static Object field(Object owner, String name) throws Exception
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }

        private static String text(org.xml.sax.InputSource source) throws Exception
        {
            StringBuilder text = new StringBuilder();
            for (int c; (c = source.getCharacterStream().read()) >= 0;)
                text.append((char) c);
            return text.toString();
        }

        private static TableModel table(SystemInfoPanel panel, String name) throws Exception
        {
            Field field = SystemInfoPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return ((JTable) field.get(panel)).getModel();
        }
    }
}
