/*
 * Each test starts its own Container, which is Tomcat plus a StandIn on free ports, closed by
 * try-with-resources. Each test drives the staff web app's form log-on. The session id comes from
 * the Set-Cookie text in the first reply and is sent back as the Cookie header. j_username packs a
 * kind, the session id and a name, separated by commas. So the form's GET must come before any
 * POST.
 */
package com.taltalix.webapps.logon;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import webapps.Container;

/**
 * The staff web log-on in Tomcat: form, a wrong password refused, the stand-in's login, log-off;
 * a login with initials, and the initials-only web app.
 */
public class StaffLogonTest
{
    @Test
    public void logOnRefusedThenLoggedOnAndOff() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String form = tomcat.get("/staff/main.jsp");
            // Container.send puts the Set-Cookie headers into the reply text, so the session id
            // can be read from it. The pattern expects uppercase hex.
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(form);
            // m.find() must succeed before m.group(1) can be read.
            assertTrue(form, form.contains("action=\"j_security_check\"") && m.find());
            String session = m.group(1);
            String cookie = "JSESSIONID=" + session;

            // A non-null body makes this a URL-encoded POST. The kind "user" marks an ordinary
            // login.
            String wrong = tomcat.send("POST", "/staff/j_security_check",
                                       "j_username=user," + session + ",jsmith&j_password=wrong", cookie, null);
            // A wrong password shows the form again with status 200 and a message, not an error
            // status.
            assertTrue(wrong, wrong.startsWith("200") && wrong.contains("Incorrect username and password"));

            String good = tomcat.send("POST", "/staff/j_security_check",
                                      "j_username=user," + session + ",jsmith&j_password=secret", cookie, null);
            // Container does not follow redirects, so a successful login shows up as the 302
            // itself.
            assertTrue(good, good.startsWith("302"));
            String main = tomcat.send("GET", "/staff/main.jsp", null, cookie, null);
            // The reply text also holds the Set-Cookie lines, so the IIIWebAppsUser cookie can be
            // checked alongside the page.
            assertTrue(main, main.contains("Logged on as jsmith") && main.contains("IIIWebAppsUser=jsmith"));

            // The Referer names the app's own loopback host and port.
            String off = tomcat.send("GET", "/staff/logoff.do", null, cookie,
                                     "http://127.0.0.1:" + tomcat.port + "/staff/main.jsp");
            assertTrue(off, off.contains("<h1>Logged off</h1>"));
            String again = tomcat.send("GET", "/staff/main.jsp", null, cookie, null);
            // With the same cookie, the form appears again, so the session is no longer logged on.
            assertTrue(again, again.contains("action=\"j_security_check\""));
        }
    }

    @Test
    public void logOffWithoutRefererShowsLoggedOff() throws Exception
    {
        try (Container tomcat = new Container())
        {
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(tomcat.get("/staff/main.jsp"));
            assertTrue(m.find());
            String cookie = "JSESSIONID=" + m.group(1);
            // This reply is not checked here; the page after log-off is what the test is about.
            tomcat.send("POST", "/staff/j_security_check",
                        "j_username=user," + m.group(1) + ",jsmith&j_password=secret", cookie, null);
            // No Referer is sent, yet the logged-off page is still expected.
            String off = tomcat.send("GET", "/staff/logoff.do", null, cookie, null);
            assertTrue(off, off.contains("<h1>Logged off</h1>"));
        }
    }

    @Test
    public void loginWithInitialsAsksForThem() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String form = tomcat.get("/staff/main.jsp");
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(form);
            assertTrue(form, m.find());
            String session = m.group(1);
            String cookie = "JSESSIONID=" + session;

            // circ1's login leads to an Initials page instead of a redirect, and that page must
            // show no error.
            String initials = tomcat.send("POST", "/staff/j_security_check",
                                          "j_username=user," + session + ",circ1&j_password=desk", cookie, null);
            assertTrue(initials, initials.contains("<h1>Initials</h1>") && !initials.contains("class=\"error\""));
            // The second step keeps the session but uses the kind "initials" with the initials
            // cdo.
            String wrong = tomcat.send("POST", "/staff/j_security_check",
                                       "j_username=initials," + session + ",cdo&j_password=nope", cookie, null);
            assertTrue(wrong, wrong.contains("Invalid Initials or Password."));
            String good = tomcat.send("POST", "/staff/j_security_check",
                                      "j_username=initials," + session + ",cdo&j_password=pass1", cookie, null);
            // With the right initials password, the log-on finishes with a redirect, as a plain
            // login does.
            assertTrue(good, good.startsWith("302"));
            String main = tomcat.send("GET", "/staff/main.jsp", null, cookie, null);
            // The main page names the login, circ1, not the initials.
            assertTrue(main, main.contains("Logged on as circ1"));

            // the initials-only web app takes the same initials alone, with no login before them
            String initialsForm = tomcat.get("/initials/main.jsp");
            // The initials app has its own session, so the cookie is replaced with the id from its
            // form.
            m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(initialsForm);
            assertTrue(initialsForm, initialsForm.contains("<h1>Initials log-on</h1>") && m.find());
            cookie = "JSESSIONID=" + m.group(1);
            // The kind "initialsonly" skips the login step. The reply is not checked, but the next
            // GET is.
            tomcat.send("POST", "/initials/j_security_check",
                        "j_username=initialsonly," + m.group(1) + ",cdo&j_password=pass1", cookie, null);
            String initialsMain = tomcat.send("GET", "/initials/main.jsp", null, cookie, null);
            assertTrue(initialsMain, initialsMain.contains("Logged on with initials cdo."));
        }
    }
}
