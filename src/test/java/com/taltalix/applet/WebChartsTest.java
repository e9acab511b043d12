package com.taltalix.applet;

import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The web statistics bar charts (hbarchart, venbarchart), built from the parameters a host page
 * gives them and painted on a picture.
 */
public class WebChartsTest
{
    static
    {
        // Before AWT loads: an applet is a panel, which needs a display.
        System.setProperty("java.awt.headless", "false");
    }

    /** Runs init and paint as a page would; true if paint ends within five seconds. */
    private static boolean paints(final Applet chart, final Map<String, String> params) throws Exception
    {
        chart.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        chart.setSize(500, 300);
        chart.init();
        final BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        Thread painter = new Thread(new Runnable() {
            public void run()
            {
                Graphics2D g = image.createGraphics();
                chart.paint(g);
                g.dispose();
            }
        });
        painter.setDaemon(true);
        painter.start();
        painter.join(5000);
        return !painter.isAlive();
    }

    @Test
    public void barsThatAreAllZeroArePainted() throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("number_bars", "2");
        params.put("value0", "0");
        params.put("value1", "0");
        params.put("label0a", "Adult");
        params.put("label1a", "Juvenile");
        assertTrue(paints(new venbarchart(), params));
        assertTrue(paints(new hbarchart(), params));
    }
}
