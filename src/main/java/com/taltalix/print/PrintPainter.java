/*
 * Draws pages of plain text lines, supplied by a subclass, onto a printer graphics context for the
 * AWT printing system. On its first print call it measures characters per line and lines per page
 * from the page format and keeps them for later calls. Each call asks getPageLines for the
 * requested page and draws those lines from the top of the imageable area. It draws an optional
 * centered "Page n of m" footer, and it returns NO_SUCH_PAGE once a page has no lines.
 */
package com.taltalix.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

public abstract class PrintPainter implements Printable {

  private static boolean DEBUG = false;

  private Font m_font;

  private boolean m_bPageNumbering;

  //characters per line and lines per page, computed on the first print
  private int[] m_pageSize = new int[2];

  //setters and getters
  public void setFont(Font font) {
    m_font = font;
  }

  /**
   * Falls back to the default font from PrintUtilities until setFont gives a non-null font.
   */
  public Font getFont() {
    if (m_font == null) {
      return PrintUtilities.getDefaultFont();
    } else {
      return m_font;
    }
  }

  public void setPageNumbering(boolean b) {
    m_bPageNumbering = b;
  }

  public boolean isPageNumbering() {
    return m_bPageNumbering;
  }


  /**
   * Returns 0 until the first print call has measured the page.
   */
  public int getCharsPerLine() {
    return m_pageSize[0];
  }

  public int getLinesPerPage() {
    return m_pageSize[1];
  }


  //abstract methods
  public abstract List getPageLines(Graphics2D g, int page, int charsPerLine, int linesPerPage);

  /**
   * print calls this only after getPageLines, so a subclass can count the pages it built there.
   */
  public abstract int getNumberOfPages(int linesPerPage);

  @Override
  public int print(Graphics g, PageFormat format, int page) {

    Graphics2D g2 = (Graphics2D) g;

    g2.setFont(getFont());
    g2.setColor(Color.black);
    g2.translate(format.getImageableX(), format.getImageableY());

    // The page is measured only once, so later calls keep the first format's size even if the
    // format changes.
    if (getCharsPerLine() <= 0) {
      initializePageSize(g2, format);
    }

    int linesPerPage = getLinesPerPage();
    // One line is kept free for the page-number footer.
    if (isPageNumbering()) {
      linesPerPage -= 1;
    }

    List lines = getPageLines(g2, page, getCharsPerLine(), linesPerPage);

    if (DEBUG) {
      System.out.println("\nPrinting page " + page + ", " + "lines = " + lines.size());
      System.out.println("Page size: " + getCharsPerLine() + "x" + getLinesPerPage());
      int cnt = lines.size();
      for (int i = 0; i < cnt; i++) {
        System.out.println("'" + lines.get(i) + "'");
      }
    }
    //if there's nothing to print, tell the print
    //system that the page doesn't exist
    int lineCnt = Math.min(lines.size(), linesPerPage);
    if (lineCnt <= 0) {
      return NO_SUCH_PAGE;
    }
    double pageWidth = format.getImageableWidth();
    double pageHeight = format.getImageableHeight();
    if (DEBUG) {
      System.out.println("Imageable area: " + pageWidth + "x" + pageHeight);
    }
    g2.setClip(0, 0, (int) pageWidth, (int) pageHeight);

    int lineHeight = g.getFontMetrics().getHeight();
    // drawString takes a baseline, so with a line height of 12 the lines go at y = 12, 24, 36.
    int y = lineHeight;
    for (int i = 0; i < lineCnt; i++) {
      if (DEBUG) {
        g2.drawLine(0, y, (int) pageWidth, y);
      }
      String s = (String) lines.get(i);
      g2.drawString(s, 0, y);
      y += lineHeight;
    }
    if (isPageNumbering()) {
      // The footer baseline sits one descent above the bottom edge, and x is clamped at 0 when the
      // text is wider than the page.
      y = (int) (pageHeight - g2.getFontMetrics().getDescent());
      String s = "Page " + (page + 1) + " of " + getNumberOfPages(linesPerPage);
      int width = g2.getFontMetrics().stringWidth(s);
      g2.drawString(s, Math.max(0, (int) (pageWidth - width) / 2), y);
    }
    if (DEBUG) {
      g2.drawRect(0, 0, (int) pageWidth, (int) pageHeight);
    }
    return PAGE_EXISTS;
  }

  private void initializePageSize(Graphics2D g, PageFormat format) {
    int[] pageSize = PrintUtilities.getPageSize(g, format);
    System.arraycopy(pageSize, 0, m_pageSize, 0, 2);
    // Lines per page is stored one higher than measured, so a measured 60 becomes 61, and with
    // page numbering 60 lines of text are left.
    m_pageSize[1]++;
  }

}
