/*
 * Paging contract implemented or extended by the list, table and grid models: page navigation and
 * clamping, rows per page, and conversion between page-relative rows and actual rows through an
 * offset.
 */
package com.taltalix.paging;

public interface PaginatedModel {
    public int getCurrentPage();

    public void setPage(int page);

    public int verifyPage(int page);

    public int getRowsPerPage();

    public void setRowsPerPage(int rowsPerPage);

    public int getLastPageNumber();

    public int getActualRow(int row);

    public int getRelativeRow(int actualRow);

    int getPageNumberForActualRow(int row);

    public int getOffset();

    public void enablePaging();

    public boolean isPagingEnabled();

    public boolean isPageChanging();

    public void setPageChanging(boolean value);
}
