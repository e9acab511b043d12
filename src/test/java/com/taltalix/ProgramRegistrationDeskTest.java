package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.programreg.EligibilityRecord;
import com.taltalix.programreg.MilProgMaintMode;
import com.taltalix.programreg.MilProgRegProtocol;
import com.taltalix.programreg.Registration;
import com.taltalix.programreg.SectionStatus;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.SectionRecord;
import com.taltalix.util.MilDenseTimestamp;

/**
 * The program registration desk against the central-server stand-in, logged in as the launcher
 * does: a scanned patron barcode brings up the patron and the programs the patron is registered
 * for; a registration's payment and note are modified; a waitlist place added for the section shows with its place and goes again when cancelled;
 * an unknown barcode is refused with a message. Add Registration's checks: the section takes
 * registrations, the patron's type is eligible (a homebound patron's is not), the seats left;
 * Register's check of the patron's blocks (a patron who owes too much is refused unless the block is overridden),
 * and of eligibility overridden by a login that may (a wrong password refused).
 * The section's tabs in Add Registration's browse: its sessions, and a registration transferred
 * to another section of the program (a registration that is not there is refused), a session summary keyed in; its Email's
 * predefined subjects and their text. A room conflict: the sections meeting in a room (chosen from its list) at the time.
 * Add Session's monthly repeat on a 5th weekday goes on past a December that lacks one.
 * Program Management is offered only where the system has bought program registration, which the stand-in's data leaves unset.
 */
public class ProgramRegistrationDeskTest
{
    static
    {
        // Before AWT loads (each test class runs in a JVM of its own): the override's login dialog opens on DISPLAY.
        System.setProperty("java.awt.headless", "false");
    }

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
    public void patronIsRegisteredWaitlistedAndCancelled() throws Exception
    {
        Hashtable scan = MilProgRegProtocol.scanBarcode("21234000000010", false);
        assertEquals(scan.toString(), "ok", scan.get("status"));
        assertEquals("p1000010", scan.get("recnum"));
        // a patron just created on the desk comes up by its record number
        assertEquals("p1000010", MilProgRegProtocol.scanBarcode(".p10000100", false).get("recnum"));

        Hashtable registered = MilProgRegProtocol.getRegistered(false);
        assertEquals("Pottery for Beginners", ((List) registered.get("Program Name")).get(0));
        assertEquals("Registered", ((List) registered.get("Waitlist Position")).get(0));
        assertEquals("Main Library", ((List) registered.get("Location")).get(0));

        RecordID section = RecordID.getRecordID("s1000060");
        RecordID patron = RecordID.getRecordID("p1000010");
        java.util.Map modified = MilProgRegProtocol.updateRegWaitEntry(section, patron, "20261201100000", "20261202090000",
            1500, "ca", "", "Needs apron", false);
        assertEquals(modified.toString(), "ok", modified.get("status"));
        assertEquals("{ca=Cash,ck=Check}", MilProgRegProtocol.getPaymentMethod().get("payment_method"));
        Hashtable added = MilProgRegProtocol.addRegistration(section, patron, 1, new Vector(), true, false);
        assertEquals(added.toString(), "ok", added.get("status"));
        assertEquals("1", ((List) added.get("waitlist_position")).get(0));
        String date = (String) ((List) added.get("registered_date")).get(0);

        registered = MilProgRegProtocol.getRegistered(false);
        assertEquals(2, ((List) registered.get("Waitlist Position")).size());
        assertEquals("1", ((List) registered.get("Waitlist Position")).get(1));

        Hashtable cancelled = MilProgRegProtocol.cancelRegistration(section, patron, true,
            new MilDenseTimestamp(date), true);
        assertEquals(cancelled.toString(), "ok", cancelled.get("status"));
        assertEquals(1, ((List) MilProgRegProtocol.getRegistered(false).get("Waitlist Position")).size());

        Hashtable unknown = MilProgRegProtocol.scanBarcode("99999", false);
        assertEquals("error", unknown.get("status"));
        assertTrue(((List) unknown.get("message")).get(0).toString().contains("99999"));
    }

