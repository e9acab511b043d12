package com.taltalix.symposia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltalix.AppContext;
import com.taltalix.BrowseTab;
import com.taltalix.StandInSession;
import com.taltalix.browse;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The content repository program's tools against the stand-in: View System Information's tables
 * and the authorization that offers it, Member Admin's roles of a member, and the Admin browse's
 * hierarchy, which its mode box selects (not offered to Member Admin's browse of members).
 */
public class SymposiaToolsTest
{
    @Test(timeout = 120000)
    public void symposiaTools() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The jobs, in the JVM that symposiaTools starts. */
    public static class InOwnJvm
    {
        private static StandIn server;
        private static RunningDataService dataService;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            dataService = new RunningDataService();
            server.relayTo(dataService.url);
            // The stand-in's applet page tells the program that the system is a content repository
            // (is_symposia), which the applet sets as the system type.
            Method type = AppContext.class.getDeclaredMethod("setSystemType", SystemType.class);
            type.setAccessible(true);
            type.invoke(AppContext.initialize("milsymposia"), SystemType.CONTENT_PRO);
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            try
            {
                StandInSession.stop(server);
            }
            finally
            {
                dataService.close();
            }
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
        public void adminBrowseSelectsTheHierarchy() throws Exception
        {
            // The program registers its hierarchy tab with the browse, and Admin builds its panel.
            Class<?> factory = Class.forName("com.taltalix.symposia.SymposiaMainPanel$SymposiaTabFactory");
            Constructor<?> constructor = factory.getDeclaredConstructor();
            constructor.setAccessible(true);
            browse.setTabFactory((BrowseTab.Factory) constructor.newInstance());
            browse br = new browse((RecordType[]) RecordType.getStandardTypes().toArray(new RecordType[0]), true, true, true);
            ((browse.BrowseSearchPanel) br.getBrowseSearchPanel()).reloadModeBox();
            br.getModeBox().setSelectedItem("Hierarchy");
            assertSame(BrowseMode.SYMPOSIA, br.getMode());
            // Its tab shows the root community's communities and collections from the data service.
            JTree tree = (JTree) ((JScrollPane) ((BrowseTab) find(br, BrowseTab.class)).getComponent(0)).getViewport().getView();
            List<String> top = new ArrayList<String>();
            for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++)
                top.add(((SymposiaHierarchyNode) tree.getModel().getChild(tree.getModel().getRoot(), i)).getRecordID().toString());
            assertEquals("[u1000002, k1000001]", top.toString());
            assertEquals("Local History", ((SymposiaHierarchyNode) tree.getModel().getChild(tree.getModel().getRoot(), 0)).getText());
            br.getModeBox().setSelectedItem(browse.STR_LOCAL);
            assertSame(BrowseMode.LOCAL, br.getMode());

            // Member Admin's browse, of members only, offers no hierarchy.
            browse members = new browse((RecordType[]) RecordType.getStandardTypes().toArray(new RecordType[0]), true, true, true);
            members.setRectypes(new RecordType[] { RecordType.MEMBER });
            ((browse.BrowseSearchPanel) members.getBrowseSearchPanel()).reloadModeBox();
            members.getModeBox().setSelectedItem("Hierarchy");
            assertSame(BrowseMode.LOCAL, members.getMode());
        }

        private static Component find(Container container, Class<?> type)
        {
            for (Component child : container.getComponents())
            {
                if (type.isInstance(child))
                    return child;
                Component found = child instanceof Container ? find((Container) child, type) : null;
                if (found != null)
                    return found;
            }
            return null;
        }

        private static TableModel table(SystemInfoPanel panel, String name) throws Exception
        {
            Field field = SystemInfoPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return ((JTable) field.get(panel)).getModel();
        }
    }
}
