package com.taltalix;

import javax.swing.table.TableModel;

/**
 * Provides a way of paging access of infinite amount
 * of data. This 'TableModel' extension represents
 * data call per page, so it doesn't hold all the data.
 * It just keeps track on the current page.
 *
 */
public interface PagingTableModel extends TableModel
{
    /**
     * Returns the current page of data
     *
     * @return int current page number
     */
    int getCurrentPage();

    /**
     * Sets a new current page of data
     *
     */
    void setPage(int page);

    /**
     * Verifies a new current page of data
     *
     * @return the page to be set
     */
    int verifyPage(int page);

    /**
     * Returns number of rows per page
     * @return number of rows per page
     */
    int getRowsPerPage();

    /**
     * Set the maximum number of rows to be displayed on a page
     *
     * @param rowsPerPage the maximum number of rows to be displayed on a page
     */
    void setRowsPerPage(int rowsPerPage);

    /**
     * The page number of the last page of data or the page
     * where the last record is.
     * @return the page number of the last page
     */
    int getLastPageNumber();

    /**
     * This method returns a list with deferent values of rows per page
     * @return list of values of rows per page
     */
    Integer[] getRowsPerPageArray();

    /**
     * No contract is given for this method, and PagingPanel never calls it; paging there is driven
     * only through setPage and setRowsPerPage.
     */
    public void enablePaging();
}
