package com.taltalix.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The keyword-configuration converter, run as the README says: from the server's keyword files
 * that IIIDB and FILEINFO name (the sample ones) it writes ./output.xml; started where there are
 * none, it stops.
 */
public class ConvertKwConfigTest
{
    private static int run(File dir, boolean withServerFiles) throws Exception
    {
        // The class path made absolute, since the converter runs in its own folder.
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath.toString(), "com.taltalix.keyword.ConvertKwConfig")
                .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
        builder.environment().remove("IIIDB");
        builder.environment().remove("FILEINFO");
        if (withServerFiles)
        {
            String iiidb = new File("src/main/resources/kwconfig").getAbsolutePath();
            builder.environment().put("IIIDB", iiidb);
            builder.environment().put("FILEINFO", iiidb + "/FILEINFO");
        }
        return builder.start().waitFor();
    }

    @Test(timeout = 60000)
    public void convertsTheKeywordFilesIntoOneConfig() throws Exception
    {
        File dir = Files.createTempDirectory("kwconfig").toFile();
        assertEquals(0, run(dir, true));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "output.xml"));
        XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("24", xpath.evaluate("/config/slice[@name='g']/limit/@validation", doc));
        assertEquals("au", xpath.evaluate("/config/slice[@name='author']/search[@name='a']/alias[2]/@prefix", doc));
        assertEquals("245", xpath.evaluate("/config/slice[@name='title']/index/record[@type='b']/marcfield/@marctag", doc));
        // c is searched alone, so the keyword superslice leaves it out; x is no keyword index tag
        assertEquals("3", xpath.evaluate("count(/config/superslice[@name='keyword']/subslice)", doc));
        assertEquals("", xpath.evaluate("/config/slice[@name='x']/@name", doc));

        File empty = Files.createTempDirectory("kwconfig").toFile();
        assertNotEquals(0, run(empty, false));
        assertTrue(new String(Files.readAllBytes(new File(empty, "out.txt").toPath()), "UTF-8").contains("FileNotFoundException"));
    }
}
