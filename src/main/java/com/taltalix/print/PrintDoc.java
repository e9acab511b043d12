package com.taltalix.print;

import com.taltalix.EOFactory;
import com.taltalix.milprintable;
import com.taltalix.print.attribute.CellJustification;
import com.taltalix.print.attribute.CenterLines;
import com.taltalix.print.attribute.ForceWrap;
import com.taltalix.print.attribute.HtmlAllowed;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print.attribute.LinesToEject;
import com.taltalix.print.attribute.PageNumbering;
import com.taltalix.print.attribute.PageSize;
import com.taltalix.print.attribute.SectionSeparator;

import java.awt.Graphics2D;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;

/**
 * This class is a simple implementation of the Doc interface which contains data for eventual printing
 * to either a JAVA Printable for GUI printing or a byte array to a text printer.
 *
 */
public class PrintDoc implements Doc, BrowserPrintDoc {

  /**
   * Static, so it applies to every PrintDoc; only DocPainter reads it, when it first builds its
   * pages.
   */
  private static boolean FORCE_LTR;
  private DocFlavor flavor;
  private milprintable[] dataSources;
  /**
   * One lazily filled list per data source, same index as dataSources; null until
   * getUnformattedData first asks for it.
   */
  private List[] unformattedData;
  private DocAttributeSet attributes;
  private Printable printable;
  private byte[] textData;
  private InputStream textStream;
  /**
   * When true, the auto-cut bytes come from the built-in hex string instead of the EOFactory
   * lookup.
   */
  private boolean m_offline = false;

  //constructors
  public PrintDoc(milprintable mp) {
    this(new milprintable[]{mp}, null);
  }

  public PrintDoc(milprintable mp, DocAttributeSet attributes) {
    this(new milprintable[]{mp}, attributes);
  }

  public PrintDoc(milprintable[] mps) {
    this(mps, null);
  }

  /**
   * A supplied attribute set is kept as given, not copied, so the setters below also change the
   * caller's set. Without one, the defaults are bottom page numbering and blank-line section
   * separators.
   */
  public PrintDoc(milprintable[] mps, DocAttributeSet attributes) {
    //default to a java printable
    this.flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    this.dataSources = mps;
    this.unformattedData = new List[dataSources.length];
    //set up the attributes
    if (attributes != null) {
      this.attributes = attributes;
    } else {
      DocAttributeSet attrs = new HashDocAttributeSet();
      attrs.add(PageNumbering.BOTTOM);
      attrs.add(SectionSeparator.BLANK_LINE);
      this.attributes = attrs;
    }
  }

  public PrintDoc(milprintable mp, boolean offline) {
    this(mp);
    m_offline = offline;
  }

  /*
   * Forces LTR text inside the document.
   */
  public static void setForceLTR(boolean forceLtr) {
    FORCE_LTR = forceLtr;
  }

  public int getDataCount() {
    return dataSources.length;
  }

  /**
   * Fills each list from its data source on first call and returns the same list afterwards. An
   * out-of-range index gives the shared immutable empty list instead of throwing.
   */
  public List getUnformattedData(int index) {
    if ((index >= 0) && (index < unformattedData.length)) {
      if (unformattedData[index] == null) {
        unformattedData[index] = new ArrayList();
        dataSources[index].addPrintData(unformattedData[index]);
      }
      return unformattedData[index];
    } else {
      return Collections.EMPTY_LIST;
    }
  }

  public void setTextFormatted(boolean text) {
    if (text) {
      this.flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
    } else {
      this.flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    }
  }

  /**
   * Builds the raw bytes for a text printer. Widths up to 40 characters use the narrow formatter.
   * Sources are split by a form feed, never before the first. Each line ends in CR LF and uses the
   * platform default charset. A zero-length result raises IOException.
   */
  private byte[] createTextData() throws java.io.IOException {
    //create the format object for this print job
    PrintFormatter formatter;
    PageSize ps = (PageSize) getAttributes().get(PageSize.class);
    int charsPerLine = ps != null ? ps.getCharsPerLine() : 80;
    if (charsPerLine <= 40) {
      formatter = new NarrowPrintFormatter(charsPerLine);
    } else {
      formatter = new WidePrintFormatter(charsPerLine, 1);
    }
    //create the array of bytes to print
    ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
    int cnt = getDataCount();
    for (int i = 0; i < cnt; i++) {
      //separate each data source from the previous one with a form feed
      if (i > 0) {
        baos.write('\f');
      }
      //add all the data to the byte array
      List output = formatter.format(this, getUnformattedData(i));
      int outCnt = output.size();
      for (int j = 0; j < outCnt; j++) {
        String s = (String) output.get(j);
        byte[] bytes = s.getBytes();
        baos.write(bytes, 0, bytes.length);
        baos.write('\r');
        baos.write('\n');
      }
    }
    Attribute attr = getAttributes().get(JobCompletion.class);
    if (JobCompletion.FORM_FEED.equals(attr) || JobCompletion.FORM_FEED_AUTO_CUT.equals(attr)) {
      //add a final form feed
      baos.write('\f');
    }
    if (JobCompletion.AUTO_CUT.equals(attr) || JobCompletion.FORM_FEED_AUTO_CUT.equals(attr)) {
      //add the char seq for autocutter here
      int len;
      String s;
      if (m_offline) {
        s = "1D56427F";//auto-cut sequence
      } else {
        s = EOFactory.getEOString("prt_autocut_seq", "");
      }
      len = s.length();
      if (len > 0) {
        //decode the hex string, two digits per byte
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
          bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        baos.write(bytes, 0, bytes.length);
      }
    }
    //return the byte array
    byte[] array = baos.toByteArray();
    if (array.length == 0) {
      throw new java.io.IOException("Zero length text data");
    }
    return array;
  }