    @Test(timeout = 30000)
    public void addRegistrationChecksTheSectionThePatronAndTheSeats() throws Exception
    {
        RecordID program = RecordID.getRecordID("g1000050");
        RecordID section = RecordID.getRecordID("s1000060");
        RecordID patron = RecordID.getRecordID("p1000010");
        assertEquals(SectionStatus.OPEN, MilProgRegProtocol.getSectionActiveOpen(section));
        assertEquals("ok", MilProgRegProtocol.checkPatronEligibility("a", patron).get("status"));
        // two seats a patron in a section, of which the patron holds one
        Hashtable limits = MilProgRegProtocol.getMaxMultiRegInfo(program, section, patron);
        assertEquals("multireg_section", ((List) limits.get("limittypes")).get(0));
        assertEquals("1", ((List) limits.get("limitvalues")).get(0));
        Hashtable listed = MilProgRegProtocol.getRegWaitList(section, false);
        assertEquals("1", listed.get("total"));
        assertEquals("Doe, John", ((List) listed.get("row0")).get(0));
        assertEquals("p1000010", ((List) listed.get("row0")).get(10));

        // a homebound patron's type is not among those the program's eligibility code admits
        Hashtable refused = MilProgRegProtocol.checkPatronEligibility("a", RecordID.getRecordID("p1000011"));
        assertEquals("blocked", refused.get("status"));
        assertTrue(((List) refused.get("block_reasons")).get(0).toString().contains("Patron type 5"));
    }

    @Test(timeout = 30000)
    public void registerRefusesAPatronTheProgramsEligibilityRuleDoesNotAdmit() throws Exception
    {
        // As Register (Registration.confirmRegistration) reads the program's code's row of the Patron Eligibility table
        ProgramRecord program = (ProgramRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("g1000050"), RecordOp.READ);
        EligibilityRecord rule = new EligibilityRecord(program.getEligibility());
        java.lang.reflect.Field types = EligibilityRecord.class.getDeclaredField("m_PTYPERange");
        types.setAccessible(true);
        assertEquals("0,2", types.get(rule));
        assertTrue(rule.patronIsEligible((PatronRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("p1000010"), RecordOp.READ)));
        // a homebound patron (type 5); with no window to override in, the refusal stands
        assertFalse(rule.patronIsEligible((PatronRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("p1000011"), RecordOp.READ)));
    }

    @Test(timeout = 60000)
    public void anIneligiblePatronIsRegisteredByOverrideWithALoginThatMayOverride() throws Exception
    {
        // Register's eligibility check (Registration.confirmRegistration, in the browse's window) finds
        // Mary Roe's patron type not admitted and asks for a login with the Registration Overrides
        // authority (777), which jsmith lacks and circ1 has; a wrong password is refused.
        ProgramRecord program = (ProgramRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("g1000050"), RecordOp.READ);
        PatronRecord mary = (PatronRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("p1000011"), RecordOp.READ);
        // Register itself (Registration.add) first checks her blocks (pr_pblocks): she owes more than her type's
        // Max Fines, and without the block overridden she is refused before her eligibility is asked.
        RecordID section = RecordID.getRecordID("s1000060");
        Registration register = Registration.getInstance(new iiipanel(), section);
        register.setPatronResetOkay(false);
        register.setPatronRecordID(mary.getRecordID());
        SectionRecord sectionRec = (SectionRecord) RecordManager.Utils.openRecord(this, section, RecordOp.READ);
        List<String> said = new java.util.ArrayList<String>();
        answer(() -> { register.add(sectionRec); return true; }, "Do Not Override", null, said);
        assertTrue(said.toString(), said.contains("Patron owes $15.00, more than the $10.00 allowed"));
        assertEquals("p1000011", MilProgRegProtocol.scanBarcode("21234000000028", false).get("recnum"));
        assertEquals(java.util.Collections.emptyList(), MilProgRegProtocol.getRegistered(false).get("Waitlist Position"));
        EligibilityRecord rule = new EligibilityRecord(program.getEligibility(), new java.awt.Frame());
        assertFalse(answer(() -> rule.patronIsEligible(mary), "No", "wrong", said));
        assertTrue(answer(() -> rule.patronIsEligible(mary), "No", "desk", said));
        // Register then adds her registration, which the desk lists for her.
        Hashtable added = MilProgRegProtocol.addRegistration(section, mary.getRecordID(), 1, new Vector(), false, false);
        assertEquals(added.toString(), "ok", added.get("status"));
        assertEquals("p1000011", MilProgRegProtocol.scanBarcode("21234000000028", false).get("recnum"));
        assertEquals(java.util.Arrays.asList("Registered"), MilProgRegProtocol.getRegistered(false).get("Waitlist Position"));
        MilProgRegProtocol.cancelRegistration(section, mary.getRecordID(), false,
            new MilDenseTimestamp((String) ((List) added.get("registered_date")).get(0)), true);
    }

