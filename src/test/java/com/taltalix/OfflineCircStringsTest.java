package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;

/**
 * The offline circulation program, run in a folder of its own by a second JVM as the program is
 * started there: its strings from the language file pccl.<lang> it reads there
 * (milstring.OfflineProxy, the shipped pccl.eng), and the upload of the transactions it stored.
 */
public class OfflineCircStringsTest
{
    /** Run in the program's folder: the strings as pccircapp sets them up, then the keys not found. */
    public static class Strings
    {
        public static void main(String[] args) throws Exception
        {
            AppContext.initialize(pccircapp.OFFLINECIRC);
            milstring.PROXY = new milstring.OfflineProxy("eng");
            milstring strings = milstring.getInstance();
            System.out.println(strings.getString("&Quit") + "|" + strings.getMnemonic("&Quit"));
            strings.getString("Check-Out");
            strings.getString("Barcode has invalid check digit.");
            strings.getString("No such text in the offline program");
            Field missing = milstring.class.getDeclaredField("m_MissingStrings");
            missing.setAccessible(true);
            System.out.println(((List<?>) missing.get(strings)).size());
        }
    }

    /**
     * Run in the program's folder: a check-out and a check-in stored as its Check-Out and Check-In
     * store them (barcodes that pass its check digit), then uploaded as File > Upload does.
     */
    public static class Upload
    {
        public static void main(String[] args) throws Exception
        {
            AppContext.initialize(pccircapp.OFFLINECIRC);
            new pccircapp().getArgs(args);
            milstring.PROXY = new milstring.OfflineProxy("eng");
            pcctempstorage.init();
            String patron = pccglobalfunctions.validPatronID("b21234000000018");
            pcctempstorage.puts_circ("o:2612150505:" + pccglobalfunctions.validItemID("b31234000000032") + ":" + patron + ":2701150400:0");
            pcctempstorage.puts_circ("i:2612150510:" + pccglobalfunctions.validItemID("b31234000000024") + ":0");
            System.out.println("upload=" + pccglobalfunctions.upload());
        }
    }

    /**
     * Run in the program's folder: its settings read from pccirc.cfg as the program starts, then
     * the number of lines to eject changed as its settings screen saves it.
     */
    public static class Settings
    {
        public static void main(String[] args) throws Exception
        {
            AppContext.initialize(pccircapp.OFFLINECIRC);
            milstring.PROXY = new milstring.OfflineProxy("eng");
            pcctempstorage.init();
            System.out.println("statgroup=" + pcctempstorage.get_value("statgroup"));
            pcctempstorage.save_value("lines_to_eject", 3);
            System.out.println("line_two=" + pcctempstorage.get_value("line_two"));
            System.out.println("lines_to_eject=" + pcctempstorage.get_value("lines_to_eject"));
        }
    }

    private static String run(File dir, Class<?> main, String... args) throws Exception
    {
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(java.util.Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void uploadSendsTheStoredTransactionsToOfflineFileProcessing() throws Exception
    {
        File dir = Files.createTempDirectory("pccirc").toFile();
        centralserver.StandIn server = new centralserver.StandIn();
        try
        {
            // Ann Poe took item 31234000000032, due 2027-01-15, and brought back her overdue 31234000000024
            String out = run(dir, Upload.class, "ip=127.0.0.1", "port=" + server.port, "dataport=" + server.dataPort);
            // 1: the circulation transactions went, no patron registrations
            assertTrue(out, out.contains("upload=1"));
            // Offline File Processing lists the file uploaded beside the one waiting, and processes it.
            StandInSession.start(server);
            milcircprotocol circ = new milcircprotocol();
            List<?> files = circ.getRdyFiles();
            assertEquals(files.toString(), 2, files.size());
            String uploaded = (String) (files.get(0).equals("pc0115.rdy") ? files.get(1) : files.get(0));
            assertEquals(java.util.Arrays.asList("o:2612150505:b31234000000032:b21234000000018:2701150400:0", "i:2612150510:b31234000000024:0"),
                         circ.getContentOfCircbatchFile(uploaded));
            assertEquals("0", circ.processCircBatch(true, true, false).get("busies"));
            assertTrue(circ.getRdyFiles().isEmpty());
            // Ann Poe has the item checked out, and is fined for the one she brought back: 25 cents a
            // day since it was due on 2026-06-01.
            assertEquals("ok", circ.scanBarcodeGet("21234000000018", false).get("status"));
            java.util.Hashtable<?, ?> loans = circ.getCheckedout();
            assertEquals(java.util.Arrays.asList("31234000000032"), loans.get("BARCODE"));
            assertEquals(loans.toString(), "20270115040000", ((List<?>) loans.get("_duedate")).get(0));
            java.util.Hashtable<?, ?> fines = circ.getFines();
            long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(2026, 6, 1), java.time.LocalDate.now());
            assertEquals(fines.toString(), new com.taltalix.connect.money(days * 25).toString(),
                         ((List<?>) fines.get("AMT OWED")).get(((List<?>) fines.get("_recnum")).indexOf("i1000008")));
            circ.checkoutDonePost();
            // The item waits on the holdshelf for John Doe.
            assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
            java.util.Hashtable<?, ?> holds = circ.getHolds();
            assertEquals("READY FOR PICKUP", ((List<?>) holds.get("STATUS")).get(((List<?>) holds.get("_recnum")).indexOf("i1000008")));
            circ.checkoutDonePost();
        }
        finally
        {
            StandInSession.stop(server);
        }
    }

    @Test(timeout = 60000)
    public void languageFileGivesTheProgramsStrings() throws Exception
    {
        File dir = Files.createTempDirectory("pccirc").toFile();
        try (InputStream in = getClass().getResourceAsStream("/pccirc/pccl.eng"))
        {
            Files.copy(in, new File(dir, "pccl.eng").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Strings.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        assertFalse(out, out.contains("The language file could not be read in."));
        String[] lines = out.trim().split("\\s*\n");
        assertEquals(out, "Quit|Q", lines[lines.length - 2]);
        // only the text the program never uses is missing from the file
        assertEquals(out, "1", lines[lines.length - 1]);
    }

    private static String settings(String cfg) throws Exception
    {
        File dir = Files.createTempDirectory("pccirc").toFile();
        Files.write(new File(dir, "pccirc.cfg").toPath(), cfg.getBytes("ISO-8859-1"));
        return run(dir, Settings.class);
    }

    @Test(timeout = 60000)
    public void theLastSettingOfAFileWithoutAClosingNewlineIsReadWhole() throws Exception
    {
        String out = settings("barcode_length=14\npatron_start=2\nitem_start=3\nstatgroup=12");
        assertTrue(out, out.contains("statgroup=12\n"));
    }

    @Test(timeout = 60000)
    public void savingTheLinesToEjectKeepsTheSlipsSecondLine() throws Exception
    {
        String out = settings("barcode_length=14\npatron_start=2\nitem_start=3\nline_two=Main Library\nlines_to_eject=2\n");
        assertTrue(out, out.contains("line_two=Main Library\n"));
        assertTrue(out, out.contains("lines_to_eject=3\n"));
    }
}
