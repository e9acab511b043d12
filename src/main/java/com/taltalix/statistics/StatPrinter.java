/*
 * Prints one page of statistics output by putting the title lines, a blank line and the data lines
 * into a print list. It pads the list with blank lines and ends with a centered page-number
 * footer. printAPage then sends a document to the standard printer.
 */
package com.taltalix.statistics;

import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;

import java.util.List;
import java.util.Vector;

import javax.print.attribute.DocAttributeSet;

final class StatPrinter implements milprintable
{
  protected StatPrinter(Vector<String> vTLPage,
                        Vector<String> vDLPage,
                        int nLinesPerPage,
                        int nPageNumber)
  {
    m_vDLPage = vDLPage;
    m_vTLPage = vTLPage;
    m_nLinesPerPage = nLinesPerPage;
    m_iPageNumber = nPageNumber;
  }
  public void addPrintData(List prtData)
  {
    if(null != m_vTLPage)
    {
      for(String t : m_vTLPage)
      {
        milprinter.addLeftJustifiedLine(t, prtData);
      }
    }
    milprinter.addLeftJustifiedLine(" ", prtData);

    for(String d : m_vDLPage)
    {
      milprinter.addLeftJustifiedLine(d, prtData);
    }

    while (prtData.size() < (m_nLinesPerPage - 1))
    {
      milprinter.addLeftJustifiedLine(" ", prtData);          
    }
    milprinter.addCenteredLine(milstring.getInstance().format("Page %0", String.valueOf(m_iPageNumber)) + "\n\n", prtData);          
  }

  /**
   * Adds the given attributes to the document's own set, then returns whether the standard printer
   * reported success.
   */
  protected boolean printAPage(PrintDoc doc, DocAttributeSet docAttributes)
  {
    doc.getAttributes().addAll(docAttributes);
    return milprinter.getStandardPrinter().print(doc, false);
  }

  private final transient Vector<String> m_vDLPage;
  private final transient Vector<String> m_vTLPage;
  private final transient int m_nLinesPerPage;
  private final transient int m_iPageNumber;
}
