/* Stand-in for the Topaz signature pad (com.topaz.sigplus): no signature pad is attached here, so the tablet never comes on and a capture is blank. */
package com.topaz.sigplus;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** The signature pad bean: a component showing the pad's ink, and the pad's settings. */
public class SigPlus extends Canvas {
    private String tabletModel = "";
    private String tabletComPort = "";
    private int tabletState;
    private boolean tabletComTest;
    private int lcdCaptureMode;
    private float imagePenWidth = 1.0f;
    private int imageXSize = 400;
    private int imageYSize = 100;

    public SigPlus() {
        setBackground(Color.WHITE);
    }

    public void setTabletModel(String model) {
        tabletModel = model;
    }

    public void setTabletComPort(String port) {
        tabletComPort = port;
    }

    /** Switching the tablet on needs a pad; with none attached the state stays off (0). */
    public void setTabletState(int state) {
        tabletState = 0;
    }

    public int getTabletState() {
        return tabletState;
    }

    /** The port test finds no pad. */
    public void setTabletComTest(boolean test) {
        tabletComTest = false;
    }

    public boolean getTabletComTest() {
        return tabletComTest;
    }

    public void clearTablet() {
        repaint();
    }

    public void setLCDCaptureMode(int mode) {
        lcdCaptureMode = mode;
    }

    public void setImagePenWidth(float width) {
        imagePenWidth = width;
    }

    public void setImageXSize(int size) {
        imageXSize = size;
    }

    public void setImageYSize(int size) {
        imageYSize = size;
    }

    /** The captured signature at the set image size: blank, as no pad gave any ink. */
    public BufferedImage sigImage() {
        BufferedImage image = new BufferedImage(imageXSize, imageYSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, imageXSize, imageYSize);
        g.dispose();
        return image;
    }
}
