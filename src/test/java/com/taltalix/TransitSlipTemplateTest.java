package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.AdditionalAnswers;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;

import centralserver.StandIn;

/**
 * Check-in's transit slip on a system that draws it from the desk's slip templates
 * (data-transitslip.txt, transitslip_xml): SlipRenderer reads the server's boldslip.xml
 * (getcircfile) and draws the template the option names with the check-in's slip data: the texts drawn.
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

        // as SlipGenerator.printCustomSlipRendererTransitSlip sets it up for the receipt printer: the
        // template the option names, with the slip data as the generator reads it (createNameValueMap)
        assertEquals("1", EOFactory.getEOString("transitslip_xml", ""));
        java.lang.reflect.Method data = SlipGenerator.class.getDeclaredMethod("createNameValueMap", List.class);
        data.setAccessible(true);
        Map<?, ?> slip = (Map<?, ?>) data.invoke(null, warning.get("printerdata"));
        SlipRenderer renderer = SlipRenderer.getInstance();
        SlipRenderer.setTemplateInfo("transitslip" + EOFactory.getEOString("transitslip_xml", ""), slip);
        // the template's lines with the item's data, to John Doe's pickup location
        List<String> texts = drawn(renderer);
        assertTrue(texts.toString(), texts.contains("IN TRANSIT"));
        assertTrue(texts.toString(), texts.contains(slip.get("hold_pickup_loc")) && !"".equals(slip.get("hold_pickup_loc")));
        assertTrue(texts.toString(), texts.contains("31234000000029"));
        assertTrue(texts.toString(), texts.contains("Doe, John"));
        // a template the file does not hold draws nothing
        SlipRenderer.setTemplateInfo("transitslip9", slip);
        assertEquals(new ArrayList<String>(), drawn(renderer));
    }

    /** The texts the renderer draws on a slip (its Graphics2D's drawString calls, in order). */
    private static List<String> drawn(SlipRenderer renderer)
    {
        Graphics2D image = new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB).createGraphics();
        Graphics2D g = Mockito.mock(Graphics2D.class, AdditionalAnswers.delegatesTo(image));
        renderer.paint(g);
        image.dispose();
        List<String> texts = new ArrayList<String>();
        for (Invocation call : Mockito.mockingDetails(g).getInvocations())
            if (call.getMethod().getName().equals("drawString") && call.getArgument(0) instanceof String)
                texts.add((String) call.getArgument(0));
        return texts;
    }
}
