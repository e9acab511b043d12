package com.taltalix.metafind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The metasearch app's page-fragment generator, run as the README says for one account with the
 * pages written under IIIDB/htmlDir: it writes the six static pages; the search-form generator,
 * without the federated-search engine's account profiles, stops and says so.
 */
public class MFCreateWebFormsTest
{
    private static String run(String program, File dir) throws Exception
    {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), program, "acct1", new File(dir, "ice").getPath(),
                new File(dir, "muse").getPath(), new File(dir, "iiidb").getPath(), "http")
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void otherPagesAreWrittenAndSearchFormsNeedTheEnginesProfiles() throws Exception
    {
        File dir = Files.createTempDirectory("mfrpro").toFile();
        run("com.taltalix.metafind.MFCreateOtherWebForm", dir);
        File pages = new File(dir, "iiidb/http/screens/mfrpro/acct1");
        assertEquals(6, pages.list().length);
        String help = new String(Files.readAllBytes(new File(pages, "MFHelp.html").toPath()), "UTF-8");
        assertTrue(help, help.length() > 0);

        String out = run("com.taltalix.metafind.MFCreateSearchWebForm", dir);
        assertTrue(out, out.contains("no searchmap for acct1"));
    }
}
