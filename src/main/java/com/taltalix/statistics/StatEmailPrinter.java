/*
 * Collects formatted text pages in a buffer and prints them as left-justified lines. Pages are
 * appended with addAPage; addPrintData turns the whole buffer into print lines, and printPages
 * adds the given attributes to the PrintDoc and returns the standard printer's result.
 */
package com.taltalix.statistics;

import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;

import java.util.List;
import java.util.Vector;

import javax.print.attribute.DocAttributeSet;

final class StatEmailPrinter implements milprintable {
  private final transient StringBuilder m_sbFormattedBuf;

  protected StatEmailPrinter() {
    m_sbFormattedBuf = new StringBuilder();
  }
  
  public void addPrintData(List prtData) {
    // Empty lines become a single space, and the -1 limit keeps the empty string after the final
    // newline as one more blank line.
    String [] sData = m_sbFormattedBuf.toString().split("\n", -1); // -1 says keep empty strings included when at end
    String sLine;
    for(String sLineParsed: sData) {
      sLine = sLineParsed.isEmpty() ? " " : sLineParsed;
      milprinter.addLeftJustifiedLine(sLine, prtData);
    }
  }


  protected void addAPage(Vector<String> vTLPage, Vector<String> vDLPage, int nLinesPerPage, int iPageNumber ) {
    int nLinesAdded = 0;
    milstring m_String = milstring.getInstance();
    
    if( vTLPage != null) {
      for( String s : vTLPage) {
        m_sbFormattedBuf.append(s + "\n");
        nLinesAdded++;
      }
    }
    m_sbFormattedBuf.append('\n');          // title ending padding
    
    for( String s : vDLPage) {
      m_sbFormattedBuf.append(s + "\n");
      nLinesAdded++;
    }
    
    // Padding counts title and data lines but not the blank title padding: with 60 lines per page,
    // 3 title and 40 data lines get 13 blank lines, 58 in all with the footer.
    for( ; nLinesAdded < nLinesPerPage - 4; nLinesAdded++)    
      m_sbFormattedBuf.append('\n');
    m_sbFormattedBuf.append(m_String.format("Page %0", String.valueOf(iPageNumber)) + "\n");    // page footer, not centered now
    
  }
  protected boolean printPages(PrintDoc doc, DocAttributeSet  docAttributes) {
    doc.getAttributes().addAll(docAttributes);
    return milprinter.getStandardPrinter().print(doc,false );
  }

}
