package com.taltalix.webapps.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

import webapps.Container;

/** The staff web app in Tomcat sends its style sheet with an Expires header, and its pages without. */
public class ExpireHeaderFilterTest
{
    @Test
    public void styleSheetExpiresPageDoesNot() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String css = tomcat.get("/staff/staff.css");
            assertTrue(css, css.startsWith("200") && css.contains("\nExpires: ") && css.contains(".error { color"));
            String page = tomcat.get("/staff/login.jsp");
            assertFalse(page, page.contains("\nExpires: "));
        }
    }

    /** The Expires header is an HTTP date: a two-digit day, in GMT, whatever the server's time zone. */
    @Test
    public void expiresIsAnHttpDateInGmt() throws Exception
    {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try (Container tomcat = new Container())
        {
            String css = tomcat.get("/staff/staff.css");
            assertTrue(css, css.matches("(?s).*\nExpires: [A-Z][a-z]{2}, \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT\n.*"));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }
}