  @Override
  public List<String> createFormattedLines() throws java.io.IOException {
    //create the format object for this print job
    PrintFormatter formatter;
    PageSize ps = (PageSize) getAttributes().get(PageSize.class);
    int charsPerLine = ps != null ? ps.getCharsPerLine() : 80;
    if (charsPerLine <= 40) {
      formatter = new NarrowPrintFormatter(charsPerLine);
    } else {
      formatter = new WidePrintFormatter(charsPerLine, 1);
    }
    //create the list of lines to print
    List<String> lines = new ArrayList<String>();
    int cnt = getDataCount();
    for (int i = 0; i < cnt; i++) {
      //add all the data to the list
      List output = formatter.format(this, getUnformattedData(i));
      int outCnt = output.size();
      for (int j = 0; j < outCnt; j++) {
        String s = (String) output.get(j);

        lines.add(s);
      }
    }
    Attribute attr = getAttributes().get(JobCompletion.class);
    if (JobCompletion.FORM_FEED.equals(attr) || JobCompletion.FORM_FEED_AUTO_CUT.equals(attr)) {
      //add an empty line in place of the final form feed
      lines.add("");
    }
    //return the lines
    return lines;
  }


  @Override
  public List<Object> createUnFormattedLines() throws java.io.IOException {
    //create the list of unformatted lines
    List<Object> lines = new ArrayList<Object>();
    int cnt = getDataCount();
    for (int i = 0; i < cnt; i++) {
      //add all the data to the list
      List output = getUnformattedData(i);
      int outCnt = output.size();
      for (int j = 0; j < outCnt; j++) {
        Object s = output.get(j);

        lines.add(s);
      }
    }
    //return the lines
    return lines;
  }

  public void setPageNumbering(boolean enabled) {
    // Adding to an AttributeSet replaces any attribute of the same category, so the last call
    // wins.
    AttributeSet attrs = getAttributes();
    if (enabled) {
      attrs.add(PageNumbering.BOTTOM);
    } else {
      attrs.add(PageNumbering.NONE);
    }
  }

  public void setForceWrap(boolean wrap) {
    AttributeSet attrs = getAttributes();
    if (wrap) {
      attrs.add(ForceWrap.TRUE);
    } else {
      attrs.add(ForceWrap.FALSE);
    }
  }

  public void useSectionSeparator(boolean use) {
    AttributeSet attrs = getAttributes();
    attrs.add(use ? SectionSeparator.BLANK_LINE : SectionSeparator.NONE);
  }

  public void setCharacterMargin(int margin) {
    PrintUtilities.setCharacterMargin(this, margin);
  }


  public void setRightJustified(boolean rightJustified) {
    AttributeSet attrs = getAttributes();
    if (rightJustified) {
      attrs.add(new CellJustification(CellJustification.RIGHT));
    } else {
      // Removes the whole attribute, including any columns added per column.
      attrs.remove(CellJustification.class);
    }
  }

  /**
   * Changes an existing CellJustification in place rather than replacing it.
   */
  public void setRightJustified(boolean b, int column) {
    AttributeSet attrs = getAttributes();
    CellJustification cj = (CellJustification) attrs.get(CellJustification.class);
    if (b) {
      if (cj != null) {
        cj.addColumn(column);
      } else {
        cj = new CellJustification(CellJustification.RIGHT);
        cj.addColumn(column);
        attrs.add(cj);
      }
    } else if (cj != null) {
      cj.removeColumn(column);
    }
  }

  public void setCenterLines(boolean center) {
    AttributeSet attrs = getAttributes();
    attrs.add(center ? CenterLines.TRUE : CenterLines.FALSE);
  }

  /**
   * Sets the number of lines to eject after printing is complete.
   *
   * @param lines The number of lines to eject.
   */
  public void setLinesToEject(int lines) {
    AttributeSet attrs = getAttributes();
    attrs.add(new LinesToEject(lines));
  }

  public void enableHtml() {
    AttributeSet attrs = getAttributes();
    attrs.add(HtmlAllowed.TRUE);
  }

  /**
   * Counts only the first data source's items; more than 500 turns monitoring on.
   */
  protected boolean monitorPrinting() {
    return getUnformattedData(0).size() > 500;
  }

