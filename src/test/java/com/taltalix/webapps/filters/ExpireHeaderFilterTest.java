package com.taltalix.webapps.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
