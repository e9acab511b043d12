package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * Check-in's transit slip on a system that draws it from the desk's slip templates
 * (data-transitslip.txt, transitslip_xml): SlipRenderer reads the server's boldslip.xml
 * (getcircfile) and draws the template the option names with the check-in's slip data.
 */
public class TransitSlipTemplateTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn("/centralserver/data-transitslip.txt");
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 60000)
    public void theTransitSlipIsDrawnFromTheServersTemplate() throws Exception
    {
        // Citizen Kane checked in at the desk goes in transit to John Doe's pickup location
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        assertEquals("warning", circ.scanBarcodeGet("31234000000029", false).get("status"));
        Map<?, ?> warning = circ.getwarning("i1000004");
        assertEquals("true", warning.get("transitslip"));
        Map<String, String> slip = new HashMap<String, String>();
        for (Object line : (List<?>) warning.get("printerdata"))
            slip.put(line.toString().substring(0, line.toString().indexOf('=')), line.toString().substring(line.toString().indexOf('=') + 1));

        // as SlipGenerator.printCustomSlipRendererTransitSlip sets it up for the receipt printer
        assertEquals("1", EOFactory.getEOString("transitslip_xml", ""));
        SlipRenderer renderer = SlipRenderer.getInstance();
        SlipRenderer.setTemplateInfo("transitslip" + EOFactory.getEOString("transitslip_xml", ""), slip);
        assertTrue(drawn(renderer) > 0);
        // a template the file does not hold draws nothing
        SlipRenderer.setTemplateInfo("transitslip9", slip);
        assertEquals(0, drawn(renderer));
    }

    /** The pixels the renderer inks on a white slip. */
    private static int drawn(SlipRenderer renderer)
    {
        BufferedImage image = new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 300, 160);
        g.setColor(java.awt.Color.BLACK);
        g.setClip(0, 0, 300, 160);
        renderer.paint(g);
        g.dispose();
        int inked = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                inked += image.getRGB(x, y) != 0xFFFFFFFF ? 1 : 0;
        return inked;
    }
}
