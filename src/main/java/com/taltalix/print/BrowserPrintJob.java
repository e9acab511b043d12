/*
 * Renders a SlipRenderer document onto a white A4-sized image at 300 dpi and hands the image to
 * BrowserPrintService.printImg, which wraps it in a temporary PDF for the browser. The job keeps
 * no state between calls, so each print call stands alone.
 */
package com.taltalix.print;

import com.taltalix.SlipRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

import org.apache.log4j.Logger;

public class BrowserPrintJob implements DocPrintJob {

  private static Logger logger = Logger.getLogger(BrowserPrintJob.class);
  /**
   * 0.3937 is inches per centimetre, so cmsToPixels multiplies by it to get inches and then by dpi
   * to get pixels.
   */
  private static final float CM_PER_INCH = 0.3937f;

  public BrowserPrintJob() {

  }

  @Override
  public PrintService getPrintService() {
    logger.error("not implemented");
    return null;
  }

  @Override
  public PrintJobAttributeSet getAttributes() {
    logger.error("not implemented");
    return null;
  }

  @Override
  public void addPrintJobListener(PrintJobListener listener) {
    logger.error("not implemented");
  }

  @Override
  public void removePrintJobListener(PrintJobListener listener) {
    logger.error("not implemented");
  }

  @Override
  public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
    logger.error("not implemented");
  }

  @Override
  public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
    logger.error("not implemented");
  }

  private static float cmsToPixels(float cms, float dpi) {
    return cms * CM_PER_INCH * dpi;
  }

  @Override
  public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
    // A 21 by 29.7 cm page at 300 dpi: 21 × 0.3937 × 300 ≈ 2480.3 and 29.7 × 0.3937 × 300 ≈
    // 3507.9, which round to a 2480 × 3508 image.
    double pageWidth = cmsToPixels(21f, 300);
    double pageHeight = cmsToPixels(29.7f, 300);
    int width = (int) Math.round(pageWidth);
    int height = (int) Math.round(pageHeight);
    BufferedImage saveimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = saveimg.createGraphics();
    // A new TYPE_INT_RGB image starts black, so the whole image is filled white first. The colour
    // is then set to black for the renderer's drawing.
    g2.setColor(Color.WHITE);
    g2.setBackground(Color.WHITE);
    g2.fillRect(0, 0, saveimg.getWidth(), saveimg.getHeight());
    g2.setColor(Color.BLACK);
    // These quality-oriented hints are set before painting, so everything the renderer draws on
    // the high-resolution image is antialiased and rendered for quality.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    // The print data must be a SlipRenderer; any other type throws ClassCastException. A paint
    // IOException is logged and rethrown as a PrintException, and nothing is printed.
    try {
      ((SlipRenderer)doc.getPrintData()).paint(g2);
    } catch (IOException e) {
      logger.error("paint error, " + e);
      // The graphics context is released on the error path as well as after a normal paint.
      g2.dispose();
      throw new PrintException("paint error", e);
    }
    g2.dispose();
    // A false result from printImg becomes a PrintException, so callers of print see the failure.
    if (!BrowserPrintService.printImg(saveimg))
      throw new PrintException("print image failed");
  }

}
