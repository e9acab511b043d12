package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * The Admin menu's managers against the central-server stand-in. Initials Manager: the initials
 * and function-level lists it reads, and the changes it sends (add initials, toggle a level,
 * remove; the preferred funds and locations offered and saved), through milstdprotocol. Options
 * (the login manager): the resource-sharing agencies its article-request network's and Login tabs
 * offer and whether patrons are linked into families.
 * Reports > Link Maintenance: the server's link-maintenance log, and Clear. Password Policies, saved under the
 * policy file's lock, and Install Latest Translation Files. Free Records In
 * Use and Change Password.
 */
public class AdminManagersTest
{
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=miladmin", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    /** The initials holding a level: the level's line of the Functions tab (line n is level n). */
    private static String holders(int level)
    {
        List lines = (List) milstdprotocol.openPassPgmAndLevel().get("passpgmlevel");
        String line = (String) lines.get(level - 1);
        return line.substring(line.indexOf('|') + 1);
    }

    @Test
    public void addedInitialsHoldTheirLevelsUntilToggledAndRemoved()
    {
        assertTrue(milstdprotocol.lockFile("passwords"));
        Map open = milstdprotocol.openPasswords();
        assertEquals(Arrays.asList("cdo", "qa"), open.get("initials"));
        user cdo = new user();
        cdo.rangeToAuthorizations((String) ((List) open.get("authorizations")).get(0));
        assertTrue(cdo.getAuthorizations().contains(7));
        assertEquals("cdo,qa", holders(2));

        milstdprotocol.saveInitials(true, "ab", "Anne Black", "secret1", 1, 0, "2,30,", "", "main,");
        assertEquals("cdo,qa,ab", holders(2));
        assertEquals("ab", holders(30));
        milstdprotocol.ToggleInitials(Arrays.asList("ab", "qa"), 2);
        assertEquals("cdo", holders(2));
        // adding initials that exist is refused
        assertEquals("error", milstdprotocol.saveInitials(true, "ab", "Another", "x", 1, 0, "", "", "").get("status"));
        milstdprotocol.removeInitials("ab");
        assertEquals(Arrays.asList("cdo", "qa"), milstdprotocol.openPasswords().get("initials"));
        milstdprotocol.closePasswords(true);
        milstdprotocol.unlockFile("passwords");
    }

    /** Edit Initials' function lists: the levels the data names, the client's own names past them. */
    @Test
    public void editInitialsFunctionListsNameTheLevels()
    {
        assertTrue(milstdprotocol.lockFile("passwords"));
        milstdprotocol.saveInitials(true, "ac", "Ann Cole", "secret1", 1, 0, "2,40,", "", "main,");
        com.taltalix.core.PopModel levels = com.taltalix.security.authfunc.createFunctionModel();
        assertEquals("enter materials booking", levels.getDescription("5"));
        assertEquals("maintain circulation parameters", levels.getDescription("31"));
        assertEquals("view a Patron record", levels.getDescription("40"));
        milstdprotocol.removeInitials("ac");
        milstdprotocol.closePasswords(true);
        milstdprotocol.unlockFile("passwords");
    }

    /** The codes of a list of the Initials Manager's chooser of preferred funds or locations. */
    private static List<String> codes(com.taltalix.core.PopModel list)
    {
        List<String> codes = new java.util.ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            codes.add(list.getEntry(i).getCode());
        return codes;
    }

