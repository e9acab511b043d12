/*
 * Runs Tomcat with its web apps in this JVM through Container, and sends manager commands as GET
 * paths under /iiimanager. The first test walks through status, sleep, wakeUp and list. The second
 * undeploys one app, puts the container to sleep, and checks that a request to another app is held
 * until wakeUp.
 */
package com.taltalix.iiimanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.catalina.ServerFactory;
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

    @Test
    public void sleepStillHoldsOtherAppsAfterOneIsUndeployed() throws Exception
    {
        try (Container tomcat = new Container())
        {
            // The first service's engine holds the hosts, and the apps are its children, named by
            // context path.
            org.apache.catalina.Container host = ServerFactory.getServer().findServices()[0].getContainer().findChild("localhost");
            org.apache.catalina.Container app = host.findChild("/xmltransform");
            try
            {
                ((org.apache.catalina.Lifecycle) app).stop();
            }
            catch (RuntimeException e)
            {
                // Tomcat 6's leak checks reach into JDK fields that Java 17 keeps closed (see Container.close)
            }
            // Removing the child takes the app off the host even if stop threw.
            host.removeChild(app);
            tomcat.get("/iiimanager/sleep");
            // A one-element array lets the lambda hand its reply back.
            String[] reply = new String[1];
            Thread request = new Thread(() -> {
                try { reply[0] = tomcat.get("/oai/request?verb=Identify"); } catch (Exception e) { reply[0] = e.toString(); }
            });
            request.start();
            request.join(2000);
            // If the thread is still running after 2 s, the sleeping container has held the
            // request.
            boolean held = request.isAlive();
            tomcat.get("/iiimanager/wakeUp");
            // After wakeUp, the held request must finish within 10 s.
            request.join(10000);
            assertTrue(reply[0], held);
            assertFalse(request.isAlive());
        }
    }
}
