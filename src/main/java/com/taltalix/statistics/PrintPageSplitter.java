package com.taltalix.statistics;

import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrintUtilities;
import com.taltalix.print.Printer;
import com.taltalix.print.attribute.PageNumbering;

import java.util.Iterator;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;

public class PrintPageSplitter
  {
  private transient DocAttributeSet m_docAttributes;
  private transient int m_nCharsPerLine;
  private transient int m_nLinesPerPage;
  private transient boolean m_bIsEmail = false;
  static private int m_iPageNumber;

  private static final int MAX_HEADER_COL_WIDTH = 20;

  public PrintPageSplitter(Vector<Vector<String>> vData, int iHeaderCols, boolean bTitles,
                           Vector<String> vTitles)
    {  // vData = vector of vectors of data elements; each inner vector is one line
       // iHeaderCols = number of columns at far left which are repeated for every set
       // bTitles = are there titles lines
       // vTitles = vector of title strings
       // field widths of the data columns are set once based on the max column width
       // process rows and columns from left to right and all the rows
    StatEmailPrinter stEmailPrinter = null;
    StatPrinter stPrinter = null;
    Vector<Integer> vColWidths = getVectorOfDataColWidths(vData, 0, true,iHeaderCols);  // max width of each column
    int iFirstCol = 0;                  // first column to print on current page
    int iFirstRow = 0;                  // first row to print on the current page
    // vData must hold at least one row, because its first row sets the total column count.
    int iTotalCols = vData.elementAt(0).size();
    // The page counter is static, so it is reset here at the start of every run.
    m_iPageNumber = 0;           // initialize page counter

    // When no printer is chosen and the user cancels the selection, nothing is printed.
    if (!initializeAttributes())
      return;

    while (true)
      {
      int iCols = numberOfColsThisPage(vColWidths, iFirstCol, iHeaderCols, bTitles);
      Vector<String> vTLPage;
      int tlSize;
      // Titles go on the first row-page of each column set, or on every page when bTitles is set.
      // numberOfRowsThisPage tests the same condition, so tlSize must be 0 whenever no titles are
      // shown.
      if (iFirstRow == 0 || bTitles)
        {
        vTLPage = vTitles;
        tlSize = vTLPage.size();
        }
      else
        {
        vTLPage = null;
        tlSize = 0;
        }

      // No data column fits the line width. Any e-mail pages built so far are still sent after the
      // loop.
      if (iCols == 0)
        break;

      int iRows = numberOfRowsThisPage(iFirstRow, tlSize, bTitles);

      Vector<Vector<String>> vDLPageLines = new Vector<Vector<String>>();
      ++m_iPageNumber;
      for (int i = 0; i < iRows; ++i)
        {
        int ndx;
        // With bTitles, row 0 is the header line and is repeated in slot 0 of every page. Later
        // slots take rows iFirstRow+i, so slot 1 holds row iFirstRow+1.
        if (i == 0 && bTitles) ndx = i;         //  put header line at top
        else if (i + iFirstRow < vData.size()) ndx = i + iFirstRow;
        else break;
        vDLPageLines.add(getADataSubVector(vData,ndx,iHeaderCols,iFirstCol, iCols, bTitles,0));
        }

      // Without bTitles, header columns appear only in the first column set. Later sets are
      // right-justified throughout.
      int iNumHeaders = iFirstCol > 0 && !bTitles ? 0 : iHeaderCols;
      Vector<String> vDLPage = justifier(vDLPageLines,
                                         vColWidths,
                                         iNumHeaders,
                                         iFirstCol,
                                         2,
                                         0,
                                         true);
                                         
      if (m_bIsEmail)
        {
        if (stEmailPrinter == null)
          stEmailPrinter = new StatEmailPrinter();
        stEmailPrinter.addAPage(vTLPage, vDLPage, m_nLinesPerPage, m_iPageNumber);
        }
      else
        {
        // A printer gets one print job per page. E-mail pages are collected and sent as one job
        // after the loop.
        stPrinter = new StatPrinter(vTLPage, vDLPage, m_nLinesPerPage, m_iPageNumber);
        stPrinter.printAPage(new PrintDoc(stPrinter), m_docAttributes);
        }
      vDLPageLines.clear();

      // The last row is done, so move to the next column set from the top.
      if (iRows + iFirstRow >= vData.size())
        {
        iFirstRow = 0;
        iFirstCol += iCols;
        // The caller's vTitles is blanked in place, so later column sets print empty title lines
        // of the same count.
        if (bTitles)                // clear page titles
          {
          for (int i = 0; i < vTitles.size(); ++i)
            vTitles.setElementAt("", i);
          }
        }
      else
        {
        iFirstRow += iRows;
        // This keeps the last printed row, because the header takes slot 0. With 50 rows starting
        // at row 0, the next page starts at 49, and its slot 1 shows row 50.
        if (bTitles)
          --iFirstRow;              // rows vector includes copy of page title
        }

      if (iFirstCol + (bTitles ? iHeaderCols : 0) >= iTotalCols)
        break;             // end of output
      }
    if (m_bIsEmail && stEmailPrinter != null)
      stEmailPrinter.printPages(new PrintDoc(stEmailPrinter), m_docAttributes);
    }           // PrintPageSplitter ctor

  private boolean initializeAttributes()
    {
    milprinter mp = milprinter.getStandardPrinter();
    Printer pr = mp.getPrinter();
    MediaSizeName msn = null;
    int[] page = null;
    boolean useDefault = false;

    // No printer is set yet, so prompt for one; a cancel makes the constructor print nothing.
    if (pr == null)
      {                     // select a printer
      if (!mp.selectForDocument(null, false, false, false))
        return false;
      pr = mp.getPrinter();
      }
 
    LocalPrinter printer = mp.getLocalPrinter();
    PrintService ps = printer == null ? null : printer.getPrintService();
    m_docAttributes = new HashDocAttributeSet();
    m_docAttributes.add(PageNumbering.NONE);
    // Device type "M" marks e-mail output, which collects pages instead of printing each one.
    m_bIsEmail = "M".equals(pr.getDeviceType());

    // Media and page size are read only from a local print service that is not the e-mail printer.
    if (!m_bIsEmail && ps != null && !"E-mail Printer".equals(pr.getDescription()))
      {
      Media defaultMedia = 
        (Media) ps.getDefaultAttributeValue(Media.class);
      if (defaultMedia instanceof MediaSizeName)
        msn = (MediaSizeName) defaultMedia;
      page = PrintUtilities.getDefaultPage(ps);
      }

    // A4 local printers and e-mail output use a fixed 80-column line instead of the service's page
    // size.
    if(("Local Printer".equals(pr.getDescription())
        && msn != null
        && msn.equals(MediaSizeName.ISO_A4))
       || "E-mail Printer".equals(pr.getDescription())
       || m_bIsEmail)
      useDefault = true;

    // page[0] is characters per line and page[1] is lines per page.
    if (page != null && !useDefault)
      {
      m_nCharsPerLine = page[0];
      m_nLinesPerPage = page[1];
      }
    else
      {
      m_nCharsPerLine = useDefault || printer == null
                      ?   80   // characters at 10 pitch
                      :   printer.getCharsPerLine(PrintUtilities.getDefaultFont());
      m_nLinesPerPage = printer == null ? pr.getMaxLines() : printer.getMaxLines();
      }
    return true;
    }

  private Vector<String> getADataSubVector(Vector<Vector<String>> vData, int iRow, int iHeaderCols,
                    int iColStart, int iNumCols, boolean bTitles, int iTitleRows)
    {
      // select a row and columns to print on a page given the header columns
      // and the column start and number to print

    Vector<String> vOut = new Vector<String>();
    Vector<String> vTemp = vData.elementAt(iRow);
    // Title rows keep only their first cell, padded with one empty cell per printed column.
    if (iRow < iTitleRows)
      {     // copy only the title information
      vOut.addElement(vTemp.elementAt(0));
      for (int i = iColStart; i < iColStart + iNumCols; ++i)
        vOut.addElement("");
      return vOut;
      }
    if (bTitles)                  // output the header line column
      for (int i = 0; i < iHeaderCols; ++i)
        vOut.addElement(vTemp.elementAt(i));

    // With bTitles, iColStart counts data columns only, so it is shifted past the header columns.
    iColStart += (bTitles ? iHeaderCols : 0);   // skip the headers in setting column

    for (int i = iColStart; i < iColStart + iNumCols; ++i)
      vOut.addElement(vTemp.elementAt(i));
    return vOut;
    }   // getADataSubVector

  static public Vector<Integer> getVectorOfDataColWidths(Vector<Vector<String>> vDataVectors, int iTitleRows,
                                          boolean bLimitHeaderColWidths, int iHeaderCols)
    {   // vDataVector is a vector of vectors of data elements
        // iTitleRows are rows to skip for a page title vectors
    Vector<Integer> vOut = new Vector<Integer>();
    for (int i = iTitleRows; i < vDataVectors.size(); ++i) // skip title rows
      {
      Vector<String> vLine = vDataVectors.elementAt(i);
      int j = 0;
      for(String s: vLine)
        {
        if (s != null)
          {
          int iLen = s.trim().length();
          // Header widths are capped at 23, which matches the 20 characters plus "..." that
          // justifier cuts them to.
          if (bLimitHeaderColWidths && j < iHeaderCols && iLen > (MAX_HEADER_COL_WIDTH + 3))
            iLen = MAX_HEADER_COL_WIDTH + 3;
          while (vOut.size() <= j) vOut.add(0);
          if (vOut.elementAt(j) < iLen) vOut.setElementAt(iLen, j);
          }
        ++j;
        }
      }
    return vOut;
    }

  static public void createVectorOfDataColWidths(Vector<String> vDataLine, Vector<Integer> vWidths)
    {   // vDataLine is a vector of data elements
    int j = 0;
    for(String s: vDataLine)
      {
      if (s != null)
        {
        int iLen = s.trim().length();
        while (vWidths.size() <= j) vWidths.add(0);
        if(vWidths.elementAt(j) < iLen)
          vWidths.setElementAt(iLen, j);
        }
      ++j;
      }
    return;
    }

  private int numberOfColsThisPage(Vector<Integer> vColWidths, int iFirstCol, int iHeaderCols, boolean bTitles)
    {
    int iCharColsTaken = 0;
    int iCols = 0;

    // Header columns are reserved first on every page when bTitles is set, each with its two-space
    // gap.
    if (bTitles)
      for (int i = 0; i < iHeaderCols; ++i)
        {
        iCharColsTaken += vColWidths.elementAt(i) + 2;    // column plus two spaces
        ++iFirstCol;
        }

    for (;iFirstCol < vColWidths.size();)
      {
      iCharColsTaken += vColWidths.get(iFirstCol++) + 2; // column plus two spaces
      // The total must stay below m_nCharsPerLine. At 80, a 22-wide header plus 10-wide data
      // columns fits 5 columns (72); a sixth would reach 82.
      if (iCharColsTaken >= m_nCharsPerLine)
        break;                      // too wide for this page
      ++iCols;
      }
    // Zero tells the constructor to stop printing.
    if (iCols < 1)
      {                   // no data column fits on the page
      System.out.println(milstring.getInstance().getString(
          "Statistics printing:  A column is too large to fit on the page, printing abandoned!"));
      iCols = 0;
      }
    return iCols;
    }

  private int numberOfRowsThisPage(int iFirstRow, int nTitles, boolean bTitles)
    {
    // Two lines are kept free on every page. With titles, nTitles + 2 more are kept, so 66 lines
    // and 3 titles leave 59 rows.
    int iRowsTotal = m_nLinesPerPage - 2;          // limit lines on pages
    if (iFirstRow == 0 || bTitles)
      iRowsTotal -= nTitles + 2;                  // first page, reduce lines to allow for title
    return iRowsTotal;
    }


  static public Vector<String> justifier(Vector<Vector<String>> vInput,
                                  Vector<Integer> vColWidths,
                                  int iRowHeaderCols,
                                  int iFirstCol,
                                  int iInterCellSpacing,
                                  int iTitleRows,
                                  boolean bLimitHeaderColWidths)
    {
  //  input a vector of  vectors of data columns
  //  iRowHeaderCols = number of columns that are left justifed
  //  header columns are left justified, the other columns right justified


    Vector<String> vTotalCopy = new Vector<String>();
    String sJust;
    StringBuilder sbInterCell = new StringBuilder();
    for (int i = 0; i < iInterCellSpacing; ++ i)
      sbInterCell.append(' ');

    int j = 0;
    for (Vector<String> vs : vInput)                 // process data elements in each row
      {
      // Title rows pass through as their first cell, unpadded.
      if (j < iTitleRows)
        {
        vTotalCopy.add(vs.elementAt(0));
        ++j;
        continue;
        }
      int i = 0;
      StringBuilder sOut = new StringBuilder();
      boolean bRight;
      int iWidth;

      for (Iterator<String> iOuter = vs.iterator();  iOuter.hasNext(); )
        {
        sJust = iOuter.next();
        if (i > 0)
          sOut.append(sbInterCell);             // two spaces between numbers

        if (i >= iRowHeaderCols)
          {                         // right justify non-header columns
          bRight = true;
          // Data cell i sits at column i + iFirstCol of the full rows, so vColWidths must be
          // computed over those same full rows.
          iWidth = vColWidths.elementAt(i + iFirstCol);
          }
        else
          {
          bRight = false;           // header in left justified
          iWidth = vColWidths.elementAt(i);
          }

        if (bLimitHeaderColWidths && i < iRowHeaderCols && sJust != null
            && sJust.length() > MAX_HEADER_COL_WIDTH + 3)
          {                     // a row header text is too wide to fit on the page
          iWidth = MAX_HEADER_COL_WIDTH + 3;        // make column width the max
          // The cut text is exactly 23 characters, equal to the width cap.
          sJust = sJust.substring(0, MAX_HEADER_COL_WIDTH) + "...";  // cut off the extra column text
          }

        sOut.append(stringJustify(sJust, bRight, iWidth));
        ++i;
        }
      vTotalCopy.add(sOut.toString());
      }
    return vTotalCopy;
    }   // justifier

  static public String rowJustifier(Vector<String> vRow,         // a row vector of data elements
                             Vector<Integer> vColWidths,   // widths of the columns
                             boolean bRight,               // all columns are the same justification
                             int iInterCellSpacing, // number of spaces between columns
                             boolean bLimitHeaderColWidths)
    {
    StringBuilder sInterCell = new StringBuilder();
    for (int i = 0; i < iInterCellSpacing; ++ i)
      sInterCell.append(' ');
    StringBuilder sOut = new StringBuilder();
    for (int i = 0; i < vRow.size(); ++i)               // process data elements in one row
      {
      if (i > 0)
        sOut.append(sInterCell);             // two spaces between numbers
      int iWidth = vColWidths.elementAt(i);
      String sJust = vRow.elementAt(i);
      // The cut here applies to every column when the flag is set, not just to header columns.
      if (bLimitHeaderColWidths && sJust.length() > MAX_HEADER_COL_WIDTH + 3)
        {                     // a row header text is too wide to fit on the page
        sJust = sJust.substring(0, MAX_HEADER_COL_WIDTH) + "...";    // cut off the extra column text
        iWidth = MAX_HEADER_COL_WIDTH + 3;
        }
      sOut.append(stringJustify(sJust, bRight, iWidth));
      }
    return sOut.toString();
    }


  static public String stringJustify(String sInput,           // basic justification
                                     boolean bRight,
                                     int iWidth)
    {
    // Width 0 returns the text unpadded, and null comes back as "".
    if (iWidth == 0) return sInput == null ? "" : sInput;     // save processing time
    // Null prints as blanks of the column width. Longer text is never cut by the format, so it
    // overruns its column.
    if (sInput == null) return String.format("%" + iWidth + "s", "");
    if (bRight)
      return String.format("%" + iWidth + "s", sInput);
    return String.format("%-" + iWidth + "s", sInput);        // left justify
    }

  }
