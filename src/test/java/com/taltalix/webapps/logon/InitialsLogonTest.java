package com.taltalix.webapps.logon;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import webapps.Container;

/**
 * The initials web log-on in Tomcat: initials checked by the central server (a wrong password is
 * refused with the reason), the app then knows the session's initials, and log-off.
 */
public class InitialsLogonTest
{
    @Test
    public void initialsRefusedThenLoggedOnAndOff() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String form = tomcat.get("/initials/main.jsp");
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(form);
            assertTrue(form, form.contains("<h1>Initials log-on</h1>") && m.find());
            String session = m.group(1);
            String cookie = "JSESSIONID=" + session;

            String wrong = tomcat.send("POST", "/initials/j_security_check",
                                       "j_username=initialsonly," + session + ",cd1&j_password=wrong", cookie, null);
            assertTrue(wrong, wrong.contains("Invalid Initials or Password."));
            String good = tomcat.send("POST", "/initials/j_security_check",
                                      "j_username=initialsonly," + session + ",cd1&j_password=pass1", cookie, null);
            assertTrue(good, good.startsWith("302"));
            String main = tomcat.send("GET", "/initials/main.jsp", null, cookie, null);
            assertTrue(main, main.contains("Logged on with initials cd1."));

            String off = tomcat.send("GET", "/initials/logoff/logoff.do", null, cookie,
                                     "http://127.0.0.1:" + tomcat.port + "/initials/main.jsp");
            assertTrue(off, off.contains("<h1>Logged off</h1>"));
        }
    }
}