    /**
     * A check run as Register runs it, its dialogs' texts kept in said: an override's login dialog answered
     * with circ1 and the password, a dialog without one (a block's override, "Try again?") with the button
     * named, and a second login dialog Do Not Override.
     */
    private static boolean answer(java.util.concurrent.Callable<Boolean> job, String otherwise, String password, List<String> said) throws Exception
    {
        java.util.concurrent.FutureTask<Boolean> check = new java.util.concurrent.FutureTask<Boolean>(job);
        new Thread(check).start();
        boolean[] answered = new boolean[1];
        java.util.Set<java.awt.Window> handled = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<java.awt.Window, Boolean>());
        while (!check.isDone())
        {
            Thread.sleep(300);
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window window : java.awt.Window.getWindows())
                {
                    if (!(window instanceof java.awt.Dialog) || !window.isShowing() || !handled.add(window))
                        continue;
                    List<javax.swing.JTextField> fields = CircProgramStartTest.findAll(javax.swing.JTextField.class, window,
                                                                                       new java.util.ArrayList<javax.swing.JTextField>());
                    for (javax.swing.JLabel label : CircProgramStartTest.findAll(javax.swing.JLabel.class, window, new java.util.ArrayList<javax.swing.JLabel>()))
                        said.add(label.getText());
                    String wanted = fields.isEmpty() ? otherwise : answered[0] ? "Do Not Override" : "OVERRIDE";
                    if (!fields.isEmpty() && !answered[0])
                    {
                        fields.get(0).setText("circ1");
                        fields.get(1).setText(password);
                        answered[0] = true;
                    }
                    for (javax.swing.AbstractButton button : CircProgramStartTest.findAll(javax.swing.AbstractButton.class, window,
                                                                                         new java.util.ArrayList<javax.swing.AbstractButton>()))
                        if (button.isShowing() && button.getText().equals(wanted))
                            javax.swing.SwingUtilities.invokeLater(button::doClick);
                }
            });
        }
        return check.get();
    }

    @Test(timeout = 30000)
    public void registrationIsTransferredToAnotherSection() throws Exception
    {
        RecordID section = RecordID.getRecordID("s1000060");
        RecordID other = RecordID.getRecordID("s1000061");
        RecordID patron = RecordID.getRecordID("p1000010");
        List sessions = MilProgRegProtocol.getSessions(section);
        assertEquals(2, sessions.size());
        assertEquals(90, ((com.taltalix.calendar.EventOccurrence) sessions.get(0)).getDuration());
        Hashtable sections = MilProgRegProtocol.getSectionList(RecordID.getRecordID("g1000050"));
        assertEquals("2", sections.get("rows"));
        assertEquals("s1000061", ((List) sections.get("row1")).get(0));
        assertEquals("10", ((List) sections.get("row1")).get(2));

        Hashtable added = MilProgRegProtocol.addRegistration(section, patron, 1, new Vector(), false, false);
        MilDenseTimestamp date = new MilDenseTimestamp((String) ((List) added.get("registered_date")).get(0));
        assertEquals("ok", MilProgRegProtocol.transferRegistration(section, other, patron, date, false).get("status"));
        assertEquals("1", MilProgRegProtocol.getRegWaitList(other, false).get("total"));
        assertEquals("1", MilProgRegProtocol.getRegWaitList(section, false).get("total"));
        Hashtable refused = MilProgRegProtocol.transferRegistration(section, other, patron, date, false);
        assertEquals("error", refused.get("status"));
        assertTrue(((List) refused.get("messages")).get(0).toString().contains("No registration"));
        MilProgRegProtocol.cancelRegistration(other, patron, false, date, true);
    }

    @Test(timeout = 30000)
    public void aSessionSummaryKeyedOnTheSessionsTabGoesIntoTheSection() throws Exception
    {
        // The Sessions tab's Edit writes the summary into the section at each key typed: s1000060 has
        // none yet, and besides its sessions (tag 2) a registration (tag 3).
        SectionRecord sectionRec = (SectionRecord) RecordManager.Utils.openRecord(this, RecordID.getRecordID("s1000060"), RecordOp.READ);
        sectionRec.setSessionSummary("s");
        sectionRec.setSessionSummary("summary");
        assertEquals("summary", sectionRec.getSessionSummary());
        com.taltalix.record.RecordUtils.reloadRecord(sectionRec);
    }

    @Test(timeout = 30000)
    public void aRoomChosenFromItsListFindsTheSectionsMeetingThere() throws Exception
    {
        // A section's room (285) as its list gives it, padded ("main "): a session from 11:00 for
        // 30 minutes on 15 January meets when both sections at main do
        assertEquals("1000060,1000061", MilProgRegProtocol.checkRoomConflict("main ", "20270115110000", 30));
    }

    @Test(timeout = 30000)
    public void emailOffersThePredefinedSubjectsWithTheirText() throws Exception
    {
        // The Register tab's Email lists the predefined broadcast e-mails by subject, and the
        // subject chosen fills in its text's lines.
        List entries = com.taltalix.programreg.EmailAlertRecord.getAllEntries();
        assertEquals(2, entries.size());
        assertEquals("Session cancelled", ((com.taltalix.programreg.EmailAlertRecord) entries.get(0)).getType());
        com.taltalix.programreg.EmailAlertRecord room = (com.taltalix.programreg.EmailAlertRecord) entries.get(1);
        assertEquals("Room changed", room.getType());
        assertEquals("The session has moved to another room.\nPlease ask at the desk for the new room.\n", room.getText());
    }

    @Test(timeout = 30000)
    public void monthlySessionsOnTheFifthSundayRepeatPastADecemberThatHasNone() throws Exception
    {
        // Add Session's monthly repeat on the same weekday (PRRepeatPanel.getMonthlyRepeats):
        // from Sunday 29 November 2026, the 5th Sunday, every month until 30 June 2027.
        // December 2026 has no 5th Sunday; January and May 2027 have one.
        java.util.Calendar from = new java.util.GregorianCalendar(2026, java.util.Calendar.NOVEMBER, 29, 10, 0, 0);
        java.util.Calendar until = new java.util.GregorianCalendar(2027, java.util.Calendar.JUNE, 30);
        List<MilDenseTimestamp> repeats = com.taltalix.programreg.DateRepeaters.monthBuilder().setRepeatFrequency(1)
            .setRepeatUntil(true).setRepeatUntilCalendar(until).setDayOfMonth(false).build().getMonthlyRepeats(from);
        List<String> days = new java.util.ArrayList<String>();
        for (MilDenseTimestamp repeat : repeats)
            days.add(new java.text.SimpleDateFormat("yyyy-MM-dd").format(repeat.toCalendar().getTime()));
        assertEquals(java.util.Arrays.asList("2027-01-31", "2027-05-30"), days);
    }

    @Test(timeout = 30000)
    public void programManagementStopsAtThePurchaseCheck() throws Exception
    {
        assertFalse(new MilProgMaintMode().isAvailable());
    }
}
