package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The developers' command-line programs of the aircommon and cas packages, run as their users run
 * them: a user-agent profile matched against a browser's header, and the CASE builder's rewrite of
 * a journal URL for a client's proxy host.
 */
public class Pkg0MainsTest
{
    private static String run(String program) throws Exception
    {
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), program)
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test(timeout = 60000)
    public void userAgentProfileMatchesItsBrowsersHeader() throws Exception
    {
        String out = run("com.taltalix.aircommon.UserAgent");
        // The header matches the profile's regular expression, though it is none of its listed headers.
        assertTrue(out, out.startsWith("userAgent contains (Foo Browser whatever)"));
        assertTrue(out, out.contains("iiiUserAgentGroup: foobrowser"));
        assertTrue(out, out.contains(" URL delimiter: &"));
    }

    @Test(timeout = 60000)
    public void userAgentProfileGivenItsGroupAndExpressionPrints() throws Exception
    {
        // A profile made from its group, header expression and screen height, then printed as a log does.
        String out = new com.taltalix.aircommon.UserAgent("foobrowser", new org.apache.regexp.RE("Foo Browser"), 24).toString();
        assertTrue(out, out.contains("iiiUserAgentGroup: foobrowser"));
    }

    @Test(timeout = 60000)
    public void caseBuilderRewritesJournalUrlsThroughTheProxyHost() throws Exception
    {
        String out = run("com.taltalix.cas.server.CASEBuilderWorker");
        // The port (0 when the URL has none) goes before the host, under the rewrite domain.
        assertTrue(out, out.contains("http://ping/request = http://0-ping.junk/request"));
        assertTrue(out, out.contains("http://ping:88/ = http://88-ping.junk/"));
    }
}
