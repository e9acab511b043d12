package com.taltalix.webapps;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/** A custom page of the staff web app in Tomcat: its Tiles controller shows the library's variant for the language. */
public class TilesControllerActionTest
{
    @Test
    public void customPageVariantByLanguage() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String page = tomcat.get("/staff/welcome.do");
            assertTrue(page, page.contains("<h1>Welcome</h1>"));
            String spanish = tomcat.get("/staff/welcome.do?lang=spi");
            assertTrue(spanish, spanish.contains("<h1>Bienvenido</h1>"));
        }
    }
}
