/*
 * Writes the export model's title lines, a header of column names and every data row to a UTF-8
 * file as fixed-width text. Column widths are measured over the headers and all rows before
 * anything is written. doTask opens the writer, runs the write and closes the writer in a finally
 * block, with progress advanced as lines go out.
 */
package com.taltalix.statistics;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Vector;

public class VecOfVecPreparationTask extends PagingFilePreparationTask {
  /**
   * Widths must be complete before any line is justified, so the headers and every row are
   * measured into the same vWidths vector first.
   */
  private void doVectorOfVectorTask(BufferedWriter writer) {
    String sRow;
    Vector<Integer> vWidths = new Vector<>();
    PrintPageSplitter.createVectorOfDataColWidths(m_aem.getCellTitles(), vWidths);
    for (int currRowNum = 0; currRowNum < m_aem.getRowCount(); currRowNum++) {
      PrintPageSplitter.createVectorOfDataColWidths(m_aem.getCells(currRowNum), vWidths);
    }
    try {
      Enumeration<String> enumV = m_aem.getTitle().elements();
      while (enumV.hasMoreElements()) {
        // Write title
        writer.write(enumV.nextElement());
        ExportPanel.newLineForOS(writer);
      }
      
      // Write column names
      Vector<String> vExportNames = m_aem.getCellTitles();
      sRow = PrintPageSplitter.rowJustifier(vExportNames, vWidths, false, 1, false);
      writer.write(sRow);
      ExportPanel.newLineForOS(writer);

      incrementValue(3);
      // Write rows
      for (int i = 0; i < m_aem.getRowCount(); i++) {
        sRow = PrintPageSplitter.rowJustifier(m_aem.getCells(i), vWidths, true, 1, false);
        writer.write(sRow);
        ExportPanel.newLineForOS(writer);
        incrementValue(1);
      }
    } catch (Exception e) {
      // A write failure is printed and passed on so the output is not taken as complete; doTask
      // still closes the writer afterwards.
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  public void doTask() {
    // A null writer means nothing is written and no error is raised.
    BufferedWriter writer = getWriter(mi_File, "utf-8");
    if (writer != null) {
      try {
        doVectorOfVectorTask(writer);
      } finally {
        try {
          writer.close();
        } catch (Exception e) {
          // A close failure is only logged, so an exception from the write itself is the one that
          // reaches the caller.
          logger.error("vec of vec writer.close(); failed, " + e.getMessage());
        }
      }
    }
  }
}
