package com.taltalix.metafind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The metasearch app's generators, run as the README says for one account with the pages written
 * under IIIDB/htmlDir: the page-fragment generator writes the six static pages; with the sample
 * engine profiles (the account file and the account's search map) the map generator writes the
 * account's mfrpro.xml and the search-form generator its search forms; an account that the
 * engine's account file does not hold has no search map.
 */
public class MFCreateWebFormsTest
{
    private static final String PROFILES = new File("src/main/resources/metasearch").getAbsolutePath();

    private static String run(String program, String account, File dir) throws Exception
    {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), program, account, PROFILES + "/ice",
                PROFILES + "/muse", new File(dir, "iiidb").getPath(), "http")
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test(timeout = 60000)
    public void pagesMapAndSearchFormsOfAnAccount() throws Exception
    {
        File dir = Files.createTempDirectory("mfrpro").toFile();
        run("com.taltalix.metafind.MFCreateOtherWebForm", "acct1", dir);
        File pages = new File(dir, "iiidb/http/screens/mfrpro/acct1");
        assertEquals(6, pages.list().length);
        assertTrue(read(new File(pages, "MFHelp.html")).length() > 0);

        run("com.taltalix.metafind.MFCreateMetaFindMap", "acct1", dir);
        String map = read(new File(dir, "iiidb/http/config/mfrpro/acct1/mfrpro.xml"));
        // the Default category first, then the search map's; its resources, the unaffiliated last
        assertTrue(map, map.matches("(?s).*<GROUP>Default</GROUP>.*<GROUP>Science</GROUP>.*<GROUP>Humanities</GROUP>.*"));
        assertTrue(map, map.matches("(?s).*<TARGET>PubMedCentral</TARGET>.*<TARGET>LocalCatalog</TARGET>.*<TARGET>NewsWire</TARGET>.*"));

        run("com.taltalix.metafind.MFCreateSearchWebForm", "acct1", dir);
        assertEquals(14, pages.list().length);
        assertTrue(read(new File(pages, "MFSimpleSearch.html")).contains("<!--{mfcategory:Science}-->"));
        // Default, Science and Humanities fill the resource table's one row: each row is closed once
        for (String form : new String[] {"MFSimpleSearch.html", "MFAdvancedSearch.html"})
        {
            String html = read(new File(pages, form));
            assertEquals(form, html.split("<tr>", -1).length, html.split("</tr>", -1).length);
        }

        String out = run("com.taltalix.metafind.MFCreateMetaFindMap", "acct9", dir);
        assertTrue(out, out.contains("no searchmap for acct9"));
    }
}
