package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * The statistics screens' charts (milhbarchart, milpiechart) drawn from a chart data model: each
 * value's bar or slice takes a share of the picture in proportion to its value.
 */
public class ChartsTest
{
    private static StandIn server;

    /** The client context that the statistics screens run in, as the chart drivers set it up. */
    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=sierra", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    private static milchartdatamodel model()
    {
        milchartdatamodel model = new milchartdatamodel();
        model.addChartElement(new milchartdata(250, Color.red, "Adult", "250", 0));
        model.addChartElement(new milchartdata(750, Color.blue, "Juvenile", "750", 0));
        return model;
    }

    /** Pixels of each color after the chart paints itself on a white picture of the size. */
    private static int[] count(milwebchart chart, int width, int height, Color... colors)
    {
        chart.setSize(width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        chart.paint(g);
        g.dispose();
        int[] counts = new int[colors.length];
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                for (int c = 0; c < colors.length; c++)
                {
                    if (image.getRGB(x, y) == colors[c].getRGB())
                        counts[c]++;
                }
            }
        }
        return counts;
    }

    @Test
    public void barsAndSlicesAreInProportionToTheirValues()
    {
        milchartdatamodel model = model();
        assertEquals(750, model.getMaxValue());

        milhbarchart bars = new milhbarchart();
        bars.setModel(model);
        bars.setTitle("Circulation by patron type");
        int[] lengths = count(bars, 500, 400, Color.red, Color.blue);
        assertTrue(lengths[0] > 0);
        assertEquals(3.0, (double) lengths[1] / lengths[0], 0.15);
        // the chart grows to hold its bars and keeps room below them to scroll to
        assertTrue(bars.getPreferredSize().height > 7 * 40);

        // a pie's values are percents; its slices take the chart's colors in turn
        milchartdatamodel percents = new milchartdatamodel();
        percents.addChartElement(new milchartdata(25, Color.black, "Adult", "25%", 0));
        percents.addChartElement(new milchartdata(75, Color.black, "Juvenile", "75%", 0));
        milpiechart pie = new milpiechart();
        pie.setModel(percents);
        pie.setTitle("Circulation by patron type");
        int[] slices = count(pie, 500, 400, (Color) milwebchart.colors[0], (Color) milwebchart.colors[1]);
        assertTrue(slices[0] > 0);
        assertEquals(3.0, (double) slices[1] / slices[0], 0.2);
    }

    @Test
    public void theTitleIsCentred()
    {
        milpiechart pie = new milpiechart();
        pie.setTitle("Circulation by patron type");
        pie.setSize(500, 400);
        BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        pie.drawTitle(g, -1);
        g.dispose();
        int left = 500, right = -1;
        for (int x = 0; x < 500; x++)
            for (int y = 0; y < 400; y++)
                if (image.getRGB(x, y) == ((Color) milwebchart.colors[4]).getRGB())
                {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        assertTrue(right > left);
        assertEquals(250, (left + right) / 2.0, 4);
    }
}
