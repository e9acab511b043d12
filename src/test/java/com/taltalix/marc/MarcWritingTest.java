package com.taltalix.marc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The MARC record classes' and the XML-to-MARC converters' programs, run as their users run them
 * in a folder of their own: MWriter writes its sample records blocked, unblocked and as text;
 * MRecord deletes a field; DCToMARC turns a Dublin Core record into ./xml.marc, and refuses a file
 * that is not there.
 */
public class MarcWritingTest
{
    private static String run(File dir, int expectedExit, String... args) throws Exception
    {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        String[] command = new String[3 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = classPath.toString();
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, expectedExit, process.waitFor());
        return out;
    }

    private static int count(byte[] bytes, int b)
    {
        int n = 0;
        for (byte x : bytes)
            n += x == b ? 1 : 0;
        return n;
    }

    @Test(timeout = 60000)
    public void sampleRecordsAreWrittenInEachForm() throws Exception
    {
        File dir = Files.createTempDirectory("mwriter").toFile();
        String out = run(dir, 0, "com.taltalix.marc.MWriter");
        assertTrue(out, out.contains("Wrote 100 marc records to blocked.marc"));
        // each ISO 2709 record ends with a record terminator
        assertEquals(100, count(Files.readAllBytes(new File(dir, "unblocked.marc").toPath()), 0x1d));
        assertEquals(100, count(Files.readAllBytes(new File(dir, "blocked.marc").toPath()), 0x1d));
        String text = new String(Files.readAllBytes(new File(dir, "dmarc.text").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("000  00107") && text.contains("245  |aBreakfast of Champions"));
        // the text form keeps the 24-character leader, its record length and base address in place
        assertEquals("000  00107nam a2200000uu 4500", text.substring(0, text.indexOf('\n')));

        out = run(dir, 0, "com.taltalix.marc.MRecord");
        String removed = out.substring(out.indexOf("with 100 removed"));
        assertFalse(removed, removed.contains("100  |a"));
        assertTrue(removed, removed.contains("245  |aBreakfast of Champions"));
    }

    @Test(timeout = 60000)
    public void dublinCoreBecomesAMarcRecord() throws Exception
    {
        File dir = Files.createTempDirectory("dctomarc").toFile();
        Files.write(new File(dir, "dc.xml").toPath(), ("<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Pride and prejudice</dc:title>"
            + "<dc:creator>Austen, Jane</dc:creator><dc:date>1813</dc:date></oai_dc:dc>").getBytes(StandardCharsets.UTF_8));
        assertTrue(run(dir, 0, "com.taltalix.parsers.DCToMARC", "dc.xml").contains("1 MARC records written"));
        String marc = new String(Files.readAllBytes(new File(dir, "xml.marc").toPath()), StandardCharsets.UTF_8);
        assertTrue(marc, marc.contains("aPride and prejudice") && marc.contains("aAusten, Jane"));
        assertEquals(1, count(marc.getBytes(StandardCharsets.UTF_8), 0x1d));
        // a date left empty after the publisher, both of field 260, keeps the publisher
        Files.write(new File(dir, "dc2.xml").toPath(), ("<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Emma</dc:title>"
            + "<dc:publisher>John Murray</dc:publisher><dc:date></dc:date></oai_dc:dc>").getBytes(StandardCharsets.UTF_8));
        assertTrue(run(dir, 0, "com.taltalix.parsers.DCToMARC", "dc2.xml").contains("1 MARC records written"));
        marc = new String(Files.readAllBytes(new File(dir, "xml.marc").toPath()), StandardCharsets.UTF_8);
        assertTrue(marc, marc.contains("aEmma") && marc.contains("bJohn Murray"));

        assertTrue(run(dir, 1, "com.taltalix.parsers.DCToMARC", "missing.xml").contains("Open Failed for missing.xml"));
    }
}