    @Test
    public void initialsAreGivenPreferredFundsAndLocations() throws Exception
    {
        // Select Preferred Funds / Locations (init_scope_to_funds) of the Initials Manager's initials
        // dialog: its chooser offers the accounting unit's funds and the order locations, those
        // chosen listed as preferred, the others as other
        assertTrue(EOFactory.getEOBoolean("init_scope_to_funds", false));
        Class<?> chooser = Class.forName("com.taltalix.InitialsPanel$InitScopeChooserPanel");
        java.lang.reflect.Constructor<?> make = chooser.getDeclaredConstructor(InitialsPanel.class, boolean.class);
        make.setAccessible(true);
        java.lang.reflect.Method scope = chooser.getMethod("setInitScope", int.class, int.class, java.util.Vector.class);
        scope.setAccessible(true);
        ListChooserPanel funds = (ListChooserPanel) make.newInstance(null, true);
        scope.invoke(funds, 1, 0, new java.util.Vector<String>(Arrays.asList("juv")));
        assertEquals(Arrays.asList("juv"), codes(funds.getModelA()));
        assertEquals(Arrays.asList("adult", "media"), codes(funds.getModelB()));
        ListChooserPanel locations = (ListChooserPanel) make.newInstance(null, false);
        scope.invoke(locations, 0, 0, new java.util.Vector<String>(Arrays.asList("west")));
        assertEquals(Arrays.asList("west"), codes(locations.getModelA()));
        assertEquals(Arrays.asList("main"), codes(locations.getModelB()));

        // New initials with those saved by the manager's Initials tab, read back as the tab reads
        // them: the initials then may choose only their funds and locations
        assertTrue(milstdprotocol.lockFile("passwords"));
        // (the manager made without its constructor, whose popup menus need a display)
        InitialsManager.InitialsTableModel tab = new InitialsManager.InitialsTableModel(
            new org.objenesis.ObjenesisStd().newInstance(InitialsManager.class));
        assertTrue(tab.refreshData());
        user pf = new user();
        pf.setInitials("pf");
        pf.setFullname("Pat Field");
        pf.setPassword("secret1");
        pf.setPreferredFunds((java.util.Vector) chooser.getMethod("getInitScope").invoke(funds));
        pf.setPreferredLocations((java.util.Vector) chooser.getMethod("getInitScope").invoke(locations));
        tab.addInitials(pf);
        assertTrue(tab.refreshData());
        user saved = null;
        for (int row = 0; row < tab.getActualRowCount(); row++)
            if (tab.getEntryAt(row).getInitials().equals("pf"))
                saved = tab.getEntryAt(row);
        assertTrue(saved.containsFund("juv"));
        assertFalse(saved.containsFund("adult"));
        assertTrue(saved.containsLocation("west"));
        assertFalse(saved.containsLocation("main"));
        milstdprotocol.removeInitials("pf");
        milstdprotocol.closePasswords(true);
        milstdprotocol.unlockFile("passwords");
    }

    @Test
    public void linkMaintenanceReportListsTheLogUntilCleared()
    {
        // Reports > Link Maintenance (system option linkmaint_reports), cleared by one holding level 271
        List report = LinkMaintenanceReportPanel.getLinkReport();
        assertEquals(2, report.size());
        assertTrue(String.valueOf(report.get(0)), ((String) report.get(0)).contains("b1000001 245 linked"));
        LinkMaintenanceReportPanel.clearLinkReport();
        assertTrue(LinkMaintenanceReportPanel.getLinkReport().isEmpty());
    }

    @Test
    public void optionsAskWhetherPatronsAreLinkedIntoFamilies()
    {
        // (their agency lists: OptionsAgencyListsTest) no sample patron is linked to another
        assertFalse(new milcircprotocol().hasFamilyRecords());
    }

    @Test
    public void passwordPolicyIsSavedOnlyUnderItsLock()
    {
        // Admin > Parameters > Security > Password Policies: read, then saved as the editor saves
        Map policy = milstdprotocol.getPassPolicyFile();
        assertEquals("8", policy.get("minimum_number_of_chars"));
        Map<String, String> settings = new java.util.Hashtable<String, String>();
        settings.put("minimum_number_of_chars", "10");
        settings.put("do_not_allow_simple_pattern", "y");
        // without the policy file's lock the save is refused
        assertEquals("error", milstdprotocol.updatePassPolicyFile(settings).get("status"));
        assertTrue(milstdprotocol.lockFile("passpolicy"));
        assertEquals("ok", milstdprotocol.updatePassPolicyFile(settings).get("status"));
        assertTrue(milstdprotocol.unlockFile("passpolicy"));
        policy = milstdprotocol.getPassPolicyFile();
        assertEquals("10", policy.get("minimum_number_of_chars"));
        assertEquals("y", policy.get("do_not_allow_simple_pattern"));
    }

    @Test(timeout = 30000)
    public void installLatestTranslationFilesTaskEndsInSuccess() throws Exception
    {
        // Admin > Install Latest Translation Files: its task starts the job, polls the job's log
        // until a result line and finishes it; its flag is what the Success or Failure message reads
        java.lang.reflect.Constructor<?> make = Class.forName("com.taltalix.UpdateTranslationsAction$UpdateTranslationsTask")
            .getDeclaredConstructor(UpdateTranslationsAction.class);
        make.setAccessible(true);
        ProgressDialog.Task task = (ProgressDialog.Task) make.newInstance(new UpdateTranslationsAction(null));
        task.doTask();
        java.lang.reflect.Field success = task.getClass().getDeclaredField("m_bSuccess");
        success.setAccessible(true);
        assertTrue(success.getBoolean(task));
    }

    @Test
    public void aSharedDeskLoginOffersSetAndClearPermissions()
    {
        // Admin > Set/Clear Permissions are offered to a shared desk (context-only) login where
        // the system has sda_initials; its staff then sign in with their own login
        assertTrue(EOFactory.getEOBoolean("sda_initials", false));
        assertEquals(Boolean.TRUE, user.getIIIUserManager().getIIIUserNoOption("desk1").isContextOnly());
        assertEquals(Boolean.FALSE, user.getIIIUserManager().getIIIUserNoOption("jsmith").isContextOnly());
        assertTrue(user.getIIIUserManager().verifyPassword("circ1", "desk"));
        assertFalse(user.getIIIUserManager().verifyPassword("circ1", "wrong"));
    }

