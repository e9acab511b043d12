package com.taltalix.iiimanager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/** The container manager in Tomcat: its status, put to sleep and woken, and the web apps it lists. */
public class IIIManagerServletTest
{
    @Test
    public void statusSleepWakeAndList() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String status = tomcat.get("/iiimanager/status");
            assertTrue(status, status.contains("/status:awake"));
            tomcat.get("/iiimanager/sleep");
            status = tomcat.get("/iiimanager/status");
            assertTrue(status, status.contains("/status:sleeping"));
            tomcat.get("/iiimanager/wakeUp");
            status = tomcat.get("/iiimanager/status");
            assertTrue(status, status.contains("/status:awake"));

            String list = tomcat.get("/iiimanager/list");
            assertTrue(list, list.contains("/oai:running:0:oai"));
            String unknown = tomcat.get("/iiimanager/restart");
            assertTrue(unknown, unknown.contains("unknown command:/restart"));
        }
    }
}
