package com.taltalix.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

import javax.print.Doc;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * This is a panel, laid out in a dummy frame, used to determine page length of a GUI Printable
 */
public class PrintPanel extends JPanel implements Printable {
  /**
   * Shared by all panels; packing the frame is what gives this panel its preferred size.
   */
  private static JFrame DUMMY_FRAME;

  private Doc m_doc;
  /**
   * Negative means not yet measured; initialize runs on the first print call only.
   */
  private int m_nTotalPages = -1;
  private double m_dPanelHeight;
  private double m_dPageHeight;
  private boolean m_bPageNumbering;

  //constructors
  public PrintPanel(Doc doc) {
    super();
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    setForeground(Color.black);
    setBackground(Color.white);
    setDoubleBuffered(false);

    this.m_doc = doc;
    setFont(PrintUtilities.getFont(doc));
    m_bPageNumbering = PrintUtilities.getPageNumbering(doc, true);
  }

  private int m_nFontHeight;

  /**
   * Returns the page count. m_dPageHeight must be set before layoutPanel, because PageLayout takes
   * its page height from it.
   */
  private int initialize(Graphics2D g, PageFormat format) {
    //get the imageable area
    double pageWidth = format.getImageableWidth();
    double pageHeight = format.getImageableHeight();

    m_nFontHeight = g.getFontMetrics().getHeight();

    //the page height is the imageable height, less room for the page number
    m_dPageHeight = pageHeight;
    if (m_bPageNumbering) {
      // Two font heights are reserved for the page number.
      m_dPageHeight -= (m_nFontHeight * 2);
    }

    //do the layout
    layoutPanel(g, format);

    //add this panel to the dummy frame
    if (DUMMY_FRAME == null) {
      DUMMY_FRAME = new JFrame("Print Preview");
    }
    DUMMY_FRAME.getContentPane().add(this);
    DUMMY_FRAME.pack();

    //set the panel height
    m_dPanelHeight = this.getPreferredSize().height;
    DUMMY_FRAME.getContentPane().remove(this);
    DUMMY_FRAME.dispose();

    //break out the number of pages
    int pages = (int) (m_dPanelHeight / m_dPageHeight);

    //account for the remainder
    if ((m_dPanelHeight % m_dPageHeight) >= m_nFontHeight) {
      // A leftover smaller than one font height is dropped. A 1000 panel with 300 pages gives 3
      // pages, and a 100 remainder with a 12 font adds a fourth.
      pages++;
    }
    return pages;
  }

  /**
   * Only the first data source is laid out, one label per formatted line, in the font already set
   * on g by print.
   */
  public void layoutPanel(Graphics2D g, PageFormat format) {
    //get the imageable width
    double pageWidth = format.getImageableWidth();

    //calculate the layout manager using the page height
    // (to prevent lines from being split horizontally, if possible)
    PageLayout layout = new PageLayout((int) pageWidth, (int) m_dPageHeight);
    this.setLayout(layout);

    int[] pageSize = PrintUtilities.getPageSize(g, format);
    //add the components to this panel
    Font font = g.getFont();
    if (m_doc instanceof PrintDoc) {
      PrintFormatter formatter = new WidePrintFormatter(pageSize[0], 2);
      List lines = formatter.format(m_doc, ((PrintDoc) m_doc).getUnformattedData(0));
      int cnt = lines.size();
      for (int i = 0; i < cnt; i++) {
        this.add(new FontLabel(lines.get(i).toString(), font));
      }
    }
    //do the layout
    layout.layoutContainer(this);
    this.setVisible(true);
  }


  @Override
  public int print(Graphics g, PageFormat format, int page) {
    Graphics2D g2 = (Graphics2D) g;

    g2.setFont(getFont());
    g2.setColor(Color.black);
    g2.translate(format.getImageableX(), format.getImageableY());

    if (m_nTotalPages < 0) {
      m_nTotalPages = initialize(g2, format);
    }

    //if there's nothing to print, tell the print
    //system that the page doesn't exist
    if (page >= m_nTotalPages) {
      return NO_SUCH_PAGE;
    }
    printPage(g2, format, page);
    return PAGE_EXISTS;
  }

  private void printPage(Graphics2D g2, PageFormat format, int page) {
    //if page numbering is on, print the page number
    double pageWidth = format.getImageableWidth();
    double pageHeight = format.getImageableHeight();
    if (m_bPageNumbering) {
      String s = "Page " + (page + 1) + " of " + m_nTotalPages;
      // The page number is drawn before the translate, so it uses page coordinates.
      int x = (int) ((pageWidth / 2) - 35);
      int y = (int) (pageHeight - m_nFontHeight);
      g2.drawString(s, x, y);
    }
    //do the clip
    g2.translate(0, -(m_dPageHeight * page));
    // On the last page, only the part of the panel that remains is clipped in.
    double clipHeight = Math.min(m_dPageHeight, (m_dPanelHeight - (page * m_dPageHeight)));
    g2.setClip(0, (int) (m_dPageHeight * page), (int) pageWidth, (int) clipHeight);

    //paint the page
    this.paint(g2);
  }


  /**
   * Never splits a component across pages. One that does not fit in the rest of the page moves to
   * the start of the next page. With a height of 100 and lines of 30, the fourth line starts at
   * 100, not 90.
   */
  public static class PageLayout implements LayoutManager {
    private int im_nPageWidth;
    private int im_nPageHeight;

    public PageLayout(int pageWidth, int pageHeight) {
      im_nPageWidth = pageWidth;
      im_nPageHeight = pageHeight;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      // Must apply the same rule as layoutContainer, or the panel height and page count stop
      // matching the positions.
      int h = 0;
      int curPage = 0;
      int cnt = parent.getComponentCount();
      for (int i = 0; i < cnt; i++) {
        Component comp = parent.getComponent(i);
        Dimension d = comp.getPreferredSize();
        if ((curPage + d.height) > im_nPageHeight) {
          h += im_nPageHeight - curPage;
          curPage = 0;
        }
        curPage += d.height;
        h += d.height;
      }
      Insets insets = parent.getInsets();
      return new Dimension(insets.left + insets.right + im_nPageWidth,
                           insets.top + insets.bottom + h);
    }

    @Override
    public void layoutContainer(Container parent) {
      Insets insets = parent.getInsets();
      int x = insets.left;
      int y = insets.top;
      int curPage = 0;
      int cnt = parent.getComponentCount();
      for (int i = 0; i < cnt; i++) {
        Component comp = parent.getComponent(i);
        Dimension d = comp.getPreferredSize();
        if ((curPage + d.height) > im_nPageHeight) {
          y += im_nPageHeight - curPage;
          curPage = 0;
        }
        comp.setBounds(x, y, im_nPageWidth, d.height);
        curPage += d.height;
        y += d.height;
      }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }
  }

  private static class FontLabel extends JLabel {
    public FontLabel(String label, Font font) {
      super(label);
      setForeground(Color.black);
      setBackground(Color.white);
      setFont(font);
    }
  }
}
