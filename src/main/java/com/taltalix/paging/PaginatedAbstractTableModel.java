/*
 * Base table model that shows one page of a larger row set. Subclasses supply the full data
 * through getActualRowCount and getActualValueAt. The final getRowCount, getValueAt and setValueAt
 * turn the table's page-relative row into an actual row by adding the current offset. The page
 * number is clamped to 1..last page whenever it is read or set. setPage sets the changing-page
 * flag while it fires a data change, so views can tell a page switch apart from a change in the
 * data.
 */
package com.taltalix.paging;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public abstract class PaginatedAbstractTableModel extends AbstractTableModel implements PaginatedTableModel {

  private static Logger LOG = Logger.getLogger(PaginatedAbstractTableModel.class);

  /**
   * The page is 1-based. With paging on, it is clamped in getCurrentPage, so it may stay stale
   * until it is read.
   */
  private int currentPage = 1;
  /**
   * These are the page sizes offered to callers. setRowsPerPage does not check that a size comes
   * from this list.
   */
  private Integer []rowsPerPage = new Integer[]{20, 40, 60, 80, 100};
  private boolean paging = false;
  private int currentRowsPerPage = rowsPerPage[0];
  private boolean changingPage = false;


  @Override
  public final int getRowCount() {
    if (isPagingEnabled() == false) {
      return getActualRowCount();
    }

    // Every page except the last is full. On the last page the count is whatever remains: with 45
    // rows and 20 per page, page 3 has 45 - 40 = 5 rows.
    if (getCurrentPage() != getLastPageNumber()) {
      return getRowsPerPage();
    }

    return getActualRowCount() - getOffset();
  }

  @Override
  public abstract int getActualRowCount();

  @Override
  public final Object getValueAt(int rowIndex, int columnIndex) {
    return getActualValueAt(getActualRow(rowIndex), columnIndex);
  }

  @Override
  public abstract Object getActualValueAt(int rowIndex, int columnIndex);

  @Override
  public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    setValueAtActualCell(aValue, getActualRow(rowIndex), columnIndex);
  }


  @Override
  public void setValueAtActualCell(Object aValue, int rowIndex, int columnIndex) {
  }

  /*---------- Paging metods and fields ----------*/

  @Override
  public int getCurrentPage() {
    // The clamped value is written back, so if the row count shrinks, the stored page follows the
    // new last page.
    currentPage = verifyPage(currentPage);
    return currentPage;
  }

  @Override
  public void setPage(int page) {
    if (isPagingEnabled()) {
      currentPage = verifyPage(page);
      // The flag is only up during fireTableDataChanged, so listeners that check isPageChanging
      // inside that event see true.
      setPageChanging(true);
      fireTableDataChanged();
      setPageChanging(false);
      LOG.debug("Current page: " + getCurrentPage());
    }
  }

  @Override
  public int verifyPage(int page) {
    int lastPage = getLastPageNumber();
    if (page > lastPage) {
      LOG.debug("Current page cannot be more then lastPage");
      return lastPage;
    } else if (page < 1) {
      LOG.debug("Current page cannot be less then 1");
      return 1;
    }

    return page;
  }

  @Override
  public int getRowsPerPage() {
    if (isPagingEnabled()) {
      return currentRowsPerPage;
    }

    return getActualRowCount();
  }

  @Override
  public void setRowsPerPage(int rowsPerPage) {
    currentRowsPerPage = rowsPerPage;
  }

  @Override
  public int getLastPageNumber() {
    if (isPagingEnabled()) {
      // This rounds up: 45 rows at 20 per page gives 3 pages. An empty model still reports 1 page,
      // so verifyPage never clamps to page 0. Calling this with paging off throws.
      int lastPageNumber = (int) Math.ceil((double) getActualRowCount() / (double) currentRowsPerPage);
      if (lastPageNumber == 0) {
        lastPageNumber = 1;
      }

      return lastPageNumber;
    } else {
      throw new IllegalStateException("Paging isn't enabled");
    }
  }

  @Override
  public Integer []getRowsPerPageArray() {
    return rowsPerPage;
  }

  /**
   * @param row
   * @return row position in dataSource
   */
  @Override
  public int getActualRow(int row) {
    return isPagingEnabled() ? (getOffset() + row) : row;
  }

  @Override
  public int getPageNumberForActualRow(int row) {
    // Integer division on a 0-based row: row 45 at 20 per page is page 45/20 + 1 = 3.
    return row / getRowsPerPage() + 1;
  }

  /**
   * @param row is the position in dataSource
   * @return return relative row to first row on current page
   */
  @Override
  public int getRelativeRow(int row) {
    if (row >= 0 && row < getActualRowCount()) {
      int tableRow = row - getOffset();
      int rowCount = getRowsPerPage();

      // The extra + rowCount keeps the result in 0..rowCount-1 even when tableRow is negative. For
      // example, row 5 seen from page 3 (offset 40): -35 % 20 = -15, plus 20 gives 5, and 5 % 20 =
      // 5.
      return ((tableRow % rowCount) + rowCount) % rowCount;
    } else {
      return -1;
    }
  }

  @Override
  public int getOffset() {
    // For example, page 3 at 20 rows per page gives offset 40. With paging off the offset is 0, so
    // rows map one to one.
    return isPagingEnabled() ? (getCurrentPage() - 1) * getRowsPerPage() : 0;
  }

  @Override
  public void enablePaging() {
    paging = true;
  }

  @Override
  public boolean isPagingEnabled() {
    return paging;
  }

  @Override
  public boolean isPageChanging() {
    return changingPage;
  }

  @Override
  public void setPageChanging(boolean value) {
    changingPage = value;
  }
}
