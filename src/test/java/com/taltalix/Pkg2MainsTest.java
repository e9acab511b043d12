/*
 * Runs command-line mains of the local, marc and parsers packages in JVMs of their own through
 * Pkg3MainsTest.run, and checks what they print, their exit codes and the files they write. Tests
 * that need a server folder first build one with serverFolder. The run is then given that folder,
 * so the child's working directory, FILEINFO and IIIDB all point at it and its output files land
 * there.
 */
package com.taltalix;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command-line programs of the local, marc and parsers packages not run elsewhere, started as their
 * mains read their arguments (from a folder with the server's file list where they need it).
 */
public class Pkg2MainsTest
{
    /**
     * JUnit gives each test a fresh root and deletes it afterwards, and newFolder makes a new
     * subfolder on every call, so two serverFolder calls in one test never share files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the given text as a file named sysopt, and a FILEINFO whose one pipe-separated line
     * maps the name sysopt to that file's absolute path. An empty string gives an empty sysopt for
     * programs that only need the folder.
     */
    private File serverFolder(String sysopt) throws Exception
    {
        File dir = folder.newFolder();
        Files.write(new File(dir, "sysopt").toPath(), sysopt.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "FILEINFO").toPath(),
            ("sysopt|" + new File(dir, "sysopt").getPath() + "|0\n").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test(timeout = 60000)
    public void systemOptionIsPrintedFromTheServersFile() throws Exception
    {
        // The option's name is the fourth pipe-separated field and its value the sixth, so a
        // lookup of keyword_limit should print 24.
        File dir = serverFolder("x|*|*|keyword_limit|x|24\n");
        String out = Pkg3MainsTest.run(dir, 0, "com.taltalix.local.LocalEOResource", "keyword_limit");
        assertTrue(out, out.contains("Value of 'keyword_limit' = '24'"));
        out = Pkg3MainsTest.run(dir, 0, "com.taltalix.local.LocalEOResource", "no_such_option");
        assertTrue(out, out.contains("= '<not found>'"));
        // no option named
        out = Pkg3MainsTest.run(dir, 1, "com.taltalix.local.LocalEOResource");
        assertTrue(out, out.contains("Usage: LocalEOResource <eo_name>"));
    }

    @Test(timeout = 60000)
    public void optionsFieldsAndSubfieldsArePrinted() throws Exception
    {
        // -a is a bare flag and -b takes x. That leaves z as the first positional argument, and
        // -d, which is never given, is reported as absent.
        String out = Pkg3MainsTest.run(0, "com.taltalix.local.iiiopt", "-a", "-b", "x", "z");
        assertTrue(out, out.contains("Got b = 'x'") && out.contains("Arg[0] = 'z'") && out.contains("Does not have option -d"));
        // MField and MSubfield take no arguments and print a field they build themselves.
        out = Pkg3MainsTest.run(0, "com.taltalix.marc.MField");
        // the subfields inserted in order after the first
        assertTrue(out, out.contains("245  |aBreakfast of Champions|bor, Good-bye Blue Monday|b, second subfield b|z, Sub Zero"));
        out = Pkg3MainsTest.run(0, "com.taltalix.marc.MSubfield");
        assertTrue(out, out.contains("|aThis is a test"));
    }

    @Test(timeout = 60000)
    public void marcXmlBecomesAMarcFile() throws Exception
    {
        File dir = serverFolder("");
        File xml = new File(dir, "m.xml");
        Files.write(xml.toPath(), ("<collection xmlns=\"http://www.loc.gov/MARC21/slim\"><record>"
            + "<leader>00000nam a2200000 a 4500</leader><controlfield tag=\"001\">x1</controlfield>"
            + "<datafield tag=\"245\" ind1=\"1\" ind2=\"0\"><subfield code=\"a\">A MARCXML title</subfield></datafield>"
            + "</record></collection>").getBytes(StandardCharsets.UTF_8));
        // The converter runs inside dir, and the next lines read its xml.marc output from there.
        String out = Pkg3MainsTest.run(dir, 0, "com.taltalix.parsers.MARCXMLToMARC", xml.getPath());
        assertTrue(out, out.contains("1 MARC records written"));
        String marc = new String(Files.readAllBytes(new File(dir, "xml.marc").toPath()), StandardCharsets.UTF_8);
        assertTrue(marc, marc.contains("A MARCXML title") && marc.contains("x1"));
        // the same record with its MARC elements under a namespace prefix
        Files.write(xml.toPath(), ("<marc:collection xmlns:marc=\"http://www.loc.gov/MARC21/slim\"><marc:record>"
            + "<marc:leader>00000nam a2200000 a 4500</marc:leader><marc:controlfield tag=\"001\">x2</marc:controlfield>"
            + "<marc:datafield tag=\"245\" ind1=\"1\" ind2=\"0\"><marc:subfield code=\"a\">A prefixed title</marc:subfield></marc:datafield>"
            + "</marc:record></marc:collection>").getBytes(StandardCharsets.UTF_8));
        // m.xml has been rewritten with the prefixed record, so finding x2 shows the second run
        // read the namespaced elements.
        out = Pkg3MainsTest.run(dir, 0, "com.taltalix.parsers.MARCXMLToMARC", xml.getPath());
        assertTrue(out, out.contains("1 MARC records written"));
        marc = new String(Files.readAllBytes(new File(dir, "xml.marc").toPath()), StandardCharsets.UTF_8);
        assertTrue(marc, marc.contains("A prefixed title") && marc.contains("x2"));
    }
}
