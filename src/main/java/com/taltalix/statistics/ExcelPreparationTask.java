/*
 * Turns an export model's data into a single-sheet .xlsx workbook and writes it to the task's
 * file. The constructor derives a money number format once. createExcelWorkbook turns that format
 * into a cell style, then writes the title lines, a header row and the body rows. Body rows come
 * from per-row cells, or from the model's delimited output when there are no rows or the first one
 * is empty. Each body cell records a character width for its column in a shared list, which
 * setColumnsWidth turns into column widths at the end. doVectorOfStringTask drives all of this and
 * advances the progress value.
 */
package com.taltalix.statistics;

import com.taltalix.connect.moneyfmt;
import com.taltalix.resources.MessageKey;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class ExcelPreparationTask extends PagingFilePreparationTask {

    /**
     * Fixed character widths are assumed for numeric and money cells, since the length of their
     * displayed text is not measured.
     */
    private static final int DEFAULT_MONEY_COLUMN_WIDTH = 14;
    private static final int DEFAULT_NUMERIC_COLUMN_WIDTH = 14;

    /**
     * Set only in createExcelWorkbook before any row is built; createRowWithCells applies it to
     * money cells, so rows must not be created before that.
     */
    private CellStyle moneyStyle;
    private String formatForExcel;

    /**
     * Builds an Excel number format pattern from the local money format. Excel format codes always
     * use "," for grouping and "." for decimals, so precision 2 and a prepended "$" give
     * "$#,##0.00". Precision 0 adds no decimal mark.
     */
    ExcelPreparationTask()
    {
        super();
        moneyfmt moneyFormat = moneyfmt.getLocalFormat();
        int precision = moneyFormat.getPrecision();

        // With the symbol placed after the amount, precision 2 and symbol "€" give "#,##0.00€".
        formatForExcel = "#,##0";
        if (precision > 0) {
            formatForExcel += ".";
        }
        for (int k = 0; k < precision; k++) {
            formatForExcel += "0";
        }
        if (moneyFormat.prependSymbol()) {
            formatForExcel = moneyFormat.getSymbol() + formatForExcel;
        }
        else {
            formatForExcel += moneyFormat.getSymbol();
        }
    }

    /**
     * Records no widths, so cells written this way (the header row) never widen a column.
     */
    private void createRowWithCells(Sheet sheet, Vector<ExportableCell> rowDataSrc, boolean setCellNumberFormatWhenPossible) {
        createRowWithCells(sheet, rowDataSrc, setCellNumberFormatWhenPossible, null);
    }

    /**
     * Appends one row and picks each cell's kind in turn. A money cell with a numeric value
     * becomes a number in the money style. A numeric cell becomes a number. Other cells become
     * numbers only when the flag is set and their text parses. Everything else is stored as text.
     * A null or empty vector adds no row at all.
     */
    private void createRowWithCells(Sheet sheet, Vector<ExportableCell> rowDataSrc, boolean setCellNumberFormatWhenPossible, List<Integer> wData) {
        if ((rowDataSrc != null) && (rowDataSrc.size() > 0)) {
            // Places the row directly below the last existing row, so titles and header must be
            // written before the body.
            Row currentRow = sheet.createRow(sheet.getLastRowNum()+1);
            int cellCount = 0;
            for (ExportableCell currCellSrc : rowDataSrc) {
                Cell cell = currentRow.createCell(cellCount);
                if (currCellSrc instanceof MoneyCell) {
                    Double dValue = ((MoneyCell)currCellSrc).getDoubleValueForExcel();
                    if (dValue != null) {
                        cell.setCellValue(dValue);
                        cell.setCellStyle(moneyStyle);
                        updateColumnWidthData(wData, cellCount, DEFAULT_MONEY_COLUMN_WIDTH);
                    }
                    else {
                        String unformattedValue = ((MoneyCell)currCellSrc).getUnformattedValue();
                        cell.setCellValue(unformattedValue);
                        updateColumnWidthData(wData, cellCount, unformattedValue.length());
                    }
                }
                else if (currCellSrc instanceof NumericCell) {
                    try {
                        Double dValue = ((NumericCell)currCellSrc).asDouble();
                        // A null value leaves the cell created but empty, with a zero width recorded.
                        if (dValue != null) {
                            cell.setCellValue(dValue);
                            updateColumnWidthData(wData, cellCount, DEFAULT_NUMERIC_COLUMN_WIDTH);
                        }
                        else {
                            updateColumnWidthData(wData, cellCount, 0);
                        }
                    }
                    catch (NumberFormatException nfe) {
                        // When asDouble cannot parse the value, the cell falls back to its text,
                        // and the text length becomes its width.
                        String unformattedValue = currCellSrc.toString();
                        cell.setCellValue(unformattedValue);
                        updateColumnWidthData(wData, cellCount, unformattedValue.length());
                    }
                }
                else if (setCellNumberFormatWhenPossible) {
                    try {
                        // For example, "12.5" becomes the number 12.5 with width 14, while "abc"
                        // throws and is stored as text with width 3.
                        Double dValue = Double.parseDouble(currCellSrc.toString());
                        cell.setCellValue(dValue);
                        updateColumnWidthData(wData, cellCount, DEFAULT_NUMERIC_COLUMN_WIDTH);
                    }
                    catch (NumberFormatException nfe) {
                        String unformattedValue = currCellSrc.toString();
                        cell.setCellValue(unformattedValue);
                        updateColumnWidthData(wData, cellCount, unformattedValue.length());
                    }
                }

                else {
                    String unformattedValue = currCellSrc.toString();
                    cell.setCellValue(unformattedValue);
                    updateColumnWidthData(wData, cellCount, unformattedValue.length());
                }
                cellCount++;

            }
        }
    }

    private XSSFWorkbook createExcelWorkbook() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("Sheet 1");

        // A CellStyle belongs to the workbook that created it, so the money style is rebuilt for
        // each new workbook.
        moneyStyle = workbook.createCellStyle();
        DataFormat dataFormatForCurrency = workbook.createDataFormat();
        moneyStyle.setDataFormat(dataFormatForCurrency.getFormat(formatForExcel));

        // Maps each column index to the widest character count seen in that column's body cells.
        List<Integer> wData = new ArrayList<>();

        int currRowNum = 0;
        // Each title line takes column 0 of its own row. Titles are not added to the width data,
        // so a long title does not widen column 0.
        for (String titleLine : m_aem.getTitle()) {
             Row currentRow = ((Sheet)sheet).createRow(currRowNum++);
             Cell cell = currentRow.createCell(0);
             cell.setCellValue(titleLine);
        }

        Vector<String> titles = m_aem.getCellTitles();
        Vector<ExportableCell> cellTitles = titles != null ? ExportableCell.fromStringVec(titles) : null;
        // The flag is false, so numeric-looking header titles stay text.
        createRowWithCells(sheet, cellTitles, false);

        boolean fallback = false;
        int bodyRowCount = m_aem.getRowCount();
        if (bodyRowCount > 0) {
            fallback = false;
            for (int i = 0; i < bodyRowCount; i++) {
                Vector<String> cells = m_aem.getCells(i);
                Vector<ExportableCell> rowCells = cells != null ? ExportableCell.fromStringVec(cells) : null;

                // Only the first row is tested: an empty later row just produces no sheet row, but
                // an empty first row abandons the per-row path for the delimited one.
                if ((0 == i) && ((rowCells == null) || (rowCells.size() == 0))) {
                    fallback = true;
                    break;
                }
                createRowWithCells(sheet, rowCells, true, wData);
                // Progress advances by one for each body row.
                incrementValue(1);
            }
        }
        // No per-row cells available: build the body from the delimited output instead
        if ((bodyRowCount <= 0) || fallback) {
            try {
                Frame parentFrame = JOptionPane.getFrameForComponent(getComponent());
                Vector<Vector<ExportableCell>> vOfV =
                        m_aem.getDelimitedOutputAsVecOfVec(parentFrame, new MessageKey("export excel"));
                if (vOfV != null) {
                    bodyRowCount = vOfV.size();
                    for (int i = 0; i < bodyRowCount; i++) {
                        Vector<ExportableCell> rowCells = vOfV.get(i);
                        createRowWithCells(sheet, rowCells, true, wData);
                        incrementValue(1);
                    }
                }
            }
            catch (Exception ex) {
                logger.error("xlsx add data rows error, msg=" + ex.getMessage());
                ex.printStackTrace();
                // Rethrown so that doVectorOfStringTask logs the failure and no file is written.
                throw ex;
            }
        }
        setColumnsWidth(sheet,wData);
        return workbook;
    }

    private static void setColumnsWidth(Sheet sheet, List<Integer> wData)
    {
        logger.info("setColumnsWidth start");
        // Widths are in units of 1/256 of a character. A stored 3 gives 768, raised to the minimum
        // 2048, plus a 1024 margin = 3072 (12 chars). A stored 14 gives 3584 + 1024 = 4608. A
        // stored 50 gives 13824, clamped to 11520 (45 chars).
        if (sheet.getPhysicalNumberOfRows() > 0) {
            for(int currCol=0; currCol < wData.size(); currCol++) {
                final int mltp = 256;
                int NormalValue = 8*mltp;
                int newColW = wData.get(currCol)*mltp;
                if (newColW<NormalValue)
                    newColW = NormalValue;
                newColW+=(4*mltp);
                if (newColW>(45*mltp))
                    newColW = (45*mltp);
                sheet.setColumnWidth(currCol, newColW);
            }
        }
        logger.info("setColumnsWidth end");
    }

    /**
     * Keeps the maximum per column; a null list means widths are not tracked.
     */
    private static void updateColumnWidthData(List<Integer> wData, int columnIndex, int charCount) {
        if (wData != null) {
            try {
                int StoredCharCount = wData.get(columnIndex);
                if (charCount>StoredCharCount) {
                    wData.set(columnIndex, charCount);
                }
            }
            catch(IndexOutOfBoundsException oob) {
                // The index is past the end, so the value is appended. This only lands at
                // columnIndex because cells arrive in column order starting at 0.
                wData.add(charCount);
            }
        }
    }

    /**
     * Builds the whole workbook in memory, then writes it. Progress jumps to the maximum only
     * after a successful write. Exceptions are logged and not rethrown, so the caller sees no
     * failure.
     */
    @Override
    protected void doVectorOfStringTask(BufferedWriter writer) {
        try {
            XSSFWorkbook workbook = createExcelWorkbook();

            if (mi_File != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(mi_File);
                try {
                    workbook.write(fileOutputStream);
                }
                finally {
                    // Closed in finally so the file handle is released even when the write throws.
                    fileOutputStream.close();
                }
                setValue(getModel().getMaximum());
            } else {
                logger.error("xls fatal file null");
            }
        }
        catch (Exception ex) {
            logger.error("xlsx creation error, msg=" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
