/*
 * Presents a PopModel to a combo box one page at a time, while the full entry list stays reachable
 * through the "actual" row methods. Visible row indices are page-relative: getElementAt adds the
 * page offset, and getSize reports a full page except on the last page, where it reports the
 * remainder. Paging is off until enablePaging is called, and while it is off the offset is zero
 * and every row shows as one page. Add and remove calls go to the wrapped PopModel and are then
 * announced to list listeners. setPage raises a page-changing flag, which is read and reset
 * through isPageChanging and setPageChanging.
 */
package com.taltalix.core;

import com.taltalix.paging.PaginatedListModel;

import org.apache.log4j.Logger;

public class PaginatedPopComboBoxModel extends PopComboBoxModel implements PaginatedListModel<PopModel.Entry> {
    private static Logger logger = Logger.getLogger(PaginatedPopComboBoxModel.class);

    /**
     * Set to true by setPage before it fires its change event, and cleared only through
     * setPageChanging, so code that handles the event can check isPageChanging.
     */
    private boolean changingPage = false;
    private boolean paging = false;

    /**
     * One-based page number, clamped to 1 through the last page whenever it is read through
     * getCurrentPage or set through setPage.
     */
    private int currentPage = 1;
    private int currentRowsPerPage = 5;

    public PaginatedPopComboBoxModel(PopModel model) {
        super(model);
    }

    public PopModel getOriginalPopModel() {
        return im_model;
    }

    @Override
    public PopModel.Entry getElementAtActualRow(int index) {
        return im_model.getEntry(index);
    }

    @Override
    public int getActualSize() {
        return size();
    }

    //
    // PopComboBoxModel methods
    //

    @Override
    public void setSelectedItem(Object item) {
        // A null item while nothing is selected is ignored, so no event fires; the parent class
        // would store the null and fire. Any other item that differs from the current entry is
        // stored and announced with indices -1..-1.
        if (item == null && im_selectedEntry == null) {
            return;
        } else if ((im_selectedEntry != null && !im_selectedEntry.equals(item)) || im_selectedEntry == null) {
            im_selectedEntry = (PopModel.Entry) item;
            fireContentsChanged(this, -1, -1);
        }
    }

    //
    // PopModel methods
    //

    @Override
    public void add(PopModel.Entry entry) {
        im_model.add(entry);
        // size() already counts the new entry, so the event reports its index in the whole list,
        // which is the last position.
        fireIntervalAdded(this, size() - 1, size() - 1);
    }

    @Override
    public void add(int index, PopModel.Entry entry) {
        im_model.add(index, entry);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public PopModel.Entry remove(PopModel.Entry entry) {
        // The index is looked up by code before removal, because afterwards the entry can no
        // longer be found; a negative index fires no event.
        int index = getIndexOf(entry.getCode());
        PopModel.Entry rentry = im_model.remove(entry);
        if (index >= 0)
            fireIntervalRemoved(this, index, index);
        return rentry;
    }

    @Override
    public void removeAll() {
        // The last index is captured before clearing; an already empty list gives -1 and fires no
        // removal event.
        int index = im_model.size() - 1;
        im_model.removeAll();
        if (index >= 0)
            fireIntervalRemoved(this, 0, index);
    }

    //
    // PaginatedListModel methods
    //

    @Override
    public final int getSize() {
        if (!isPagingEnabled())
            return getActualSize();

        // Example: 12 entries at 5 rows per page give 3 pages; pages 1 and 2 report 5 rows, and
        // page 3 reports 12 - 10 = 2.
        if (getCurrentPage() != getLastPageNumber())
            return currentRowsPerPage;
        else
            return getActualSize() - getOffset();
    }

    @Override
    public final PopModel.Entry getElementAt(int rowIndex) {
        return getElementAtActualRow(getActualRow(rowIndex));
    }

    @Override
    public int getCurrentPage() {
        // The stored page is clamped again on every read, so a page left past the end after
        // entries were removed is pulled back to the new last page and saved.
        currentPage = verifyPage(currentPage);
        return currentPage;
    }

    @Override
    public void setPage(int page) {
        if (isPagingEnabled()) {
            currentPage = verifyPage(page);
            changingPage = true;
            // The event spans 0 to getSize() of the page just selected.
            fireContentsChanged(this, 0, getSize());
            logger.debug("Current page: " + currentPage);
        }
    }

    @Override
    public int verifyPage(int page) {
        // Clamps to 1..last page; with 3 pages, 7 becomes 3, 0 becomes 1 and 2 stays 2.
        int lastPage = getLastPageNumber();

        if (page > lastPage) {
            logger.debug("Current page cannot be more then lastPage");
            return lastPage;
        }
        if (page < 1) {
            logger.debug("Current page cannot be less then 1");

            return 1;
        }
        return page;
    }

    @Override
    public int getRowsPerPage() {
        if (isPagingEnabled())
            return currentRowsPerPage;
        else
            return getActualSize();
    }

    @Override
    public void setRowsPerPage(int rowsPerPage) {
        currentRowsPerPage = rowsPerPage;
    }

    @Override
    public int getLastPageNumber() {
        if (isPagingEnabled()) {
            // Example: 11 entries at 5 per page give ceil(2.2) = 3. An empty list gives 0, which
            // falls through to 1, so there is always at least one page.
            int lastPageNumber = (int) Math.ceil((double) getActualSize() / (double) currentRowsPerPage);
            if (lastPageNumber > 0)
                return lastPageNumber;
        }
        return 1;
    }

    @Override
    public int getActualRow(int row) {
        return isPagingEnabled() ? getOffset() + row : row;
    }

    @Override
    public int getRelativeRow(int actualRow) {
        int listRow = actualRow - getOffset();
        // Gives -1 when the row is off the visible page; on page 2 of 5-row pages, actual row 7
        // gives 2 and actual row 3 gives -1.
        return listRow >= 0 && listRow < getSize() ? listRow : -1;
    }

    @Override
    public int getPageNumberForActualRow(int row) {
        // Example: row 7 at 5 rows per page gives 7 / 5 + 1 = 2. With paging off, the row count is
        // the full size, so every row of a non-empty list maps to page 1.
        return row / getRowsPerPage() + 1;
    }

    @Override
    public int getOffset() {
        if (isPagingEnabled()) {
            // This reads the field directly rather than calling getCurrentPage, so no clamping
            // happens here; page 3 at 5 rows gives offset 10.
            return (currentPage - 1) * currentRowsPerPage;
        } else {
            return 0;
        }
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
        this.changingPage = value;
    }
}