    @Test(timeout = 30000)
    public void freeRecordsInUseFreesABusyRecord() throws Exception
    {
        // b1000002 read for writing, as the record editor does, and left busy
        com.taltalix.record.RecordID id = com.taltalix.record.RecordID.getRecordID("b1000002");
        assertFalse(com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.WRITE).load().isError());
        // Admin > Free Records In Use: Check, then Clear record
        CheckBusyAction.Result busy = milstdprotocol.checkBusyRecord(id, false, true);
        assertTrue(busy.isBusy());
        assertTrue(busy.canFree());
        assertTrue(milstdprotocol.checkBusyRecord(id, true, false).wasFreed());
        assertFalse(milstdprotocol.checkBusyRecord(id, false, true).isBusy());
        // a record that does not exist
        assertTrue(milstdprotocol.checkBusyRecord(new com.taltalix.record.RecordID(
            com.taltalix.record.RecordType.BIB, 9999999), false, true).getStatus().contains("does not exist"));
    }

    @Test(timeout = 30000)
    public void changePasswordChecksTheOldOneAndStoresTheNew() throws Exception
    {
        // Admin > Change Password, as ChangeLoginPasswordAction checks and stores it
        com.taltalix.iiiuser.client.ClientIIIUserManager users = user.getIIIUserManager();
        assertFalse(users.verifyPassword("circ1", "wrong"));
        assertTrue(users.verifyPassword("circ1", "desk"));
        users.updatePassword("circ1", "desk2");
        assertTrue(users.verifyPassword("circ1", "desk2"));
        assertFalse(users.verifyPassword("circ1", "desk"));
        // the other tests of this stand-in log circ1 in with its own password
        users.updatePassword("circ1", "desk");
    }
    @Test(timeout = 30000)
    public void dueSlipLayoutTotalsItsFieldsAndRefusesAGapInTheOrder()
    {
        // Admin > Options > Due Slip: the layout table loaded from the login's options, as the tab's reset does
        loginOptions options = optionscache.getInstance();
        DueSlipTableModel layout = new DueSlipTableModel();
        layout.load(options.getValue(OptionKey.DUESLIP_FIXFLDS_TO_DISPLAY, loginOptions.getDefaultDueSlipFixflds()),
                    options.getValue(OptionKey.DUESLIP_VARFLDS_TO_DISPLAY, loginOptions.getDefaultDueSlipVarflds()));
        assertEquals("Due Date", layout.getValueAt(4, 0));
        layout.setValueAt("20", 3, 2);          // Barcode 20 wide
        assertTrue(layout.areCellContentsValid());
        assertEquals("74", layout.getValueAt(8, 2));   // 25 + 20 + 25 and two gaps of 2
        assertEquals("i,65,3,25", layout.getFixflds());
        assertEquals("b,t,1,25:i,b,2,20", layout.getVarflds());
        // Author placed fifth while the order stops at three
        layout.setValueAt("5", 1, 1);
        layout.setValueAt("10", 1, 2);
        assertFalse(layout.areCellContentsValid());
        assertTrue(layout.getErrorMessage().contains("sequential"));
        layout.setValueAt("4", 1, 1);
        assertTrue(layout.areCellContentsValid());
        assertEquals("86", layout.getValueAt(8, 2));
    }
    @Test(timeout = 30000)
    public void errorOutputReachesTheServerLogLineByLine() throws Exception
    {
        // the applet's stderr (iiiapplet.init installs errorprintstream): complete lines go to the
        // server's log (logsystemerr), which the stand-in prints
        java.io.PrintStream out = System.out;
        final java.io.ByteArrayOutputStream serverLog = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(new org.apache.commons.io.output.TeeOutputStream(out, serverLog), true));
        try
        {
            errorprintstream err = new errorprintstream(new java.io.PrintStream(new java.io.ByteArrayOutputStream()), "vm/test");
            err.print("half a line");
            err.flush();
            err.println(" and its end");
            err.println("java.io.IOException: disk full");
            long end = System.currentTimeMillis() + 20000;
            while (!serverLog.toString().contains("disk full") && System.currentTimeMillis() < end)
                Thread.sleep(100);
            String log = serverLog.toString();
            assertTrue(log, log.contains("logsystemerr jsmith: id=vm/test lines=["));
            assertTrue(log, log.contains("half a line and its end"));
            // a line is sent only once it is complete
            assertFalse(log, log.contains("lines=[half a line]"));
        }
        finally
        {
            System.setOut(out);
        }
    }
}