  /**
   * Returns the DocFlavor of this Doc, either DocFlavor.SERVICE_FORMATTED.PRINTABLE
   * or DocFlavor.BYTE_ARRAY.AUTOSENSE.
   *
   * @return DocFlavor the doc is in.
   */
  @Override
  public DocFlavor getDocFlavor() {
    return flavor;
  }

  /**
   * Returns all DocAttributes of the Doc.
   *
   * @return an AttributeSet containing the document's attributes.
   */
  @Override
  public DocAttributeSet getAttributes() {
    return attributes;
  }

  /**
   * Returns the print data for this Doc, either a java.awt.print.Printable
   * if the doc flavor is DocFlavor.SERVICE_FORMATTED.PRINTABLE or an
   * array of bytes if the doc flavor is BYTE_ARRAY.AUTOSENSE.
   * For any other DocFlavor, null is returned.
   *
   * @return Object containing the data for the doc
   *
   * @throws java.io.IOException thrown if there is a error building the array
   */
  @Override
  public Object getPrintData() throws java.io.IOException {
    Object data = null;
    // Both results are built once and cached. A later flavor change picks the other branch, but
    // attribute changes never reach already cached text data.
    synchronized (this) {
      // Identity comparison works because setTextFormatted only assigns these same constants.
      if (flavor == DocFlavor.SERVICE_FORMATTED.PRINTABLE) {
        if (printable == null) {
          printable = new DocPainter();
        }
        data = printable;
      } else if (flavor == DocFlavor.BYTE_ARRAY.AUTOSENSE) {
        if (textData == null) {
          textData = createTextData();
        }
        data = textData;
      }
    }
    return data;
  }

  /**
   * This Doc does not provide character print data.
   *
   * @return always null.
   */
  @Override
  public Reader getReaderForText() {
    return null;
  }

  /**
   * Returns a stream for extracting byte print data from this Doc.
   *
   * @return
   *    <code>java.io.InputStream</code> for reading the byte print data
   *        from this Doc, or null if the doc flavor is not
   *        <code>DocFlavor.BYTE_ARRAY.AUTOSENSE</code>.
   * @throws <code>IOException</code>
   *        If there was a problem building the bytes of the print data.
   */
  @Override
  public InputStream getStreamForBytes() throws java.io.IOException {
    // Every call returns the one cached stream, so bytes already read by an earlier caller are not
    // read again.
    synchronized (this) {
      if (textStream != null) {
        return textStream;
      } else if (flavor == DocFlavor.BYTE_ARRAY.AUTOSENSE) {
        if (textData == null) {
          textData = createTextData();
        }
        textStream = new ByteArrayInputStream(textData);
      }
    }
    return textStream;
  }


  public class DocPainter extends PrintPainter {

    private List im_pages;

    public DocPainter() {
      setFont(PrintUtilities.getFont(PrintDoc.this));
      setPageNumbering(PrintUtilities.getPageNumbering(PrintDoc.this, true));
    }

    @Override
    public List getPageLines(Graphics2D g, int page, int charsPerLine, int linesPerPage) {
      // Pages are built once, with the charsPerLine and linesPerPage of the first call; later
      // sizes are ignored.
      if (im_pages == null) {
        //create the format object for this print job
        WidePrintFormatter formatter = new WidePrintFormatter(charsPerLine, 2);

        formatter.setForceLTR(FORCE_LTR);

        //create the array of lines
        im_pages = new Vector();
        List printLines = new Vector();

        //break up string on formfeeds
        String delims = "[" + '\f' + "]";

        //loop through the data
        int cnt = getDataCount();
        for (int i = 0; i < cnt; i++) {
          List lines = formatter.format(PrintDoc.this, getUnformattedData(i));
          for (int j = 0; j < lines.size(); j++) {
            // String.split drops trailing empty tokens, so a line ending in a form feed adds no
            // break.
            String[] tokens = ((String) lines.get(j)).split(delims);
            for (int k = 0; k < tokens.length; k++) {
              printLines.add(tokens[k]);
              if (k < tokens.length - 1) {
                // Pads with blank lines up to the next page boundary. With 5 lines per page and 3
                // lines so far, 2 are added.
                while ((printLines.size() % linesPerPage) != 0) {
                  printLines.add(" ");
                }
              }
            }
          }
        }
        int lineCnt = printLines.size();
        for (int j = 0; j < lineCnt; j += linesPerPage) {
          int end = Math.min(j + linesPerPage, lineCnt);
          // Pages are subList views of printLines, which must not change after this point.
          im_pages.add(printLines.subList(j, end));
        }
      }
      return page < im_pages.size() ? (List) im_pages.get(page) : Collections.EMPTY_LIST;
    }

    @Override
    public int getNumberOfPages(int linesPerPage) {
      // Reports 1 until getPageLines has built the pages.
      return im_pages != null ? im_pages.size() : 1;
    }

  }
}
