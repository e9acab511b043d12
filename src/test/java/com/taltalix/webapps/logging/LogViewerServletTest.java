package com.taltalix.webapps.logging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/**
 * The staff web app in Tomcat refuses a cross-site POST (CSRF filter) and takes one from its own
 * host; the log viewer lists the app's log and shows the refusal in it.
 */
public class LogViewerServletTest
{
    @Test
    public void crossSitePostRefusedAndShownInTheLog() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String crossSite = tomcat.send("POST", "/staff/logoff.do", "", null, "http://attacker.invalid/page");
            assertTrue(crossSite, crossSite.startsWith("403"));
            String sameSite = tomcat.send("POST", "/staff/logoff.do", "", null, "http://127.0.0.1:" + tomcat.port + "/staff/");
            assertTrue(sameSite, sameSite.startsWith("200"));

            String list = tomcat.get("/staff/logs");
            assertTrue(list, list.contains("staff.log</a>"));
            String log = tomcat.get("/staff/logs?file=0");
            assertTrue(log, log.contains("Potential CSRF request from http://attacker.invalid/page"));
        }
    }
}
